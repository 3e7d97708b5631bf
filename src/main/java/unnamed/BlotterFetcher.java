/*
 * Loads the position blotter on its own thread: run() posts a GetPositionBlotter request with the
 * session guid, parses the XML reply into the app's positionStore, and reports the outcome through
 * onPositionsFinished, with null on success or the exception on failure. cancel() may be called
 * from another thread; it sets the volatile flag, which run() checks after the request and again
 * on failure, and closes the connection and stream.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public final class BlotterFetcher extends Thread {
    private ConnectionManager app;
    HttpConnection connection = null;
    InputStream is = null;
    volatile boolean cancelled = false;

    public BlotterFetcher(ConnectionManager app) {
        this.app = app;
    }

    public final void run() {
        this.is = null;
        try {
            this.connection = this.app.postServiceRequest("GetPositionBlotter", this.app.session.guid, null);
            // A cancel() that came before the connection was assigned ends the load here.
            if (this.cancelled) throw new Exception("Cancelled");
            this.is = this.connection.openInputStream();
            XmlParser parser = new XmlParser();
            parser.setInput(this.is, null);
            if (this.app.positionStore.parse(parser)) {
                try {
                    this.is.close();
                } catch (Exception e) {
                }
                try {
                    this.connection.close();
                } catch (Exception exc) {
                }
                this.app.onPositionsFinished(null);
                return;
            }
            // A false result from parse() goes through the same cleanup and failure report as an
            // I/O error.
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
            // Only a cancelled load discards what parse() already put into the store; other
            // failures leave the store as the parse left it.
            if (this.cancelled) {
                this.app.positionStore.items.removeAllElements();
            }
            System.out.println(String.valueOf(getClass().getName()) + ": Exception: " + ex.toString());
            this.app.onPositionsFinished(ex);
        }
    }

    public final void cancel() {
        this.cancelled = true;
        try {
            this.connection.close();
            this.is.close();
            this.connection.close();
        } catch (Exception e) {
        }
    }
}
