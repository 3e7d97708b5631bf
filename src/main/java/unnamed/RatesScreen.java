package unnamed;

/**
 * List view of the subscribed rates, one RateItem per subscribed pair.
 */
public final class RatesScreen extends VisualList {

    public RatesScreen(int width, int height, OrderService settings) {
        super(width, height);
        rebuild();
    }

    public final UiEvent handleEvent(UiEvent event) {
        try {
            // Event 3001 (rate tick) only repaints. Events 3000, 3016 and 3017 change the pairs or
            // the subscription, so the rows are rebuilt.
            if (event.type == 3001) {
                repaint2();
            } else if (event.type == 3000 || event.type == 3016 || event.type == 3017) {
                rebuild();
            }
        } catch (Throwable t) {
        }
        return super.handleEvent(event);
    }

    /**
     * Rebuilds the rows from the subscribed pairs and clears the selection.
     */
    private void rebuild() {
        items.setSize(0);
        selectedIndex = -1;
        ConnectionManager connection = ConnectionManager.getInstance();
        int count = connection.pairs.rates.size();
        for (int i = 0; i < count; i++) {
            Quote rate = (Quote) connection.pairs.rates.elementAt(i);
            if (rate.subscribed) {
                addItem(new RateItem(rate));
            }
        }
        repaint2();
    }

    /**
     * @return The rate of the selected row, or null when nothing is selected.
     */
    public final Quote getSelectedRate() {
        if ((selectedIndex < 0) || (selectedIndex >= items.size())) return null;
        return ((RateItem) items.elementAt(selectedIndex)).getRate();
    }
}
