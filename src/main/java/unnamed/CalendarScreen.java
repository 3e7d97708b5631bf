package unnamed;

// Panel listing the entries of the connection's economic calendar.
// The list is rebuilt when event 3005 arrives.
public final class CalendarScreen extends VisualList
{
	public CalendarScreen(int width, int height, OrderService settings)
	{
		super(width, height);
		
		// The list is filled from the store at construction.
		rebuild();
	}
	
	public UiEvent handleEvent(UiEvent evt)
	{
		try
		{
			// The list is rebuilt before the base class sees the event, so 3005 still reaches it.
			if (evt.type == 3005)
			{
				rebuild();
			}
		}catch (Throwable t)
		{
			// refresh errors are ignored
		}
		
		return super.handleEvent(evt);
	}
	
	/**
	 * Rebuilds from scratch: clears rows and selection, then adds one PositionItem per
	 * margin-store entry, sized to the display width. display must be a Displayable.
	 */
	private void rebuild()
	{
		items.setSize(0);
		selectedIndex = -1;
		
		ConnectionManager cache = ConnectionManager.getInstance();
		
		int length, i;
		length = cache.economicCalendar.items.size();
		if (length>0)
		{
			for (i = 0; i < length; i++)
			{
				addItem(new PositionItem((EconomicEvent)cache.economicCalendar.items.elementAt(i), display.getWidth()));
			}
		}
		
		repaint2();
	}
}
