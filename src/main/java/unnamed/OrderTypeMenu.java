/*
 * A menu screen whose event handling defers to the base class, then routes unprocessed events of
 * type 21 to an optional filter, whose result is returned instead.
 */
package unnamed;

public final class OrderTypeMenu extends MenuScreen
{
    private EventFilter handler;

    public OrderTypeMenu(final int slotCount, final int maxEntryLength, EventFilter handler)
    {
        super(slotCount, maxEntryLength);
        this.handler = handler;
    }

    public final UiEvent handleEvent(final UiEvent event)
    {
        var handle = super.handleEvent(event);
        if (!handle.processed)
            if (handle.type == 21 && handler != null)
                return handler.filter(handle);
        return handle;
    }
}
