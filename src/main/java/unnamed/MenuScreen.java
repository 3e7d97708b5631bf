package unnamed;

// The main menu for selroTixMain application.
public class MenuScreen extends VisualList {

   public MenuScreen( int width, int height ) {
      super( width, height );

      setTitle( "Menu" );
      addItem( new MenuItem( "Close menu", 40005 ) );
   }

   // New items go before the last one, keeping "Close menu" at the bottom.
   public final void addItem( Item2 item ) {
      if ( display != null ) {
         item.loadStyle( DisplayManager.getCurrentSkin() );
      }
      if ( items.size() > 0 ) {
         items.insertElementAt( item, items.size() - 1 );
         return;
      }
      items.addElement( item );
      if ( selectedIndex == -1 ) {
         selectItem( items.size() - 1 );
      }
   }

   // Handle event wraparound (scrolling down the last item should wrap around to the beginning).
   protected final void selectItem( int index ) {

      if ( index == -1 ) {
         index = items.size() - 1;
      }

      if ( index == items.size() ) {
         index = 0;
      }

      super.selectItem( index );
   }

   public UiEvent handleEvent( UiEvent event ) {
      UiEvent result = super.handleEvent( event );
      if ( !result.processed ) {
         switch ( result.type ) {
            case 21: { // menu command
               if ( result.command == 40005 ) { // "Close menu"
                  result = UiEvent.createMenuEvent();
               }
               break;
            }
            case 22: { // menu enter: turn the selected row into a command
               // Every row must be a MenuItem and a row must be selected, or this cast or lookup
               // throws.
               MenuItem item = (MenuItem)getItem( selectedIndex );
               result = new UiEvent( 21, 0, item.command, 0, 0, item.data );
               break;
            }
         }
      }
      return result;
   }
}
