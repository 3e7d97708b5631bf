package unnamed;

import javax.microedition.lcdui.Graphics;

// Horizontal separator: a line in the text color over the background color.
// Not focusable.
public final class Separator extends Item2
{

	/**
	 * Fills a 5-pixel band, then draws a 2-pixel line one pixel below its top, inset 3 pixels on
	 * each side.
	 */
	public final void paint(Graphics g, int x, int y, int width)
	{
		
		// background
		g.setColor(Item2.normalBackgroundColor);
		g.fillRect(0, y, width, 5);
		
		// line
		g.setColor(Item2.normalTextColor);
		g.setStrokeStyle(Graphics.SOLID);
		g.fillRect(3, y + 1, width - 6, 2);
	}

	public boolean isFocusable()
	{
		return false;
	}
	
	/**
	 * Must match the 5-pixel band painted in paint.
	 */
	public int getHeight()
	{
		return 5;
	}
}
