package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 9 (New order) and 17 (Orders), in one emulator run against the stand-in. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class OrderJobsTest {
    static final String SUCCESS = "Order operation completed.\nResult: Success\n";
    static final String REFUSED = "Order not executed: Order parameters error. Check values, please";

    @BeforeAll
    static void start() throws Exception {
        Phone.start();
        Phone.login();
        Phone.waitFor("prices", () -> ConnectionManager.getInstance().pairs.findRateByPair("EUR/USD").hasPrice());
        // the login's Information alert (the stand-in's vendor message), when it came late
        Thread.sleep(300);
        Phone.onEventThread(() -> { });
        if (Phone.current() instanceof javax.microedition.lcdui.Alert) Phone.dismissAlert();
    }

    static Widget active() {
        return ((DisplayManager) Phone.main()).getActiveScreen();
    }

    static java.util.Vector orders() {
        return ConnectionManager.getInstance().orderList.orders;
    }

    /** Moves right through the six screens to the one of this class */
    static void show(Class<?> screen) {
        for (int i = 0; i < 6 && !screen.isInstance(active()); i++) Phone.gameKey(Canvas.RIGHT);
        assertTrue(screen.isInstance(active()));
    }

    /** Selects the row with this text on the list screen shown (a menu shown as a screen) and presses FIRE */
    static void pick(String row) {
        VisualList list = (VisualList) Phone.waitFor("the list", () -> active() instanceof OrderTypeMenu ? active() : null);
        for (int i = 0; i < list.items.size() && !row.equals(Phone.selectedText(list)); i++) Phone.gameKey(Canvas.DOWN);
        assertEquals(row, Phone.selectedText(list));
        Phone.gameKey(Canvas.FIRE);
    }

    /** Moves the selection of the Orders screen to the first row whose order passes the test */
    static OrderRecord select(java.util.function.Predicate<OrderRecord> which) {
        OrdersScreen list = (OrdersScreen) active();
        int row = 0;
        while (!which.test(((OrderRowView) list.items.elementAt(row)).getOrder())) row++;
        while (list.selectedIndex > row) Phone.gameKey(Canvas.UP);
        while (list.selectedIndex < row) Phone.gameKey(Canvas.DOWN);
        return list.getSelectedOrder();
    }

    /** The n-th text field (from 0) of the form shown with this label, the '* ' mark of the driving field aside */
    static TextField field(String label, int n) {
        Form form = Phone.waitFor("a form", () -> Phone.current() instanceof Form f && f.size() > 2 ? f : null);
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof TextField && label.equals(item.getLabel().replace("* ", "")) && n-- == 0) return (TextField) item;
        }
        throw new AssertionError("no field " + label);
    }

    /** Types into a field as a user does: the form hears of the edit */
    static void type(TextField field, String text) {
        Phone.onEventThread(() -> {
            field.setString(text);
            ((ItemStateListener) Phone.current()).itemStateChanged(field);
        });
    }

    /** Presses Place, returns the result alert's text and dismisses it (after a screenshot, when named) */
    static String place(String... screenshot) throws Exception {
        Phone.command("Place");
        String text = Phone.alertText();
        for (String name : screenshot) Phone.screenshot(name);
        Phone.dismissAlert();
        return text;
    }

    /** Whether the connection log has a line with this text after the line mark */
    static boolean logged(Object mark, String text) {
        java.util.Vector log = ConnectionManager.getInstance().getLog();
        for (int i = log.indexOf(mark) + 1; i < log.size(); i++) if (((String) log.elementAt(i)).contains(text)) return true;
        return false;
    }

    /** The value shown in a row of the details */
    static String value(VisualList details, int row) {
        try {
            java.lang.reflect.Field value = PropertyItem.class.getDeclaredField("value");
            value.setAccessible(true);
            return (String) value.get(details.items.elementAt(row));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    @Order(1)
    void newOrderOfEachFormIsRefusedWithAMistakeThenPlacedAndListed() throws Exception {
        // menu row, form title, field with the mistake (label, which of that label), the mistake,
        // the legs the order has
        String[][] forms = {
            {"Single Order", "Single order", "Lots", "0", "", "1"},
            {"OCO Order", "OCO order", "Lots", "1", "0", "2"},
            {"If-Then Order", "If-Then order", "Order rate", "1", "", "2"},
            {"If-Then OCO Order", "If-Then OCO order", "Order rate", "2", "0", "3"},
        };
        int legs = 0;
        for (String[] form : forms) {
            Phone.menu("New order");
            pick(form[0]);
            TextField field = field(form[2], Integer.parseInt(form[3]));
            assertEquals(form[1], Phone.current().getTitle());
            String good = field.getString();
            type(field, form[4]);
            if (legs == 0) Phone.screenshot("order-form-single");
            assertTrue(place(legs == 0 ? new String[] {"order-refused"} : new String[0]).endsWith(REFUSED), form[1]);
            // the form comes back with what was typed, to be mended
            field = field(form[2], Integer.parseInt(form[3]));
            assertEquals(form[4], field.getString());
            type(field, good);
            assertEquals(SUCCESS, place(), form[1]);
            int placed = legs += Integer.parseInt(form[5]);
            Phone.waitFor("the order listed", () -> orders().size() == placed);
        }
        // with no pair subscribed the form opens with an empty symbol list
        java.util.Vector rates = ConnectionManager.getInstance().pairs.rates;
        boolean[] subscribed = new boolean[rates.size()];
        for (int i = 0; i < subscribed.length; i++) {
            subscribed[i] = ((Quote) rates.elementAt(i)).subscribed;
            ((Quote) rates.elementAt(i)).subscribed = false;
        }
        try {
            assertEquals("Single order", new OrderDialog("Single order", null, "EUR/USD", null).getTitle());
        } finally {
            for (int i = 0; i < subscribed.length; i++) ((Quote) rates.elementAt(i)).subscribed = subscribed[i];
        }
        show(OrdersScreen.class);
        OrdersScreen list = (OrdersScreen) active();
        Phone.waitFor("the rows", () -> list.items.size() == 8);
        Thread.sleep(1000);
        Phone.screenshot("orders");
        // newest first: the If-Then OCO order's legs, then If-Then, OCO, Single
        String types = "";
        for (int i = 0; i < 8; i++) types += ((OrderRowView) list.items.elementAt(i)).getOrder().orderType2 + " ";
        assertEquals("IF OCO OCO IF THEN OCO OCO SINGLE ", types);
    }

    @Test
    @Order(2)
    void ordersListRefreshAndDetailsModifyAndCancelTheirOrder() throws Exception {
        show(OrdersScreen.class);
        OrdersScreen list = (OrdersScreen) active();
        Object first = list.getItem(0);
        Phone.menu("Refresh");
        Phone.waitFor("the rows read anew", () -> list.items.size() == 8 && list.getItem(0) != first);
        OrderRecord single = select(o -> o.orderType2.equals("SINGLE"));
        Phone.menu("Details");
        VisualList details = Phone.waitFor("details", () -> active() instanceof OrderDetailsScreen d ? d : null);
        assertEquals("EUR/USD", value(details, 0));
        assertEquals("SINGLE", value(details, 1));
        assertEquals(ValueParser.formatDecimal(single.price, 5), value(details, 6));
        assertEquals(Long.toString(single.customerReference), value(details, 12));
        Thread.sleep(1000);
        Phone.screenshot("order-details");

        Phone.menu("Modify order");
        TextField rate = field("Order rate", 0);
        assertEquals("Edit Single Order", Phone.current().getTitle());
        assertEquals(single.price, Double.parseDouble(rate.getString()));
        type(rate, "1.07");
        assertEquals(SUCCESS, place());
        // the details follow the order as the orders are read anew
        Phone.waitFor("the new price", () -> value(details, 6).equals("1.07000"));

        // the orders were read anew, and the list's selection went back to its first row
        Object mark = ConnectionManager.getInstance().getLog().lastElement();
        Phone.menu("Cancel order");
        // its result and the details' notice that the order is gone come in either order, the
        // later alert in place of the other
        Phone.waitFor("the result and the notice", () -> ((OrderDetailsScreen) details).order == null
                && logged(mark, "Order processed OK."));
        // the alerts asked for by then are shown
        Thread.sleep(100);
        Phone.onEventThread(() -> { });
        assertTrue(java.util.List.of(SUCCESS, "Sorry, this order does not exists anymore!").contains(Phone.alertText()));
        Phone.dismissAlert();
        assertEquals(7, orders().size());
        assertNull(ConnectionManager.getInstance().orderList.findOrder(single.confirmationNumber));
        Phone.menu("Back");
    }

    @Test
    @Order(3)
    void editOrderOpensTheFormOfItsTypeFilledInToAmendItAndCancelOrderDropsIt() throws Exception {
        show(OrdersScreen.class);
        // the rows of the last re-read of the orders are built on the loader's thread
        OrdersScreen list = (OrdersScreen) active();
        Phone.waitFor("the rows", () -> list.items.size() == orders().size());
        // the code the blotter's legs give each kind of order, the form, its legs
        String[][] kinds = {{"9", "Edit If-Then-OCO Order", "3"}, {"6", "Edit If-Then Order", "2"}, {"3", "Edit OCO Order", "2"}};
        for (String[] kind : kinds) {
            OrderRecord leg = select(o -> o.orderCode == Integer.parseInt(kind[0]));
            Phone.menu("Edit order");
            field("Order rate", 0);
            assertEquals(kind[1], Phone.current().getTitle());
            int n = 0;
            OrderRecord last = null;
            for (Object o : orders()) {
                OrderRecord r = (OrderRecord) o;
                if (r.customerReference != leg.customerReference) continue;
                assertEquals(r.price, Double.parseDouble(field("Order rate", n).getString()), kind[1]);
                assertEquals(Integer.toString(r.lots), field("Lots", n++).getString());
                last = r;
            }
            assertEquals(Integer.parseInt(kind[2]), n);
            if (n == 3) Phone.screenshot("order-edit-ifthenoco");
            // the edit of the last leg's rate reaches the order
            type(field("Order rate", n - 1), "1.1");
            assertEquals(SUCCESS, place(), kind[1]);
            String confirmation = last.confirmationNumber;
            Phone.waitFor("the new rate", () -> ConnectionManager.getInstance().orderList.findOrder(confirmation).price == 1.1);
        }
        for (int left = 7; left > 0; ) {
            OrderRecord order = select(o -> true);
            for (Object o : orders()) if (((OrderRecord) o).customerReference == order.customerReference) left--;
            Phone.menu("Cancel order");
            assertEquals(SUCCESS, Phone.alertText());
            Phone.dismissAlert();
            int after = left;
            Phone.waitFor("the order gone", () -> list.items.size() == after);
        }
        Phone.menu("Details");
        assertEquals("Please, select order!", Phone.alertText());
        Phone.dismissAlert();
    }
}
