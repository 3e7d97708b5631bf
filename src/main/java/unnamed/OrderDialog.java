/*
 * Form for entering a new order or amending an existing one. The order rate and pips fields are
 * kept in step, and whichever was edited last is marked with an asterisk and drives the other.
 * calculateFields measures both against the selected pair's ask for a buy or bid for a sell. Place
 * replaces the controls with a progress line and builds a RateRecord for
 * ConnectionManager.startOrderExecution, while Cancel closes the form through the application.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

import selroTix.selroTixMain;

public class OrderDialog extends Form
implements CommandListener, ItemStateListener {
	private static Command placeCommand = new Command("Place", Command.OK, 1);
	private static Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
	
	private selroTixMain app;
	private ConnectionManager session;

	private String symbol;
	protected Quote pair;
	private boolean refreshing = false;
	
	private ChoiceGroup symbolChoice;
	protected ChoiceGroup expiryChoice;
	protected SectionHeader headerItem;
	private ChoiceGroup buySellChoice;
	protected TextField lotsField;
	
	protected ChoiceGroup basisChoice;
	protected TextField rateField;
	protected TextField pipsField;

	/**
	 * Selects which field drives the calculation: 1 means the rate drives the pips, 2 means the
	 * pips drive the rate, and 0 means neither has been chosen yet.
	 */
	private int editMode = 0;
	protected RateRecord existingOrder;

	public OrderDialog(String title, selroTixMain parent, String pairName, RateRecord existingOrder) {
		super(title);
		addCommand(placeCommand);
		addCommand(cancelCommand);
		setItemStateListener(this);
		setCommandListener(this);
		
		this.app = parent;
		this.pair = null;
		this.session = ConnectionManager.getInstance();
		this.symbol = pairName;
		this.existingOrder = existingOrder;
		
		// When amending, the symbol comes from the existing order and overrides the pairName argument.
		if (this.existingOrder != null) {
			this.symbol = this.existingOrder.label;
		}
		
		refreshing = false;
		createControls();
		
		// An amendment keeps the order's own rate and derives the pips from it. A new order
		// instead starts from the default limit or stop pip offset and derives the rate.
		if (this.existingOrder != null) 
			onRateChanged();
		else
			onBasisChanged();
		onPairChanged();
	}
	
	protected void createControls() {
		// When amending, the list holds only the order's label, so the symbol cannot be changed.
		symbolChoice = new ChoiceGroup("Symbol", ChoiceGroup.POPUP, OrderDialog.buildPairNames(existingOrder), null);
		if (symbol != null) selectSymbol(symbol);
		append(symbolChoice);
		pair = session.pairs.findRateByPair(symbol);
		
		expiryChoice = new ChoiceGroup("Expire", ChoiceGroup.POPUP, new String[] {"EOD", "GTC"}, null);
		append(expiryChoice);
		
		createHeader();
		
		buySellChoice =new ChoiceGroup("Buy/Sell",  ChoiceGroup.POPUP, new String[] {"Buy", "Sell"}, null);
		if (existingOrder != null) {
			if (existingOrder.unit.equals("B"))
				buySellChoice.setSelectedIndex(0, true);
			else
				buySellChoice.setSelectedIndex(1, true);
		}
		append(buySellChoice);
		lotsField = new TextField("Lots", "1", 10, TextField.NUMERIC);
		// Lots are shown without sign, so a stored lot count of -3 appears as 3.
		if (existingOrder != null) lotsField.setString(Integer.toString(Math.abs(existingOrder.lots)));
		append(lotsField);		

		basisChoice = new ChoiceGroup("Order Basis", ChoiceGroup.POPUP, new String[] {"Limit", "Stop"}, null);
		if (existingOrder != null) {
			// Basis "T" maps to Limit at index 0; any other value maps to Stop.
			if (existingOrder.source.equalsIgnoreCase("T"))
				basisChoice.setSelectedIndex(0, true);
			else
				basisChoice.setSelectedIndex(1, true);
		}
		append(basisChoice);
		rateField = new TextField("Order Rate", "0", 10, TextField.DECIMAL);
		if (existingOrder != null) rateField.setString(ValueParser.formatDecimal(existingOrder.value, existingOrder.digits));
		append(rateField);
		pipsField = new TextField("Pips", "0", 10, TextField.DECIMAL);
		append(pipsField);
	}

	protected void createHeader() {
		headerItem = new SectionHeader("Main", SectionHeader.DIVIDER_STYLE);
		append(headerItem);
	}

	private void selectSymbol(String name) {
		for (int i = 0; i < symbolChoice.size(); i++) {
			if (symbolChoice.getString(i).equalsIgnoreCase(name)) {
				symbolChoice.setSelectedIndex(i, true);
				break;
			}
		}
	}

	public void commandAction(Command cmd, Displayable d) {
		if (cmd == cancelCommand) {
			dispose();
		} else if (cmd == placeCommand) {
			// The full form has more than one item. After the first press it holds only the
			// progress line, so further presses do nothing until rebuildItems restores the
			// controls.
			if (size() >= 2) {
				for (int i = size() - 1; i >= 0; --i)
					delete(i);
				append("Executing order operation...");
				if (existingOrder != null)
					amendOrder();
				else
					placeOrder();
			}
		}
	}

	/**
	 * Closes the form through the application and then drops all references. The dialog should not
	 * be used again afterwards.
	 */
	public void dispose() {
		app.closeOrderForm();
		
		app = null;
		session = null;
		symbol = null;
		pair = null;
		
		symbolChoice = null;
		expiryChoice = null;
		headerItem = null;
		buySellChoice = null;
		lotsField = null;
		basisChoice = null;
		rateField = null;
		pipsField = null;
	}

	/**
	 * Deletes the progress line at index 0 and re-appends the controls in the same order
	 * createControls uses.
	 */
	public void rebuildItems() {
		delete(0);
		append(symbolChoice);
		append(expiryChoice);
		append(headerItem);
		append(buySellChoice);
		append(lotsField);
		append(basisChoice);
		append(rateField);
		append(pipsField);
	}
	
	protected void amendOrder() {
		RateRecord r = new RateRecord();
		r.label = pair.pairName;
		r.reference = existingOrder.reference;
		r.lots = ValueParser.parseInt(lotsField.getString());
		r.value = ValueParser.parseDouble(rateField.getString());
		double pips = ValueParser.parseDouble(pipsField.getString());
		// Kind 11 with the original reference marks an amendment; placeOrder sends kind 1 with no
		// reference.
		r.kind = 11;
		r.unit = isBuy() ? "B" : "S"; // Buy/Sell
		r.source = basisChoice.getSelectedIndex() == 0 ? "T" : "S"; // Limit/Stop
		r.expiry = expiryChoice.getSelectedIndex() == 0 ? "EOD" : "GTC";
		
		ConnectionManager session = ConnectionManager.getInstance();
		session.startOrderExecution(r);
	}
	
	protected void placeOrder() {
		RateRecord r = new RateRecord();
		r.label = pair.pairName;
		r.lots = ValueParser.parseInt(lotsField.getString());
		r.value = ValueParser.parseDouble(rateField.getString());
		double pips = ValueParser.parseDouble(pipsField.getString());
		r.kind = 1;
		r.unit = isBuy() ? "B" : "S"; // Buy/Sell
		r.source = basisChoice.getSelectedIndex() == 0 ? "T"  : "S"; // Limit/Stop
		r.expiry = expiryChoice.getSelectedIndex() == 0 ? "EOD" : "GTC";
		
		ConnectionManager session = ConnectionManager.getInstance();
		session.startOrderExecution(r);
	}
	
	public void itemStateChanged(Item item) {
		if (item == symbolChoice)
			onPairChanged();
		else if (item == buySellChoice) {
			System.out.println("notifyBuySellChanged");
			onBasisChanged();
		} else if (item == lotsField) {
			System.out.println("notifyLotsChanged");
			calculateFields();
		} else if (item == basisChoice) {
			onBasisChanged();
		} else if (item == rateField) {
			onRateChanged();
		} else if (item == pipsField)
			onPipsChanged();
	}

	private void onPipsChanged() {
		System.out.println("notifyPipChanged");
		editMode = 2;
		pipsField.setLabel("* Pips");
		rateField.setLabel("Order rate");
		calculateFields();
	}

	private void onRateChanged() {
		System.out.println("notifyOrderRateChanged");
		editMode = 1;
		pipsField.setLabel("Pips");
		rateField.setLabel("* Order rate");
		calculateFields();
	}

	/**
	 * Writes the default pip offset for the chosen basis and side, then switches to pips-driven
	 * mode so the rate is recomputed from it.
	 */
	private void onBasisChanged() {
		System.out.println("notifyOrderBasisChanged");
		editMode = 2;
		if (basisChoice.getSelectedIndex() == 0) {
			pipsField.setString(Double.toString(OrderDialog.getPipValue(0, isBuy())));
		} else {
			pipsField.setString(Double.toString(OrderDialog.getPipValue(1, isBuy())));
		}		
		onPipsChanged();
	}

	private void onPairChanged() {
		System.out.println("notifyPairChanged");
		// An empty symbol list (no pairs subscribed) has no selection and leaves pair as it is.
		if (existingOrder == null && symbolChoice.getSelectedIndex() >= 0)
			pair = session.pairs.findRateByPair(symbolChoice.getString(symbolChoice.getSelectedIndex()));
		calculateFields();
	}

	/**
	 * In pips mode the rate is the market rate plus pips divided by pipFactor. For example, with
	 * ask 1.2500, pipFactor 10000 and -20 pips on a buy, the rate is 1.2480, formatted to the
	 * pair's digits. In rate mode the reverse applies: (rate - market) times pipFactor, shown to 2
	 * decimals. Nothing happens while no pair is resolved.
	 */
	protected void calculateFields() {
		System.out.println("calculateFields");
		
		if (pair != null) {
			double rate = isBuy() ? pair.ask : pair.bid;
			if (editMode == 2) { // pips
				double pips = ValueParser.parseDouble(pipsField.getString());
				double points = pips / pair.pipFactor;
				System.out.println(new StringBuffer().append("SELECTED_PIPS: ").append(pips).append(" points: ").append(points).append(" Rate: ").append(rate).toString());
				rateField.setString(ValueParser.formatDecimal(rate + points, pair.digits));
			} else if (editMode == 1) {
				double rate1 = ValueParser.parseDouble(rateField.getString());
				double points = rate1 - rate;
				double pips = points * pair.pipFactor;
				System.out.println(new StringBuffer().append("SELECTED_RATE: ").append(rate1).append(" points: ").append(points).append(" Pips: ").append(pips).toString());				
				pipsField.setString(ValueParser.formatDecimal(pips, 2));
			}
		}
	}

	/**
	 * Uses two passes over the pair list: the first counts subscribed quotes to size the array
	 * exactly, and the second fills the array in list order.
	 */
	private static String[] buildPairNames(RateRecord r) {
		ConnectionManager manager = ConnectionManager.getInstance();

		if (r == null) {
			RateList list = manager.pairs;
			int c = list.rates.size();
			int qc = 0;
			for (int i = 0; i < c; i++)
				if (((Quote)manager.pairs.rates.elementAt(i)).subscribed)
					qc++;
			String[] names = new String[qc];

			int ni = 0;
			for (int i = 0; i< c; i++) {
				Quote q = (Quote)manager.pairs.rates.elementAt(i);
				if (q.subscribed)
					names[ni++] = q.pairName;
			}
			return names;
		} else 
			return new String[] { r.label };
	}

	protected final boolean isBuy() {
		return (buySellChoice.getSelectedIndex() == 0);
	}

	/**
	 * A limit order sits on the favourable side of the market, so it is negative pips for a buy
	 * and positive for a sell. A stop order is the opposite. Both offsets come from the
	 * ConnectionManager settings.
	 */
	protected static double getPipValue(int idx, boolean isBuy) {
		double pips;
		if (idx == 0) // limit
			pips = (isBuy ? -1 : 1) * ConnectionManager.getOpipsLimit(); 
		else 
			pips = (isBuy ? 1 : -1) * ConnectionManager.getOpipsStop();
		return pips;
	}

	/**
	 * The refreshing flag skips a recalculation while another is in progress. Exceptions are
	 * swallowed so that a bad field value cannot escape to the caller.
	 */
	public final void recalculate() {
		if (!refreshing) {
			synchronized (this) {
				refreshing = true;
			}
			try {
				calculateFields();
			} catch (Exception e) {}
			synchronized (this) {
				refreshing = false;
			}
		}
	}


}
