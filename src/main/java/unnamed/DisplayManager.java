/*
 * Drives a full-screen canvas holding a row of screens, each paired with an optional menu panel,
 * and routes all key and pointer input to them. Raw input becomes UiEvents that dispatchEvent
 * hands first to its own shortcuts, then to the open panel and the active screen, then to
 * fallbacks such as paging and swipes. Every screen change, menu toggle and modal step starts the
 * Animator transition, which paints instead of the screens while it runs. A modal screen from
 * showScreen stands in for the row until goBack, and each skin change reapplies colours to all
 * attached screens and panels.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// Main canvas.
// Manages the screen widgets, handles keyboard/touch input,
// and drives transitions between screens.
public final class DisplayManager extends Canvas
{
	
	/**
	 * Static and filled only by the constructor, so the static skin lookups need a DisplayManager
	 * to have been built first; currentSkin starts as the first skin.
	 */
	private static DataReader currentSkin = null;
	private static DataReader[] skins = null;
	private Animator transition;
	
	private int pointerX;
	private int pointerY;
	
	private static Display display;
	
	/**
	 * Index into both items and panels; -1 until the first addItem, which makes it 0.
	 */
	private int currentIndex = -1;
	
	/**
	 * Set by openMenu and cleared by closeMenu. While it is set, the active panel is painted
	 * instead of the screen and sees events first.
	 */
	private boolean menuOpen;
	
	/**
	 * Parallel vectors: the screen and panel at one index belong together, and addItem appends a
	 * null panel too so the indexes stay aligned.
	 */
	private Vector items;
	private Vector panels;
	
	private Spinner overlay;
	
	private static Platform keyMapper;
	
	private static EventFilter eventSink;
	
	/**
	 * Set by showScreen and cleared by goBack; while set, getActiveScreen and getActivePanel
	 * return the modal pair and the row cannot be switched.
	 */
	private Widget modalScreen = null;
	private MenuScreen modalPanel = null;

	private static boolean legacyKeys = true;
	
	private static int backgroundColor = 0xFFFFFF;
	
	protected void showNotify()
	{
		super.showNotify();
		// Full-screen mode is requested again each time the canvas becomes visible, not only in
		// the constructor.
		setFullScreenMode(true);
	}
	
	public DisplayManager(Display disp, EventFilter eventSink)
	{
		menuOpen = false;
		
		setFullScreenMode(true);
		
		DisplayManager.display = disp;
		DisplayManager.eventSink = eventSink;
		keyMapper = new Platform(this);
		
		transition = new Animator(getWidth(), getHeight());
		transition.display = this;
		
		items = new Vector();
		panels = new Vector();
		
		skins = DataReader.getSkins();
		// Takes the first skin as the default, so getSkins must return at least one.
		currentSkin = skins[0];
	}
	
	public static DataReader getCurrentSkin()
	{
		return currentSkin;
	}
	
	public static String getCurrentSkinName()
	{
		return currentSkin.getName();
	}
	
	public static String[] getSkinNames()
	{
		int length = skins.length;
		String[] result = new String[length];
		for (int i = 0; i < length; ++i)
		{
			result[i] = skins[i].getName();
		}
		return result;
	}
	
	public static int indexOfSkin(String name)
	{
		int length = skins.length;
		for (int i = 0; i < length; i++)
		{
			if (skins[i].getName().equalsIgnoreCase(name))
			{
				return i;
			}
		}
		return -1;
	}
	
	public void selectSkin(int index)
	{
		// An index out of range is ignored and leaves the skin and the screens unchanged.
		if (index >= 0 && index < skins.length)
		{
			currentSkin = skins[index];
			refreshAll();
		}
	}
	
	public void selectSkinByName(String name)
	{
		for (int i = 0; i < skins.length; ++i)
		{
			// The first case-insensitive match wins; with no match nothing is repainted.
			if (skins[i].getName().equalsIgnoreCase(name))
			{
				currentSkin = skins[i];
				refreshAll();
				break;
			}
		}
	}
	
	private void refreshAll()
	{
		int length = items.size();
		for (int i = 0; i < length; ++i)
		{
			// getPanel(i) is valid for every i here because items and panels always grow together.
			getItem(i).applyColor(currentSkin);
			
			Widget panel = getPanel(i);
			if (panel != null)
			{
				panel.applyColor(currentSkin);
			}
		}
		
		if (modalScreen != null)
		{
	        modalScreen.applyColor(currentSkin);
		}
		
		if (modalPanel != null)
		{
			modalPanel.applyColor(currentSkin);
		}
		
		repaint();
	}
	
	public Widget getActiveScreen()
	{
		if (modalScreen != null)
		{
			return modalScreen;
		}
		
		if (currentIndex == -1)
		{
			return null;
		}
		
		return (Widget)items.elementAt(currentIndex);
	}
	
	private MenuScreen getActivePanel()
	{
		if (modalScreen != null)
		{
			// While a modal is shown this returns modalPanel even when it is null, which makes
			// openMenu dismiss the modal.
			return modalPanel;
		}
		
		if (currentIndex == -1)
		{
			return null;
		}
		
		return (MenuScreen)panels.elementAt(currentIndex);
	}
	
	private Widget getItem(int index)
	{
		return (Widget)items.elementAt(index);
	}
	
	private MenuScreen getPanel(int index)
	{
		return (MenuScreen)panels.elementAt(index);
	}
	
	public void addItem(Widget item, MenuScreen panel)
	{
		items.addElement(item);
		item.attachTo(this);
		item.applyColor(currentSkin);
		
		panels.addElement(panel);
		
		if (panel != null)
		{
			panel.attachTo(this);
			panel.applyColor(currentSkin);
		}
		
		// Only the first screen added becomes active and is shown; later ones stay hidden until
		// selected.
		if (currentIndex == -1)
		{
			currentIndex = 0;
			
			Widget screen = getActiveScreen();
			screen.show();
			repaint();
		}
	}
	
	private void selectNext()
	{
		try
		{
			if (currentIndex == -1)
			{
				return;
			}
			
			if (menuOpen)
			{
				return;
			}
			
			if (modalScreen != null)
			{
				return;
			}
			
			Widget screen1 = getActiveScreen();
			screen1.hide();
			
			++currentIndex;
			// Wraps around: with three screens, index 2 advances to 0.
			if (currentIndex >= items.size())
			{
				currentIndex = 0;
			}
			
			Widget screen2 = getActiveScreen();
			// The old screen is hidden before the transition starts and the new one shown after;
			// selectPrevious passes 1 where this passes 2.
			transition.start(screen1, screen2, 2);
			
			screen2.show();
			repaint();
			
		} catch (Throwable t)
		{
			DisplayManager.showMessage("Exception in DisplayManager.selectNext: " + t.toString(), this);
		}
	}
	
	private boolean selectControl(int index)
	{
		try
		{
			if (menuOpen)
			{
				return false;
			}
			
			if (modalScreen != null)
			{
				return false;
			}
			
			// Selecting the current screen returns false, so its digit key stays unprocessed and
			// goes on to the panel and screens.
			if (index < 0 || index >= items.size() || index == currentIndex)
			{
				return false;
			}
			
			Widget oldScreen = getActiveScreen();
			oldScreen.hide();
			
			currentIndex = index;
			
			Widget newScreen = getActiveScreen();
			transition.start(oldScreen, newScreen, 2);
			
			newScreen.show();
			repaint();
			return true;
		} catch (Exception ex)
		{
			DisplayManager.showMessage("Exception in DisplayManager.selectControl: " + ex.toString(), this);
			return false;
		}
	}
	
	private void selectPrevious()
	{
		try
		{
			if (currentIndex == -1)
			{
				return;
			}
			
			if (menuOpen)
			{
				return;
			}
			
			if (modalScreen != null)
			{
				return;
			}
			
			Widget screen1 = getActiveScreen();
			screen1.hide();
			
			--currentIndex;
			if (currentIndex < 0)
			{
				// Wraps to the last screen: with three screens, index 0 goes back to 2.
				currentIndex = items.size() - 1;
			}
			
			Widget screen2 = getActiveScreen();
			
			transition.start(screen1, screen2, 1);
			screen2.show();
			
			repaint();
			
		} catch (Throwable t)
		{
			DisplayManager.showMessage("Exception in DisplayManager.selectPrevious: " + t.toString(), this);
		}
	}
	
	protected void paint(Graphics g)
	{
		
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		if (transition.running)
		{
			transition.paintBackground(g);
		}
		else
		{
			if (menuOpen)
			{
				// the panel is shown instead of the screen
				MenuScreen panel = getActivePanel();
				if (panel != null)
				{
					panel.paintBackground(g);
				}
			}
			else
			{
				if (modalScreen != null)
				{
					modalScreen.paintBackground(g);
				}
				else
				{
					Widget screen = getActiveScreen();
					screen.paintBackground(g);
				}
			}
		}
		
		if (overlay != null && overlay.spinning)
		{
			int overlayX = (getWidth() - overlay.getWidth()) / 2;
			int overlayY = (getHeight() - overlay.getHeight()) / 2;
			// draws the current 32x32 frame of the spinner image
			if (overlay.img != null && overlay.spinning)
			{
				// frame is used as the x offset into the image, so the frames lie side by side in
				// one row.
				g.drawRegion(overlay.img, overlay.frame, 0, 32, 32, 0, overlayX, overlayY, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	protected void keyPressed(int keyCode)
	{
		handleKey(keyCode);
	}
	
	protected void keyReleased(int keyCode)
	{
	}
	
	protected void keyRepeated(int keyCode)
	{
		handleKey(keyCode);
	}
	
	private void handleKey(int keyCode)
	{
		UiEvent event;
		
		// The switch uses the mapped code, but key events still carry the raw keyCode.
		int n = keyMapper.mapKey(keyCode);
		switch (n)
		{
		// command keys
		case -202:
		case -201:
			event = UiEvent.createMenuEvent();
			break;
		case 221:
			event = UiEvent.createUpEvent();
			break;
		case 222:
			event = UiEvent.createDownEvent();
			break;
		case 223:
			event = UiEvent.createLeftEvent();
			break;
		case 224:
			event = UiEvent.createRightEvent();
			break;
		case 225:
			event = UiEvent.createSelectEvent();
			break;
		// mapped keys act as shortcuts while legacyKeys is set
		case 201:
		case 203:
			if (DisplayManager.legacyKeys)
			{
				event = UiEvent.createMenuEvent();
			}
			else
			{
				event = UiEvent.createKeyEvent(keyCode);
			}
			break;
		case 202:
			if (DisplayManager.legacyKeys)
			{
				event = UiEvent.createUpEvent();
			}
			else
			{
				event = UiEvent.createKeyEvent(keyCode);
			}
			break;
		case 204:
			if (DisplayManager.legacyKeys)
			{
				event = UiEvent.createLeftEvent();
			}
			else
			{
				event = UiEvent.createKeyEvent(keyCode);
			}
			break;
		case 205:
			if (DisplayManager.legacyKeys)
			{
				event = UiEvent.createSelectEvent();
			}
			else
			{
				event = UiEvent.createKeyEvent(keyCode);
			}
			break;
		case 206:
			if (DisplayManager.legacyKeys)
			{
				event = UiEvent.createRightEvent();
			}
			else
			{
				event = UiEvent.createKeyEvent(keyCode);
			}
			break;
		case 208:
			if (DisplayManager.legacyKeys)
			{
				event = UiEvent.createDownEvent();
			}
			else
			{
				event = UiEvent.createKeyEvent(keyCode);
			}
			break;
		
		default:
			event = UiEvent.createKeyEvent(keyCode);
			break;
		}
		
		if (event != null)
		{
			dispatchEvent(event);
		}
	}
	
	protected void pointerDragged(int x, int y)
	{
		// Pointer events are typed 101 for press, 102 for drag and 103 for release, with no key
		// code.
		dispatchEvent(new UiEvent(102, 0, 0, x, y, null));
	}
	
	protected void pointerPressed(int x, int y)
	{
		dispatchEvent(new UiEvent(101, 0, 0, x, y, null));
	}
	
	protected void pointerReleased(int x, int y)
	{
		dispatchEvent(new UiEvent(103, 0, 0, x, y, null));
	}
	
	/**
	 * Three passes: built-in handling, then the menu panel and the active screen, then fallbacks
	 * for anything still unprocessed. Each handleEvent may return a different event, so evt is
	 * reassigned.
	 */
	public void dispatchEvent(UiEvent evt)
	{
		switch (evt.type)
		{
		case 101:
			// The press position is kept so the release can be tested for a swipe.
			pointerX = evt.x;
			pointerY = evt.y;
			break;
		case 1:
			// digit keys select a screen directly, '0' selects the tenth
			switch (evt.keyCode)
			{
			case '0':
				evt.processed = selectControl(9);
				break;
			case '1':
				evt.processed = selectControl(0);
				break;
			case '2':
				evt.processed = selectControl(1);
				break;
			case '3':
				evt.processed = selectControl(2);
				break;
			case '4':
				evt.processed = selectControl(3);
				break;
			case '5':
				evt.processed = selectControl(4);
				break;
			case '6':
				evt.processed = selectControl(5);
				break;
			case '7':
				evt.processed = selectControl(6);
				break;
			case '8':
				evt.processed = selectControl(7);
				break;
			case '9':
				evt.processed = selectControl(8);
				break;
			default:
				evt.processed = false;
				break;
			}
			break;
		// Type 21 toggles the menu and is always consumed here.
		case 21:
			if (menuOpen)
			{
				closeMenu();
			}
			else
			{
				openMenu();
			}
			evt.processed = true;
			break;
		}
		
		if (!evt.processed)
		{
			if (menuOpen)
			{
				MenuScreen panel = getActivePanel();
				if (panel != null)
				{
					// A panel may answer with an unprocessed type-21 event. That event closes the
					// menu and is also handed to eventSink.
					if (evt.type != 21)
					{
						evt = panel.handleEvent(evt);
					}
					
					if (evt.type == 21 && !evt.processed)
					{
						closeMenu();
						if (eventSink != null)
						{
							eventSink.filter(evt);
						}
					}
				}
			}
			
			// With the menu open the active screen still gets events the panel left unprocessed.
			if (!evt.processed)
			{
				Widget screen = getActiveScreen();
				evt = screen.handleEvent(evt);
			}
		}
		
		if (!evt.processed)
		{
			switch (evt.type)
			{
			case 1001:
				// Type 1001 carries its text in data and, if nothing else took it, is shown as an
				// alert that returns to this canvas.
				String message = (String)evt.data;
				showMessage(message, this);
				evt.processed = true;
				break;
			case 12:
				// With the menu open, paging events are consumed without switching screens.
				if (!menuOpen)
				{
					selectNext();
				}
				evt.processed = true;
				break;
			case 11:
				if (!menuOpen)
				{
					selectPrevious();
				}
				evt.processed = true;
				break;
			// Type 22 opens the menu only when it is closed; with the menu already open it is left
			// unprocessed.
			case 22:
				if (!menuOpen)
				{
					openMenu();
					evt.processed = true;
				}
				break;
			// A swipe needs under 10 pixels of vertical movement and more than a third of the
			// width horizontally: on a 240-pixel screen, a press at x=200 released at x=100 moves
			// 100, over 80, and being leftward selects the next screen.
			case 103:
				// check for swipe
				if (Math.abs(evt.y - pointerY) < 10 && Math.abs(evt.x - pointerX) > getWidth() / 3)
				{
					if (evt.x < pointerX)
					{
						selectNext();
					}
					else
					{
						selectPrevious();
					}
					
					evt.processed = true;
				}
				break;
			default:
				// offer the event to the other screens
				for (int i = 0; i < items.size(); ++i)
				{
					if (evt.processed)
					{
						break;
					}
					
					// skip the active screen
					if (items.elementAt(i) == getActiveScreen())
					{
						continue;
					}
					
					// Since getActiveScreen returns the modal while one is shown, every row screen
					// then reaches this call.
					evt = getItem(i).handleEvent(evt);
				}
				break;
			}
		}
	}
	
	protected void sizeChanged(int width, int height)
	{
		try
		{
			super.sizeChanged(width, height);
			
			int length = items.size();
			for (int i = 0; i < length; ++i)
			{
				// Every screen and panel is resized, not only the visible ones, so a later switch
				// finds them at the right size.
				getItem(i).setSize(width, height);
				if (getPanel(i) != null)
				{
					getPanel(i).setSize(width, height);
				}
			}
			
			transition.setSize(width, height);
			
			if (modalScreen != null)
			{
				modalScreen.setSize(width, height);
			}
			
			if (modalPanel != null)
			{
				modalPanel.setSize(width, height);
			}
			
			repaint();
			
		} catch (Throwable t)
		{
			// Resize errors are only printed, not shown to the user.
			System.out.println(t.toString());
		}
	}

	private void openMenu()
	{
		try
		{
			MenuScreen panel = getActivePanel();
			if (panel == null)
			{
				// When the active screen has no panel, the menu request dismisses the modal
				// instead.
				goBack();
			}
			else
			{
				// Each opening resets the panel to its first entry.
				panel.setSelectedIndex(0);
				panel.repaint2();
				
				Widget screen = getActiveScreen();
				screen.hide();
				// Opening uses transition code 3 and closeMenu uses 5, while modal changes use 4.
				transition.start(screen, panel, 3);
				menuOpen = true;
				
				repaint();
			}
		} catch (Throwable t)
		{
		}
	}
	
	private void closeMenu()
	{
		try
		{
			// The flag is cleared first so that once the transition ends, paint draws the screen
			// rather than the panel.
			menuOpen = false;
			
			Widget screen = getActiveScreen();
			transition.start(getActivePanel(), screen, 5);
			
			repaint();
			
			screen.show();
			
		} catch (Throwable t)
		{
		}
	}
	
	public void showScreen(Widget widget, MenuScreen panel)
	{
		widget.attachTo(this);
		widget.applyColor(currentSkin);
		widget.setSize(getWidth(), getHeight());
		
		if (panel != null)
		{
			panel.attachTo(this);
			panel.applyColor(currentSkin);
			panel.setSize(getWidth(), getHeight());
		}
		
		Widget screen = getActiveScreen();
		screen.hide();
		
		// getActiveScreen still returns the old screen here because modalScreen is assigned only
		// afterwards.
		transition.start(getActiveScreen(), widget, 4);
		
		modalScreen = widget;
		modalScreen.show();
		
		// Only one modal is kept: showing another replaces it, and goBack then returns straight to
		// the row screen.
		modalPanel = panel;
		
		repaint();
	}
	
	public void goBack()
	{
		Widget widget = modalScreen;
		// Must only be called while a modal is shown; otherwise this call throws.
		modalScreen.hide();
		modalScreen = null;
		modalPanel = null;
		
		// With modalScreen cleared, getActiveScreen now yields the row screen to return to.
		transition.start(widget, getActiveScreen(), 4);
		
		getActiveScreen().show();
		
		repaint();
	}
	
	public static final void showAlert(String title, String message, Displayable next)
	{
		Alert alert = new Alert(title, message, null, AlertType.INFO);
		// FOREVER keeps the alert up until the user dismisses it, after which next is shown.
		alert.setTimeout(Alert.FOREVER);
		// The host shows an alert at once but a screen only later, on its event thread; queued
		// there too, the alert follows a screen set just before it instead of being hidden by it.
		DisplayManager.display.callSerially(() -> DisplayManager.display.setCurrent(alert, next));
	}
	
	public static final void showMessage(String message, Displayable next)
	{
		showAlert("Message", message, next);
	}
	
	public void showOverlay()
	{
		if (overlay == null)
		{
			// The spinner is created on first use and reused; hideOverlay does nothing before
			// then.
			overlay = new Spinner();
			overlay.display = this;
		}
		
		overlay.setSpinning(true);
		repaint();
	}
	
	public void hideOverlay()
	{
		if (overlay != null)
		{
			overlay.setSpinning(false);
			repaint();
		}
	}
}
