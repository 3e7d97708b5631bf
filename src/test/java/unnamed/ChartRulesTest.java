/*
 * Checks TechnicalIndicators, ItemListParser and ValueParser directly on small inputs whose
 * results can be worked by hand, with no emulator or server. A failure therefore points at the
 * arithmetic or the parsing rules, not at the UI. The series helper builds the consecutive runs,
 * such as 1..20, that several checks share.
 */
package unnamed;

import static java.lang.Double.NaN;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** The rules the chart and the price screens rest on, on small known data (no emulator). */
class ChartRulesTest {
    static final double[] ONE_TO_TEN = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    static double[] series(int from, int count) {
        double[] values = new double[count];
        for (int i = 0; i < count; i++) values[i] = from + i;
        return values;
    }

    @Test
    void movingAveragesAndBands() {
        assertArrayEquals(new double[] {NaN, 1.5, 2.5, 3.5}, TechnicalIndicators.simpleMovingAverage(new double[] {1, 2, 3, 4}, 2), 1e-9);
        // The expected values match a smoothing factor of 2/(3+1) = 0.5 seeded from the first
        // value (1, 1.5, 2.25, 3.125), with the first two outputs NaN because the period is not
        // yet filled.
        assertArrayEquals(new double[] {NaN, NaN, 2.25, 3.125}, TechnicalIndicators.exponentialMovingAverage(new double[] {1, 2, 3, 4}, 3), 1e-9);
        double[] lwma = TechnicalIndicators.weightedMovingAverage(ONE_TO_TEN, 9);
        assertTrue(Double.isNaN(lwma[7]));
        // At index 8 the values 1..9 meet weights 1..9, so the sum of squares 285 is divided by
        // the weight total 45; at index 9 the values shift to 2..10, which adds 45 and gives 330.
        assertEquals(285 / 45.0, lwma[8], 1e-9, "weights 1..9 on the last nine");
        assertEquals(330 / 45.0, lwma[9], 1e-9);
        // Mean 5 and squared deviations summing to 32; 32 / 8 = 4 gives 2, so the population form
        // is expected, not the n-1 form.
        assertEquals(2, TechnicalIndicators.standardDeviation(new double[] {2, 4, 4, 4, 5, 5, 7, 9}, 8)[7], 1e-9);
        double[] twenty = series(1, 20);
        // For 1..20 the mean is 10.5 and the population variance is (20*20 - 1) / 12 = 399/12, so
        // the bands sit two such deviations either side.
        double sd = Math.sqrt(399 / 12.0);
        assertEquals(10.5 + 2 * sd, TechnicalIndicators.bollingerUpper(twenty, 20, 2)[19], 1e-9);
        assertEquals(10.5 - 2 * sd, TechnicalIndicators.bollingerLower(twenty, 20, 2)[19], 1e-9);
        assertTrue(Double.isNaN(TechnicalIndicators.bollingerUpper(twenty, 20, 2)[18]));
        double[] late = {NaN, NaN, NaN, 1};
        assertTrue(Double.isNaN(TechnicalIndicators.simpleMovingAverage(late, 3)[3]), "too few values after the leading NaNs");
        assertTrue(Double.isNaN(TechnicalIndicators.standardDeviation(late, 3)[3]));
    }

    @Test
    void lowerIndicators() {
        // The 13 differences are six rises of 1, two falls of 1 and five flat steps, so RS = 6/2 =
        // 3 and RSI = 100 - 100/4 = 75.
        double[] rsi = TechnicalIndicators.relativeStrengthIndex(new double[] {10, 11, 12, 13, 14, 15, 16, 15, 14, 14, 14, 14, 14, 14}, 14);
        assertEquals(75, rsi[13], 1e-9, "gains 6, losses 2");
        double[] rising = series(1, 16);
        assertArrayEquals(new double[] {100, 100, 100}, java.util.Arrays.copyOfRange(TechnicalIndicators.relativeStrengthIndex(rising, 14), 13, 16), 1e-9, "no losses");
        // 1500 is 15 / 1 * 100, a ratio, not the difference 14.
        assertEquals(1500, TechnicalIndicators.rateOfChange(series(1, 15), 14)[14], 1e-9, "momentum: 15 against 1");
        double[] tp = series(1, 14);
        // The typical price equals the series itself: mean 7.5, last value 14, and the mean
        // absolute deviation of 1..14 is 49/14 = 3.5.
        assertEquals(6.5 / (0.015 * 3.5), TechnicalIndicators.commodityChannelIndex(tp, tp, tp, 14)[13], 1e-3);
        double[] high = new double[14], low = new double[14], close = new double[14];
        java.util.Arrays.fill(high, 15);
        java.util.Arrays.fill(low, 12);
        high[3] = 20;
        low[9] = 10;
        close[13] = 15;
        // The highest high is 20, the lowest low is 10 and the close is 15, so (20 - 15) / (20 -
        // 10) * -100 = -50.
        assertEquals(-50, TechnicalIndicators.williamsPercentR(high, low, close, 14)[13], 1e-9);
        double[] macd = TechnicalIndicators.macd(series(5, 30), 12, 26);
        assertTrue(Double.isNaN(macd[24]) && macd[25] > 0, "EMA 12 above EMA 26 on a rising series");
    }

