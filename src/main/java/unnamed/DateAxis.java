package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Horizontal date axis drawn under a chart. It labels the visible bars from right to left in a
 * format picked by the scale, and asks the GridLines grid to draw a vertical line per bar.
 */
public final class DateAxis extends ChartIndicator {

    private Date[] dates = null;

    private int scale;

    private GridLines grid;

    /**
     * Every instance shares these two, and paint and drawMarker overwrite them for each bar
     * instead of allocating new ones.
     */
    private static Calendar calendar = Calendar.getInstance();

    private static StringBuffer labelBuffer = new StringBuffer();

    public final void setScale(int scale) {
        this.scale = scale;
    }

    public DateAxis(int x, int y, int width, Date[] dates, GridLines grid) {
        super(x, y, width, 0);
    	font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.dates = dates;
    	color = 0;
        this.grid = grid;
    }

    public final void setDates(Date[] dates) {
        this.dates = dates;
    }

    public final void paint(Graphics g) {
    	g.setFont(font);
    	g.setColor(color);

    	g.drawLine(x, y, x+width, y);

        if (dates == null) return;

        // Horizontal distance between bars. For example, width 100 with 11 visible bars gives
        // step 10. A negative value (visibleCount below 1) falls back to 1.
        double step = (double) width / (visibleCount - 1);
        if (step < 0) step = 1;

    	// Starts at the right edge, where the last visible date goes.
    	double pos = x + width;
    	// Starts at MAX_VALUE so the rightmost label always passes the right-hand overlap test.
    	int lastLabelX = Integer.MAX_VALUE;

        // i starts at the last visible index (left + visibleCount - 1), kept in the array by layout.
        // The loop stops once pos is more than a step left of x or the index passes 0.
        for (int i = left + visibleCount - 1;  pos + step >= x && i >= 0;  i--, pos -= step) {
    		// Notch
    		g.drawLine((int)pos, y, (int)pos, y + 1);

            Date date = dates[i];

            String label = null;
            if (date == null) {
                label = null;
            } else {
                labelBuffer.setLength(0);
                calendar.setTime(date);

                if (scale == ChartCanvas.PERIOD_1M || scale == ChartCanvas.PERIOD_5M || scale == ChartCanvas.PERIOD_15M || scale == ChartCanvas.PERIOD_30M || scale == ChartCanvas.PERIOD_HOUR) {
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);

                    // Only minutes divisible by 5 get a label, such as 9:05 giving "09:05". Other
                    // bars end up with an empty label and keep only their notch.
                    if (minute % 10 != 0  &&  minute % 5 != 0)
                        ;
                    else {
                        if (hour < 10)   labelBuffer.append('0');
                        labelBuffer.append(hour);

                        labelBuffer.append(':');

                        if (minute < 10) labelBuffer.append('0');
                        labelBuffer.append(minute);
                    }
                }
                else
                if (scale == ChartCanvas.PERIOD_DAY || scale == ChartCanvas.PERIOD_WEEK) {
                    // Calendar months are 0-based, so 1 is added.
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    if (month < 10) labelBuffer.append('0');
                    labelBuffer.append(month);

                    labelBuffer.append('/');

                    if (day < 10)   labelBuffer.append('0');
                    labelBuffer.append(day);
                }
                else
                if (scale == ChartCanvas.PERIOD_MONTH) {
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int year = calendar.get(Calendar.YEAR);

                    if (month < 10) labelBuffer.append('0');
                    labelBuffer.append(month);

                    labelBuffer.append('/');

                    // The month and full year are joined, so month 3 gives "03/" followed by the
                    // year.
                    if (year < 10)   labelBuffer.append('0');
                    labelBuffer.append(year);
                }
                // Scales not listed above leave the buffer empty, so those bars are skipped below.
                label = labelBuffer.toString();
            }

    		// Skipped bars get no marker line either, only the notch.
    		if (StringUtil.isEmpty(label)) continue;

            // Draw the label only if it does not overlap the previously drawn one
    		int w = font.stringWidth(label);
    		// The label is centred on pos. It is kept only if it ends left of the last label's
    		// reserved edge and its left half stays right of x.
    		if(w + (int)pos < lastLabelX && ((int)pos - w/2) > x) {
    			g.drawLine((int)pos, y, (int)pos, y + 3);
        		g.drawString(label, (int)pos, y + 2, Graphics.HCENTER | Graphics.TOP);
        		// This reserves a full label width left of pos. For w 30 at pos 200, the next
        		// label of width 30 needs pos below 140.
        		lastLabelX = ((int)pos - w);
        		drawMarker(g, (int)pos, i, true);
    		} else {
    		    drawMarker(g, (int)pos, i, false);
    		}
    	}
    		
    }

    /**
     * The checks run in priority order, and the first boundary found wins. An hour change (1M/5M)
     * draws a line, a day change (15M/30M/HOUR) a minor line, and a month change (DAY/WEEK) an
     * accent line. Otherwise the line is light for a labelled bar and dark for one without a
     * label. Index 0, and a bar after a missing one, have no previous date, so they never count as
     * a boundary.
     */
    private void drawMarker(Graphics g, int pos, int idx, boolean labelled) {
        if (grid == null) return;

        boolean hasPrevious = idx != 0 && dates[idx - 1] != null;
        boolean is = false;
        if (hasPrevious && (scale == ChartCanvas.PERIOD_1M || scale == ChartCanvas.PERIOD_5M)) {
            calendar.setTime(dates[idx]);
            int hour1 = calendar.get(Calendar.HOUR);
            calendar.setTime(dates[idx - 1]);
            int hour2 = calendar.get(Calendar.HOUR);
            is = (hour1 != hour2);
        }

        if (is) {
            grid.drawLine(g, pos);
            return;
        }

        is = false;
        if (hasPrevious && (scale == ChartCanvas.PERIOD_15M || scale == ChartCanvas.PERIOD_30M || scale == ChartCanvas.PERIOD_HOUR)) {
            calendar.setTime(dates[idx]);
            int day1 = calendar.get(Calendar.DATE);
            calendar.setTime(dates[idx - 1]);
            int day2 = calendar.get(Calendar.DATE);
            is = (day1 != day2);
        }

        if (is) {
            grid.drawMinorLine(g, pos);
            return;
        }

        is = false;
        if (hasPrevious && (scale == ChartCanvas.PERIOD_DAY || scale == ChartCanvas.PERIOD_WEEK)) {
    	    calendar.setTime(dates[idx]);
    	    int month1 = calendar.get(Calendar.MONTH);
    	    calendar.setTime(dates[idx - 1]);
    	    int month2 = calendar.get(Calendar.MONTH);
    	    is = (month1 != month2);
    	}

        if (is) {
            grid.drawAccentLine(g, pos);
            return;
	    }

	    if (labelled) {
	    	grid.drawLightLine(g, pos);
	    }
	     else {
    	    grid.drawDarkLine(g, pos);
    	}
    	
    }

	public final int getHeight() {
        // With no dates, only the axis line is drawn.
        if (dates == null) return 2;

		// This is the label plus half a line of spacing. For example, a 12 px font gives 12 + 6 +
		// 2 = 20.
		return font.getHeight() + font.getHeight() / 2 + 2;
	}

	public final double highestValue() {
		return 0;
	}

	public final double lowestValue() {
		return 0;
	}

    public final int size() {
        if (dates == null) return 0;

        return dates.length;
    }

    /**
     * Clamps the window so left + visibleCount never exceeds dates.length. For example, with length
     * 50, left 45 and visibleCount 10, visibleCount becomes 5.
     */
    public final void layout(int left, int visibleCount) {
        if (dates == null) {
            this.left = 0;
            this.visibleCount = 0;
            return;
        }
        this.left = left;
        if (this.left >= dates.length) this.left = dates.length - 1;
        this.visibleCount = visibleCount;
        if (this.left + this.visibleCount >= dates.length) this.visibleCount = dates.length - this.left;
    }

}
