/*
 * Runs a whole session of the MIDlet in eleven ordered tests: the login form and its refusals,
 * login to the rates, moving between the six screens and their menus, settings, help, about, the
 * log, logout and login again, and Exit followed by two restarts. The order matters because later
 * tests read what earlier ones stored: the saved password and platform chosen in test 3 return in
 * tests 9 and 11, and the Dark theme and Autologon set in test 5 are checked after the restart in
 * test 10, before test 11 turns Autologon off. The helpers find form items by label, read the
 * DisplayManager's private menuOpen flag by reflection, and send raw pointer and key events on the
 * emulator's event thread.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

import selroTix.selroTixMain;

/**
 * Jobs 1, 2, 3, 11, 12, 13, 14, 15 and 21: the session, from the login form to Exit, and two more
 * starts of the MIDlet on what it stored (Autologon, then the saved login).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SessionJobsTest {

    /**
     * Starts the MIDlet only; the first test checks the login form, so nothing is logged in here.
     */
    @BeforeAll
    static void start() throws Exception {
        Phone.start();
    }

    static ConnectionManager session() {
        return ConnectionManager.getInstance();
    }

    /**
     * Returns the first item of the current Form with this label that is a ChoiceGroup; a label on
     * another kind of item is passed over, and no match fails the test.
     */
    static ChoiceGroup choice(String label) {
        Form form = (Form) Phone.current();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (label.equals(item.getLabel()) && item instanceof ChoiceGroup) return (ChoiceGroup) item;
        }
        throw new AssertionError("no choice " + label);
    }

    /**
     * Read from the MIDlet's static screen manager, the screen drawn inside the main canvas.
     */
    static Widget shown() {
        return selroTixMain.screen.getActiveScreen();
    }

    /**
     * menuOpen is a private field, read through reflection on the DisplayManager that Phone.main()
     * returns.
     */
    static boolean menuOpen() throws Exception {
        java.lang.reflect.Field open = DisplayManager.class.getDeclaredField("menuOpen");
        open.setAccessible(true);
        return open.getBoolean(Phone.main());
    }

    /**
     * A press and a release at y 100 with no drag between; from x 150 to x 20 moves to the next
     * screen, from 20 to 150 to the previous one.
     */
    static void swipe(int fromX, int toX) {
        Phone.onEventThread(() -> {
            Phone.access().pointerPressed(fromX, 100);
            Phone.access().pointerReleased(toX, 100);
        });
        Phone.onEventThread(() -> {
        });
    }

    /** Drags the pointer straight down (or up) the screen */
    static void drag(int fromY, int toY) {
        Phone.onEventThread(() -> {
            Phone.access().pointerPressed(80, fromY);
            Phone.access().pointerDragged(80, toY);
            Phone.access().pointerReleased(80, toY);
        });
    }

    /** The list's scroll offset once it has stopped moving */
    static int settled(VisualList list) throws InterruptedException {
        int last;
        do {
            last = list.scrollOffset;
            Thread.sleep(400);
        } while (last != list.scrollOffset);
        return last;
    }

    /** Menu Exit: the MIDlet ends, so the key is not waited for on its (then closed) event thread */
    static void exitByMenu() {
        // Key code −6 opens the main menu, as also used in test 4.
        Phone.key(-6);
        MenuScreen panel = Phone.waitFor("a menu", () -> Phone.activePanel());
        // Bounded by the number of rows, so a menu without Exit stops the loop and the assertion
        // below fails.
        for (int i = 0; i < panel.items.size() && !"Exit".equals(Phone.selectedText(panel)); i++) {
            Phone.gameKey(Canvas.DOWN);
        }
        assertEquals("Exit", Phone.selectedText(panel));
        // The FIRE key code comes from the canvas, as the raw press and release below need a key
        // code, not a game action.
        int fire = ((Canvas) Phone.main()).getKeyCode(Canvas.FIRE);
        Phone.onEventThread(() -> {
            Phone.access().keyPressed(fire);
            Phone.access().keyReleased(fire);
        });
        // Ends once the emulator's current MIDlet is no longer the instance Phone started.
        Phone.waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }

    /**
     * Test 1: both fields are empty, Save password offers "On", and the three platforms are listed
     * with Practice chosen.
     */
    @Test
    @Order(1)
    void startShowsTheLoginForm() throws Exception {
        Phone.waitFor("the login form", () -> Phone.current() instanceof Form);
        Phone.screenshot("session-login-form");
        assertEquals("", Phone.field("Username: ").getString());
        assertEquals("", Phone.field("Password:").getString());
        assertEquals("On", choice("Save password").getString(0));
        ChoiceGroup platform = choice("Platform");
        assertEquals("Practice Live (US) Live (UK)",
                platform.getString(0) + " " + platform.getString(1) + " " + platform.getString(2));
        assertEquals(0, platform.getSelectedIndex());
    }

    @Test
    @Order(2)
    void loginWithAnEmptyFieldSendsNothingAndAWrongPasswordFails() throws Exception {
        Form form = (Form) Phone.current();
        Phone.field("Username: ").setString(Phone.USER);
        Phone.command("Login");
        // Time for any reaction; the form must still be the same object and the log must show no
        // connection started.
        Thread.sleep(300);
        assertSame(form, Phone.current());
        assertFalse(session().getLogText().contains("Starting Login connection"));

        Phone.field("Password:").setString("wrong");
        Phone.command("Login");
        assertEquals("Login FAILED: Invalid user name or password", Phone.alertText());
        Phone.screenshot("session-login-failed");
        Phone.command("OK");
        // OK brings back a new login form that keeps the username typed before.
        Phone.waitFor("the login form again", () -> Phone.current() instanceof Form && Phone.current() != form);
        assertEquals(Phone.USER, Phone.field("Username: ").getString());
    }

    @Test
    @Order(3)
    void loginReachesTheRatesWithTheVendorMessage() throws Exception {
        Phone.field("Password:").setString(Phone.PASSWORD);
        choice("Save password").setSelectedIndex(0, true);
        choice("Platform").setSelectedIndex(2, true);
        Phone.command("Login");
        assertTrue(Phone.alertText().contains("Practice server: all prices are simulated."));
        Phone.dismissAlert();
        // Waits until the main canvas is current and the rates have arrived.
        Phone.waitFor("the rates", () -> Phone.current() == Phone.main() && session().pairs.rates.size() > 0);
        assertTrue(session().isLoggedIn());
        assertInstanceOf(RatesScreen.class, shown());
        Thread.sleep(1000);
        Phone.screenshot("session-rates");
    }

    @Test
    @Order(4)
    void movingBetweenTheSixScreensAndTheirMenus() throws Exception {
        Class<?>[] six = {RatesScreen.class, PositionsScreen.class, OrdersScreen.class, TransactionsScreen.class,
                BalanceScreen.class, CalendarScreen.class};
        // i % 6 wraps the sixth press back to Rates: from Rates, five presses reach Calendar and
        // the sixth returns to Rates.
        for (int i = 1; i <= 6; i++) {
            Phone.gameKey(Canvas.RIGHT);
            assertInstanceOf(six[i % 6], shown());
        }
        // Left from Rates wraps the other way, to Calendar.
        Phone.gameKey(Canvas.LEFT);
        assertInstanceOf(CalendarScreen.class, shown());
        // with the keypad, 6 is next and 4 is previous
        Phone.key('6');
        assertInstanceOf(RatesScreen.class, shown());
        Phone.key('4');
        assertInstanceOf(CalendarScreen.class, shown());
        swipe(150, 20);
        assertInstanceOf(RatesScreen.class, shown());
        swipe(20, 150);
        assertInstanceOf(CalendarScreen.class, shown());
        Phone.key('4');
        assertInstanceOf(BalanceScreen.class, shown());

        Phone.key(-6);
        assertTrue(menuOpen());
        Thread.sleep(500);
        Phone.screenshot("session-balance-menu");
        // Three rows down the Balance menu is its "Close menu" row.
        Phone.gameKey(Canvas.DOWN);
        Phone.gameKey(Canvas.DOWN);
        Phone.gameKey(Canvas.DOWN);
        assertEquals("Close menu", Phone.selectedText(Phone.activePanel()));
        Phone.gameKey(Canvas.FIRE);
        assertFalse(menuOpen());
        assertInstanceOf(BalanceScreen.class, shown());

        // From Balance, one press reaches Calendar and the second wraps to Rates.
        Phone.key('6');
        Phone.key('6');
        assertInstanceOf(RatesScreen.class, shown());
        Phone.menu("Details");
        assertInstanceOf(RateDetailsScreen.class, shown());
        Phone.menu("Back");
        assertInstanceOf(RatesScreen.class, shown());
    }

    @Test
    @Order(5)
    void settingsAreStoredAndAppliedAndABadPipsValueIsIgnored() throws Exception {
        Phone.menu("Settings");
        Phone.waitFor("the settings", () -> Phone.current() instanceof Form);
        assertEquals("20", Phone.field("Default Stop pips").getString());
        Phone.field("Default Stop pips").setString("25");
        Phone.field("Default Limit pips").setString("35");
        choice("Autologon").setSelectedIndex(0, true);
        // Chosen by name, so the theme's position in the list does not matter.
        choice("Theme").setSelectedIndex(DisplayManager.indexOfSkin("Dark"), true);
        Phone.command("OK");
        Phone.waitFor("the rates", () -> Phone.current() == Phone.main());
        assertEquals(25, ConnectionManager.getOpipsStop());
        assertEquals(35, ConnectionManager.getOpipsLimit());
        assertTrue(selroTixMain.settings.getBoolean("autologon", false));
        assertEquals("Dark", OrderService.getString("colortheme", null));
        assertEquals("Dark", DisplayManager.getCurrentSkinName());
        Thread.sleep(500);
        // Masking with 0xFFFFFF drops the alpha byte; the pixel at (88, 200) must not be white
        // once the Dark theme is drawn.
        assertNotEquals(0xFFFFFF, Phone.screenshot("session-rates-dark").getRGB(88, 200) & 0xFFFFFF);

        Phone.menu("Settings");
        Phone.waitFor("the settings", () -> Phone.current() instanceof Form);
        Phone.field("Default Stop pips").setString("");
        Phone.command("OK");
        assertEquals("Sorry, invalid default Stop pips value is ignored.", Phone.alertText());
        Phone.screenshot("session-bad-pips");
        Phone.dismissAlert();
        Phone.waitFor("the rates", () -> Phone.current() == Phone.main());
        assertEquals(25, ConnectionManager.getOpipsStop());
    }

    /**
     * Finds the first tagged item whose tag matches ignoring case; the help text must be scrolled
     * so that exactly the items before it, heightUpTo(i − 1), are above the top.
     */
    static void assertTopic(String tag) {
        HelpScreen help = (HelpScreen) shown();
        for (int i = 0; i < help.getItemCount(); i++) {
            Item2 item = help.getItem(i);
            if (item instanceof TaggedTextItem && tag.equalsIgnoreCase(((TaggedTextItem) item).tag)) {
                assertEquals(help.heightUpTo(i - 1), help.scrollOffset, "topic " + tag + " at the top");
                return;
            }
        }
        fail("no topic " + tag);
    }

    @Test
    @Order(6)
    void helpShowsTheScreensTopicAndTheTopicMenu() throws Exception {
        Phone.menu("Help");
        assertTopic("Rates");
        Phone.menu("Close Help");
        Phone.gameKey(Canvas.RIGHT);
        Phone.menu("Help");
        assertTopic("positions");
        Phone.menu("Orders");
        assertTopic("orders");
        Thread.sleep(500);
        Phone.screenshot("session-help-orders");
        // at the end, a short drag back moves the text back that far
        drag(150, 20);
        int end = settled((HelpScreen) shown());
        drag(100, 109);
        assertEquals(end - 9, settled((HelpScreen) shown()));
        Phone.menu("Close Help");
        assertInstanceOf(PositionsScreen.class, shown());
        // Back to Rates, where the following tests start.
        Phone.gameKey(Canvas.LEFT);
    }

    @Test
    @Order(7)
    void aboutShowsTheMidletsAttributes() throws Exception {
        Phone.menu("About");
        AboutScreen about = (AboutScreen) shown();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < about.getItemCount(); i++) rows.append(((WrappedText) about.getItem(i)).text).append('\n');
        assertTrue(rows.toString().contains("Version 1.0.0\nVendor selroTix\n"), rows.toString());
        Thread.sleep(500);
        Phone.screenshot("session-about");
        Phone.menu("Back");
        assertInstanceOf(RatesScreen.class, shown());
    }

    @Test
    @Order(8)
    void logShowsTheConnectionLog() throws Exception {
        Phone.menu("Log");
        LogScreen log = (LogScreen) shown();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < log.getItemCount(); i++) rows.append(((WrappedText) log.getItem(i)).text);
        assertTrue(rows.toString().contains("] Logged in.\n"), rows.toString());
        assertTrue(rows.toString().contains("] Connection to Rate Server established.\n"), rows.toString());
        Thread.sleep(500);
        Phone.screenshot("session-log");
        Phone.menu("Back");
        assertInstanceOf(RatesScreen.class, shown());
    }

    @Test
    @Order(9)
    void logoutThenLoginFromTheMenu() throws Exception {
        Phone.menu("Logout");
        Phone.waitFor("the logout", () -> !session().isLoggedIn() && hasRow("Login"));
        Phone.menu("Login");
        Phone.waitFor("the login form", () -> Phone.current() instanceof Form);
        assertEquals(Phone.PASSWORD, Phone.field("Password:").getString());
        Phone.command("Login");
        // The last "Calendar connection complete." must come after the last "Logged in.", so
        // entries from the first login cannot satisfy the wait.
        Phone.waitFor("the rates and lists", () -> {
            String log = session().getLogText();
            return Phone.current() == Phone.main() && hasRow("Logout")
                    && log.lastIndexOf("Calendar connection complete.") > log.lastIndexOf("Logged in.");
        });
    }

    /** The rates menu has a row with this text */
    static boolean hasRow(String text) {
        return Phone.activePanel().items.stream().anyMatch(row -> text.equals(((MenuItem) row).text));
    }

    @Test
    @Order(10)
    void exitThenAutologonOnTheNextStart() throws Exception {
        exitByMenu();
        assertFalse(session().isLoggedIn());
        Phone.restart();
        Phone.waitFor("the rates without the form", () -> {
            // An assertion inside the wait fails the test at once if the login form appears,
            // instead of waiting for a timeout.
            assertFalse(Phone.current() instanceof Form);
            return session().isLoggedIn() && session().pairs.rates.size() > 0;
        });
        assertEquals("Dark", DisplayManager.getCurrentSkinName());
        Thread.sleep(1000);
        Phone.screenshot("session-autologon");
    }

    @Test
    @Order(11)
    void savedLoginComesBackOnTheNextStartAndCancelExits() throws Exception {
        Phone.menu("Settings");
        Phone.waitFor("the settings", () -> Phone.current() instanceof Form);
        choice("Autologon").setSelectedIndex(0, false);
        Phone.command("OK");
        exitByMenu();
        Phone.restart();
        Phone.waitFor("the login form", () -> Phone.current() instanceof Form);
        Phone.screenshot("session-saved-login");
        assertEquals(Phone.USER, Phone.field("Username: ").getString());
        assertEquals(Phone.PASSWORD, Phone.field("Password:").getString());
        assertTrue(choice("Save password").isSelected(0));
        // Index 2 is the platform chosen in test 3.
        assertEquals(2, choice("Platform").getSelectedIndex());

        Phone.command("Cancel");
        Phone.waitFor("the MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }
}
