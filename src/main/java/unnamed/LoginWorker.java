/*
 * Runs a login on its own thread in up to three network steps and reports the outcome once through
 * the client's onLoginFinished. It first reads hex-coded app data, which the session must accept
 * and whose update it must allow. It then posts GetAccountObject and parses the login reply, and
 * finally loads the rates key through fetchRates. The connection and input fields hold the stream
 * currently in use, so cancel, called from another thread, can close it and make a blocked read
 * fail. The volatile cancelled flag skips the later steps.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.pki.CertificateException;

public final class LoginWorker extends Thread
{
    private ConnectionManager client;
    private String userName;
    private String password;
    HttpConnection connection;
    InputStream input;
    volatile boolean cancelled;
    
    public LoginWorker(final ConnectionManager client, final String userName, final String password) {
        this.connection = null;
        this.input = null;
        this.cancelled = false;
        this.client = client;
        this.userName = userName;
        this.password = password;
    }
    
    public final void run() {
        this.input = null;
        // Clears any previous session before new data is parsed into it.
        this.client.session.reset();
        try {
            this.connection = this.client.openDataRequest(this.userName);
            this.input = this.connection.openInputStream();
            final HexCodec buffer = new HexCodec(this.input);
            final String response = buffer.decode();
            buffer.close();
            if (!this.client.session.parseAppData(response)) {
                throw new Exception("Data error");
            }
            // Parsing can succeed and still refuse the login, which ends the run through the catch
            // with this message.
            if (!this.client.session.updateSuccess) {
                throw new Exception("Login not allowed");
            }
            try {
                this.input.close();
            }
            catch (Exception ignored) {}
            try {
                this.connection.close();
            }
            catch (Exception ignored) {}
            if (!this.cancelled) {
                this.connection = this.client.postServiceRequest("GetAccountObject", this.userName, this.password);
                this.input = this.connection.openInputStream();
                final XmlParser xmlParser;
                (xmlParser = new XmlParser()).setInput(this.input, null);
                if (!this.client.session.parseLogin(xmlParser)) {
                    throw new Exception("Data error");
                }
                try {
                    this.input.close();
                }
                catch (Exception ignored) {}
                try {
                    this.connection.close();
                }
                catch (Exception ignored) {}
            }
            if (!this.cancelled) {
                this.fetchRates();
            }
            // Null means success; it is also passed when cancellation skipped the later steps
            // without an exception.
            this.client.onLoginFinished(null);
        }
        catch (Exception ex) {
            try {
                if (this.input != null) {
                    this.input.close();
                }
            }
            catch (Exception ignored) {}
            try {
                this.connection.close();
            }
            catch (Exception ignored) {}
            // A cancelled login leaves neither session data nor a rates key behind.
            if (this.cancelled) {
                this.client.session.reset();
                this.client.session.resetRatesAuth();
            }
            System.out.println(new StringBuffer(String.valueOf(this.getClass().getName())).append(": Exception: ").append(ex.toString()).toString());
            // The exact class is compared, so subclasses of CertificateException do not print the
            // certificate.
            if (ex.getClass() == CertificateException.class) {
                System.out.println(new StringBuffer("Issuer: ").append(((CertificateException)ex).getCertificate().toString()).toString());
            }
            this.client.onLoginFinished(ex);
        }
    }
    
    public final void cancel() {
        // Set before closing so that run, failing on the closed stream, sees the flag and clears
        // the session.
        this.cancelled = true;
        try {
            this.connection.close();
            this.input.close();
            this.connection.close();
        }
        catch (Exception ignored) {}
    }
    
    /**
     * Clears the old rates key first, so a failed fetch leaves none behind. Returns true on
     * success and otherwise throws, and the finally block closes the stream and connection either
     * way.
     */
    public final boolean fetchRates() {
        this.client.session.resetRatesAuth();
        boolean loaded = false;
        try {
            this.connection = this.client.postServiceRequest("GetRatesServerAuth", this.userName, this.password);
            this.input = this.connection.openInputStream();
            final XmlParser xmlParser;
            (xmlParser = new XmlParser()).setInput(this.input, null);
            if (!(loaded = this.client.session.parseRatesKey(xmlParser))) {
                throw new IOException("Data error");
            }
        }
        catch (Exception caught) {
            Exception ex;
            // An exception without a message becomes "Connection error", so onLoginFinished
            // receives readable text.
            if ((ex = caught).getMessage() == null) {
                ex = new IOException("Connection error");
            }
            throw rethrow(ex);
        }
        finally {
            try {
                this.input.close();
            }
            catch (Exception ignored) {}
            try {
                this.connection.close();
            }
            catch (Exception ignored) {}
        }
        return loaded;
    }
    
    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // Erasure makes this cast unchecked at runtime, so any Throwable passes through. Callers
        // write throw rethrow(ex) only to satisfy the compiler, since nothing is ever returned.
        throw (T) thrown;
    }
}
