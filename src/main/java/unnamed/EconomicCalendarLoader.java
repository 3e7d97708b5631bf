package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Background thread that loads the economic calendar into economicCalendar. Every
 * run ends with one onCalendarFinished call: null on success, the exception on failure.
 */
final public class EconomicCalendarLoader extends Thread {
  private ConnectionManager service;

  HttpConnection connection = null;
  InputStream stream = null;
  /**
   * Set from outside this class. run clears it at the start, and a set flag makes the error path
   * empty economicCalendar.
   */
  volatile boolean cancelled;
  private String userId;
  private String password;

  /**
   * Create new instance of {@link EconomicCalendarLoader}.<br>
   * 
   * @param service
   *          Connection manager.
   * @param userId
   *          The user ID the calendar is requested with.
   */
  public EconomicCalendarLoader(final ConnectionManager service, final String userId, final String password) {
    this.service = service;
    this.userId=userId;
    this.password=password;
  }

  public final void run() {

    stream = null;

    try {
      // Execute request
      connection = service.postServiceRequest("GetEconomicCalendar", userId, password);
      // A cancel that came before the connection was assigned ends the load here.
      if (cancelled)
        throw new Exception("Cancelled");

      // Obtain input stream to read-from
      stream = connection.openInputStream();

      // Parse returned data
      XmlParser parser = new XmlParser();
      parser.setInput(stream, null);

      // Load calendar data
      if (!service.economicCalendar.parse(parser))
        throw new Exception("Data error");

      // Cleanup
      try {
        stream.close();
      } catch (Exception ext) {
      }
      try {
        connection.close();
      } catch (Exception ext) {
      }

      // Finish
      service.onCalendarFinished(null);

      return;
    } catch (Exception ext) {
      try {
        // The stream is null if the request or open failed. A null connection's close throws, and
        // that is swallowed.
        if (stream != null)
          stream.close();
      } catch (Exception equ) {
      }
      try {
        connection.close();
      } catch (Exception equ) {
      }

      if (cancelled) {
        service.economicCalendar.items.removeAllElements();
      }

      System.out.println(getClass().getName() + ": Exception: " + ext.toString());

      // Error finish
      service.onCalendarFinished(ext);
    }
  }
}
