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
import unnamed.ChartScreen;
import unnamed.ChartSettingsForm;
import unnamed.ChartSettingsListener;
import unnamed.EventFilter;
import unnamed.HelpScreen;
import unnamed.IfThenOcoOrderForm;
import unnamed.IfThenOrderForm;
import unnamed.InfoItem;
import unnamed.InstantOrderForm;
import unnamed.LogScreen;
import unnamed.MainCanvas;
import unnamed.MenuItem;
import unnamed.MenuScreen;
import unnamed.OcoOrderForm;
import unnamed.Order;
import unnamed.OrderDetailsScreen;
import unnamed.OrderEntry;
import unnamed.OrderForm;
import unnamed.OrderResult;
import unnamed.OrderTypeMenu;
import unnamed.OrdersScreen;
import unnamed.PairsForm;
import unnamed.Position;
import unnamed.PositionDetailsScreen;
import unnamed.PositionOrderForm;
import unnamed.PositionsScreen;
import unnamed.Rate;
import unnamed.RateDetailsScreen;
import unnamed.RateTable;
import unnamed.RatesScreen;
import unnamed.RequestResult;
import unnamed.ScreenView;
import unnamed.Session;
import unnamed.Settings;
import unnamed.SettingsForm;
import unnamed.TaFunction;
import unnamed.TextScreen;
import unnamed.TransactionsScreen;
import unnamed.UiEvent;
import unnamed.Utils;

public final class selroTixMain extends MIDlet implements EventFilter, CommandListener {

    static {
        new Bootstrap();
    }

    private Session session = null; // singleton
    public static Display display = null;

    public static MainCanvas screen = null;
    public static Settings settings;
    public static String midletVersion;
    public static String platform;

//    Rates screen
    private static RatesScreen ratesScreen = null;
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
    private static PairsForm pairsScreen = null;
    private static TextField usernameField = null;
    private static TextField passwordField = null;
    private static ChoiceGroup platformChoice = null;
    private static ChoiceGroup savePasswordChoice = null;
    private static Alert alert = null;
    private static final Command loginCommand = new Command("Login", Command.ITEM, 1);
    private static final Command cancelLoginCommand = new Command("Cancel", Command.CANCEL, 1);
    private static final Command cancelFormCommand = new Command("Cancel", Command.CANCEL, 1);
    private static final Command okCommand = new Command("OK", Command.OK, 1);

//    Menu item for commands
    private MenuItem logoutItem = new MenuItem("Logout", 20);
    private Command refreshLogCommand = new Command("Refresh Log", Command.ITEM, 1);
    private Command loginMenuCommand = new Command("Login", Command.ITEM, 1);
    private Command logoutMenuCommand = new Command("Logout", Command.ITEM, 1);
    private Command quitCommand = new Command("Quit", Command.EXIT, 1);
//    Chart screen
    private static ChartScreen chartScreen = null;
    private static MenuScreen chartMenu = null;
//    Instant order screen
    private static InstantOrderForm instantOrderScreen;
//    Modify position screen
    private PositionOrderForm positionModifyScreen;
//    Order form screen
    private OrderForm orderScreen;

