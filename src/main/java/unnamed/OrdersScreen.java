package unnamed;

/**
 * Represents a list of Orders.
 * 
 *
 */
public final class OrdersScreen extends VisualList {
	// Constructor
    public OrdersScreen(int width, int height, OrderService owner) {
        super(width, height);
        this.loadItems();
    }
    
    /**
     * 0xbb9 only repaints, while 0xbbb rebuilds the rows from the order list. Throwables are
     * ignored so the event always reaches the superclass.
     */
    public final UiEvent handleEvent(UiEvent message) {
        try {
            if(message.type == 0xbb9) {
                this.repaint2();
            } else if(message.type == 0xbbb) {
                loadItems();
            }
        } catch(Throwable ignored) {
        }
        return super.handleEvent( message );
    }

	/**
	 * Rebuilds one row per stored order and clears the selection, since old indexes may no longer
	 * match.
	 */
	private void loadItems() {
		OrderRowView row;
		int orderIndex;
		int count;
		this.items.setSize(0);
		this.selectedIndex = -1;
		ConnectionManager connection = ConnectionManager.getInstance();
		if((count = connection.orderList.orders.size()) > 0) {
			for(orderIndex = 0; orderIndex < count; orderIndex++) {
				row = new OrderRowView((OrderRecord) connection.orderList.orders.elementAt(orderIndex));
				this.addItem(row);
			}

		}
		this.repaint2();
	}
	
	/**
	 * @return The order which is currently selected
	 */
	public final OrderRecord getSelectedOrder() {
		if(this.selectedIndex >= 0 && this.selectedIndex < this.items.size()) {
			return ((OrderRowView) this.items.elementAt(this.selectedIndex)).getOrder();
		} else {
			return null;
		}
	}
}
