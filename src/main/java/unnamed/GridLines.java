package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Represents visual grid lines for charts.
 */
public final class GridLines extends Rectangle {
    // Members
    private int lineColor = 0x3333FF;
    private int minorColor = 0x33FF33;
    private int accentColor = 0xFF33FF;
    /**
     * The color of the horizontal band line. Configurable.
     */
    protected int bandColor = 0x000000;
    // Saved graphics values
    private int savedColor;
    private int savedStroke;

    /**
     * Ctor. The given bounds are not used; the grid starts with empty bounds.
     * @param xPos initial x position.
     * @param yPos initial y position.
     * @param width the initial width.
     * @param height the initial height.
     */
    public GridLines(int xPos, int yPos, int width, int height) {
        // The colors set here are defaults; applyColor overwrites foreColor, color and
        // bandColor.
        super(0, 0, 0, 0);
        this.foreColor = 0xAAAAAA;
        this.color = 0xDDDDDD;
    }

    /**
     * Every draw method saves and restores color and stroke, so the caller's Graphics state is
     * unchanged. There is one saved slot, so draw calls must not nest.
     */
    private void saveState(Graphics g) {
        this.savedColor = g.getColor();
        this.savedStroke = g.getStrokeStyle();
    }

    private void restoreState(Graphics g) {
        g.setColor(this.savedColor);
        g.setStrokeStyle(this.savedStroke);
    }

    /**
     * Draws a vertical line marking the specified x-position.
     * @param g the Graphics object to paint upon.
     * @param x the position of the light line within the control.
     */
    public final void drawLightLine(Graphics g, int x) {
        saveState(g);
        g.setColor(foreColor);
        g.setStrokeStyle(Graphics.SOLID);
        // Vertical lines stop one pixel inside the top and bottom of the grid bounds.
        g.drawLine(x, y + 1, x, y + height - 1);
        restoreState(g);
    }

    public final void drawDarkLine(Graphics g, int x) {
        saveState(g);
        g.setColor(color);
        // The only dotted line; the others are solid.
        g.setStrokeStyle(Graphics.DOTTED);
        g.drawLine(x, y + 1, x, y + height - 1);
        restoreState(g);
    }

    /**
     * Draws a horizontal line marking the specified y-position.
     * @param g the Graphics object to paint upon.
     * @param y the position of the horizontal line within the control.
     */
    public final void drawHorizontalLine(Graphics g, int y) {
        saveState(g);
        g.setColor(foreColor);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawLine(x + 1, y, x + width - 1, y);
        restoreState(g);
    }

    public final void drawMinorLine(Graphics g, int x) {
        saveState(g);
        g.setColor(minorColor);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawLine(x, y + 1, x, y + height - 1);
        restoreState(g);
    }
    
    public final void drawLine(Graphics g, int x) {
        saveState(g);
        g.setColor(lineColor);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawLine(x, y + 1, x, y + height - 1);
        restoreState(g);
    }

    public final void drawAccentLine(Graphics g, int x) {
        saveState(g);
        g.setColor(accentColor);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawLine(x, y + 1, x, y + height - 1);
        restoreState(g);
    }
    
    /**
     * Uses bandColor, which applyColor sets from the frame color, not from the chart
     * background.
     */
    public final void drawHorizontalBand(Graphics g, int y) {
        saveState(g);
        // Draw a solid horizontal line
        g.setColor(bandColor);
        g.setStrokeStyle(Graphics.SOLID);
        g.drawLine(x + 1, y, x + width - 1, y);
        restoreState(g);
    }
}