    public selroTixMain() {
        settings = new Settings("selrotix");

        display = Display.getDisplay(this);

        screen = new MainCanvas(display, this);
        screen.setTheme(Settings.getString("colortheme", MainCanvas.getTheme()));

        String ver = getAppProperty("MIDlet-Version");

        midletVersion = (ver == null) ? "0.0.0" : ver;

        String plat = this.getAppProperty("AppPlatform");

        platform = (plat != null && plat.length() > 0) ? plat.substring(0, 1) : "j";

        pairsScreen = null;

        // Set Application ID
        try {
            String appId = getApplicationId();
            
            if(Utils.isEmpty(appId) || ("MT1FX" + platform.toUpperCase()).equals(appId)) {
                appId = "MT1FX" + platform.toUpperCase() + "-" + Utils.randomString(10, 10);
                settings.putString("MT1FXIDAPP", appId);
                System.out.println("ApplicationID set: " + appId);
            }
        }
        catch(Exception ex) {
            System.out.println("ApplicationID set exception: " + ex.getMessage());
        }

        session = Session.getInstance();
        session.setFilter(this);

        ratesScreen = new RatesScreen(screen.getWidth(), screen.getHeight(), settings);
        ratesScreen.setTitle("Rates");
        ratesScreen.prepare();

        ratesMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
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
        ratesMenu.addItem(logoutItem);
        ratesMenu.prepare();

        screen.addScreen(ratesScreen, ratesMenu);

        // Positions screen setup
        positionsScreen = new PositionsScreen(screen.getWidth(), screen.getHeight(), settings);
        positionsScreen.setTitle("Positions");
        positionsScreen.prepare();

        positionsMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
        positionsMenu.addItem(new MenuItem("Details", 13));
        positionsMenu.addItem(new MenuItem("Cover", 24));
        positionsMenu.addItem(new MenuItem("Refresh", 6));
        positionsMenu.addItem(new MenuItem("Associated order", 26));
        positionsMenu.addItem(new MenuItem("New order", 12));
        positionsMenu.addItem(new MenuItem("Help", 40002, "positions"));
        positionsMenu.addItem(new MenuItem("Log", 300));
        positionsMenu.prepare();

        screen.addScreen(positionsScreen, positionsMenu);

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

        screen.addScreen(ordersScreen, ordersMenu);

        // Transactions screen setup
        transactionsScreen = new TransactionsScreen(screen.getWidth(), screen.getHeight(), settings);
        transactionsScreen.setTitle("Transactions");
        transactionsScreen.prepare();

        transactionsMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
        transactionsMenu.addItem(new MenuItem("Refresh", 4));
        transactionsMenu.addItem(new MenuItem("Help", 40002, "transactions"));
        transactionsMenu.addItem(new MenuItem("Log", 300));
        transactionsMenu.prepare();

        screen.addScreen(transactionsScreen, transactionsMenu);

        // Balance screen setup
        balanceScreen = new BalanceScreen(screen.getWidth(), screen.getHeight(), settings);
        balanceScreen.setTitle( "Balance");
        balanceScreen.prepare();

        balanceMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
        balanceMenu.addItem(new MenuItem("Refresh", 5));
        balanceMenu.addItem(new MenuItem("Help", 40002, "balance"));
        balanceMenu.addItem(new MenuItem("Log", 300));
        balanceMenu.prepare();

        screen.addScreen(balanceScreen, balanceMenu);

        // Calendar screen setup
        calendarScreen = new CalendarScreen(screen.getWidth(), screen.getHeight(), settings);
        calendarScreen.setTitle( "Calendar");
        calendarScreen.prepare();

        calendarMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
        calendarMenu.addItem(new MenuItem("Refresh", 3));
        calendarMenu.addItem(new MenuItem("Help", 40002, "calendar"));
        calendarMenu.addItem(new MenuItem("Log", 300));
        calendarMenu.prepare();

        screen.addScreen(calendarScreen, calendarMenu);
    }

    protected void destroyApp(boolean unconditional) {
        System.out.println("!destroyApp called!");
        cleanUp();
    }

    private void cleanUp() { 
        System.out.println("!cleanUp called!");
        session.disconnect();
    }

    protected void pauseApp() {
        session.pause();
        System.out.println("!pauseApp called!");
    }

    protected void startApp() {
        System.out.println("DEBUG ON");

        session.onStart();

        if (session.isLoggedIn()) {
            display.setCurrent(screen);
            screen.setFullScreenMode(true);
            session.resume();
            return;
        }

        session.log("Midlet started");

        session.setUser(Settings.getString("user", ""));
        session.setPassword(Settings.getString("password", ""));

        if (session.hasCredentials() && settings.getBoolean("autologon", false)) {
            display.setCurrent(screen);
            screen.showProgress();
            session.login();
        }
        else {
            showLoginForm();
        }
    }

    public static String getApplicationId() {

        try {
            String appId = Settings.getString("MT1FXIDAPP", "MT1FX"+platform.toUpperCase());
            System.out.println("ApplicationID: "+appId);
            return appId;
        }
        catch(Exception ex) {
            return "MT1FX"+platform.toUpperCase();
        }
    }

    private void exitMidlet() {
        System.out.println("Exiting midlet!");
        cleanUp();
        notifyDestroyed();
    }

