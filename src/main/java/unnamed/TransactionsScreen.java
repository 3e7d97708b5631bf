/*
 * Shows the deals in the ConnectionManager deal list as a selectable list with one QuoteRow per
 * deal. The list is rebuilt on construction and on event 3004 and repainted on event 3001.
 * getSelectedDeal maps the selection back to its deal.
 */
package unnamed;

public final class TransactionsScreen
        extends VisualList
{
    /**
     * Exceptions from either action are swallowed, and every event is still passed on to
     * VisualList.handleEvent.
     */
    public final UiEvent handleEvent(UiEvent event)
    {
        try
        {
            switch ((int) event.type)
            {
                case 3001:
                    repaint2();
                    break;
                case 3004:
                    loadItems();
                    break;
            }
        }
        catch (Throwable e)
        {
            // errors while refreshing are ignored
        }
        return super.handleEvent(event);
    }


    public TransactionsScreen(int width, int height, OrderService context)
    {
        super(width, height);

        loadItems();
    }

    /**
     * Clears the rows and the selection before rebuilding, so a previous index never points at a
     * new row. The rows follow the deal list's order.
     */
    private void loadItems()
    {
        items.setSize(0);
        selectedIndex = -1;

        ConnectionManager connectionManager = ConnectionManager.getInstance();
        int dealCount = connectionManager.dealList.deals.size();
        if (dealCount > 0)
        {
            for (int dealIndex = 0; dealIndex < dealCount; dealIndex++)
                addItem(new QuoteRow((DealBlotter) connectionManager.dealList.deals.elementAt(dealIndex)));
        }

        repaint2();
    }

    /**
     * Returns null when selectedIndex is outside the current items.
     */
    public final DealBlotter getSelectedDeal()
    {
        DealBlotter result = null;

        if ((selectedIndex >= 0) && (selectedIndex < items.size()))
        {
            QuoteRow item = (QuoteRow) items.elementAt(selectedIndex);
            result = item.getDeal();
        }

        return result;
    }
}
