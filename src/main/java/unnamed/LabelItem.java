/*
 * Text item that wraps its text to the width it is painted at, keeps a 3-pixel margin on each side
 * and caches the resulting height.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LabelItem
            extends WrappedText
{
      public LabelItem(String value)
      {
            super(value);
            font = Font.getDefaultFont();
      }


      public final void setWidth(int width)
      {
            wrapWidth = width;
            // The item height is the text height, wrapped at width minus 6, plus 6; for example, a
            // width of 120 wraps the text at 114.
            this.height = WrappedText.measureHeight(text, font, this.wrapWidth - 6)
                        + 6;
      }


      public final void paint(Graphics g,
                  int x,
                  int y,
                  int width)
      {
            if (wrapWidth != width)
            {
                  setWidth(width);
            }

            g.setColor(Item2.normalBackgroundColor);
            g.fillRect(0, y, width, height);
            g.setColor(Item2.normalTextColor);
            g.setFont(font);
            WrappedText.drawWrapped(text, g, font, 3,
                        y + 2,
                        width - 6,
                        Graphics.TOP | Graphics.LEFT);
      }
}
