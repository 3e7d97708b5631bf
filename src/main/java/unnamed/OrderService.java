/*
 * Combines three jobs: a string settings table kept in a record store, the text for server error
 * numbers, and the HTTP request that places, modifies or cancels an order. The settings table and
 * store name are static, so every instance shares them. The named constructor loads them, and each
 * put rewrites the whole table into record 1. getBoolean and getInt keep their values as decimal
 * strings through getString and putString. sendOrder turns a RateRecord into a form-encoded POST
 * to the service URL plus a method name chosen by record.kind, and hands back the open connection
 * for the caller to read.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.rms.RecordStore;

public class OrderService
{
      /**
       * Shared by all instances and set only by the named constructor, which must have run before
       * getString or putString is used.
       */
      private static String          storeName;
      private static Hashtable       settings;
      private boolean                ready       = false;

      /**
       * Loads the settings from the store with this name, creating the store if it does not exist.
       * Record 1 holds the whole table. Any failure is swallowed and leaves whatever was read.
       */
      public OrderService(String name)
      {
            storeName = name;

            try
            {
                  RecordStore store = RecordStore.openRecordStore(storeName,
                              true);

                  // An empty store means no settings were ever saved. Record IDs start at 1, so
                  // the first record is the one putString writes.
                  if (store.getNumRecords() > 0){

                        byte[] bytes = store.getRecord(1);
                        settings = deserialize(bytes);
                  } else {
                              settings = new Hashtable();
                  }
                  store.closeRecordStore();
            } catch (Throwable t) {
            }
            // A store that cannot be opened or read leaves the settings empty.
            if (settings == null) settings = new Hashtable();
      }

      /**
       * Layout: a 4-byte count, then each key and value as modified UTF-8 strings; one entry
       * becomes the count 1 followed by its key and value. Every key and value must be a String; a
       * failure stops writing and returns the bytes written so far.
       */
      private static byte[] serialize(Hashtable map) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          DataOutputStream dos = new DataOutputStream(baos);

          try {
              dos.writeInt(map.size());
              Enumeration keys = map.keys();
              while (keys.hasMoreElements()) {
                  String key = (String) keys.nextElement();
                  String value = (String) map.get(key);
                  dos.writeUTF(key);
                  dos.writeUTF(value);
              }
          }
          catch (Exception e) {
          }
          return baos.toByteArray();
      }

      /**
       * Reads the layout serialize writes. If the count cannot be read, the result is null; if a
       * pair fails partway, the entries read before it are kept.
       */
      private static Hashtable deserialize (byte[] bytes) {
          Hashtable map = null;
          DataInputStream dis =
              new DataInputStream(new ByteArrayInputStream(bytes));

          try {
              int size = dis.readInt ();
              map = new Hashtable (size);
              for (int i = 0; i < size; i++)  {
                  map.put (dis.readUTF(), dis.readUTF());
              }
          } catch (Exception e) {
          }
          return map;
      }


      /**
       * Returns the stored string, or the default when the name is absent; a stored value always
       * wins over the default.
       */
      public static String getString(String name,
                  String defaultValue)
      {
            if (settings.containsKey(name)){
                  return (String) settings.get(name);
            }

            return defaultValue;
      }


      /**
       * Changes the in-memory table first, then rewrites the whole table into record 1. It updates
       * that record when it exists and adds it otherwise, so in a fresh store the first record
       * becomes 1. If storage fails, the change is still saved with the next put that succeeds.
       */
      public final void putString(String name,
                  String value)
      {
            settings.put(name, value);

            try
            {
            RecordStore store = RecordStore.openRecordStore(storeName,
                        true);

                  byte[] bytes = serialize (settings);

                  if(store.getNumRecords () > 0){

                        store.setRecord(1, bytes, 0, bytes.length);
                  } else {
                        store.addRecord(bytes, 0, bytes.length);
                  }
                  store.closeRecordStore();
            } catch (Exception ex) {
            }

            return;
      }


      /**
       * Values are stored as 1 or 0, but any integer above zero reads as true: 5 is true, -1 is
       * false, and a non-numeric value such as yes returns the default.
       */
      public final boolean getBoolean(String name,
                  boolean defaultValue)
      {
            try
            {
                  // The default goes in as a string so that a missing name parses back to it.
                  return Integer.parseInt(getString(name, defaultValue
                              ? "1"
                              : "0")) > 0;
            } catch (Exception ex) {
            }

            return defaultValue;
      }


      public final void putBoolean(String name,
                  boolean value)
      {
            putString(name, value
                        ? "1"
                        : "0");
      }


      /**
       * A missing name parses its own default back; a stored value that is not an integer also
       * gives the default.
       */
      public final int getInt(String name,
                  int defaultValue)
      {
            try
            {
                  return Integer.parseInt(getString(name,
                              Integer.toString(defaultValue)));
            } catch (Exception ex) {
            }

            return defaultValue;
      }


      public final void putInt(String name,
                  int value)
      {
            putString(name, Integer.toString(value));
      }


      public OrderService()
      {
      }

        /**
         * Maps server error numbers 0 to 14 to messages; 12 and any number outside that range give
         * Unknown error, which is also OrderResponse's default.
         */
        public static String getErrorMessage(int errorCode) {
            switch (errorCode) {
                case 0:
                    return "No error";
                case 1:
                    return "Order parameters error. Check values, please";
                case 2:
                    return "Authentication error. Invalid login/password";
                case 3:
                    return "Stop Loss Order rate must be greater then current offer rate";
                case 4:
                    return "Limit Order rate must be less then current offer rate";
                case 5:
                    return "Maximum order amount exceeded";
                case 6:
                    return "Order rate must be within 1000 points";
                case 7:
                    return "Record not found. Order not exists";
                case 8:
                    return "Unable to complete request, the trading system is down for maintenance";
                case 9:
                    return "Rate changed (That rate is not acceptable / off market)";
                case 10:
                    return "Insufficient Margin";
                case 11:
                    return "A fatal error occurred processing your request; please check all positions and or contact the trading desk to confirm or deny the execution of this trade.";

                case 12:
                    return "Unknown error";
                case 13:
                    return "Connection error";
                case 14:
                    return "You are not logged in yet. Please login first";
            }

            return "Unknown error";
        }

        /**
         * Builds and posts the request for record.kind. Kinds 1 to 6 place orders. Kinds 11 to 16
         * modify the order named by record.reference, sending the same fields as kind minus 10 but
         * with OrderReference in place of Pair. Kind 20 cancels. After an HTTP 200 it returns the
         * connection with the response unread; the caller then owns it and must close it. Any
         * failure closes what was opened and returns null.
         */
        public static HttpConnection sendOrder(RateRecord record)
        {
            HttpConnection connection = null;
            OutputStream out = null;
            try
            {
                ConnectionManager mgr = ConnectionManager.getInstance();

                String method = null;
                StringBuffer body = new StringBuffer();

                Quote quote = mgr.pairs.findRateByPair(record.label);

                // Only a cancel may go without a quote. Every other kind, even one that sends no
                // amount, returns null when record.label names no known pair.
                if (quote == null && record.kind != 20)
                {
                    return null;
                }

                if (record.kind == 1)
                {
                    method = "PlaceSingleOrder";

                    // Only the user ID, password and pair are URL-encoded; the other values are
                    // numbers or short codes appended as they are.
                    body.append("UserID=").append(UrlEncoder.encode(mgr.getUserId()));
                    body.append("&PWD=").append(UrlEncoder.encode(mgr.getPassword()));
                    body.append("&Pair=").append(UrlEncoder.encode(record.label));
                    body.append("&Expiry=").append(record.expiry);
                    body.append("&BuySell=").append(record.unit);
                    // Amount is lots times the pair's order lot size, truncated to a whole number:
                    // 3 lots with a lot size of 100000 send 300000.
                    body.append("&Amount=").append((long) (record.lots * quote.orderLotSize));
                    body.append("&Rate=").append(record.value);
                    body.append("&OrderBasis=").append(record.source);
                }
                else if (record.kind == 2)
                {
                    // The ASSP kinds send no expiry, direction or amount, only rate and basis
                    // fields.
                    method = "PlaceSingleASSPOrder";

                    body.append("UserID=").append(UrlEncoder.encode(mgr.getUserId()));
                    body.append("&PWD=").append(UrlEncoder.encode(mgr.getPassword()));
                    body.append("&Pair=").append(UrlEncoder.encode(record.label));
                    body.append("&Rate=").append(record.value);
                    body.append("&OrderBasis=").append(record.source);
                }
                else if (record.kind == 3)
                {
                    method = "PlaceOCOOrder";

                    body.append("UserID=").append(UrlEncoder.encode(mgr.getUserId()));
                    body.append("&PWD=").append(UrlEncoder.encode(mgr.getPassword()));
                    body.append("&Pair=").append(UrlEncoder.encode(record.label));
                    body.append("&Expiry=").append(record.expiry);

                    body.append("&BuySell=").append(record.unit);
                    body.append("&Amount=").append((long) (record.lots * quote.orderLotSize));
                    body.append("&Rate=").append(record.value);
                    body.append("&OrderBasis=").append(record.source);

                    body.append("&BuySell1=").append(record.target);
                    body.append("&Amount1=").append((long) (record.lots1 * quote.orderLotSize));
                    body.append("&Rate1=").append(record.ratio);
                    body.append("&OrderBasis1=").append(record.code);
                }
                else if (record.kind == 4)
                {
                    method = "PlaceOCOASSPOrder";

                    body.append("UserID=").append(UrlEncoder.encode(mgr.getUserId()));
                    body.append("&PWD=").append(UrlEncoder.encode(mgr.getPassword()));
                    body.append("&Pair=").append(UrlEncoder.encode(record.label));
                    // low and high become the limit and stop-loss rates.
                    body.append("&LimitRate=").append(record.low);
                    body.append("&StopLossRate=").append(record.high);
                }
                else if (record.kind == 5) // if then
                {
                    method = "PlaceIfThenOrder";

                    body.append("UserID=").append(UrlEncoder.encode(mgr.getUserId()));
                    body.append("&PWD=").append(UrlEncoder.encode(mgr.getPassword()));
                    body.append("&Pair=").append(UrlEncoder.encode(record.label));
                    body.append("&Expiry=").append(record.expiry);
                    body.append("&BuySell=").append(record.unit);
                    body.append("&Amount=").append((long) (record.lots * quote.orderLotSize));
                    body.append("&Rate=").append(record.value);
                    body.append("&OrderBasis=").append(record.source);

                    body.append("&BuySell1=").append(record.target);
                    body.append("&Amount1=").append((long) (record.lots1 * quote.orderLotSize));
                    body.append("&Rate1=").append(record.ratio);
                    body.append("&OrderBasis1=").append(record.code);
                }
                else if (record.kind == 6) // if then one cancels other
                {
                    method = "PlaceIfThenOCOOrder";

                    body.append("UserID=").append(UrlEncoder.encode(mgr.getUserId()));
                    body.append("&PWD=").append(UrlEncoder.encode(mgr.getPassword()));
                    body.append("&Pair=").append(UrlEncoder.encode(record.label));
                    body.append("&Expiry=").append(record.expiry);
                    body.append("&BuySell=").append(record.unit);
                    body.append("&Amount=").append((long) (record.lots * quote.orderLotSize));
                    body.append("&Rate=").append(record.value);
                    body.append("&OrderBasis=").append(record.source);

                    body.append("&BuySell1=").append(record.target);
                    body.append("&Amount1=").append((long) (record.lots1 * quote.orderLotSize));
                    body.append("&Rate1=").append(record.ratio);
                    body.append("&OrderBasis1=").append(record.code);

                    // The third leg comes from region, lots2, amount and note, the fields
                    // IfThenOcoOrderForm fills.
                    body.append("&BuySell2=").append(record.region);
                    body.append("&Amount2=").append((long) (record.lots2 * quote.orderLotSize));
                    body.append("&Rate2=").append(record.amount);
                    body.append("&OrderBasis2=").append(record.note);
                }
                else if (record.kind == 11)
                {
                    method = "ModifySingleOrder";

                    body.append("UserID=").append(UrlEncoder.encode(mgr.getUserId()));
                    body.append("&PWD=").append(UrlEncoder.encode(mgr.getPassword()));
                    body.append("&OrderReference=").append(record.reference);
                    body.append("&Expiry=").append(record.expiry);
                    body.append("&BuySell=").append(record.unit);
                    body.append("&Amount=").append((long) (record.lots * quote.orderLotSize));
                    body.append("&Rate=").append(record.value);
                    body.append("&OrderBasis=").append(record.source);
                }
                else if (record.kind == 12)
                {
                    method = "ModifySingleASSPOrder";

                    body.append("UserID=").append(UrlEncoder.encode(mgr.getUserId()));
                    body.append("&PWD=").append(UrlEncoder.encode(mgr.getPassword()));
                    body.append("&OrderReference=").append(record.reference);
                    body.append("&Rate=").append(record.value);
                    body.append("&OrderBasis=").append(record.source);
                }
                else if (record.kind == 13)
                {
                    method = "ModifyOCOOrder";

                    body.append("UserID=").append(UrlEncoder.encode(mgr.getUserId()));
                    body.append("&PWD=").append(UrlEncoder.encode(mgr.getPassword()));
                    body.append("&OrderReference=").append(record.reference);
                    body.append("&Expiry=").append(record.expiry);

                    body.append("&BuySell=").append(record.unit);
                    body.append("&Amount=").append((long) (record.lots * quote.orderLotSize));
                    body.append("&Rate=").append(record.value);
                    body.append("&OrderBasis=").append(record.source);

                    body.append("&BuySell1=").append(record.target);
                    body.append("&Amount1=").append((long) (record.lots1 * quote.orderLotSize));
                    body.append("&Rate1=").append(record.ratio);
                    body.append("&OrderBasis1=").append(record.code);
                }
                else if (record.kind == 14)
                {
                    method = "ModifyOCOASSPOrder";

                    body.append("UserID=").append(UrlEncoder.encode(mgr.getUserId()));
                    body.append("&PWD=").append(UrlEncoder.encode(mgr.getPassword()));
                    body.append("&OrderReference=").append(record.reference);
                    body.append("&LimitRate=").append(record.low);
                    body.append("&StopLossRate=").append(record.high);
                }
                else if (record.kind == 15) // edit if then
                {
                    method = "ModifyIfThenOrder";

                    body.append("UserID=").append(UrlEncoder.encode(mgr.getUserId()));
                    body.append("&PWD=").append(UrlEncoder.encode(mgr.getPassword()));
                    body.append("&OrderReference=").append(record.reference);
                    body.append("&Expiry=").append(record.expiry);

                    body.append("&BuySell=").append(record.unit);
                    body.append("&Amount=").append((long) (record.lots * quote.orderLotSize));
                    body.append("&Rate=").append(record.value);
                    body.append("&OrderBasis=").append(record.source);

                    body.append("&BuySell1=").append(record.target);
                    body.append("&Amount1=").append((long) (record.lots1 * quote.orderLotSize));
                    body.append("&Rate1=").append(record.ratio);
                    body.append("&OrderBasis1=").append(record.code);
                }
                else if (record.kind == 16) // edit if then one cancels other
                {
                    method = "ModifyIfThenOCOOrder";

                    body.append("UserID=").append(UrlEncoder.encode(mgr.getUserId()));
                    body.append("&PWD=").append(UrlEncoder.encode(mgr.getPassword()));
                    body.append("&OrderReference=").append(record.reference);
                    body.append("&Expiry=").append(record.expiry);
                    body.append("&BuySell=").append(record.unit);
                    body.append("&Amount=").append((long) (record.lots * quote.orderLotSize));
                    body.append("&Rate=").append(record.value);
                    body.append("&OrderBasis=").append(record.source);

                    body.append("&BuySell1=").append(record.target);
                    body.append("&Amount1=").append((long) (record.lots1 * quote.orderLotSize));
                    body.append("&Rate1=").append(record.ratio);
                    body.append("&OrderBasis1=").append(record.code);

                    body.append("&BuySell2=").append(record.region);
                    body.append("&Amount2=").append((long) (record.lots2 * quote.orderLotSize));
                    body.append("&Rate2=").append(record.amount);
                    body.append("&OrderBasis2=").append(record.note);
                }
                else if (record.kind == 20) // cancel order
                {
                    // A cancel needs only the reference, which is why it alone skips the quote
                    // check.
                    method = "CancelOrderByOrderID";

                    body.append("UserID=").append(UrlEncoder.encode(mgr.getUserId()));
                    body.append("&PWD=").append(UrlEncoder.encode(mgr.getPassword()));
                    body.append("&OrderReference=").append(record.reference);
                }
                // The method name becomes the last path segment, so kind 6 posts to the service
                // URL followed by /PlaceIfThenOCOOrder.
                String url = new StringBuffer(String.valueOf(mgr.getServiceUrl()))
                        .append("/").append(method).toString();

                // The bytes use the platform's default encoding. Content-Length must match this
                // array's length, not the string's length.
                byte[] postData = body.toString().getBytes();

                connection = (HttpConnection) Connector.open(url);

                connection.setRequestMethod(HttpConnection.POST);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("Content-Length", Integer.toString(postData.length));

                OutputConnection outputConnection = (OutputConnection) connection;

                out = outputConnection.openOutputStream();
                out.write(postData);
                out.flush();
                // The body is written and closed before getResponseCode, which sends the request
                // and waits for the status.
                out.close();

                int responseCode = connection.getResponseCode();
                // A non-200 status closes the connection and falls into the catch below, so the
                // caller sees null rather than an exception.
                if (responseCode != HttpConnection.HTTP_OK)
                {
                    ((Connection) connection).close();
                    throw new IOException(new StringBuffer("HTTP response code: ").
                            append(responseCode).toString());
                }

                return connection;
            } catch (Exception ex) {
                // Each close is guarded separately, so a failure closing the stream does not stop
                // the connection from closing.
                try {
                    if (out != null) out.close();
                } catch (Exception e) {
                }
                try {
                    if (connection != null) connection.close();
                } catch (Exception e) {
                }
            }

            // Reached only after an exception.
            return null;
        }

}
