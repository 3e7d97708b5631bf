/*
 * Keeps the open positions read from XML and derives their profit figures and the account's margin
 * totals. parse fills the list from events of type 2 named PositionBlotter. updateProfits prices
 * each position against the matching Quote in ConnectionManager's rate list and writes the totals
 * into the shared AccountInfo session. findPosition looks a position up by symbol.
 */
package unnamed;

/**
 * Holds <c>Position</c> instances of the opened deals
 * 
 *
 */
public final class PositionList {
	/**
	 * The internal list members, for keeping <c>Position</c> instances.
	 */
	public java.util.Vector items = new java.util.Vector(0);

	/**
	 * Returns true for any non-null container, even when no position was read. A bad entry is
	 * skipped silently, and a failing scan keeps the positions read so far.
	 */
	final boolean parse(XmlParser container) {
	    int event;
	    XmlParser cursor;
	    Position row;
	    event = 0;
	    this.items.removeAllElements();
	    if(container == null) {
	        return false;
	    }
	    try {
	        cursor = ValueParser.cloneDocument(container);
	        do {
	            event = cursor.next();
	            if(event == 1) {
	                break;
	            }
	            if(cursor.getEventType() == 2 && "PositionBlotter".equalsIgnoreCase(cursor
	                    .getName())) {
	                try {
	                    row = new Position(cursor);
	                    this.items.addElement(row);
	                } catch(Exception exception2) {
	                }
	            }
	        } while(true);
	    } catch(Exception exception) {
	    }
	    this.items.trimToSize();
	    System.out.println((new StringBuffer("Positions: ")).append(
	            this.items.size()).append(" items").toString());
	    return true;
	}

	/**
	 * Update rates for every opened position
	 * Calculate Total P/L value
	 */
	final void updateProfits() {
		Position position;
		RateList rateList;
		AccountInfo accountInfo;
		rateList    = ConnectionManager.getInstance().pairs;
		accountInfo = ConnectionManager.getInstance().session;
		// With no rates or no positions it returns before touching the account, so the account
		// totals keep their previous values.
		if(rateList.rates.size() <= 0) {
			return;
		}
		double rate_usd_ask = rateList.getConversionRate(accountInfo.baseCurrency, 0);
		double rate_usd_bid = rateList.getConversionRate(accountInfo.baseCurrency, 1);
		double total_unrealized_profit = 0.0D;
		double open_position_sum = 0.0D;
		int items_count = this.items.size();
		if(this.items.size() <= 0) {
			return;
		}

		for(int i = 0; i < items_count; i++) {
			position = (Position) this.items.elementAt(i);
			// openPosition sums the absolute base values of all positions, including those with no
			// matching quote.
			open_position_sum += Math.abs(position.baseCurrencyValue);
			Quote currentQuote;
			if((currentQuote = rateList.findRateByPair(position.symbol)) != null) {
				double currentClosePrice;
				// Short positions (negative units) are valued at ask, all others at bid.
				if(position.units < 0) {
					currentClosePrice = currentQuote.ask;
				} else {
					currentClosePrice = currentQuote.bid;
				}
				double priceDifference = currentClosePrice - position.averageRate;
				position.precision    = currentQuote.digits;
				// The sign makes pips positive when the price moves in the position's favour: a
				// short at 1.2500 with ask 1.2480 and pipFactor 10000 gives (1.2480 - 1.2500) *
				// 10000 * -1 = 20.
				position.pips  = priceDifference * currentQuote.pipFactor * (position.units >= 0 ? 1 : -1);
				if(rate_usd_bid != 0.0D) {
					// Profit is pips times absolute units times the quote's toUsdRate, divided by
					// the bid conversion rate; a zero rate gives 0 instead of dividing.
					position.unrealizedPnl = (position.pips * Math.abs(position.units) * rateList.toUsdRate(currentQuote, position.units > 0)) / rate_usd_bid ;
				} else {
					position.unrealizedPnl = 0.0D;
				}
				total_unrealized_profit += position.unrealizedPnl;
			}
		}
		accountInfo.openPosition     = open_position_sum;
		accountInfo.unrealizedProfit = total_unrealized_profit;
		accountInfo.marginBalance    = accountInfo.postedMargin + accountInfo.realizedProfit + accountInfo.unrealizedProfit;
		// Scales marginBalance by 100/marginFactor and the ask rate; e.g. balance 1000, factor 2
		// and rate 1 give 50000. A zero result falls back to totalAvailable.
		accountInfo.freeMargin       = accountInfo.marginBalance * (100.0D / accountInfo.marginFactor) * rate_usd_ask;
		if(accountInfo.freeMargin == 0.0D) {
			accountInfo.freeMargin = accountInfo.totalAvailable;
		}
		accountInfo.maxDeal = accountInfo.freeMargin - accountInfo.openPosition ;
		return;
	}

	/**
	 * Locate position by Pair name
	 * @param pairName The name of the pair
	 * @return Either the found position or a null value
	 */
	public final Position findPosition(String pairName) {
		int count;
		Position position;
		// Names that StringUtil.isEmpty rejects give null; the match ignores case and the first
		// matching position is returned.
		if(StringUtil.isEmpty(pairName)) {
			return null;
		}
		count = this.items.size();
		if(this.items.size() <= 0) {
			return null;
		}
		for(int i = 0; i < count; i++) {
			if((position = (Position) this.items.elementAt(i)).symbol
					.equalsIgnoreCase(pairName)) {
				return position;
			}
		}
		return null;
	}
}
