package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws one OHLC bar per data point, newest at the right edge of the plot.
 */
public final class OhlcChart
    extends ChartIndicator
{
    /**
     * Open data array.
     */
    private double[] open;

    /**
     * High data array.
     */
    private double[] high;
    
    /**
     * Low data array.
     */
    private double[] low;

    /**
     * Close data array.
     */
    private double[] close;

    /**
     * A chart drawing OHLC bars.
     * 
     * @param openData The open values of the data points.
     * @param highData The high values of the data points.
     * @param lowData The low values of the data points.
     * @param closeData The close values of the data points.
     */
    public OhlcChart(double[] openData, double[] highData, double[] lowData, double[] closeData)
    {
        super(0, 0, 0, 0);
        open = openData;
        high = highData;
        low = lowData;
        close = closeData;
    }

    /**
     * Find the maximum of the high data in the visible range.
     */
    public final double highestValue()
    {
        if (high == null)
        {
            return 0;
        }
        double value;
        int idx;
        // Seeded from high[left] and not yet compared, so a NaN there is replaced by the first
        // non-NaN value. The range is left .. left+visibleCount-1; all NaN values give NaN.
        value = high[left];

        for (idx = left; idx < left + visibleCount; ++idx)
        {
            if (!Double.isNaN(high[idx]) && (Double.isNaN(value) || high[idx] > value))
            {
                value = high[idx];
            }
        }
        return value;
    }

    /**
     * Find the minimum of the low data in the visible range.
     */
    public final double lowestValue()
    {
        if (low == null)
        {
            return 0;
        }
        double value;
        int idx;
        // Same seeding as highestValue: a NaN at low[left] is replaced by the first non-NaN value in
        // the range.
        value = low[left];

        for (idx = left; idx < left + visibleCount; ++idx)
        {
            if (!Double.isNaN(low[idx]) && (Double.isNaN(value) || low[idx] < value))
            {
                value = low[idx];
            }
        }

        return value;
    }

    /**
     * Determine the number of data points available for data arrays.
     */
    public final int size()
    {
        return close.length;
    }

    /**
     * Layout part of the parent chart control for this chart.
     * 
     * @param offset Index of the first data point on the part.
     * @param count Number of data items that fit into the part.
     */
    public final void layout(int offset, int count)
    {
        if (close == null)
        {
            left = 0;
            visibleCount = 0;
            return;
        }
        // Clamps the window to the data. With 100 points, offset 120 and count 30 give left 99 and
        // visibleCount 1. Offset 90 and count 30 give visibleCount 10.
        left = offset;
        if (left >= close.length)
        {
            left = close.length - 1;
        }
        visibleCount = count;
        if (left + visibleCount >= close.length)
        {
            visibleCount = close.length - left;
        }
    }

    /**
     * Paint the data with on the graphics surface from the top left to bottom right.
     * 
     * @param g The graphics surface to paint on.
     */
    public final void paint(Graphics g)
    {
        try
        {
            // upperBound is the top bound and lowerBound the bottom. A NaN bound is recomputed over
            // the whole arrays, not just the visible window.
            double upper = upperBound;
            double lower = lowerBound;
            if (Double.isNaN(upper))
            {
                // highest of all the high data
                if (high != null)
                {
                    upper = high[0];
                    for (int n = 0; n < high.length; n++)
                    {
                        if (!Double.isNaN(high[n]) && (Double.isNaN(upper) || high[n] > upper))
                        {
                            upper = high[n];
                        }
                    }
                }
                else
                {
                    upper = 0.0;
                }
            }

            if (Double.isNaN(lower))
            {
                // lowest of all the low data
                if (low != null)
                {
                    lower = low[0];
                    for (int n = 0; n < low.length; n++)
                    {
                        if (!Double.isNaN(low[n]) && (Double.isNaN(lower) || low[n] < lower))
                        {
                            lower = low[n];
                        }
                    }
                }
                else
                {
                    lower = 0.0;
                }
            }

            if (!Double.isNaN(upper) && !Double.isNaN(lower))
            {
                int idx;

                // Verify the curves have items
                if (open == null || high == null || low == null || close == null || visibleCount <= 0)
                {
                    return;
                }

                double Yscale = (double)height / (upper - lower);

                // With width 200 and 21 bars visible the step is 10 px. With 1 bar the step is
                // infinite, so only one bar is drawn at the right edge.
                double xStepSize = (double)width / (double)(visibleCount- 1);
                if (xStepSize < 0) {
                    xStepSize = 0.0;
                }
                
                double curX = (double) (x + width);
                
                // OHLC
                idx = left + visibleCount - 1;
                for (; curX >= x; curX -= xStepSize)
                {
                    if (idx < 0) {
                        break;
                    }

                    // The loop still advances curX, so a NaN point leaves a gap instead of
                    // shifting the older bars.
                    if (Double.isNaN(open[idx]) || 
                        Double.isNaN(high[idx]) || 
                        Double.isNaN(low[idx]) || 
                        Double.isNaN(close[idx])
                    )
                    {
                        idx--;
                        continue;
                    }
                    
                    int yOpen;
                    int yHigh;
                    int yLow;
                    int yClose;
                    yOpen = y + height - (int) Math.ceil((open[idx] - lower) * Yscale);
                    yHigh = y + height - (int) Math.ceil((high[idx] - lower) * Yscale);
                    yLow = y + height - (int) Math.ceil((low[idx] - lower) * Yscale);
                    yClose = y + height - (int) Math.ceil((close[idx] - lower) * Yscale);

                    // OHLC bar
                    if (open[idx] < close[idx]) {
                        g.setColor(this.upColor);
                    }
                    else {
                        g.setColor(this.downColor);
                    }
                    g.drawLine((int)curX, yLow, (int)curX, yHigh);
                    // The open tick points 2 px left and the close tick 2 px right of the high-low
                    // line.
                    g.drawLine((int)curX - 2, yOpen, (int)curX, yOpen);
                    g.drawLine((int)curX, yClose, (int)curX + 2, yClose);
                    
                    idx--;
                }
            }
        }
        catch (Exception e)
        {
            // Any failure abandons the rest of this frame without reporting it.
            return;
        }
    }
}
