/*
 * Draws one list row for an EconomicEvent: date, time and country on the first line, period with
 * previous and forecast values on the second, and the indicator text wrapped over as many lines as
 * it needs below. Fonts, colours and the width they were sized for are static, so every row shares
 * them; loadStyle replaces the colours, and each row measures its height once and keeps it.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PositionItem extends WrappedText
{
    private EconomicEvent event;
	private static int cachedWidth = -1;
	private static int lineOneColor = 0x1D362D;
	private static int lineOneSelectedColor = 0xFFFFFF;
	private static int lineTwoColor = 0x1D169D;
	private static int lineTwoSelectedColor = 0xFFFFFF;
	private static int lineThreeColor = 0x6D666D;
	private static int lineThreeSelectedColor = 0xFFFFFF;
	private static Font smallFont;
	private static Font mainFont;
	private static Font detailFont;
	private static int rowHeight;

    public PositionItem(EconomicEvent event, int cachedWidth) {
        super("");
        this.event = event;
		// Sets the width shared by all rows, which getHeight uses to wrap the indicator text
		// before the first paint.
		PositionItem.cachedWidth = cachedWidth;
    }

    public final void loadStyle(DataReader dataReader) {
		super.loadStyle(dataReader);
		lineTwoColor = dataReader.getDetailTextColor();
		lineTwoSelectedColor = dataReader.getSelectedTextColor();
		lineOneColor = dataReader.getPrimaryTextColor();
		lineOneSelectedColor = dataReader.getSelectedTextColor();
		lineThreeColor = dataReader.getSecondaryTextColor();
		lineThreeSelectedColor = dataReader.getSelectedTextColor();
    }

    /**
     * The two upper lines use bold system fonts that drop from medium to small on screens 160
     * pixels wide or narrower; rowHeight covers those two lines plus 3 pixels of top padding.
     */
    private static void initFonts(int width) {
		cachedWidth = width;
		smallFont = Font.getFont(0, 0, 8);
		mainFont = Font.getFont(0, 1, width > 160 ? 0 : 8);
		detailFont = Font.getFont(0, 1, width > 160 ? 0 : 8);
		rowHeight = mainFont.getHeight() + detailFont.getHeight() + 3;
    }

    public final void paint(Graphics g, int x, int y, int width) {
        try {
			if (width != cachedWidth) {
                initFonts(width);
            }
			if (isSelected()) {
				// The top third of the row gets a gradient and the remaining two thirds a flat
				// fill, using the selected or the normal palette.
				InflaterStream.drawGradientBar(g, Item2.selectedGradientColor, Item2.selectedGradientEndColor, 0, y, width, this.height / 3, 0);
				g.setColor(Item2.selectedBackgroundColor);
				g.fillRect(0, y + (this.height / 3), width, this.height - (this.height / 3));
			} else {
				InflaterStream.drawGradientBar(g, Item2.gradientColor, Item2.gradientEndColor, 0, y, width, this.height / 3, 0);
				g.setColor(Item2.normalBackgroundColor);
				g.fillRect(0, y + (this.height / 3), width, this.height - (this.height / 3));
            }
			g.setColor(Item2.borderColor);
			g.drawRect(0, y, width - 1, this.height);
            int row1Y = y + 3;
			g.setColor(isSelected() ? lineOneSelectedColor : lineOneColor);
			g.setFont(mainFont);
			g.drawString(this.event.date + ", " + this.event.time + " (" + this.event.country + ")", 3, row1Y, 20);
            int row2Y = row1Y + mainFont.getHeight();
			g.setColor(isSelected() ? lineTwoSelectedColor : lineTwoColor);
			g.setFont(detailFont);
            g.drawString( this.event.period + ": " + this.event.previous + ",  " + this.event.forecast,
						3,
						row2Y, 20);
            int row3Y = row2Y + detailFont.getHeight();
			g.setColor(isSelected() ? lineThreeSelectedColor : lineThreeColor);
			g.setFont(smallFont);
			// The wrap width leaves 3 pixels on each side, matching the left margin of every line.
			WrappedText.drawWrapped(this.event.indicator, g, smallFont, 3, row3Y, cachedWidth - 6, 20);
        } catch (Throwable e) {
        }
    }

    public final int getHeight() {
		// Measured only once per row, so a later change of width does not re-measure it.
		if (this.height == 0) {
			initFonts(cachedWidth);
			this.height = rowHeight + WrappedText.measureHeight(this.event.indicator, smallFont, cachedWidth - 6);
        }
		return this.height;
    }
}
