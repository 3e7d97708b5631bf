/*
 * Base for custom-drawn widgets. It holds a size, a background colour taken from the current skin,
 * and shown and paused flags. While a widget is shown, pausing raises the display's overlay and
 * resuming removes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
	
	public int backgroundColor = 0xffffff;
	public int width;
	public int height;
	
	public DisplayManager display = null;
	
	private boolean shown;
	private boolean paused = false;
	
	public void applyColor(DataReader skin) {
		backgroundColor = skin.getColor();
	}
	
	protected void paintBackground(Graphics g) {
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
	}
	
	public Widget(int wid, int hei) {
		this.width = wid;
		this.height = hei;
	}
	
	public UiEvent handleEvent(UiEvent uiEvent) {
		return uiEvent;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	/**
	 * Must be called before a shown widget is paused or resumed, because those methods use the
	 * display without checking it.
	 */
	public final void attachTo(DisplayManager display) {
		this.display = display;
		applyColor(DisplayManager.getCurrentSkin());
	}
	
	public void setSize(int wid, int hei) {
		this.width = wid;
		this.height = hei;
	}
	
	public void repaint2() {
		if (this.display != null)
			this.display.repaint();
	}
	
	public void show() {
		shown = true;
		// Showing reapplies the stored paused state, so the overlay matches it as soon as the
		// widget becomes visible.
		if (this.paused) pause(); else resume();
	}
	
	public void hide() {
		shown = false;
	}
	
	public void pause() {
		paused = true;
		// While the widget is hidden only the flag changes; the overlay is left alone.
		if (shown) this.display.showOverlay();
	}
	
	public void resume() {
		paused = false;
		if (shown) this.display.hideOverlay();
	}
}
