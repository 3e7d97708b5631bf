/*
 * Draws one deal as a two-line list row: symbol and bracketed side on the first line, trade date
 * on the second, and a right-hand column with lots above price. The layout, fonts and colors live
 * in static fields shared by every row. So paint recomputes the layout for all rows whenever its
 * width differs from the last one laid out, and loadStyle's colors apply to every row. getHeight
 * lays out on demand with the last stored width, so a row's height depends on whichever row was
 * last painted or measured.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class QuoteRow extends Item2 {

    /**
     * Source of everything the row displays: symbol, side, side color, trade date, quantity, price
     * and digit count.
     */
    private DealBlotter deal;

    // ------------------------------------
    //  Configuration
    // ------------------------------------

    // Layout Config
    private static int rowHeight = 0;
    /**
     * Starts at -1 so the first paint with any real width triggers computeLayout.
     */
    private static int layoutWidth = -1;
    
    /**
     * Width of the symbol column, measured on a sample pair plus a space; the bracketed side text
     * is drawn at this x.
     */
    private static int pairWidth = 0;
    private static String lotsLabel = "";
    private static String priceLabel = "";
    private static int priceLabelWidth = 0;
    /**
     * Left edge of the lots/price column; computeLayout pushes it right to share or absorb spare
     * width.
     */
    private static int valueX = 0;
    private static int valueWidth = 0; 
    /**
     * Set when the full layout does not fit; it switches to the single-character side and the
     * short labels.
     */
    private static boolean compact = false;    
    
    // Color Config
    private static int labelColor = 0x1D362D;
    private static int labelColorSelected = 0xffffff;
    private static int textColor = 0x6D666D;
    private static int textColorSelected = 0xffffff;

    private static int defaultColor = 0x222222;
    private static int buyColor = 0x1D962D;
    private static int sellColor = 0x9D262D;

    private static int selectedColor = 0xffffff;

    // Fonts
    private static Font headerFont;
    private static Font detailFont;
    private static Font priceFont;    
    /**
     * column3X is valueX plus 3 pixels of gap; lowerLineY is the second line's baseline, measured
     * from the row's top padding.
     */
    private static int column3X = 0, lowerLineY = 0;
    private static int baseline = 0;
    
    public QuoteRow(DealBlotter deal) {      
        this.deal = deal;    
    }

    /**
     * Overwrites the shared static colors, so every row uses the last style loaded. Label and
     * default value colors both take the style's foreground color, and every selected color takes
     * the selected text color.
     */
    public final void loadStyle(DataReader style) {
        super.loadStyle(style);

        textColor = style.getTextColor();
        textColorSelected = style.getSelectedTextColor();

        labelColor = style.getForegroundColor();
        labelColorSelected = style.getSelectedTextColor();                

        defaultColor = style.getForegroundColor();
        selectedColor = style.getSelectedTextColor();                

        buyColor = style.getBuyColor();
        sellColor = style.getSellColor();                
    }

    /**
     * Measures the columns with sample strings and picks the full or compact layout. Example for
     * the full layout: with valueX 100, valueWidth 60 and width 200, the spare 40 is halved to 20,
     * valueWidth becomes 80 and valueX 120. The value column is thus right-aligned and takes half
     * the spare room.
     */
    private static void computeLayout(int _width) {
        layoutWidth = _width;
                        
        headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        priceFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        detailFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        // Compute x coordinate where the value data starts
        pairWidth = headerFont.stringWidth("EUR/USD ");
        valueX = pairWidth + headerFont.stringWidth("[Sell] ");        
        int dateWidth = detailFont.stringWidth("2009-00-00 00:00 ");
        // The date on the second line is drawn from the left edge, so the value column must start
        // after it too.
        if (dateWidth > valueX) valueX = dateWidth;
        
        compact = false;
        lotsLabel = "Lots: ";
        priceLabel = "Price: ";
        // The value column is the price label plus an eight-character sample price;
        // priceLabelWidth is also the x offset where both values start.
        valueWidth = (priceLabelWidth = detailFont.stringWidth(priceLabel)) + priceFont.stringWidth("0.000000");

        // Use the full layout when it fits the width
        if (_width >= valueX + valueWidth) 
        {            
            // Share the spare width with the value data            
            int _offset = (_width - valueX - valueWidth) / 2;
            valueWidth += _offset;
            valueX = _width - valueWidth;
            
        } else {
            // Use compact mode labels
            headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            pairWidth = headerFont.stringWidth("EUR/USD ");
            valueX = pairWidth + headerFont.stringWidth("[S] ");        
            if (dateWidth > valueX) valueX = dateWidth;
            compact = true;            
            lotsLabel = "Lt: ";
            priceLabel = "Pr: ";
            priceLabelWidth = detailFont.stringWidth(priceLabel);
            
            // If the compact column fits, it is right-aligned; otherwise valueX stays where
            // measured and the column reaches past the width.
            if (_width >= valueX + valueWidth) {
                valueX = _width - valueWidth;
            }
        }
        
        // Two text lines plus 3 pixels of padding.
        rowHeight = headerFont.getHeight() + priceFont.getHeight() + 3;
        column3X = valueX + 3;
        baseline = headerFont.getBaselinePosition();
        lowerLineY = baseline + priceFont.getHeight();
    }

            
      /**
       * Lays out again if the width changed, then draws the background, the border and the text.
       * Text is placed relative to offsetY and column3X, so the row's horizontal position always
       * starts at x 0.
       */
      public final void paint(Graphics g, int offsetX, int offsetY, int width) 
      {
          try {
                  // Adjust layout when required
                  if (width != layoutWidth) {
                      // Because the layout is static, this relays out every row, not just this
                      // one.
                      computeLayout(width);
                  }
                  
                  // Each item consists of 2 lines: symbol, side and lots on the first, date and price on the second

                  // Draw background and border        
                  if (isSelected() == true) {
                      // The top third is a gradient and the rest a solid fill; with rowHeight 40
                      // the gradient is 13 pixels and the fill starts 13 down and is 27 high.
                      InflaterStream.drawGradientBar(g, Item2.selectedGradientColor, Item2.selectedGradientEndColor, 0, offsetY, width, rowHeight / 3, 0);
                      g.setColor(Item2.selectedBackgroundColor);
                      g.fillRect(0, offsetY + rowHeight / 3, width, rowHeight - rowHeight / 3);
                  } else {
                      InflaterStream.drawGradientBar(g, Item2.gradientColor, Item2.gradientEndColor, 0, offsetY, width, rowHeight / 3, 0);
                      g.setColor(Item2.normalBackgroundColor);
                      g.fillRect(0, offsetY + rowHeight / 3, width, rowHeight - rowHeight / 3);
                  }
              
                  int paddingHalf = 3;
                  int drawOffsetY = 0;
                          int drawOffsetX = 0;

                  g.setColor(Item2.borderColor);
                  // width-1 keeps the right edge of the border inside the row.
                  g.drawRect(0, offsetY, width-1, rowHeight);
                  
                  drawOffsetY = offsetY + paddingHalf;
                  drawOffsetX = 0 + column3X;
                      
                  // Baseline of the second line, used for the date and the price.
                  int drawOffsetLowerY = drawOffsetY + lowerLineY;
                      
                  // Baseline of the first line, so lots text lines up with the header text drawn
                  // with a TOP anchor.
                  int btnBaseline = drawOffsetY + baseline;                                                                     
                  
                  //
                  // Symbol / buy-sell
                  //
                  g.setColor(isSelected() ? labelColorSelected : labelColor);
                  g.setFont(headerFont);
                  g.drawString(deal.symbol, paddingHalf, drawOffsetY, Graphics.TOP | Graphics.LEFT);
                  int sideColor = deal.sideColor; 
                  // Only the exact sideColor values 17408 and 4456448 select the buy and sell
                  // colors; any other value uses the default.
                  g.setColor(isSelected() ? selectedColor : (sideColor == 17408 ? buyColor : (sideColor == 4456448 ? sellColor : defaultColor)));
                  // Compact mode shows deal.side; the full layout shows deal.sideText.
                  g.drawString("[" + (compact == true ? deal.side : deal.sideText) + "]", paddingHalf + pairWidth, drawOffsetY, Graphics.TOP | Graphics.LEFT);
         
                  //
                  // Trade date 
                  //
                  g.setColor(isSelected() ? textColorSelected : textColor);
                  g.setFont(detailFont);
                  g.drawString(ValueParser.formatTimestamp(deal.tradeDate, true), paddingHalf, drawOffsetLowerY, Graphics.BASELINE | Graphics.LEFT);

                  
                  //
                  // Lots and price labels
                  //
                  g.setColor(isSelected() ? textColorSelected : textColor);
                  g.setFont(detailFont);
                  g.drawString(lotsLabel, drawOffsetX, btnBaseline, Graphics.BASELINE | Graphics.LEFT);
                  g.drawString(priceLabel, drawOffsetX, drawOffsetLowerY, Graphics.BASELINE | Graphics.LEFT);

                  //
                  // Lots quantity and price values
                  //
                  g.setColor(isSelected() ? selectedColor : defaultColor);
                  g.setFont(priceFont);
                  // Both values start priceLabelWidth past the column, so lots and price stay
                  // aligned even though the lots label is the shorter one.
                  g.drawString(Integer.toString(deal.quantity), drawOffsetX + priceLabelWidth, btnBaseline, Graphics.BASELINE | Graphics.LEFT);
                  g.drawString(ValueParser.formatDecimal(deal.price, deal.digits), drawOffsetX + priceLabelWidth, drawOffsetLowerY, Graphics.BASELINE | Graphics.LEFT);
          } catch (Throwable t) {
          } 
     }

    // --------------------------------------
    //   Getters
    // --------------------------------------

    // Row height, computing the layout on first use
    public final int getHeight() 
    {
        // A zero height means no layout has run yet, so it lays out with the stored width.
        if (rowHeight == 0) {
            computeLayout(layoutWidth);
        }
                
        return rowHeight;
    }

    public final DealBlotter getDeal() {
        return deal;
    }

    
}
