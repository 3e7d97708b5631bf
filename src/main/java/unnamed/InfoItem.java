/*
 * Shows a bold name above a plain value, each wrapped on its own, and keeps its height in step
 * with the width it is painted at.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Displays a bold label followed by a value, wrapped to content height.
public final class InfoItem extends WrappedText
{
	
	private String name;
	private String value;
	
	private Font nameFont;
	private Font valueFont;
	
	public InfoItem(String name, String value)
	{
		super(name + " " + value);
		
		this.name = name;
		this.value = value;
		
		nameFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		valueFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		
	}
	
	public void setWidth(int width)
	{
		wrapWidth = width;
		// Both parts wrap within the width less 3 pixels on each side, so the height is the sum of
		// two separate text blocks.
		height = WrappedText.measureHeight(name, nameFont, width - 6) + WrappedText.measureHeight(value, valueFont, width - 6);
	}
	
	public void paint(Graphics g, int x, int y, int width)
	{
		if (wrapWidth != width)
		{
			setWidth(width);
		}
		
		g.setColor(Item2.normalBackgroundColor);
		g.fillRect(0, y, width, height);
		
		g.setColor(Item2.normalTextColor);
		
		g.setFont(nameFont);
		// drawWrapped returns the y below the name, where the value starts.
		y = WrappedText.drawWrapped(name, g, nameFont, 3, y, width - 6, Graphics.LEFT | Graphics.TOP);
		g.setFont(valueFont);
		WrappedText.drawWrapped(value, g, valueFont, 3, y, width - 6, Graphics.LEFT | Graphics.TOP);
	}
	
}
