package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.jupiter.api.*;

/**
 * Job 10, pairs subscription. The stand-in's data here makes EUR/GBP a pair the user must keep but
 * has not chosen yet, so a save without it is refused (2029) with the server's list.
 */
class PairsJobTest {
    @BeforeAll
    static void start() throws Exception {
        Path data = Files.createTempDirectory("pairs");
        for (String name : new String[] {"accounts.txt", "calendar.txt", "pairs.txt"}) {
            String text = Files.readString(Paths.get("stubs/data", name));
            if (name.equals("pairs.txt")) text = text.replaceFirst("(EUR/GBP .*)yes(\\s+)no", "$1no$2no");
            Files.writeString(data.resolve(name), text);
        }
        System.setProperty("stubs.data", data.toString());
        Phone.start();
        Phone.login();
    }

    static List<String> rates() {
        List<String> rows = new ArrayList<>();
        for (Object item : ((RatesScreen) ((DisplayManager) Phone.main()).getActiveScreen()).items) {
            rows.add(((RateItem) item).getRate().pairName);
        }
        return rows;
    }

    /** Ticks or unticks pairs on the form as the user does (the form hears of each change) */
    static void tick(PairsForm form, String pair, boolean on) {
        ChoiceGroup list = (ChoiceGroup) form.get(0);
        Phone.onEventThread(() -> {
            for (int i = 0; i < list.size(); i++) if (list.getString(i).equals(pair)) list.setSelectedIndex(i, on);
            form.itemStateChanged(list);
        });
    }

    @Test
    void savedPairsShowOnTheRatesScreenAndARefusalShowsTheServersReason() throws Exception {
        List<String> before = List.of("EUR/USD", "GBP/USD", "USD/CHF", "USD/JPY");
        Phone.waitFor("the rates", () -> rates().equals(before));
        Phone.menu("Pairs subscription");
        PairsForm form = Phone.waitFor("the pairs", () -> Phone.current() instanceof PairsForm ? (PairsForm) Phone.current() : null);
        tick(form, "AUD/USD", true);
        tick(form, "GBP/USD", false);
        tick(form, "EUR/USD", false);
        assertTrue(((ChoiceGroup) form.get(0)).isSelected(0), "EUR/USD may not be dropped");
        Phone.screenshot("job10-pairs");
        String key = ConnectionManager.getInstance().session.ratesAuthKey;
        Phone.command("Save");
        assertEquals("These pairs must be selected: EUR/GBP", Phone.alertText());
        Phone.screenshot("job10-refused");
        Phone.dismissAlert();
        Phone.waitFor("the form again", () -> Phone.current() == form && form.size() == 1);
        assertEquals(before, rates(), "nothing saved");

        tick(form, "EUR/GBP", true);
        // Each save restarts the rate socket with a new key; a save before that is back does nothing
        Phone.waitFor("the new rates key", () -> ConnectionManager.getInstance().isLoggedIn()
                && !key.equals(ConnectionManager.getInstance().session.ratesAuthKey));
        Phone.command("Save");
        Phone.waitFor("the new set", () -> rates().equals(List.of("AUD/USD", "EUR/GBP", "EUR/USD", "USD/CHF", "USD/JPY")));
        Phone.waitFor("the prices", () -> ((RatesScreen) ((DisplayManager) Phone.main()).getActiveScreen()).items.stream()
                .allMatch(item -> ((RateItem) item).getRate().hasPrice()));
        assertSame(Phone.main(), Phone.current());
        Phone.screenshot("job10-saved");
    }
}