    @Test
    void priceLevelsAndParabolicSar() {
        // The high 200 and low 100 come from all three bars; the levels are the low plus 0, 23.6,
        // 38.2, 50, 61.8 and 100 percent of the range, then the same steps above the high.
        assertArrayEquals(new double[] {100, 123.6, 138.2, 150, 161.8, 200, 223.6, 238.2, 250},
                TechnicalIndicators.fibonacciRetracementLevels(new double[] {150, 200, 180}, new double[] {120, 100, 130}), 1e-4);
        double[] last = {0, 100};
        // With 110 and 90 as the final high and low and 100 in the other two arrays, the expected
        // levels match a pivot of 100 with levels 10, 20 and 30 either side, listed lowest first.
        assertArrayEquals(new double[] {70, 80, 90, 100, 110, 120, 130},
                TechnicalIndicators.pivotPoints(last, new double[] {0, 110}, new double[] {0, 90}, last), 1e-9);
        double[] high = new double[12], low = new double[12];
        for (int i = 0; i < 12; i++) {
            // The lows climb from 0 to 8 up to index 8, then fall to 2, 0 and -2; the highs sit
            // one above, so the highest high before the turn is 9.
            low[i] = i < 9 ? i : 20 - 2 * i;
            high[i] = low[i] + 1;
        }
        double[] sar = TechnicalIndicators.parabolicSar(high, low, 5);
        assertTrue(Double.isNaN(sar[3]));
        assertEquals(0, sar[4], 1e-9, "the lowest low of the first five");
        // 0.1 is the start of 0 plus 0.02 times the distance to 5, the highest high of the first
        // five bars.
        assertEquals(0.1, sar[5], 1e-6, "0.02 of the way to the highest high");
        for (int i = 5; i < 9; i++) assertTrue(sar[i] < low[i] && sar[i] >= sar[i - 1], "below the rising lows");
        assertEquals(9, sar[10], 1e-9, "after the fall it starts at the highest high");
        assertTrue(sar[11] > high[11], "above the falling highs");
    }

    @Test
    void chartRecordsComeOldestFirstAndABadRecordFailsTheChart() throws Exception {
        ItemListParser parser = new ItemListParser();
        // Records end with $ and fields are split by a single backslash; the records arrive newest
        // first.
        String body = "12/17/2026 12:30:00 PM\\1.1\\1.3\\1.0\\1.2$12/16/2026 12:00:00 AM\\1.0\\1.2\\0.9\\1.1$";
        assertTrue(parser.readItems(new ByteArrayInputStream(body.getBytes())));
        assertEquals(2, parser.items.size());
        OhlcBar first = (OhlcBar) parser.items.elementAt(0), second = (OhlcBar) parser.items.elementAt(1);
        assertEquals(Date.UTC(126, 11, 16, 0, 0, 0) / 1000, first.time.getTime() / 1000, "12 AM is midnight, GMT");
        assertEquals(Date.UTC(126, 11, 17, 12, 30, 0) / 1000, second.time.getTime() / 1000, "12:30 PM is half past noon");
        assertArrayEquals(new double[] {1.1, 1.3, 1.0, 1.2}, new double[] {second.open, second.high, second.low, second.close});
        // A trailing newline or a price that is not a number throws instead of skipping the
        // record, while an empty body returns false.
        assertThrows(RuntimeException.class, () -> parser.readItems(new ByteArrayInputStream((body + "\n").getBytes())));
        assertThrows(RuntimeException.class, () -> parser.readItems(new ByteArrayInputStream(body.replace("1.3", "x").getBytes())));
        assertFalse(parser.readItems(new ByteArrayInputStream(new byte[0])), "no bars is a data error");
    }

    @Test
    void pricesAndAxisLabelsAreRoundedAndWrittenOut() {
        assertEquals("2.00", ValueParser.formatDecimal((1.08367 - 1.08347) * 10000, 2), "a spread of 20 points");
        assertEquals("1.086", ValueParser.formatDecimal(1.0859999999999999, 3), "an axis label summed step by step");
        assertEquals("0.00040", ValueParser.formatDecimal(0.0004, 5));
        assertEquals("-0.00153", ValueParser.formatDecimal(-0.00153, 5));
        assertEquals("0.0000160", ValueParser.formatDecimal(1.6e-5, 7), "an SD label of a minute chart");
        assertEquals("151.250", ValueParser.formatDecimal(151.25, 3));
        assertEquals("12", ValueParser.formatDecimal(12.4, 0));
        assertEquals("12 345 678.50", ValueParser.formatGrouped(12345678.5, 2), "ten million and more");
    }
}
