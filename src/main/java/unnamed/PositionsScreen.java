/*
 * Shows the open positions held in the shared ConnectionManager's position store as a list of
 * OrderPanel items. The list is rebuilt when event 3002 arrives, which ConnectionManager posts
 * after a positions fetch ends, and it is repainted on event 3001.
 */
package unnamed;

/**
 * List view of the open positions.
 */
public final class PositionsScreen extends VisualList {

    public PositionsScreen(int w, int h, OrderService parent) {
        super(w, h);
        loadItems();
    }

    public final UiEvent handleEvent(UiEvent event) {
        try {
            if (event.type == 3001) {
                this.repaint2();
            } else if (event.type == 3002) {
                loadItems();
            }
        } catch (Throwable t) {
        }
        // Any failure above is dropped, so the base class still gets every event.
        return super.handleEvent(event);
    }

    /**
     * Rebuilds the list items from the stored positions
     */
    private void loadItems() {
        // The old items and selection are cleared first, so a stale index cannot point into the
        // new list.
        items.setSize(0);
        selectedIndex = -1;
        ConnectionManager connection = ConnectionManager.getInstance();
        int itemCount = connection.positionStore.items.size();
        if (itemCount > 0) {
            for (int k = 0; k < itemCount; k++) {
                Position position = (Position) connection.positionStore.items.elementAt(k);
                addItem(new OrderPanel(position));
            }
        }
        /* Update UI: */
        repaint2();
    }

    public final Position getSelectedPosition() {
        // With no selection (-1) or an index past the list, this returns null.
        if ((selectedIndex < 0) || (selectedIndex >= items.size())) return null;
        else {
            OrderPanel sp = (OrderPanel) items.elementAt(selectedIndex);
            return sp.getModel();
        }
    }

}
