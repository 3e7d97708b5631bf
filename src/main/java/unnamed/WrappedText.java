package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Non-focusable item that word-wraps its text to the paint width. It always draws at x = 0.
 */
public class WrappedText extends Item2 {
  public String text;
  public int height = 0;
  public int wrapWidth = 0;

  /**
   * Create new text item with normal text.
   * 
   * @param text
   *          Text.
   */
  public WrappedText(final String text) {
    // Save values
    this.text = text;
  }

  /*
   * @see unnamed.Item2#isFocusable()
   */
  public final boolean isFocusable() {
    return false;
  }

  /*
   * @see unnamed.Item2#paint(javax.microedition.lcdui.Graphics, int, int,
   * int)
   */
  public void paint(final Graphics g, final int x, final int y, final int width) {
    // Apply wrapping
    if (width != wrapWidth) {
      // Height is cached per wrap width, so it must be remeasured before fillRect uses it.
      setWidth(width);
    }

    // Apply colors
    if (selected) {
      g.setColor(selectedBackgroundColor);
    }
    else {
      g.setColor(normalBackgroundColor);
    }
    g.fillRect(0, y, width, height);
    if (selected) {
      g.setColor(selectedTextColor);
    }
    else {
      g.setColor(normalTextColor);
    }

    // Draw string
    g.setFont(font);

    drawWrapped(text, g, font, 0, y, width, Graphics.TOP | Graphics.LEFT);
  }

  /**
   * Set width of the item.
   * 
   * @param w
   *          Width.
   */
  public void setWidth(final int w) {
    // Assigning text directly does not remeasure; height changes only through this method.
    wrapWidth = w;
    height = measureHeight(this.text, font, wrapWidth);
  }

  public int getHeight() {
    return height;
  }

  /**
   * Get wrapped text height.
   * 
   * @param theText
   *          Text.
   * @param theFont
   *          Font.
   * @param width
   *          Wrapping width.
   * @return Text height. In case of text is empty return zero.
   */
  public static int measureHeight(final String theText, final Font theFont, final int width) {

    // Null text case
    if (StringUtil.isEmpty(theText)) {
      // Empty text measures zero lines, and drawWrapped draws nothing for it.
      return 0;
    }

    // Split text into words
    String[] text = ServerResponse.splitByAnyChar(theText, " \r\n");

    // Count wrapped lines
    StringBuffer line = new StringBuffer();
    // This must follow the same break rule as drawWrapped, or the measured height will not match
    // the drawn lines. With 40-pixel words, 5-pixel spaces and width 100, "aa bb cc" gives 2
    // lines.
    int lineCount = 1;
    for (int i = 0; i < text.length; i++) {
      line.append(text[i]);
      // A word wider than the width is never split. As the first word of a line it yields an empty
      // line before itself, here and in drawWrapped alike.
      if (theFont.stringWidth(line.toString()) > width) {
        lineCount++;
        line.setLength(0);
        line.append(text[i]);
      }

      // Append space
      line.append(" ");
    }

    return theFont.getHeight() * lineCount;
  }

  /**
   * Draw multi-line string.
   * 
   * @param theText
   *          Text to draw.
   * @param g
   *          Graphics.
   * @param theFont
   *          Font.
   * @param x
   *          X coordinate.
   * @param y
   *          Y coordinate.
   * @param width
   *          Rectangle width.
   * @param flags
   *          Flags.
   * @return New Y coordinate position.
   */
  public static int drawWrapped(final String theText, final Graphics g, final Font theFont, final int x,
      int y, final int width, final int flags) {

    // Null text case
    if (StringUtil.isEmpty(theText)) {
      return y;
    }

    // Obtain theFont height
    final int lineHeight = theFont.getHeight();

    // Split text into words
    final String[] text = ServerResponse.splitByAnyChar(theText, " \r\n");

    // Draw string
    StringBuffer line = new StringBuffer();
    for (int i = 0; i < text.length; i++) {
      line.append(text[i]);
      if (theFont.stringWidth(line.toString()) > width) {
        // Drops the word that overflowed, so the part that fitted is drawn and the word starts the
        // next line.
        line.setLength(line.length() - text[i].length());
        g.drawString(line.toString(), x, y, Graphics.TOP | Graphics.LEFT);
        y = y + lineHeight;
        line.setLength(0);
        line.append(text[i]);
      }

      // Append space
      line.append(" ");
    }

    // Drain buffer
    g.drawString(line.toString(), x, y, Graphics.TOP | Graphics.LEFT);
    // Returns the y below the last line: three 12-pixel lines drawn from y 10 return 46.
    y = y + lineHeight;

    return y;
  }

  /**
   * Get text object.
   * 
   * @return Text.
   */
  public final String getText() {
    return text;
  }
}
