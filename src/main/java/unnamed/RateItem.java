/*
 * Draws one quote row: the pair name and spread in pips on the left, then, as width allows, a
 * Bid/Ask column and a Low/High column. Layout, fonts and colours are static and shared by every
 * row; initFonts recomputes the column widths whenever paint sees a width different from the
 * cached one, and loadStyle swaps in theme colours. Bid and ask values are coloured by the quote's
 * price direction, low and high in the neutral colour.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class RateItem extends Item2
{
    private Quote rate;
	private static int rowHeight = 0;
	/**
	 * -1 forces initFonts on the first paint, since no real width equals it.
	 */
	private static int cachedWidth = -1;
	private static int pairWidth = 0;
	private static String spreadLabel = "";
	private static int askWidth = 0;
	/**
	 * askOffset and highOffset are the label widths alone, used to place values just right of
	 * their labels; askWidth and highWidth are whole column widths.
	 */
	private static int askOffset = 0;
	private static int highWidth = 0;
	private static int highOffset = 0;
	private static int columnCount = 1;
	private static int pairColor = 0x1D362D;
	private static int pairSelectedColor = 0xFFFFFF;
	private static int spreadColor = 0x6D666D;
	private static int spreadSelectedColor = 0xFFFFFF;
	private static int neutralColor = 0x222222;
	private static int upColor = 0x1D962D;
	private static int downColor = 0x9D262D;
	private static int highlightColor = 0xFFFFFF;
	private static Font pairFont;
	private static Font labelFont;
	private static Font valueFont;

    public RateItem(Quote rate) {
        this.rate = rate;
    }

    public final Quote getRate() {
        return this.rate;
    }

    public final void loadStyle(DataReader dataReader) {
		super.loadStyle(dataReader);
		pairColor = dataReader.getPrimaryTextColor();
		pairSelectedColor = dataReader.getSelectedTextColor();
		spreadColor = dataReader.getSecondaryTextColor();
		spreadSelectedColor = dataReader.getSelectedTextColor();
		neutralColor = dataReader.getPrimaryTextColor();
		upColor = dataReader.getPositiveColor();
		downColor = dataReader.getNegativeColor();
		highlightColor = dataReader.getSelectedTextColor();
    }

    /**
     * Tries three columns, then two, then two with smaller fonts, then one. Example with widths
     * pair 80, ask 70, high 70 on a 240-pixel screen: 220 fits, the 20 spare pixels give 6 each to
     * the ask and high columns, and the pair column takes the rest, 88, so rounding never leaves a
     * gap. A width below the pair column, such as the -1 cached before any paint, ends in the
     * one-column branch.
     */
    private static void initFonts(int width) {
        cachedWidth = width;
        pairFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        valueFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        pairWidth = pairFont.stringWidth("EUR/USD ");
        askWidth = labelFont.stringWidth("Ask:  ");
        askOffset = askWidth;
        askWidth += valueFont.stringWidth("0.000000");
        highWidth = labelFont.stringWidth("High: ");
        highOffset = highWidth;
        highWidth += valueFont.stringWidth("0.000000");
		spreadLabel = "Spread:";
        if (width >= pairWidth + askWidth + highWidth) {
            columnCount = 3;
            int spare = (width - pairWidth - askWidth - highWidth) / 3;
            highWidth += spare;
            askWidth += spare;
            pairWidth = width - askWidth - highWidth;
        } else if (width >= pairWidth + askWidth) {
            columnCount = 2;
            int spare = (width - pairWidth - askWidth) / 2;
            askWidth += spare;
            pairWidth = width - askWidth;
            highWidth = 0;
        } else {
            highWidth = 0;
            pairFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            valueFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            pairWidth = pairFont.stringWidth("EUR/USD ");
            askWidth = width - pairWidth;
            if (askWidth > 0) {
                columnCount = 2;
            } else {
                columnCount = 1;
                askWidth = 0;
				if (pairWidth > width) {
					pairWidth = width;
                }
            }
        }
		// The label shortens to Sp: when the label and a sample six-character value would not fit
		// inside the pair column.
		if (labelFont.stringWidth("Spread: ") + labelFont.stringWidth("888.88") < pairWidth) {
            spreadLabel = "Spread:";
        } else {
            spreadLabel = "Sp:";
        }
		// Two text lines plus 3 pixels of top padding; getHeight and the background use this one
		// height for every row.
		rowHeight = pairFont.getHeight() + valueFont.getHeight() + 3;
    }

    private static void setChangeColor(Graphics g, boolean highlighted, int direction) {
		// rising, falling or unchanged price each get their own colour
        g.setColor(highlighted ? highlightColor : (direction > 0 ? upColor : (direction < 0 ? downColor : neutralColor)));
    }

    public final void paint(Graphics g, int x, int y, int width) {
        try {
            if (width != cachedWidth) {
                initFonts(width);
            }
            // draw background with gradient or highlight
            if (isSelected()) { // selected row
                InflaterStream.drawGradientBar(g, Item2.selectedGradientColor, Item2.selectedGradientEndColor, 0, y, width, RateItem.rowHeight / 3, 0);
                g.setColor(Item2.selectedBackgroundColor);
                g.fillRect(0, y + (RateItem.rowHeight / 3), width, RateItem.rowHeight - (RateItem.rowHeight / 3));
            } else {
                InflaterStream.drawGradientBar(g, Item2.gradientColor, Item2.gradientEndColor, 0, y, width, RateItem.rowHeight / 3, 0);
                g.setColor(Item2.normalBackgroundColor);
                g.fillRect(0, y + (RateItem.rowHeight / 3), width, RateItem.rowHeight - (RateItem.rowHeight / 3));
            }
            g.setColor(Item2.borderColor);
            g.drawRect(0, y, width - 1, RateItem.rowHeight);
            int topY = y + 3;
            int labelRow = topY;
			// labelRow is the baseline of the first line, so the Bid and Low labels sit level with
			// the pair name drawn top-anchored at topY; subRow is one value-font line lower.
			labelRow += RateItem.pairFont.getBaselinePosition(); // pair font baseline
            int subRow = labelRow + RateItem.valueFont.getHeight(); // second row baseline
            // draw pair name
            g.setColor(isSelected() ? pairSelectedColor : pairColor);
            g.setFont(pairFont);
            g.drawString(this.rate.pairName, 3, topY, Graphics.TOP | Graphics.LEFT);
            // draw spread label
            g.setColor(isSelected() ? spreadSelectedColor : spreadColor);
            g.setFont(labelFont);
            g.drawString(spreadLabel, 3, subRow, Graphics.BASELINE | Graphics.LEFT);
            if (columnCount > 1) {
                int col2X = pairWidth + 3;
                // show labels (bid, ask, low, high)
                g.drawString("Bid:", col2X, labelRow, Graphics.BASELINE | Graphics.LEFT);
                g.drawString("Ask:", col2X, subRow, Graphics.BASELINE | Graphics.LEFT);
                if (columnCount > 2) {
                    int col3X = pairWidth + askWidth + 3;
                    g.drawString("Low:", col3X, labelRow, Graphics.BASELINE | Graphics.LEFT);
                    g.drawString("High:", col3X, subRow, Graphics.BASELINE | Graphics.LEFT);
                }
            }
            // draw spread pips value
            g.setColor(isSelected() ? highlightColor : neutralColor);
            g.setFont(labelFont);
            // Right-anchored so the number ends half a High: label width short of the pair
            // column's edge, leaving a gap before the Bid/Ask column.
            g.drawString( ValueParser.formatDecimal(this.rate.getSpreadPips(), 2),
						pairWidth - (highOffset / 2),
                        subRow,
                        Graphics.BASELINE | Graphics.RIGHT);
            if (columnCount > 1) {
                // Values start after the label width so bid and ask line up in one column.
                int col2X = pairWidth + 3 + askOffset;
				g.setFont(valueFont); // bid value
                setChangeColor(g, isSelected(), this.rate.bidDirection());
				g.drawString( ValueParser.formatDecimal(this.rate.bid, this.rate.digits),
                            col2X,
                            labelRow,
                            Graphics.BASELINE | Graphics.LEFT);
				// ask value
                setChangeColor(g, isSelected(), this.rate.askDirection());
				g.drawString( ValueParser.formatDecimal(this.rate.ask, this.rate.digits),
                            col2X,
                            subRow,
                            Graphics.BASELINE | Graphics.LEFT);
                if (columnCount > 2) {
                    int col3X = pairWidth + askWidth + 3 + highOffset;
                    g.setColor(isSelected() ? highlightColor : neutralColor);
					// low value
					g.drawString( ValueParser.formatDecimal(this.rate.lowPrice, this.rate.digits),
                            col3X,
                            labelRow,
                            Graphics.BASELINE | Graphics.LEFT);
					g.drawString( ValueParser.formatDecimal(this.rate.highPrice, this.rate.digits),
                            col3X,
                            subRow,
                            Graphics.BASELINE | Graphics.LEFT);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Recomputed only while rowHeight is 0; before any paint this lays out for the cached width,
     * and the next paint at a real width replaces rowHeight.
     */
    public final int getHeight() {
		if (RateItem.rowHeight == 0) {
            initFonts(RateItem.cachedWidth);
        }
		return RateItem.rowHeight;
    }
}
