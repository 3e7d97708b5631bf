package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Class LineChart represents a real-time chart indicator. It contains a buffer of values and the
 * visible range within the buffer.
 */
public final class LineChart extends ChartIndicator {
    /**
     * Chart buffer
     */
    private double[] values = null;

    /**
     * Instantiates a new line chart.
     *
     * @param t Original chart values
     */
    public LineChart(double[] t) {
        // The array is kept by reference. The layout call makes the whole buffer visible.
        super(0, 0, 0, 0);
        values = t;
        /* Make sure that at least the chart offset is reset */
        if (values != null) layout(0, values.length);
    }

    /**
     * Returns the highest value in the visible range of the chart's data buffer
     *
     * @return The highest value in the visible range
     */
    public final double highestValue() {
        if (values == null) return 0.0;
        /* Find maximum value */
        double highest = values[left];
        for (int i = left; i < left + visibleCount; i++) {
            if (!Double.isNaN(values[i])) {
                if (Double.isNaN(highest) || (values[i] > highest)) highest = values[i];
            }
        }
        return highest;
    }

    /**
     * Returns the lowest value in the visible range of the chart's data buffer
     *
     * @return The lowest value in the visible range
     */
    public final double lowestValue() {
        if (values == null) return 0.0;
        // NaN handling is the same as in highestValue.
        double lowest = values[left];
        for (int i = left; i < left + visibleCount; i++) {
            if (!Double.isNaN(values[i])) {
                if (Double.isNaN(lowest) || (values[i] < lowest)) lowest = values[i];
            }
        }
        return lowest;
    }

    /**
     * Sets limits (start and value count) of the chart
     *
     * @param nLeft   Left edge
     * @param count   Number of values shown
     */
    public final void layout(int nLeft, int count) {
        if (values == null) {
            left = 0;
            visibleCount = 0;
        } else {
            left = nLeft;
            // Clamps the range into the buffer. For example, length 100 and layout(95, 10) give
            // left 95 and visibleCount 5. Negative arguments are not clamped.
            if (left >= values.length) left = values.length - 1;
            visibleCount = count;
            if ((left + visibleCount) >= values.length) visibleCount = values.length - left;
        }
    }

    /**
     * Draws the chart on the specified graphics surface
     *
     * @param g The graphics surface to draw on
     */
    public final void paint(Graphics g) {
        try {
            /* Value range */
            double max = upperBound;
            double min = lowerBound;
            // When no fixed bound is set, it is computed over the whole buffer, not only the
            // visible range.
            if (Double.isNaN(max)) {
                max = 0;
                if (values != null) {
                    max = values[0];
                    for (int i = 0; i < values.length; i++) {
                        if (!Double.isNaN(values[i])) {
                            if (Double.isNaN(max) || (values[i] > max)) max = values[i];
                        }
                    }
                }
            }

            if (Double.isNaN(min)) {
                min = 0;
                if (values != null) {
                    min = values[0];
                    for (int i = 0; i < values.length; i++) {
                        if (!Double.isNaN(values[i])) {
                            if (Double.isNaN(min) || (values[i] < min)) min = values[i];
                        }
                    }
                }
            }
            if (values == null) return;
            if (visibleCount <= 0) return;

            /* Draw from the right edge leftwards */
            g.setColor(foreColor);
            // The vertical scale maps the value span onto the height. Horizontal steps are width /
            // (visibleCount - 1); for example, width 100 and 11 values give steps of 10.
            double rMax = ((double) height) / (max - min);
            double rWidth = ((double) width) / (visibleCount - 1);
            if (rWidth < 0.0) rWidth = 1.0;
            double ptx = x + width;
            double pty;
            double ptx2 = ptx;
            double pty2;
            if (!Double.isNaN(values[left + visibleCount - 1])) {
                pty = y + height
                        - (int) Math.ceil(((values[left + visibleCount - 1] - min)) * rMax);
            } else pty = Double.NaN;
            // Drawing walks leftwards from the last visible value. It stops at the first visible
            // index or past the left edge. A NaN on either end of a segment leaves a gap.
            for (int i = left + visibleCount - 2; ptx + rWidth >= x; i--) {
                if (i < left) break;
                ptx2 -= rWidth;
                if (!Double.isNaN(values[i])) {
                    pty2 = y + height
                            - (int) Math.ceil((values[i] - min) * rMax);
                } else pty2 = Double.NaN;
                if (!Double.isNaN(pty) && !Double.isNaN(pty2)) {
                    g.drawLine((int) ptx, (int) pty, (int) Math.ceil(ptx2), (int) pty2);
                }
                ptx = ptx2;
                pty = pty2;
            }
        } catch (Exception exception) { }
    }

    /**
     * Reports the current size of the chart's data buffer
     *
     * @return The current size of the chart's data buffer
     */
    public final int size() {
        // This is the whole buffer length, not the visible count.
        if (values != null) return values.length;
        else return 0;
    }

}
