/*
 * Runs the trading client's user interface and routes its events. The constructor opens the
 * preferences, restores the saved skin, assigns an application id and registers six list screens,
 * each paired with its menu, on the DisplayManager. startApp resumes a logged-in session, logs in
 * automatically from stored credentials, or shows the login form. Menu choices and session results
 * arrive as UiEvent objects in filter, which switches on event type and command code. It opens
 * forms or starts session requests, and any event it leaves unprocessed is passed to the
 * DisplayManager. The LCDUI forms report back through commandAction, which saves their values and
 * returns to the main screen. Screens and open forms sit in static fields so that the static close
 * helpers can reach them.
 */
package selroTix;

import java.util.Enumeration;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.AboutScreen;
import unnamed.BalanceScreen;
import unnamed.Bootstrap;
import unnamed.CalendarScreen;
import unnamed.ChartCanvas;
import unnamed.ChartSettingsForm;
import unnamed.ChartSettingsListener;
import unnamed.EventFilter;
import unnamed.HelpScreen;
import unnamed.IfThenOcoOrderForm;
import unnamed.IfThenForm;
import unnamed.InfoItem;
import unnamed.InstantOrderForm;
import unnamed.LogScreen;
import unnamed.DisplayManager;
import unnamed.MenuItem;
import unnamed.MenuScreen;
import unnamed.OcoOrderForm;
import unnamed.RateRecord;
import unnamed.OrderDetailsScreen;
import unnamed.OrderRecord;
import unnamed.OrderDialog;
import unnamed.OrderResponse;
import unnamed.OrderTypeMenu;
import unnamed.OrdersScreen;
import unnamed.PairsForm;
import unnamed.Position;
import unnamed.PositionDetailsScreen;
import unnamed.PositionOrderForm;
import unnamed.PositionsScreen;
import unnamed.Quote;
import unnamed.RateDetailsScreen;
import unnamed.RateList;
import unnamed.RatesScreen;
import unnamed.DealResult;
import unnamed.Widget;
import unnamed.ConnectionManager;
import unnamed.OrderService;
import unnamed.SettingsForm;
import unnamed.TechnicalIndicators;
import unnamed.VisualList;
import unnamed.TransactionsScreen;
import unnamed.UiEvent;
import unnamed.StringUtil;

/**
 * Serves as the event filter handed to the session and as the command listener for the login form,
 * the failure alert and the two settings forms built here; both entry points share the static
 * screen and form fields below.
 */
public final class selroTixMain extends MIDlet implements EventFilter, CommandListener {

    static {
        // Runs once when the class is loaded, before any field initialiser or the constructor; the
        // created object is not kept.
        new Bootstrap();
    }

    /**
     * Assigned in the constructor from ConnectionManager.getInstance(), so it is the same object
     * that later calls here reach through getInstance().
     */
    private ConnectionManager session = null; // singleton
    /**
     * Set in the constructor; the static close helpers use it to put the main DisplayManager back
     * on screen.
     */
    public static Display display = null;

    /**
     * Holds the list screens with their menus and is itself shown through
     * display.setCurrent(screen), so the forms here return to it when they close.
     */
    public static DisplayManager screen = null;
    /**
     * Preference store opened under a fixed name; strings are read through the static
     * OrderService.getString, while writes and boolean and int reads go through this instance.
     */
    public static OrderService settings;
    /**
     * Falls back to "0.0.0" when the descriptor has no MIDlet-Version attribute.
     */
    public static String midletVersion;
    /**
     * One character taken from the AppPlatform attribute, or "j" when that attribute is missing or
     * empty; it becomes part of the application id.
     */
    public static String platform;

//    Rates screen
    private static RatesScreen ratesScreen = null;
    /**
     * Each list screen below is paired with a MenuScreen through screen.addItem, and the numbers
     * on its MenuItems are the command codes that filter acts on.
     */
    private static MenuScreen ratesMenu = null;
//    Positions screen
    private static PositionsScreen positionsScreen = null;
    private static MenuScreen positionsMenu = null;
//    Orders screen
    private static OrdersScreen ordersScreen = null;
    private static MenuScreen ordersMenu = null;
//    Transactions screen
    private static TransactionsScreen transactionsScreen = null;
    private static MenuScreen transactionsMenu = null;
//    Calendar screen
    private static CalendarScreen calendarScreen = null;
    private static MenuScreen calendarMenu = null;
//    Balance screen
    private static BalanceScreen balanceScreen = null;
    private static MenuScreen balanceMenu = null;
//	Order operation menu
    private static MenuScreen orderMenu = null;
//    Login form
    private static Form loginForm = null;
    /**
     * Set when the pairs subscription command opens the form and cleared by closePairsScreen;
     * event 3017 is passed on only while it is set.
     */
    private static PairsForm pairsScreen = null;
    /**
     * The login controls exist only between showLoginForm and clearLoginForm; the login branch of
     * commandAction reads them, so it relies on the form still being built.
     */
    private static TextField usernameField = null;
    private static TextField passwordField = null;
    /**
     * Exclusive choice with three entries; its index is saved as "platform" and mapped to the
     * session mode at login.
     */
    private static ChoiceGroup platformChoice = null;
    /**
     * A MULTIPLE group with the single entry "On" works as a checkbox, read with isSelected(0).
     */
    private static ChoiceGroup savePasswordChoice = null;
    /**
     * Holds the login failure alert, so that commandAction can recognise OK pressed on it by
     * comparing the displayable.
     */
    private static Alert alert = null;
    /**
     * Commands are compared by identity in commandAction, not by label.
     */
    private static final Command loginCommand = new Command("Login", Command.ITEM, 1);
    /**
     * Distinct from cancelFormCommand even though label and type match: Cancel on the login form
     * exits the MIDlet, while Cancel on a settings form only closes it.
     */
    private static final Command cancelLoginCommand = new Command("Cancel", Command.CANCEL, 1);
    private static final Command cancelFormCommand = new Command("Cancel", Command.CANCEL, 1);
    /**
     * Shared by the alert and both settings forms; commandAction tells them apart by the
     * displayable the command came from.
     */
    private static final Command okCommand = new Command("OK", Command.OK, 1);

//    Menu item for commands
    private MenuItem logoutItem = new MenuItem("Logout", 20);
    private Command refreshLogCommand = new Command("Refresh Log", Command.ITEM, 1);
    private Command loginMenuCommand = new Command("Login", Command.ITEM, 1);
    private Command logoutMenuCommand = new Command("Logout", Command.ITEM, 1);
    private Command quitCommand = new Command("Quit", Command.EXIT, 1);
//    Chart screen
    private static ChartCanvas chartScreen = null;
    /**
     * The chart and its menu are built on the first chart request and reused afterwards, so the
     * chart keeps its state between visits.
     */
    private static MenuScreen chartMenu = null;
//    Instant order screen
    private static InstantOrderForm instantOrderScreen;
//    Modify position screen
    private PositionOrderForm positionModifyScreen;
//    Order form screen
    private OrderDialog orderScreen;

