/*
 * Sends the user's credentials to the authentication service and hands the outcome to the
 * ConnectionManager. The user ID and password are URL-encoded into a form body and POSTed to the
 * auth URL plus "/AuthenticateCredentials". Only a 200 response is accepted, and its XML body is
 * parsed into the manager's session. On every path the streams and the connection are closed, and
 * then onAuthFinished is called with null on success or with the exception that ended the attempt.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.pki.CertificateException;

public final class AuthThread extends Thread {
	private HttpConnection connection;
	
    public final void run() {
    	InputStream is = null;
    	OutputStream os = null;
    	ConnectionManager m = ConnectionManager.getInstance();
    	
		try {
			String url = new StringBuffer().append(m.getAuthUrl()).append("/AuthenticateCredentials").toString();
			String postData = new StringBuffer()
				.append("userID=")
				.append(UrlEncoder.encode(m.getUserId()))
				.append("&password=")
				.append(UrlEncoder.encode(m.getPassword())).toString();
			// Content-Length below is the byte count of this encoding, not the character count of
			// postData.
			byte[] bytes = postData.getBytes();
			connection = (HttpConnection)Connector.open(url);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("Content-Length", Integer.toString(bytes.length));
			os = connection.openOutputStream();
			os.write(bytes);
			os.flush();
			// The request body must be complete and closed before getResponseCode, which sends the
			// request and waits for the reply.
			os.close();
			
			int respCode = connection.getResponseCode();
			// Any non-200 code is turned into an IOException so that it reaches the catch block
			// and is reported through onAuthFinished like any other failure.
			if (respCode != HttpConnection.HTTP_OK) {
				connection.close();
				connection = null;
				throw new IOException(new StringBuffer()
					.append("HTTP response code: ")
					.append(respCode).toString());
			}
			
			is = connection.openInputStream();
			XmlParser parser = new XmlParser();
		    parser.setInput(is, null);
		    
		    // A body that parses but that the session rejects is treated as a failure as well.
		    if (!m.session.parseAuthentication(parser))
				throw new Exception("Data error");
			try {
				is.close();
			} catch (Exception e) {
			}
			try {
				connection.close();
			} catch (Exception e) {
			}
			// The success callback runs only after the stream and connection have been released.
			m.onAuthFinished(null);
		} catch (Exception e) {
			try {
				if (is != null) is.close();
			} catch (Exception e2) {}
			try {
				if (os != null) os.close();
			} catch (Exception e2) {}
			try {
				connection.close();
			} catch (Exception e2) {}
						
			System.out.println(new StringBuffer().append(this.getClass().getName())
					.append(": Exception: ").append(e.toString()).toString());
			// The match is on the exact class, so only a CertificateException itself logs the
			// certificate details; subclasses of it do not.
			Class exceptionClass = e.getClass();
			Class certClass = AuthThread.certificateClass;
			if (certClass == null) {
				try {
					certClass = Class.forName("javax.microedition.pki.CertificateException");
				} catch (ClassNotFoundException notFound) {
					throw new NoClassDefFoundError(notFound.getMessage());
				}
				AuthThread.certificateClass = certClass;
			}

			if (exceptionClass == certClass) {
				CertificateException ce = (CertificateException)e;
				System.out.println(new StringBuffer().append("Issuer: ").append(ce.getCertificate().toString()).toString());
			}
			m.onAuthFinished(e);
		}
    }
    
	/**
	 * Holds the CertificateException class, looked up on the first failure and reused by later
	 * failures.
	 */
	private static Class certificateClass;
}
