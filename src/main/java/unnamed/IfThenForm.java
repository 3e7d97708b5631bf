/*
 * Order form for an IF/THEN pair of orders: the inherited OCO layout gets IF and THEN headers, and
 * both legs go into one RateRecord handed to ConnectionManager.startOrderExecution, kind 5 to
 * place and kind 15 to amend. calculateSecondLeg keeps the THEN leg's rate and its pip distance
 * from the IF rate in step, deriving whichever one ocoMode says was not edited.
 */
package unnamed;

import javax.microedition.lcdui.Form;

import selroTix.selroTixMain;

public class IfThenForm extends OcoOrderForm
{
    /**
     * In ocoMode 2 the pips are the input: with pipFactor 10000, 25 pips are 0.0025 points, so an
     * IF rate of 1.1000 gives 1.1025, rounded to the pair's digits. In ocoMode 1 the THEN rate is
     * the input: 1.1050 against 1.1000 is 0.0050 points, shown as 50.00 pips. A negative distance
     * gives a rate below the IF rate or negative pips. Any other mode, or no pair, changes
     * nothing.
     */
    protected final void calculateSecondLeg() {
		System.out.println("calculateFieldsIFTHEN");
        if (this.pair != null) {
            double basisRate = ValueParser.parseDouble(this.rateField.getString());
			if (super.ocoMode == 2) {
                double pips = ValueParser.parseDouble(super.pipsField2.getString());
				double points = pips / this.pair.pipFactor;
				System.out.println("SELECTED_PIPS: " + pips + " points: " + points + " Rate: " + basisRate);
				super.orderRateField.setString(ValueParser.formatDecimal(basisRate + points, this.pair.digits));
			} else if (super.ocoMode == 1) {
                double orderRate = ValueParser.parseDouble(super.orderRateField.getString());
				double points = orderRate - basisRate;
				double pips = points * this.pair.pipFactor;
				System.out.println("SELECTED_RATE: " + orderRate + " points: " + points + " Pips: " + pips);
				super.pipsField2.setString(ValueParser.formatDecimal(pips, 2));
            }
        }
    }

    public IfThenForm(String title, selroTixMain midlet, String pairName, RateRecord orderRecord) {
        super(title, midlet, pairName, orderRecord);
    }

    protected final void appendOcoHeader() {
        super.ocoHeader = new SectionHeader("THEN", SectionHeader.DIVIDER_STYLE);
		super.append(super.ocoHeader);
    }

    protected void placeOrder() {
        // RateRecord fields are reused here: lots holds the IF lots, value the IF rate, lots1
        // and ratio the THEN lots and rate.
        RateRecord record = new RateRecord(); 
        record.label = this.pair.pairName;
        record.lots = ValueParser.parseInt(this.lotsField.getString());
        record.value = ValueParser.parseDouble(this.rateField.getString());
        ValueParser.parseDouble(this.pipsField.getString());
        record.kind = 5;
		record.unit = isBuy() ? "B" : "S";
		// Index 0 of each basis choice maps to "T" and any other index to "S"; expiry index 0 maps
		// to EOD and any other to GTC.
		record.source = this.basisChoice.getSelectedIndex() == 0 ? "T" : "S";
		record.expiry = this.expiryChoice.getSelectedIndex() == 0 ? "EOD" : "GTC";
        record.lots1 = ValueParser.parseInt(super.lotsField2.getString());
        record.ratio = ValueParser.parseDouble(super.orderRateField.getString());
        ValueParser.parseDouble(super.pipsField2.getString());
		// The THEN leg's side comes from isOcoBuy(), not from isBuy().
		record.target = isOcoBuy() ? "B" : "S";
		record.code = super.basisChoice2.getSelectedIndex() == 0 ? "T" : "S";
		ConnectionManager cm = ConnectionManager.getInstance();
        cm.startOrderExecution(record);
    }

    /**
     * Same record as placeOrder, but kind 15, and it carries the existing order's reference to
     * identify it.
     */
    protected void amendOrder() {
        RateRecord record = new RateRecord();
		// existingOrder must be set, or this line throws before anything is sent.
		record.reference = this.existingOrder.reference;
        record.label = this.pair.pairName;
        record.lots = ValueParser.parseInt(this.lotsField.getString());
        record.value = ValueParser.parseDouble(this.rateField.getString());
        ValueParser.parseDouble(this.pipsField.getString());
        record.kind = 15;
		record.unit = isBuy() ? "B" : "S";
		record.source = this.basisChoice.getSelectedIndex() == 0 ? "T" : "S";
		record.expiry = this.expiryChoice.getSelectedIndex() == 0 ? "EOD" : "GTC";
        record.lots1 = ValueParser.parseInt(super.lotsField2.getString());
        record.ratio = ValueParser.parseDouble(super.orderRateField.getString());
        ValueParser.parseDouble(super.pipsField2.getString());
		record.target = isOcoBuy() ? "B" : "S";
		record.code = super.basisChoice2.getSelectedIndex() == 0 ? "T" : "S";
		ConnectionManager cm = ConnectionManager.getInstance();
        cm.startOrderExecution(record);
    }

    /**
     * Supplies the IF header above the first leg, matching the THEN header that appendOcoHeader
     * adds.
     */
    protected final void createHeader() {
		this.headerItem = new SectionHeader("IF", SectionHeader.DIVIDER_STYLE);
		super.append(this.headerItem);
    }
}
