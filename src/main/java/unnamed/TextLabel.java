package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Rectangle that draws one line of text anchored at its top-left corner, with no wrapping to the
 * width.
 */
public class TextLabel extends Rectangle {
  protected String text;

  /**
   * Create a new text label instance.
   * 
   * @param x
   *          X coordinate.
   * @param y
   *          Y coordinate.
   * @param width
   *          Width.
   * @param height
   *          Height.
   * @param text
   *          Text.
   */
  public TextLabel(final int x, final int y, final int width, final int height, final String text) {
    super(x, y, width, height);
    this.text = text;
  }

  /**
   * Set text.
   * 
   * @param text
   */
  public final void setText(final String text) {
    this.text = text;
  }

  /*
   * @see unnamed.Rectangle#paint(javax.microedition.lcdui.Graphics)
   */
  public void paint(final Graphics g) {
    // The inherited foreColor is used as the drawing colour.
    g.setColor(foreColor);
    g.setFont(font);
    g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
  }
}
