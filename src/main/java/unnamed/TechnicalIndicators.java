/*
 * Computes technical indicators over price arrays indexed by bar, and the methods keep no state
 * between calls. Bars without a full window are filled with NaN, and NaN inputs are skipped in
 * comparisons or count as zero in sums. The simple average and standard deviation feed the
 * Bollinger bands, two exponential averages feed MACD, and the simple average feeds the commodity
 * channel index. Parabolic SAR updates its step through a private acceleration helper once per
 * bar.
 */
package unnamed;

/**
 * Collection of technical indicators computed over price series.
 */
public final class TechnicalIndicators
{
    public static int    FLAG_0    = 0;
    public static int    FLAG_1    = 1;
    public static int    FLAG_2    = 2;
    public static int    FLAG_4    = 4;
    public static int    FLAG_8    = 8;
    public static int    FLAG_16   = 16;
    public static int   FLAG_128  = 128;
    public static int  FLAG_256  = 256;
    public static int  FLAG_512  = 512;
    public static int FLAG_1024 = 1024;
    public static int FLAG_2048 = 2048;
    public static int FLAG_8192 = 8192;
    public static int FLAG_16384 = 16384;
    public static int FLAG_32768 = 32768;

    /**
     * Returns the mean of each window of lag bars, starting from the first non-NaN input; NaN
     * inputs add nothing, but the sum is still divided by lag. Example: {1,2,3,4} with lag 2 gives
     * NaN, 1.5, 2.5, 3.5.
     */
    public static double[] simpleMovingAverage(final double[] arr, final int lag)
    {
        final int last = arr.length - 1;
        if (last + 1 < lag || lag <= 0) throw new IllegalArgumentException("Lag must be > 1 and < Array.Size");
        final double[] sma = new double[last + 1];
        double sum = 0;
        
        // Marks leading NaN bars and records where real data starts; if every input is NaN,
        // initLast stays 0 and the bars from lag-1 on come out as 0.
        int initLast = 0;
        for (int i = 0; i <= last; i++)
        {
            sma[i] = Double.NaN;
            if (!Double.isNaN(arr[i]))
            {
                initLast = i;
                break;
            }
        }
        
        // Warm-up: the first lag-1 real bars only fill the running sum and emit NaN.
        for (int i = initLast; i <= initLast - 1 + lag - 1 && i <= last; i++)
        {
            if (!Double.isNaN(arr[i]))
                sum = sum + arr[i];
            sma[i] = Double.NaN;
        }
        // Each bar adds its value, emits the mean, then drops the window's oldest value so the sum
        // holds lag-1 values for the next bar.
        for (int i = initLast - 1 + lag; i <= last; i++)
        {
            if (!Double.isNaN(arr[i]))
                sum = sum + arr[i];
            sma[i] = sum / (double)lag;
            if (!Double.isNaN(arr[i - lag + 1]))
                sum = sum - arr[i - lag + 1];
        }
        
        return sma;
    }

    /**
     * Seeds x with arr[0] (0 if NaN) and applies x = arr*k + x*(1-k) per bar, leaving x unchanged
     * on NaN; the first lag-1 outputs are NaN. Example: lag 3 gives k 0.5, and {2,4,6} gives NaN,
     * NaN, 4.5.
     */
    public static double[] exponentialMovingAverage(final double[] arr, final int lag)
    {
        final int last = arr.length - 1;
        if (last + 1 < lag || lag <= 1) throw new IllegalArgumentException("Lag must be > 1 and < Array.Size");
        final double[] ema = new double[last + 1];
        final double k = 2.0F / (lag + 1);
        double x = 0;
        if (!Double.isNaN(arr[0])) x = arr[0];
        ema[0] = Double.NaN;
        for (int i = 1; i <= lag - 2; i++)
        {
            ema[i] = Double.NaN;
            if (!Double.isNaN(arr[i]))
                x = arr[i] * k + x * (1 - k);
        }
        for (int i = lag - 1; i <= last; i++)
        {
            if (!Double.isNaN(arr[i]))
                x = arr[i] * k + x * (1 - k);
            ema[i] = x;
        }
        return ema;
    }

