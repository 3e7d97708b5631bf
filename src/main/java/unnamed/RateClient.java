/*
 * Runs as a thread that opens the rate socket, sends the session's rates key and a compact-mode
 * request, then reads UTF-8 text and cuts it into '\r'-terminated lines. Each line is dispatched
 * on its first character. R updates one quote, S refreshes the quote set, and B starts loading
 * deals, positions and margin or orders. E posts a trading-state event and M resubscribes. The
 * owner's pairs, position store and order list are changed from this thread, and the owner is told
 * of the connection and of the end. The read loop stops at end of stream or once shutdown sets
 * closed.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class RateClient
    extends Thread
{
    /**
     * Supplies the socket URL and session key, holds the quote, position and order stores this
     * thread updates, and receives the callbacks and numbered events.
     */
    private ConnectionManager owner;

    private SocketConnection socket;
    private InputStream input;
    private OutputStream output;


    /**
     * Text received but not yet ended by '\r'; processLines removes complete lines from its front
     * and leaves any partial line for the next read.
     */
    private String buffer;
    /**
     * Set by shutdown; it ends the read loop and makes an exception raised after closing be
     * reported as a normal finish.
     */
    private boolean closed = false;


    public RateClient(ConnectionManager _owner)
    {
        this.owner = _owner;
        input = null;
        output = null;
        socket = null;
        buffer = null;
        closed = false;
    }


    public final void run()
    {
        try
        {
            buffer = new String("");
            socket = (SocketConnection)Connector.open(owner.getTradingSocketUrl(), Connector.READ_WRITE, true);

            input =  socket.openInputStream();
            output = socket.openOutputStream();

             // The handshake line is the rates key followed by a backslash, COMPACT and a newline.
             String meth = "\\COMPACT";
             meth = owner.session.ratesAuthKey + meth + "\n";
             output.write(meth.getBytes("UTF-8"));
             output.flush();

             // Logs socket options 0 to 4 for diagnostics only.
             for(int j=0; j<5; j++)
             {
                System.out.println("Flag " + j + " = " + socket.getSocketOption((byte)j));
             }

            // The owner is told of the connection only after the handshake has been flushed.
            owner.onRateServerConnected();

            new Date().getTime();
            // The reader decodes UTF-8 across reads, so a character split between two reads stays
            // whole.
            InputStreamReader reader = new InputStreamReader(input, "UTF-8");
            char[] incomingChars = new char[256];
            int bytesRead = 0;

            for (;!closed && bytesRead != -1;)
            {
                 bytesRead = reader.read(incomingChars, 0, incomingChars.length);
                 if (bytesRead > 0)
                 {
                    buffer += new String(incomingChars, 0, bytesRead);

                     // The buffer is searched only after an append, and processLines keeps going
                     // until no '\r' is left.
                     int eolPos = buffer.indexOf((int)'\r');
                     if (eolPos >= 0)
                     {
                        processLines(eolPos);
                     }
                }
            }


            // A normal end of stream is reported with a null error.
            owner.onRateServerFinished(null);
        }
        catch (Exception e)
        {
            System.out.println(getClass().getName() + "- Exception: " + e.toString());
            e.printStackTrace();

            owner.onRateServerFinished(closed ? null : e);
        }

        // Reached on both paths; shutdown does nothing when closed is already set.
        shutdown();

        System.out.println(getClass().getName() + "- Exiting RateServer Thread");
    }


    /**
     * Precondition: eolPos is the index of a '\r' in buffer. Example: with buffer "Rabc\rSx" it
     * handles "Rabc", leaves "Sx" and stops, since "Sx" has no '\r'. A failure inside one line is
     * swallowed, so the following lines are still handled.
     */
    private void processLines(int eolPos) {

          // Split stream into lines
          while (eolPos >= 0)
          {
              String line = buffer.substring(0, eolPos);
              // '+ 1' skips '\r' character
              buffer = buffer.substring(eolPos + 1);

              try {

                // Switch based on 1st char of the line
                char firstChar = line.length() > 0 ? line.charAt(0) : '?';
                switch (firstChar)
                {
                case 'R':
                        // Single rate update
                        updateRate:
                        {
                            // Fields after 'R' are split on backslash: pair, bid, ask, flag. Lines
                            // with fewer than 4 fields or an unknown pair leave quotes unchanged.
                            if (StringUtil.isEmpty(line.substring(1))) {
                                break updateRate;
                            }


                            Vector rateParts = StringUtil.split(line.substring(1), "\\");
                            if (rateParts.size() < 4)
                                break updateRate;
                                                                                                                   ///  0-symbol/pair, 1-bid, 2-ask, 3-available
                            String pairSymbol = (String)rateParts.elementAt(0);
                            if (StringUtil.isEmpty(pairSymbol))
                                break updateRate;

                            Quote msg = null;
                            if (null != (msg = owner.pairs.findRateByName(pairSymbol))) {
                                msg.setBid(ValueParser.parseDouble((String)rateParts.elementAt(1)));
                                msg.setAsk(ValueParser.parseDouble((String)rateParts.elementAt(2)));
                                "D".equalsIgnoreCase((String)rateParts.elementAt(3));
                                // The day range widens to include the new prices: a low of 1.2000
                                // and a bid of 1.1990 give a low of 1.1990.
                                if (msg.bid < msg.lowPrice)  { msg.lowPrice = msg.bid; }
                                if (msg.ask > msg.highPrice) { msg.highPrice = msg.ask; }
                            }
                        }

                        // Update all existing trades
                        owner.positionStore.updateProfits();
                        owner.orderList.updateFromQuotes(owner.pairs);

                        owner.postEvent(3001, null);
                        break;

                case 'S':
                        // Full rates for the default set
                        updateAllRates:
                        {
                            Vector ratesList = null;
                            if (StringUtil.isEmpty(line.substring(1))) {
                                break updateAllRates;
                            }

                            int rc = 0, count = 0;

                            // Records after 'S' are separated by '$', and each record's fields by
                            // backslash; a record is matched by its pair field and renamed from
                            // field 0.
                            ratesList = StringUtil.split(line.substring(1), "$");
                            if (ratesList.size() <= 0)
                                break updateAllRates;


                            rc = 0;
                            count = ratesList.size();
                            for (; rc < count; rc++)
                            {
                                String _rate = (String)ratesList.elementAt(rc);
                                Vector ratePartsRich = StringUtil.split(_rate, "\\");

                                // Expect at least 9 sub-fields
                                if ((ratePartsRich.size() < 9))
                                    continue;


                                ///  0-name, 1-symbol/pair, 2-bid, 3-ask, 4-daily high, 5-daily low, 6-dealable flag,
                                ///  7-available flag, 8-decimal places number (digits), [9-change]
                                Quote msg;
                                if (null == (msg = owner.pairs.findRateByPair((String)ratePartsRich.elementAt(1))))
                                    continue;

                                msg.symbol = (String)ratePartsRich.elementAt(0);
                                msg.setBid(ValueParser.parseDouble((String)ratePartsRich.elementAt(2)));
                                msg.setAsk(ValueParser.parseDouble((String)ratePartsRich.elementAt(3)));
                                msg.highPrice = ValueParser.parseDouble((String)ratePartsRich.elementAt(4));
                                msg.lowPrice = ValueParser.parseDouble((String)ratePartsRich.elementAt(5));
                                "D".equalsIgnoreCase((String)ratePartsRich.elementAt(6));
                                "A".equalsIgnoreCase((String)ratePartsRich.elementAt(7));
                                msg.setDigits(ValueParser.parseInt((String)ratePartsRich.elementAt(8)));

                                // 10^(digits - 1), or 0 for fewer than 2 digits
                                msg.pipFactor =  msg.digits - 1 > 0 ? power10(msg.digits - 1) : 0;

                                // The tenth field, the change, is optional.
                                if (ratePartsRich.size() > 9) {
                                    msg.change = ValueParser.parseDouble((String)ratePartsRich.elementAt(9));
                                }
                                System.out.println("Rate received: " + msg.pairName + ", bid/ask: " + msg.bid + "/" + msg.ask);
                            }


                            if (owner.pairs.rates.size() > 0)
                            {
                            }
                        }

                        System.out.println("Rates count: " + owner.pairs.rates.size());
                        // Event 3000 is posted even when the line carried no rates.
                        owner.postEvent(3000, null);
                        break;
                case 'B':
                        // BUP\DEAL starts deals, positions and margin with event 3006; BUP\ORD
                        // starts orders with 3007; 3008 follows every B line.
                        if (line.startsWith("BUP\\DEAL"))
                        {
                            System.out.println("BUP\\DEAL received");
                            owner.startDeals();
                            owner.startPositions();
                            owner.startMargin();
                            owner.postEvent(3006, null);
                        }
                        else if (line.startsWith("BUP\\ORD"))
                        {
                            System.out.println("BUP\\ORD received");
                            owner.startOrders();
                            owner.postEvent(3007, null);
                        }
                        owner.postEvent(3008, null);
                        break;
                case 'E':
                        // Trading states:
                        if (line.startsWith("E\\Trading Enabled\\"))
                        {
                            ;
                        }
                        else if (line.startsWith("E\\Trading Suspended\\"))
                        {
                        }
                        // Event 3009 is posted for every E line whatever its text.
                        owner.postEvent(3009, null);
                        break;


                case 'M':
                        if (line.startsWith("MSG\\SUB\\CHANGE\\"))
                        {
                            // Subscription changed: subscribe again
                            owner.startRatesSubscription(true, false);
                        }
                        break;
                }
               } catch (Exception e) {}
              // Finds the next line end in what remains, ending the loop when only a partial line
              // or nothing is left.
              eolPos = buffer.indexOf((int)'\r');
        }

    }


    // 10 raised to the given exponent
    private static double power10(int exponent)
    {
        double result = 10;
        for (int i = 1; i < exponent; i++)
        {
            result *= 10;
        }
        if (exponent == 0)
        {
            result = 1.0;
        }
        return result;
    }


    /**
     * Sets closed under the lock first so the read loop stops, then closes input, output and
     * socket in turn. A failed close is ignored so the rest are still closed. A second call does
     * nothing.
     */
    void shutdown()
    {
        if (!closed)
        {
            synchronized (this)
            {
                closed = true;
            }

            if (input != null)
            {
                try
                {
                    input.close();
                    synchronized (this)
                    {
                        input = null;
                    }
                }
                catch (Exception closeEx)
                {
                }
            }
            if (output != null)
            {
                try
                {
                    output.close();
                    synchronized (this)
                    {
                        output = null;
                    }
                }
                catch (Exception closeEx)
                {
                }
            }
            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (Exception closeEx)
                {
                }
            }
        }
    }

}
