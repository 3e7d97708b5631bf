/*
 * Stand-in for the broker's servers (stubs/, not the broker's own code): the market. It quotes the
 * pairs of data/pairs.txt, moves their prices by a random walk, and keeps the price history the
 * chart bars are built from (made at start by the same walk, run back from the start price).
 */
package stubs;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.function.LongUnaryOperator;

final class Market {
    /** Spread of the log price per square root of a second */
    private static final double SIGMA = 1.2e-5;
    /** Days of minute bars, and of day bars before them, made at start */
    private static final int MINUTE_DAYS = 14, OLDER_DAYS = 3000;
    /** Bars in one chart answer */
    private static final int CHART_BARS = 200;

    static final class Pair {
        String name, symbol;
        int digits, spread, dealLot, orderLot;
        boolean canDrop, subscribed;
        double bid;
        /** Minute bars {open, high, low, close} of the bid, the first at minute firstMinute */
        long firstMinute;
        final List<double[]> minutes = new ArrayList<>();
        /** Day bars before the minute bars, the first at day firstDay */
        long firstDay;
        double[][] days;

        double point() {
            return Math.pow(10, -digits);
        }

        double ask() {
            return round(bid + spread * point());
        }

        double round(double price) {
            return BigDecimal.valueOf(price).setScale(digits, RoundingMode.HALF_UP).doubleValue();
        }

        String format(double price) {
            return BigDecimal.valueOf(price).setScale(digits, RoundingMode.HALF_UP).toPlainString();
        }
    }

    final Map<String, Pair> pairs = new LinkedHashMap<>();
    private final Random random = new Random();

