/*
 * Non-focusable form item that draws a section caption. INFO_STYLE draws a rule at the top with
 * the text under it. DIVIDER_STYLE draws the text over a rule through its middle. Any other style
 * underlines the text. Colours and the font are re-read from the display on every paint, so theme
 * changes show up without rebuilding the item.
 */
package unnamed;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

import selroTix.selroTixMain;

public final class SectionHeader extends CustomItem {
    
    public static final int INFO_STYLE      = 0x01;
    public static final int DIVIDER_STYLE     = 0x02;
    
    private int width = 0;
    private int height = 0;
    
    private String label;
    private int labelWidth = 0;
    private Font font = null;
    
    private int lineColor = 0;
    private int backColor = 0;
    private int textColor = 0;
    
    private int style = 0;
    
    public SectionHeader(String text, int style) {
	super(null);
	this.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_EXPAND);
	
	this.style = style;
	label = ((text != null) ? text : "");
	updateMetrics(0);
	
	invalidate();
    }

    private void updateMetrics(int wid) {
	// A width of 0, as at construction, falls back to the full width of a blank canvas, so the
	// header first asks for the whole screen width.
	width = (wid == 0 ? new BlankCanvas(null).getWidth() : wid);
	font = Font.getFont(0);
	// The 3 extra pixels leave room for the rule lines drawn beside the text.
	height = font.getHeight() + 3;
	labelWidth = font.stringWidth(label);
	
	textColor = selroTixMain.display.getColor(Display.COLOR_FOREGROUND);
	lineColor = selroTixMain.display.getColor(Display.COLOR_BORDER);
	backColor = selroTixMain.display.getColor(Display.COLOR_BACKGROUND);
    }
	
    protected final void sizeChanged(int w, int h) {
	updateMetrics(w);
	super.sizeChanged(w, h);
    }
    
    protected final int getMinContentHeight() { return height; }
    protected final int getMinContentWidth() { return width; }
    protected final int getPrefContentHeight(int width) { return height; }
    protected final int getPrefContentWidth(int height) { return width; }
    
    protected final void paint(Graphics g, int w, int h) {
	textColor = selroTixMain.display.getColor(Display.COLOR_FOREGROUND);
	lineColor = selroTixMain.display.getColor(Display.COLOR_BORDER);
	backColor = selroTixMain.display.getColor(Display.COLOR_BACKGROUND);
	font = Font.getFont(0);
	labelWidth = font.stringWidth(label);
	
	// Shrinks the header when it is given less width than it measured, so the rules stay inside
	// the item.
	if (w < width) updateMetrics(w);

	// 1. paint background
	g.setColor(backColor);
	g.fillRect(0, 0, this.width, this.height);

	// 2. paint line
	g.setFont(font);
	if (style == INFO_STYLE) {
	    g.setColor(lineColor);
	    int yo = 3;
	    g.drawLine(0, yo, this.width, yo);
	    
	    g.setColor(textColor);
	    g.drawString(label, 3, yo, Graphics.TOP | Graphics.LEFT);
	} else if (style == DIVIDER_STYLE) {
	    int xo = 0;
	    // The label is indented 15 pixels only when it still fits; otherwise it starts at the left
	    // edge.
	    if (labelWidth + 15 < this.width)
		xo = 15;
	    // With a font height of 12, the rule runs at y = 9, through the middle of text drawn from
	    // y = 3.
	    int yo = 3 + font.getHeight() / 2;
	    
	    g.setColor(lineColor);
	    g.drawLine(0, yo, this.width, yo);

	    g.setColor(backColor);
	    // Paints a 3-pixel strip of background over the rule behind the label, starting 3 pixels
	    // left of it, to open a gap for the text.
	    g.fillRect(xo - 3, yo - 1, labelWidth + 3, 3);
	    
	    g.setColor(textColor);
	    g.drawString(label, xo, 3, Graphics.TOP | Graphics.LEFT);	    
	} else {
	    g.setColor(lineColor);
	    int yo = height - 3;
	    g.drawLine(0, yo, width, yo);
	    // 3. paint text
	    g.setColor(textColor);
	    g.drawString(label, 3, 0, Graphics.TOP | Graphics.LEFT);
	}
    }
 
    protected final boolean traverse(int dir, int vw, int vh, int[] vis) {
	    
	// Accepts only a NONE traversal, so directional key presses move focus past the header.
	return (dir == CustomItem.NONE) ? true : false;
    }
    
    protected final void traverseOut() {
	repaint();
    }

}
