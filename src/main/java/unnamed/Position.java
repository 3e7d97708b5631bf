package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;

/**
 * Class Position - represents a position from the broker.
 */
public class Position
{
    /** The instrument name */
    public String symbol;

    /**
     * The sign gives the direction: greater than zero means long.
     */
    public double contractPosition;

    public double averageRate;
    public double baseCurrencyValue;
    public double limitRate;
    public double stopRate;
    public int units;
    public double pips;
    public int precision;

    /** Unrealized profit and loss */
    public double unrealizedPnl;

    /** Whether this is a long position. */
    public boolean isLong;

    public Position()
    {
        symbol = null;
        contractPosition = 0.0;

        averageRate = 0.0;
        baseCurrencyValue = 0.0;
        limitRate = 0.0;
        stopRate = 0.0;
        this.units = 0;
        this.pips = 0.0;
        precision = 0;
        unrealizedPnl = 0.0;
        isLong = false;
    }

    /**
     * Constructs a position object from an XmlParser. Elements are read
     * until the closing PositionBlotter tag.
     * @param parser the XmlParser to initialize state from.
     * @throws IllegalArgumentException if we could not construct the position.
     */
    public Position(XmlParser parser)
    {
        // Runs first so every field has its default before parsing fills in some of them.
        this();
        if (parser == null)
        {
            throw new IllegalArgumentException("Parser is null");
        }
        try
        {
            // 1: end of document, 2: start tag, 3: end tag
            while (parser.next() != 1)
            {
                int ev = parser.getEventType();
                if (ev == 2)
                {
                    String tagName = parser.getName();
                    String value = parser.nextText();

                    if ("ContractPosition".equalsIgnoreCase(tagName))
                    {
                        contractPosition = ValueParser.parseDouble(value);

                    }
                    else if ("Symbol".equalsIgnoreCase(tagName))
                    {
                        symbol = value;
                    }
                    else if ("Unrealized".equalsIgnoreCase(tagName))
                    {
                        ValueParser.parseDouble(value);
                    }
                    else if ("USDValue".equalsIgnoreCase(tagName))
                    {
                        ValueParser.parseDouble(value);
                    }
                    else if ("CurrencyValue".equalsIgnoreCase(tagName))
                    {
                        ValueParser.parseDouble(value);
                    }
                    else if ("AverageRate".equalsIgnoreCase(tagName))
                    {
                        averageRate = ValueParser.parseDouble(value);
                    }
                    else if ("BaseCurrencyValue".equalsIgnoreCase(tagName))
                    {
                        baseCurrencyValue = ValueParser.parseDouble(value);
                    }
                    else if ("LimitRate".equalsIgnoreCase(tagName))
                    {
                        limitRate = ValueParser.parseDouble(value);
                    }
                    else if ("StopRate".equalsIgnoreCase(tagName))
                    {
                        stopRate = ValueParser.parseDouble(value);
                    }
                }
                else if (ev == 3)
                {
                    String tagName = parser.getName();
                    if ("PositionBlotter".equalsIgnoreCase(tagName))
                    {
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any parse error is reported as IllegalArgumentException, the only exception callers
            // see.
            throw new IllegalArgumentException(e.toString());
        }
        // A position needs a symbol and a non-zero size; otherwise no object is produced.
        if (StringUtil.isEmpty(symbol) || contractPosition == 0.0)
        {
            throw new IllegalArgumentException("Invalid data");
        }
        final Quote quote = ConnectionManager.getInstance().pairs.findRateByPair(symbol);

        // Units stay 0 when the symbol is not among the connection manager's pairs.
        units = (quote != null) ? (int)contractPosition / quote.tradeLotSize : 0;

        this.pips = 0.0;
        this.precision = 2;
        unrealizedPnl = 0.0;
        isLong = contractPosition > 0.0;
    }

    /**
     * Determines the direction of the P/L value.
     * @return 1 if the unrealized P/L is positive, 0 if it is equal to zero and
     * -1 if it is negative.
     */
    public final int signum()
    {
        if (unrealizedPnl > 0.0)
        {
            return 1;
        }
        else if (unrealizedPnl < 0.0)
        {
            return -1;
        }
        return 0;
    }

    /**
     * Submits a deal request
     * @param pair currency pair.
     * @param direction buy/sell value sent to the server.
     * @param lots number of lots; multiplied by the pair's lot size.
     * @param theRate requested rate.
     * @return created HTTP connection or <code>null</code>.
     */
    public static HttpConnection submitDealRequest(
            Quote pair,
            String direction,
            int lots,
            double theRate)
    {
        // Any exception is swallowed and null is returned. The same happens for a non-200 reply,
        // which is closed first.
        HttpConnection connection = null;
        OutputStream outputStream = null;
        try
        {
            final ConnectionManager cm = ConnectionManager.getInstance();

            StringBuffer content = new StringBuffer();
            String reqName = "DealRequest";
            // Amount is lots times the pair's lot size. For example, 2 lots with tradeLotSize 10000
            // sends 20000.
            content.append("UserID=").append(UrlEncoder.encode(cm.getUserId())).
                    append("&PWD=").append(UrlEncoder.encode(cm.getPassword())).
                    append("&Pair=").append(UrlEncoder.encode(pair.pairName)).
                    append("&BuySell=").append(direction).
                    append("&Amount=").append((long) (lots * pair.tradeLotSize)).
            append("&Rate=").append(theRate);

            String urlStr = cm.getServiceUrl() + "/" + reqName;
            String dataString = content.toString();
            byte[] requestData = dataString.getBytes();
            connection = (HttpConnection) Connector.open(urlStr);
            connection.setRequestMethod(HttpConnection.POST);

            connection.setRequestProperty("Content-Type",
                                          "application/x-www-form-urlencoded");
            // The length is taken from the same bytes that are written, so header and body agree.
            connection.setRequestProperty("Content-Length",
                                          Integer.toString(requestData.length));

            outputStream = ( (OutputConnection) connection).
                                        openOutputStream();
            outputStream.write(requestData);
            outputStream.flush();
            outputStream.close();

            int status = connection.getResponseCode();
            if (status == HttpConnection.HTTP_OK)
            {
                // The connection is returned open, and the caller reads the reply and closes it.
                return connection;
            }
            else
            {
                ((Connection) connection).close();
                throw new IOException("HTTP response code: " + status);
            }
        }
        catch (Exception e)
        {
            try
            {
                if (outputStream != null) outputStream.close();
            }
            catch (Exception ignored)
            {
            }
            try
            {
                if (connection != null) connection.close();
            }
            catch (Exception ignored)
            {
            }
        }
        return null;
    }
} // class Position
