package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A filled rectangle with bounds, color, font and foreColor. paint here uses only the bounds and
 * color.
 */
public class Rectangle {

    protected int x, y;
    protected int width, height;

	protected Font font;
    protected int color;
    protected int foreColor;

	public final void setColor(int color)
    {
		this.color = color;
    }

    public final void setForeColor(int foreColor)
    {
		this.foreColor = foreColor;
	}

    /**
     * Defaults are the platform default font, white and a black foreColor.
     */
    public Rectangle(int x, int y, int width, int height)
    {
        this.font = Font.getDefaultFont();
        this.color = 0xffffff;
		this.foreColor = 0;

        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

	public void paint(Graphics g)
    {
		// Fill bounds with the assigned color
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

    public final void setBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
    public final int getX()
    {
        return x;
    }
    public final int getY()
    {
        return y;
    }

    /**
     * Leaves font null and color, foreColor and bounds at zero until they are set.
     */
    public Rectangle()
    {
    }
}
