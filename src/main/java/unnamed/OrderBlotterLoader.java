package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/**
 * Background thread that loads the order blotter into the order list. Every run ends with exactly
 * one onOrdersFinished call: null on success, or the caught exception on failure.
 */
final public class OrderBlotterLoader extends Thread {
  private ConnectionManager service;

  HttpConnection connection = null;
  InputStream stream = null;
  volatile boolean cancelled = false;

  /**
   * Create new instance of {@link OrderBlotterLoader}.
   * 
   * @param service
   *          Connection manager instance.
   */
  public OrderBlotterLoader(final ConnectionManager service) {
    this.service = service;
  }

  /**
   * Start execution of request for the order blotter.
   */
  public final void run() {

    // Reset at the start of each run so a stream left from an earlier run is not seen.
    stream = null;

    try {
      connection = service.postServiceRequest("GetOrderBlotter", service.session.guid, null);
      // A cancel() that came before the connection was assigned ends the load here.
      if (cancelled)
        throw new Exception("Cancelled");

      stream = ((InputConnection) connection).openInputStream();

      XmlParser parser = new XmlParser();
      parser.setInput(stream, null);

      // A false result becomes an exception, so every failure shares the cleanup and callback path
      // below.
      if (!service.orderList.loadOrders(parser))
        throw new Exception("Data error");

      try {
        stream.close();
      } catch (Exception equ) {
      }
      try {
        connection.close();
      } catch (Exception equ) {
      }

      service.onOrdersFinished(null);

      return;
    } catch (Exception equ) {
      // The stream is null if the request or open failed. A null connection makes close throw, and
      // that is swallowed.
      try {
        if (stream != null)
          stream.close();
      } catch (Exception ext) {
      }
      try {
        connection.close();
      } catch (Exception ext) {
      }

      // Only a cancelled load empties the order list; other failures leave whatever loadOrders
      // stored.
      if (cancelled) {
        service.orderList.orders.removeAllElements();
      }

      System.out.println(getClass().getName() + ": Exception: " + equ.toString());

      service.onOrdersFinished(equ);

      return;
    }
  }

  /**
   * Cancel the order blotter load operation.
   */
  public final void cancel() {
    // Closing from another thread makes a blocked read in run fail into the error path. Close
    // errors, including null fields before run opened them, are ignored.
    try {
      cancelled = true;
      connection.close();
      stream.close();
      connection.close();
    } catch (Exception equ) {
    }
  }
}
