/*
 * Stand-in for the broker's servers (stubs/, not the broker's own code): one account of
 * data/accounts.txt with what its user did since the stand-in started: the subscribed pairs, the
 * deals and the positions they made, and the open orders. Held in memory only.
 */
package stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Account {
    /** An answer of Success=false with this ErrorNumber (the client has words for each) */
    static final class Refused extends Exception {
        final int number;

        Refused(int number) {
            super("Error " + number);
            this.number = number;
        }
    }

    static final class Position {
        Market.Pair pair;
        /** Signed: above zero is long */
        long amount;
        double average;
    }

    static final class Deal {
        String confirmation, side, date, status;
        long dealRef, amount;
        Market.Pair pair;
        double price;
    }

    /** One leg of an order; the legs of one placement share the group (CustomerOrderReference) */
    static final class Order {
        String confirmation, kind, type, side, basis, expiry, date;
        long group, dealRef, amount;
        boolean assp;
        Market.Pair pair;
        double rate;
    }

    /** The leg types of each order kind that is not placed on a position (ASSP) */
    private static final Map<String, String[]> TYPES = Map.of(
            "Single", new String[] {"SINGLE"},
            "OCO", new String[] {"OCO", "OCO"},
            "IfThen", new String[] {"IF", "THEN"},
            "IfThenOCO", new String[] {"IF", "OCO", "OCO"});

    final String user, password;
    final double deposit, marginFactor;
    final int lotSize, maxLots;
    final Set<String> subscribed = new LinkedHashSet<>();
    double realized;
    final Map<String, Position> positions = new LinkedHashMap<>();
    /** Newest first */
    final List<Deal> deals = new ArrayList<>();
    /** Groups newest first, the legs of a group in the order they were sent */
    final List<Order> orders = new ArrayList<>();

    Account(String[] f, Market market) {
        user = f[0];
        password = f[1];
        deposit = Double.parseDouble(f[2]);
        marginFactor = Double.parseDouble(f[3]);
        lotSize = Integer.parseInt(f[4]);
        maxLots = Integer.parseInt(f[5]);
        for (Market.Pair p : market.pairs.values()) if (p.subscribed) subscribed.add(p.name);
    }

    /** USD for one unit of a currency, at the mid price of its pair with USD */
    static double usd(Market market, String currency) {
        if (currency.equals("USD")) return 1;
        for (Market.Pair p : market.pairs.values()) {
            double mid = (market.bid(p) + market.ask(p)) / 2;
            if (p.name.equals(currency + "/USD")) return mid;
            if (p.name.equals("USD/" + currency)) return 1 / mid;
        }
        return 0;
    }

    /** The value of an amount of a pair's first currency in USD */
    static double notional(Market market, Market.Pair pair, long amount) {
        return amount * usd(market, pair.name.substring(0, 3));
    }

    /** Profit in USD of a position if it were closed now (a long sells at the bid) */
    static double profit(Market market, Position pos) {
        double close = pos.amount > 0 ? market.bid(pos.pair) : market.ask(pos.pair);
        return pos.amount * (close - pos.average) * usd(market, pos.pair.name.substring(4));
    }

    double unrealized(Market market) {
        double sum = 0;
        for (Position pos : positions.values()) sum += profit(market, pos);
        return sum;
    }

    /** The open positions' value in USD, each counted positive */
    double openPosition(Market market) {
        double sum = 0;
        for (Position pos : positions.values()) sum += Math.abs(notional(market, pos.pair, pos.amount));
        return sum;
    }

    double balance(Market market) {
        return deposit + realized + unrealized(market);
    }

    /** What the balance may hold in positions: the margin factor is the percent held as margin */
    double totalAvailable(Market market) {
        return balance(market) * 100 / marginFactor;
    }

    /** Fills a deal at the current price (ask to buy, bid to sell) and moves the position */
    Deal deal(Market market, Market.Pair pair, String side, String amountText, long confirmation,
            long dealRef, String date) throws Refused {
        long amount = parseLong(amountText);
        if (pair == null || !("B".equals(side) || "S".equals(side)) || amount <= 0) throw new Refused(1);
        if (amount > (long) maxLots * pair.dealLot) throw new Refused(5);
        Position pos = positions.get(pair.name);
        long before = pos == null ? 0 : pos.amount;
        long after = before + ("B".equals(side) ? amount : -amount);
        if (Math.abs(after) > Math.abs(before)) {
            double open = openPosition(market) - Math.abs(notional(market, pair, before))
                    + Math.abs(notional(market, pair, after));
            if (open > totalAvailable(market)) throw new Refused(10);
        }
        Deal deal = new Deal();
        deal.confirmation = Long.toString(confirmation);
        deal.dealRef = dealRef;
        deal.pair = pair;
        deal.side = side;
        deal.amount = amount;
        deal.price = "B".equals(side) ? market.ask(pair) : market.bid(pair);
        deal.date = date;
        if (pos == null) {
            pos = new Position();
            pos.pair = pair;
            positions.put(pair.name, pos);
        }
        if (before == 0 || Long.signum(before) == Long.signum(after) && Math.abs(after) > Math.abs(before)) {
            // Opens or adds: the average rate takes the new amount in
            pos.average = (Math.abs(before) * pos.average + amount * deal.price) / Math.abs(after);
            deal.status = "O";
        } else {
            // Closes part or all of the position; the rest of a larger deal opens the other way
            long closed = Math.min(amount, Math.abs(before));
            realized += Long.signum(before) * closed * (deal.price - pos.average)
                    * usd(market, pair.name.substring(4));
            if (Long.signum(after) != Long.signum(before)) {
                pos.average = deal.price;
                // The stop and limit orders on the position go with it
                orders.removeIf(o -> o.assp && o.pair == pair);
            }
            deal.status = "C";
        }
        pos.amount = after;
        if (after == 0) positions.remove(pair.name);
        deals.add(0, deal);
        return deal;
    }

    /**
     * The legs of an order of a kind (Single, OCO, IfThen, IfThenOCO, SingleASSP, OCOASSP) from
     * the request's fields, checked; ids are set by the caller
     */
    List<Order> legs(Market.Pair pair, String kind, Map<String, String> f) throws Refused {
        if (pair == null) throw new Refused(1);
        List<Order> legs = new ArrayList<>();
        if (kind.equals("SingleASSP") || kind.equals("OCOASSP")) {
            // On a position: the side and amount are the position's, closing it
            if (!positions.containsKey(pair.name)) throw new Refused(1);
            if (kind.equals("SingleASSP")) {
                legs.add(leg(pair, kind, "SINGLE", true, null, "GTC", null, f.get("OrderBasis"), f.get("Rate")));
            } else {
                legs.add(leg(pair, kind, "OCO", true, null, "GTC", null, "T", f.get("LimitRate")));
                legs.add(leg(pair, kind, "OCO", true, null, "GTC", null, "S", f.get("StopLossRate")));
            }
        } else {
            String[] types = TYPES.get(kind);
            for (int i = 0; i < types.length; i++) {
                String n = i == 0 ? "" : Integer.toString(i);
                legs.add(leg(pair, kind, types[i], false, f.get("BuySell" + n), f.get("Expiry"),
                        f.get("Amount" + n), f.get("OrderBasis" + n), f.get("Rate" + n)));
            }
        }
        return legs;
    }

    private Order leg(Market.Pair pair, String kind, String type, boolean assp, String side,
            String expiry, String amount, String basis, String rate) throws Refused {
        Order o = new Order();
        o.pair = pair;
        o.kind = kind;
        o.type = type;
        o.assp = assp;
        o.side = side;
        o.expiry = expiry;
        o.basis = basis;
        o.rate = parseDouble(rate);
        if (!("T".equals(basis) || "S".equals(basis)) || !(o.rate > 0)) throw new Refused(1);
        if (!assp) {
            o.amount = parseLong(amount);
            if (!("B".equals(side) || "S".equals(side)) || o.amount <= 0
                    || !("EOD".equals(expiry) || "GTC".equals(expiry))) throw new Refused(1);
            if (o.amount > (long) maxLots * pair.orderLot) throw new Refused(5);
        }
        return o;
    }

    /** The legs of the order placed under a reference */
    List<Order> group(String reference) throws Refused {
        long group = parseLong(reference);
        List<Order> legs = new ArrayList<>();
        for (Order o : orders) if (o.group == group) legs.add(o);
        if (legs.isEmpty()) throw new Refused(7);
        return legs;
    }

    /** Puts the new legs' values into the legs of an order of the same kind */
    void modify(String reference, String kind, Map<String, String> f) throws Refused {
        List<Order> group = group(reference);
        if (!group.get(0).kind.equals(kind)) throw new Refused(1);
        List<Order> legs = legs(group.get(0).pair, kind, f);
        for (int i = 0; i < legs.size(); i++) {
            Order o = group.get(i), n = legs.get(i);
            o.side = n.side;
            o.expiry = n.expiry;
            o.amount = n.amount;
            o.basis = n.basis;
            o.rate = n.rate;
        }
    }

    void cancel(String reference) throws Refused {
        orders.removeAll(group(reference));
    }

    private static long parseLong(String text) throws Refused {
        try {
            return Long.parseLong(text);
        } catch (RuntimeException e) {
            throw new Refused(1);
        }
    }

    private static double parseDouble(String text) throws Refused {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            throw new Refused(1);
        }
    }
}
