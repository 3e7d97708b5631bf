/*
 * Shows one open position as a fixed list of label and value rows and keeps it current through
 * events. loadItems builds the rows from the position and from the quote found for its symbol
 * among the connection's pairs. Event 3001 rewrites the profit/loss and live bid/ask rows in place
 * by index. Event 3002 rebuilds every row if the position store still holds the symbol; otherwise
 * it shows a message and drops the position, so later refreshes do nothing. Exceptions in both
 * branches are swallowed, and the event is always passed on to the list base class.
 */
package unnamed;

import selroTix.selroTixMain;

public final class PositionDetailsScreen extends VisualList {

   private Position position;

   public PositionDetailsScreen( int width, int height, Position position ) {
      super( width, height );
      this.position = position;
      setTitle( "Position details" );
      loadItems();
   }

   /**
    * Row order is fixed: handleEvent refreshes rows 5 (profit/loss), 8 (bid) and 9 (ask) by
    * index.
    */
   private void loadItems() {
      clearItems();
      PropertyItem item;

      addItem( item = new PropertyItem( "Symbol:", position.symbol ) );
      addItem( item = new PropertyItem( "Buy/Sell:", position.isLong ? "Buy" : "Sell" ) );
      addItem( item = new PropertyItem( "Lots:", Integer.toString( position.units ) ) );
      addItem( item = new PropertyItem( "Average:", ValueParser.formatDecimal( position.averageRate, position.precision ) ) );
      addItem( item = new PropertyItem( "Pips:", ValueParser.formatDecimal( position.pips, 2 ) ) );
      addItem( item = new PropertyItem( "Profit/Loss:", ValueParser.formatDecimal( position.unrealizedPnl, 3 ) ) );
      // The value text is set again only to attach position.signum() as the trend, which colours
      // the row up, down or neutral.
      item.setValue( ValueParser.formatDecimal( position.unrealizedPnl, 3 ),
                    position.signum() );
      addItem( item = new PropertyItem( "Limit:", ValueParser.formatDecimal( position.limitRate, position.precision ) ) );
      addItem( item = new PropertyItem( "Stop:", ValueParser.formatDecimal( position.stopRate, position.precision ) ) );

      // Get current rate.
      Quote quote = ConnectionManager.getInstance().pairs.findRateByPair( position.symbol );

      // A symbol that is not among the pairs has no live rows.
      if ( quote != null ) {
         addItem( item = new PropertyItem( "Live Bid:", ValueParser.formatDecimal( quote.bid, quote.digits ) ) );
         // bidDirection compares against the previous bid, so the colour shows the direction of
         // the last price change, not the change since the position was opened.
         item.setValue( ValueParser.formatDecimal( quote.bid, quote.digits ),
                       quote.bidDirection() );
         addItem( item = new PropertyItem( "Live Ask:", ValueParser.formatDecimal( quote.ask, quote.digits ) ) );
         item.setValue( ValueParser.formatDecimal( quote.ask, quote.digits ),
                       quote.askDirection() );
      }

      repaint2();
   }

   public final void applyColor( DataReader ser ) {
      super.applyColor( ser );
      // Runs after the base call so the details background replaces the one the base just set from
      // the skin.
      this.backgroundColor = ser.getDetailsBackgroundColor();

   }

   public final UiEvent handleEvent( UiEvent event ) {
      try {
         if ( event.type == 3001 ) { // refresh values
            if ( position != null ) {
               // Row 5 is profit/loss only because loadItems adds exactly five rows before it.
               PropertyItem item = (PropertyItem)getItem( 5 );
               item.setValue( ValueParser.formatDecimal( position.unrealizedPnl, 3 ),
                              position.signum() );
               Quote quote = ConnectionManager.getInstance().pairs.findRateByPair( position.symbol );

               if ( quote != null ) {
                  item = (PropertyItem)getItem( 8 );
                  item.setValue( ValueParser.formatDecimal( quote.bid, quote.digits ),
                                 quote.bidDirection() );
                  item = (PropertyItem)getItem( 9 );
                  item.setValue( ValueParser.formatDecimal( quote.ask, quote.digits ),
                                 quote.askDirection() );
               }
               repaint2();
            }
         }
         else if ( event.type == 3002 ) { // reload the position
            if ( position != null &&
                  ConnectionManager.getInstance().positionStore.findPosition( position.symbol ) != null ) {
               loadItems();
            }
            else {
               DisplayManager.showMessage( "Sorry, this position does not exists any more!", selroTixMain.screen );
               // With the position gone, later 3001 events are skipped and each further 3002 shows
               // the message again.
               position = null;
            }
         }
      }
      catch ( Throwable t ) {
         // ignored
      }
      return super.handleEvent( event );
   }
}
