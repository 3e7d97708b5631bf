package unnamed;

import java.io.InputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

/** 
 * Thread executes an order.
 * 
 *
 */
public final class OrderSubmitThread extends Thread {
	
	/**
	 * Create a thread that executes <code>request</code> and reports the result to <code>dealer</code>.
	 * @param dealer The current connection
	 * @param request The order details
	 */
    public OrderSubmitThread(ConnectionManager dealer, RateRecord request) {
    	super();
        this.dealer  = dealer;
        this.request = request;
    }
    
    /**
     * Opens an input stream for the requested data and processes the response.
     */
    public final void run() {
    	OrderResponse response = null;
        this.responseStream = null;
        this.done = false;
        try {           
        	// Open an input stream for the requested data
        	this.connection = OrderService.sendOrder(this.request);
            // A failure from here on is reported as a failed order in the catch block below.
            this.responseStream = ((InputConnection) this.connection).openInputStream();
            // Create an XML document and parse it
            XmlParser xmlDocument = new XmlParser();
            xmlDocument.setInput(this.responseStream, null);
            response = new OrderResponse(xmlDocument);
    	   // Stream and connection are closed before the message is built. Close failures are
    	   // ignored.
    	   try {
    		   this.responseStream.close();
    	   } catch (Exception ignored) {
    	   }
    	   try {
    		   this.connection.close();
    	   } catch (Exception ignored) {
    	   }
    	   // If the obtained response is successful, process the response
    	   if (response.success) {
    			 // The success text includes the deal and order references for the user.
    			 response.errorDescription = "Order processed OK.\nDeal/Order ref: " +              
    			 response.customerDealRef + "/" +              
    			 Long.toString(response.customerOrderReference);
    	   } else {
    		   response.errorDescription = "Order not executed: " + response.errorDescription;        
    	   }
    	// Handle the exception
        } catch (Exception exception) {
            try {
                // The stream is null when the failure came before it was opened.
                if ( this.responseStream != null ) this.responseStream.close();
            } catch(Exception ignored) {
            }
            try {
            	// Any close failure here is ignored, including when no connection was opened.
            	this.connection.close();
    	   } catch (Exception ignored) {
    	   }
            response = new OrderResponse();
            // Every exception, including XML parse errors, is reported with error number 13.
            response.errorNumber = 13;
            response.errorDescription = "Order execution failed with error: " + exception.toString();
            System.out.println(getClass().getName() + ": Exception: " + exception.toString());
        }
        this.dealer.onOrderExecutionFinished(response);
    }
    
    /**
	 * Keeps the information about the current connection. 
	 */
    private HttpConnection connection;
    
    /**
     * A stream of data for the Input Connection.
     */
    private InputStream responseStream;
    
    /**
     * Dealing server connection instance.
     */
	private ConnectionManager dealer;
	
	/**
	 * Order attributes.
	 */
	private RateRecord request;
	
	/**
	 * Reset to false when order processing starts.
	 */
	private boolean done;
}
