package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The chart's title bar: a strip filled with fillColor and the title centred on it in color, in
 * a bold system font of titleSize. It is 20 px high from the start.
 */
public final class HeaderBar extends Rectangle
{
    int fillColor = 0x334455;
    int titleSize = Font.SIZE_SMALL;
    private String title;

    public HeaderBar(int width, String title)
    {
        super(0, 0, width, 20);
        this.title = title;
    }

    public final void setTitle(String title)
    {
        this.title = title;
    }

    public final void paint(Graphics g)
    {
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        if (title == null)
        {
            return;
        }
        Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, titleSize);
        g.setFont(titleFont);
        g.setColor(color);
        g.drawString(title, x + width / 2, y + (height - titleFont.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
    }
}