    /**
     * Weights the nine latest bars 1 to 9, newest heaviest, and divides by the weight total 45;
     * NaN inputs count as 0 and the first eight outputs are NaN. Nine bars of 1 give 45/45 = 1.
     */
    public static double[] weightedMovingAverage(final double[] arr, final int lag)
    {
        final int last = arr.length - 1;
        if (last + 1 < 9) throw new IllegalArgumentException("Lag must be > 1 and < Array.Size");
        double[] wma = new double[last + 1];
        double d = 0;
        for (int i = 0; i <= 7; i++)
        {
            d = d + (i + 1);
            wma[i] = Double.NaN;
        }
        d = d + 9;
        for (int i = 8; i <= last; i++)
        {
            double dot = 0;
            for (int k = 1; k <= 9; k++)
            {
                    dot = dot + (Double.isNaN(arr[i - 9 + k]) ? 0 : arr[i - 9 + k]) * k;
            }
            wma[i] = dot / d;
        }
        return wma;
    }

    /**
     * Population deviation over the same windows as simpleMovingAverage: the mean comes from the
     * running sum, then each squared deviation in the window is divided by lag. Example: {1,3}
     * with lag 2 gives mean 2 and deviation 1.
     */
    public static double[] standardDeviation(final double[] arr, final int lag)
    {
        int last = arr.length - 1;
        if (last + 1 < lag || lag <= 0) throw new IllegalArgumentException("Lag must be > 1 and < Array.Size");
        final double[] sd = new double[last + 1];
        
        int initLast = 0;
        for (int i = 0; i <= last; i++)
        {
            sd[i] = Double.NaN;
            if (!Double.isNaN(arr[i]))
            {
                initLast = i;
                break;
            }
        }
        
        double sum = 0;
        for (int i = initLast; i <= initLast - 1 + lag - 1 && i <= last; i++)
        {
            if (!Double.isNaN(arr[i]))
                sum = sum + arr[i];
            sd[i] = Double.NaN;
        }
        for (int i = initLast - 1 + lag; i <= last; i++)
        {
            if (!Double.isNaN(arr[i]))
            {
                sum = sum + arr[i];
            }
            double avg = sum / (double)lag;
            double variance = 0;
            // NaN bars are skipped here, while the mean above still divides their missing value
            // into lag.
            for (int k = i - lag + 1; k <= i; k++)
            {
                if (!Double.isNaN(arr[k]))
                    variance = variance + (arr[k] - avg) * (arr[k] - avg) / (double)lag;
            }
            sd[i] = Math.sqrt(variance);
            if (!Double.isNaN(arr[i - lag + 1]))
                sum = sum - arr[i - lag + 1];
        }
        return sd;
    }

    /**
     * Adds sd standard deviations to the moving average per bar, so a negative sd gives the lower
     * band; NaN in either input yields NaN.
     */
    private static double[] bollingerBands(final double[] arr, final int lag, final int sd)
    {
        final int last = arr.length - 1;
        double[] y = new double[last + 1];
        double[] a = simpleMovingAverage(arr, lag);
        double[] b = standardDeviation(arr, lag);
        for (int i = 0; i <= lag - 2; i++)
            y[i] = Double.NaN;
        for (int i = lag - 1; i <= last; i++)
        {
            if (!Double.isNaN(a[i]) && !Double.isNaN(b[i]))
                y[i] = (a[i] + b[i] * sd);
            else
                y[i] = Double.NaN;
        }
        return y;
    }

    /**
     * Fixed at a 20-bar window and +2 deviations, so the input needs at least 20 bars or the
     * moving average throws.
     */
    public static double[] bollingerUpper(final double[] arr, int x, int y)
    {
        return bollingerBands(arr, 20, 2);
    }

    public static double[] bollingerLower(final double[] arr, int x, int y)
    {
        return bollingerBands(arr, 20, -2);
    }

    /**
     * The 12-bar minus the 26-bar exponential average; the first 25 bars are NaN because the
     * 26-bar average has no value before index 25.
     */
    public static double[] macd(final double[] arr, int x, int y)
    {
        final int last = arr.length - 1;
        if (last + 1 < 26) throw new IllegalArgumentException("Lag must be > 1 and < Array.Size");
        double[] a = exponentialMovingAverage(arr, 12);
        double[] b = exponentialMovingAverage(arr, 26);
        double[] y_ = new double[a.length - 1 + 1];
        for (int i = 0; i <= 24; i++)
            y_[i] = Double.NaN;
        for (int i = 25; i <= y_.length - 1; i++)
            y_[i] = a[i] - b[i];
        return y_;
    }

