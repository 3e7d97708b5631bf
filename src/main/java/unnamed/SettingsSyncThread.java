/*
 * Runs the subscription sync on its own thread. It can first post the selected product list to the
 * service, then it downloads the subscribed rates and afterwards the pair settings into the
 * connection's rate list. Each request stores its open connection and input stream in shared
 * fields, so cancel() from another thread can close them and break a blocked read. The outcome
 * goes back through onRatesFinished: null after a run without exceptions, or the exception
 * otherwise. The save outcome is kept in result instead of failing the run.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class SettingsSyncThread
    extends Thread
{
    private ConnectionManager callback;
    HttpConnection connection;
    InputStream input;
    
    boolean updateOnly;
    
    private boolean saveFirst;
    /**
     * volatile, so run() sees a cancel() made from another thread between steps.
     */
    volatile boolean cancelled;
    /**
     * Outcome of the save step. It is null when the save was not run or the server reported
     * success; otherwise it is a response carrying the error code and message.
     */
    ServerResponse result;
    
    public SettingsSyncThread(ConnectionManager callback, boolean updateOnly, boolean saveFirst)
    {
        this.connection = null;
        this.input = null;
        this.cancelled = false;
        this.callback = callback;
        this.updateOnly = updateOnly;
        this.saveFirst = saveFirst;
        this.result = null;
    }
    
    public final void run()
    {
        try
        {
            // A cancel() that came before run() began stops the save and the fetch.
            if (this.saveFirst && !this.cancelled)
            {
                this.result = saveSubscriptions();
            }
            if (!this.cancelled)
            {
                fetchSubscriptions(this.updateOnly);
            }
            // Also reached when a cancel came before both steps, so that case reports null too.
            this.callback.onRatesFinished(null);
        }
        catch (Exception ex)
        {
            // A failure in the fetch steps is logged and passed on, including one caused by
            // cancel() closing the connection.
            System.out.println(new StringBuffer(String.valueOf(getClass().getName())).append(": Exception: ").append(ex.toString()).toString());
            this.callback.onRatesFinished(ex);
        }
    }
    
    public final void cancel()
    {
        // The flag is set first, so run() skips steps that have not started. Closing the stored
        // connection and stream then breaks a request in progress. Any close failure, including
        // fields that are still null, is ignored.
        this.cancelled = true;
        try
        {
            this.connection.close();
            this.input.close();
            this.connection.close();
        }
        catch (Exception ex) {}
    }
    
    
    /**
     * Load the pair settings from the service.
     */
    private boolean fetchPairSettings() throws Exception {
        boolean result = false;

        try {
            // Load the pair settings
            connection = callback.postServiceRequest("GetPairSettings", callback.getUserId(), callback.getPassword());
            input = connection.openInputStream();
            
            XmlParser xml = new XmlParser();
            xml.setInput(input, null);
            
            result = callback.pairs.parsePairSettings(xml);
            if (!result)
            {
                throw new IOException("Data error");
            }

        }
        catch (Exception e)
        {
            // An exception without a message is replaced by IOException("Connection error"). Any
            // other, including the Data error above, passes through unchanged.
            if (e.getMessage() == null)
            {
                throw new IOException("Connection error");
            }
            else
            {
                throw e;
            }
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
            }
            catch (Exception e1)
            {
            }
            try
            {
                connection.close();
            }
            catch (Exception e2)
            {
            }
        }

        return result;
    }
    
    /**
     * Load the list of subscribed products and their settings from the service.
     */
    private boolean fetchSubscriptions(boolean updateOnly) throws Exception
    {
        boolean result = false;

        try
        {
            // Load the list of quotes
            connection = callback.postServiceRequest("GetProductSubscriptionRelationshipBlotter", callback.getUserId(), callback.getPassword());
            input = connection.openInputStream();
            
            XmlParser xml = new XmlParser();
            xml.setInput(input, null);
            
            // The parse result is checked only after the lot multipliers are applied, so quotes
            // that did parse still receive them.
            result = callback.pairs.parseRates(xml, updateOnly);
            
            // apply the lot multipliers stored in the watchlist, 1 if none or out of range
            {
                RateList rates = callback.pairs;
                String watchlist = ConnectionManager.getWatchlist();
                if (rates.rates.size() > 0 && !StringUtil.isEmpty(watchlist))
                {
                    // The watchlist holds ':'-separated entries of the form pair~multiplier. For
                    // example, AAA~10:BBB sets lotStep 10 on AAA and 1 on BBB; pairs missing from
                    // the rate list are skipped.
                    Vector list = StringUtil.split(watchlist, ":");
                    if (list != null && list.size() > 0)
                    {
                        for (int i = 0, count = list.size(); i < count; i++)
                        {
                            String item = (String) list.elementAt(i);
                            Vector part;
                            if ((part = StringUtil.split(item, "~")) != null && part.size() > 0)
                            {
                                String pair = (String) part.elementAt(0);
                                int multiplier = 1;
                                if (part.size() > 1)
                                {
                                    multiplier = ValueParser.parseInt((String)part.elementAt(1));
                                }
                                // A multiplier of 0, a negative one or one above 1000000 falls
                                // back to 1.
                                if (multiplier <= 0 || multiplier > 1000000)
                                {
                                    multiplier = 1;
                                }
                                Quote quote;
                                if ((quote = rates.findRateByPair(pair)) != null)
                                {
                                    quote.lotStep = multiplier;
                                }
                            }
                        }
                    }
                }
            }
            
            if (!result)
            {
                throw new IOException("Data error");
            }

        }
        catch (Exception e)
        {
            // Same remapping as in fetchPairSettings: a message-less exception becomes a
            // Connection error IOException.
            if (e.getMessage() == null)
            {
                throw new IOException("Connection error");
            }
            else
            {
                throw e;
            }
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
            }
            catch (Exception e1)
            {
            }
            try
            {
                connection.close();
            }
            catch (Exception e2)
            {
            }
        }

        // Load the pair settings
        fetchPairSettings();

        // Reached only after fetchPairSettings has also succeeded. It throws rather than return
        // false, so its discarded boolean loses nothing.
        return result;
    }

    private ServerResponse saveSubscriptions()
    {
        ServerResponse result;
        
        // When not logged in, the method returns error code -2 without any network access.
        if (!callback.isLoggedIn())
        {
            result = new ServerResponse(null);
            result.errorCode = -2;
            result.message = "You are not logged in. Please, login first.";
            return result;
        }

        result = null;
        try
        {
            RateList obj = callback.pairs;
            ConnectionManager app = ConnectionManager.getInstance();
            String url = new StringBuffer(String.valueOf(app.getServiceUrl())).append("/").append("SaveUserProductSubscriptionSettings").toString();

            StringBuffer body = new StringBuffer();
            // User ID and password are URL-encoded; the brand code and product list text are
            // appended as given.
            body.append("UserID=").append(UrlEncoder.encode(app.getUserId())).append("&PWD=").append(UrlEncoder.encode(app.getPassword())).append("&Brand=").append(app.getBrandCode()).append("&ProductList=").append(obj.getSelectedRatesText());
            byte[] buf = body.toString().getBytes();

            HttpConnection getter = (HttpConnection) Connector.open(url);
            // Stored at once, so cancel() and the finally block close this connection on any
            // failure.
            connection = getter;
            getter.setRequestMethod("POST");
            getter.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length is the byte count of the body in the default encoding, the same one
            // getBytes used for the bytes written.
            getter.setRequestProperty("Content-Length", Integer.toString(buf.length));
            OutputStream postStream = getter.openOutputStream();
            postStream.write(buf);
            postStream.flush();
            postStream.close();

            int responseCode = getter.getResponseCode();
            // A status other than 200 closes the connection and throws, and the catch below turns
            // that into error code -1.
            if (responseCode != 200)
            {
                getter.close();
                throw new IOException(new StringBuffer("HTTP response code: ").append(responseCode).toString());
            }

            // Read the server response
            input = connection.openInputStream();

            XmlParser xml = new XmlParser();
            xml.setInput(input, null);
            
            // The XML reply is parsed into the response, and its success flag decides what is
            // returned below.
            result = new ServerResponse(xml);
        }
        catch (Exception e)
        {
            result = null;
        }
        finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
            }
            catch (Exception e1)
            {
            }
            try
            {
                connection.close();
            }
            catch (Exception e2)
            {
            }
        }

        // Returns null on success and an error response with code -1 when the request or parse
        // failed. When the server itself reported failure, its own response is returned.
        if (result == null)
        {
            // error, unexpected information from the server
            result = new ServerResponse(null);
            result.errorCode = -1;
            result.message = result.getErrorText();
        }
        else if (result.success)
        {
            // everything is ok
            result = null;
        }

        return result;
    }
    
}
