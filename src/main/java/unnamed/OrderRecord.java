/*
 * Builds one order entry from an XML stream. The constructor reads tag texts into fields until it
 * reaches the end of the OrderBlotter element or the end of the input. It then checks that the
 * symbol, confirmation number and order type are present, and derives the OCO and GTC flags, the
 * lot count and an order code from what was read.
 */
package unnamed;

public final class OrderRecord extends TradeRecord {
	/**
	 * Customer order reference number of the entry
	 */
	public long customerReference = 0;
	
	/**
	 * Is oco contract
	 */
	public boolean oco;
	
	/**
	 * Trade size.
	 */
	private int contractValue  = 0;
	
	public double price = 0;
	
	/**
	 * Order date
	 */
	public String orderDate = null;
	
	/**
	 * Confirmation number
	 */
	public String confirmationNumber = null;
	
	/**
	 * Order type
	 */
	public String orderType2 = null;
	
	/**
	 * Expiry
	 */
	public String expiry = null;
	
	public boolean aspEnabled;
	
	public int trailingPoints = 0;
	
	public long customerDealRef = 0;
	
	public boolean gtc;
	
	public int lots = 0;

	public double pips = 0;
	
	public double liveRate = 0;
	
	public int orderCode = 0;
	
	/**
	 * Decimal digits of the pair's rates
	 */
	public int digits = 0;
	
	public OrderRecord(XmlParser p) {
		if (p == null) throw new IllegalArgumentException("Parser is null");
		try {
			// The loop ends on event type 1, or early on a type-3 event named OrderBlotter. Only
			// type-2 events have their text read. Tags not listed, and NumericPrice, are read and
			// discarded.
			while (p.next() != 1) {
				int etype = p.getEventType();
				if (etype == 3) {
					if ("OrderBlotter".equalsIgnoreCase(p.getName()))
						break;
					continue;
				}
				if (etype != 2) continue;
	
				String tag = p.getName();
				String val = p.nextText();
	
				if ("CustomerOrderReference".equalsIgnoreCase(tag))
					customerReference = ValueParser.parseLong(val);
				else if ("Symbol".equalsIgnoreCase(tag))
					symbol = val;
				else if ("ConfirmationNumber".equalsIgnoreCase(tag))
					confirmationNumber = val;
				else if ("BuySell".equalsIgnoreCase(tag))
					setSide(val);
				else if ("ContractValue".equalsIgnoreCase(tag))
					contractValue  = ValueParser.parseInt(val);
				else if ("Price".equalsIgnoreCase(tag))
					price = ValueParser.parseDouble(val);
				else if ("OrderDate".equalsIgnoreCase(tag))
					orderDate = val;
				else if ("OrderType".equalsIgnoreCase(tag))
					orderType2 = val;
				else if ("OrderBasis".equalsIgnoreCase(tag))
					this.setOrderType(val);
				else if ("Expiry".equalsIgnoreCase(tag))
					expiry = val;
				else if ("OrderStatus".equalsIgnoreCase(tag))
					this.setStatus(val);
				else if ("NumericPrice".equalsIgnoreCase(tag))
					;
				else if ("ASSP".equalsIgnoreCase(tag))
					aspEnabled = ValueParser.parseBoolean(val);
				else if ("TrailingPoints".equalsIgnoreCase(tag))
					trailingPoints  = ValueParser.parseInt(val);
				else if ("CustomerDealRef".equalsIgnoreCase(tag))
					customerDealRef = ValueParser.parseLong(val);
			}
		} catch (Exception e) {
			// Any read or number-parse failure is rethrown as IllegalArgumentException carrying
			// the original exception's text.
			throw new IllegalArgumentException(e.toString());
		}
		
		if (StringUtil.isEmpty(symbol) || StringUtil.isEmpty(confirmationNumber) 
				|| StringUtil.isEmpty(orderType2))
			throw new IllegalArgumentException("Invalid data");
		
		oco = "OCO".equalsIgnoreCase(orderType2);
		gtc = "GTC".equalsIgnoreCase(expiry);
		Quote quote = ConnectionManager.getInstance().pairs.findRateByPair(symbol);
		// Lots are the contract value divided by the pair's order lot size, truncated. For
		// example, 250000 with a lot size of 100000 gives 2. An unknown symbol gives 0.
		lots = (quote == null) ? 0 : (int)(contractValue  / quote.orderLotSize);
		pips = 0;
		liveRate = 0;
		digits = 2;
		// The codes are: 1 for a plain order, 2 for ASSP, 3 for OCO, and 4 for OCO with ASSP.
		orderCode = oco ? 
				(aspEnabled ? 4 : 3) :
					(aspEnabled ? 2 : 1);
	}
}
