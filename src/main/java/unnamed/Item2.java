/*
 * Abstract base for list items that draw themselves at a given x, y and width and report their own
 * height; subclasses supply paint and getHeight, and isFocusable defaults to true. Every colour
 * field is static, so loadStyle on any instance recolours all items of every subclass. The
 * per-instance selected flag lets a subclass's paint choose between the normal and selected
 * colours.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Item2 {
  public abstract int getHeight();

  public abstract void paint(Graphics g, int x, int y, int width);

  public boolean isFocusable() {
    return true;
  }

  public static int normalTextColor;
  public static int normalBackgroundColor;
  public static int gradientEndColor;
  public static int gradientColor;

  protected static int selectedTextColor;
  public static int selectedBackgroundColor;
  public static int selectedGradientEndColor;

  public Font font = Font.getDefaultFont();

  protected boolean selected = false;
  public static int selectedGradientColor;
  public static int borderColor;

  /**
   * Get flag indicating whether item is selected.
   * 
   * @return Flag.
   */
  public final boolean isSelected() {
    return selected;
  }

  /**
   * Set flag indicating whether item is selected.
   * 
   * @param selected
   *          Flag.
   */
  public final void setSelected(final boolean selected) {
    this.selected = selected;
  }

  /**
   * Both gradient end colours are copied from the plain and selected background colours, not read
   * as separate style values.
   */
  public void loadStyle(final DataReader style) {
    normalTextColor = style.getTextColor();
    normalBackgroundColor = style.getBackgroundColor();
    gradientEndColor = style.getBackgroundColor();
    gradientColor = style.getGradientColor();
    selectedTextColor = style.getSelectedTextColor();
    selectedBackgroundColor = style.getSelectedBackgroundColor();
    selectedGradientEndColor = style.getSelectedBackgroundColor();
    selectedGradientColor = style.getSelectedGradientColor();
    borderColor = style.getBorderColor();
  }
}
