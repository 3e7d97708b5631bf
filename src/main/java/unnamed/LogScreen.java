/*
 * Lists the connection's log lines as TitleBar items. The list is rebuilt at construction and
 * whenever an event of type 3015 arrives.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class LogScreen extends VisualList
{
    public LogScreen(int width, int height, OrderService orderService)
    {
        super(width, height);
        this.rebuild();
    }

    /**
     * A failure while rebuilding is ignored, and the event always goes on to the list's own
     * handling.
     */
    public final UiEvent handleEvent(UiEvent event)
    {
        try
        {
            if (event.type == 3015)
            {
                this.rebuild();
            }
        }
        catch (Throwable e)
        {}
        return super.handleEvent(event);
    }

    private void rebuild()
    {
        // The old items and selection are dropped before the log is copied in again.
        this.items.setSize(0);
        this.selectedIndex = -1;

        Vector entries;
        Enumeration enumeration;
        if ((entries = ConnectionManager.getInstance().getLog()).size() > 0)
            for (enumeration = entries.elements(); enumeration.hasMoreElements();)
            {
                this.addItem(new TitleBar((String) enumeration.nextElement()));
            }
        this.repaint2();
    }

}
