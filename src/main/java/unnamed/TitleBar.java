/*
 * Shows a text header that wraps to the given width with 3 pixels of padding on each side and
 * fills its measured height with the normal item background.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final public class TitleBar extends WrappedText {

    public TitleBar(String inText) {
        super(inText);
        font = Font.getDefaultFont();
    }

    public final void setWidth(int width) {
        this.wrapWidth = width;
        //3 pixels of padding on each side
        height = measureHeight(text, font, width - 6);
    }

    public final void paint(Graphics g, int x, int top, int fullWidth) {
        // Height is measured again only when the paint width differs from the last one passed to
        // setWidth.
        if (wrapWidth != fullWidth) {
            setWidth(fullWidth);
        }
        g.setColor(Item2.normalBackgroundColor);
        g.fillRect(0, top, fullWidth, height);
        g.setColor(Item2.normalTextColor);
        g.setFont(font);
        drawWrapped(text, g, font, 3, top, fullWidth - 6,
                Graphics.LEFT | Graphics.TOP);
    }

}
