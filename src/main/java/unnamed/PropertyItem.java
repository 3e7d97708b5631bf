/*
 * Draws one non-focusable row with a bold label right-aligned against a shared column and a plain
 * value left-aligned after it. Fonts, line height, baseline offset and the widest label width are
 * static, so every row shares them; each constructor resets the metrics and may widen the column,
 * and loadStyle overwrites the colours of all rows at once. The value colour follows the trend:
 * positive up, negative down, zero neutral, with the highlight colour when the row is selected.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PropertyItem extends Item2 {

   private static Font labelFont, valueFont;

   // style items
   private static int lineHeight;
   private static int labelColor = 0x000000;
   private static int maxLabelWidth = 0;

   private static int neutralColor = 0x222222;
   private static int upColor = 0x1d962d;
   private static int downColor = 0x9d262d;
   private static int highlightColor = 0xffffff;

   private static int padding = 5;
   private static int baselineOffset = 0;

   // instance items
   private String label;
   private String value;
   private int trend;

   public final void loadStyle( DataReader ser ) {
      super.loadStyle( ser );
      labelColor = ser.getTextColor();
      highlightColor = ser.getSelectedTextColor();
      neutralColor = ser.getTextColor();
      upColor = ser.getUpColor();
      downColor = ser.getDownColor();
   }

   public PropertyItem( String label, String value ) {
      this.label = label;
      this.value = value;

      labelFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM );
      valueFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM );

      lineHeight = labelFont.getHeight() + padding;
      baselineOffset = labelFont.getBaselinePosition();
      baselineOffset += padding;

      // Adds 5 px on each side, so a 40 px label needs 50 px. maxLabelWidth only grows, so it
      // holds the widest label of any row constructed so far, on any screen.
      int labelWidth = 5 + labelFont.stringWidth( this.label ) + 5;

      if ( maxLabelWidth < labelWidth ) {
         maxLabelWidth = labelWidth;
      }

      trend = 0;
   }

   public final void setValue( String value ) {
      setValue( value, 0 );
   }

   public final void setValue( String value, int newTrend ) {
      this.value = value;
      trend = newTrend;
   }

   // The x argument is not used: rows are always laid out from the left edge.
   public final void paint( Graphics g, int x, int y, int width ) {
      g.setColor( Item2.normalBackgroundColor );
      g.fillRect( 0, y, width, lineHeight );

      int labelWidth = labelFont.stringWidth( label );
      int valueWidth = valueFont.stringWidth( value );

      int drawY = y;

      // With width 240, maxLabelWidth 60 and value 50, 60+3+50 is below 240: the label ends at x
      // 58 and the value starts at 63. If that fails, the pair is pushed right so the value ends 2
      // px from the edge; if even that fails, the value may run past the edge.
      if ( maxLabelWidth + 3 + valueWidth < width ) {
         drawLabel( g, maxLabelWidth - 2, drawY );
         drawValue( g, maxLabelWidth + 3, drawY );
      }
      else if ( labelWidth + valueWidth + 5 < width ) {
         drawLabel( g, width - valueWidth - 5, drawY );
         drawValue( g, width - valueWidth - 2, drawY );
      }
      else {
         drawLabel( g, labelWidth, drawY );
         drawValue( g, labelWidth + 5, drawY );
      }
   }

   private void drawLabel( Graphics g, int x, int y ) {
      g.setColor( labelColor );
      g.setFont( labelFont );
      g.drawString( label, x, y + baselineOffset, Graphics.BASELINE | Graphics.RIGHT );
   }

   private void drawValue( Graphics g, final int x, final int y ) {
      // Selection wins over trend.
      g.setColor( isSelected() ? highlightColor : trend > 0 ? upColor : trend < 0 ? downColor : neutralColor );
      g.setFont( valueFont );
      g.drawString( value, x, y + baselineOffset, Graphics.BASELINE | Graphics.LEFT );
   }

   public final int getHeight() {
      return lineHeight;
   }

   public final boolean isFocusable() {
      return false;
   }
}