    /**
     * Averages high, low and close into a typical price, takes its 14-bar moving average, and
     * divides the distance from it by 0.015 times the mean absolute deviation. Fewer than 14 bars
     * makes the moving average throw.
     */
    public static double[] commodityChannelIndex(final double[] high, final double[] low, final double[] close, final int lag)
    {
        int last = close.length - 1;
        double[] tp = new double[last + 1];
        for (int i = 0; i <= last; i++)
            tp[i] = (high[i] + low[i] + close[i]) / (double)3;
        double[] sma = simpleMovingAverage(tp, 14);
        double[] y = new double[last + 1];
        for (int i = 0; i <= 13; i++)
            y[i] = Double.NaN;
        // Index 13 is the first full 14-bar window, so the loop starts there and replaces the NaN
        // written above.
        for (int i = 13; i <= last; i++)
        {
            double sum = 0;
            double md = 0;
            for (int k = i - 14 + 1; k <= i; k++)
            {
                if (!Double.isNaN(tp[k]) && !Double.isNaN(sma[i]))
                    sum = sum + Math.abs(tp[k] - sma[i]);
            }
            md = sum / (double)14;
            // When every typical price in the window equals the mean, md is 0 and the bar keeps
            // the array default 0.
            if (md != 0)
                y[i] = (tp[i] - sma[i]) / (md * 0.015F);
        }
        return y;
    }

    /**
     * Places each close in its 14-bar high-low range as 100 * (close - highest) / (highest -
     * lowest), from -100 at the low to 0 at the high. Example: highest 110, lowest 90, close 100
     * gives -50.
     */
    public static double[] williamsPercentR(final double[] high, final double[] low, final double[] close, final int lag)
    {
        int last = high.length - 1;
        if (last + 1 < 14) throw new IllegalArgumentException("Lag must be > 1 and < Array.Size");
        double[] y = new double[last + 1];
        double highest = high[0];
        double lowest = low[0];
        y[0] = Double.NaN;
        // Builds the first window's extremes from bars 0..13; the isNaN checks replace a NaN seed
        // taken from bar 0.
        for (int i = 1; i <= 13; i++)
        {
            y[i] = Double.NaN;
            if (!Double.isNaN(high[i]) && !Double.isNaN(low[i]))
            {
                if (highest < high[i] || Double.isNaN(highest))
                    highest = high[i];
                if (lowest > low[i] || Double.isNaN(lowest))
                    lowest = low[i];
            }
        }
        y[13] = 100 * (close[13] - highest) / (highest - lowest);
        for (int i = 14; i <= last; i++)
        {
            // Bars i-13..i-1 are rescanned only when the bar leaving the window held the maximum;
            // otherwise the running maximum still lies inside the window, and the same holds for
            // the minimum below.
            if (highest == high[i - 14])
            {
                highest = high[i - 14 + 1];
                for (int k = i - 14 + 2; k <= i - 1; k++)
                {
                    if (highest < high[k] || Double.isNaN(highest))
                        highest = high[k];
                }
            }
            if (highest < high[i] || Double.isNaN(highest))
                highest = high[i];
            if (lowest == low[i - 14])
            {
                lowest = low[i - 14 + 1];
                for (int k = i - 14 + 2; k <= i - 1; k++)
                {
                    if (lowest > low[k] || Double.isNaN(lowest))
                        lowest = low[k];
                }
            }
            if (lowest > low[i] || Double.isNaN(lowest))
                lowest = low[i];
            y[i] = 100 * (close[i] - highest) / (highest - lowest);
        }
        return y;
    }