    /**
     * The steps run in a fixed order: preferences first, because the skin, platform id and screens
     * read them; the platform letter before the application id; the session before any screen; and
     * every screen prepared before it is registered.
     */
    public selroTixMain() {
        // Opened before anything reads preferences: the colour theme just below and the
        // application id further down both use it.
        settings = new OrderService("selrotix");

        display = Display.getDisplay(this);

        screen = new DisplayManager(display, this);
        // Restores the skin by its saved name; with no saved "colortheme", the current skin name
        // is the default, so the skin stays as it is.
        screen.selectSkinByName(OrderService.getString("colortheme", DisplayManager.getCurrentSkinName()));

        String ver = getAppProperty("MIDlet-Version");

        midletVersion = (ver == null) ? "0.0.0" : ver;

        String plat = this.getAppProperty("AppPlatform");
        // getAppProperty returns null when the attribute is absent, so the override is null unless
        // the descriptor sets it.
        ConnectionManager.serverOverride = getAppProperty("Server-Override");

        // Example: an AppPlatform of "android" gives "a"; a missing or empty value gives "j".
        platform = (plat != null && plat.length() > 0) ? plat.substring(0, 1) : "j";

        // The field is static and outlives any one instance, so it is reset explicitly here.
        pairsScreen = null;

        // Set Application ID
        try {
            String appId = getApplicationId();
            
            // A new id is made when none is stored, or when the stored value equals the plain
            // default that getApplicationId returns without a saved id. With platform "j" that
            // default is "MT1FXJ", and the new id is "MT1FXJ-" followed by the result of
            // StringUtil.randomString(10, 10). Once saved, the id differs from the default and is
            // kept on later launches.
            if(StringUtil.isEmpty(appId) || ("MT1FX" + platform.toUpperCase()).equals(appId)) {
                appId = "MT1FX" + platform.toUpperCase() + "-" + StringUtil.randomString(10, 10);
                settings.putString("MT1FXIDAPP", appId);
                System.out.println("ApplicationID set: " + appId);
            }
        }
        catch(Exception ex) {
            // A failure is only logged, and construction goes on without a stored id.
            System.out.println("ApplicationID set exception: " + ex.getMessage());
        }

        session = ConnectionManager.getInstance();
        // The session delivers its events to this object, whose filter method handles them.
        session.setEventListener(this);

        // Each screen is built at the full display size, titled and prepared, then paired with a
        // prepared menu through screen.addItem.
        ratesScreen = new RatesScreen(screen.getWidth(), screen.getHeight(), settings);
        ratesScreen.setTitle("Rates");
        ratesScreen.prepare();

        ratesMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
        // The second MenuItem argument is the command code that filter switches on; the "Help"
        // items use 40002 and carry a topic string that arrives as event.data.
        ratesMenu.addItem(new MenuItem("Details", 9));
        ratesMenu.addItem(new MenuItem("Chart", 18));
        ratesMenu.addItem(new MenuItem("Instant order", 25));
        ratesMenu.addItem(new MenuItem("New order", 12));
        ratesMenu.addItem(new MenuItem("Pairs subscription", 31));
        ratesMenu.addItem(new MenuItem("Settings", 2));
        ratesMenu.addItem(new MenuItem("Help", 40002, "Rates"));
        ratesMenu.addItem(new MenuItem("About", 22));
        ratesMenu.addItem(new MenuItem("Log", 300));
        ratesMenu.addItem(new MenuItem("Exit", 1));
        // The shared login/logout item appears only on the rates menu.
        ratesMenu.addItem(logoutItem);
        ratesMenu.prepare();

        screen.addItem(ratesScreen, ratesMenu);

        // Positions screen setup
        positionsScreen = new PositionsScreen(screen.getWidth(), screen.getHeight(), settings);
        positionsScreen.setTitle("Positions");
        positionsScreen.prepare();

        positionsMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
        positionsMenu.addItem(new MenuItem("Details", 13));
        // "Cover" uses code 24, the same code as "Liquidate" on the position details menu, so both
        // close the position selected in the positions list.
        positionsMenu.addItem(new MenuItem("Cover", 24));
        positionsMenu.addItem(new MenuItem("Refresh", 6));
        positionsMenu.addItem(new MenuItem("Associated order", 26));
        positionsMenu.addItem(new MenuItem("New order", 12));
        positionsMenu.addItem(new MenuItem("Help", 40002, "positions"));
        positionsMenu.addItem(new MenuItem("Log", 300));
        positionsMenu.prepare();

        screen.addItem(positionsScreen, positionsMenu);

        // Orders screen setup
        ordersScreen = new OrdersScreen(screen.getWidth(), screen.getHeight(), settings);
        ordersScreen.setTitle("Orders");
        ordersScreen.prepare();

        ordersMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
        ordersMenu.addItem(new MenuItem("Details", 11));
        ordersMenu.addItem(new MenuItem("Edit order", 21));
        ordersMenu.addItem(new MenuItem("Cancel order", 14));
        ordersMenu.addItem(new MenuItem("Refresh", 7));
        ordersMenu.addItem(new MenuItem("New order", 12));
        ordersMenu.addItem(new MenuItem("Help", 40002, "orders"));
        ordersMenu.addItem(new MenuItem("Log", 300));
        ordersMenu.prepare();

        screen.addItem(ordersScreen, ordersMenu);

        // Transactions screen setup
        transactionsScreen = new TransactionsScreen(screen.getWidth(), screen.getHeight(), settings);
        transactionsScreen.setTitle("Transactions");
        transactionsScreen.prepare();

        transactionsMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
        transactionsMenu.addItem(new MenuItem("Refresh", 4));
        transactionsMenu.addItem(new MenuItem("Help", 40002, "transactions"));
        transactionsMenu.addItem(new MenuItem("Log", 300));
        transactionsMenu.prepare();

        screen.addItem(transactionsScreen, transactionsMenu);

        // Balance screen setup
        balanceScreen = new BalanceScreen(screen.getWidth(), screen.getHeight(), settings);
        balanceScreen.setTitle( "Balance");
        balanceScreen.prepare();

        balanceMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
        balanceMenu.addItem(new MenuItem("Refresh", 5));
        balanceMenu.addItem(new MenuItem("Help", 40002, "balance"));
        balanceMenu.addItem(new MenuItem("Log", 300));
        balanceMenu.prepare();

        screen.addItem(balanceScreen, balanceMenu);

        // Calendar screen setup
        calendarScreen = new CalendarScreen(screen.getWidth(), screen.getHeight(), settings);
        calendarScreen.setTitle( "Calendar");
        calendarScreen.prepare();

        calendarMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
        calendarMenu.addItem(new MenuItem("Refresh", 3));
        calendarMenu.addItem(new MenuItem("Help", 40002, "calendar"));
        calendarMenu.addItem(new MenuItem("Log", 300));
        calendarMenu.prepare();

        screen.addItem(calendarScreen, calendarMenu);
    }

    /**
     * Logs out through cleanUp whatever the unconditional flag says, and never refuses
     * destruction.
     */
    protected void destroyApp(boolean unconditional) {
        System.out.println("!destroyApp called!");
        cleanUp();
    }

    /**
     * Shared by destroyApp and exitMidlet, so logout happens on both paths.
     */
    private void cleanUp() { 
        System.out.println("!cleanUp called!");
        session.logout();
    }

    /**
     * Connections are only suspended here; startApp clears the suspension and, when still logged
     * in, resumes them.
     */
    protected void pauseApp() {
        session.suspendConnections();
        System.out.println("!pauseApp called!");
    }

