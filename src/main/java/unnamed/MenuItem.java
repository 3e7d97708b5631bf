/*
 * A selectable menu row painted into a list. Its height is the bold medium system font's height
 * plus padding above and below. paint fills the row at vertical offset h with the selected or
 * normal background, lays a gradient over its top third, adds a border only when selected, and
 * then draws the text at its anchor. Every colour comes from static Item2 fields except the
 * selected border, which loadStyle reads from the style data.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Item2 {

    public String text = null;

    /**
     * The no-argument constructor keeps this TOP|LEFT anchor and zero padding. The text
     * constructors switch to BASELINE|LEFT.
     */
    private int anchor = Graphics.TOP | Graphics.LEFT;
	
    private Font font2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	
    private int padding2 = 0;
	
    private int selectedBorderColor;

    int command;

    String data;

    private boolean selectable = true;
	
    public final boolean isFocusable() {
        return selectable;
    }
	
    public MenuItem() {
	}

    public MenuItem(String text, int command) {
		this.text = text;
		anchor = Graphics.BASELINE | Graphics.LEFT;
		// A quarter of the font height is used as padding. For example, a font height of 16 gives
		// padding 4 and a row height of 24.
		padding2 = font2.getHeight() / 4;
		this.command = command;
        data = null;
    }

    public MenuItem(String text, int command, String data) {
		this.text = text;
		anchor = Graphics.BASELINE | Graphics.LEFT;
		padding2 = font2.getHeight() / 4;
		this.command = command;
        this.data = data;
    }

    public final void loadStyle(DataReader reader) {
    	super.loadStyle(reader);
		// This colour is used only for the selected row's border.
		selectedBorderColor = reader.readColor();
    }
    
    public final int getHeight() { 
        return font2.getHeight() + 2 * padding2;
    }

    public final void paint(Graphics g, int w, int h, int itemWidth) {
		int height = getHeight();
    	if (isSelected()) {
    		g.setColor(Item2.selectedBackgroundColor);
    		g.fillRect(0, h, itemWidth, height);
            // The gradient covers only the top third of the row, so a 24-pixel row gets an 8-pixel
            // bar.
            InflaterStream.drawGradientBar(g, Item2.selectedGradientColor, Item2.selectedGradientEndColor, 0, h, itemWidth, height / 3, 0);
    		g.setColor(selectedBorderColor);
    		// The width and height are reduced by one so the outline's right and bottom edges stay
    		// inside the filled area.
    		g.drawRect(0, h, itemWidth-1, height-1);
    	} else {
    		g.setColor(Item2.normalBackgroundColor);
    		g.fillRect(0, h, itemWidth, height);
            InflaterStream.drawGradientBar(g, Item2.gradientColor, Item2.gradientEndColor, 0, h, itemWidth, height / 3, 0);
    	}
    	
    	if (isSelected())
    		g.setColor(Item2.selectedTextColor);
    	else
    		g.setColor(Item2.normalTextColor);
    	
    	g.setFont(font2);
    	int x = padding2;
    	if ((anchor & Graphics.RIGHT) != 0) x = itemWidth + padding2;
    	else if ((anchor & Graphics.HCENTER) != 0) x = itemWidth / 2 + padding2;
    	int y = h;
    	if ((anchor & Graphics.BOTTOM) != 0) y = h + getHeight();
    	else if ((anchor & Graphics.BASELINE) != 0) y = h + font2.getBaselinePosition() + padding2;
    	g.drawString(text, x, y, anchor);
	}
    
}
