// Stand-in for the price feed: a seeded random walk per pair around the base rates of stubs/data/products.tsv.
package stubs;

import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Generates quotes for each row of products.tsv from a per-pair seeded random walk that is pulled
 * slightly back toward the base rate on every one-second tick of the daemon timer that start()
 * creates. Each tick updates the pair's State (bid, day open, high and low, previous close, and
 * one OHLC entry per minute), builds the quotes under the instance lock, and only then calls the
 * listeners outside the lock. history() joins two sources: bars from the start time onward come
 * from the recorded minutes, while earlier bars are walked backward from the start rate with seeds
 * made from pair, bar length and bar time, so repeated requests give the same past bars. Day
 * buckets begin two hours before UTC midnight, and week buckets are offset from the epoch by three
 * days less those two hours.
 */
public class PriceSource {
    static final long MIN = 60000L, DAY = 1440 * MIN, DAY_START = -2 * 60 * MIN, WEEK_START = 3 * DAY - 2 * 60 * MIN;
    private static PriceSource shared;

    public static final class Quote {
        public final String pair;
        public final double bid, ask, high, low, open, prevClose;
        public final long time;

        Quote(String pair, double bid, double ask, double high, double low, double open, double prevClose, long time) {
            this.pair = pair;
            this.bid = bid;
            this.ask = ask;
            this.high = high;
            this.low = low;
            this.open = open;
            this.prevClose = prevClose;
            this.time = time;
        }

        public double mid() {
            return (bid + ask) / 2;
        }
    }

    public static final class Bar {
        public final long time;
        public double open, high, low, close;

        Bar(long time, double open, double high, double low, double close) {
            this.time = time;
            this.open = open;
            this.high = high;
            this.low = low;
            this.close = close;
        }
    }

    /** One row of products.tsv: pair, name, base rate, spread (pips), trade unit, buy swap per unit per day (JPY). */
    static final class Product {
        final String pair, name;
        final double base, spreadPips, swap;
        final long unit;

        Product(String[] c) {
            pair = c[0];
            name = c[1];
            base = Double.parseDouble(c[2]);
            spreadPips = Double.parseDouble(c[3]);
            unit = Long.parseLong(c[4]);
            swap = Double.parseDouble(c[5]);
        }
    }

    private static final class State {
        final Random rnd;
        final long start;
        final double startBid;
        final TreeMap<Long, double[]> minutes = new TreeMap<>();
        double bid, open, high, low, prevClose;
        long day, time;

        State(String pair, double bid, long now) {
            rnd = new Random(pair.hashCode() * 31L + 7);
            start = now;
            startBid = bid;
            this.bid = bid;
            time = now;
        }
    }

    final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<String, State> states = new LinkedHashMap<>();
    private final List<Consumer<Quote>> listeners = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService timer;

    private PriceSource() {
        long now = System.currentTimeMillis();
        for (String[] c : Account.table("products.tsv")) {
            Product p = new Product(c);
            products.put(p.pair, p);
            State s = new State(p.pair, p.base, now);
            states.put(p.pair, s);
            s.day = bucket(now, 1440);
            s.open = s.prevClose = synth(p, 1440, s, s.day - DAY);
            s.high = Math.max(s.open, s.bid);
            s.low = Math.min(s.open, s.bid);
            minute(s, now);
        }
    }

    public static synchronized PriceSource shared() {
        if (shared == null) shared = new PriceSource();
        return shared;
    }

    public List<String> pairs() {
        return new ArrayList<>(products.keySet());
    }

    public int digits(String pair) {
        return pair.endsWith("JPY") ? 3 : 5;
    }

    public double spread(String pair) {
        Product p = products.get(pair);
        return p == null ? 0 : p.spreadPips * (pair.endsWith("JPY") ? 0.01 : 0.0001);
    }

    public synchronized Quote quote(String pair) {
        State s = states.get(pair);
        if (s == null) return null;
        return new Quote(pair, s.bid, round(pair, s.bid + spread(pair)), s.high, s.low, s.open, s.prevClose, s.time);
    }

    public void addListener(Consumer<Quote> l) {
        listeners.add(l);
    }

