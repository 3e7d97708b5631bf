/*
 * Draws one open position as a list row with up to three columns: symbol with lots and average
 * rate, pips and profit/loss, and take-profit and stop-loss rates. Layout values are static and
 * shared by every panel; updateLayout computes them for a given width, and paint reruns it only
 * when the width it receives differs from the cached one. getHeight triggers the first layout if
 * paint has not yet run, so the list can size rows beforehand. Colors come from the skin through
 * loadStyle and are shared as well.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import selroTix.selroTixMain;

/**
 * Widget that represents an open order
 */
final public class OrderPanel extends Item2 {

    //cached widget size
    private static int cachedWidth = -1;
    /**
     * Height of a row: symbol line plus two value lines plus 3 pixels of padding; zero until the
     * first layout.
     */
    private static int rowHeight = 0;
    private static int symbolWidth = 0;

    //Horizontal positions of repeating items:
    private static int pipsX = 0;
    private static int tpX = 0;

    //Vertical positions of the rows:
    private static int avgY = 0;
    private static int plY = 0;
    private static int pipsY = 0;

    //Column widths & column count:
    private static int lotsLabelWidth = 0;
    private static String lotsLabel = "";
    private static int avgLabelWidth = 0;
    private static int pipsLabelWidth = 0;
    private static int tpLabelWidth = 0;
    /**
     * Column widths start at the minimum their label and sample value need, then grow in
     * updateLayout to share the row width.
     */
    private static int symbolColWidth = 0;
    private static int pipsColWidth = 0;
    private static int tpColWidth = 0;
    /**
     * Number of columns shown, 1 to 3; paint draws the pips column only above 1 and the TP/SL
     * column only above 2.
     */
    private static int columnCount = 1;

    //Text Fonts:
    private static Font symbolFont;
    private static Font valueFont;
    private static Font smallFont;

    //Colors:
    private static int symbolColor = 0x1D362D;
    private static int activeSymbolColor = 0xFFFFFF;
    private static int labelColor = 0x6D666D;
    private static int activeLabelColor = 0xFFFFFF;
    private static int valueColor = 0x222222;
    private static int profitColor = 0x1D962D;
    private static int lossColor = 0x9D262D;
    private static int activeNeutralColor = 0xFFFFFF;

    private Position source;

    public OrderPanel(Position source) {
        this.source = source;
    }

    final public Position getModel() {
        return source;
    }

    /**
     * Loads styles for orderlist item from the skin
     */
    public final void loadStyle(DataReader s) {
        // The color fields are static, so loading a style on one panel recolors every panel.
        super.loadStyle(s);

        symbolColor = s.readTextColor();
        activeSymbolColor = s.readActiveTextColor();
        labelColor = s.readLabelColor();
        activeLabelColor = s.readActiveTextColor();
        valueColor = s.readTextColor();
        profitColor = s.readProfitColor();
        lossColor = s.readLossColor();
        activeNeutralColor = s.readActiveTextColor();
    }

    /**
     * Recomputes every shared font, width and position for a row of fullWidth pixels and records
     * that width so paint can skip the work until it changes.
     */
    private static void updateLayout(int fullWidth) {
        cachedWidth = fullWidth;
        symbolFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_LARGE);
        valueFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        symbolWidth = symbolFont.stringWidth("EUR/USD ");
        //Initial column widths are just minimal:
        symbolColWidth = symbolWidth;
        pipsLabelWidth = smallFont.stringWidth("Pips: ");
        pipsColWidth = pipsLabelWidth
                + valueFont.stringWidth("00000.00");
        avgLabelWidth = smallFont.stringWidth("Avg: ");
        tpLabelWidth = smallFont.stringWidth("TP: ");
        tpColWidth = tpLabelWidth
                + valueFont.stringWidth("0.000000");

        lotsLabel = "Lots:";

        //Deside how much colums to display and
        //distribute free room on the screen among them:

        //Firstly, make sure that "Avg" value will fit:
        if (avgLabelWidth + valueFont.stringWidth("0.000000") > symbolColWidth) {
            // The symbol column also holds the Avg label and rate on its third line, so it must be
            // at least that wide.
            symbolColWidth = avgLabelWidth
                    + valueFont.stringWidth("0.000000");
        }

