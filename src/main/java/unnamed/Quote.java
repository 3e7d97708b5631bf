package unnamed;

/**
 * Price data of a currency pair: pair name, symbol, bid and ask with their
 * previous values, and subscription state.
 */
public final class Quote {
   public String symbol;

   public String pairName;
   public double bid;
   public double ask;
   public double highPrice;
   public double lowPrice;
   public int digits;     // the exact number of digits.

   public double change;

   private double previousBid = 0;
   private double previousAsk = 0;

   public int lotStep;
   public double pipFactor;
   public boolean canUnsubscribe;      // can the user unsubscribe
   public boolean subscribed;          // whether we're subcribed.
   public boolean wasSubscribed;

   public int tradeLotSize, orderLotSize;

   public Quote() {
      previousBid = previousAsk = lowPrice = highPrice = change = bid = 0;
      // setDigits(-1) is rejected, so digits keeps its default of 0.
      setAsk( 0 );
      setDigits( -1 );
      pipFactor = 0d;
      lotStep = 1;
      pairName = symbol = "";
      canUnsubscribe = true;
      wasSubscribed = subscribed = false;
      tradeLotSize = orderLotSize = 1;
   }

   /**
    * Reads until the document ends (1) or the PRODUCTSUBSCRIPTIONBLOTTER end tag. Tag names are
    * matched ignoring case, and unknown tags are skipped.
    */
   public Quote( XmlParser p ) {
      this();

      // A null parser is rejected with a clearer message than an NPE.
      if ( p == null ) {
         throw new IllegalArgumentException( "Parser is null" );
      }

      try {

         int token;

         while ( true ) {

            token = p.next();

            // Document ends.
            if ( token == 1 ) {
               break;
            }

            token = p.getEventType();
            if ( token == 2 ) { // start tag

               // The following code stores values as soon as they are available.
               final String tagName = p.getName();
               final String tagValue = p.nextText();

               if ( "cccyPair".equalsIgnoreCase( tagName ) ) {
                  pairName = tagValue;
               }

               else if ( "cCounterPair".equalsIgnoreCase( tagName ) ||
                         "cContractPair".equalsIgnoreCase( tagName ) ) {
                  // ignored
               }
               else if ( "bsubscribe".equalsIgnoreCase( tagName ) ) {
                  // wasSubscribed keeps the state as received.
                  wasSubscribed = subscribed = ValueParser.parseBoolean( tagValue );
               }
               else if ( "bcanUnscribe".equalsIgnoreCase( tagName ) ) {
                  canUnsubscribe = ValueParser.parseBoolean( tagValue );
               }
            }
            else if ( token == 3 ) { // end tag
               // Stop at the end of the subscription node.
               if ( "PRODUCTSUBSCRIPTIONBLOTTER".equalsIgnoreCase( p.getName() ) ) {
                  break;
               }
            }
         }

      }
      catch ( Exception ex ) {
         // Any parse failure is rethrown as IllegalArgumentException carrying the original text.
         throw new IllegalArgumentException( ex.toString() );
      }

      // A pair name is required.
      if ( StringUtil.isEmpty( pairName ) ) {
         throw new IllegalArgumentException( "Invalid data" );
      }
   }

   public final boolean hasPrice() {
      return !StringUtil.isEmpty( symbol );
   }

   /**
   * Store the bid price, keeping the previous one - internal method.
   */
   public final void setBid( double newBid ) {
      // Each call moves the current value into the previous one. Two calls with the same price
      // make the direction 0.
      previousBid = bid;
      bid = newBid;
   }

   /**
   * Store the ask value, keeping the previous one - internal method.
   */
   public final void setAsk( double newAsk ) {
      previousAsk = ask;
      ask = newAsk;
   }

   /** Sets the number of digits (decimals) for this quote.
      * Decimals must be greater than or equal to zero, lower than 20.
      */
   public final void setDigits( int decimals ) {
      // Out-of-range values leave digits unchanged.
      if ( decimals < 0 || decimals >= 20 ) {
         return;
      }

      digits = decimals;
   }

   /**
   * pipFactor must have been previously set.
   * @return the current spread multiplied by pipFactor.
   */
   public final double getSpreadPips() {
      // Example: ask 1.2345, bid 1.2343 and a pipFactor of 10000 give 2 pips.
      return (ask - bid) * pipFactor;
   }

   /** Get the trend of the ask price
   * @return zero (same price), positive (price goes up) or negative (price goes
   * down) */
   public final int askDirection() {
      return ask > previousAsk ? 1 : ask < previousAsk ? -1 : 0;
   }

   /** Get the trend of the bid price
   * @return zero (same price), positive (price goes up) or negative (price goes
   * down) */
   public final int bidDirection() {
      return bid > previousBid ? 1 : bid < previousBid ? -1 : 0;
   }

   public final String formatBid() {
      return ValueParser.formatDecimal( bid, digits );
   }
}