    public synchronized void start() {
        if (timer != null) return;
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "stub-prices");
            t.setDaemon(true);
            return t;
        });
        timer.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    private void tick() {
        List<Quote> out = new ArrayList<>();
        synchronized (this) {
            long now = System.currentTimeMillis();
            for (Product p : products.values()) {
                State s = states.get(p.pair);
                s.bid = round(p.pair, s.bid + s.rnd.nextGaussian() * p.base * 0.00002 + (p.base - s.bid) * 0.001);
                s.time = now;
                long day = bucket(now, 1440);
                if (day != s.day) {
                    s.day = day;
                    s.prevClose = minuteClose(s);
                    s.open = s.high = s.low = s.prevClose;
                }
                s.high = Math.max(s.high, s.bid);
                s.low = Math.min(s.low, s.bid);
                minute(s, now);
                out.add(quote(p.pair));
            }
        }
        for (Quote q : out)
            for (Consumer<Quote> l : listeners) {
                try {
                    l.accept(q);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
    }

    private static double minuteClose(State s) {
        return s.minutes.lastEntry().getValue()[3];
    }

    private static void minute(State s, long now) {
        double[] b = s.minutes.computeIfAbsent(bucket(now, 1), k -> new double[] {s.bid, s.bid, s.bid, s.bid});
        b[1] = Math.max(b[1], s.bid);
        b[2] = Math.min(b[2], s.bid);
        b[3] = s.bid;
    }

    /** Bid bars, oldest first; the last is the current one. Bars before the start are a seeded walk back from the start rate. */
    public synchronized List<Bar> history(String pair, int minutes, int count) {
        Product p = products.get(pair);
        List<Bar> bars = new ArrayList<>();
        if (p == null || count <= 0) return bars;
        State s = states.get(pair);
        long len = minutes * MIN, cur = bucket(System.currentTimeMillis(), minutes), b0 = bucket(s.start, minutes);
        long first = cur - (count - 1) * len;
        double[] closes = new double[(int) Math.max(0, (b0 - first) / len) + 1];
        double c = synth(p, minutes, s, b0 - len);
        for (int i = 0; i < closes.length; i++) {
            closes[i] = c;
            c = back(p, minutes, b0 - (i + 1) * len, c);
        }
        double prev = closes[closes.length - 1];
        for (long t = first; t <= cur; t += len) {
            Bar bar;
            if (t < b0) {
                int i = (int) ((b0 - len - t) / len);
                double open = i + 1 < closes.length ? closes[i + 1] : back(p, minutes, t, closes[i]);
                Random r = new Random(seed(pair, minutes, t) + 1);
                double w = vol(p, minutes) * 0.4;
                double hi = Math.max(open, closes[i]) + Math.abs(r.nextGaussian()) * w;
                double lo = Math.min(open, closes[i]) - Math.abs(r.nextGaussian()) * w;
                bar = new Bar(t, open, round(pair, hi), round(pair, lo), closes[i]);
            } else {
                bar = new Bar(t, prev, prev, prev, prev);
                for (double[] m : s.minutes.subMap(t, t + len).values()) {
                    bar.high = Math.max(bar.high, m[1]);
                    bar.low = Math.min(bar.low, m[2]);
                    bar.close = m[3];
                }
            }
            prev = bar.close;
            bars.add(bar);
        }
        return bars;
    }

    private double synth(Product p, int minutes, State s, long t) {
        return back(p, minutes, t + minutes * MIN, s.startBid);
    }

    /** The close of the bar before bucket t, whose close is c. */
    private double back(Product p, int minutes, long t, double c) {
        double step = new Random(seed(p.pair, minutes, t)).nextGaussian() * vol(p, minutes);
        return round(p.pair, c - step - (c - p.base) * 0.02);
    }

    private static double vol(Product p, int minutes) {
        return p.base * 0.00015 * Math.sqrt(minutes);
    }

    private static long seed(String pair, int minutes, long t) {
        long z = (pair.hashCode() * 1000003L + minutes) * 31 + t;
        z = (z ^ (z >>> 33)) * 0xff51afd7ed558ccdL;
        z = (z ^ (z >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return z ^ (z >>> 33);
    }

    static long bucket(long t, int minutes) {
        long len = minutes * MIN, s = minutes >= 10080 ? WEEK_START : DAY_START;
        return Math.floorDiv(t - s, len) * len + s;
    }

    double round(String pair, double v) {
        double f = Math.pow(10, digits(pair));
        return Math.round(v * f) / f;
    }
}