    private void showLoginForm() {
        loginForm = new Form("FOREX.com login");

        usernameField = new TextField("Username: ", Settings.getString("user", ""), 50, TextField.ANY);
        loginForm.append(usernameField);

        if (settings.getBoolean("savepassword", false)) {
            passwordField = new TextField("Password:", Settings.getString("password", ""), 50, TextField.ANY | TextField.PASSWORD);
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
        platformChoice.setSelectedIndex(settings.getInt("platform", 0), true);
        loginForm.append(platformChoice);

        loginForm.addCommand(loginCommand);
        loginForm.addCommand(cancelLoginCommand);
        loginForm.setCommandListener(this);

        display.setCurrent(loginForm);
    }

    private static void clearLoginForm() {
        usernameField = null;
        passwordField = null;
        platformChoice = null;
        savePasswordChoice = null;
        loginForm = null;
    }

    /* filter UI events */
    public UiEvent filter(UiEvent event) {
        switch (event.type) {

            // menu command selected
            case 21: {
                // login / logout
                if (event.command == 20) {
                    if ("Logout".equalsIgnoreCase(logoutItem.label)) {
                        session.disconnect();
                    }
                    else {
                        showLoginForm();
                    }
                }
                // log
                else if (event.command == 300) {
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
                    session.refreshPositions();
                }
                else if (event.command == 7)  {
                    session.refreshOrders();
                }
                else if (event.command == 4)  {
                    session.refreshTransactions();
                }
                else if (event.command == 3)  {
                    session.refreshCalendar();
                }
                else if (event.command == 5)  {
                    session.refreshBalance();
                }
                // chart
                else if (event.command == 18) {
                    Rate ratePairSelected = ratesScreen.getSelectedRate();
                    
                    if (ratePairSelected != null && ratePairSelected.hasPrice()) {
                        if (chartScreen == null) {                            
                            chartScreen = new ChartScreen(session, screen.getWidth(), screen.getHeight());
                            
                            chartMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
                            chartMenu.addItem(new MenuItem("Settings", 19));
                            chartMenu.addItem(new MenuItem("New Order", 12));
                            chartMenu.addItem(new MenuItem("Back", 40001));
                            chartMenu.prepare();
                        }

                        chartScreen.setRate(ratePairSelected);
                        chartScreen.setWindowLength(settings.getInt("windowlength", 30));
                        chartScreen.setOptions(settings.getInt("chartinterval", ChartScreen.INTERVAL_DAY),
                                settings.getInt("charttype", ChartScreen.TYPE_CANDLESTICK),
                                settings.getInt("uptafunctions", 0),
                                settings.getInt("downtafunctions", 0));
                        
                        screen.showScreen(chartScreen, chartMenu);
                    }
                }
                // chart settings
                else if (event.command == 19) {
                    int interval = settings.getInt("chartinterval", ChartScreen.INTERVAL_DAY);
                    int type = settings.getInt("charttype", ChartScreen.TYPE_CANDLESTICK);

                    ChartSettingsForm.form = new Form("Chart settings");
                    ChartSettingsForm.listener = new ChartSettingsListener();
                    ChartSettingsForm.form.setItemStateListener(ChartSettingsForm.listener);

                    ChartSettingsForm.intervalChoice = new ChoiceGroup("Interval", ChoiceGroup.POPUP,
                            new String[]{"1 min", "5 min", "15 min", "30 min", "hour", "day", "week", "month"}, null);

                    int intervalIndex;
                    if (interval == ChartScreen.INTERVAL_1MIN) {
                        intervalIndex = 0;
                    }
                    else if (interval == ChartScreen.INTERVAL_5MIN) {
                        intervalIndex = 1;
                    }
                    else if (interval == ChartScreen.INTERVAL_15MIN) {
                        intervalIndex = 2;
                    }
                    else if (interval == ChartScreen.INTERVAL_30MIN) {
                        intervalIndex = 3;
                    }
                    else if (interval == ChartScreen.INTERVAL_HOUR) {
                        intervalIndex = 4;
                    }
                    else if (interval == ChartScreen.INTERVAL_DAY) {
                        intervalIndex = 5;
                    }
                    else if (interval == ChartScreen.INTERVAL_WEEK) {
                        intervalIndex = 6;
                    }
                    else if (interval == ChartScreen.INTERVAL_MONTH) {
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
                    if (type == ChartScreen.TYPE_CANDLESTICK) {
                        typeIndex = 0;
                    }
                    else if (type == ChartScreen.TYPE_LINE) {
                        typeIndex = 1;
                    }
                    else if (type == ChartScreen.TYPE_BARS) {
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
                        boolean[] status = new boolean[7];
                        status[0] = (upFunctions & TaFunction.SMA) != 0;
                        status[1] = (upFunctions & TaFunction.EMA) != 0;
                        status[2] = (upFunctions & TaFunction.LWMA) != 0;
                        status[3] = (upFunctions & TaFunction.BOLLINGER) != 0;
                        status[4] = (upFunctions & TaFunction.FIBONACCI) != 0;
                        status[5] = (upFunctions & TaFunction.PIVOT_POINTS) != 0;
                        status[6] = (upFunctions & TaFunction.PARABOLIC_SAR) != 0;
                        ChartSettingsForm.topChoice.setSelectedFlags(status);
                    }
                    ChartSettingsForm.form.append(ChartSettingsForm.topChoice);

                    ChartSettingsForm.bottomChoice = new ChoiceGroup("Bottom TA function", ChoiceGroup.EXCLUSIVE,
                            new String[]{"NONE", "MACD", "CCI", "Wilder's RSI", "Momentum", "Williams R%", "SD"},
                            null);

                    if (ChartSettingsForm.bottomChoice != null) {
                        int downFunctions = settings.getInt("downtafunctions", 0);

                        if (0 != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(0, true);
                        }
                        else if ((downFunctions & TaFunction.MACD) != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(1, true);
                        }
                        else if ((downFunctions & TaFunction.CCI) != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(2, true);
                        }
                        else if ((downFunctions & TaFunction.RSI) != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(3, true);
                        }
                        else if ((downFunctions & TaFunction.MOMENTUM) != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(4, true);
                        }
                        else if ((downFunctions & TaFunction.WILLIAMS_R) != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(5, true);
                        }
                        else if ((downFunctions & TaFunction.STD_DEV) != 0) {
                            ChartSettingsForm.bottomChoice.setSelectedIndex(6, true);
                        }
                    }
                    ChartSettingsForm.form.append(ChartSettingsForm.bottomChoice);

                    ChartSettingsForm.form.addCommand(okCommand);
                    ChartSettingsForm.form.addCommand(cancelFormCommand);
                    ChartSettingsForm.form.setCommandListener(this);

                    display.setCurrent(ChartSettingsForm.form);
                }
                // back
                else if (event.command == 40001) {
                    if (screen.getCurrentScreen() == chartScreen)  {
                        settings.putInt("windowlength", chartScreen.getWindowLength());
                    }
                    screen.goBack();
                }
                // rate details
                else if (event.command == 9) {
                    Rate ratePairSelected = ratesScreen.getSelectedRate();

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
                    MIDlet midlet = this;
                    TextScreen aboutScreen = new AboutScreen(screen.getWidth(), screen.getHeight());
                    aboutScreen.addInfo(new InfoItem("Title", "PocketFX"));
                    aboutScreen.addInfo(new InfoItem("Description", midlet.getAppProperty("MIDlet-Name")));
                    aboutScreen.addInfo(new InfoItem("Version", midlet.getAppProperty("MIDlet-Version")));
                    aboutScreen.addInfo(new InfoItem("Vendor", midlet.getAppProperty("MIDlet-Vendor")));
                    aboutScreen.addInfo(new InfoItem("Home page", "www.pocketfx.example"));
                    aboutScreen.addInfo(new InfoItem("Support email", "support@pocketfx.example"));
                    aboutScreen.prepare();

                    MenuScreen aboutMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
                    aboutMenu.addItem(new MenuItem("Back", 40001));
                    aboutMenu.prepare();

                    screen.showScreen(aboutScreen, aboutMenu);
                }
                // help
                else if (event.command == 40002) {
                    HelpScreen helpScreen;
                    if (screen.getCurrentScreen() instanceof HelpScreen) {
                        helpScreen = (HelpScreen)screen.getCurrentScreen();
                    }
                    else {
                        helpScreen = new HelpScreen(screen.getWidth(), screen.getHeight());
                        helpScreen.prepare();
                        helpScreen.loadIndex();
                        screen.showScreen(helpScreen, helpScreen.getMenu());
                    }
                    if (event.data != null) {
                        helpScreen.showTopic(((String) event.data));
                    }
                }
                // order details
                else if (event.command == 11)  {
                    OrderEntry selected = ordersScreen.getSelectedOrder();

                    if (selected != null) {
                        OrderDetailsScreen orderScreen = new OrderDetailsScreen(screen.getWidth(), screen.getHeight(), selected, this);
                        orderScreen.prepare();

                        orderMenu = null;
                        updateOrderMenu(true);

                        screen.showScreen(orderScreen, orderMenu);
                    }
                    else {
                        MainCanvas.showMessage("Please, select order!", screen);
                    }
                }
                // position details
                else if (event.command == 13)  {
                    Position selected = positionsScreen.getSelectedPosition();

                    if (selected != null) {
                        PositionDetailsScreen positionDetailsScreen = new PositionDetailsScreen(screen.getWidth(), screen.getHeight(), selected);
                        positionDetailsScreen.prepare();

                        MenuScreen positionDetailsMenu = new MenuScreen(screen.getWidth(), screen.getHeight());
                        positionDetailsMenu.addItem(new MenuItem("Liquidate", 24));
                        positionDetailsMenu.addItem(new MenuItem("Back", 40001));
                        positionDetailsMenu.prepare();

                        screen.showScreen(positionDetailsScreen, positionDetailsMenu);
                    }
                    else {
                        MainCanvas.showMessage("Please, select position!", screen);
                    }
                }
                // settings
                else if (event.command == 2) {
                    SettingsForm.form = new Form("Settings");
                    SettingsForm.screen = screen;
                    SettingsForm.display = display;

                    SettingsForm.stopField = new TextField("Default Stop pips", Integer.toString(Session.getDefaultStop()), 10, TextField.NUMERIC);
                    SettingsForm.form.append(SettingsForm.stopField);

                    SettingsForm.limitField = new TextField("Default Limit pips", Integer.toString(Session.getDefaultLimit()), 10, TextField.NUMERIC);
                    SettingsForm.form.append(SettingsForm.limitField);

                    SettingsForm.autologonChoice = new ChoiceGroup("Autologon", ChoiceGroup.MULTIPLE, new String[]{"On"}, null);
                    SettingsForm.autologonChoice.setSelectedIndex(0, settings.getBoolean("autologon", false));
                    SettingsForm.form.append(SettingsForm.autologonChoice);

                    SettingsForm.themeChoice = new ChoiceGroup("Theme", ChoiceGroup.POPUP, MainCanvas.getThemeNames(), null);
                    SettingsForm.themeChoice.setSelectedIndex(MainCanvas.indexOfTheme(MainCanvas.getTheme()), true);
                    SettingsForm.form.append(SettingsForm.themeChoice);

                    SettingsForm.form.addCommand(okCommand);
                    SettingsForm.form.addCommand(cancelFormCommand);
                    SettingsForm.form.setCommandListener(this);

                    display.setCurrent(SettingsForm.form);
                }
                // pairs subscription
                else if (event.command == 31) {
                    if (Session.getInstance().isLoggedIn()) {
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
                        selectedPair = getCurrentPair();

                        MenuScreen orderSelectionMenu = new OrderTypeMenu(screen.getWidth(), screen.getHeight(), this);
                        orderSelectionMenu.addItem(new MenuItem("Single Order", 27));
                        orderSelectionMenu.addItem(new MenuItem("OCO Order", 28));
                        orderSelectionMenu.addItem(new MenuItem("If-Then Order", 29));
                        orderSelectionMenu.addItem(new MenuItem("If-Then OCO Order", 30));
                        orderSelectionMenu.addItem(new MenuItem("Cancel", 40001));

                        screen.showScreen(orderSelectionMenu, null);
                    }
                }
                // cancel order
                else if (event.command == 14) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        OrderEntry selected = ordersScreen.getSelectedOrder();

                        if (selected != null) {
                            session.cancelOrder(selected.id);
                        }
                        else {
                            MainCanvas.showMessage("Please, select order!", screen);
                        }
                    }
                }
                // cover position
                else if (event.command == 24) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        Position selectedPosition = positionsScreen.getSelectedPosition();

                        if (selectedPosition != null) {
                            Rate rate = session.rates.find(selectedPosition.pair);

                            if (rate != null) {
                                double price = selectedPosition.buy ? rate.bid : rate.ask;
                                String direction = selectedPosition.buy ? "S" : "B";

                                session.placeOrder(rate, direction,
                                        Math.abs(selectedPosition.amount), price);
                            }
                            else {
                                MainCanvas.showMessage("Can't find pair for selected position!", screen);
                            }
                        }
                        else {
                            MainCanvas.showMessage("Please, select position!", screen);
                        }
                    }
                }
                // instant order
                else if (event.command == 25) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        Rate ratePairSelected = ratesScreen.getSelectedRate();

                        if (ratePairSelected != null && ratePairSelected.hasPrice() && session.isLoggedIn()) {
                            instantOrderScreen = new InstantOrderForm(this, ratePairSelected.pair);
                            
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
                            Order order = null;
                            OrderEntry associatedOrder = session.orders.findByPair(selectedPosition.pair);
                            if (associatedOrder != null) {
                                order = session.orders.getOrder(associatedOrder.orderRef);
                            }
                            
                            positionModifyScreen = new PositionOrderForm(this, selectedPosition, order);

                            display.setCurrent(positionModifyScreen.form);
                        }
                        else {
                            MainCanvas.showMessage("Please, select position!", screen);
                        }
                    }
                }
                else if (event.command == 27) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        orderScreen = new OrderForm("Single order", this, selectedPair, null);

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
                        orderScreen = new IfThenOrderForm("If-Then order", this, selectedPair, null);

                        screen.goBack();
                        display.setCurrent(orderScreen);
                    }
                }
                else if (event.command == 30) {
                    orderScreen = new IfThenOcoOrderForm("If-Then OCO order", this, selectedPair, null);

                    screen.goBack();
                    display.setCurrent(orderScreen);
                }
                // edit order
                else if (event.command == 21) {
                    if (session.isLoggedIn() == false) {
                        showNotLoggedIn();
                    }
                    else {
                        OrderEntry selectedOrder = ordersScreen.getSelectedOrder();

                        orderScreen = null;
                        positionModifyScreen = null;

                        if (selectedOrder != null) {
                            Order stored = Session.getInstance().orders.getOrder(selectedOrder.orderRef);

                            if (stored.type == 11) {
                                orderScreen = new OrderForm("Edit Single Order", this, stored.pair, stored);
                            }
                            else if (stored.type == 13) {
                                orderScreen = new OcoOrderForm("Edit OCO Order", this, stored.pair, stored);
                            }
                            else if (stored.type == 15) {
                                orderScreen = new IfThenOrderForm("Edit If-Then Order", this, stored.pair, stored);
                            }                            
                            else if (stored.type == 16) {
                                orderScreen = new IfThenOcoOrderForm("Edit If-Then-OCO Order", this, stored.pair, stored);
                            }
                            else if (stored.type == 14 || stored.type == 12) {
                                Position selectedPosition = session.positions.findByPair(stored.pair);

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

                event.handled = true;
            }
            break;

            // login result
            case 2000: {
                screen.hideProgress();
               
                if (session.isLoggedIn()) {
                    logoutItem.label = "Logout";

                    String msg = "";

                    if (!Utils.isEmpty(session.loginResult.message)) {
                        msg += session.loginResult.message + "\n-----\n";
                    }
                    
                    boolean msgChanged = !session.loginResult.vendorMessage.equalsIgnoreCase(Settings.getString("vendorMessage", null));

                    if (msgChanged) {
                        settings.putBoolean("vendorMessageHide", false);
                        settings.putString("vendorMessage", session.loginResult.vendorMessage);
                    }

                    if (!settings.getBoolean("vendorMessageHide", false) && !Utils.isEmpty(Settings.getString("vendorMessage", null))) {
                        msg += Settings.getString("vendorMessage", "") + "\n-----\n";
                    }

                    settings.putBoolean("vendorMessageHide", true);

                    if (session.loginResult.newVersion) {
                        msg += "New version available";
                        msg += !Utils.isEmpty(session.loginResult.newVersionInfo) ? " - " + session.loginResult.newVersionInfo : "!";
                    }

                    if (!Utils.isEmpty(msg)) {
                        MainCanvas.showMessage("Information", msg, screen);
                    }
                }
                else {
                    if (session.loginResult.failed) {
                        alert = new Alert("Error", "Login FAILED: " + session.loginResult.failureReason, null, AlertType.ERROR);
                    }
                    else {
                        alert = new Alert("Error", session.loginResult.message, null, AlertType.ERROR);
                    }

                    alert.setTimeout(Alert.FOREVER);
                    alert.setCommandListener(this);
                    alert.addCommand(okCommand);
                    display.setCurrent(alert);
                    logoutItem.label = "Login";
                }
                event.handled = true;
            }
            break;

            // event when user logged out
            case 2017: {
                logoutItem.label = "Login";

                event.handled = true;
            }
            break;

            // refresh the open order forms
            case 3001: {
                if (instantOrderScreen != null) {
                    instantOrderScreen.refreshRates();
                }
                if (positionModifyScreen != null) {
                    if (!positionModifyScreen.busy) {
                        synchronized(positionModifyScreen) {
                            positionModifyScreen.busy = true;
                        }

                        try {
                            positionModifyScreen.updateRate();
                            positionModifyScreen.updateLevels();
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
                    orderScreen.refreshRates();
                }
                break;   
            }

            // event after positions table was updated
            case 3002: {
                if (positionModifyScreen != null) {
                    if (session.positions.findByPair(positionModifyScreen.position.pair) == null) {
                        MainCanvas.showMessage("Sorry, this position does not exists any more!", screen);
                        positionModifyScreen.close();
                    }
                }
            }
            break;

            // order placement result
            case 3012: {
                if (event.data != null) {
                    OrderResult result = (OrderResult) event.data;

                    if (positionModifyScreen != null) {
                        if (result.success) {
                            closePositionForm();
                            
                            MainCanvas.showMessage(result.toString(), screen);
                        }
                        else {
                            MainCanvas.showMessage(result.toString(), positionModifyScreen.form);

                            positionModifyScreen.form.delete(1);
                            positionModifyScreen.form.append(positionModifyScreen.typeItem);
                            positionModifyScreen.form.append(positionModifyScreen.directionItem);
                            positionModifyScreen.form.append(positionModifyScreen.quantityItem);
                            positionModifyScreen.form.append(positionModifyScreen.rateItem);
                            positionModifyScreen.form.append(positionModifyScreen.limitItem);
                            positionModifyScreen.form.append(positionModifyScreen.stopItem);
                            positionModifyScreen.form.append(positionModifyScreen.kindItem);
                            positionModifyScreen.enableInput();
                        }
                    }
                    else {
                        if (orderScreen != null) {
                            if (result.success) {
                                display.setCurrent(screen);
                                orderScreen.dispose();
                                orderScreen = null;

                                MainCanvas.showMessage(result.toString(), screen);
                            }
                            else {
                                MainCanvas.showMessage(result.toString(), orderScreen);
                                orderScreen.enableInput();
                            }
                        }
                        else {
                            MainCanvas.showMessage(result.toString(), screen);
                        }
                    }   
                }
                event.handled = true;
            }
            break;

            // request result
            case 3013: {
                if (event.data != null) {
                    RequestResult result = (RequestResult) event.data;
                    MainCanvas.showMessage(result.toString(), screen);
                }
                event.handled = true;
            }
            break;

            // reconnect failed
            case 3014: {
                session.disconnect();
                event.handled = true;
                MainCanvas.showMessage("Warning", "Reconnect to server failed. Please, check your internet connection and try to login again.", screen);
            }
            break;

            // pairs subscription data
            case 3017: {
                if (pairsScreen != null) {
                    pairsScreen.updateSymbols(event.data);
                }
            }
            break;
        }

        if (!event.handled) {
            screen.handleEvent(event);
        }

        return event;
    }

    public void commandAction(Command c, Displayable d) {

        if (c == loginCommand) {
            String username = usernameField.getString();
            String password = passwordField.getString();
            boolean cancel = false;

            if (!Utils.isEmpty(username) && !Utils.isEmpty(password)) {
                settings.putString("user", username);
                settings.putString("password", savePasswordChoice.isSelected(0) ? password : "");
                settings.putBoolean("savepassword", savePasswordChoice.isSelected(0));
                settings.putInt("platform", platformChoice.getSelectedIndex());

                session.setUser(username);
                session.setPassword(password);
                session.setPlatform(platformChoice.isSelected(0) ? 0 : platformChoice.isSelected(1) ? 1 : 2);

                screen.showProgress();
                session.login();
                cancel = true;
            }

            if (cancel) {
                display.setCurrent(screen);
                clearLoginForm();
            }
        }
        else if (c == cancelLoginCommand) {
            clearLoginForm();
            exitMidlet();
        }
        else if (c == okCommand) {
            if (d == alert) {
                alert = null;
                showLoginForm();
            }
            else if (d == ChartSettingsForm.form) {
                ChartScreen chart = chartScreen;

                int interval = 0, type = 0, upFunctions = 0, downFunctions = 0;

                switch (ChartSettingsForm.intervalChoice.getSelectedIndex()) {
                    case 0:
                        interval = ChartScreen.INTERVAL_1MIN;
                        break;
                    case 1:
                        interval = ChartScreen.INTERVAL_5MIN;
                        break;
                    case 2:
                        interval = ChartScreen.INTERVAL_15MIN;
                        break;
                    case 3:
                        interval = ChartScreen.INTERVAL_30MIN;
                        break;
                    case 4:
                        interval = ChartScreen.INTERVAL_HOUR;
                        break;
                    case 5:
                        interval = ChartScreen.INTERVAL_DAY;
                        break;
                    case 6:
                        interval = ChartScreen.INTERVAL_WEEK;
                        break;
                    case 7:
                        interval = ChartScreen.INTERVAL_MONTH;
                        break;
                    default:
                        interval = ChartScreen.INTERVAL_DAY;
                        break;
                }

                switch (ChartSettingsForm.typeChoice.getSelectedIndex()) {
                    case 0:
                        type = ChartScreen.TYPE_CANDLESTICK;
                        break;
                    case 1:
                        type = ChartScreen.TYPE_LINE;
                        break;
                    case 2:
                        type = ChartScreen.TYPE_BARS;
                        break;
                    default:
                        type = ChartScreen.TYPE_CANDLESTICK;
                        break;
                }

                if (ChartSettingsForm.topChoice != null) {
                    boolean[] status = new boolean[7];
                    ChartSettingsForm.topChoice.getSelectedFlags(status);

                    if (status[0]) {
                        upFunctions = upFunctions | TaFunction.SMA;
                    }
                    if (status[1]) {
                        upFunctions = upFunctions | TaFunction.EMA;
                    }
                    if (status[2]) {
                        upFunctions = upFunctions | TaFunction.LWMA;
                    }

                    if (status[3]) {
                        upFunctions = upFunctions | TaFunction.BOLLINGER;
                    }
                    if (status[4]) {
                        upFunctions = upFunctions | TaFunction.FIBONACCI;
                    }
                    if (status[5]) {
                        upFunctions = upFunctions | TaFunction.PIVOT_POINTS;
                    }
                    if (status[6]) {
                        upFunctions = upFunctions | TaFunction.PARABOLIC_SAR;
                    }
                }

                if (ChartSettingsForm.topChoice != null) {
                    switch (ChartSettingsForm.bottomChoice.getSelectedIndex()) {
                        case 0:
                            downFunctions = 0;
                            break;
                        case 1:
                            downFunctions = TaFunction.MACD;
                            break;
                        case 2:
                            downFunctions = TaFunction.CCI;
                            break;
                        case 3:
                            downFunctions = TaFunction.RSI;
                            break;
                        case 4:
                            downFunctions = TaFunction.MOMENTUM;
                            break;
                        case 5:
                            downFunctions = TaFunction.WILLIAMS_R;
                            break;
                        case 6:
                            downFunctions = TaFunction.STD_DEV;
                            break;
                    }
                }

                settings.putInt("chartinterval", interval);
                settings.putInt("charttype", type);
                settings.putInt("uptafunctions", upFunctions);
                settings.putInt("downtafunctions", downFunctions);

                chart.setOptions(interval, type, upFunctions, downFunctions);
                closeChartSettings();
            }
            else if (d == SettingsForm.form) {
                Settings prefs = settings;

                try {
                    Session.setDefaultStop(Integer.parseInt(SettingsForm.stopField.getString()));
                }
                catch (Exception e) {
                    MainCanvas.showMessage("Sorry, invalid default Stop pips value is ignored.", screen);
                }

                try {
                    Session.setDefaultLimit(Integer.parseInt(SettingsForm.limitField.getString()));
                }
                catch (Exception e) {
                    MainCanvas.showMessage("Sorry, invalid default Limit pips value is ignored.", screen);
                }

                SettingsForm.screen.selectTheme(SettingsForm.themeChoice.getSelectedIndex());
                prefs.putString("colortheme", MainCanvas.getTheme());
                prefs.putBoolean("autologon", SettingsForm.autologonChoice.isSelected(0));

                SettingsForm.close();
            }
        }
        // Cancel button is pressed in a settings form
        else if (c == cancelFormCommand) {
            if (d == ChartSettingsForm.form) {
                closeChartSettings();
            }
            else if (d == SettingsForm.form) {
                SettingsForm.close();
            }
        }
        else if (c == refreshLogCommand) {
            StringItem itemLog = null;

            itemLog.setText(Session.getInstance().getLog());
        }
        else if (c == quitCommand) {
            exitMidlet();
        }
        else if (c == logoutMenuCommand) {
            Session.getInstance().logout();
            commandAction(refreshLogCommand, d);
        }
        else if (c == loginMenuCommand) {
            Session.getInstance().login();
        }
    }

    public static void closePairsScreen() {
        display.setCurrent(screen);
        pairsScreen = null;
    }

    private static void closeChartSettings() {
        display.setCurrent(screen);
        ChartSettingsForm.listener = null;
        ChartSettingsForm.topChoice = null;
        ChartSettingsForm.typeChoice = null;
        ChartSettingsForm.intervalChoice = null;
        ChartSettingsForm.form = null;
    }

    private static void showNotLoggedIn() {
        MainCanvas.showMessage("Information", "You are not logged in. Please, login first.", screen);
    }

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
            orderMenu.removeItem(0);
            orderMenu.removeItem(0);
        }

        orderMenu.prepare();
    }

    public static void closeInstantOrder() {
        display.setCurrent(screen);
        instantOrderScreen = null;
    }

    public void closePositionForm() {
        display.setCurrent(screen);
        positionModifyScreen = null;
    }

    public void closeOrderForm() {
        display.setCurrent(screen);
        orderScreen = null;
    }

    private String selectedPair;

    private String getCurrentPair() {
        ScreenView currentScreen = screen.getCurrentScreen();

        try {
            if (currentScreen == ratesScreen) {
                return ratesScreen.getSelectedRate().pair;
            }
            else if (currentScreen == positionsScreen) {
                return positionsScreen.getSelectedPosition().pair;
            }
            else if (currentScreen == transactionsScreen) {
                return transactionsScreen.getSelectedTransaction().pair;
            }
            else if (currentScreen == ordersScreen) {
                return ordersScreen.getSelectedOrder().pair;
            }
        }
        catch (Exception e) {
            // fall back to a default pair
        }

        Rate eurUsd = session.rates.find("EUR/USD");

        if (eurUsd != null) {
            return eurUsd.pair;
        }
        else {
            Rate top = null;
            RateTable rates = session.rates;

            if (rates.entries.size() > 0) {
                for (Enumeration e = rates.entries.elements(); e.hasMoreElements(); ) {
                    Rate lrate = (Rate) e.nextElement();

                    if (lrate.subscribed) {
                        top = lrate;
                        break;
                    }
                }
            }

            return top != null ? top.pair : null;
        }
    }
}
