/*
 * Extends the order dialog with a second, one-cancels-other leg: side, lots, basis, order rate and
 * pips controls appended after the base controls. ocoMode records whether the order rate (1) or
 * the pips (2) was set last, and calculateSecondLeg derives the other field from the pair's ask
 * for a buy or its bid for a sell. itemStateChanged routes each edit to a handler that sets the
 * mode, stars the driving field's label and recalculates. placeOrder and amendOrder copy both legs
 * into one RateRecord and pass it to ConnectionManager.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import selroTix.selroTixMain;

public class OcoOrderForm extends OrderDialog {

    protected SectionHeader ocoHeader;
    private ChoiceGroup sideChoice;
    protected TextField lotsField2;
    protected ChoiceGroup basisChoice2;
    protected TextField orderRateField;
    protected TextField pipsField2;

    /**
     * Zero means neither field drives yet, and in that state calculateSecondLeg changes neither
     * field.
     */
    protected int ocoMode = 0;

    protected void calculateFields() {    
    	super.calculateFields();
        
        calculateSecondLeg();
    }

    /** Calculates the other OCO field from the one the user just set. */
    protected void calculateSecondLeg() {
        System.out.println("calculateFieldsOCO");
        // Without a pair there is no bid or ask to measure from, so both fields stay as they are.
        if (pair == null) return;

    	double rate = (isOcoBuy() ? pair.ask : pair.bid), points;
        
    	if(ocoMode == 2) {
    		double pips = ValueParser.parseDouble(pipsField2.getString());
    		// Pips are converted to a price offset. For example, pipFactor 10000 and 20 pips give
    		// 0.002, so an ask of 1.2500 yields an order rate of 1.2520, formatted to the pair's
    		// digits.
    		points = pips / pair.pipFactor;
    		System.out.println("SELECTED_PIPS: " + pips + " points: " + points + " Rate: " + rate);
    		orderRateField.setString(ValueParser.formatDecimal(rate + points, pair.digits));
    	}
        else
    	if(ocoMode == 1){
    		double orderRate = ValueParser.parseDouble(orderRateField.getString());
    		// The offset is signed. For example, an order rate of 1.2480 against a bid of 1.2500
    		// gives -0.002, which is -20.00 pips at pipFactor 10000.
    		points = orderRate - rate;
    		double pips = points * pair.pipFactor;
    		System.out.println("SELECTED_RATE: " + orderRate + " points: " + points + " Pips: " + pips);
    		pipsField2.setString(ValueParser.formatDecimal(pips, 2));
    	}
    }
    
    protected void createControls() {
    	super.createControls();

        appendOcoHeader();
    	
    	sideChoice = new ChoiceGroup("Buy/Sell", Choice.POPUP, 
    	        new String[]{"Buy", "Sell"}, null);
        
        // The existing order's target "B" selects Buy, and any other value selects Sell. A new
        // order defaults to Sell.
        if (existingOrder != null) {
            if (existingOrder.target.equalsIgnoreCase("B"))
                sideChoice.setSelectedIndex(0, true);
            else
                sideChoice.setSelectedIndex(1, true);            
        }  else {
            sideChoice.setSelectedIndex(1, true);
        }
        	
    	append(sideChoice);

    	lotsField2 = new TextField("Lots", "1", 10, TextField.NUMERIC);
        // The absolute value is taken so a negative stored lot count shows as positive.
        if (existingOrder != null)
            lotsField2.setString(Integer.toString(Math.abs(existingOrder.lots1)));
    	append(lotsField2);
    	
    	basisChoice2 = new ChoiceGroup("Order Basis", Choice.POPUP, 
    	        new String[]{"Limit", "Stop"}, null);
        if (existingOrder != null) {
            // Code "T" maps to Limit and anything else to Stop, which matches the encoding
            // placeOrder writes. A new order defaults to Stop.
            if (existingOrder.code.equalsIgnoreCase("T"))
                basisChoice2.setSelectedIndex(0, true);
            else
                basisChoice2.setSelectedIndex(1, true);
        }
        else
            basisChoice2.setSelectedIndex(1, true);

    	append(basisChoice2);

    	orderRateField = new TextField("Order Rate", "0", 10, TextField.DECIMAL);
    	if (existingOrder != null) 
            orderRateField.setString(ValueParser.formatDecimal(existingOrder.ratio, existingOrder.digits));
        append(orderRateField);

        // This field is not filled from the existing order. The constructor's handler call derives
        // it from the rate or from the basis.
        pipsField2 = new TextField("Pips", "0", 10, TextField.DECIMAL);
        append(pipsField2);
    }

    protected void appendOcoHeader() {
    	ocoHeader = new SectionHeader("OR", SectionHeader.DIVIDER_STYLE);
    	append(ocoHeader);
    }
    
    public void itemStateChanged(Item item) {
        super.itemStateChanged(item);

        if (item == sideChoice) { // Buy/Sell
            System.out.println("notifyBuySellOCOChanged");
            // The side change goes through the basis handler because the default pip value depends
            // on both basis and side.
            onOrderBasisOcoChanged();
        } else
        if (item == lotsField2) { // lotsField
            System.out.println("notifyLotsOCOChanged");
            // Lots does not change ocoMode. The recalculation reuses whichever field was driving.
            calculateSecondLeg();
        } else
        if (item == basisChoice2) { // basis
            onOrderBasisOcoChanged();
        } else
        if (item == orderRateField) { // rate from oco.
            onOrderRateOcoChanged();
        } else
        if (item == pipsField2) { // pips
            onOcoPipsChanged();
        }
    }

    private void onOcoPipsChanged() {
        System.out.println("notifyPipsOCOChanged");

        ocoMode = 2;
        // The asterisk marks the field that currently drives the calculation.
        // onOrderRateOcoChanged moves it to the rate.
        pipsField2.setLabel("* Pips");
        orderRateField.setLabel("Order rate");
        calculateSecondLeg();
    }

    private void onOrderRateOcoChanged() {
        System.out.println("notifyOrderRateOCOChanged");

        ocoMode = 1;
        pipsField2.setLabel("Pips");
        orderRateField.setLabel("* Order rate");
        calculateSecondLeg();
    }

    private void onOrderBasisOcoChanged() {
        System.out.println("notifyOrderBasisOCOChanged");

        ocoMode = 2;
        // The basis index is passed straight through, 0 for Limit and 1 for Stop. The resulting
        // pip value then drives the order rate through onOcoPipsChanged.
        if (basisChoice2.getSelectedIndex() == 0)
            pipsField2.setString(Double.toString(getPipValue(0, isOcoBuy())));
        else
            pipsField2.setString(Double.toString(getPipValue(1, isOcoBuy())));

        onOcoPipsChanged();
    }

    final protected boolean isOcoBuy() {
        return sideChoice.getSelectedIndex() == 0;
    }

    protected void placeOrder() {
    	RateRecord o = new RateRecord();
        o.label = pair.pairName;
        o.lots = ValueParser.parseInt(lotsField.getString());
        o.value = ValueParser.parseDouble(rateField.getString());
        ValueParser.parseDouble(pipsField.getString());
        // Kind 3 places a new order. amendOrder sends 13 with the existing order's reference.
        o.kind = 3;
        o.unit = isBuy() ? "B" : "S";
        o.source = (basisChoice.getSelectedIndex() == 0 ? "T" : "S");
        o.expiry = (expiryChoice.getSelectedIndex() == 0 ? "EOD" : "GTC");
        
        // The second leg goes into lots1, ratio, target and code, beside the first leg's fields,
        // in the same record.
        o.lots1 = ValueParser.parseInt(lotsField2.getString());
        o.ratio = ValueParser.parseDouble(orderRateField.getString());
        ValueParser.parseDouble(pipsField2.getString());
        o.target = isOcoBuy() ? "B" : "S";
        o.code = (basisChoice2.getSelectedIndex() == 0 ? "T" : "S");
        
        ConnectionManager.getInstance().startOrderExecution(o);
    }

    protected void amendOrder() {
        RateRecord o = new RateRecord();
        o.reference = existingOrder.reference;
        o.label = pair.pairName;
        o.lots = ValueParser.parseInt(lotsField.getString());
        o.value = ValueParser.parseDouble(rateField.getString());
        ValueParser.parseDouble(pipsField.getString());
        o.kind = 13;
        o.unit = isBuy() ? "B" : "S";
        o.source = (basisChoice.getSelectedIndex() == 0 ? "T" : "S");
        o.expiry = (expiryChoice.getSelectedIndex() == 0 ? "EOD" : "GTC");
        
        o.lots1 = ValueParser.parseInt(lotsField2.getString());
        o.ratio = ValueParser.parseDouble(orderRateField.getString());
        ValueParser.parseDouble(pipsField2.getString());
        o.target = isOcoBuy() ? "B" : "S";
        o.code = (basisChoice2.getSelectedIndex() == 0 ? "T" : "S");
        
        ConnectionManager.getInstance().startOrderExecution(o);
    }

    /**
     * Re-appends the same items in the order createControls built them, after the base items, so
     * the form layout stays the same.
     */
    public void rebuildItems() {
        super.rebuildItems();
        append(ocoHeader);
        append(sideChoice);
        append(lotsField2);
        append(basisChoice2);
        append(orderRateField);
        append(pipsField2);
    }
    
    public OcoOrderForm(String title, selroTixMain midlet, String pairName, RateRecord existingOrder) {
        super(title, midlet, pairName, existingOrder);

        // An existing order starts in rate mode, so its stored rate is kept and the pips are
        // derived from it. A new order seeds the pips from the default basis instead.
        if (this.existingOrder != null) {
            onOrderRateOcoChanged();
        } else {
            onOrderBasisOcoChanged();
        }
    }

    public void dispose() {
        super.dispose();
        // The fields are cleared after the superclass dispose, so any later use of them fails
        // instead of touching stale items.
        ocoHeader = null;
        sideChoice = null;
        lotsField2 = null;
        basisChoice2 = null;
        orderRateField = null;
        pipsField2 = null;
    }
}