    Market(Path file) throws IOException {
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(file)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\s+");
            Pair p = new Pair();
            p.name = f[0];
            p.symbol = f[1];
            p.bid = Double.parseDouble(f[2]);
            p.digits = Integer.parseInt(f[3]);
            p.spread = Integer.parseInt(f[4]);
            p.dealLot = Integer.parseInt(f[5]);
            p.orderLot = Integer.parseInt(f[6]);
            p.canDrop = "yes".equals(f[7]);
            p.subscribed = "yes".equals(f[8]);
            makeHistory(p, now);
            pairs.put(p.name, p);
        }
    }

    /** One step of the walk over dt seconds */
    private double step(double price, double dt) {
        return price * Math.exp(SIGMA * Math.sqrt(dt) * random.nextGaussian());
    }

    /** A bar whose close is the given price, walked back over parts steps of dt seconds */
    private double[] barBack(double close, int parts, double dt) {
        double price = close, high = close, low = close;
        for (int i = 0; i < parts; i++) {
            price = step(price, dt);
            high = Math.max(high, price);
            low = Math.min(low, price);
        }
        return new double[] {price, high, low, close};
    }

    /** Runs the walk back from the start price: minute bars for the last days, day bars before */
    private void makeHistory(Pair p, long now) {
        long minute = now / 60000;
        p.firstMinute = (minute / 1440 - MINUTE_DAYS) * 1440;
        int count = (int) (minute - p.firstMinute + 1);
        double[][] bars = new double[count][];
        double close = p.bid;
        for (int i = count - 1; i >= 0; i--) {
            bars[i] = barBack(close, 6, 10);
            close = bars[i][0];
        }
        for (double[] bar : bars) p.minutes.add(bar);
        p.firstDay = p.firstMinute / 1440 - OLDER_DAYS;
        p.days = new double[OLDER_DAYS][];
        for (int i = OLDER_DAYS - 1; i >= 0; i--) {
            p.days[i] = barBack(close, 24, 3600);
            close = p.days[i][0];
        }
    }

    /** Moves each pair with a chance of one half; returns the R line (without its end) of each pair that moved */
    synchronized Map<String, String> tick() {
        Map<String, String> moved = new LinkedHashMap<>();
        long minute = System.currentTimeMillis() / 60000;
        for (Pair p : pairs.values()) {
            record(p, minute);
            if (!random.nextBoolean()) continue;
            double bid = p.round(step(p.bid, 1));
            if (bid == p.bid || bid <= 0) continue;
            p.bid = bid;
            double[] bar = record(p, minute);
            bar[1] = Math.max(bar[1], bid);
            bar[2] = Math.min(bar[2], bid);
            bar[3] = bid;
            moved.put(p.name, "R" + p.symbol + "\\" + p.format(bid) + "\\" + p.format(p.ask()) + "\\D");
        }
        return moved;
    }

    /** The bar of this minute, after adding the bars of the minutes gone by */
    private static double[] record(Pair p, long minute) {
        while (p.firstMinute + p.minutes.size() <= minute) {
            double close = p.minutes.get(p.minutes.size() - 1)[3];
            p.minutes.add(new double[] {close, close, close, close});
        }
        return p.minutes.get(p.minutes.size() - 1);
    }

    synchronized double bid(Pair p) {
        return p.bid;
    }

    synchronized double ask(Pair p) {
        return p.ask();
    }

    /** The S line entry: symbol\pair\bid\ask\high\low\D\A\digits\change, today's range of the bid */
    synchronized String snapshot(Pair p) {
        long today = System.currentTimeMillis() / 86400000L * 1440;
        double open = p.bid, high = p.bid, low = p.bid;
        for (int i = (int) Math.max(0, today - p.firstMinute); i < p.minutes.size(); i++) {
            double[] bar = p.minutes.get(i);
            if (i == today - p.firstMinute) open = bar[0];
            high = Math.max(high, bar[1]);
            low = Math.min(low, bar[2]);
        }
        return p.symbol + "\\" + p.name + "\\" + p.format(p.bid) + "\\" + p.format(p.ask()) + "\\"
                + p.format(high) + "\\" + p.format(low) + "\\D\\A\\" + p.digits + "\\"
                + p.format(p.bid - open);
    }

    /**
     * Chart bars of the bid for a period name of the client, newest first, each record
     * "M/D/YYYY h:mm:ss AM|PM\open\high\low\close$" at the bar's start (GMT); null for an unknown
     * period
     */
    synchronized String chart(Pair p, String period) {
        int minutes;
        switch (period) {
            case "ONE_MINUTE": minutes = 1; break;
            case "FIVE_MINUTE": minutes = 5; break;
            case "FIFTEEN_MINUTE": minutes = 15; break;
            case "THIRTY_MINUTE": minutes = 30; break;
            case "ONE_HOUR": minutes = 60; break;
            case "DAILY": case "WEEKLY": case "MONTHLY": minutes = 0; break;
            default: return null;
        }
        // The base bars, newest first, as {start minute, open, high, low, close}
        List<double[]> base = new ArrayList<>();
        for (int i = p.minutes.size() - 1; i >= 0; i--) base.add(withTime(p.firstMinute + i, p.minutes.get(i)));
        LongUnaryOperator start;
        if (minutes > 0) {
            start = minute -> minute / minutes * minutes;
        } else {
            base = group(base, minute -> minute / 1440 * 1440, Integer.MAX_VALUE);
            for (int i = p.days.length - 1; i >= 0; i--) base.add(withTime((p.firstDay + i) * 1440, p.days[i]));
            if (period.equals("DAILY")) start = minute -> minute;
            else if (period.equals("WEEKLY")) start = minute -> (Math.floorDiv(minute / 1440 + 3, 7) * 7 - 3) * 1440;
            else start = minute -> LocalDate.ofEpochDay(minute / 1440).withDayOfMonth(1).toEpochDay() * 1440;
        }
        List<double[]> bars = group(base, start, CHART_BARS);
        SimpleDateFormat format = new SimpleDateFormat("M/d/yyyy h:mm:ss a", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder out = new StringBuilder();
        for (double[] bar : bars) {
            out.append(format.format(new java.util.Date((long) bar[0] * 60000))).append('\\')
                    .append(p.format(bar[1])).append('\\').append(p.format(bar[2])).append('\\')
                    .append(p.format(bar[3])).append('\\').append(p.format(bar[4])).append('$');
        }
        return out.toString();
    }

    private static double[] withTime(long minute, double[] bar) {
        return new double[] {minute, bar[0], bar[1], bar[2], bar[3]};
    }

    /** Joins bars (newest first) that share a start minute into one bar; at most max bars */
    private static List<double[]> group(List<double[]> base, LongUnaryOperator start, int max) {
        List<double[]> out = new ArrayList<>();
        double[] bar = null;
        for (double[] b : base) {
            long key = start.applyAsLong((long) b[0]);
            if (bar == null || key != (long) bar[0]) {
                if (out.size() == max) break;
                bar = new double[] {key, b[1], b[2], b[3], b[4]};
                out.add(bar);
            } else {
                // Going back in time: this bar is earlier, so its open is the group's open
                bar[1] = b[1];
                bar[2] = Math.max(bar[2], b[2]);
                bar[3] = Math.min(bar[3], b[3]);
            }
        }
        return out;
    }
}
