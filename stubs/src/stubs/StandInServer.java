/*
 * Stand-in for the broker's servers (stubs/, not the broker's own code). It answers what the
 * client sends, as shared/protocol.md describes, on this machine:
 * - HTTP: the web service (POST /DEMOWebServices2.8/Service.asmx/<Method>, and the same under
 *   /WebServices2.8/ for the live modes), the data server (GET /fx/mt1fx.aspx?data=) and the chart
 *   server (GET /fx/GetFxChart.aspx?param=);
 * - the rate socket: a handshake "<rates key>\COMPACT\n", then an S line and R ticks, and BUP lines
 *   after deals and order changes.
 * Accounts, pairs and the calendar come from the data folder (stubs/data by default); everything
 * else (prices, keys, deals, positions, orders) is made here and held in memory.
 *
 * Start: java -cp target/classes stubs.StandInServer [httpPort [socketPort [dataFolder]]]
 * (defaults 8089, 8090, and the system property stubs.data or "stubs/data").
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StandInServer {
    private static final String DEMO = "/DEMOWebServices2.8/Service.asmx/", LIVE = "/WebServices2.8/Service.asmx/";
    private static final long KEY_LIFE = 24 * 60 * 60 * 1000L;
    private static final Set<String> ORDER_KINDS = Set.of("Single", "SingleASSP", "OCO", "OCOASSP", "IfThen", "IfThenOCO");

    /** A reply other than 200, with its text */
    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    private static final class Key {
        Account account;
        long expiry;
    }

    /** One client on the rate socket, sent the pairs of its S line */
    private final class Feed {
        final Socket socket;
        final Account account;
        final Set<String> pairs;

        Feed(Socket socket, Account account, Set<String> pairs) {
            this.socket = socket;
            this.account = account;
            this.pairs = pairs;
        }

        /** Lines already ended by \r */
        synchronized boolean send(String lines) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(lines.getBytes(StandardCharsets.US_ASCII));
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }

        void close() {
            feeds.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private final Market market;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private String vendorMessage = "", currentVersion = "";
    /** {day offset, time, country, indicator, period, previous, forecast} */
    private final List<String[]> calendar = new ArrayList<>();
    private final Map<String, Key> keys = new HashMap<>();
    private static final Random RANDOM = new Random();
    private long serial = 100000;

    private HttpServer http;
    private ServerSocket listener;
    private int socketPort;
    private volatile boolean refused;
    private final List<Feed> feeds = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(daemon());

    private StandInServer(Path data) throws IOException {
        market = new Market(data.resolve("pairs.txt"));
        for (String line : Files.readAllLines(data.resolve("accounts.txt"))) {
            if (line.startsWith("vendorMessage=")) vendorMessage = line.substring(14).trim();
            else if (line.startsWith("currentVersion=")) currentVersion = line.substring(15).trim();
            else if (line.startsWith("account=")) {
                Account account = new Account(line.substring(8).trim().split("\\s+"), market);
                accounts.put(account.user, account);
            }
        }
        for (String line : Files.readAllLines(data.resolve("calendar.txt"))) {
            if (!line.isBlank() && !line.startsWith("#")) calendar.add(line.split("\\|", -1));
        }
    }

    /** Starts the stand-in on 127.0.0.1 with the data of the system property stubs.data or stubs/data; 0 takes a free port */
    public static StandInServer start(int httpPort, int socketPort) throws IOException {
        return start(httpPort, socketPort, Paths.get(System.getProperty("stubs.data", "stubs/data")));
    }

    public static StandInServer start(int httpPort, int socketPort, Path data) throws IOException {
        StandInServer server = new StandInServer(data);
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        server.http.createContext("/", server::handle);
        server.http.setExecutor(Executors.newCachedThreadPool(daemon()));
        server.http.start();
        server.listen(socketPort);
        server.ticker.scheduleAtFixedRate(server::tick, 500, 500, TimeUnit.MILLISECONDS);
        return server;
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int socketPort() {
        return socketPort;
    }

    public void stop() {
        ticker.shutdownNow();
        http.stop(0);
        closeListener();
        dropSockets();
    }

    /** Closes every rate-socket connection; the clients see the end of the stream */
    public void dropSockets() {
        for (Feed feed : feeds) feed.close();
    }

    /**
     * While on, the rate socket takes no connection (the port is closed) and GetAccountObject and
     * GetRatesServerAuth answer 503, so a client's reconnect fails; off opens the same port again
     */
    public synchronized void setSocketRefused(boolean on) {
        refused = on;
        if (on) closeListener();
        else if (listener.isClosed()) {
            try {
                listen(socketPort);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        Path data = Paths.get(args.length > 2 ? args[2] : System.getProperty("stubs.data", "stubs/data"));
        StandInServer server = start(httpPort, socketPort, data);
        System.out.println("Stand-in for the broker's servers: HTTP on 127.0.0.1:" + server.httpPort()
                + ", rate socket on " + server.socketPort() + ", data from " + data.toAbsolutePath());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }

    private static java.util.concurrent.ThreadFactory daemon() {
        return task -> {
            Thread thread = new Thread(task, "stand-in");
            thread.setDaemon(true);
            return thread;
        };
    }

    // ---- rate socket

    private void listen(int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        listener = socket;
        socketPort = socket.getLocalPort();
        Thread accept = daemon().newThread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    daemon().newThread(() -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.start();
    }

    private void closeListener() {
        try {
            if (listener != null) listener.close();
        } catch (IOException ignored) {
        }
    }

    /** Checks the handshake, sends the S line, then holds the connection until the client ends it */
    private void serve(Socket socket) {
        Feed feed = null;
        try {
            socket.setSoTimeout(30000);
            InputStream in = socket.getInputStream();
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n' && line.length() < 200) line.append((char) c);
            String text = line.toString().trim();
            Account account = null;
            Set<String> pairs = new LinkedHashSet<>();
            synchronized (this) {
                if (!refused && text.endsWith("\\COMPACT")) account = keyed(text.substring(0, text.length() - 8));
                if (account != null) pairs.addAll(account.subscribed);
            }
            if (account == null) {
                socket.close();
                return;
            }
            feed = new Feed(socket, account, pairs);
            StringBuilder s = new StringBuilder("S");
            for (String name : pairs) s.append(s.length() > 1 ? "$" : "").append(market.snapshot(market.pairs.get(name)));
            if (!feed.send(s + "\r")) return;
            feeds.add(feed);
            socket.setSoTimeout(0);
            while (in.read() != -1) {
                // The client sends nothing more; this waits for its end
            }
        } catch (IOException ignored) {
        } finally {
            if (feed != null) feed.close();
            else try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void tick() {
        Map<String, String> lines = market.tick();
        for (Feed feed : feeds) {
            StringBuilder out = new StringBuilder();
            for (Map.Entry<String, String> line : lines.entrySet()) {
                if (feed.pairs.contains(line.getKey())) out.append(line.getValue()).append('\r');
            }
            if (out.length() > 0) feed.send(out.toString());
        }
    }

    /** Sends a line to every rate-socket client of an account */
    private void push(Account account, String line) {
        for (Feed feed : feeds) if (feed.account == account) feed.send(line + "\r");
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body, type = "text/plain; charset=utf-8";
        List<Object[]> pushes = new ArrayList<>();
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            boolean post = exchange.getRequestMethod().equals("POST");
            if (path.equals("/fx/mt1fx.aspx") && !post) body = appData(query.get("data"));
            else if (path.equals("/fx/GetFxChart.aspx") && !post) body = chart(query.get("param"));
            else if ((path.startsWith(DEMO) || path.startsWith(LIVE)) && post) {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    body = service(path.substring(path.lastIndexOf('/') + 1), form, pushes);
                }
                type = "text/xml; charset=utf-8";
            } else throw new Failure(404, "Not found: " + exchange.getRequestMethod() + " " + path);
        } catch (Failure f) {
            status = f.status;
            body = f.getMessage();
        } catch (RuntimeException e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        for (Object[] push : pushes) push((Account) push[0], (String) push[1]);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String field : text.split("&")) {
            int eq = field.indexOf('=');
            String name = eq < 0 ? field : field.substring(0, eq);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(field.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The data server: login step 1, with the vendor message and the current version */
    private String appData(String data) throws Failure {
        String[] f = data == null ? new String[0] : decode(data).split("\t", -1);
        // version, platform, application id, user id, live flag
        if (f.length != 5) throw new Failure(400, "Bad data");
        return encode(direct("appdata",
                el("success", true),
                el("errorDescription", ""),
                el("vendorMessage", vendorMessage),
                el("canUpdate", compareVersions(f[0], currentVersion) < 0),
                el("currentVersion", currentVersion)));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The chart server: param is "0|pair|PERIOD|userId|P or L" */
    private String chart(String param) throws Failure {
        String[] f = param == null ? new String[0] : decode(param).split("\\|", -1);
        Market.Pair pair = f.length == 5 && f[0].equals("0") ? market.pairs.get(f[1]) : null;
        String bars = pair == null ? null : market.chart(pair, f[2]);
        if (bars == null) throw new Failure(400, "Bad chart request");
        return bars;
    }

    private String service(String method, Map<String, String> f, List<Object[]> pushes) throws Failure {
        switch (method) {
            case "GetAccountObject": return accountObject(f);
            case "GetRatesServerAuth": return ratesKey(f);
            case "GetProductSubscriptionRelationshipBlotter": return subscriptions(login(f));
            case "GetPairSettings": return pairSettings(login(f));
            case "SaveUserProductSubscriptionSettings": return saveSubscriptions(f);
            case "GetPositionBlotter": return positions(keyed(f));
            case "GetOrderBlotter": return orders(keyed(f));
            case "GetDealBlotter": return deals(keyed(f));
            case "GetMarginBlotter": return margin(keyed(f));
            case "GetEconomicCalendar": return calendar();
            case "DealRequest": return deal(f, pushes);
            default:
                if (method.equals("CancelOrderByOrderID") || method.matches("(Place|Modify)\\w+Order")
                        && ORDER_KINDS.contains(method.replaceAll("^(Place|Modify)|Order$", ""))) return order(method, f, pushes);
                throw new Failure(404, "Unknown method " + method);
        }
    }

    /** The account of a login form (UserID, PWD), or null */
    private Account account(Map<String, String> f) {
        Account account = accounts.get(f.get("UserID"));
        return account != null && account.password.equals(f.get("PWD")) ? account : null;
    }

    /** The account of a login form; a wrong one answers 500 */
    private Account login(Map<String, String> f) throws Failure {
        Account account = account(f);
        if (account == null) throw new Failure(500, "Invalid user name or password");
        return account;
    }

    /** The account of a key form (Key=rates key) */
    private Account keyed(Map<String, String> f) throws Failure {
        Account account = keyed(f.get("Key"));
        if (account == null) throw new Failure(500, "Invalid or expired key");
        return account;
    }

    private Account keyed(String text) {
        Key key = keys.get(text);
        return key != null && key.expiry > System.currentTimeMillis() ? key.account : null;
    }

    private String accountObject(Map<String, String> f) throws Failure {
        if (refused) throw new Failure(503, "Logins are refused");
        Account a = account(f);
        if (a == null) {
            return direct("objAccount", el("Success", false),
                    el("ErrorDescription", "Invalid user name or password"));
        }
        return direct("objAccount",
                el("Success", true),
                el("ErrorDescription", ""),
                el("CustCode", a.user.toUpperCase()),
                el("GUID", UUID.randomUUID()),
                el("Features", 0),
                el("BaseCCY", "USD"),
                el("OrderLotSize", a.lotSize),
                el("TradeLotSize", a.lotSize),
                el("MaxTradeLots", a.maxLots));
    }

    /** Issues a rates key of 32 characters, valid for a day */
    private String ratesKey(Map<String, String> f) throws Failure {
        if (refused) throw new Failure(503, "Logins are refused");
        Account a = account(f);
        if (a == null) return el("string", "");
        keys.values().removeIf(k -> k.expiry < System.currentTimeMillis());
        StringBuilder text = new StringBuilder();
        while (text.length() < 32) text.append("0123456789ABCDEF".charAt(RANDOM.nextInt(16)));
        Key key = new Key();
        key.account = a;
        key.expiry = System.currentTimeMillis() + KEY_LIFE;
        keys.put(text.toString(), key);
        return el("string", text);
    }

    private String subscriptions(Account a) {
        StringBuilder records = new StringBuilder();
        for (Market.Pair p : market.pairs.values()) {
            records.append(tag("PRODUCTSUBSCRIPTIONBLOTTER",
                    el("cCcyPair", p.name) + el("bSubscribe", a.subscribed.contains(p.name))
                            + el("bCanUnscribe", p.canDrop)));
        }
        return wrapped(records);
    }

    private String pairSettings(Account a) {
        StringBuilder records = new StringBuilder();
        for (Market.Pair p : market.pairs.values()) {
            records.append(tag("PairSettings", el("cCcyPair", p.name) + el("deTradeSize", p.dealLot)
                    + el("deOrderSize", p.orderLot)));
        }
        return wrapped(records);
    }

    /** Refuses an empty list (9101), an unknown pair (2001) and a list without a pair the user may not drop (2029) */
    private String saveSubscriptions(Map<String, String> f) {
        Account a = account(f);
        int error = 0;
        String message = "";
        Set<String> wanted = new LinkedHashSet<>();
        for (String name : f.getOrDefault("ProductList", "").split(",")) if (!name.isBlank()) wanted.add(name.trim());
        if (a == null) error = 9100;
        else if (wanted.isEmpty()) error = 9101;
        else {
            for (String name : wanted) {
                if (!market.pairs.containsKey(name)) {
                    error = 2001;
                    message = name;
                }
            }
            if (error == 0) {
                List<String> kept = new ArrayList<>();
                for (Market.Pair p : market.pairs.values()) if (!p.canDrop && !wanted.contains(p.name)) kept.add(p.name);
                if (!kept.isEmpty()) {
                    error = 2029;
                    message = String.join(", ", kept);
                }
            }
        }
        if (error == 0) {
            a.subscribed.clear();
            for (String name : market.pairs.keySet()) if (wanted.contains(name)) a.subscribed.add(name);
        }
        return direct("objProductSubscriptionResponse", el("Success", error == 0), el("ErrorNo", error),
                el("Message", message));
    }

    private String positions(Account a) {
        StringBuilder records = new StringBuilder();
        for (Account.Position pos : a.positions.values()) {
            double limit = 0, stop = 0;
            for (Account.Order o : a.orders) {
                if (o.assp && o.pair == pos.pair) {
                    if (o.basis.equals("T")) limit = o.rate;
                    else stop = o.rate;
                }
            }
            records.append(tag("PositionBlotter",
                    el("Symbol", pos.pair.name)
                            + el("ContractPosition", pos.amount)
                            + el("AverageRate", decimal(pos.average, pos.pair.digits + 1))
                            + el("BaseCurrencyValue", decimal(Account.notional(market, pos.pair, pos.amount), 2))
                            + el("LimitRate", decimal(limit, pos.pair.digits))
                            + el("StopRate", decimal(stop, pos.pair.digits))));
        }
        return wrapped(records);
    }

    private String orders(Account a) {
        StringBuilder records = new StringBuilder();
        for (Account.Order o : a.orders) {
            long amount = o.amount;
            String side = o.side;
            if (o.assp) {
                // An order on a position closes it: the other side, the position's amount
                Account.Position pos = a.positions.get(o.pair.name);
                amount = Math.abs(pos.amount);
                side = pos.amount > 0 ? "S" : "B";
            }
            records.append(tag("OrderBlotter",
                    el("Symbol", o.pair.name)
                            + el("ConfirmationNumber", o.confirmation)
                            + el("OrderType", o.type)
                            + el("CustomerOrderReference", o.group)
                            + el("BuySell", side)
                            + el("ContractValue", amount)
                            + el("Price", decimal(o.rate, o.pair.digits))
                            + el("OrderDate", o.date)
                            + el("OrderBasis", o.basis)
                            + el("Expiry", o.expiry)
                            + el("OrderStatus", "O")
                            + el("ASSP", o.assp)
                            + el("TrailingPoints", 0)
                            + el("CustomerDealRef", o.dealRef)));
        }
        return wrapped(records);
    }

    private String deals(Account a) {
        StringBuilder records = new StringBuilder();
        for (Account.Deal d : a.deals) {
            records.append(tag("DealBlotter",
                    el("Symbol", d.pair.name)
                            + el("ConfirmationNumber", d.confirmation)
                            + el("BuySell", d.side)
                            + el("ContractValue", d.amount)
                            + el("Price", decimal(d.price, d.pair.digits))
                            + el("TradeDate", d.date)
                            + el("Status", d.status)));
        }
        return wrapped(records);
    }

    /** Balance = posted margin (the deposit) + realized + unrealized; it holds 100 / margin factor times as much in positions */
    private String margin(Account a) {
        double available = a.totalAvailable(market), open = a.openPosition(market);
        return wrapped(tag("MarginBlotter",
                el("PostedMargin", decimal(a.deposit, 2))
                        + el("RealizedProfit", decimal(a.realized, 2))
                        + el("UnrealizedProfit", decimal(a.unrealized(market), 2))
                        + el("MarginFactor", decimal(a.marginFactor, 2))
                        + el("MarginBalance", decimal(a.balance(market), 2))
                        + el("TotalAvailable", decimal(available, 2))
                        + el("OpenPosition", decimal(open, 2))
                        + el("MaxDeal", decimal(available - open, 2))));
    }

    private String calendar() {
        StringBuilder records = new StringBuilder();
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (String[] e : calendar) {
            LocalDate day = today.plusDays(Integer.parseInt(e[0].trim()));
            records.append(tag("EconomicCalendar",
                    el("Date", day.getMonthValue() + "/" + day.getDayOfMonth() + "/" + day.getYear())
                            + el("Time", e[1]) + el("Indicator", e[3]) + el("Country", e[2])
                            + el("Period", e[4]) + el("Previous", e[5]) + el("Forecast", e[6])));
        }
        return wrapped(records);
    }

    private String deal(Map<String, String> f, List<Object[]> pushes) {
        Account a = account(f);
        if (a == null) return dealResponse(2, null);
        int orders = a.orders.size();
        try {
            Account.Deal d = a.deal(market, market.pairs.get(f.get("Pair")), f.get("BuySell"), f.get("Amount"),
                    ++serial, ++serial, stamp());
            pushes.add(new Object[] {a, "BUP\\DEAL\\"});
            if (a.orders.size() != orders) pushes.add(new Object[] {a, "BUP\\ORD\\"});
            return dealResponse(0, d);
        } catch (Account.Refused r) {
            return dealResponse(r.number, null);
        }
    }

    private static String dealResponse(int error, Account.Deal d) {
        return direct("objDealResponse",
                el("Success", d != null),
                el("ErrorDescription", ""),
                el("ErrorNumber", error),
                el("Confirmation", d == null ? "" : (d.side.equals("B") ? "Bought " : "Sold ") + d.amount + " "
                        + d.pair.name + " at " + decimal(d.price, d.pair.digits)),
                el("ConfirmationNumber", d == null ? "" : d.confirmation),
                el("CustomerDealRef", d == null ? "" : d.dealRef));
    }

    /** Place*Order, Modify*Order (by OrderReference) and CancelOrderByOrderID */
    private String order(String method, Map<String, String> f, List<Object[]> pushes) {
        Account a = account(f);
        if (a == null) return orderResponse(2, 0, "");
        try {
            long group;
            String dealRef;
            if (method.startsWith("Place")) {
                String kind = method.substring(5, method.length() - 5);
                List<Account.Order> legs = a.legs(market.pairs.get(f.get("Pair")), kind, f);
                group = ++serial;
                long shared = ++serial;
                String date = stamp();
                for (Account.Order o : legs) {
                    o.group = group;
                    o.confirmation = Long.toString(++serial);
                    // OCO legs share one deal reference; any other leg has its own
                    o.dealRef = o.type.equals("OCO") ? shared : ++serial;
                    o.date = date;
                }
                a.orders.addAll(0, legs);
                dealRef = Long.toString(legs.get(0).dealRef);
            } else {
                List<Account.Order> legs = a.group(f.get("OrderReference"));
                group = legs.get(0).group;
                dealRef = Long.toString(legs.get(0).dealRef);
                if (method.startsWith("Modify")) a.modify(f.get("OrderReference"), method.substring(6, method.length() - 5), f);
                else a.cancel(f.get("OrderReference"));
            }
            pushes.add(new Object[] {a, "BUP\\ORD\\"});
            return orderResponse(0, group, dealRef);
        } catch (Account.Refused r) {
            return orderResponse(r.number, 0, "");
        }
    }

    private static String orderResponse(int error, long group, String dealRef) {
        return direct("objPlaceOrderResponse",
                el("Success", error == 0),
                el("ErrorDescription", ""),
                el("ErrorNumber", error),
                el("CustomerOrderReference", group),
                el("CustomerDealRef", dealRef));
    }

    // ---- encodings

    /** yyyy-MM-ddTHH:mm:ss, GMT */
    private static String stamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static String decimal(double value, int places) {
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).toPlainString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** An element with escaped text */
    private static String el(String name, Object value) {
        return tag(name, escape(String.valueOf(value)));
    }

    /** An element around content that is already XML */
    private static String tag(String name, String content) {
        return "<" + name + ">" + content + "</" + name + ">";
    }

    /** A document read by name: the root first in the body, flat children */
    private static String direct(String root, String... children) {
        return tag(root, String.join("", children));
    }

    /** A document whose root's text is a further document (no declaration, one root) of records */
    private static String wrapped(CharSequence records) {
        return el("string", "<NewDataSet>" + records + "</NewDataSet>");
    }

    /** The data server's encoding: a random key byte, then the running XOR of key and each byte, two upper-case hex digits each */
    static String encode(String text) {
        int key = RANDOM.nextInt(256);
        StringBuilder out = new StringBuilder(String.format("%02X", key));
        for (char c : text.toCharArray()) {
            key ^= c < 128 ? c : '?';
            out.append(String.format("%02X", key));
        }
        return out.toString();
    }

    static String decode(String hex) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i + 4 <= hex.length(); i += 2) {
            out.append((char) (Integer.parseInt(hex.substring(i, i + 2), 16)
                    ^ Integer.parseInt(hex.substring(i + 2, i + 4), 16)));
        }
        return out.toString();
    }
}
