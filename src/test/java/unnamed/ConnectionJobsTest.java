/*
 * Drives the client in the emulator through losing the rate socket: a dropped connection, a pause
 * and resume of the MIDlet, and a server that keeps refusing. The tests share one logged-in
 * session and count lines in the client's log before and after each step. @Order matters because
 * the last test ends with the user logged out. The first two tests end by waiting for a tick, so
 * the next test starts with live rates.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

/** Job 22: the rate socket dropped, pause and resume, and five failed reconnects. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConnectionJobsTest {

    @BeforeAll
    static void start() throws Exception {
        Phone.start();
        Phone.login();
        ticksMove();
    }

    static String log() {
        return ConnectionManager.getInstance().getLogText();
    }

    /**
     * Counts occurrences of text in the whole log, stepping one character past each match; callers
     * compare counts taken before and after a step, so earlier lines cancel out.
     */
    static int count(String text) {
        String log = log();
        int n = 0;
        for (int i = log.indexOf(text); i >= 0; i = log.indexOf(text, i + 1)) n++;
        return n;
    }

    static final String CONNECTED = "] Connection to Rate Server established.";

    /** Waits for the next tick to move the first pair's bid */
    static void ticksMove() {
        Quote first = (Quote) ConnectionManager.getInstance().pairs.rates.elementAt(0);
        double bid = first.bid;
        // The bid is captured before waiting, and the lambda compares the live field against this
        // copy.
        Phone.waitFor("a tick", () -> first.bid != bid);
    }

    @Test
    @Order(1)
    void aDroppedRateSocketReconnects() {
        int connected = count(CONNECTED);
        Phone.server.dropSockets();
        Phone.waitFor("the reconnect", () -> count(CONNECTED) > connected);
        assertTrue(log().contains("] Restarting Key connection: 2"));
        assertTrue(ConnectionManager.getInstance().isLoggedIn());
        ticksMove();
    }

    @Test
    @Order(2)
    void pauseClosesTheRateSocketAndResumeOpensIt() throws Exception {
        int connected = count(CONNECTED);
        MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
        Phone.waitFor("the socket closed", () -> log().endsWith("] Connection to Rate Server closed.\n"));
        // Gives a reconnect time to show up while paused, so an unchanged count shows that none
        // was attempted.
        Thread.sleep(1000);
        assertEquals(connected, count(CONNECTED), "no reconnect while paused");
        MIDletBridge.getMIDletAccess(Phone.midlet).startApp();
        Phone.waitFor("the socket again", () -> count(CONNECTED) > connected);
        assertSame(Phone.main(), Phone.current());
        ticksMove();
    }

    @Test
    @Order(3)
    void fiveFailedReconnectsLogOut() throws Exception {
        Phone.server.setSocketRefused(true);
        Phone.server.dropSockets();
        // the client tries at once and then every 10 s
        long end = System.currentTimeMillis() + 70000;
        while (!(Phone.current() instanceof javax.microedition.lcdui.Alert) && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
        assertEquals("Reconnect to server failed. Please, check your internet connection and try to login again.",
                Phone.alertText());
        Phone.screenshot("connection-reconnect-failed");
        // The number of 503 lines is the number of failed attempts, and the full log becomes the
        // failure message.
        assertEquals(5, count("] GetRatesAuthKey error: HTTP response code: 503"), log());
        assertFalse(ConnectionManager.getInstance().isLoggedIn());
        Phone.dismissAlert();
        Phone.waitFor("the rates screen", () -> Phone.current() == Phone.main());
        assertTrue(SessionJobsTest.hasRow("Login"));
    }
}
