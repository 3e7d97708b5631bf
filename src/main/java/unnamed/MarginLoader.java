package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Background thread that fetches the margin blotter into the session's account figures and always
 * ends with one onMarginFinished call: null on success, or the exception that stopped it.
 */
public final class MarginLoader extends Thread {
    private ConnectionManager app;
    HttpConnection connection = null;
    InputStream is = null;

    public MarginLoader(ConnectionManager app) {
        this.app = app;
    }

    public final void run() {
        this.is = null;
        try {
            this.connection = this.app.postServiceRequest("GetMarginBlotter", null, null);
            this.is = this.connection.openInputStream();
            XmlParser parser = new XmlParser();
            parser.setInput(this.is, null);
            if (this.app.session.parseMargin(parser)) {
                try {
                    this.is.close();
                } catch (Exception e) {
                }
                try {
                    this.connection.close();
                } catch (Exception exc) {
                }
                this.app.onMarginFinished(null);
                return;
            }
            throw new Exception("Data error");
        } catch (Exception ex) {
            try {
                if (this.is != null) {
                    this.is.close();
                }
            } catch (Exception exc2) {
            }
            try {
                this.connection.close();
            } catch (Exception exc3) {
            }
            System.out.println(String.valueOf(getClass().getName()) + ": Exception: " + ex.toString());
            this.app.onMarginFinished(ex);
        }
    }

    /**
     * Closing the open connection and stream makes a blocked read in run fail into its catch. Any
     * failure here, including a connection not yet opened, is swallowed.
     */
    public final void cancel() {
        try {
            this.connection.close();
            this.is.close();
        } catch (Exception e) {
        }
    }
}
