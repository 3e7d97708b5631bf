/*
 * Builds and drives an LCDUI form that places or edits an order against an open position, either
 * as a single order or as a one-cancels-other pair. The constructor fills the form, prefilling it
 * from the existing order when one is given, and only then registers itself as item-state and
 * command listener. Each edit to a rate, pips or dollars field sets a mode naming the field that
 * drives the other two. recalcPrimary or recalcSecondary then derives those two from the quote,
 * the position size and the conversion rate. Place turns the fields into a RateRecord and hands it
 * to ConnectionManager.startOrderExecution, while Cancel calls dispose.
 */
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

public final class PositionOrderForm implements CommandListener, ItemStateListener {
  /**
   * commandAction tells Place and Cancel apart by identity, so these exact instances must be the
   * ones added to the form.
   */
  private final Command placeCommand = new Command("Place", Command.OK, 1);
  private final Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);
  private selroTixMain app;

  /**
   * Its symbol, direction, size and average rate feed every recalculation; dispose sets it to
   * null.
   */
  public Position instrument;
  /**
   * Last edited primary field: 1 rate, 2 pips, 3 dollars. recalcPrimary keeps that field and
   * derives the other two, and any other value recalculates nothing.
   */
  private int primaryMode;
  /**
   * Same role for the one-cancels-other leg, with codes 4 rate, 5 pips and 6 dollars, read by
   * recalcSecondary.
   */
  private int secondaryMode;

  public boolean busy = false;

  public Form form;
  public ChoiceGroup orderTypeChoice;
  public StringItem buySellItem;
  public StringItem lotsItem;
  public ChoiceGroup basisChoice;
  public TextField rateField;
  public TextField pipsField;
  public TextField dollarsField;

  /**
   * The five OCO items stay in fields even while off the form, so updateLayout can append them
   * again with their entered values.
   */
  private SectionHeader orBar;
  private StringItem basisLabel;
  private TextField ocoRateField;
  private TextField ocoPipsField;
  private TextField ocoDollarsField;
  
  /**
   * Null for a new order; otherwise it picks the title, prefills the rates and makes Place send
   * kinds 12 and 14 with its reference.
   */
  private RateRecord existingOrder;

  /**
   * Create ASSP order form.
   * 
   * @param app
   *          Parent class.
   * @param instrument
   *          Instrument to create order for.
   * @param existingOrder
   *          Order to edit, or null for a new order.
   */
  public PositionOrderForm(final selroTixMain app, final Position instrument, final RateRecord existingOrder) {

    this.app = app;
    this.instrument = instrument;
    this.existingOrder=existingOrder;

    // create form
    if (this.existingOrder == null) {
      form = new Form("New ASSP order");
    }
    else {
      form = new Form("Edit ASSP order");
    }

    // Instrument name
    form.append(new SectionHeader(this.instrument.symbol, 0));

    // Order type
    orderTypeChoice = new ChoiceGroup("Order type:", ChoiceGroup.POPUP, new String[] { "Single",
      "One cancels other" }, null);
    // Single is preselected, so a new form loses the OCO items once updateLayout runs.
    orderTypeChoice.setSelectedIndex(0, true);
    form.append(orderTypeChoice);

    // Buy/sell
    buySellItem = new StringItem("Buy/Sell:", this.instrument.isLong ? "Sell" : "Buy");
    // The side shown is always opposite to the position: Sell for a long position, Buy for a short
    // one.
    form.append(buySellItem);

    // Lots
    lotsItem = new StringItem("Lots:", ValueParser.formatDecimal(Math.abs(this.instrument.units), 2));
    // Lots shows the size without its sign, so long and short positions of equal size read the
    // same.
    form.append(lotsItem);

    // Basis
    basisChoice = new ChoiceGroup("Order basis:", ChoiceGroup.POPUP, new String[] { "Limit", "Stop Loss" },
        null);
    // Index 0 is Limit and 1 is Stop Loss; the rest of the class tests only the index.
    form.append(basisChoice);

    // Rate and pips
    rateField = new TextField("Order rate:", "0", 10, TextField.DECIMAL);
    if (this.existingOrder != null) {
      // Kind 14 is an OCO edit: basis is forced to Limit and the primary rate shows value when
      // source is T, ratio otherwise.
      if (this.existingOrder.kind == 14) {
        basisChoice.setSelectedIndex(0, true);
        rateField.setString(ValueParser.formatDecimal((this.existingOrder.source != null && "T"
          .equalsIgnoreCase(this.existingOrder.source)) ? this.existingOrder.value : this.existingOrder.ratio,
          this.existingOrder.digits));
      }
      else {
        // equalsIgnoreCase on the literal gives false for a null source, so a missing source
        // selects Stop Loss without throwing.
        basisChoice.setSelectedIndex("T".equalsIgnoreCase(this.existingOrder.source) ? 0 : 1, true);
        rateField.setString(ValueParser.formatDecimal(this.existingOrder.value, this.existingOrder.digits));
      }
    }
    else {
      basisChoice.setSelectedIndex(0, true);
    }
    form.append(rateField);
    // Starts at the limit offset from pipOffset(0); refreshBasis overwrites it for a new order and
    // focusRate recomputes it for an edit.
    pipsField = new TextField("Pips:", ValueParser.formatDecimal(pipOffset(0), 2), 10, TextField.DECIMAL);
    form.append(pipsField);
    dollarsField = new TextField("Dollars:", "0", 10, TextField.DECIMAL);
    form.append(dollarsField);

    // OCO stuff
    orBar = new SectionHeader("OR", SectionHeader.DIVIDER_STYLE);
    // From here to the end are the OCO items, at form indexes 8 to 12, which updateLayout relies
    // on.
    form.append(orBar);
    basisLabel = new StringItem("Order Basis:", ""/*
                                                   * String item , just for
                                                   * presentation
                                                   */);
    form.append(basisLabel);
    ocoRateField = new TextField("Order rate:", "0", 10, TextField.DECIMAL);
    // The OCO rate shows value when source is S and ratio otherwise, the reverse of the primary
    // field's choice.
    if (this.existingOrder != null) {
      ocoRateField.setString(ValueParser.formatDecimal((this.existingOrder.source != null && "S"
        .equalsIgnoreCase(this.existingOrder.source)) ? this.existingOrder.value : this.existingOrder.ratio,
        this.existingOrder.digits));
    }
    form.append(ocoRateField);
    ocoPipsField = new TextField("Pips:", ValueParser.formatDecimal(pipOffset(1), 2), 10, TextField.DECIMAL);
    form.append(ocoPipsField);
    ocoDollarsField = new TextField("Dollars:", "0", 10, TextField.DECIMAL);
    form.append(ocoDollarsField);

    // Adjust UI
    if (this.existingOrder != null) {
      // OCO must be selected before updateLayout so the OCO items stay on the form for an OCO
      // edit.
      if (this.existingOrder.kind == 14) {
        orderTypeChoice.setSelectedIndex(1, true);
      }
      updateLayout();
      // For an edit both legs derive pips and dollars from the given rates instead of resetting to
      // default offsets.
      focusRate();
      focusOcoRate();

      // The label names the basis opposite to the primary one, as refreshBasis does.
      basisLabel.setText(basisChoice.getSelectedIndex() == 0 ? "Stop Loss" : "Limit");
    }
    else {
      updateLayout();

      // A new order gets default pip offsets on both legs, with rates and dollars derived from
      // them.
      refreshBasis();
    }

    form.setItemStateListener(this);
    form.addCommand(placeCommand);
    form.addCommand(cancelCommand);
    form.setCommandListener(this);
  }

  /**
   * Keeps the form at eight items for Single and thirteen for OCO. The size tests make repeated
   * calls harmless, and deleting from index 12 downward keeps each lower index valid, since a
   * delete shifts later items up.
   */
  public void updateLayout() {
    if (orderTypeChoice.getSelectedIndex() == 0) {
      if (form.size() > 8) {
        // note that elements are removed in reverse order
        form.delete(12); // ocoDollarsField
        form.delete(11); // ocoPipsField
        form.delete(10); // ocoRateField
        form.delete(9);  // basisLabel
        form.delete(8);  // orBar
      }
    }
    else {
      if (form.size() < 9) {
        form.append(orBar);
        form.append(basisLabel);
        form.append(ocoRateField);
        form.append(ocoPipsField);
        form.append(ocoDollarsField);
      }
    }
  }

  /**
   * After this the form must not recalculate or place anything, as instrument and app are null.
   */
  public final void dispose() {
    app.closePositionForm();
    instrument = null;
    app = null;
  }

  /**
   * The fields are read after they have been deleted from the form, which works because a deleted
   * LCDUI item keeps its contents.
   */
  public final void commandAction(final Command com, final Displayable dsp) {

    if (com == placeCommand) {

      // Build the order request.

      if (form.size() < 3)
        return;
      // Deleting down to index 1 keeps the header; with the message appended the form has two
      // items, so a second Place returns at the size check.
      for (int i = form.size() - 1; i > 0; i--) {
          form.delete(i);
      }
      form.append("Executing order operation...");

      // Basic stuff
      RateRecord c;

      //new order
      if (this.existingOrder == null) {
        // Basic stuff
        c = new RateRecord();
        // A new order carries no reference; kind 2 is single and 4 is OCO.
        c.label = this.instrument.symbol;

        // Single order
        if (orderTypeChoice.getSelectedIndex() == 0) {
          // Type
          c.kind = 2;

          // Rate and basis
          c.value = ValueParser.parseDouble(rateField.getString());
          // T marks a Limit single order and S a Stop Loss one, the same letters the constructor
          // reads back when editing.
          c.source = basisChoice.getSelectedIndex() == 0 ? "T" : "S";
        }
        // OCO order
        else {
          // Type
          c.kind = 4;

          // Rates
          if (basisChoice.getSelectedIndex() == 0) {
            // Limit 1 is in 'rate' field
            c.low = ValueParser.parseDouble(rateField.getString());
            // low always takes the rate entered for the Limit basis and high the Stop Loss rate,
            // whichever field holds it. Example: basis Stop Loss, rate 1.0950 and OCO rate 1.1050
            // give low 1.1050 and high 1.0950.
            c.high = ValueParser.parseDouble(ocoRateField.getString());
          }
          else {
            c.low = ValueParser.parseDouble(ocoRateField.getString());
            c.high = ValueParser.parseDouble(rateField.getString());
          }
        }

        // Start order submission process
        ConnectionManager.getInstance().startOrderExecution(c);
      }
      //edit existing order
      else {
        // Basic stuff
        c = new RateRecord();
        // An edit copies the existing order's reference. It uses kinds 12 and 14 where a new order
        // uses 2 and 4.
        c.reference = this.existingOrder.reference;
        c.label = this.instrument.symbol;

        // Single order
        if (orderTypeChoice.getSelectedIndex() == 0) {
          // Type
          c.kind = 12;

          // Rate and basis
          c.value = ValueParser.parseDouble(rateField.getString());
          c.source = basisChoice.getSelectedIndex() == 0 ? "T" : "S";
        }
        // OCO order
        else {
          // Type
          c.kind = 14;

          // Rates
          if (basisChoice.getSelectedIndex() == 0) {
            // Limit 1 is in 'rate' field
            c.low = ValueParser.parseDouble(rateField.getString());
            // Same mapping as for a new order, so an edit differs only in kind and reference.
            c.high = ValueParser.parseDouble(ocoRateField.getString());
          }
          else {
            c.low = ValueParser.parseDouble(ocoRateField.getString());
            c.high = ValueParser.parseDouble(rateField.getString());
          }
        }

        // Start order submission process
        ConnectionManager.getInstance().startOrderExecution(c);
      }

    }
    else if (com == cancelCommand) {
      dispose();
    }
  }

  /*
   * @see javax.microedition.lcdui.ItemStateListener#itemStateChanged(javax.microedition.lcdui.Item)
   */
  public final void itemStateChanged(final Item item) {

    // Changing order type re-lays the form and resets both legs to default offsets, discarding
    // typed values.
    if (item == orderTypeChoice) {
      updateLayout();
      refreshBasis();
    }
    else if (item == basisChoice) {
      // A basis change swaps which default offset each leg receives.
      refreshBasis();
    }
    else if (item == rateField) {
      focusRate();
    }
    else if (item == ocoRateField) {
      focusOcoRate();
    }
    else if (item == pipsField) {
      focusPips();
    }
    else if (item == ocoPipsField) {
      focusOcoPips();
    }
    else if (item == dollarsField) {
      // Handled inline with the same pattern as the focus methods: the starred label marks the
      // field that now drives the other two.
      primaryMode = 3;
      rateField.setLabel("Order Rate:");
      pipsField.setLabel("Pips:");
      dollarsField.setLabel("* Dollars:");
      recalcPrimary();
    }
    else if (item == ocoDollarsField) {
      secondaryMode = 6;
      ocoRateField.setLabel("Order Rate:");
      ocoPipsField.setLabel("Pips:");
      ocoDollarsField.setLabel("* Dollars:");
      recalcSecondary();
    }
  }

  /**
   * Makes the rate the driver of the primary leg, then refreshes pips and dollars from it.
   */
  private void focusRate() {
    primaryMode = 1;
    rateField.setLabel("* Order Rate:");
    pipsField.setLabel("Pips:");
    dollarsField.setLabel("Dollars:");
    recalcPrimary();
  }

  private void focusOcoRate() {
    secondaryMode = 4;
    ocoRateField.setLabel("* Order Rate:");
    ocoPipsField.setLabel("Pips:");
    ocoDollarsField.setLabel("Dollars:");
    recalcSecondary();
  }

  private void focusPips() {
    primaryMode = 2;
    rateField.setLabel("Order Rate:");
    pipsField.setLabel("* Pips:");
    dollarsField.setLabel("Dollars:");
    recalcPrimary();
  }

  private void focusOcoPips() {
    secondaryMode = 5;
    ocoRateField.setLabel("Order Rate:");
    ocoPipsField.setLabel("* Pips:");
    ocoDollarsField.setLabel("Dollars:");
    recalcSecondary();
  }

  /**
   * With Limit the primary leg gets the limit offset and the OCO leg the stop offset; with Stop
   * Loss they swap. Values are written with Double.toString, then focusPips and focusOcoPips
   * derive rates and dollars.
   */
  private void refreshBasis() {
    primaryMode = 2;
    secondaryMode = 5;
    if (basisChoice.getSelectedIndex() == 0) {
      // basisLabel names the OCO leg's basis, the opposite of basisChoice.
      basisLabel.setText("Stop Loss");
      pipsField.setString(Double.toString(pipOffset(0)));
      ocoPipsField.setString(Double.toString(pipOffset(1)));
    }
    else {
      basisLabel.setText("Limit");
      pipsField.setString(Double.toString(pipOffset(1)));
      ocoPipsField.setString(Double.toString(pipOffset(0)));
    }

    focusPips();
    focusOcoPips();
  }

  /**
   * Recalculate primary order rate, pips and dollars values.
   */
  public void recalcPrimary() {

    // Lookup instrument
    final ConnectionManager conn = ConnectionManager.getInstance();
    final Quote quote;
    // With no quote for the symbol all three fields are zeroed and the mode is left unchanged.
    if ((quote = conn.pairs.findRateByPair(instrument.symbol)) == null) {
      rateField.setString("0");
      dollarsField.setString("0");
      pipsField.setString("0");
      return;
    }

    // Lot rate
    double lot = Math.abs(instrument.contractPosition / quote.tradeLotSize);

    // Pip rate
    double pipRate = conn.pairs.toUsdRate(quote, instrument.isLong);

    // Open rate
    double base = instrument.averageRate;

    // Base rate for profit
    double baseRate = conn.pairs.getConversionRate(conn.session.baseCurrency, 0);
    // A zero conversion rate is treated as 1 so the division by baseRate stays finite.
    if (baseRate == 0) {
      baseRate = 1;
    }

    // Compute from pips
    if (primaryMode == 2) {
      // Example: base 1.1000, pipFactor 10000, 25 pips gives rate 1.1025. With lot 2, pipRate 10 and baseRate
      // 1, profit is 500; it is -500 for a short position.
      double pips = ValueParser.parseDouble(pipsField.getString());
      double to = pips / quote.pipFactor;
      double profit = pips * lot * pipRate * (instrument.isLong ? 1 : -1) / baseRate;
      // The rate uses the quote's digits, while dollars always get two decimals.
      rateField.setString(ValueParser.formatDecimal(base + to, quote.digits));
      dollarsField.setString(ValueParser.formatDecimal(profit, 2));
    }

    // Compute from dollars
    else if (primaryMode == 3) {
      // Inverse of the pips case. Example: 500 dollars, lot 2, pipRate 10 and baseRate 1 give 25
      // pips long, or -25 short, so base 1.1000 with pipFactor 10000 gives a long rate of 1.1025.
      // A zero lot or pipRate gives infinite or NaN pips, since double division does not throw.
      double profit = ValueParser.parseDouble(dollarsField.getString());
      double pips = profit / lot / pipRate * (instrument.isLong ? 1 : -1) * baseRate;
      double to = pips / quote.pipFactor;
      rateField.setString(ValueParser.formatDecimal(base + to, quote.digits));
      pipsField.setString(ValueParser.formatDecimal(pips, 2));
    }

    // Compute from rate
    else if (primaryMode == 1) {
      // Example: rate 1.0980 against base 1.1000 with pipFactor 10000 is -20 pips; with lot 2,
      // pipRate 10 and baseRate 1 that is -400 dollars long and 400 short.
      double to = ValueParser.parseDouble(rateField.getString());
      double pips = (to - base) * quote.pipFactor;
      double profit = pips * lot * pipRate * (instrument.isLong ? 1 : -1) / baseRate;
      pipsField.setString(ValueParser.formatDecimal(pips, 2));
      dollarsField.setString(ValueParser.formatDecimal(profit, 2));
    }
  }

  /**
   * Recalculate secondary order rate, pips and dollars values.
   */
  public void recalcSecondary() {

    // Lookup instrument
    final ConnectionManager conn = ConnectionManager.getInstance();
    final Quote quote;
    // Mirrors recalcPrimary on the OCO fields with the same formulas; only the fields and mode
    // codes 4 to 6 differ.
    if ((quote = conn.pairs.findRateByPair(instrument.symbol)) == null) {
      ocoRateField.setString("0");
      ocoDollarsField.setString("0");
      ocoPipsField.setString("0");
      return;
    }

    // Lot rate
    double lot = Math.abs(instrument.contractPosition / quote.tradeLotSize);

    // Pip rate
    double pipRate = conn.pairs.toUsdRate(quote, instrument.isLong);

    // Open rate
    double base = instrument.averageRate;

    // Base rate for profit
    double baseRate = conn.pairs.getConversionRate(conn.session.baseCurrency, 0);
    if (baseRate == 0) {
      baseRate = 1;
    }

    // Compute from pips
    if (secondaryMode == 5) {
      double pips = ValueParser.parseDouble(ocoPipsField.getString());
      double to = pips / quote.pipFactor;
      double profit = pips * lot * pipRate * (instrument.isLong ? 1 : -1) / baseRate;
      ocoRateField.setString(ValueParser.formatDecimal(base + to, quote.digits));
      ocoDollarsField.setString(ValueParser.formatDecimal(profit, 2));
    }

    // Compute from dollars
    else if (secondaryMode == 6) {
      double profit = ValueParser.parseDouble(ocoDollarsField.getString());
      double pips = profit / lot / pipRate * (instrument.isLong ? 1 : -1) * baseRate;
      double to = pips / quote.pipFactor;
      ocoRateField.setString(ValueParser.formatDecimal(base + to, quote.digits));
      ocoPipsField.setString(ValueParser.formatDecimal(pips, 2));
    }

    // Compute from rate
    else if (secondaryMode == 4) {
      double to = ValueParser.parseDouble(ocoRateField.getString());
      double pips = (to - base) * quote.pipFactor;
      double profit = pips * lot * pipRate * (instrument.isLong ? 1 : -1) / baseRate;
      ocoPipsField.setString(ValueParser.formatDecimal(pips, 2));
      ocoDollarsField.setString(ValueParser.formatDecimal(profit, 2));
    }
  }

  /**
   * Get pip offset for order placement.
   * 
   * @param index
   *          Index of limit order: 0 - limit, 1 - stop.
   * @return Pip offset value.
   */
  private double pipOffset(final int index) {

    // The sign follows the position: long gives plus limit and minus stop, short gives minus limit
    // and plus stop. With positive settings the limit offset therefore yields positive dollars and
    // the stop offset negative dollars in recalcPrimary for either direction.
    double pips;
    if (index == 0) {
      pips = instrument.isLong ? 1 : -1;
      pips *= ConnectionManager.getOpipsLimit();
    }
    else {
      pips = instrument.isLong ? -1 : 1;
      pips *= ConnectionManager.getOpipsStop();
    }

    return pips;
  }
}