    /**
     * Called on first start and again after each pause, with three paths: a logged-in session
     * resumes, stored credentials with autologon start a login, and anything else shows the login
     * form.
     */
    protected void startApp() {
        System.out.println("DEBUG ON");

        // The suspension is cleared before any branch, so a fresh login also starts unsuspended.
        session.clearSuspended();

        // Resume after a pause: the main screen returns in full-screen mode, and no login is
        // shown.
        if (session.isLoggedIn()) {
            display.setCurrent(screen);
            screen.setFullScreenMode(true);
            session.resumeConnections();
            return;
        }

        session.log("Midlet started");

        // Loads the stored user and password into the session. When saving was off, commandAction
        // stored the password as an empty string.
        session.setUserId(OrderService.getString("user", ""));
        session.setPassword(OrderService.getString("password", ""));

        // Both stored credentials and the autologon setting are needed. The overlay stays up until
        // the login result, event 2000, hides it.
        if (session.hasCredentials() && settings.getBoolean("autologon", false)) {
            display.setCurrent(screen);
            screen.showOverlay();
            session.startLogin();
        }
        else {
            showLoginForm();
        }
    }

    /**
     * Returns the stored id, or the fixed prefix plus the uppercased platform letter when none is
     * stored; an exception gives that same default. It reads platform, which the constructor sets.
     */
    public static String getApplicationId() {

        try {
            String appId = OrderService.getString("MT1FXIDAPP", "MT1FX"+platform.toUpperCase());
            System.out.println("ApplicationID: "+appId);
            return appId;
        }
        catch(Exception ex) {
            return "MT1FX"+platform.toUpperCase();
        }
    }

    /**
     * cleanUp runs before notifyDestroyed because the platform does not call destroyApp after
     * notifyDestroyed, so the logout would be skipped otherwise.
     */
    private void exitMidlet() {
        System.out.println("Exiting midlet!");
        cleanUp();
        notifyDestroyed();
    }

    /**
     * Builds a new form on every call, prefilled from the preferences, with this object as its
     * listener; the control fields stay set until clearLoginForm.
     */
    private void showLoginForm() {
        loginForm = new Form("FOREX.com login");

        usernameField = new TextField("Username: ", OrderService.getString("user", ""), 50, TextField.ANY);
        loginForm.append(usernameField);

        // The password is prefilled only when saving is on; otherwise the field starts empty.
        if (settings.getBoolean("savepassword", false)) {
            passwordField = new TextField("Password:", OrderService.getString("password", ""), 50, TextField.ANY | TextField.PASSWORD);
        }
        else {
            passwordField = new TextField("Password:", "", 50, TextField.ANY | TextField.PASSWORD);
        }

        loginForm.append(passwordField);

        savePasswordChoice = new ChoiceGroup("Save password", ChoiceGroup.MULTIPLE, new String[]{"On"}, null);
        savePasswordChoice.setSelectedIndex(0, settings.getBoolean("savepassword", false));
        loginForm.append(savePasswordChoice);

        String[] choices = new String[]{"Practice", "Live (US)", "Live (UK)"};

        platformChoice = new ChoiceGroup("Platform", ChoiceGroup.EXCLUSIVE, choices, null);
        // The saved index is always 0 to 2, because the only value ever written comes from
        // getSelectedIndex on this same three-entry group.
        platformChoice.setSelectedIndex(settings.getInt("platform", 0), true);
        loginForm.append(platformChoice);

        loginForm.addCommand(loginCommand);
        loginForm.addCommand(cancelLoginCommand);
        loginForm.setCommandListener(this);

        display.setCurrent(loginForm);
    }

    /**
     * Drops the form and its controls once a login has started or the form is cancelled; the next
     * showLoginForm builds them again.
     */
    private static void clearLoginForm() {
        usernameField = null;
        passwordField = null;
        platformChoice = null;
        savePasswordChoice = null;
        loginForm = null;
    }

