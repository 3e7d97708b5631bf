package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Renders a vertical axis with tick marks and value labels.
// Handles both regular price ranges and large-number formatting.
public final class AxisScale extends ChartIndicator
{
	/**
	 * Set by setRange; both become NaN after a NaN input, and an equal max and min leaves them
	 * unchanged.
	 */
	double min;
	double max;
	private String[] labels;
	private GridLines gridPainter;
	private double step;
	/**
	 * Count includes the unlabeled bottom tick; setRange divides by tickCount - 1, so a count of 1
	 * gives an infinite step.
	 */
	private int tickCount;
	
	public double lowestValue()
	{
		return min;
	}
	
	public double highestValue()
	{
		return max;
	}
	
	public int size()
	{
		return 0;
	}

	public int getWidth()
	{
		if (labels == null)
		{
			return 2;
		}
		
		int maxWidth = 0;
		for (int i = 0; i < tickCount; i++)
		{
			int w = font.stringWidth(labels[i]);
			if (w > maxWidth)
			{
				maxWidth = w;
			}
		}
		
		return maxWidth + 2;
	}

	public void paint(Graphics g)
	{
		try
		{
			g.setFont(font);
			g.setColor(color); // axis
			g.drawLine(x, y, x, y + height); // axis
			
			// This also guards the division below. labels is null after any NaN or equal-bounds
			// call to setRange.
			if (labels == null || max == min)
			{
				return;
			}
			
			double v = min;
			int textOffsetY = font.getHeight() / 2;
			double factor = (double)height / (max - min);
			
			for (int i = 0; i < tickCount; i++, v += step)
			{
				// Values map linearly, with min at y + height and max at y; a tick that rounds
				// past the top is pinned to y.
				double ly = y + height - Math.ceil((v - min) * factor);
				if (ly <= y) ly = y;
				
				g.drawLine(x, (int)ly, x + 2, (int)ly); // tick
				
				if (labels[i] != null)
				{
					g.drawString(labels[i], x + 5, (int)ly - textOffsetY, Graphics.LEFT | Graphics.TOP);
				}
				
				if (gridPainter != null)
				{
					// Grid lines are skipped on the top and bottom edges.
					if (ly != y && ly != y + height)
					{
						gridPainter.drawHorizontalLine(g, (int)ly);
					}
				}
			}
			
		} catch (Exception ex)
		{
			// drawing errors are ignored
		}
	}

	public void layout(int viewportWidth, int viewportHeight)
	{
		// no layout needed
	}

	public AxisScale(int x, int y, int width, int height, GridLines gridPainter, int tickCount)
	{
		super(0, 0, 0, 0); // position and size arguments are not used
		
		this.gridPainter = gridPainter;
		this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		labels = null;
		this.tickCount = tickCount;
	}
	
	// Maps a (max, min) value range onto the y-axis.
	// Rounds the range to "nice" numbers so tick labels look clean.
	public void setRange(double max, double min)
	{
		labels = null;
		
		if (Double.isNaN(max) || Double.isNaN(min))
		{
			this.max = Double.NaN;
			this.min = Double.NaN;
			return;
		}
		
		if (max == min)
		{
			return;
		}
		
		// Zero-based ranges above 1000 skip rounding. The top gains one tick share and labels take
		// B, M or T suffixes, rounded up. For max 5000 and 5 ticks: top 6000, step 1500, labels
		// 2T, 3T, 5T, 6T.
		if (max > 1000 && min == 0)
		{
			
			this.max = max + max / tickCount;
			this.min = 0;
			
			labels = new String[tickCount];
			
			step = (this.max - this.min) / (tickCount - 1);
			double val = this.min;
			// The bottom tick stays unlabeled in both branches.
			labels[0] = "";
			val += step;
			String str;
			for (int i = 1; i < tickCount; i++, val += step)
			{
				if (val / (1000 * 1000000) > 1)
				{
					str = Long.toString((long)Math.ceil(val / (1000 * 1000000))) + "B";
				}
				else
					if (val / 1000000 > 1)
				{
					str = Long.toString((long)Math.ceil(val / 1000000)) + "M";
				}
				else
					if (val / 1000 > 1)
				{
					str = Long.toString((long)Math.ceil(val / 1000)) + "T";
				}
				else
				{
					str = ValueParser.formatDecimal(val, 0);
				}
				labels[i] = str;
			}
			
			return;
		}
		
		double range = max - min;
		
		// Pads by 2.5 percent of the range. When min lies within one range of zero it pads by 2.5
		// percent of its size, so a non-negative min never drops below zero.
		double gap_min = Math.abs(min) > range ? min - range * 0.025 : min - Math.abs(min) * 0.025;		
		double gap_max = max + range * 0.025;
		
		range = gap_max - gap_min;
		if (range < 0.0000001)
		{
			range = 0.0000001;
		}
		
		// Determine rounding factor (10^n) based on the range.
		double factor = 0.0000000001;
		// factor ends as the smallest power of ten with range / factor at most 10.
		int digits = 0;
		while (range / factor > 10)
		{
			factor *= 10;
		}
		
		double r_min, r_max;
		
		// Example: padded bounds 99.75 to 110.25 give a range of 10.5 and a factor of 10, so the
		// bounds round to 99.7 and 110.3.
		if (factor > 1)
		{
			r_min = Math.ceil(gap_min * factor - 1) / factor;
			r_max = Math.floor(gap_max * factor + 1) / factor;
		}
		else
		{
			r_min = Math.ceil(gap_min / factor - 1) * factor;
			r_max = Math.floor(gap_max / factor + 1) * factor;
		}
		this.max = r_max;
		this.min = r_min;
		
		labels = new String[tickCount];
		
		while (factor < 1)
		{
			digits++;
			factor *= 10;
		}
		
		step = (this.max - this.min) / (tickCount - 1);
		
		double test_step = step;
		for (int i = 0; i < digits; i++)
		{
			test_step *= 10;
		}
		
		// If the step has a zero at the last shown decimal place, one more decimal is shown.
		int dig = (int)(test_step % 10);
		if (dig == 0)
		{
			digits++;
		}
		
		double val = this.min;
		labels[0] = "";
		val += step;
		for (int i = 1; i < tickCount; i++, val += step)
		{
			labels[i] = ValueParser.formatDecimal(val, digits);
		}
	}
}
