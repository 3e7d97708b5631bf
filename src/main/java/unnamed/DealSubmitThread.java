/*
 * Places one deal on a worker thread: it sends the request through Position.submitDealRequest,
 * parses the XML reply into a DealResult, turns that result into a message for the user and hands
 * it to the listener's onDealPlaceFinished.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

final public class DealSubmitThread extends Thread {

    private Quote pair;
    private InputStream stream = null;
    private HttpConnection con = null;
    private ConnectionManager listener;
    private String direction;
    private boolean finished = false;
    private int lots;
    private double rate;

    public DealSubmitThread(ConnectionManager listener, Quote pair,
            String direction, int lots, double rate) {
        this.listener = listener;
        this.pair = pair;
        this.direction = direction;
        this.lots = lots;
        this.rate = rate;
    }

    /**
     * Submits the deal request and reports the result to the listener
     */
    final public void run() {
        stream = null;
        DealResult result = null;
        finished = false;
        try {
            con = Position.submitDealRequest(pair, direction, lots, rate);
            stream = con.openInputStream();
            XmlParser xml = new XmlParser();
            xml.setInput(stream, null);
            result = new DealResult(xml);

            try {
                stream.close();
            } catch (Exception e) {
            }
            try {
                con.close();
            } catch (Exception e) {
            }

            // Replaces the server's text with a message for the user, keeping the confirmation
            // number on success and prefixing the server's description on failure.
            if (result.success) {
                result.errorDescription = "Deal processed OK.\nDeal conf #: " + result.confirmationNumber;
            }
            else{
                result.errorDescription = "Deal processing FAILED: " + result.errorDescription;
            }
        } catch (Exception e) {
            try {
                if (stream != null)
                    stream.close();
            } catch (Exception ee) {
            }
            // con may still be null when submitDealRequest threw; this catch absorbs the failed
            // close.
            try {
                con.close();
            } catch (Exception ee) {
            }
            result = new DealResult();
            result.errorNumber = 13;
            result.errorDescription = "Deal execution failed with error: "
                    + e.toString();
            System.out.println(this.getClass().getName() + ": Exception: "
                    + e.toString());
        }
        // Both paths leave a non-null result, so the listener hears back once for every run that
        // ends normally or through an Exception.
        listener.onDealPlaceFinished(result);
    }
}