    /* filter UI events */
    public UiEvent filter(UiEvent event) {
        // Event types handled: 21 menu command, 2000 login result, 2017 logout, 3001 rate refresh,
        // 3002 positions updated, 3012 order result, 3013 request result, 3014 reconnect failure
        // and 3017 pairs data. Types 3001, 3002 and 3017 never set processed, so they also go on
        // to screen.dispatchEvent at the end.
        switch (event.type) {

            // menu command selected
            case 21: {
                // login / logout
                if (event.command == 20) {
                    // The item's text decides the action: "Logout" after a successful login,
                    // "Login" after a logout or a failed login.
                    if ("Logout".equalsIgnoreCase(logoutItem.text)) {
                        session.logout();
                    }
                    else {
                        showLoginForm();
                    }
                }
                // log
                else if (event.command == 300) {
                    // The log screen is rebuilt on each request; its only menu item, Back (40001),
                    // leads to screen.goBack().
                    LogScreen logScreen = new LogScreen(screen.getWidth(), screen.getHeight(), settings);
                    logScreen.setTitle("Log");
                    logScreen.prepare();

                    MenuScreen logMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
                    logMenu.addItem(new MenuItem("Back", 40001));
                    logMenu.prepare();

                    screen.showScreen(logScreen, logMenu);
                }
                else if (event.command == 1)  {
                    exitMidlet();
                }
                else if (event.command == 6)  {
                    // Codes 6, 7, 4, 3 and 5 only start a session request; the data comes back
                    // later as events, which are handed on to the screens.
                    session.startPositions();
                }
                else if (event.command == 7)  {
                    session.startOrders();
                }
                else if (event.command == 4)  {
                    session.startDeals();
                }
                else if (event.command == 3)  {
                    session.startCalendar();
                }
                else if (event.command == 5)  {
                    session.startMargin();
                }
                // chart
                else if (event.command == 18) {
                    Quote ratePairSelected = ratesScreen.getSelectedRate();
                    
                    // Without a selected rate that has a price, the chart command does nothing and
                    // shows no message.
                    if (ratePairSelected != null && ratePairSelected.hasPrice()) {
                        // Built once; later requests only change the symbol and settings.
                        if (chartScreen == null) {                            
                            chartScreen = new ChartCanvas(session, screen.getWidth(), screen.getHeight());
                            
                            chartMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
                            chartMenu.addItem(new MenuItem("Settings", 19));
                            chartMenu.addItem(new MenuItem("New Order", 12));
                            chartMenu.addItem(new MenuItem("Back", 40001));
                            chartMenu.prepare();
                        }

                        chartScreen.setSymbol(ratePairSelected);
                        // "windowlength" is written when Back leaves the chart, so the chart
                        // reopens with the last bar width, 30 by default.
                        chartScreen.setBarWidth(settings.getInt("windowlength", 30));
                        // shown before the request starts, so that its result (3011) reaches it
                        screen.showScreen(chartScreen, chartMenu);
                        // Interval, chart type and both indicator masks come from the saved chart
                        // settings; the defaults are a daily candle chart with no indicators.
                        chartScreen.configure(settings.getInt("chartinterval", ChartCanvas.PERIOD_DAY),
                                settings.getInt("charttype", ChartCanvas.TYPE_CANDLE),
                                settings.getInt("uptafunctions", 0),
                                settings.getInt("downtafunctions", 0));
                    }
                }
                // chart settings
                else if (event.command == 19) {
                    // The form's controls are kept in static ChartSettingsForm fields so that
                    // commandAction can read them on OK; the mappings below must use the same
                    // orders as the reverse mappings there.
                    int interval = settings.getInt("chartinterval", ChartCanvas.PERIOD_DAY);
                    int type = settings.getInt("charttype", ChartCanvas.TYPE_CANDLE);

                    ChartSettingsForm.form = new Form("Chart settings");
                    ChartSettingsForm.listener = new ChartSettingsListener();
                    ChartSettingsForm.form.setItemStateListener(ChartSettingsForm.listener);

                    ChartSettingsForm.intervalChoice = new ChoiceGroup("Interval", ChoiceGroup.POPUP,
                            new String[]{"1 min", "5 min", "15 min", "30 min", "hour", "day", "week", "month"}, null);

                    int intervalIndex;
                    // Maps the saved interval to its list position, following the label order.
                    // Example: PERIOD_HOUR gives index 4, "hour"; an unknown value selects "day".
                    if (interval == ChartCanvas.PERIOD_1M) {
                        intervalIndex = 0;
                    }
                    else if (interval == ChartCanvas.PERIOD_5M) {
                        intervalIndex = 1;
                    }
                    else if (interval == ChartCanvas.PERIOD_15M) {
                        intervalIndex = 2;
                    }
                    else if (interval == ChartCanvas.PERIOD_30M) {
                        intervalIndex = 3;
                    }
                    else if (interval == ChartCanvas.PERIOD_HOUR) {
                        intervalIndex = 4;
                    }
                    else if (interval == ChartCanvas.PERIOD_DAY) {
                        intervalIndex = 5;
                    }
                    else if (interval == ChartCanvas.PERIOD_WEEK) {
                        intervalIndex = 6;
                    }
                    else if (interval == ChartCanvas.PERIOD_MONTH) {
                        intervalIndex = 7;
                    }
                    else {
                        intervalIndex = 5;
                    }
                    ChartSettingsForm.intervalChoice.setSelectedIndex(intervalIndex, true);
                    ChartSettingsForm.form.append(ChartSettingsForm.intervalChoice);

                    ChartSettingsForm.typeChoice = new ChoiceGroup("Chart type", ChoiceGroup.POPUP,
                            new String[]{"Candlestick", "Line", "Bars"}, null);

                    int typeIndex;
                    // A chart type that is not recognised selects "Candlestick".
                    if (type == ChartCanvas.TYPE_CANDLE) {
                        typeIndex = 0;
                    }
                    else if (type == ChartCanvas.TYPE_LINE) {
                        typeIndex = 1;
                    }
                    else if (type == ChartCanvas.TYPE_OHLC) {
                        typeIndex = 2;
                    }
                    else {
                        typeIndex = 0;
                    }
                    ChartSettingsForm.typeChoice.setSelectedIndex(typeIndex, true);
                    ChartSettingsForm.form.append(ChartSettingsForm.typeChoice);

                    ChartSettingsForm.topChoice = new ChoiceGroup("Top TA function", ChoiceGroup.MULTIPLE,
                            new String[]{"SMA-9", "EMA-9", "LWMA-9", "Bollinger Bands", "Fibonacci", "Pivot Points",
                            "Parabolic SAR"}, null);

                    if (ChartSettingsForm.topChoice != null) {
                        int upFunctions = settings.getInt("uptafunctions", 0);
                        // Box i is ticked when its flag bit is set in the saved mask; the
                        // box-to-flag order must match the OR-ing in commandAction. Example: a
                        // mask holding only FLAG_4 ticks box 1, "EMA-9".
                        boolean[] status = new boolean[7];
                        status[0] = (upFunctions & TechnicalIndicators.FLAG_1) != 0;
                        status[1] = (upFunctions & TechnicalIndicators.FLAG_4) != 0;
                        status[2] = (upFunctions & TechnicalIndicators.FLAG_2) != 0;
                        status[3] = (upFunctions & TechnicalIndicators.FLAG_16) != 0;
                        status[4] = (upFunctions & TechnicalIndicators.FLAG_8192) != 0;
                        status[5] = (upFunctions & TechnicalIndicators.FLAG_16384) != 0;
                        status[6] = (upFunctions & TechnicalIndicators.FLAG_32768) != 0;
                        ChartSettingsForm.topChoice.setSelectedFlags(status);
                    }
                    ChartSettingsForm.form.append(ChartSettingsForm.topChoice);

                    ChartSettingsForm.bottomChoice = new ChoiceGroup("Bottom TA function", ChoiceGroup.EXCLUSIVE,
                            new String[]{"NONE", "MACD", "CCI", "Wilder's RSI", "Momentum", "Williams R%", "SD"},
                            null);

                    if (ChartSettingsForm.bottomChoice != null) {
                        // Only one lower indicator can be chosen, so the first flag found in list
                        // order wins. With no flag set, nothing is selected here, and the
                        // exclusive group keeps its default first entry, "NONE".
                        int downFunctions = settings.getInt("downtafunctions", 0);

                        if (0 != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(0, true);
                        }
                        else if ((downFunctions & TechnicalIndicators.FLAG_128) != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(1, true);
                        }
                        else if ((downFunctions & TechnicalIndicators.FLAG_256) != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(2, true);
                        }
                        else if ((downFunctions & TechnicalIndicators.FLAG_512) != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(3, true);
                        }
                        else if ((downFunctions & TechnicalIndicators.FLAG_1024) != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(4, true);
                        }
                        else if ((downFunctions & TechnicalIndicators.FLAG_2048) != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(5, true);
                        }
                        else if ((downFunctions & TechnicalIndicators.FLAG_8) != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(6, true);
                        }
                    }
                    ChartSettingsForm.form.append(ChartSettingsForm.bottomChoice);

                    // The same OK and Cancel commands serve the settings form; commandAction
                    // compares the displayable with ChartSettingsForm.form to pick this branch.
                    ChartSettingsForm.form.addCommand(okCommand);
                    ChartSettingsForm.form.addCommand(cancelFormCommand);
                    ChartSettingsForm.form.setCommandListener(this);

                    display.setCurrent(ChartSettingsForm.form);
                }
                // back
                else if (event.command == 40001) {
                    // The bar width is saved only when Back leaves the chart, since the chart
                    // command reads it again on the next opening.
                    if (screen.getActiveScreen() == chartScreen)  {
                        settings.putInt("windowlength", chartScreen.getBarWidth());
                    }
                    screen.goBack();
                }
                // rate details
                else if (event.command == 9) {
                    // Unlike the chart, rate details also require a logged-in session.
                    Quote ratePairSelected = ratesScreen.getSelectedRate();

                    if (ratePairSelected != null && ratePairSelected.hasPrice() && session.isLoggedIn()) {
                        RateDetailsScreen detailsScreen = new RateDetailsScreen(screen.getWidth(), screen.getHeight(), ratePairSelected);
                        detailsScreen.prepare();

                        MenuScreen detailsMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
                        detailsMenu.addItem(new MenuItem("Back", 40001));
                        detailsMenu.prepare();

                        screen.showScreen(detailsScreen, detailsMenu);
                    }
                }
                // about
                else if (event.command == 22)  {
                    // The Description, Version and Vendor entries come from descriptor attributes,
                    // and a missing attribute gives null.
                    MIDlet midlet = this;
                    VisualList aboutScreen = new AboutScreen(screen.getWidth(), screen.getHeight());
                    aboutScreen.addItem(new InfoItem("Title", "PocketFX"));
                    aboutScreen.addItem(new InfoItem("Description", midlet.getAppProperty("MIDlet-Name")));
                    aboutScreen.addItem(new InfoItem("Version", midlet.getAppProperty("MIDlet-Version")));
                    aboutScreen.addItem(new InfoItem("Vendor", midlet.getAppProperty("MIDlet-Vendor")));
                    aboutScreen.addItem(new InfoItem("Home page", "www.pocketfx.example"));
                    aboutScreen.addItem(new InfoItem("Support email", "support@pocketfx.example"));
                    aboutScreen.prepare();

                    MenuScreen aboutMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
                    aboutMenu.addItem(new MenuItem("Back", 40001));
                    aboutMenu.prepare();

                    screen.showScreen(aboutScreen, aboutMenu);
                }
                // help
                else if (event.command == 40002) {
                    HelpScreen helpScreen;
                    // When help is already on top, only the topic changes, so repeated help
                    // requests do not stack further help screens.
                    if (screen.getActiveScreen() instanceof HelpScreen) {
                        helpScreen = (HelpScreen)screen.getActiveScreen();
                    }
                    else {
                        helpScreen = new HelpScreen(screen.getWidth(), screen.getHeight());
                        helpScreen.prepare();
                        helpScreen.loadHelpText();
                        screen.showScreen(helpScreen, helpScreen.buildMenu());
                    }
                    // The topic is the string given to the Help menu item, for example "orders"
                    // from the orders menu.
                    if (event.data != null) {
                        helpScreen.selectTopic(((String) event.data));
                    }
                }
                // order details
                else if (event.command == 11)  {
                    // The order details menu is rebuilt each time: the field is nulled, so
                    // updateOrderMenu(true) creates Back first and then inserts the cancel and
                    // modify items ahead of it.
                    OrderRecord selected = ordersScreen.getSelectedOrder();

                    if (selected != null) {
                        OrderDetailsScreen orderScreen = new OrderDetailsScreen(screen.getWidth(), screen.getHeight(), selected, this);
                        orderScreen.prepare();

                        orderMenu = null;
                        updateOrderMenu(true);

                        screen.showScreen(orderScreen, orderMenu);
                    }
                    else {
                        DisplayManager.showMessage("Please, select order!", screen);
                    }
                }
                // position details
                else if (event.command == 13)  {
                    Position selected = positionsScreen.getSelectedPosition();

                    if (selected != null) {
                        // Liquidate (24) acts on the selection in the positions list, which is the
                        // position shown here.
                        PositionDetailsScreen positionDetailsScreen = new PositionDetailsScreen(screen.getWidth(), screen.getHeight(), selected);
                        positionDetailsScreen.prepare();

                        MenuScreen positionDetailsMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
                        positionDetailsMenu.addItem(new MenuItem("Liquidate", 24));
                        positionDetailsMenu.addItem(new MenuItem("Back", 40001));
                        positionDetailsMenu.prepare();

                        screen.showScreen(positionDetailsScreen, positionDetailsMenu);
                    }
                    else {
                        DisplayManager.showMessage("Please, select position!", screen);
                    }
                }
                // settings
                else if (event.command == 2) {
                    // The form and its controls are stored in static SettingsForm fields, together
                    // with screen and display, so that commandAction can read them on OK and
                    // SettingsForm.close can run on either button.
                    SettingsForm.form = new Form("Settings");
                    SettingsForm.screen = screen;
                    SettingsForm.display = display;

                    // Prefilled with the current default stop and limit pips; the NUMERIC fields
                    // are parsed in commandAction, and an unparsable value there leaves the old
                    // default in place.
                    SettingsForm.stopField = new TextField("Default Stop pips", Integer.toString(ConnectionManager.getOpipsStop()), 10, TextField.NUMERIC);
                    SettingsForm.form.append(SettingsForm.stopField);

                    SettingsForm.limitField = new TextField("Default Limit pips", Integer.toString(ConnectionManager.getOpipsLimit()), 10, TextField.NUMERIC);
                    SettingsForm.form.append(SettingsForm.limitField);

                    SettingsForm.autologonChoice = new ChoiceGroup("Autologon", ChoiceGroup.MULTIPLE, new String[]{"On"}, null);
                    SettingsForm.autologonChoice.setSelectedIndex(0, settings.getBoolean("autologon", false));
                    SettingsForm.form.append(SettingsForm.autologonChoice);

                    // The list follows getSkinNames order, so the index chosen here is the one
                    // passed to selectSkin on OK.
                    SettingsForm.themeChoice = new ChoiceGroup("Theme", ChoiceGroup.POPUP, DisplayManager.getSkinNames(), null);
                    SettingsForm.themeChoice.setSelectedIndex(DisplayManager.indexOfSkin(DisplayManager.getCurrentSkinName()), true);
                    SettingsForm.form.append(SettingsForm.themeChoice);

                    SettingsForm.form.addCommand(okCommand);
                    SettingsForm.form.addCommand(cancelFormCommand);
                    SettingsForm.form.setCommandListener(this);

                    display.setCurrent(SettingsForm.form);
                }
                // pairs subscription
                else if (event.command == 31) {
                    // When not logged in, this command does nothing.
                    if (ConnectionManager.getInstance().isLoggedIn()) {
                        pairsScreen = new PairsForm(this, screen, display);

                        if (pairsScreen != null) {
                            display.setCurrent(pairsScreen);
                        }
                    }
                }
                // new order type selection
                else if (event.command == 12) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        // The pair is read now, while the list screen is still active, because
                        // getCurrentPair looks at the active screen and the type menu is about to
                        // replace it. Codes 27 to 30 use the stored value later.
                        selectedPair = getCurrentPair();

                        MenuScreen orderSelectionMenu = new OrderTypeMenu(screen.getWidth(), screen.getHeight(), this);
                        orderSelectionMenu.addItem(new MenuItem("Single Order", 27));
                        orderSelectionMenu.addItem(new MenuItem("OCO Order", 28));
                        orderSelectionMenu.addItem(new MenuItem("If-Then Order", 29));
                        orderSelectionMenu.addItem(new MenuItem("If-Then OCO Order", 30));
                        orderSelectionMenu.addItem(new MenuItem("Cancel", 40001));

                        // The type menu is shown with a null menu, as it is a menu itself; its
                        // Cancel item (40001) goes back.
                        screen.showScreen(orderSelectionMenu, null);
                    }
                }
                // cancel order
                else if (event.command == 14) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        // On the order details its own order is meant: the list's selection moves when
                        // the orders are read anew.
                        OrderRecord selected = screen.getActiveScreen() instanceof OrderDetailsScreen
                                ? ((OrderDetailsScreen) screen.getActiveScreen()).order : ordersScreen.getSelectedOrder();

                        if (selected != null) {
                            // Cancelling is keyed by customerReference; the outcome arrives later
                            // as a session event.
                            session.closeOrder(selected.customerReference);
                        }
                        else {
                            DisplayManager.showMessage("Please, select order!", screen);
                        }
                    }
                }
                // cover position
                else if (event.command == 24) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        // Covering places the opposite deal for the whole size: a long sells at
                        // the bid, a short buys at the ask, and the units are passed as an
                        // absolute value. Example: a long of 10000 with bid 1.1000 gives ("S",
                        // 10000, 1.1000).
                        Position selectedPosition = positionsScreen.getSelectedPosition();

                        if (selectedPosition != null) {
                            Quote rate = session.pairs.findRateByPair(selectedPosition.symbol);

                            if (rate != null) {
                                double price = selectedPosition.isLong ? rate.bid : rate.ask;
                                String direction = selectedPosition.isLong ? "S" : "B";

                                session.startDealPlace(rate, direction,
                                        Math.abs(selectedPosition.units), price);
                            }
                            else {
                                DisplayManager.showMessage("Can't find pair for selected position!", screen);
                            }
                        }
                        else {
                            DisplayManager.showMessage("Please, select position!", screen);
                        }
                    }
                }
                // instant order
                else if (event.command == 25) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        Quote ratePairSelected = ratesScreen.getSelectedRate();

                        // As with the chart, a rate without a price opens nothing.
                        if (ratePairSelected != null && ratePairSelected.hasPrice() && session.isLoggedIn()) {
                            instantOrderScreen = new InstantOrderForm(this, ratePairSelected.pairName);
                            
                            display.setCurrent(instantOrderScreen.form);
                        }
                    }
                }
                // order associated with position
                else if (event.command == 26) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        Position selectedPosition = positionsScreen.getSelectedPosition();

                        if (selectedPosition != null) {
                            RateRecord order = null;
                            // Looks up the active order for the position's symbol; when there is
                            // none, the form gets a null order.
                            OrderRecord associatedOrder = session.orderList.findActiveOrder(selectedPosition.symbol);
                            if (associatedOrder != null) {
                                order = session.orderList.getOrderInfo(associatedOrder.confirmationNumber);
                            }
                            
                            positionModifyScreen = new PositionOrderForm(this, selectedPosition, order);

                            display.setCurrent(positionModifyScreen.form);
                        }
                        else {
                            DisplayManager.showMessage("Please, select position!", screen);
                        }
                    }
                }
                else if (event.command == 27) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        // goBack first removes the type menu from the DisplayManager, then the
                        // form takes over the display. The placement result, event 3012, finds the
                        // form through orderScreen.
                        orderScreen = new OrderDialog("Single order", this, selectedPair, null);

                        screen.goBack();
                        display.setCurrent(orderScreen);
                    }
                }
                else if (event.command == 28) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        orderScreen = new OcoOrderForm("OCO order", this, selectedPair, null);

                        screen.goBack();
                        display.setCurrent(orderScreen);
                    }
                }
                else if (event.command == 29) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        orderScreen = new IfThenForm("If-Then order", this, selectedPair, null);

                        screen.goBack();
                        display.setCurrent(orderScreen);
                    }
                }
                else if (event.command == 30) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        orderScreen = new IfThenOcoOrderForm("If-Then OCO order", this, selectedPair, null);

                        screen.goBack();
                        display.setCurrent(orderScreen);
                    }
                }
                // edit order
                else if (event.command == 21) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        // On the order details its own order is meant, as for cancel order.
                        OrderRecord selectedOrder = screen.getActiveScreen() instanceof OrderDetailsScreen
                                ? ((OrderDetailsScreen) screen.getActiveScreen()).order : ordersScreen.getSelectedOrder();

                        // Both form fields are cleared first, so that event 3012 and event 3001
                        // cannot reach a form that an earlier edit left open.
                        orderScreen = null;
                        positionModifyScreen = null;

                        if (selectedOrder != null) {
                            RateRecord stored = ConnectionManager.getInstance().orderList.getOrderInfo(selectedOrder.confirmationNumber);

                            // The stored kind selects the form: 11 single, 13 OCO, 15 If-Then, 16
                            // If-Then OCO. Kinds 12 and 14 open the position form, and only while
                            // that position is still open. Any other kind opens nothing.
                            if (stored.kind == 11) {
                                orderScreen = new OrderDialog("Edit Single Order", this, stored.label, stored);
                            }
                            else if (stored.kind == 13) {
                                orderScreen = new OcoOrderForm("Edit OCO Order", this, stored.label, stored);
                            }
                            else if (stored.kind == 15) {
                                orderScreen = new IfThenForm("Edit If-Then Order", this, stored.label, stored);
                            }                            
                            else if (stored.kind == 16) {
                                orderScreen = new IfThenOcoOrderForm("Edit If-Then-OCO Order", this, stored.label, stored);
                            }
                            else if (stored.kind == 14 || stored.kind == 12) {
                                Position selectedPosition = session.positionStore.findPosition(stored.label);

                                if (selectedPosition != null) {
                                    positionModifyScreen = new PositionOrderForm(this, selectedPosition, stored);
                                }
                            }

                            if (orderScreen != null) {
                                display.setCurrent(orderScreen);
                            } else if (positionModifyScreen != null) {
                                display.setCurrent(positionModifyScreen.form);
                            }
                        }
                    }
                }

                // Every menu command counts as handled, including codes no branch matches, so none
                // of them reaches dispatchEvent.
                event.processed = true;
            }
            break;

            // login result
            case 2000: {
                // The overlay from startApp or the login command is hidden on success and on
                // failure alike.
                screen.hideOverlay();
               
                if (session.isLoggedIn()) {
                    logoutItem.text = "Logout";

                    // The message is built from up to three parts, each followed by a "-----"
                    // line: the update error, the vendor message, and the new-version note.
                    String msg = "";

                    if (!StringUtil.isEmpty(session.session.updateError)) {
                        msg += session.session.updateError + "\n-----\n";
                    }
                    
                    // equalsIgnoreCase(null) is false, so the first message ever received counts
                    // as changed. A changed message clears the hide flag and is stored. The flag
                    // is then set to true, so the same message shows on one login only. Example:
                    // "X" shows once; a later login with "x" stays silent.
                    boolean msgChanged = !session.session.vendorMessage.equalsIgnoreCase(OrderService.getString("vendorMessage", null));

                    if (msgChanged) {
                        settings.putBoolean("vendorMessageHide", false);
                        settings.putString("vendorMessage", session.session.vendorMessage);
                    }

                    if (!settings.getBoolean("vendorMessageHide", false) && !StringUtil.isEmpty(OrderService.getString("vendorMessage", null))) {
                        msg += OrderService.getString("vendorMessage", "") + "\n-----\n";
                    }

                    settings.putBoolean("vendorMessageHide", true);

                    if (session.session.canUpdate) {
                        msg += "New version available";
                        // Appends " - " and the version when one is known; otherwise it appends
                        // "!".
                        msg += !StringUtil.isEmpty(session.session.currentVersion) ? " - " + session.session.currentVersion : "!";
                    }

                    if (!StringUtil.isEmpty(msg)) {
                        DisplayManager.showAlert("Information", msg, screen);
                    }
                }
                else {
                    // A failed request shows its error description; a request that succeeded
                    // without logging in shows the update error instead. The alert stays up until
                    // OK is pressed, and OK reopens the login form.
                    if (!session.session.success) {
                        alert = new Alert("Error", "Login FAILED: " + session.session.errorDescription, null, AlertType.ERROR);
                    }
                    else {
                        alert = new Alert("Error", session.session.updateError, null, AlertType.ERROR);
                    }

                    alert.setTimeout(Alert.FOREVER);
                    alert.setCommandListener(this);
                    alert.addCommand(okCommand);
                    display.setCurrent(alert);
                    // The shared item now reads "Login", so choosing it opens the login form.
                    logoutItem.text = "Login";
                }
                event.processed = true;
            }
            break;

            // event when user logged out
            case 2017: {
                // Only the item text changes here; the screens are left as they are.
                logoutItem.text = "Login";

                event.processed = true;
            }
            break;

            // refresh the open order forms
            case 3001: {
                // Refreshes whichever order forms are open; the event is not marked processed, so
                // the screens also receive it.
                if (instantOrderScreen != null) {
                    instantOrderScreen.refreshRates();
                }
                if (positionModifyScreen != null) {
                    // Skipped while the form is busy. The flag is set before the two
                    // recalculations and cleared after them, and their exceptions are swallowed,
                    // so the flag is cleared even after a failure.
                    if (!positionModifyScreen.busy) {
                        synchronized(positionModifyScreen) {
                            positionModifyScreen.busy = true;
                        }

                        try {
                            positionModifyScreen.recalcPrimary();
                            positionModifyScreen.recalcSecondary();
                        }
                        catch (Exception e) {
                            //nothing to do here now
                        }

                        synchronized(positionModifyScreen) {
                            positionModifyScreen.busy = false;
                        }
                    }
                }
                if (orderScreen != null) {
                    orderScreen.recalculate();
                }
                break;   
            }

            // event after positions table was updated
            case 3002: {
                if (positionModifyScreen != null) {
                    // The form is disposed once its symbol no longer has a position in the store.
                    if (session.positionStore.findPosition(positionModifyScreen.instrument.symbol) == null) {
                        DisplayManager.showMessage("Sorry, this position does not exists any more!", screen);
                        positionModifyScreen.dispose();
                    }
                }
            }
            break;

            // order placement result
            case 3012: {
                // The result goes to the open position form first, then to the open order form,
                // and otherwise to the main screen.
                if (event.data != null) {
                    OrderResponse result = (OrderResponse) event.data;

                    if (positionModifyScreen != null) {
                        if (result.success) {
                            // On success, the main screen comes back before the message, so the
                            // message is shown over it.
                            closePositionForm();
                            
                            DisplayManager.showMessage(result.toString(), screen);
                        }
                        else {
                            // On failure the form stays open: the item at index 1 is removed and
                            // the input items are appended again in a fixed order before the
                            // layout is refreshed.
                            DisplayManager.showMessage(result.toString(), positionModifyScreen.form);

                            positionModifyScreen.form.delete(1);
                            positionModifyScreen.form.append(positionModifyScreen.orderTypeChoice);
                            positionModifyScreen.form.append(positionModifyScreen.buySellItem);
                            positionModifyScreen.form.append(positionModifyScreen.lotsItem);
                            positionModifyScreen.form.append(positionModifyScreen.basisChoice);
                            positionModifyScreen.form.append(positionModifyScreen.rateField);
                            positionModifyScreen.form.append(positionModifyScreen.pipsField);
                            positionModifyScreen.form.append(positionModifyScreen.dollarsField);
                            positionModifyScreen.updateLayout();
                        }
                    }
                    else {
                        if (orderScreen != null) {
                            if (result.success) {
                                // The main screen returns before the form is disposed and dropped,
                                // so the display never points at a disposed form.
                                display.setCurrent(screen);
                                orderScreen.dispose();
                                orderScreen = null;

                                DisplayManager.showMessage(result.toString(), screen);
                            }
                            else {
                                // The failure message is shown over the form, which stays open
                                // with its items rebuilt for another try.
                                DisplayManager.showMessage(result.toString(), orderScreen);
                                orderScreen.rebuildItems();
                            }
                        }
                        else {
                            DisplayManager.showMessage(result.toString(), screen);
                        }
                    }   
                }
                event.processed = true;
            }
            break;

            // request result
            case 3013: {
                if (event.data != null) {
                    DealResult result = (DealResult) event.data;
                    DisplayManager.showMessage(result.toString(), screen);
                }
                event.processed = true;
            }
            break;

            // reconnect failed
            case 3014: {
                // The session is logged out before the warning, so a fresh login is needed
                // afterwards.
                session.logout();
                event.processed = true;
                DisplayManager.showAlert("Warning", "Reconnect to server failed. Please, check your internet connection and try to login again.", screen);
            }
            break;

            // pairs subscription data
            case 3017: {
                // Passed on only while the pairs form is open; the event is not marked processed,
                // so it is dispatched to the screens as well.
                if (pairsScreen != null) {
                    pairsScreen.showResult(event.data);
                }
            }
            break;
        }

        // Unhandled events go on to the DisplayManager, which passes them to its screens.
        if (!event.processed) {
            screen.dispatchEvent(event);
        }

        return event;
    }

    /**
     * Chooses the branch by command identity; OK and Cancel are then split by the displayable they
     * came from, because several forms share them.
     */
    public void commandAction(Command c, Displayable d) {

        if (c == loginCommand) {
            String username = usernameField.getString();
            String password = passwordField.getString();
            boolean cancel = false;

            // An empty username or password leaves the form on screen and does nothing else.
            if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(password)) {
                settings.putString("user", username);
                // The username and platform are always saved; the password is saved only with the
                // checkbox ticked, and otherwise stored as an empty string.
                settings.putString("password", savePasswordChoice.isSelected(0) ? password : "");
                settings.putBoolean("savepassword", savePasswordChoice.isSelected(0));
                settings.putInt("platform", platformChoice.getSelectedIndex());

                session.setUserId(username);
                session.setPassword(password);
                // Platform index 0 gives mode 0, index 1 gives mode 1, and any other index gives
                // mode 2.
                session.setMode(platformChoice.isSelected(0) ? 0 : platformChoice.isSelected(1) ? 1 : 2);

                // The overlay goes up before login starts; event 2000 hides it whatever the
                // outcome.
                screen.showOverlay();
                session.startLogin();
                cancel = true;
            }

            if (cancel) {
                display.setCurrent(screen);
                clearLoginForm();
            }
        }
        else if (c == cancelLoginCommand) {
            clearLoginForm();
            // Cancelling the login form ends the MIDlet.
            exitMidlet();
        }
        else if (c == okCommand) {
            if (d == alert) {
                // OK on the failure alert drops it and opens a new login form.
                alert = null;
                showLoginForm();
            }
            else if (d == ChartSettingsForm.form) {
                // The chart settings are reachable only from the chart's menu, so the chart
                // already exists here. The indexes are converted back with the same orders used
                // when the form was filled.
                ChartCanvas chart = chartScreen;

                int interval = 0, type = 0, upFunctions = 0, downFunctions = 0;

                // Example: index 0 becomes PERIOD_1M, and an index outside 0 to 7 becomes
                // PERIOD_DAY.
                switch (ChartSettingsForm.intervalChoice.getSelectedIndex()) {
                    case 0:
                        interval = ChartCanvas.PERIOD_1M;
                        break;
                    case 1:
                        interval = ChartCanvas.PERIOD_5M;
                        break;
                    case 2:
                        interval = ChartCanvas.PERIOD_15M;
                        break;
                    case 3:
                        interval = ChartCanvas.PERIOD_30M;
                        break;
                    case 4:
                        interval = ChartCanvas.PERIOD_HOUR;
                        break;
                    case 5:
                        interval = ChartCanvas.PERIOD_DAY;
                        break;
                    case 6:
                        interval = ChartCanvas.PERIOD_WEEK;
                        break;
                    case 7:
                        interval = ChartCanvas.PERIOD_MONTH;
                        break;
                    default:
                        interval = ChartCanvas.PERIOD_DAY;
                        break;
                }

                switch (ChartSettingsForm.typeChoice.getSelectedIndex()) {
                    case 0:
                        type = ChartCanvas.TYPE_CANDLE;
                        break;
                    case 1:
                        type = ChartCanvas.TYPE_LINE;
                        break;
                    case 2:
                        type = ChartCanvas.TYPE_OHLC;
                        break;
                    default:
                        type = ChartCanvas.TYPE_CANDLE;
                        break;
                }

                if (ChartSettingsForm.topChoice != null) {
                    // Each ticked box ORs in its flag. Example: ticking "SMA-9" and "Bollinger
                    // Bands" gives FLAG_1 | FLAG_16.
                    boolean[] status = new boolean[7];
                    ChartSettingsForm.topChoice.getSelectedFlags(status);

                    if (status[0]) {
                        upFunctions = upFunctions | TechnicalIndicators.FLAG_1;
                    }
                    if (status[1]) {
                        upFunctions = upFunctions | TechnicalIndicators.FLAG_4;
                    }
                    if (status[2]) {
                        upFunctions = upFunctions | TechnicalIndicators.FLAG_2;
                    }

                    if (status[3]) {
                        upFunctions = upFunctions | TechnicalIndicators.FLAG_16;
                    }
                    if (status[4]) {
                        upFunctions = upFunctions | TechnicalIndicators.FLAG_8192;
                    }
                    if (status[5]) {
                        upFunctions = upFunctions | TechnicalIndicators.FLAG_16384;
                    }
                    if (status[6]) {
                        upFunctions = upFunctions | TechnicalIndicators.FLAG_32768;
                    }
                }

                if (ChartSettingsForm.topChoice != null) {
                    // The lower indicator is a single flag, or 0 for "NONE".
                    switch (ChartSettingsForm.bottomChoice.getSelectedIndex()) {
                        case 0:
                            downFunctions = 0;
                            break;
                        case 1:
                            downFunctions = TechnicalIndicators.FLAG_128;
                            break;
                        case 2:
                            downFunctions = TechnicalIndicators.FLAG_256;
                            break;
                        case 3:
                            downFunctions = TechnicalIndicators.FLAG_512;
                            break;
                        case 4:
                            downFunctions = TechnicalIndicators.FLAG_1024;
                            break;
                        case 5:
                            downFunctions = TechnicalIndicators.FLAG_2048;
                            break;
                        case 6:
                            downFunctions = TechnicalIndicators.FLAG_8;
                            break;
                    }
                }

                // Saved before the chart is reconfigured, so the next chart opening reads the same
                // values.
                settings.putInt("chartinterval", interval);
                settings.putInt("charttype", type);
                settings.putInt("uptafunctions", upFunctions);
                settings.putInt("downtafunctions", downFunctions);

                chart.configure(interval, type, upFunctions, downFunctions);
                closeChartSettings();
            }
            else if (d == SettingsForm.form) {
                OrderService prefs = settings;
                String stop = SettingsForm.stopField.getString(), limit = SettingsForm.limitField.getString();

                // The skin is chosen by index but stored by name, because the constructor restores
                // it by name.
                SettingsForm.screen.selectSkin(SettingsForm.themeChoice.getSelectedIndex());
                prefs.putString("colortheme", DisplayManager.getCurrentSkinName());
                prefs.putBoolean("autologon", SettingsForm.autologonChoice.isSelected(0));

                // closed first, so a message below is not replaced by the screen
                SettingsForm.close();

                try {
                    // parseInt throws on an empty or non-numeric value; the message then appears,
                    // and the previous default stays in place.
                    ConnectionManager.setOpipsStop(Integer.parseInt(stop));
                }
                catch (Exception e) {
                    DisplayManager.showMessage("Sorry, invalid default Stop pips value is ignored.", screen);
                }

                try {
                    ConnectionManager.setOpipsLimit(Integer.parseInt(limit));
                }
                catch (Exception e) {
                    DisplayManager.showMessage("Sorry, invalid default Limit pips value is ignored.", screen);
                }
            }
        }
        // Cancel button is pressed in a settings form
        else if (c == cancelFormCommand) {
            // Cancel closes the form without saving anything.
            if (d == ChartSettingsForm.form) {
                closeChartSettings();
            }
            else if (d == SettingsForm.form) {
                SettingsForm.close();
            }
        }
        else if (c == refreshLogCommand) {
            StringItem itemLog = null;

            itemLog.setText(ConnectionManager.getInstance().getLogText());
        }
        else if (c == quitCommand) {
            // Quit leads through exitMidlet, so the session is logged out first.
            exitMidlet();
        }
        else if (c == logoutMenuCommand) {
            ConnectionManager.getInstance().logout();
            commandAction(refreshLogCommand, d);
        }
        else if (c == loginMenuCommand) {
            ConnectionManager.getInstance().startLogin();
        }
    }

    /**
     * Static, so it can be called without a reference to the MIDlet; after it runs, event 3017 is
     * no longer passed to a form.
     */
    public static void closePairsScreen() {
        display.setCurrent(screen);
        pairsScreen = null;
    }

    /**
     * Serves both OK and Cancel: the main screen returns and the form references are dropped, so
     * that the next chart settings request builds them again.
     */
    private static void closeChartSettings() {
        display.setCurrent(screen);
        ChartSettingsForm.listener = null;
        ChartSettingsForm.topChoice = null;
        ChartSettingsForm.typeChoice = null;
        ChartSettingsForm.intervalChoice = null;
        ChartSettingsForm.form = null;
    }

    private static void showNotLoggedIn() {
        DisplayManager.showAlert("Information", "You are not logged in. Please, login first.", screen);
    }

    /**
     * Public and static, so it can be called from elsewhere with the showRec flag. Item counts
     * keep the calls from repeating work: Back alone gives 1 item, and showing adds two more in
     * front, giving Cancel, Modify, Back. Hiding removes the first two when more than two are
     * present, leaving Back alone. The menu is prepared after every change.
     */
    public static void updateOrderMenu(boolean showRec) {
        if (orderMenu == null) {
            orderMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
            orderMenu.addItem(new MenuItem("Back", 40001));
        }

        // the modify and cancel items sit before "Back"
        if (showRec) {
            if (orderMenu.getItemCount() < 3) {
                orderMenu.insertItem(new MenuItem("Modify order", 21), 0);
                orderMenu.insertItem(new MenuItem("Cancel order", 14), 0);
            }
        }
        else if (orderMenu.getItemCount() > 2) {
            orderMenu.removeFirstItem(0);
            orderMenu.removeFirstItem(0);
        }

        orderMenu.prepare();
    }

    /**
     * Returns to the main screen and drops the form, so refresh events no longer reach it.
     */
    public static void closeInstantOrder() {
        display.setCurrent(screen);
        instantOrderScreen = null;
    }

    /**
     * Also called from the order result handling after a successful placement; once the field is
     * null, event 3012 and event 3001 skip the position form.
     */
    public void closePositionForm() {
        display.setCurrent(screen);
        positionModifyScreen = null;
    }

    /**
     * After this, an order result goes to the main screen instead of the closed form.
     */
    public void closeOrderForm() {
        display.setCurrent(screen);
        orderScreen = null;
    }

    /**
     * Set when the new-order menu opens and read by the four order-type commands.
     */
    private String selectedPair;

    /**
     * Returns the pair selected on the active list screen. When no pair is selected, the lookup
     * throws and falls to the catch. Without a list screen, or after that catch, it returns
     * "EUR/USD" when that rate is known, otherwise the first subscribed rate in list order, and
     * otherwise null.
     */
    private String getCurrentPair() {
        Widget currentScreen = screen.getActiveScreen();

        try {
            if (currentScreen == ratesScreen) {
                return ratesScreen.getSelectedRate().pairName;
            }
            else if (currentScreen == positionsScreen) {
                return positionsScreen.getSelectedPosition().symbol;
            }
            else if (currentScreen == transactionsScreen) {
                return transactionsScreen.getSelectedDeal().symbol;
            }
            else if (currentScreen == ordersScreen) {
                return ordersScreen.getSelectedOrder().symbol;
            }
        }
        catch (Exception e) {
            // fall back to a default pair
        }

        Quote eurUsd = session.pairs.findRateByPair("EUR/USD");

        if (eurUsd != null) {
            return eurUsd.pairName;
        }
        else {
            Quote top = null;
            RateList rates = session.pairs;

            if (rates.rates.size() > 0) {
                for (Enumeration e = rates.rates.elements(); e.hasMoreElements(); ) {
                    Quote lrate = (Quote) e.nextElement();

                    if (lrate.subscribed) {
                        top = lrate;
                        break;
                    }
                }
            }

            return top != null ? top.pairName : null;
        }
    }
}
