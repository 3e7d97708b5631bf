/*
 * Shows one order's fields as labelled rows in a VisualList and keeps them current from UI events.
 * The constructor builds the rows through loadItems. handleEvent rewrites only the live-rate row
 * on type 0xbb9. On 0xbbb it looks the order up again by confirmation number and rebuilds every
 * row, or shows a message and clears the order when the order list no longer has it. Buy/Sell and
 * Limit/Stop rows carry a trend of 1, -1 or 0 taken from the order's color codes.
 */
package unnamed;

import selroTix.selroTixMain;

public final class OrderDetailsScreen extends VisualList {

	public OrderRecord order;
	private selroTixMain midlet;

	public OrderDetailsScreen(int width, int height, OrderRecord order, selroTixMain midlet) {
		super(width, height);
		this.order  = order;
		this.midlet = midlet;
		this.setTitle("Order details");
		loadItems();
	}

	/**
	 * Maps a color code to 1 (0x4400), -1 (0x440000) or 0 for any other value.
	 */
	private static int trendOfColor (int colorCode) {
		if (colorCode == 0x4400) {
			return 1;
		}
		if ( colorCode == 0x440000 ) {
			return -1;
		}
		return 0;
	}

	/**
	 * Rows are reached later by index, so their order is fixed: 7 is Live rate, 10 Buy/Sell, 11
	 * Limit/Stop. A row added or moved before them shifts those indexes, both here and in
	 * handleEvent.
	 */
	private void loadItems() {
		this.clearItems();
		this.addItem(new PropertyItem("Symbol:", this.order.symbol));
		String orderType = null;
		// Appends a suffix for the order code to orderType2; code 1 and unknown codes show it
		// alone, and codes 2 and 4 both show (Ass).
		switch(this.order.orderCode) {
		case 0:
			orderType = this.order.orderType2 + " (None)";
			break;
		case 3:
			orderType = this.order.orderType2 + " (OCO)";
			break;
		case 2:
			orderType = this.order.orderType2 + " (Ass)";
			break;
		case 8:
			orderType = this.order.orderType2 + " (Ass, INVALID)";
			break;
		case 1:
			orderType = this.order.orderType2;
			break;
		case 4:
			orderType = this.order.orderType2 + " (Ass)";
			break;
		case 5:
			orderType = this.order.orderType2 + " (OCO, INVALID)";
			break;
		case 6:
			orderType = this.order.orderType2 + " (If-Then)";
			break;
		case 7:
			orderType = this.order.orderType2 + " (If-Then, INVALID)";
			break;
		case 9:
			orderType = this.order.orderType2 + " (If-Then OCO)";
			break;
		case 10:
			orderType = this.order.orderType2 + " (If-Then OCO, INVALID)";
			break;
		case 11:
			orderType = this.order.orderType2 + " (INVALID)";
			break;
		case 12:
			orderType = this.order.orderType2 + " (Tr.Stop)";
			break;
		case 13:
			orderType = this.order.orderType2 + " (Ass, Tr.Stop)";
			break;
		default:
			orderType = this.order.orderType2;
			break;
		}
		this.addItem(new PropertyItem("Type:", orderType));
		this.addItem(new PropertyItem("Order date:", ValueParser.formatTimestamp(this.order.orderDate, true)));
		this.addItem(new PropertyItem("Status:", this.order.statusText));
		this.addItem(new PropertyItem("Expiration:", this.order.expiry));
		this.addItem(new PropertyItem("Lots:", Integer.toString(this.order.lots)));
		// The order's digits value is used as the number of decimal digits for price and live
		// rate.
		this.addItem(new PropertyItem("Price:", ValueParser.formatDecimal(this.order.price, this.order.digits)));
		this.addItem(new PropertyItem("Live rate:", ValueParser.formatDecimal(this.order.liveRate, this.order.digits)));
		// Pips always show two decimals, whatever the order's digits.
		this.addItem(new PropertyItem("Pips:", ValueParser.formatDecimal(this.order.pips, 2)));
		this.addItem(new PropertyItem("Tr.points:", Integer.toString(this.order.trailingPoints)));
		this.addItem(new PropertyItem("Buy/Sell:", this.order.sideText));
		((PropertyItem) this.getItem(10)).setValue(this.order.sideText, trendOfColor(this.order.sideColor));
		this.addItem(new PropertyItem("Limit/Stop:", this.order.typeText));
		((PropertyItem) this.getItem(11)).setValue(this.order.typeText, trendOfColor(this.order.typeColor));
		this.addItem(new PropertyItem("Order Ref:", Long.toString(this.order.customerReference)));
		this.addItem(new PropertyItem("Deal Ref:", Long.toString(this.order.customerDealRef)));
		this.addItem(new PropertyItem("Confirm #:", this.order.confirmationNumber));
		this.repaint2();
		return;
	}

	/**
	 * Apply the color instructions to the existing canvas.
	 * 
	 * @param dr
	 *            The <code>DataReader</code> with the instructions for the form
	 */
	public final void applyColor(DataReader dr) {
		super.applyColor(dr);
		// Set after the superclass colors, so the details background overrides the skin background.
		this.backgroundColor = dr.readColor();
	}

	/**
	 * 0xbb9 updates only the live rate in place. 0xbbb rebuilds the details, or drops the order if
	 * the order list no longer has it.
	 */
	public final UiEvent handleEvent(UiEvent message) {
		try {
			// Type 0xbb9 rewrites row 7 only; the other rows keep their loaded values.
			if (message.type == 0xbb9) {
					if (this.order != null) {
						((PropertyItem) this.getItem(7)).setValue(ValueParser
								.formatDecimal(this.order.liveRate,
										this.order.digits));
					}

			} else if (message.type == 0xbbb) {

				// A cleared order and one missing from the list both end here. order stays null
				// afterwards, so later 0xbb9 events skip the update and later 0xbbb events come
				// back to this branch.
				if (this.order == null
						|| ConnectionManager.getInstance().orderList
								.findOrder(this.order.confirmationNumber) == null) {
					DisplayManager.showMessage("Sorry, this order does not exists anymore!", selroTixMain.screen);
					this.order = null;
					selroTixMain.updateOrderMenu(false);
					// Returns at once, so loadItems never runs with a null order.
					return super.handleEvent(message);
				} else {
					// Takes the record as the list now holds it, then rebuilds every row from it.
					this.order = ConnectionManager.getInstance().orderList.findOrder(this.order.confirmationNumber);
					this.loadItems();
				}
			}
		} catch (Throwable ignored) {
		}
		// Any Throwable above is swallowed, so the event still goes on to the superclass.
		return super.handleEvent(message);
	}
}
