/*
 * Holds the quote list and answers lookups on it. parseRates fills it from
 * PRODUCTSUBSCRIPTIONBLOTTER elements, or on update only refreshes subscription flags, and then
 * sorts it subscribed-first by pair name; parsePairSettings afterwards overrides lot sizes per
 * pair. toUsdRate and getConversionRate derive USD values by finding a direct or inverse USD pair
 * in the same list, so they depend on those pairs having been loaded.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class RateList {
    public Vector rates = new Vector(0);

    final boolean parseRates(XmlParser source, boolean isUpdate) {
        // A full load starts from an empty list, even when source turns out to be null and false
        // is returned.
        if (!isUpdate) {
            this.rates.removeAllElements();
        }
        if (source == null) {
            return false;
        }
        int tradeLotSize = ConnectionManager.getInstance().session.tradeLotSize;
        int orderLotSize = ConnectionManager.getInstance().session.orderLotSize;
        try {
            XmlParser parser = ValueParser.cloneDocument(source);
			// Walks every event until next() returns 1, the end of the document in XmlPull
			// numbering; 2 is a start tag.
			while (parser.next() != 1) {
				if (parser.getEventType() == 2 && "PRODUCTSUBSCRIPTIONBLOTTER".equalsIgnoreCase(parser.getName())) {
                    try {
                        Quote rate = new Quote(parser);
						// An update only copies subscription flags onto quotes already listed
						// under the same pair name; quotes not yet listed are dropped, and lot
						// sizes stay as they are.
						if (isUpdate) {
                            Quote existing;
                            if ((existing = findRateByPair(rate.pairName)) != null) {
                                existing.subscribed = rate.subscribed;
                                existing.wasSubscribed = rate.wasSubscribed;
								existing.canUnsubscribe = rate.canUnsubscribe;
                            }
						} else {
                            // New quotes take their lot sizes from the session; parsePairSettings
                            // may replace them per pair.
                            rate.tradeLotSize = tradeLotSize;
                            rate.orderLotSize = orderLotSize;
                            this.rates.addElement(rate);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e2) {
        }
        // shell sort: subscribed rates first, then by pair name
        this.rates.trimToSize();
        Vector collection = this.rates;
        int length = collection.size();
        // Gap sequence 1, 4, 13, 40 and so on, starting at the first gap at or above the size: 10
        // quotes give 13, then passes with 4 and 1. The final pass with gap 0 compares each quote
        // with itself and moves nothing.
        int h = 1;
        do {
            h = 3 * h + 1;
        } while (h < length);
        do {
            h /= 3;
            for (int i = h; i < length; i++) {
                Quote v = (Quote) collection.elementAt(i);
                int j = i;
                while (j >= h) {
                    int k = h;
                    Quote v2 = (Quote) collection.elementAt(j - k);
                    Quote other = v;
                    Quote thisFragment = v2;
                    int comparison;
                    // When flags differ, the earlier quote moves back only if it is unsubscribed,
                    // which pushes subscribed quotes to the front; equal flags fall back to
                    // case-sensitive pairName order. A tie stops the shift, so equal keys keep
                    // their order.
                    if (v2.subscribed != other.subscribed) {
                        comparison = (!thisFragment.subscribed || other.subscribed) ? 1 : -1;
                    } else {
                        comparison = thisFragment.pairName.compareTo(other.pairName);
                    }
                    if (comparison > 0) {
                        collection.setElementAt((Quote) collection.elementAt(j - h), j);
                        j -= h;
                    } else {
                        break;
                    }
                }
                collection.setElementAt(v, j);
            }
        } while (h > 0);
        System.out.println("Rates parsed: " + this.rates.size() + " items");
		return this.rates.size() > 0;
    }

    /**
     * Each PairSettings element is read child by child up to its own end tag. Returns false if any
     * element names no listed pair or fails to parse, but the remaining elements are still
     * applied. Sizes that end at 0 or below, including missing tags, leave the quote's current lot
     * size.
     */
    final boolean parsePairSettings(XmlParser source) {
        if (source == null) {
            return false;
        }
        boolean success = true;
        try {
            XmlParser parser = ValueParser.cloneDocument(source);
            while (parser.next() != 1) {
                if (parser.getEventType() == 2 && "PairSettings".equalsIgnoreCase(parser.getName())) {
                    try {
                        String pairName = null;
                        int tradeLotSize = 0;
                        int orderLotSize = 0;
                        while (parser.next() != 1) {
                            int type = parser.getEventType();
                            if (type == 2) { // Tag
                                String name = parser.getName();
                                String value = parser.nextText();
                                if ("cCcyPair".equalsIgnoreCase(name)) {
                                    pairName = value;
                                } else if ("deTradeSize".equalsIgnoreCase(name)) {
                                    tradeLotSize = ValueParser.parseInt(value);
                                } else if ("deOrderSize".equalsIgnoreCase(name)) {
                                    orderLotSize = ValueParser.parseInt(value);
                                }
                            } else if (type == 3 && "PairSettings".equalsIgnoreCase(parser.getName())) { // End Tag
                                break;
                            }
                        }
                        Quote rate = findRateByPair(pairName);
                        if (rate != null) {
                            if (tradeLotSize > 0) {
                                rate.tradeLotSize = tradeLotSize;
                            }
                            if (orderLotSize > 0) {
                                rate.orderLotSize = orderLotSize;
                            }
                        } else {
                            success = false;
                        }
                    } catch (Exception e) {
                        success = false;
                    }
                }
            }
        } catch (Exception e2) {
            success = false;
        }
        return success;
    }

    /**
     * Gives the USD value of one pip for a trade lot, taking the quote currency as the text after
     * the first four characters of pairName, so names must have the XXX/YYY form. EUR/USD with lot
     * 100000 and pipFactor 10000 gives 10. EUR/JPY looks up USD/JPY: at 150 with pipFactor 100 it
     * gives 100000 / 150 / 100 = 6.67. Failing that, YYY/USD is multiplied instead; with neither
     * found the value stays in the quote currency. A lot size of 0 counts as 1; convertSpread
     * picks the bid, otherwise the ask.
     */
    public final double toUsdRate(Quote rate, boolean convertSpread) {
        if (rate == null) {
            return 1.0d;
        }
        double result = 1.0d;
        int positionSize = rate.tradeLotSize;
        if (positionSize == 0) {
            positionSize = 1;
        }
        String other = rate.pairName.substring(4);
        try {
            if ("USD".equalsIgnoreCase(other)) {
                double d = (double) positionSize;
                double d2 = rate.pipFactor;
                result = d / d2;
            } else {
                Quote base = findRateByPair("USD/" + other);
                if (base != null) {
                    double d2 = 1.0d;
                    double d3 = convertSpread ? base.bid : base.ask;
                    double d = (d2 / d3) * ((double) positionSize);
                    d2 = rate.pipFactor;
                    result = d / d2;
                } else {
                    Quote quote = findRateByPair(other + "/USD");
                    if (quote != null) {
                        double d4 = convertSpread ? quote.bid : quote.ask;
                        double d = d4 * ((double) positionSize);
                        d4 = rate.pipFactor;
                        result = d / d4;
                    } else {
                        double d5 = (double) positionSize;
                        double pipFactor = rate.pipFactor;
                        result = d5 / pipFactor;
                    }
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns how many USD one unit of the currency code is worth: priceType 0 uses the mid price,
     * above 0 the bid, below 0 the ask. A direct CCY/USD quote is used as is, otherwise the
     * inverse of USD/CCY, so a USD/JPY bid of 150 gives 1/150. A zero price or no matching pair
     * gives 0.
     */
    public final double getConversionRate(String pair, int priceType) {
        if ("USD".equalsIgnoreCase(pair)) {
            return 1.0d;
        }
        String pairName = pair + "/USD";
        Quote rate = findRateByPair(pairName);
        if (rate != null) {
            double midPrice = (rate.bid + rate.ask) / 2.0d;
            if (priceType == 0) {
                return midPrice;
            } else if (priceType > 0) {
                return rate.bid;
            } else {
                return rate.ask;
            }
        } else {
            Quote conversionRate = findRateByPair("USD/" + pair);
            if (conversionRate != null) {
                double midPrice = (conversionRate.bid + conversionRate.ask) / 2.0d;

                if (priceType == 0) {
                    if (midPrice != 0.0d) {
                        return 1.0d / midPrice;
                    } else {
                        return 0.0d;
                    }
                } else if (priceType > 0) {
                    if (conversionRate.bid != 0.0d) {
                        return 1.0d / conversionRate.bid;
                    } else {
                        return 0.0d;
                    }
                } else if (conversionRate.ask != 0.0d) {
                    return 1.0d / conversionRate.ask;
                } else {
                    return 0.0d;
                }
            } else {
                return 0.0d;
            }
        }
    }

    /**
     * Case-insensitive match on pairName that returns the first hit; a null or empty name finds
     * nothing.
     */
    public final Quote findRateByPair(String pairName) {
        if (StringUtil.isEmpty(pairName)) {
            return null;
        }
        if (this.rates != null) {
            Enumeration rateList = this.rates.elements();
            while (rateList.hasMoreElements()) {
                Quote rate = (Quote) rateList.nextElement();
                if (pairName.equalsIgnoreCase(rate.pairName)) {
                    return rate;
                }
            }
        }
        return null;
    }

    /**
     * Same search as findRateByPair, compared against symbol instead of pairName.
     */
    public final Quote findRateByName(String pairName) {
        if (StringUtil.isEmpty(pairName)) {
            return null;
        }
        if (this.rates != null) {
            Enumeration rateList = this.rates.elements();
            while (rateList.hasMoreElements()) {
                Quote rate = (Quote) rateList.nextElement();
                if (pairName.equalsIgnoreCase(rate.symbol)) {
                    return rate;
                }
            }
        }
        return null;
    }

    /**
     * Joins pairs flagged wasSubscribed, not subscribed, into a comma list with no trailing comma,
     * such as EUR/USD,GBP/USD; an empty list or no flagged pairs give an empty string.
     */
    public final String getSelectedRatesText() {
        if (this.rates.size() <= 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        Enumeration rateList = this.rates.elements();
        while (rateList.hasMoreElements()) {
            Quote rate = (Quote) rateList.nextElement();
            if (rate.wasSubscribed) {
                String pairName = rate.pairName;
                if (!StringUtil.isEmpty(pairName)) {
                    sb.append(pairName);
                    sb.append(",");
                }
            }
        }
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ',') {
            sb.deleteCharAt(sb.length() - 1);
        }
        System.out.println("Selected rates: " + sb.toString());
        return sb.toString();
    }

    public final int countSelected() {
        int count = 0;
        for (int i = 0; i < this.rates.size(); i++) {
            if (((Quote) this.rates.elementAt(i)).subscribed) {
                count++;
            }
        }
        return count;
    }

    /**
     * index counts only subscribed quotes, so 0 is the first subscribed one, and an index past the
     * last gives null. After parseRates sorts the list, this matches the plain position for as
     * long as the flags are unchanged.
     */
    public final Quote getSelectedRate(int index) {
        int count = 0;
        for (int i = 0; i < this.rates.size(); i++) {
            Quote rate = (Quote) this.rates.elementAt(i);
            if (rate.subscribed) {
                if (count == index) {
                    return rate;
                }
                count++;
            }
        }
        return null;
    }

    /**
     * Out-of-range indexes give null instead of throwing.
     */
    public final Quote getRateAt(int index) {
        if (index < 0 || index >= this.rates.size()) {
            return null;
        }
        return (Quote) this.rates.elementAt(index);
    }
}
