package unnamed;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable list widget with a title header. Scrolling is animated: callers set targetOffset and
 * start the timer, and run() moves scrollOffset toward it on each tick.
 */
public class VisualList extends Widget implements Runnable {

   private Timer timer;
   private String title;

   private int headerHeight;
   private Font titleFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE );
   private int headerColor = 0x334455;
   private int gradientEndColor = 0x556677;
   private int gradientColor = 0x334455;
   private int textColor = 0xffffff;
   private int scrollbarColor = 0x888888;

   // Current and target scroll positions.
   public int scrollOffset = 0;
   private int targetOffset = 0;

   private boolean dragging;

   /** Holds the records added to this visual list. */
   public Vector items;
   public int selectedIndex;

   private int dragStartX, dragStartY;

   /**
    * Only the first call creates a timer, so a later call keeps the running timer and its delay. A
    * new targetOffset is still picked up because run() reads it on every tick.
    */
   private void startTimer( long delay ) {
      if ( timer == null ) {
         timer = new Timer();
         timer.schedule( new RunnableTask( this ), delay, delay );
      }
   }

   /**
   * Sets the title of this form.
   * @param title New title to use
   */
   public final void setTitle( String title ) {
      // Setting the same non-null title again returns without a repaint. A null title always
      // passes through and removes the header.
      if ( title != null && this.title != null && this.title.compareTo( title ) == 0 ) {
         return;
      }
      this.title = title;
      if ( title != null && title.length() != 0 ) {
         // The header is one and a half font heights tall, e.g. a 20 px font gives 30 px.
         headerHeight = titleFont.getHeight() + titleFont.getHeight() / 2;
      }
      else {
         headerHeight = 0;
      }
      repaint2();
   }

   private int visibleHeight() {
      return getHeight() - headerHeight;
   }

   /** Runnable method used to scroll the list onscreen to the selected row. */
   public void run() {
      try {

         // If we're there: cancel the timer
         if ( scrollOffset == targetOffset ) {
            if ( timer != null ) {
               timer.cancel();
               timer = null;
            }

            return;
         }

         // If we're not there, move half of the remaining distance
         int distance = targetOffset - scrollOffset;
         // Integer division truncates toward zero in both directions, e.g. 100 gives steps of 50,
         // 25, 12, 6, 3, 1, then the final step snaps.
         distance /= 2;
         if ( distance == 0 ) {
            scrollOffset = targetOffset;
         }
         else {
            scrollOffset += distance;
         }

         // Need to repaint ...
         display.repaint();

         // After arriving, if the content below the offset no longer fills the view, a new target
         // at the bottom limit is set so the next ticks scroll back.
         int visibleHeight = visibleHeight();
         if ( scrollOffset == targetOffset ) {
            int contentHeight = contentHeight();
            if ( scrollOffset > 0 ) {
               if ( contentHeight - scrollOffset < visibleHeight ) {
                  targetOffset = contentHeight - visibleHeight;
               }
            }
         }

         // A negative offset, left by drag overscroll, is pulled back to the top.
         if ( scrollOffset < 0 ) {
            targetOffset = 0;
         }
      }
      catch ( Exception ex ) {
         System.out.println( "Exception in VisualList.run: " + ex.toString() );
      }
   }

   public VisualList( int width, int height ) {

      super( width, height );

      items = new Vector();
      selectedIndex = -1;

   }

   /**
    * Never less than the widget height, so an empty list (total height 0) still gives a usable
    * divisor for the scrollbar and scroll limits.
    */
   private int contentHeight() {
      return Math.max( getHeight(), totalHeight() );
   }

   /**
   * Centralized logic to select an item, scrolling up / down if required.
   * @param index The requested item. Indexes out of bounds are ignored.
   * If the item is not focusable, the nearest focusable item in the same
   * direction is selected; if there is none, the list is scrolled instead.
   */
   protected void selectItem( int index ) {
      // The current index returns at once, even if that row is not focusable.
      if ( index == selectedIndex ) {
         return;
      }

      if ( index < 0 || index >= items.size() ) {
         return;
      }

      Item2 item = getItem( index );
      if ( item.isFocusable() ) {
         selectedIndex = index;
         clampSelection();
         return;
      }

      // Moving forward: the first focusable row at or after index wins.
      if ( index > selectedIndex ) {
         for ( int i = index; i < items.size(); i++ ) {
            if ( getItem( i ).isFocusable() ) {
               selectedIndex = i;
               clampSelection();
               return;
            }
         }
         // No focusable row ahead. Without a current selection nothing moves. Otherwise the view
         // scrolls toward the bottom limit, capped at the top of the selected row.
         if ( selectedIndex < 0 ) {
            return;
         }
         int targetHeight = heightUpTo( selectedIndex ) - itemHeight( selectedIndex );
         targetOffset = totalHeight() - visibleHeight();
         if ( targetOffset > targetHeight ) {
            targetOffset = targetHeight;
         }
         startTimer( 100 );
      }
      else {
         // Moving back: the nearest focusable row at or before index wins. If there is none, the
         // view scrolls so the selected row's bottom meets the view's bottom, clamped at 0.
         for ( int i = index; i >= 0; i-- ) {
            if ( getItem( i ).isFocusable() ) {
               selectedIndex = i;
               clampSelection();
               return;
            }
         }
         targetOffset = heightUpTo( selectedIndex ) - visibleHeight();
         if ( targetOffset < 0 ) {
            targetOffset = 0;
         }
         startTimer( 100 );
      }
   }

   /**
    * Event type codes are the ones noted on each case. Key events are always marked processed.
    */
   public UiEvent handleEvent( UiEvent event ) {
      UiEvent result = event;
      switch ( result.type ) {
         case 13: { // key up
            moveSelection( -1 );
            result.processed = true;
            repaint2();
            break;
         }

         case 14: { // key down
            moveSelection( 1 );
            result.processed = true;
            repaint2();
            break;
         }

         case 101: { // pointer pressed
            dragStartX = result.x;
            // Pointer coordinates are kept relative to the area below the header.
            dragStartY = result.y - headerHeight;
            dragging = false;
            result.processed = true;
            break;
         }

         case 102: { // pointer dragged
            result = handleDrag( event );
            break;
         }

         case 103: { // pointer released
            int tapIndex;
            // A release counts as a tap only when no drag scrolled the list, the pointer moved
            // under 7 px on both axes, and it landed on a focusable row. A tap on the row that is
            // already selected becomes a select event.
            if ( !dragging &&
                  Math.abs( result.x - dragStartX ) < 7 &&
                  Math.abs( result.y - headerHeight - dragStartY ) < 7 &&
                  (tapIndex = itemAt( result.y - headerHeight )) != -1 &&
                  getItem( tapIndex ).isFocusable() ) {
               if ( selectedIndex != tapIndex ) {
                  setSelectedIndex( tapIndex );
                  result.processed = true;
               }
               else {
                  result = UiEvent.createSelectEvent();
               }
            }
         }
      }

      return result;
   }

   /** O(n) */
   private void scrollToItem( int target ) {
      // Worked example: rows 30 px tall, target 5, view 100 px, offset 0. The row spans 150 to
      // 180, so targetOffset becomes 80. A row above the view is aligned to the top instead.
      int itemYPos = 0;
      for ( int i = 0; i < target; i++ ) {
         itemYPos += getItem( i ).getHeight();
      }
      int itemYBottomPos = itemYPos + getItem( target ).getHeight();

      if ( itemYPos < scrollOffset ) {
         targetOffset = itemYPos;
         startTimer( 100 );
         return;
      }

      if ( scrollOffset + visibleHeight() < itemYBottomPos ) {
         targetOffset = itemYBottomPos - visibleHeight();
         startTimer( 100 );
         return;
      }

      // do nothing - selected item already visible.
   }

   /**
   * Sets the specified index as the selected index, if the list currently
   * contains enough items. Item indexes start at 0, similar to an array.
   * @param index The position of the item to be selected. If this
   * position does not exist in the list, the list is not modified.
   */
   public final void setSelectedIndex( int index ) {
      selectItem( index );
      // When no row could be selected, the first row is scrolled into view instead.
      if ( selectedIndex < 0 ) {
         if ( items.size() > 0 ) {
            scrollToItem( 0 );
         }
      }
      else {
         scrollToItem( selectedIndex );
      }
      repaint2();
   }

   /** Handle navigation up/down 1 row at a time.
   * @param offset Negative to decrement selected index (moving selection up),
   * positive to increment it. */
   private void moveSelection( int offset ) {

      if ( items.size() == 0 ) {
         return;
      }

      int target = selectedIndex + offset;

      selectItem( target );
      if ( selectedIndex >= 0 ) {
         scrollToItem( selectedIndex );
      }
      else {
         // Nothing selectable: scroll by one item instead.
         if ( offset > 0 ) { 
            if ( items.size() != 0 ) {
               int firstVisibleIndex = itemAt( 0 );
               if ( firstVisibleIndex < items.size() - 1 ) {
                  if ( totalHeight() - scrollOffset + itemHeight( firstVisibleIndex + 1 ) > visibleHeight() - itemHeight( items.size() - 1 ) ) {
                     targetOffset = scrollOffset + itemHeight( firstVisibleIndex + 1 );
                  }
                  startTimer( 100 );
               }
            }
         }
         else {
            if ( items.size() != 0 ) { 
               int firstVisibleIndex = itemAt( 0 );
               if ( firstVisibleIndex <= 0 ) {
                  firstVisibleIndex = 1;    
               }
               targetOffset = scrollOffset - itemHeight( firstVisibleIndex - 1 );
               startTimer( 100 );
            }   
         }
      }
      repaint2();
   }

   /**
    * Keeps selectedIndex within 0 and size - 1. On an empty list it ends at -1.
    */
   private void clampSelection() {

      if ( selectedIndex < 0 ) {
         selectedIndex = 0;
      }

      if ( selectedIndex >= items.size() - 1 ) {
         selectedIndex = items.size() - 1;
      }

   }

   private int itemHeight( int index ) {
      return getItem( index ).getHeight();
   }

   /**
    * Only mostly vertical drags scroll: less than 7 px sideways and more than 7 px up or down.
    */
   private UiEvent handleDrag( UiEvent event ) {
      int x = event.x, y = event.y - headerHeight;

      try {
         // Only mostly vertical drags scroll the list.
         if ( Math.abs( x - dragStartX ) < 7 &&
               Math.abs( y - dragStartY ) > 7 ) {
            int delta = dragStartY - y;
            // Fast drags are amplified, e.g. a 25 px move gives 100, then 200. A 15 px move gives
            // 30, and an 8 px move stays 8.
            if ( Math.abs( delta ) > 20 ) {
               delta <<= 2;
            }
            if ( Math.abs( delta ) > 10 ) {
               delta <<= 1;
            }
            targetOffset = scrollOffset + delta;
            // Overscroll is limited to 20 px past either end, and run() later scrolls it back.
            if ( targetOffset < -20 ) {
               targetOffset = -20;
            }

            int contentHeight = contentHeight();
            if ( targetOffset - 20 + visibleHeight() > contentHeight ) {
               targetOffset = contentHeight - visibleHeight() + 20;
            }
            startTimer( 100 );
            dragging = true;
            // The start point is reset so each event scrolls only by the motion since the previous
            // one. Setting dragging stops the release from counting as a tap.
            dragStartX = x;
            dragStartY = y;
            event.processed = true;
         }
      }
      catch ( Exception ex ) {
         System.out.println( "Exception in VisualList.pointerDragged: " + ex.toString() );
      }
      return event;
   }

   /** Finds out which item (index) links to the given y Pos. Takes
   * into account the current scroll offset of the list.
   * @return The index of the item corresponding to the given y
   * coordinate, or -1 if none is found.
   */
   private int itemAt( int targetY ) {

      // try to cap the number of calls to size().
      int size = items.size();
      int ypos = 0;

      for ( int i = 0; i < size; i++ ) {
         int itemHeight = itemHeight( i );
         if ( targetY + scrollOffset < ypos + itemHeight ) {
            return i;
         }
         ypos += itemHeight;
      }

      return -1;
   }

   public void addItem( Item2 item ) {
      if ( display != null ) {
         item.loadStyle( DisplayManager.getCurrentSkin() );
      }
      items.addElement( item );
      // If the first row added is not focusable, the selection stays -1 and the next addItem tries
      // again.
      if ( selectedIndex == -1 ) {
         selectItem( items.size() - 1 );
      }
   }

   // Always inserts at the top of the list.
   public final void insertItem( Item2 item, int index ) {
      if ( display != null ) {
         item.loadStyle( DisplayManager.getCurrentSkin() );
      }
      // The index argument is not used. A selected row moves down with the others.
      items.insertElementAt( item, 0 );
      if ( selectedIndex == -1 ) {
         selectItem( 0 );
      }
      else {
         selectedIndex++;
      }
   }

   public final void removeFirstItem( int maxSize ) {
      if ( 0 < items.size() ) {
         items.removeElementAt( 0 );
         // Removal shifts every index down by one, so the selection is cleared rather than left
         // pointing at a different row.
         selectedIndex = -1;
         repaint2();
      }
   }

   /**
    * Readies the list for its first paint by selecting its first focusable row.
    */
   public final void prepare() {
      selectItem( 0 );
   }

   /**
   * Retrives the number of items in the list. The list size is one more
   * than the highest index in the list, in a zero-based numbering system.
   * @return The number of items in the list
   */
   public final int getItemCount() {
      return items.size();
   }

   public final void clearItems() {
      items.setSize( 0 );
      selectedIndex = -1;
      // The rows added next are shown from the top.
      scrollOffset = 0;
      targetOffset = 0;
      repaint2();
   }

   public final Item2 getItem( int index ) {
      return ( Item2 )items.elementAt( index );
   }

   /**
    * heightUpTo(-1) sums nothing, so an empty list has a total height of 0.
    */
   private int totalHeight() {
      return heightUpTo( items.size() - 1 );
   }

   /** O(n) method used for scrolling. */
   public final int heightUpTo( int index ) {
      int result = 0;
      for ( int i = 0; i <= index; i++ ) {
         result += getItem( i ).getHeight();
      }
      return result;
   }

   public final void repaint2() {
      if ( display != null ) {
         display.repaint();
      }
   }

   // Paints the header, the visible items and, while scrolling, a scrollbar.
   protected final void paintBackground( Graphics g ) {
      g.setColor( backgroundColor );
      g.fillRect( 0, 0, width, height );

      if ( headerHeight > 0 ) {
         g.setColor( this.headerColor );
         g.fillRect( 0, 0, width, headerHeight );

         // Draw gradient above
         InflaterStream.drawGradientBar( g, gradientColor, gradientEndColor, 0, 0, width, headerHeight / 3, 0 );

         // draw the title.
         g.setColor( this.textColor );
         g.setFont( this.titleFont );
         g.drawString( title, width / 2, (headerHeight - titleFont.getBaselinePosition()) / 2, Graphics.TOP | Graphics.HCENTER );
      }

      // Paint the items, if any, within the clip area.
      if ( items.size() > 0 ) {
         // Clipping below the header keeps rows scrolled upward from drawing over the title.
         g.setClip( 0, headerHeight, width, height - headerHeight );

         // Find out the first index to paint so that the first item may be only partially painted.
         int itemWidth = width;
         // The widget height, which marks where painting stops.
         int bottom = height;

         int ypos = headerHeight;

         int lastIndex = items.size();

         if ( lastIndex != 0 ) {
            // Sub-iterate to find out which item to draw first, and what y position.
            int i;
            // Finds the first row whose bottom edge, including the header offset, lies past
            // scrollOffset.
            for ( i = 0; i < lastIndex; i++ ) {

               // get item height
               int rowHeight = itemHeight( i );
               ypos += rowHeight;

               if ( ypos > scrollOffset ) {
                  break;
               }
            }

            if ( i < lastIndex ) {
               // Set ypos to the first item's TOP y pixel.
               ypos -= itemHeight( i );
            }

            // Get the top item's y position (can be out of bounds by the amount of
            // scrollOffset) - further calculations will add the current item's height
            // and break if beyond the "viewable" list height.
            ypos -= scrollOffset;

            for ( ; i < lastIndex; i++ ) {
               Item2 item = getItem( i );
               item.setSelected( i == selectedIndex );

               item.paint( g, 0, ypos, itemWidth );

               ypos += item.getHeight();

               if ( ypos > bottom ) {
                  // The remaining items are off-screen.
                  break;
               }
            }
         }

         // Restore the clip area to full screen.
         g.setClip( 0, 0, width, height );
      }


      if ( scrollOffset != targetOffset ) {

         // While scrolling, paint a scrollbar that represents the user's offset location.
         g.setColor( scrollbarColor );

         // The track spans from twice the header height to height minus header. Example: header
         // 30, height 300, content 600, offset 150 gives a track from 60 to 270, a start of 112
         // and a thumb 94 px tall.
         int barTop = headerHeight << 1;
         int barBottom = getHeight() - headerHeight;

         int scrollbarX = getWidth() - 5;
         int contentHeight = contentHeight();
         int scrollStart = barTop + (barBottom - barTop) * scrollOffset / contentHeight;

         // Size of scrollbar may not be lower than 5 pixels.
         int scrollHeight = visibleHeight() * (barBottom - barTop) / contentHeight;
         if ( scrollHeight < 5 ) {
            scrollHeight = 5;
            // The thumb is shifted up 2 px to stay centred on its position when enlarged to 5 px.
            scrollStart -= 2;
         }

         g.drawLine( scrollbarX, barTop, scrollbarX, barBottom );
         g.fillRect( scrollbarX - 2, scrollStart, 5, scrollHeight );
      }

   }

   public final void setSize( int width, int height ) {
      super.setSize( width, height );
      repaint2();
   }

   public void applyColor( DataReader ser ) {
      this.backgroundColor = ser.getBackgroundColor();
      this.textColor = ser.getTitleTextColor();
      this.headerColor = ser.getTitleColor();
      // The gradient ends in the title color too.
      this.gradientEndColor = ser.getTitleColor();
      this.gradientColor = ser.getTitleGradientColor();

      // apply the skin to the items too.
      int len = items.size();
      // The skin is pushed to rows already in the list, because rows added before a canvas was set
      // never loaded a style.
      for ( int i = 0; i < len; i++ ) {
         getItem( i ).loadStyle( ser );
      }
   }
}
