package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import selroTix.selroTixMain;

/**
 * Application service. It holds the session data and the stored lists, runs the network
 * connections to the trading server and posts their results as UI events.
 */
public final class ConnectionManager {
    /**
     * Reconnect interval in milliseconds
     */
    private int reconnectDelay = 10000;

    /**
     * The instance of the application service
     */
    private static ConnectionManager instance = new ConnectionManager();

    /**
     * The last log messages
     */
    private Vector log;

    /**
     * The application's UI event listener
     */
    private EventFilter eventListener = null;

    /**
     * The result from the last login request
     */
    public AccountInfo session = new AccountInfo();

    /**
     * The last fetched list of supported trading pairs and their current rates
     */
    public RateList pairs = new RateList();

    public EconomicCalendar economicCalendar = new EconomicCalendar();
    public OrderList2 orderList = new OrderList2();
    public PositionList positionStore = new PositionList();
    public DealBlotterLoader dealList = new DealBlotterLoader();
    public ItemListParser rateStore = new ItemListParser();

    /**
     * The current username
     */
    private String userId;

    /**
     * The current password
     */
    private String password;

    /**
     * The current mode of operation (0=demo)
     */
    private int mode = 0;

    /**
     * Indicates that the connections are suspended
     */
    public boolean suspended = false;

    /**
     * Indicates the operation state of the connection manager. Default = 0 = normal
     */
    int state;

    /**
     * The connections
     */
    private RateClient rateConnection = null;
    private Timer reconnectTimer = new Timer();
    private LoginWorker loginConnection = null;
    private MarginLoader marginConnection = null;
    private AuthThread authConnection = null;
    private EconomicCalendarLoader calendarConnection = null;
    private OrderBlotterLoader ordersConnection = null;
    private BlotterFetcher positionsConnection = null;
    private BlotterLoader dealConnection = null;
    private OrderSubmitThread orderExecConnection = null;
    private DealSubmitThread dealPlaceConnection = null;
    private HttpRequestThread chartConnection = null;
    private SettingsSyncThread ratesConnection = null;


    /**
     * Returns the only instance of the {@link ConnectionManager} service
     *
     * @return The instance of {@link ConnectionManager}
     */
    public static ConnectionManager getInstance() {
        // Returns the instance created when the class loads. getSharedInstance returns the same
        // object.
        return instance;
    }

    /**
     * Constructs and initializes the {@link ConnectionManager}
     */
    public ConnectionManager() {
        log = new Vector();
        // No listener is set yet at this point, so this first entry is stored and printed but no
        // event is posted.
        log("Log started.");
    }

    /**
     * Returns the URL of the chart service
     */
    public static String getFxChartUrl() {
        return pointAt("http://service.example/fx/GetFxChart.aspx");
    }

    /**
     * The JAD attribute Server-Override, "host:httpPort:socketPort", set by the main class; null
     * leaves every server URL as written
     */
    public static String serverOverride;

    /**
     * Points a server URL at the host and ports of serverOverride, keeping its path
     */
    static String pointAt(String url) {
        if (serverOverride == null) return url;
        int split = serverOverride.lastIndexOf(':');
        boolean socket = url.startsWith("socket:");
        int path = url.indexOf('/', url.indexOf("//") + 2);
        return (socket ? "socket://" + serverOverride.substring(0, serverOverride.indexOf(':'))
                + serverOverride.substring(split) : "http://" + serverOverride.substring(0, split))
                + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Mode 0 selects the demo endpoints in getTradingSocketUrl, getServiceUrl and getAuthUrl. Any
     * other value selects the live ones.
     */
    public final void setMode(int value) {
        mode = value;
    }

    public final String getTradingSocketUrl() {
        if (mode == 0) return pointAt("socket://DemoPrimary.efxnow.com:3020");
        else return pointAt("socket://LivePrimary.efxnow.com:3020");
    }

    public final String getServiceUrl() {
        if (mode == 0) return pointAt("https://api.efxnow.com/DEMOWebServices2.8/Service.asmx");
        else return pointAt("https://api.efxnow.com/WebServices2.8/Service.asmx");
    }

    /**
     * Only modes 1 and 2 have their own brand code. Mode 0 and any other value fall through to the
     * last code.
     */
    public final String getBrandCode() {
        if (mode == 1) return "FRXC";
        else if (mode == 2) return "GCUK";
        else return "COPY";
    }

    public final String getAuthUrl() {
        if (mode == 0)
            return pointAt("https://demoweb.efxnow.com/GainCapitalWebServices/Authenticate/AuthenticationService.asmx");
        else return pointAt("https://prodweb.efxnow.com/GainCapitalWebServices/Authenticate/AuthenticationService.asmx");
    }

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String value) {
        userId = value;
    }