    /**
     * Sums gains and losses over the first 13 price changes for bar 13, adds the 14th change
     * unsmoothed at bar 14, then from bar 15 decays each total by 13/14 before adding the new
     * change.
     */
    public static double[] relativeStrengthIndex(final double[] arr, final int lag)
    {
        final int last = arr.length - 1;
        if (last + 1 < 14) throw new IllegalArgumentException("Lag must be > 1 and < Array.Size");
        final double[] rsi = new double[last + 1];
        rsi[0] = Double.NaN;
        double up = 0;
        double dn = 0;
        // A change counts only when both bars are numbers; unchanged prices add to neither side.
        for (int i = 1; i <= 13; i++)
        {
            if (!Double.isNaN(arr[i - 1]) && !Double.isNaN(arr[i]))
            {
                // incrementing
                if (arr[i] > arr[i - 1])
                    up = up + (arr[i] - arr[i - 1]);
                else
                if (arr[i] < arr[i - 1])
                    dn = dn + (arr[i - 1] - arr[i]);
            }
            rsi[i] = Double.NaN;
        }
        // With no losses the value is 100, or 0 when nothing moved. Example: up 6 and dn 2 give
        // ratio 3 and RSI 75.
        if (dn != 0)
        {
            double ratio = up / dn;
            rsi[13] = (double)100 - (double)100 / ((double)1 + ratio);
        }
        else
            rsi[13] = up != 0 ? (double)100 : (double)0;
        // The extra unsmoothed 15th step runs when the series has at least 15 bars, and smoothing
        // when it has at least 16.
        if (14 <= last)
        {
            // the 15th value still accumulates without smoothing
            if (!Double.isNaN(arr[13]) && !Double.isNaN(arr[14]))
            {
                if (arr[14] > arr[13])
                    up = up + (arr[14] - arr[13]);
                else
                if (arr[14] < arr[13])
                    dn = dn + (arr[13] - arr[14]);
            }
            if (dn != 0)
            {
                double ratio = up / dn;
                rsi[14] = (double)100 - (double)100 / ((double)1 + ratio);
            }
            else
                rsi[14] = up != 0 ? (double)100 : (double)0;
            for (int i = 15; i <= last; i++)
            {
                // If either bar is NaN, up and dn stay as they were and the previous value
                // repeats.
                if (!Double.isNaN(arr[i]) && !Double.isNaN(arr[i - 1]))
                {
                    // Example: up 14 with a gain of 2 becomes 14 * 13/14 + 2 = 15, while dn 7
                    // decays to 6.5.
                    if (arr[i] > arr[i - 1])
                        up = (up * 13 / 14 + (arr[i] - arr[i - 1]));
                    else
                        up = up * 13 / 14;
                    if (arr[i] < arr[i - 1])
                        dn = (dn * 13 / 14 + (arr[i - 1] - arr[i]));
                    else
                        dn = dn * 13 / 14;
                }
                if (dn != 0)
                {
                    double ratio = up / dn;
                    rsi[i] = (double)100 - (double)100 / ((double)1 + ratio);
                }
                else
                    rsi[i] = up != 0 ? (double)100 : (double)0;
            }
            return rsi;
        }
        return rsi;
    }

    /**
     * Divides each bar by the bar 14 earlier and scales by 100, so 100 means no change and 110
     * against 100 gives 110; needs at least 14 bars.
     */
    public static double[] rateOfChange(final double[] arr, final int lag)
    {
        final int last = arr.length - 1;
        if (last + 1 < 14) throw new IllegalArgumentException("Lag must be > 1 and < Array.Size");
        double[] y = new double[last + 1];
        for (int i = 0; i <= 13; i++)
            y[i] = Double.NaN;
        for (int i = 14; i <= last; i++)
        {
            if (!Double.isNaN(arr[i - 14]) && !Double.isNaN(arr[i]))
                y[i] = 100 * arr[i] / arr[i - 14];
            else
                y[i] = Double.NaN;
        }
        return y;
    }

    /**
     * Takes the highest high and lowest low of the whole series and returns nine levels lp + range
     * * ratio, for ratios 0, 0.236, 0.382, 0.5, 0.618, 1, 1.236, 1.382 and 1.5. Example: low 100
     * and high 200 put y[4] near 161.8.
     */
    public static double[] fibonacciRetracementLevels(final double[] high, final double[] low)
    {
        final int last = high.length - 1;
        double hp = high[0];
        double lp = low[0];
        for (int i = 1; i <= last; i++)
        {
            if (hp < high[i] || Double.isNaN(hp))
                hp = high[i];
            if (lp > low[i] || Double.isNaN(lp))
                lp = low[i];
        }
        double[] y = new double[9];
        double rng = hp - lp;
        y[0] = lp;
        y[1] = lp + rng * 0.236F;
        y[2] = lp + rng * 0.382F;
        y[3] = lp + rng * 0.5F;
        y[4] = lp + rng * 0.618F;
        y[5] = lp + rng;
        y[6] = lp + rng * 1.236F;
        y[7] = lp + rng * 1.382F;
        y[8] = lp + rng * 1.5F;
        return y;
    }

