/*
 * Drives the market screens in the emulator as a user would, with keys, menus and form commands,
 * and checks both the model objects and the pixels drawn. The tests run in @Order on one logged-in
 * session: the chart settings stored in test 3 and the screen each test leaves carry into the
 * next. Helpers read private fields by reflection, wait for the chart to settle after each
 * request, and count pixels of the skin's colours inside a pane to tell candles, bars, lines and
 * indicators apart.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.jupiter.api.*;

/** Jobs 4 to 7: the Rates screen, Rate details, the chart and its settings, as a user drives them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MarketJobsTest {
    /**
     * Test 4 pairs these top indicators, by index, with its list of lower indicators.
     */
    static final String[] TOP = {"SMA-9", "EMA-9", "LWMA-9", "Bollinger Bands", "Fibonacci", "Pivot Points", "Parabolic SAR"};

    @BeforeAll
    static void start() throws Exception {
        Phone.start();
        Phone.login();
    }

    static Widget active() {
        return ((DisplayManager) Phone.main()).getActiveScreen();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) {
        try {
            for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals(name)) {
                        f.setAccessible(true);
                        return (T) f.get(o);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static List<Quote> rows() {
        List<Quote> rows = new ArrayList<>();
        for (Object item : ((RatesScreen) active()).items) rows.add(((RateItem) item).getRate());
        return rows;
    }

    /** Selects a row of the Rates screen with the keys */
    static void select(String pair) {
        RatesScreen rates = (RatesScreen) active();
        // to is the pair's row index; each key press moves the selection one row toward it, with
        // at most eight presses, and the final assert fails if the pair was not reached.
        int to = rows().stream().map(q -> q.pairName).toList().indexOf(pair);
        for (int i = 0; i < 8 && rates.selectedIndex != to; i++) Phone.gameKey(rates.selectedIndex < to ? Canvas.DOWN : Canvas.UP);
        assertEquals(pair, rates.getSelectedRate().pairName);
    }

    static ChartCanvas chart() {
        return Phone.waitFor("the chart", () -> active() instanceof ChartCanvas ? (ChartCanvas) active() : null);
    }

    static String title() {
        return get(get(chart(), "header"), "title");
    }

    /** Waits until the chart request has ended and its bars are shown on the canvas, with no screen sliding in */
    static ChartCanvas drawn() {
        // All five conditions must hold at once: the main display is current, no HttpRequestThread
        // is alive, the main pane has series, the title has left its Loading text and no
        // transition is running, so later screenshots show the finished chart.
        Phone.waitFor("the bars", () -> Phone.current() == Phone.main() && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof HttpRequestThread)
                && ((ChartPanel) get(chart(), "mainPane")).getSeriesCount() > 0 && !title().startsWith("Loading")
                && !((Animator) get(Phone.main(), "transition")).running);
        return chart();
    }

    static Form chartSettings() {
        Phone.menu("Settings");
        return (Form) Phone.waitFor("the chart settings", () -> Phone.current() instanceof Form ? Phone.current() : null);
    }

    /** Picks interval, type, the top TA rows and the bottom TA row, as the form's choices show them */
    static void choose(Form form, String interval, String type, String bottom, String... top) {
        // Runs on the event thread; the form's items are taken in the order interval, chart type,
        // top indicators as a multiple choice, then bottom indicator.
        Phone.onEventThread(() -> {
            pick((ChoiceGroup) form.get(0), interval);
            pick((ChoiceGroup) form.get(1), type);
            ChoiceGroup tops = (ChoiceGroup) form.get(2);
            // Every top row is set, ticking the named ones and unticking the rest, so earlier
            // choices do not linger.
            for (int i = 0; i < tops.size(); i++) tops.setSelectedIndex(i, List.of(top).contains(tops.getString(i)));
            pick((ChoiceGroup) form.get(3), bottom);
        });
    }

    static void pick(ChoiceGroup choice, String text) {
        for (int i = 0; i < choice.size(); i++) if (choice.getString(i).equals(text)) choice.setSelectedIndex(i, true);
        // Fails if no option had that text, because the selection would then stay where it was.
        assertEquals(text, choice.getString(choice.getSelectedIndex()));
    }

    /** What the form shows: interval, type, bottom TA, then the ticked top TA rows */
    static List<String> shown(Form form) {
        List<String> values = new ArrayList<>();
        // Index 2 is skipped here and added last, so expected lists read interval, type, bottom,
        // then the ticked tops in form order.
        for (int i : new int[] {0, 1, 3}) {
            ChoiceGroup choice = (ChoiceGroup) form.get(i);
            values.add(choice.getString(choice.getSelectedIndex()));
        }
        ChoiceGroup tops = (ChoiceGroup) form.get(2);
        for (int i = 0; i < tops.size(); i++) if (tops.isSelected(i)) values.add(tops.getString(i));
        return values;
    }

    static void settings(String interval, String type, String bottom, String... top) {
        choose(chartSettings(), interval, type, bottom, top);
        Phone.command("OK");
        drawn();
    }

    /** Pixels of this colour inside a pane's frame, leaving out rows all of that colour (the price line, level lines) */
    static int pixels(BufferedImage shot, Rectangle pane, int rgb) {
        int count = 0;
        // Both loops start one pixel inside the pane, so its border is not counted.
        for (int y = pane.getY() + 1; y < pane.getY() + pane.getHeight(); y++) {
            int row = 0;
            for (int x = pane.getX() + 1; x < pane.getX() + pane.getWidth(); x++) if ((shot.getRGB(x, y) & 0xFFFFFF) == rgb) row++;
            // A row scans width - 1 pixels, so this drops only rows where every scanned pixel has
            // the colour, such as a horizontal price or level line.
            if (row < pane.getWidth() - 1) count += row;
        }
        return count;
    }

    /** 3x2 blocks in the rising or falling colour: candle bodies have them, bars and lines not */
    static int bodies(BufferedImage shot, ChartPanel pane) {
        DataReader skin = DisplayManager.getCurrentSkin();
        int count = 0;
        for (int y = pane.getY() + 1; y < pane.getY() + pane.getHeight() - 1; y++) {
            for (int x = pane.getX() + 1; x < pane.getX() + pane.getWidth() - 3; x++) {
                boolean block = true;
                for (int i = 0; i < 6; i++) {
                    // i % 3 gives the column and i / 3 the row of the 3x2 block at x, y;
                    // overlapping blocks are each counted, so one wide body adds many.
                    int rgb = shot.getRGB(x + i % 3, y + i / 3) & 0xFFFFFF;
                    block &= rgb == skin.getRisingColor() || rgb == skin.getFallingColor();
                }
                if (block) count++;
            }
        }
        return count;
    }

    static int candlePixels(BufferedImage shot, ChartPanel pane) {
        DataReader skin = DisplayManager.getCurrentSkin();
        return pixels(shot, pane, skin.getRisingColor()) + pixels(shot, pane, skin.getFallingColor());
    }

    @Test
    @Order(1)
    void ratesShowTheSubscribedPairsMovingWithTheTicks() throws Exception {
        // Waits until the rows exist and every Quote has a price, then returns that list, so the
        // later checks watch the same Quote objects that the ticks update.
        List<Quote> rows = Phone.waitFor("the priced rows", () -> rows().size() > 0 && rows().stream().allMatch(Quote::hasPrice) ? rows() : null);
        assertEquals(List.of("EUR/USD", "GBP/USD", "USD/CHF", "USD/JPY"), rows.stream().map(q -> q.pairName).toList());
        double[] bids = rows.stream().mapToDouble(q -> q.bid).toArray();
        for (int i = 0; i < bids.length; i++) {
            Quote q = rows.get(i);
            // Each pair must then see its bid change while ask stays above bid.
            assertTrue(q.bid > 0 && q.ask > q.bid, q.pairName);
            int row = i;
            Phone.waitFor(q.pairName + " to move", () -> q.bid != bids[row] && q.ask > q.bid);
        }
        Phone.screenshot("job4-rates");
    }

    @Test
    @Order(2)
    void rateDetailsShowTheSelectedPair() throws Exception {
        select("USD/CHF");
        Phone.menu("Details");
        RateDetailsScreen details = Phone.waitFor("the details", () -> active() instanceof RateDetailsScreen ? (RateDetailsScreen) active() : null);
        Quote rate = get(details, "rate");
        assertEquals("Rate details: USD/CHF", get(details, "title"));
        String[] labels = {"Bid:", "Ask:", "Spread:", "High:", "Low:", "Close:"};
        for (int i = 0; i < labels.length; i++) assertEquals(labels[i], get(details.items.elementAt(i), "label"));
        // The Spread row uses two decimals, so 25 points of a 5-digit pair reads 2.50 pips.
        assertEquals("2.50", get(details.items.elementAt(2), "value"), "25 points of a 5-digit pair");
        double bid = rate.bid;
        Phone.waitFor("a tick", () -> rate.bid != bid);
        // The Bid row is refreshed on a tick, so this waits for it to match the new bid written
        // with 5 digits.
        Phone.waitFor("the Bid row to follow", () -> ValueParser.formatDecimal(rate.bid, 5).equals(get(details.items.elementAt(0), "value")));
        assertTrue(rate.lowPrice <= rate.bid && rate.bid <= rate.highPrice);
        Phone.screenshot("job5-details");
        Phone.menu("Back");
        Phone.waitFor("the rates", () -> active() instanceof RatesScreen);
    }

    @Test
    @Order(3)
    void chartSettingsOkAppliesAndStoresCancelLeaves() throws Exception {
        select("EUR/USD");
        Phone.menu("Chart");
        drawn();
        assertEquals("EUR/USD (DAY)", title());
        Form form = chartSettings();
        // Defaults are day, candlestick and no lower indicator, with no top rows ticked.
        assertEquals(List.of("day", "Candlestick", "NONE"), shown(form));
        choose(form, "hour", "Line", "Wilder's RSI", "EMA-9", "Pivot Points");
        Phone.screenshot("job7-settings");
        Phone.command("OK");
        drawn();
        assertEquals("EUR/USD (HOUR)", title());
        for (int i = 1; i < 5; i++) {
            OhlcBar bar = (OhlcBar) ConnectionManager.getInstance().rateStore.items.elementAt(i);
            OhlcBar before = (OhlcBar) ConnectionManager.getInstance().rateStore.items.elementAt(i - 1);
            // Consecutive bars among the first five must be 60 minutes apart, rounded so that
            // small time drift passes.
            assertEquals(60, Math.round((bar.time.getTime() - before.time.getTime()) / 60000.0), "hour bars");
        }
        assertEquals(List.of("hour", "Line", "Wilder's RSI", "EMA-9", "Pivot Points"), shown(form = chartSettings()));
        choose(form, "week", "Bars", "NONE");
        // Cancel must leave both the chart title and the form's stored choices as they were after
        // OK.
        Phone.command("Cancel");
        assertEquals("EUR/USD (HOUR)", title());
        assertEquals(List.of("hour", "Line", "Wilder's RSI", "EMA-9", "Pivot Points"), shown(chartSettings()));
        Phone.command("Cancel");
        // Stored: the chart opened again comes with them
        Phone.menu("Back");
        Phone.menu("Chart");
        drawn();
        assertEquals("EUR/USD (HOUR)", title());
        assertEquals(3, ((ChartPanel) get(chart(), "mainPane")).getSeriesCount(), "line, EMA, pivots");
        assertEquals(1, ((ChartPanel) get(chart(), "indicatorPane")).getSeriesCount(), "RSI");
    }

    @Test
    @Order(4)
    void chartDrawsTheSelectedPairsBarsEachTypeAndEachIndicatorZoomsAndKeepsTheWindow() throws Exception {
        Phone.menu("Back");
        select("GBP/USD");
        Phone.menu("Chart");
        drawn();
        settings("day", "Candlestick", "NONE");
        ChartCanvas chart = drawn();
        assertEquals("GBP/USD (DAY)", title());
        OhlcBar last = (OhlcBar) ConnectionManager.getInstance().rateStore.items.lastElement();
        // getBarWidth is the number of bars in the window: 30 at first, 20 after one zoom in.
        assertEquals(30, chart.getBarWidth(), "the window length stored at first");
        assertEquals(1.26, last.close, 0.1, "GBP/USD bars");
        ChartPanel main = get(chart, "mainPane"), lower = get(chart, "indicatorPane");
        int frame = DisplayManager.getCurrentSkin().getFrameColor();
        BufferedImage candles = Phone.screenshot("job6-candles");
        // Frame-colour pixels with candles alone; overlays and the line chart must each exceed
        // this baseline.
        int alone = pixels(candles, main, frame);
        assertTrue(bodies(candles, main) > 20, "candle bodies");
        int text = DisplayManager.getCurrentSkin().getTextColor();
        assertTrue(pixels(candles, get(chart, "priceAxis"), text) > 0 && pixels(candles, get(chart, "timeAxis"), text) > 0, "axes");
        assertEquals(0, lower.getHeight(), "no lower pane");

        settings("day", "Bars", "NONE");
        BufferedImage bars = Phone.screenshot("job6-bars");
        // Bars use the rising and falling colours but form no 3x2 blocks, unlike candle bodies.
        assertTrue(candlePixels(bars, main) > 200, "bars drawn");
        assertEquals(0, bodies(bars, main), "bars have no bodies");
        settings("day", "Line", "NONE");
        BufferedImage line = Phone.screenshot("job6-line");
        assertEquals(0, candlePixels(line, main));
        // The line is drawn in the frame colour, so it shows as frame pixels above the candle
        // baseline.
        assertTrue(pixels(line, main, frame) > alone + 100, "line drawn");

        String[] bottoms = {"MACD", "CCI", "Wilder's RSI", "Momentum", "Williams R%", "SD", "NONE"};
        // TOP[i] is drawn with bottoms[i]; the last pair has NONE below, so the lower pane is
        // checked for the first six only.
        for (int i = 0; i < TOP.length; i++) {
            settings("day", "Candlestick", bottoms[i], TOP[i]);
            BufferedImage shot = Phone.screenshot("job6-" + i);
            assertTrue(pixels(shot, main, frame) > alone + 20, TOP[i] + " drawn");
            if (i < 6) assertTrue(lower.getHeight() > 20 && pixels(shot, lower, frame) > 60, bottoms[i] + " drawn");
        }

        Phone.key('9');
        assertEquals(20, chart.getBarWidth(), "zoomed in");
        // After the zoom the window ends at the newest bar: startIndex plus 20 equals pointCount.
        assertEquals(main.pointCount, main.startIndex + 20, "on the newest bars");
        Phone.screenshot("job6-zoom");
        Phone.key('7');
        assertEquals(30, chart.getBarWidth(), "zoomed out");
        // Zooms in again so that the reopened chart can show that the window length survives Back.
        Phone.key('9');
        Phone.menu("Back");
        Phone.menu("Chart");
        assertEquals(20, drawn().getBarWidth(), "Back keeps the window length");
    }
}
