/*
 * Drives the MIDlet in the emulator through an instant deal, the Positions screen with its
 * associated limit order, liquidating a long and covering a short, and then checks the
 * Transactions, Balance and Calendar screens. The six tests run in @Order sequence on one session
 * logged in by start(), so each depends on the account the one before left: the EUR/USD long
 * bought in test 1 gets its limit order in test 2 and is liquidated in test 3, and the four deals
 * listed in test 4 are those of tests 1 and 3. The helpers act as a user would: show() presses
 * Right through the screens, dealForm() and type() set form items on the event thread and notify
 * the form's listener, and alertsUntil() collects result alerts that can arrive in either order.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Jobs 8 (Instant order), 16 (Positions), 18 (Transactions), 19 (Balance) and 20 (Calendar), in
 * one emulator run against the stand-in; each test goes on from the account the one before left.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PositionJobsTest {

    /**
     * Fetched once; every test reads the client's rates, positions, deals, orders, account figures
     * and calendar through this object.
     */
    static final ConnectionManager session = ConnectionManager.getInstance();

    /**
     * Runs once before all tests; the EUR/USD price must be there because test 1 compares the fill
     * with the ask it reads.
     */
    @BeforeAll
    static void start() throws Exception {
        Phone.start();
        Phone.login();
        Phone.waitFor("prices", () -> session.pairs.findRateByPair("EUR/USD").hasPrice());
        // A short pause so that an alert, if one comes after the prices, is already current when
        // checked.
        Thread.sleep(300);
        // the stand-in's vendor message
        if (Phone.current() instanceof Alert) Phone.dismissAlert();
    }

    /**
     * Test 1 first sends a zero amount, which must fail, and then buys 2 lots and follows the
     * position into the Positions, Transactions and Balance screens.
     */
    @Test
    @Order(1)
    void instantOrderDealsAndTheListsFollow() throws Exception {
        // A zero amount: the server refuses it and the result alert words the error
        dealForm(null, false).setString("0");
        Phone.command("Deal");
        assertTrue(Phone.alertText().endsWith("Deal processing FAILED: Order parameters error. Check values, please"));
        Phone.dismissAlert();

        // The form is opened afresh after the refusal; its Lots field holds 1 again.
        TextField lots = dealForm(null, false);
        assertEquals("1", lots.getString());
        Phone.screenshot("instant-order");
        lots.setString("2");
        // Read just before dealing, so the fill can be compared with it within 0.0005 below.
        double ask = session.pairs.findRateByPair("EUR/USD").ask;
        Phone.command("Deal");
        String result = Phone.alertText();
        assertTrue(result.startsWith("Deal operation completed.\nResult: Success\nDeal "), result);
        // Two lots come back as 20000 units, so one lot of EUR/USD is 10000 here.
        assertTrue(result.contains("Confirmation: Bought 20000 EUR/USD at "), result);
        Phone.screenshot("instant-order-result");
        Phone.dismissAlert();

        Position pos = Phone.waitFor("the position", () -> session.positionStore.findPosition("EUR/USD"));
        // The client counts the position in lots (2), not in the 20000 units of the confirmation.
        assertEquals(2, pos.units);
        assertEquals(ask, pos.averageRate, 0.0005);
        show(PositionsScreen.class);
        // The Positions screen selects the very object held in the position store, not a copy.
        assertSame(pos, positions().getSelectedPosition());
        show(TransactionsScreen.class);
        // One row only, as no other deal has been made in this session yet.
        Phone.waitFor("the deal row", () -> transactions().getItemCount() == 1);
        DealBlotter deal = transactions().getSelectedDeal();
        assertEquals("EUR/USD B 2", deal.symbol + " " + deal.side + " " + deal.quantity);
        show(BalanceScreen.class);
        // 20000 units times the ask, with 20 USD allowed either way, which is 0.001 in rate on
        // 20000 units; at an ask of 1.1 the figure is about 22000.
        Phone.waitFor("the open position", () -> Math.abs(session.session.openPosition - 20000 * ask) < 20);
    }

    /**
     * Test 2 refreshes the Positions list, then places and edits the associated limit order on the
     * long from test 1.
     */
    @Test
    @Order(2)
    void positionsRefreshAndAssociatedOrder() throws Exception {
        show(PositionsScreen.class);
        // Kept so the wait can tell a rebuilt list from the old one: same count, but a different
        // first item.
        Object row = positions().getItem(0);
        Phone.menu("Refresh");
        Phone.waitFor("the list rebuilt", () -> positions().getItemCount() == 1 && positions().getItem(0) != row);
        shot("positions");
        Position pos = positions().getSelectedPosition();
        // 30 and 40 pips above the average, written with 5 decimals; an average of 1.10000 gives
        // "1.10300" and "1.10400".
        String limit = ValueParser.formatDecimal(pos.averageRate + 0.0030, 5);
        String moved = ValueParser.formatDecimal(pos.averageRate + 0.0040, 5);

        // New: a long closes by selling; the rate is the default 30 pips above the average
        Phone.menu("Associated order");
        // The lambda yields null until a Form is current, then the form itself.
        Form form = Phone.waitFor("the order form", () -> Phone.current() instanceof Form ? (Form) Phone.current() : null);
        assertEquals("New ASSP order", form.getTitle());
        assertEquals(limit, Phone.field("Order Rate:").getString());
        Phone.screenshot("associated-order");
        // A missing rate: the server refuses it and the form comes back
        type("Order Rate:", "");
        Phone.command("Place");
        assertTrue(Phone.alertText().endsWith("Order not executed: Order parameters error. Check values, please"));
        Phone.dismissAlert();
        // The same Form object must come back after the refusal; from then on the rate field is
        // found under the label "* Order Rate:".
        Phone.waitFor("the form again", () -> Phone.current() == form && form.size() > 3);
        type("* Order Rate:", limit);
        Phone.command("Place");
        assertEquals("Order operation completed.\nResult: Success\n", Phone.alertText());
        Phone.dismissAlert();
        // Compared as text, both sides formatted with 5 decimals, so rounding of the stored rate
        // cannot make them differ.
        Phone.waitFor("the limit on the position", () -> limit.equals(limitOf("EUR/USD")));

        // Edit: the form comes filled with the order's rate
        Phone.menu("Associated order");
        // With a limit order on the position, the same menu row now opens the edit form instead of
        // a new one.
        Phone.waitFor("the edit form", () -> Phone.current() instanceof Form && ((Form) Phone.current()).getTitle().equals("Edit ASSP order"));
        assertEquals(limit, Phone.field("* Order Rate:").getString());
        type("* Order Rate:", moved);
        Phone.command("Place");
        assertEquals("Order operation completed.\nResult: Success\n", Phone.alertText());
        Phone.dismissAlert();
        Phone.waitFor("the new limit", () -> moved.equals(limitOf("EUR/USD")));
    }

    /**
     * Formats the position's limit rate the same way the tests format the typed rates, so the two
     * compare as equal strings.
     */
    static String limitOf(String pair) {
        return ValueParser.formatDecimal(session.positionStore.findPosition(pair).limitRate, 5);
    }

    /**
     * Test 3 opens the details, liquidates the EUR/USD long from there, then sells USD/JPY and
     * covers it from the Positions menu.
     */
    @Test
    @Order(3)
    void positionDetailsLiquidateAndCover() throws Exception {
        show(PositionsScreen.class);
        Phone.menu("Details");
        // Waits on the DisplayManager's active screen, not on Phone.current(), since the details
        // screen is drawn inside the main canvas.
        Phone.waitFor("the details", () -> ((DisplayManager) Phone.main()).getActiveScreen() instanceof PositionDetailsScreen);
        shot("position-details");
        // a position on a pair that is not among the rates has details, without the live rows
        Position other = new Position();
        other.symbol = "NZD/USD";
        // Built directly at 176 by 208 with only a symbol set; 8 is the number of rows such a
        // position gets.
        assertEquals(8, new PositionDetailsScreen(176, 208, other).getItemCount());
        Phone.menu("Liquidate");
        // The deal's result, or the details screen's word that the position is gone, whichever
        // comes last
        String texts = alertsUntil(() -> session.positionStore.items.isEmpty());
        assertTrue(texts.contains("Confirmation: Sold 20000 EUR/USD at ") || texts.contains("position does not exists"), texts);
        Phone.waitFor("the deal", () -> "EUR/USD S 2".equals(lastDeal()));
        Phone.waitFor("the limit order gone with it", () -> session.orderList.orders.isEmpty());
        Phone.menu("Back");

        // Cover: a short USD/JPY is bought back
        dealForm("USD/JPY", true);
        Phone.command("Deal");
        assertTrue(Phone.alertText().contains("Sold 10000 USD/JPY at "));
        Phone.dismissAlert();
        Position pos = Phone.waitFor("the short", () -> session.positionStore.findPosition("USD/JPY"));
        show(PositionsScreen.class);
        shot("position-short");
        // P/L in USD of buying back 10000 at the ask
        Quote quote = session.pairs.findRateByPair("USD/JPY");
        // The short loses (ask − average) yen per unit, divided by the ask to convert to USD; an
        // average of 150.00 and an ask of 150.02 give −0.02 × 10000 / 150.02 ≈ −1.33 USD, checked
        // to within 0.01.
        Phone.waitFor("the P/L", () -> Math.abs(-(quote.ask - pos.averageRate) * 10000 / quote.ask - pos.unrealizedPnl) < 0.01);
        Phone.menu("Cover");
        // Covering closes the short with a buy of the same 10000 units.
        texts = alertsUntil(() -> session.positionStore.items.isEmpty());
        assertTrue(texts.contains("Confirmation: Bought 10000 USD/JPY at "), texts);
        Phone.waitFor("the deal", () -> "USD/JPY B 1".equals(lastDeal()));
        Phone.waitFor("an empty list", () -> positions().getItemCount() == 0);
    }

    /**
     * Test 4 checks that the four deals of tests 1 and 3 are listed, newest first; the refused
     * zero-amount deal made none.
     */
    @Test
    @Order(4)
    void transactionsListTheDealsNewestFirst() throws Exception {
        show(TransactionsScreen.class);
        Phone.waitFor("four deals", () -> transactions().getItemCount() == 4);
        Object row = transactions().getItem(0);
        Phone.menu("Refresh");
        // As in test 2, a new first row object shows that Refresh rebuilt the list.
        Phone.waitFor("the list rebuilt", () -> transactions().getItemCount() == 4 && transactions().getItem(0) != row);
        shot("transactions");
        StringBuilder rows = new StringBuilder();
        for (Object o : transactions().items) {
            DealBlotter d = ((QuoteRow) o).getDeal();
            rows.append(d.symbol).append(' ').append(d.side).append(' ').append(d.quantity).append(", ");
        }
        // Newest first: the cover, the short sale, the liquidation, then the first buy.
        assertEquals("USD/JPY B 1, USD/JPY S 1, EUR/USD S 2, EUR/USD B 2, ", rows.toString());
    }

    /**
     * Test 5 checks the balance figures once nothing is open.
     */
    @Test
    @Order(5)
    void balanceShowsTheAccountFigures() throws Exception {
        show(BalanceScreen.class);
        AccountInfo account = session.session;
        // Zeroed locally so the wait below can only pass once Refresh has brought the figure back
        // from the server.
        account.postedMargin = 0;
        Phone.menu("Refresh");
        Phone.waitFor("the figures again", () -> account.postedMargin == 10000);
        shot("balance");
        // Two round trips paid their spreads; nothing is open
        assertTrue(account.realizedProfit < 0 && account.realizedProfit > -20, "" + account.realizedProfit);
        assertEquals(0, account.openPosition);
        // The margin balance is the 10000 deposit plus the realized profit, to within a cent of
        // rounding.
        assertEquals(10000 + account.realizedProfit, account.marginBalance, 0.011);
        // Free margin is 100 times the margin balance, to within 1; a balance of 9995.50 gives
        // 999550.
        assertEquals(account.marginBalance * 100, account.freeMargin, 1);
    }

    /**
     * Test 6 checks the nine calendar events and their order.
     */
    @Test
    @Order(6)
    void calendarListsTheEvents() throws Exception {
        show(CalendarScreen.class);
        // Taken once; the Refresh below keeps the same screen object.
        CalendarScreen calendar = (CalendarScreen) ((DisplayManager) Phone.main()).getActiveScreen();
        Phone.waitFor("nine events", () -> calendar.getItemCount() == 9);
        Object event = session.economicCalendar.items.elementAt(0);
        Phone.menu("Refresh");
        // Refresh must replace the events: nine again, with a different first object.
        Phone.waitFor("the events again", () -> session.economicCalendar.items.size() == 9 && session.economicCalendar.items.elementAt(0) != event);
        shot("calendar");
        // Newest first: the stand-in's last event is three days on
        EconomicEvent first = (EconomicEvent) session.economicCalendar.items.elementAt(0);
        // UTC date three days ahead, written month/day/year with no leading zeros, as the event's
        // date field is compared as text.
        LocalDate day = LocalDate.now(ZoneOffset.UTC).plusDays(3);
        assertEquals(day.getMonthValue() + "/" + day.getDayOfMonth() + "/" + day.getYear() + " 12:30 USD Nonfarm Payrolls",
                first.date + " " + first.time + " " + first.country + " " + first.indicator);
        // Index 8 is the last of the nine, the oldest event.
        assertEquals("Initial Jobless Claims", ((EconomicEvent) session.economicCalendar.items.elementAt(8)).indicator);
    }

    /**
     * Deal 0 of the client's deal list is the newest; formatted the same way as the row checked in
     * test 1.
     */
    static String lastDeal() {
        DealBlotter d = (DealBlotter) session.dealList.deals.elementAt(0);
        return d.symbol + " " + d.side + " " + d.quantity;
    }

    /** Paints the main screen once its slide has ended */
    static void shot(String name) throws Exception {
        Thread.sleep(700);
        Phone.screenshot(name);
    }

    /** Opens the Instant order form from the Rates screen, picks the pair and side, and returns the Lots field. */
    static TextField dealForm(String pair, boolean sell) {
        show(RatesScreen.class);
        Phone.menu("Instant order");
        Form form = Phone.waitFor("the deal form", () -> Phone.current() instanceof Form ? (Form) Phone.current() : null);
        // Items 0 and 4 of the Instant order form are taken as the symbol and side choice groups;
        // the form's item order must stay so.
        ChoiceGroup symbol = (ChoiceGroup) form.get(0), side = (ChoiceGroup) form.get(4);
        // The changes are made on the event thread, where the form's listener runs.
        Phone.onEventThread(() -> {
            // A null pair leaves the symbol already chosen.
            for (int i = 0; pair != null && i < symbol.size(); i++) {
                if (symbol.getString(i).equals(pair)) symbol.setSelectedIndex(i, true);
            }
            // Called even when the symbol was not changed, so the form updates from the symbol in
            // either case.
            symbol.notifyStateChanged();
            // Index 0 is Buy and 1 is Sell.
            side.setSelectedIndex(sell ? 1 : 0, true);
        });
        return Phone.field("Lots:");
    }

    /** Types into a form field as a user would: the form's listener hears of it. */
    static void type(String label, String text) {
        // The field is looked up first, outside the event thread; setting and notifying then
        // happen on it.
        TextField field = Phone.field(label);
        Phone.onEventThread(() -> {
            field.setString(text);
            field.notifyStateChanged();
        });
    }

    /** Dismisses the alerts that come until done holds and a second more; returns their texts. */
    static String alertsUntil(Supplier<Boolean> done) throws Exception {
        // Alerts already handled are remembered, so one still showing is not read or dismissed
        // twice.
        List<Object> seen = new ArrayList<>();
        StringBuilder texts = new StringBuilder();
        Supplier<Boolean> dismiss = () -> {
            if (Phone.current() instanceof Alert alert && !seen.contains(alert)) {
                seen.add(alert);
                texts.append(alert.getString()).append('\n');
                Phone.dismissAlert();
            }
            // done counts only after at least one alert was seen, so the wait cannot end before
            // the first result alert appears.
            return !seen.isEmpty() && done.get();
        };
        Phone.waitFor("the alerts", dismiss);
        // Ten polls of 100 ms, about a second more, to catch an alert that arrives after done
        // holds.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            dismiss.get();
        }
        return texts.toString();
    }

    /** Switches to a screen with the right key */
    static void show(Class<?> screen) {
        DisplayManager main = (DisplayManager) Phone.main();
        // At most six presses, one round of the six screens; if the screen is still not shown, the
        // assertion names it.
        for (int i = 0; i < 6 && !screen.isInstance(main.getActiveScreen()); i++) Phone.gameKey(Canvas.RIGHT);
        assertTrue(screen.isInstance(main.getActiveScreen()), "no " + screen.getSimpleName());
    }

    /**
     * Only valid while the Positions screen is active; callers call show(PositionsScreen.class)
     * first.
     */
    static PositionsScreen positions() {
        return (PositionsScreen) ((DisplayManager) Phone.main()).getActiveScreen();
    }

    /**
     * Only valid while the Transactions screen is active, as after show(TransactionsScreen.class).
     */
    static TransactionsScreen transactions() {
        return (TransactionsScreen) ((DisplayManager) Phone.main()).getActiveScreen();
    }
}