    /**
     * Derives levels from the last bar's high, low and close; o supplies only the length. Example:
     * high 110, low 90, close 100 give pivot 100 and s3 to r3 of 70, 80, 90, 100, 110, 120, 130.
     */
    public static double[] pivotPoints(final double[] o, final double[] h, final double[] l, final double[] c)
    {
        final int last = o.length - 1;
        double pivot = (h[last] + l[last] + c[last]) / (double)3;
        double r3 = h[last] + 2 * (pivot - l[last]);
        double s3 = l[last] - 2 * (h[last] - pivot);
        double r2 = pivot + h[last] - l[last];
        double s2 = pivot - h[last] + l[last];
        double r1 = 2 * pivot - l[last];
        double s1 = 2 * pivot - h[last];
        double[] y = new double[7];
        y[0] = s3;
        y[1] = s2;
        y[2] = s1;
        y[3] = pivot;
        y[4] = r1;
        y[5] = r2;
        y[6] = r3;
        return y;
    }

    /**
     * Seeds an uptrend with the lowest low and highest high of bars 0..4, then each bar moves the
     * SAR toward the extreme by acc * (extreme - current) and flips the trend when price crosses
     * it. Needs equal-length arrays of at least 7 bars.
     */
    public static double[] parabolicSar(final double[] h, final double[] l, final int lag)
    {
        final int last = h.length;
        if (last != l.length) throw new IllegalArgumentException("input arrays have different sizes");
        if (last < 7) throw new IllegalArgumentException("lag is too big");
        double[] sar = new double[last];
        int prev = 1;
        int growth = 1;
        double current = l[0]; // current SAR value
        double extreme = h[0]; // extreme point of the current trend
        sar[0] = Double.NaN;
        for (int i = 1; i < 5; i++)
        {
            if (current > l[i])
                current = l[i];
            if (extreme < h[i])
                extreme = h[i];
            sar[i] = Double.NaN;
        }
        sar[4] = current;
        // growth and prev are both 1 and the previous extreme is passed as 0, so a positive
        // extreme starts acc at 0.02.
        double acc = updateAcceleration(0, 1, 1, extreme, 0); // reset
        for (int i = 5; i < last; i++)
        {
            double lowBound = Math.min(l[i - 2], l[i - 1]);
            double highBound = Math.max(h[i - 2], h[i - 1]);
            double step = acc * (extreme - current);
            // While the trend holds, an uptrend SAR may not rise above the lower of the two prior
            // lows, and a downtrend SAR may not fall below the higher of the two prior highs.
            if (growth == prev)
            {
                if (growth == 1)
                    current = current + step < lowBound ? current + step : lowBound;
                else
                    current = current + step > highBound ? current + step : highBound;
            }
            else
                current = extreme; // trend reversed
            sar[i] = current;
            double prevExtreme = extreme;
            if (growth == 1 && h[i] > extreme)
                extreme = h[i];
            else if (growth == -1 && l[i] < extreme)
                extreme = l[i];
            // prev is saved before the trend is re-tested, so the next bar can see whether a
            // reversal happened.
            prev = growth;
            if (growth == 1)
                growth = l[i] > current ? 1 : -1;
            else
                growth = h[i] < current ? -1 : 1;
            acc = updateAcceleration(acc, growth, prev, extreme, prevExtreme);
        }
        return sar;
    }

    /**
     * Adds 0.02 when the trend continues with a new extreme, keeps acc when it continues without
     * one, resets to 0.02 on reversal, and caps at 0.2. Example: 0.18 steps to 0.2 and then stays
     * there.
     */
    private static double updateAcceleration(double acc, final int growth, final int prev, final double max, final double min)
    {
        double result = (float)0;
        double inchAcc = 0.02F;
        double maxAcc = 0.2F;
        if (growth == prev)
            if ((growth == 1 && max > min) //
                    || (growth == -1 && max < min))
                result = acc + inchAcc; // growth
            else
                result = acc;
        else
            result = inchAcc; // reset
        if (result > maxAcc)
            result = maxAcc;
        acc = result;
        return acc;
    }
}