        if (fullWidth >= (symbolColWidth + pipsColWidth + tpColWidth)) {
            //3 columns:
            columnCount = 3;
            // Spare width is split in thirds and the symbol column takes whatever is left,
            // rounding included; with widths 100, 80, 70 and fullWidth 281, free is 10, so TP
            // becomes 80, pips 90 and symbol 281 - 90 - 80 = 111.
            int freePixels = (fullWidth - symbolColWidth - pipsColWidth
                    - tpColWidth) / 3;
            tpColWidth += freePixels;
            pipsColWidth += freePixels;
            symbolColWidth = fullWidth - pipsColWidth - tpColWidth;
        } else {
            if (fullWidth >= (symbolColWidth + pipsColWidth)) {
                //2 columns:
                columnCount = 2;
                // With no room for TP/SL the spare width is halved between pips and symbol; widths
                // 100 and 80 in 200 pixels give pips 90 and symbol 110.
                int freePixels = (fullWidth - symbolColWidth - pipsColWidth)
                        / 2;
                pipsColWidth += freePixels;
                symbolColWidth = fullWidth - pipsColWidth;
                tpColWidth = 0;
            } else {
                //1 or 2 columns:
                tpColWidth = 0;
                //Use smaller symbol Font for EUR/USD
                symbolFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD,
                        Font.SIZE_MEDIUM);
                // Even two minimal columns do not fit, so the symbol is measured again with the
                // medium font and the pips column takes the rest of the width.
                symbolWidth = symbolFont.stringWidth("EUR/USD ");
                symbolColWidth = symbolWidth;
                if (avgLabelWidth + valueFont.stringWidth("0.000000") > symbolColWidth) {
                    symbolColWidth = avgLabelWidth
                            + valueFont.stringWidth("0.000000");
                }
                pipsColWidth = fullWidth - symbolColWidth;
                if (pipsColWidth > 0) {
                    columnCount = 2;
                } else {
                    // Nothing is left for pips, so only the symbol column is drawn, cut down to
                    // the row width if needed.
                    columnCount = 1;
                    pipsColWidth = 0;
                    if (symbolColWidth > fullWidth) {
                        symbolColWidth = fullWidth;
                    }
                }
            }
        }

        //"Lots:" Does not fit into 1-row allocated space for the symbol?
        if (smallFont.stringWidth("Lots: ") + smallFont.stringWidth("888") < symbolWidth) {
            lotsLabel = "Lots: ";
        } else {
            lotsLabel = "Lt:";
        }

        lotsLabelWidth = smallFont.stringWidth(lotsLabel);

        rowHeight = symbolFont.getHeight() + (valueFont.getHeight() * 2) + 3;

        // Pips and TP columns start right after the symbol column with a 3-pixel gap; tpX is only
        // drawn at when columnCount is 3.
        pipsX = symbolColWidth + 3;
        tpX = pipsX + pipsColWidth;

        // Baselines are relative to the padded row top: the pips/TP line shares the symbol's
        // baseline, then P/L and SL, then Avg, each one value-font height lower.
        pipsY = symbolFont.getBaselinePosition();
        plY = pipsY + valueFont.getHeight();
        avgY = plY + valueFont.getHeight();
    }

    /**
     * Paints the order item
     */
    public final void paint(Graphics g, int offset, int top, int fullWidth) {
        try {
            // All panels share the layout, so one width change lays out again for every row.
            if (fullWidth != cachedWidth) {
                updateLayout(fullWidth);
            }

            //Draw background:
            if (isSelected()) {
                // The top third of the row is a gradient and the rest a solid fill, both in the
                // selected or normal colors.
                InflaterStream.drawGradientBar(g, selectedGradientColor, selectedGradientEndColor, 0, top,
                        fullWidth, rowHeight / 3, 0);
                g.setColor(selectedBackgroundColor);
                g.fillRect(0, top + rowHeight / 3, fullWidth, rowHeight - rowHeight / 3);
            } else {
                InflaterStream.drawGradientBar(g, gradientColor, gradientEndColor, 0, top,
                        fullWidth, rowHeight / 3, 0);
                g.setColor(normalBackgroundColor);
                g.fillRect(0, top + rowHeight / 3, fullWidth, rowHeight - rowHeight / 3);
            }

            g.setColor(borderColor);
            g.drawRect(0, top, fullWidth - 1, rowHeight);

            //Draw bold text:

            int pipsX = this.pipsX;
            int tpX = this.tpX;

            // 3 pixels of padding above the text, matching the 3 added to rowHeight.
            top += 3;

            int pipsY = top + this.pipsY;
            int plY = top + this.plY;
            int avgY = top + this.avgY;

            //Symbol & Currencies:
            g.setColor(isSelected() ? activeSymbolColor : symbolColor);
            g.setFont(symbolFont);
            g.drawString(source.symbol, 3, top, Graphics.LEFT
                    | Graphics.TOP);

            //Normal text:
            g.setColor(isSelected() ? activeLabelColor : labelColor);
            g.setFont(smallFont);

            g.drawString(lotsLabel, 3, plY, Graphics.LEFT
                    | Graphics.BASELINE);
            g.drawString("Avg:", 3, avgY, Graphics.LEFT
                    | Graphics.BASELINE);

            if (columnCount > 1) {
                g.drawString("Pips:", pipsX, pipsY, Graphics.LEFT
                        | Graphics.BASELINE);
                g.drawString("P/L:", pipsX, plY, Graphics.LEFT
                        | Graphics.BASELINE);
                if (columnCount > 2) {
                    g.drawString("TP:", tpX, pipsY, Graphics.LEFT
                            | Graphics.BASELINE);
                    g.drawString("SL:", tpX, plY, Graphics.LEFT
                            | Graphics.BASELINE);
                }
            }

            //Positive/negative values:
            g.setColor(isSelected() ? activeNeutralColor : valueColor);
            g.setFont(valueFont);

            //Lots are always printed, even on 1-column mode:
            g.drawString(Integer.toString(source.units),
                    3 + lotsLabelWidth, plY, Graphics.LEFT
                            | Graphics.BASELINE);
            g.drawString(
                    ValueParser.formatDecimal(source.averageRate, source.precision),
                    3 + avgLabelWidth, avgY, Graphics.LEFT
                            | Graphics.BASELINE);

            if (columnCount > 1) {

                g.setFont(valueFont);

                pipsX += pipsLabelWidth;
                g.setColor(isSelected() ? activeNeutralColor : valueColor);
                g.drawString(ValueParser.formatDecimal(source.pips, 2),
                            pipsX, pipsY, Graphics.LEFT | Graphics.BASELINE);

                // P/L uses the profit color when positive, the loss color when negative and the
                // plain value color at exactly zero; selection overrides all three.
                g.setColor(isSelected() ? activeNeutralColor
                        : (source.unrealizedPnl > 0 ? profitColor
                                : (source.unrealizedPnl < 0 ? lossColor
                                        : valueColor))
                        );

                g.drawString(ValueParser.formatDecimal(source.unrealizedPnl, 2),
                        pipsX, plY, Graphics.LEFT | Graphics.BASELINE);

                if (columnCount > 2) {
                    tpX += tpLabelWidth;
                    //If not selected, set normal (unset) coloring of text:
                    g.setColor(isSelected() ? activeNeutralColor : valueColor);
                    // Rates use the position's own precision, while pips and P/L above are always
                    // shown with 2 decimals.
                    g.drawString(
                            ValueParser.formatDecimal(source.limitRate,source.precision),
                            tpX, pipsY, Graphics.LEFT | Graphics.BASELINE);
                    g.drawString(
                            ValueParser.formatDecimal(source.stopRate,source.precision),
                            tpX, plY, Graphics.LEFT | Graphics.BASELINE);
                }
            }

        } catch (Throwable e) {
        }
    }

    /**
     * Returns the widget height
     */
    public final int getHeight() {
        if (rowHeight == 0) {
            // Before any paint, cachedWidth is -1, so this lays out for the screen's width, which
            // the list passes to paint.
            updateLayout(cachedWidth < 0 ? selroTixMain.screen.getWidth() : cachedWidth);
        }
        return rowHeight;
    }

}