    public final String getPassword() {
        return password;
    }

    public final void setPassword(String value) {
        password = value;
    }

    public final void setEventListener(EventFilter listener) {
        eventListener = listener;
    }

    /**
     * Falls back to 20 when the setting has never been stored. getOpipsLimit falls back to 30 in
     * the same way.
     */
    public static int getOpipsStop() {
        return selroTixMain.settings.getInt("opipsstop", 20);
    }

    public static void setOpipsStop(int value) {
        selroTixMain.settings.putInt("opipsstop", value);
    }

    public static int getOpipsLimit() {
        return selroTixMain.settings.getInt("opipslimit", 30);
    }

    public static void setOpipsLimit(int value) {
        selroTixMain.settings.putInt("opipslimit", value);
    }

    public static String getWatchlist() {
        // Any failure while reading the stored watchlist yields an empty string, so callers never
        // see an exception from here.
        try {
            return OrderService.getString("watchlist", "");
        } catch (Exception e) {
            return "";
        }
    }

    public final boolean hasCredentials() {
        // True only when both the user ID and the password are non-empty.
        return !(StringUtil.isEmpty(userId) || StringUtil.isEmpty(password));
    }

    /**
     * Posts a service request to the trading server
     *
     * @param method   The service method to call
     * @param username The username
     * @param password The password
     */
    public final HttpConnection postServiceRequest(String method, String username, String password) {
        // There are two body formats. A non-null password sends the login form with the brand
        // code. A null password sends only the session's rates key, and the username is then
        // ignored.
        HttpConnection connection = null;
        OutputStream out = null;
        try {
            /* Request parameters */
            String url = getServiceUrl() + "/" + method;
            StringBuffer data = new StringBuffer();
            byte[] buffer;

            /* Build the request body */
            if (password != null) {
                data.append("UserID=").append(UrlEncoder.encode(username));
                data.append("&PWD=").append(UrlEncoder.encode(password));
                data.append("&Brand=").append(getBrandCode());
                data.append("&Notes=");
                data.append("&Lang=");
            } else {
                data.append("Key=").append(UrlEncoder.encode(session.ratesAuthKey));
            }
            buffer = data.toString().getBytes();
            connection = (HttpConnection) (Connector.open(url));
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Content-Length must be the byte count of the body actually written, not its
            // character count.
            connection.setRequestProperty("Content-Length", Integer.toString(buffer.length));

            out = connection.openOutputStream();
            out.write(buffer);
            out.flush();
            out.close();

            int rc = connection.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                // On a non-200 reply the connection is closed here. On success the caller owns the
                // returned connection and must close it.
                connection.close();
                throw new IOException("HTTP response code: " + rc);
            }

            return connection;
        } catch (Throwable f) {
            // What was opened is closed before the failure leaves.
            try {
                if (out != null) out.close();
            } catch (Exception e) {
            }
            try {
                if (connection != null) connection.close();
            } catch (Exception e) {
            }
            // Checked exceptions such as IOException leave unchanged and undeclared. The throw
            // keeps the compiler satisfied, since the helper never returns.
            throw throwUnchecked(f);
        }
    }

    /**
     * Sends a data request to the application's data server
     *
     * @param path The relative path of the requested resource
     */
    public final HttpConnection openDataRequest(String path) {
        HttpConnection connection = null;
        try {
            // clear info from previous request
            session.updateSuccess = false;
            // updateSuccess is cleared even when the path is empty. An empty path returns null
            // instead of throwing.
            if (StringUtil.isEmpty(path)) return null;

            // The body is tab-separated: version, platform, application ID, path and a live flag
            // ("1" for any non-zero mode). It is hex-encoded so tabs can travel in the query
            // string.
            String body = selroTixMain.midletVersion + "\t" + selroTixMain.platform + "\t"
                    + selroTixMain.getApplicationId() + "\t" + path + "\t" + (mode != 0 ? "1" : "0");
            String url = pointAt("http://service.example/fx/mt1fx.aspx") + "?data=" + HexCodec.encode(body);

            connection = (HttpConnection) (Connector.open(url));
            connection.setRequestMethod(HttpConnection.GET);

            int rc = connection.getResponseCode();
            if (rc != HttpConnection.HTTP_OK) {
                connection.close();
                throw new IOException("HTTP response code: " + rc);
            }
            return connection;
        } catch (Throwable f) {
            try {
                if (connection != null) connection.close();
            } catch (Exception e) {
            }
            throw throwUnchecked(f);
        }
    }

    /**
     * Send an event to the application's event handler
     *
     * @param cid  The command ID
     * @param data A pointer to the command-dependent data
     */
    public final void postEvent(int cid, Object data) {
        // Without a listener the event is dropped. Listener exceptions are caught and printed so
        // they never reach the network thread that posted the event.
        if (eventListener != null) {
            try {
                /* Pass the event to the listener */
                eventListener.filter(new UiEvent(cid, 0, 0, 0, 0, data));
            } catch (Exception exception) {
                System.out.println("Exception in postEvent: " + exception.getMessage());
                exception.printStackTrace();
            }
        }
    }

    /**
     * Suspends all network activity
     */
    public final void suspendConnections() {
        log("Connections suspended.");
        suspended = true;
        // State 6 must be set before the abort, so that onRateServerFinished sees a non-zero state
        // and schedules no reconnect.
        state = 6;
        abortRateServer();
    }

    /**
     * Resumes all network activity
     */
    public final void resumeConnections() {
        log("Resuming connections...");
        suspended = false;
        // Without credentials nothing restarts. The suspended flag is still cleared, but the state
        // stays as it was.
        if (StringUtil.isEmpty(userId) || StringUtil.isEmpty(password)) return;
        /*
         * An expired session is renewed by logging out and in again.
         */
        if (session.ratesAuthExpiry.getTime() < (new Date()).getTime()) {
            // logout sets state 6 and clears the session before the new login starts.
            logout();
            startLogin();
        } else startRateServer();
    }

    /**
     * Clears the suspended flag and leaves the suspended state
     */
    public final void clearSuspended() {
        suspended = false;
        // Only state 6 is left. Any other state is kept.
        if (state == 6) state = 0;
    }

    /**
     * Adds a message to the log
     *
     * @param text The text of the message to append
     */
    public final void log(String text) {
        while (log.size() >= 50) log.removeElementAt(0);
        // Time fields are not zero-padded; 9:05:03 is written as "[9:5:3]". At most 50 entries are
        // kept, and the oldest is dropped first.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String message = "[" + calendar.get(Calendar.HOUR_OF_DAY) + ":"
                + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND) + "] " + text
                + "\n";
        log.addElement(message);
        // Every log line posts event 3015 with this manager as its data.
        postEvent(3015, this);
        /* DEBUG: */
        System.out.print(message);
    }

    /**
     * Returns the text of the current log
     *
     * @return The text of the current log
     */
    public final String getLogText() {
        if (log.size() > 0) {
            StringBuffer text = new StringBuffer();
            String line;
            Enumeration list;
            list = log.elements();
            while (list.hasMoreElements()) {
                line = (String) list.nextElement();
                // Each entry already ends with a newline, so no separator is added.
                text.append(line);
            }
            return text.toString();
        } else return "";
    }

    /**
     * Returns a vector of Strings representing the current log
     *
     * @return A vector of Strings representing the current log
     */
    public final Vector getLog() {
        // Returns the backing vector itself. Changes made by the caller change the log.
        return log;
    }

    /**
     * Returns true if a valid session exists
     */
    public final boolean isLoggedIn() {
        // A session is valid only with no error description, the success flag set, and a non-empty
        // GUID. The two checks below also apply. openDataRequest clears updateSuccess, so the
        // session reads as invalid until that flag is set again.
        boolean failed = (StringUtil.isEmpty(session.errorDescription) && session.success && !StringUtil
                .isEmpty(session.guid)) != true;
        if (failed) return false;
        /* The rates key must have 32 characters: */
        if (session.ratesAuthKey.length() != 32) return false;
        /* The last update must have succeeded: */
        if (!session.updateSuccess) return false;
        return true;
    }

    /**
     * Starts the Login background thread
     */
    public final void startLogin() {
        // At most one login runs at a time; a call while one is running is ignored. The current
        // credentials are handed to the worker when it starts.
        if (loginConnection != null) return;
        log("Starting Login connection");
        loginConnection = new LoginWorker(this, userId, password);
        loginConnection.start();
    }

    /**
     * Called by the Login connection to post its completion event
     *
     * @param exception The exception. Null if the request completed
     */
    final void onLoginFinished(Exception exception) {
        log(exception != null ? "Login aborted: " + exception.toString() : "Login complete.");
        log(isLoggedIn() ? "Logged in." : "Login failed.");
        // Cleared so that a later startLogin can run again.
        loginConnection = null;
        // The exception message is recorded only when the update failed and no error text is
        // stored yet.
        if (!session.updateSuccess && StringUtil.isEmpty(session.updateError) && exception != null)
            session.updateError = exception.getMessage();
        /* Start the rates subscription: */
        if (isLoggedIn()) startRatesSubscription(false, false);
        // Event 2000 is posted whether or not the login succeeded.
        postEvent(2000, session);
    }

    /**
     * Aborts all connections and clears the session and the stored lists.
     */
    public final void logout() {
        // State 6 is set first so the rate client's finish callback does not schedule a reconnect.
        state = 6;
        abortRateServer();
        if (loginConnection != null) {
            log("Aborting Login connection.");
            // Only running threads are cancelled. The connection fields are not cleared here.
            if (loginConnection.isAlive()) loginConnection.cancel();
        }
        if (dealConnection != null) {
            log("Aborting Deal connection.");
            if (dealConnection.isAlive()) dealConnection.cancel();
        }
        abortCalendar();
        if (marginConnection != null) {
            log("Aborting Margin connection.");
            if (marginConnection.isAlive()) marginConnection.cancel();
        }
        if (ordersConnection != null) {
            log("Aborting Orders connection.");
            if (ordersConnection.isAlive()) ordersConnection.cancel();
        }
        if (positionsConnection != null) {
            log("Aborting Positions connection.");
            if (positionsConnection.isAlive()) positionsConnection.cancel();
        }
        if (ratesConnection != null) {
            log("Aborting RatesSubscription connection.");
            if (ratesConnection.isAlive()) ratesConnection.cancel();
        }
        // The session and the lists are cleared only after the threads have been cancelled.
        session.reset();
        session.resetRatesAuth();
        economicCalendar.items.removeAllElements();
        positionStore.items.removeAllElements();
        orderList.orders.removeAllElements();
        dealList.deals.removeAllElements();
        log("Logged out.");
        postEvent(2017, null);
    }

    /**
     * Sent by the Auth connection when it is done
     *
     * @param exception The exception. Null if the request completed
     */
    final void onAuthFinished(Exception exception) {
        log(exception != null ? "Auth aborted: " + exception.toString() : "Auth complete.");
        authConnection = null;
        System.out.println("chartUrls: " + session.chartingServices);
    }

    /**
     * Starts Margin retriever
     */
    public final void startMargin() {
        // Needs a valid session. A second call while a margin thread exists is ignored.
        if (!isLoggedIn()) return;
        if (marginConnection != null) return;
        log("Starting Margin connection");
        marginConnection = new MarginLoader(this);
        marginConnection.start();
    }

    /**
     * Sent by the Margin connection when it is done
     *
     * @param exception The exception to report
     */
    final void onMarginFinished(Exception exception) {
        log(exception != null ? "Margin connection aborted: " + exception.toString()
                : "Margin connection complete.");
        marginConnection = null;
        postEvent(3010, null);
    }

    /**
     * Starts the RateServer connection
     */
    public final void startRateServer() {
        // Unlike the other services, this does not check the session. Only one rate client exists
        // at a time.
        if (rateConnection != null) return;
        log("Connecting to Rate Server...");
        rateConnection = new RateClient(this);
        rateConnection.start();
    }

    /**
     * Aborts the RateServer connection, if one exists
     */
    public final void abortRateServer() {
        // The field is cleared by onRateServerFinished, not here. Until then, startRateServer does
        // nothing.
        if (rateConnection != null) {
            log("Aborting connection to Rate Server.");
            if (rateConnection.isAlive()) rateConnection.shutdown();
        }
    }

    /**
     * Sent by the RateClient when it is done
     *
     * @param exception The exception. Null if the connection was closed
     */
    final void onRateServerFinished(Exception exception) {
        log(exception != null ? "Connection to Rate Server aborted: " + exception.toString()
                : "Connection to Rate Server closed.");
        // Cleared first, so the abortRateServer call below finds no connection.
        rateConnection = null;
        /* Abort the rate server connection, if any */
        abortRateServer();
        /* Start reconnect timer */
        if ((state != 0) || suspended) return;
        state = 0;
        // The task runs at once and then every reconnectDelay ms (10000 = 10 s). Each call adds
        // another repeating task to the same timer.
        reconnectTimer.schedule(new KeyRestartTask(this), new Date(), reconnectDelay);
    }

    /**
     * Sent by the RateClient when a connection has been established
     */
    final void onRateServerConnected() {
        log("Connection to Rate Server established.");
        /* Enable services */
        startMargin();
        // Each start method checks the session and ignores duplicates. startCalendar instead
        // replaces a running calendar thread.
        startPositions();
        startOrders();
        startDeals();
        startCalendar();
    }

    /**
     * Starts RatesSubscription connection
     */
    public final void startRatesSubscription(boolean updateOnly, boolean saveFirst) {
        if (!isLoggedIn()) return;
        // Both flags go to the thread; onRatesFinished reads back its updateOnly flag to choose the
        // event.
        if (ratesConnection != null) return;
        log("Starting RatesSubscription connection");
        ratesConnection = new SettingsSyncThread(this, updateOnly, saveFirst);
        ratesConnection.start();
    }

    /**
     * Sent by the RatesSubscription when it is done
     *
     * @param exception The Exception to report
     */
    final void onRatesFinished(Exception exception) {
        log(exception != null ? "RatesSubscription connection aborted: " + exception.toString()
                : "RatesSubscription connection complete.");
        // Result and flag must be read before the field is nulled.
        ServerResponse response = ratesConnection.result;
        boolean updateOnly = ratesConnection.updateOnly;
        ratesConnection = null;
        log("Pairs: " + pairs.countSelected() + "/" + pairs.rates.size());
        /* Re-init rate client */
        if (session.ratesAuthKey.length() > 0) {
            abortRateServer();
            startRateServer();
        }
        // Event 3017 is posted when the thread's updateOnly flag is set, else 3016. The response
        // is the data in both cases.
        postEvent(updateOnly ? 3017 : 3016,
                response);
    }

    /**
     * Start calendar retriever
     */
    public final void startCalendar() {
        // This starts even without a valid session. A calendar thread that already exists is
        // aborted and replaced, not kept.
        if (!isLoggedIn() || calendarConnection != null) {
            /* abort any existing calendar connection: */
            abortCalendar();
            calendarConnection = null;
        }
        log("Starting Calendar connection");
        calendarConnection = new EconomicCalendarLoader(this, userId, password);
        calendarConnection.start();
    }

    /**
     * Aborts the calendar retrieval process
     */
    private void abortCalendar() {
        if (calendarConnection != null) {
            log("Aborting Calendar connection.");
            if (calendarConnection.isAlive()) {
                EconomicCalendarLoader ceCalendarLoader = calendarConnection;
                // The cancelled flag is set before the connection and stream are closed. Any
                // exception from closing, including a null connection or stream, is ignored.
                ceCalendarLoader.cancelled = true;
                try {
                    ceCalendarLoader.connection.close();
                    ceCalendarLoader.stream.close();
                    ceCalendarLoader.connection.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Sent by the Calendar thread when it is done
     *
     * @param exception The Exception to report
     */
    final void onCalendarFinished(Exception exception) {
        log(exception != null ? "Calendar connection aborted: " + exception.toString()
                : "Calendar connection complete.");
        calendarConnection = null;
        postEvent(3005, null);
    }

    /**
     * Starts the Order blotter retriever
     */
    public final void startOrders() {
        if (!isLoggedIn()) return;
        if (ordersConnection != null) return;
        log("Starting Orders connection");
        ordersConnection = new OrderBlotterLoader(this);
        ordersConnection.start();
    }

    /**
     * Sent by the OrderBlotter loader when it is done
     *
     * @param exception The Exception to report
     */
    final void onOrdersFinished(Exception exception) {
        log(exception != null ? "Orders connection aborted: " + exception.toString()
                : "Orders connection complete.");
        ordersConnection = null;
        // Orders are refreshed against the current pairs first, then position totals are applied.
        // onPositionsFinished also applies the totals.
        orderList.updateFromQuotes(pairs);
        orderList.applyTotals(positionStore);
        postEvent(3003, null);
    }

    /**
     * Starts the PositionList retriever
     */
    public final void startPositions() {
        if (!isLoggedIn()) return;
        if (positionsConnection != null) return;
        log("Starting Positions connection");
        positionsConnection = new BlotterFetcher(this);
        positionsConnection.start();
    }

    /**
     * Sent by the PositionList retriever when it is done
     *
     * @param exception The Exception to report
     */
    final void onPositionsFinished(Exception exception) {
        log(exception != null ? "Positions connection aborted: " + exception.toString()
                : "Positions connection complete.");
        positionsConnection = null;
        // Profits are updated before the totals are copied into the order list.
        positionStore.updateProfits();
        orderList.applyTotals(positionStore);
        postEvent(3002, null);
    }

    /**
     * Starts the DealBlotter retriever
     */
    public final void startDeals() {
        if (!isLoggedIn()) return;
        if (dealConnection != null) return;
        log("Starting Deal connection");
        dealConnection = new BlotterLoader(this);
        dealConnection.start();
    }

    /**
     * Sent by the Deal retriever when it is done
     *
     * @param exception The Exception to report
     */
    final void onDealsFinished(Exception exception) {
        log(exception != null ? "Deal connection aborted: " + exception.toString()
                : "Deal connection complete.");
        dealConnection = null;
        postEvent(3004, null);
    }

    /**
     * Starts the ExecOrder service
     */
    public final void startOrderExecution(RateRecord rate) {
        if (!isLoggedIn()) return;
        if (orderExecConnection != null) return;
        log("Starting OrderExecution connection");
        orderExecConnection = new OrderSubmitThread(this, rate);
        orderExecConnection.start();
    }

    /**
     * Sent by the OrderExecution thread when it is done
     *
     * @param response The response to report
     */
    final void onOrderExecutionFinished(OrderResponse response) {
        // The response's error description is logged whatever the outcome.
        log(response.errorDescription);
        orderExecConnection = null;
        postEvent(3012, response);
    }

    /**
     * Closes an order
     *
     * @param posId Position ID
     */
    public final void closeOrder(long posId) {
        // A close goes through the execution path as kind 20 with the position ID in the reference
        // field. It is ignored when the session is invalid or an execution is already running.
        RateRecord rate = new RateRecord();
        rate.kind = 20;
        rate.reference = posId;
        startOrderExecution(rate);
    }

    /**
     * Starts the DealPlace service
     */
    public final void startDealPlace(Quote marketRate, String volume,
                                     int orderType, double orderRate) {
        if (!isLoggedIn()) return;
        if (dealPlaceConnection != null) return;
        log("Starting DealPlace connection");
        dealPlaceConnection = new DealSubmitThread(this, marketRate, volume, orderType, orderRate);
        dealPlaceConnection.start();
    }

    /**
     * Sent by the DealPlace thread when it is done
     *
     * @param result The result to report
     */
    final void onDealPlaceFinished(DealResult result) {
        log(result.errorDescription);
        dealPlaceConnection = null;
        postEvent(3013, result);
    }

    /**
     * Starts the ChartSnapshot service
     */
    public final void startChartSnapshot(String symbol, int interval) {
        // A running chart request is cancelled and replaced. No session check is made.
        if (chartConnection != null) {
            abortChartSnapshot();
            chartConnection = null;
        }
        log("Starting ChartSnapshot connection");
        // The user ID and the current mode are captured when the request starts.
        chartConnection = new HttpRequestThread(this, symbol, interval,
                false, userId, mode);
        chartConnection.start();
    }

    /**
     * Aborts the ChartSnapshot request, if one has been started.
     */
    private void abortChartSnapshot() {
        if (chartConnection != null) {
            log("Aborting ChartSnapshot connection.");
            if (chartConnection.isAlive()) {
                chartConnection.cancel();
            }
        }
    }

    /**
     * Sent by the ChartSnapshot thread when it is done
     *
     * @param exception The exception to report, if any
     */
    final void onChartFinished(Exception exception) {
        log(exception != null ? "ChartSnapshot connection aborted: " + exception.toString()
                : "ChartSnapshot connection complete.");
        chartConnection = null;
        postEvent(3011, null);
    }

    /**
     * Get shared instance.
     *
     * @return Shared instance
     */
    static ConnectionManager getSharedInstance() {
        return instance;
    }

    /**
     * Access member String "userId" of "ConnectionManager"
     */
    static String getUserIdOf(ConnectionManager cls) {
        // Static accessors give other classes in the package the current credentials.
        return cls.userId;
    }

    /**
     * Access member String "password" of "ConnectionManager"
     */
    static String getPasswordOf(ConnectionManager cls) {
        return cls.password;
    }

    /**
     * Rethrows any throwable unchanged without declaring it
     */
    private static <T extends Throwable> RuntimeException throwUnchecked(Throwable thrown) throws T {
        // The unchecked cast is erased, so nothing is checked at runtime and the throwable leaves
        // unchanged. The return type lets callers write "throw throwUnchecked(f)".
        throw (T) thrown;
    }

}
