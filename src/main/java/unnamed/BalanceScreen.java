package unnamed;

/**
 * Account balance view: one AccountInfoBar per account field.
 */
public final class BalanceScreen extends VisualList {

    public BalanceScreen(int width, int height, OrderService settings) {
        super(width, height);
        ConnectionManager connection = ConnectionManager.getInstance();
        for (int field = 0; field <= 9; field++) {
            addItem(new AccountInfoBar(connection, field));
        }
    }

    public final UiEvent handleEvent(UiEvent event) {
        // The bars read the session when painted, so margin (3010), positions (3002) and rate
        // (3001) updates only repaint.
        if (event.type == 3010 || event.type == 3002 || event.type == 3001) {
            repaint2();
        }
        return super.handleEvent(event);
    }
}
