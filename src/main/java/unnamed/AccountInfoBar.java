/*
 * Draws one non-focusable row that shows a single account figure from the connection's session,
 * chosen by an integer field code from 0 to 9. The fonts, line height and baselines are static, so
 * every bar shares them. paint and getHeight recompute them through layoutFonts when the paint
 * width differs from the last one. loadStyle also writes the shared static colors, so the last
 * style loaded applies to every bar. paint uses three separate switches on the same field code to
 * pick the label, the number used only for coloring, and the formatted text.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * An item to display a data of the trading session.
 */
public final class AccountInfoBar
    extends Item2
{
    /**
     * The application connection.
     */
    private ConnectionManager session;
    
    /**
     * Field code.
     */
    private int field;

    /**
     * Height of the bar.
     */
    private static int lineHeight = 0;

    /**
     * Width the shared layout was last computed for. It is -1 until the first layout, so the first
     * paint always runs layoutFonts.
     */
    private static int lastWidth = -1;

    /**
     * Width of the label.
     */
    private static int labelWidth = 0;

    /**
     * Width of the value.
     */
    private static int valueWidth = 0;

    private static int valueX = 0;

    /**
     * Label color.
     */
    private static int labelColor = 0x6D666D;

    /**
     * Label color of a selected item.
     */
    private static int selectedLabelColor = 0xFFFFFF;

    /**
     * Neutral value color.
     */
    private static int neutralColor = 0x222222;

    /**
     * Value color for figures above zero; negativeColor is used for figures below zero.
     */
    private static int positiveColor = 0x1D962D;

    private static int negativeColor = 0x9D262D;

    private static Font labelFont;

    private static Font valueFont;

    /**
     * Padding in pixels added above the value line in the column layout.
     */
    private static int gap = 5;
    
    /**
     * Offsets from the bar's top y to the label and value baselines, set by layoutFonts. They are
     * equal in the column layout and stacked in the row layout.
     */
    private static int labelBaseline = 0;
    private static int valueBaseline = 0;
    
    /**
     * Initialize.
     * 
     * @param session The application connection.
     * @param fieldCode The code of the field to display.
     */
    public AccountInfoBar(ConnectionManager session, int fieldCode)
    {
        this.session = session;
        this.field = fieldCode;
    }

    /**
     * Bars only display figures, so they never take focus.
     */
    public final boolean isFocusable()
    {
        return false;
    }

    /**
     * Apply style settings to the item.
     */
    public final void loadStyle(DataReader reader)
    {
        // Applies the parent style first, then overwrites the static colors shared by every bar.
        super.loadStyle(reader);
        labelColor = reader.getLabelColor();
        selectedLabelColor = reader.getSelectedTextColor();
        neutralColor = reader.getNeutralColor();
        positiveColor = reader.getPositiveColor();
        negativeColor = reader.getNegativeColor();
    }

    /**
     * Both fonts become medium only when the width exceeds 160 px. The column layout puts label
     * and value on one line when the label width plus a wide sample number fits within the width;
     * otherwise the value goes on a second line below the label.
     */
    private static void layoutFonts(int width) 
    {
        lastWidth = width;
        valueFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, width > 160 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
        labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, width > 160 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
        
        labelWidth = labelFont.stringWidth("Account Balance ");
        if (labelWidth + labelFont.stringWidth("9 999 999 999.99") < width) 
        {
            // column layout
            valueWidth = labelWidth;
            valueX = width - valueWidth;
            int spare = width - valueWidth - valueX;
            valueX = valueX + (spare / 2);
            valueWidth = width - valueX;
            // One line tall: the value font height plus the gap. Both baselines sit gap pixels
            // below the value font's ascent, so label and value share a baseline.
            lineHeight = valueFont.getHeight() + gap;
            labelBaseline = valueFont.getBaselinePosition() + gap;
            valueBaseline = labelBaseline;
        }
        else 
        {
            // row layout
            valueWidth = width;
            valueX = width;
            
            // Two lines with 3 px padding, and the value baseline is one value-font height below
            // the label baseline. For example, label and value fonts 14 px high give lineHeight 14
            // + 14 + 3 = 31.
            lineHeight = labelFont.getHeight() + valueFont.getHeight() + 3;
            labelBaseline = labelFont.getBaselinePosition() + 3;
            valueBaseline = valueFont.getHeight() + labelBaseline;
        }
    }

    /**
     * Paint the item.
     * 
     * @param g The graphics surface.
     * @param x Not used.
     * @param y The vertical position of the item.
     * @param width The width of the item.
     */
    public final void paint(Graphics g, int x, int y, int width)
    {
        try
        {
            // Layout runs again only when the width changes, because its results are static and
            // shared.
            if (width != lastWidth) 
            {
                layoutFonts(width);
            }

            if (isSelected()) {
                // The top third of the bar gets a gradient and the rest a flat fill. With
                // lineHeight 31 the gradient is 31 / 3 = 10 px and the fill is 21 px, starting at
                // y + 10.
                InflaterStream.drawGradientBar(g, Item2.selectedGradientColor, Item2.selectedGradientEndColor, 0, y, width, lineHeight / 3, 0);
                g.setColor(Item2.selectedBackgroundColor);
                g.fillRect(0, y + lineHeight / 3, width, lineHeight - lineHeight / 3);
            }
            else {
                InflaterStream.drawGradientBar(g, Item2.gradientColor, Item2.gradientEndColor, 0, y, width, lineHeight / 3, 0);
                g.setColor(Item2.normalBackgroundColor);
                g.fillRect(0, y + lineHeight / 3, width, lineHeight - lineHeight / 3);
            }
            g.setColor(Item2.borderColor);
            g.drawRect(0, y, width - 1, lineHeight);
            
            g.setColor(isSelected() ? selectedLabelColor : labelColor);
            g.setFont(labelFont);
            String label;
            switch (field)
            {
                case 4:
                    label = "Available BP";
                    break;
                case 0:
                    label = "Account Balance";
                    break;
                case 3:
                    label = "Margin Balance";
                    break;
                case 5:
                    label = "Open Position";
                    break;
                case 1:
                    label = "Realized P&L";
                    break;
                case 2:
                    label = "Unrealized P&L";
                    break;
                case 6:
                    label = "Max Deal";
                    break;
                case 7:
                    label = "Lot size";
                    break;
                case 8:
                    label = "Max lots";
                    break;
                case 9:
                    label = "Base CCY";
                    break;
                default:
                    label = "Unknown";
                    break;
            }
            g.drawString(label, 3, y + labelBaseline, Graphics.BASELINE | Graphics.LEFT);
            
            // value only sets the color below. Code 9 and unknown codes leave it at 0, which gives
            // the neutral color.
            double value = 0;
            switch (field)
            {
                case 4:
                    value = session.session.freeMargin;
                    break;
                case 0:
                    value = session.session.postedMargin;
                    break;
                case 3:
                    value = session.session.marginBalance;
                    break;
                case 5:
                    value = session.session.openPosition;
                    break;
                case 1:
                    value = session.session.realizedProfit;
                    break;
                case 8:
                    value = session.session.maxTradeLots;
                    break;
                case 7:
                    value = session.session.tradeLotSize;
                    break;
                case 2:
                    value = session.session.unrealizedProfit;
                    break;
                case 6:
                    value = session.session.maxDeal;
                    break;
            }

            int fcolor;
            // Lot size and max lots are counts, so they stay neutral whatever their sign.
            if (field == 7 || field == 8)
            {
                fcolor = neutralColor;
            }
            else if (value > 0)
            {
                fcolor = positiveColor;
            }
            else if (value < 0)
            {
                fcolor = negativeColor;
            }
            else
            {
                fcolor = neutralColor;
            }
            g.setColor(fcolor);
            g.setFont(valueFont);
            String currency = "";
            // The prefix comes from the shared ConnectionManager instance's session, not from the
            // session passed to the constructor. An empty symbol gives no prefix; otherwise the
            // prefix is the symbol plus a space.
            if (!StringUtil.isEmpty(currency = ConnectionManager.getInstance().session.currencySymbol))
            {
                currency = currency + " ";
            }
            else
            {
                currency = "";
            }
            
            String text;
            // Codes 4, 5 and 6 take a dollar prefix and codes 0 to 3 the session currency prefix,
            // all grouped with two decimals. Codes 7 and 8 show whole numbers and code 9 the base
            // currency text.
            switch (field)
            {
                case 4:
                    text = "$ " + ValueParser.formatGrouped(session.session.freeMargin, 2);
                    break;
                case 0:
                    text =  currency + ValueParser.formatGrouped(session.session.postedMargin,  2);
                    break;
                case 3:
                    text =  currency + ValueParser.formatGrouped(session.session.marginBalance,  2);
                    break;
                case 5:
                    text = "$ " + ValueParser.formatGrouped(session.session.openPosition, 2);
                    break;
                case 1:
                    text =  currency + ValueParser.formatGrouped(session.session.realizedProfit,  2);
                    break;
                case 2:
                    text =  currency + ValueParser.formatGrouped(session.session.unrealizedProfit,  2);
                    break;
                case 6:
                    text = "$ " + ValueParser.formatGrouped(session.session.maxDeal, 2);
                    break;
                case 7:
                    text = ValueParser.formatGrouped(session.session.tradeLotSize, 0);
                    break;
                case 8:
                    text = ValueParser.formatGrouped(session.session.maxTradeLots, 0);
                    break;
                case 9:
                    text = session.session.baseCurrency;
                    break;
                default:
                    text = "-0.00";
                    break;
            }
            // The value is right-aligned 3 px from the right edge at the value baseline, so in the
            // row layout it sits on the second line.
            g.drawString(text, width - 3, y + valueBaseline, Graphics.BASELINE | Graphics.RIGHT);
        }
        catch (Throwable e)
        {
            // Any failure while painting, such as a null session, ends painting silently and keeps
            // whatever was already drawn.
            return;
        }
    }

    /**
     * Get the height of the item.
     */
    public final int getHeight() 
    {
        // lineHeight is 0 until the first layout. Called before any paint, layoutFonts gets the
        // initial lastWidth of -1, which is not over 160, so it picks small fonts and the row
        // layout.
        if (lineHeight == 0) 
        {
            layoutFonts(lastWidth);
        }
        return lineHeight;
    }
}
