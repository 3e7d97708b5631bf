/*
 * A list screen showing eight label/value rows for one quote, each formatted with the quote's
 * digits except the spread, which uses two decimals. handleEvent handles event type 3001 by
 * rewriting every row from the same Quote object, giving bid and ask a direction as well, and
 * repainting. Every event is then passed on to the superclass.
 */
package unnamed;

public final class RateDetailsScreen extends VisualList {

    private Quote rate;

    public RateDetailsScreen(int width, int height, Quote rate) {
		super(width, height);
		this.rate = rate;
		setTitle("Rate details: "+rate.pairName);
    	// The rows are addressed by index 0 to 7 in handleEvent, so adding or reordering a row
    	// here must be mirrored there.
    	addItem(new PropertyItem("Bid:", ValueParser.formatDecimal(rate.bid, rate.digits)));
    	addItem(new PropertyItem("Ask:", ValueParser.formatDecimal(rate.ask, rate.digits)));
    	// The spread comes from getSpreadPips and always shows two decimals, unlike the price
    	// rows.
    	addItem(new PropertyItem("Spread:", ValueParser.formatDecimal(rate.getSpreadPips(), 2)));
    	addItem(new PropertyItem("High:", ValueParser.formatDecimal(rate.highPrice, rate.digits)));
    	addItem(new PropertyItem("Low:", ValueParser.formatDecimal(rate.lowPrice, rate.digits)));
    	// The Close row is filled from the change field, both here and at index 5 in handleEvent.
    	addItem(new PropertyItem("Close:", ValueParser.formatDecimal(rate.change, rate.digits)));
    	addItem(new PropertyItem("Lots:", Integer.toString(rate.lotStep)));
    	addItem(new PropertyItem("Lot Size:", Integer.toString(rate.tradeLotSize)));
		repaint2();
	}

    public final void applyColor(DataReader reader) {
		super.applyColor(reader);
		// Set after the superclass colors, so the details background overrides the skin background.
		backgroundColor = reader.readDetailsBackgroundColor();
	}

    public final UiEvent handleEvent(UiEvent event) {
        // Any Throwable from the casts or the formatting is caught, so a failed refresh still
        // reaches the superclass handler below.
        try {
            // Type 3001 triggers a refresh. The values are read again from the held Quote, so they
            // reflect whatever has changed in that object since it was built.
            if (event.type == 3001) {
            	((PropertyItem)getItem(0)).setValue(ValueParser.formatDecimal(rate.bid, rate.digits), rate.bidDirection());
            	((PropertyItem)getItem(1)).setValue(ValueParser.formatDecimal(rate.ask, rate.digits), rate.askDirection());
            	((PropertyItem)getItem(2)).setValue(ValueParser.formatDecimal(rate.getSpreadPips(), 2));
            	((PropertyItem)getItem(3)).setValue(ValueParser.formatDecimal(rate.highPrice, rate.digits));
            	((PropertyItem)getItem(4)).setValue(ValueParser.formatDecimal(rate.lowPrice, rate.digits));
            	((PropertyItem)getItem(5)).setValue(ValueParser.formatDecimal(rate.change, rate.digits));
            	((PropertyItem)getItem(6)).setValue(Integer.toString(rate.lotStep));
            	((PropertyItem)getItem(7)).setValue(Integer.toString(rate.tradeLotSize));
        		repaint2();
        	}
        } catch (Throwable t) {
        }
    	
    	// Every event reaches the superclass, whether or not it was a refresh.
    	return super.handleEvent(event);
    }

}
