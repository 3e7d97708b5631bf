package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import selroTix.selroTixMain;

/** 
 * Representation of the Deal window.
 * 
 *
 */
public final class InstantOrderForm implements CommandListener, ItemStateListener{

	    /**
		 * The command which will execute the order. 
		 */
		private final Command dealCommand = new Command("Deal",  Command.OK, 1);
		/**
		 * This command closes the form.
		 */
		private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

	    /**
		 * Current pair.
		 */
		private String symbol;

		/**
		 * The main MIDlet class.
		 */
		private selroTixMain  midlet;
		
		/**
		 * Visualization element.
		 */
		public  Form form;
		
		/**
		 * Choice box for the available pairs.
		 */
		private ChoiceGroup  symbolChoice;
		
		/**
		 * Choice box for Buy and Sell operation.
		 */
		private ChoiceGroup  operationChoice;
		
		/**
		 * Text field where the amount of the deal has to entered.
		 */
		private TextField    lotsField;
		
		/**
		 * Text item for the bid price. 
		 */
		private StringItem   bidItem;
		
		/**
		 * Text item for the ask price.
		 */
		private StringItem   askItem;
	
		// Constructor
		/**
		 * Create the window.
		 * @param midlet The main MIDlet class
		 * @param pair_name Current quote symbol
		 */
		public InstantOrderForm(selroTixMain midlet, String pair_name) {
			// Items are appended in this order: symbol, bid, ask, lots, operation. refreshRates
			// comes after both price items exist because it returns early while either is null.
			super();
			this.midlet = midlet;
			this.symbol = pair_name;
			this.form = new Form("New Deal");
			selectSymbol();
			this.bidItem = new StringItem("Bid:", "0");
			this.form.append(this.bidItem);
			this.askItem = new StringItem("Ask:", "0");
			this.form.append(this.askItem);
			refreshRates();
			this.lotsField = new TextField("Lots:", "0", 10, TextField.DECIMAL);
			// Sets the lots to the pair's lot step before the field is shown.
			refreshLots();
			this.form.append(this.lotsField);
			this.operationChoice = new ChoiceGroup("Operation", ChoiceGroup.EXCLUSIVE, new String[] { "Buy", "Sell" }, null);
			this.form.append(this.operationChoice);
			this.form.addCommand( this.dealCommand );
			this.form.addCommand( this.cancelCommand );
			this.form.setCommandListener( this );
			this.form.setItemStateListener(this);
		}
		/**
		 * Loop through all quotes and add all
		 * those symbols that are subscribed.
		 * 
		 * @return The string array that holds the currency pair names.
		 */
		private static String[] symbolNames() {
			ConnectionManager connectionManager = ConnectionManager.getInstance();
			Quote current;
			RateList ratesList = (connectionManager.pairs);
			int n = ratesList.rates.size();
			int i;
			int count;
			count = 0;
			// This first pass only counts.
			for(i = 0; i < n; i++) {
				current =(Quote) (connectionManager.pairs).rates.elementAt(i);
				if (current.subscribed) {
					count++;
				}
			}
			String[] result = new String[count];
			count = 0;
			for(i = 0; i < n; i++) {
				current = (Quote) (connectionManager.pairs).rates.elementAt(i);
				if (current.subscribed) {
					result[count++] = current.pairName;
				}
			}
			return result;
		}
		
		/**
		 * Selects the current instance symbol and also displays the possible 
		 * symbols in the instrument choice box.
		 */
		private void selectSymbol() {
			this.symbolChoice = new ChoiceGroup("Symbol", ChoiceGroup.POPUP , symbolNames(), null);
			String currentSymbolName;
			for(int i = 0; i < this.symbolChoice.size(); i++) {
				currentSymbolName = this.symbolChoice.getString(i);
				if (currentSymbolName.equalsIgnoreCase(this.symbol)) {
					this.symbolChoice.setSelectedIndex(i, true);
					break;
				}
			}
			this.form.append(this.symbolChoice);
		}
		
		/**
		 * Refresh the information since new data has arrived.
		 */
		public final void refreshRates() {

			try {
				Quote pair;
				pair = ConnectionManager.getInstance().pairs.findRateByPair(this.symbol);
				if (pair == null ||
					this.askItem == null ||
					this.bidItem == null) {
					return;
				}
				this.bidItem.setText(pair.formatBid());
				this.askItem.setText(ValueParser.formatDecimal(pair.ask, pair.digits));
			} catch (Exception ignored) {				
			}
		}

		/**
		 * Use the information from the form to start a new deal.
		 */
		public final void commandAction(Command cmd, Displayable disp) {
			if(cmd == this.dealCommand) {
				ConnectionManager connectionManager;
				Quote quote;
				connectionManager = ConnectionManager.getInstance();
				if((quote = connectionManager.pairs.findRateByPair(this.symbol)) != null) {
					boolean isBuy;
					int num_lots;
					String side;
					double price;
					// Index 0 is "Buy", following the order of the operation choices.
					isBuy     = this.operationChoice.isSelected(0);
					num_lots  = ValueParser.parseInt(this.lotsField.getString());
					side      = isBuy ? "B" : "S";
					// A buy is placed at the ask and a sell at the bid.
					price     = isBuy ? quote.ask : quote.bid;
					connectionManager.startDealPlace(quote, side, num_lots, price);
				}
				// Remove the form and refer to the previous screen
				this.dispose();
			} else if(cmd == this.cancelCommand) {
				this.dispose();
			}
		}

		/**
		 * Cleanup the resources and remove itself from the screen.
		 */
		private void dispose() {
			selroTixMain.closeInstantOrder();
			this.symbol           = null;
			this.midlet           = null;
			this.form             = null;
			this.symbolChoice     = null;
			this.operationChoice  = null;
			this.lotsField        = null;
			this.bidItem          = null;
			this.askItem          = null;
		}

		/**
		 * When a new rate is selected then the volume should be reset to its original default value.
		 */
		private void refreshLots() {
			Quote quote;
			quote = ConnectionManager.getInstance().pairs.findRateByPair(this.symbol);
			if(quote != null && this.lotsField != null) {
				this.lotsField.setString(Integer.toString(quote.lotStep));
			}
			this.refreshRates();
		}

		/**
		 * Only a change of symbol is handled; edits to the other items are read when the deal
		 * command runs.
		 */
		public final void itemStateChanged(Item item) {
			if(item == this.symbolChoice) {
				this.symbol = this.symbolChoice.getString(this.symbolChoice.getSelectedIndex());
				refreshLots();
			}
		}
	    
}
