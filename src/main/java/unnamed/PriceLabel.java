package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PriceLabel extends TextLabel
{
	private double	low, high;	//Current range.
	
	private double	value;

	private GridLines	grid;

	public PriceLabel(int px, int py, int width, int height,
		String price_text, GridLines grid)
	{
		super(px, py, width, height, price_text);
		font = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.grid = grid;
	}

	public final void setRange(double high, double low)
	{
		this.low = low;
		this.high = high;
	}

	public final void setValue(double value)
	{
		this.value = value;
	}

	public final double getValue()
	{
		return value;
	}

	public final int measureWidth()
	{
		if ((text == null) || Double.isNaN(high) || Double.isNaN(low))
		{
			return 0;
		}
		else
		{
			return font.stringWidth(text) + 2 + 2;
		}
	}

	public final void paint(Graphics g)
	{
		// Equal high and low would make range_span zero and the scale infinite, so nothing is
		// drawn.
		if ((text == null) || Double.isNaN(high) || Double.isNaN(low) || (high == low))
		{
			return;
		}
		//
		//	Place the label at the height of the
		//	value within the current range,
		//	right-aligned against the label edge.
		//
		int width, height;
		double range_span, scale, y, x;
		height = font.getHeight();
		width = measureWidth();
		range_span = high - low;
		scale = this.height / range_span;
		// Worked example: low 1.0, high 2.0, this.height 100 and value 1.25 give ceil(25) = 25, so
		// y = this.y + 75. Higher values sit higher on screen.
		y = this.y + this.height - Math.ceil((value - low) * scale);
		x = this.x + this.width;
		g.setColor(color);
		// The box extends leftward from x by the label width, and the text is right-aligned 2 px
		// inside it.
		g.fillRect((int) (x - width),
			(int) y - height / 2, width, height);
		g.setColor(foreColor);
		g.setFont(font);
		g.drawString(text, (int) x - 2,
			(int) y - height / 2,
			Graphics.RIGHT | Graphics.TOP);
		if (grid != null)
		{
			grid.drawHorizontalBand(g, (int) y);
		}
	}
}
