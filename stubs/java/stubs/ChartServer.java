// Stand-in for the chart service: history .dat files over HTTP and the fixed-width live feed over TCP, from PriceSource.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.LongUnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChartServer {
    /** The request codes of the chart client's symbol table: symbol, Trade code, Bid code. */
    private static final String CODES = "NKY/JPY 3TFE11 3TFE41,DAX/JPY 3TFE12 3TFE42,FTS/JPY 3TFE13 3TFE43,DJI/JPY 3TFE16 3TFE46,"
            + "USD/JPY 4TFE11 4TFE41,EUR/JPY 4TFE12 4TFE42,GBP/JPY 4TFE13 4TFE43,AUD/JPY 4TFE14 4TFE44,CHF/JPY 4TFE15 4TFE45,"
            + "CAD/JPY 4TFE16 4TFE46,NZD/JPY 4TFE17 4TFE47,ZAR/JPY 4TFE18 4TFE48,NOK/JPY 4TFE20 4TFE50,HKD/JPY 4TFE21 4TFE51,"
            + "SEK/JPY 4TFE22 4TFE52,PLN/JPY 4TFE24 4TFE54,EUR/USD 4TFE25 4TFE55,GBP/USD 4TFE26 4TFE56,AUD/USD 4TFE27 4TFE57,"
            + "NZD/USD 4TFE28 4TFE58,GBP/CHF 4TFE29 4TFE59,USD/CHF 4TFE30 4TFE60,EUR/CHF 4TFE31 4TFE61,EUR/GBP 4TFE32 4TFE62,"
            + "USD/CAD 4TFE33 4TFE63,EUR/AUD 4TFE34 4TFE64,GBP/AUD 4TFE35 4TFE65,TRY/JPY 4TFE19 4TFE49,MXN/JPY 4TFE23 4TFE53,"
            + "USL/JPY 4TFL11 4TFL41,EUL/JPY 4TFL12 4TFL42,GBL/JPY 4TFL13 4TFL43,AUL/JPY 4TFL14 4TFL44,EUL/USL 4TFL25 4TFL55";
    private static final Map<String, String[]> codes = new ConcurrentHashMap<>();
    private static final Pattern FILE = Pattern.compile("/chart/(\\w{6})_(01|05|15|30|60|2H|4H|DY|WK|MN)([1-4]?)\\.dat");
    private static final long HOUR = 3600000L, JST = 9 * HOUR;
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyyMMdd"), TIME = DateTimeFormatter.ofPattern("HHmmss");
    private static final int PER_FILE = 300;
    private static final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private static HttpServer http;

    static {
        for (String row : CODES.split(",")) {
            String[] c = row.split(" ");
            codes.put(c[1], new String[] {c[0], "Trade"});
            codes.put(c[2], new String[] {c[0], "Bid"});
        }
    }

    public static synchronized void start(int httpPort, int tcpPort) {
        if (http != null) return;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            http.createContext("/chart/", ChartServer::history);
            http.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "stub-chart-http")));
            http.start();
            ServerSocket ss = new ServerSocket();
            ss.bind(new InetSocketAddress("127.0.0.1", tcpPort));
            daemon(() -> accept(ss), "stub-chart-accept").start();
        } catch (IOException e) {
            throw new IllegalStateException("chart stand-in failed to start", e);
        }
        ScheduledExecutorService hel = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "stub-chart-hel"));
        hel.scheduleAtFixedRate(() -> conns.forEach(c -> c.send(generic("HEL", c.user))), 5, 5, TimeUnit.SECONDS);
        PriceSource.shared().addListener(q -> conns.forEach(c -> c.tick(q)));
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    // ---- history ----

    private static void history(HttpExchange ex) throws IOException {
        try (ex) {
            Matcher m = FILE.matcher(ex.getRequestURI().getPath());
            String[] code = m.matches() ? codes.get(m.group(1)) : null;
            if (code == null || PriceSource.shared().quote(code[0]) == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            String per = m.group(2);
            int idx = m.group(3).isEmpty() ? 1 : Integer.parseInt(m.group(3));
            int count = per.equals("01") ? PER_FILE * 4 : per.equals("MN") ? 60 : PER_FILE;
            List<PriceSource.Bar> bars = bars(code[0], per, count);
            if (per.equals("01")) bars = bars.subList(Math.max(0, bars.size() - idx * PER_FILE), Math.max(0, bars.size() - (idx - 1) * PER_FILE));
            StringBuilder sb = new StringBuilder();
            PriceSource ps = PriceSource.shared();
            double add = code[1].equals("Trade") ? ps.spread(code[0]) / 2 : 0;
            int d = ps.digits(code[0]);
            boolean day = per.equals("DY") || per.equals("WK") || per.equals("MN");
            for (PriceSource.Bar b : bars) {
                ZonedDateTime t = jst(b.time);
                long vol = volume(b, d);
                sb.append(t.format(DATE)).append(day ? "000000" : t.format(TIME)).append(num(b.open + add, d)).append(num(b.high + add, d))
                        .append(num(b.low + add, d)).append(num(b.close + add, d)).append(num(b.close + ps.spread(code[0]), d))
                        .append(num(0, 0)).append(num(b.close, d)).append(num(0, 0)).append(num(vol, 0)).append(num(vol, 0)).append(" ".repeat(8)).append('\n');
            }
            ZonedDateTime now = jst(System.currentTimeMillis());
            sb.append("ZZZZZZZZ").append(now.format(TIME)).append(now.format(DATE)).append(" ".repeat(80)).append('\n');
            byte[] body = sb.toString().getBytes(StandardCharsets.US_ASCII);
            ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
    }

    /**
     * Bid bars, oldest first, labelled in JST; 2H/4H on hours that are multiples of 2/4. DY has the business days only
     * (RefData's calendar); WK (by week) and MN (by calendar month) are made of those, each labelled by its first.
     */
    static List<PriceSource.Bar> bars(String pair, String per, int count) {
        PriceSource ps = PriceSource.shared();
        switch (per) {
            case "2H":
            case "4H":
                long len = (per.charAt(0) - '0') * HOUR;
                return group(ps.history(pair, 60, (int) (count * len / HOUR) + 4), t -> Math.floorDiv(t + JST, len) * len - JST, count);
            case "DY":
                return business(ps.history(pair, 1440, count * 7 / 5 + 14), count);
            case "WK":
                return group(business(ps.history(pair, 1440, count * 7 + 14), Integer.MAX_VALUE), t -> PriceSource.bucket(t, 10080), count);
            case "MN":
                return group(business(ps.history(pair, 1440, count * 31 + 31), Integer.MAX_VALUE),
                        t -> jst(t).withDayOfMonth(1).toInstant().toEpochMilli(), count);
            default:
                return ps.history(pair, Integer.parseInt(per), count);
        }
    }

    /** The last n of the daily bars that fall on business days (a daily bar starts at 07:00 JST of its trade date). */
    private static List<PriceSource.Bar> business(List<PriceSource.Bar> days, int n) {
        List<PriceSource.Bar> out = new ArrayList<>();
        for (PriceSource.Bar b : days) if (RefData.isBusinessDay(jst(b.time).toLocalDate())) out.add(b);
        return out.subList(Math.max(0, out.size() - n), out.size());
    }

    /** Merges consecutive bars with the same start (given by start), labelled by the first; the first, maybe partial, group is dropped. */
    private static List<PriceSource.Bar> group(List<PriceSource.Bar> src, LongUnaryOperator start, int count) {
        List<PriceSource.Bar> out = new ArrayList<>();
        PriceSource.Bar cur = null;
        long key = 0;
        for (PriceSource.Bar b : src) {
            long t = start.applyAsLong(b.time);
            if (cur == null || key != t) out.add(cur = new PriceSource.Bar(b.time, b.open, b.high, b.low, b.close));
            key = t;
            cur.high = Math.max(cur.high, b.high);
            cur.low = Math.min(cur.low, b.low);
            cur.close = b.close;
        }
        if (!out.isEmpty()) out.remove(0);
        return out.subList(Math.max(0, out.size() - count), out.size());
    }

    private static ZonedDateTime jst(long t) {
        return Instant.ofEpochMilli(t).atZone(TradingServer.TOKYO);
    }

    private static long volume(PriceSource.Bar b, int digits) {
        return Math.round((b.high - b.low) * Math.pow(10, digits)) * 10 + 10;
    }

    private static String num(double v, int digits) {
        return String.format("%08d", Math.round(v * Math.pow(10, digits)));
    }

    // ---- live feed ----

    private static void accept(ServerSocket ss) {
        while (true) {
            try {
                Socket s = ss.accept();
                Conn c = new Conn(s);
                daemon(c::read, "stub-chart-conn").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static String generic(String type, String user) {
        return "0128" + type + pad(user, 16) + " ".repeat(104) + "\n";
    }

    private static String pad(String s, int n) {
        return (s + " ".repeat(n)).substring(0, n);
    }

    private static final class Conn {
        final Socket socket;
        final OutputStream out;
        final Set<String> subs = ConcurrentHashMap.newKeySet();
        volatile String user;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            out = socket.getOutputStream();
        }

        void read() {
            try (socket) {
                InputStream in = socket.getInputStream();
                while (true) {
                    byte[] len = in.readNBytes(4);
                    if (len.length < 4) return;
                    byte[] rest = in.readNBytes(Integer.parseInt(new String(len, StandardCharsets.US_ASCII).trim()) - 4);
                    String f = new String(len, StandardCharsets.US_ASCII) + new String(rest, StandardCharsets.US_ASCII);
                    if (f.length() < 23) return;
                    String type = f.substring(4, 7);
                    if (type.equals("CON")) {
                        user = f.substring(7, 23).trim();
                        send(generic("ACP", user));
                        conns.add(this);
                    } else if (type.equals("REQ") && f.length() >= 37 && codes.containsKey(f.substring(23, 29))) {
                        String code = f.substring(23, 29), per = f.substring(35, 37);
                        subs.add(code + per);
                        PriceSource.Quote q = PriceSource.shared().quote(codes.get(code)[0]);
                        if (q != null) send(notice("241", code, per, q));
                    } else if (type.equals("DEL") && f.length() >= 29) {
                        String code = f.substring(23, 29);
                        subs.removeIf(s -> s.startsWith(code));
                    } else if (type.equals("TRM")) {
                        return;
                    }
                }
            } catch (IOException | RuntimeException e) {
                // the link is gone
            } finally {
                conns.remove(this);
            }
        }

        void tick(PriceSource.Quote q) {
            for (String s : subs)
                if (codes.get(s.substring(0, 6))[0].equals(q.pair)) send(notice("211", s.substring(0, 6), s.substring(6), q));
        }

        synchronized void send(String frame) {
            try {
                out.write(frame.getBytes(StandardCharsets.US_ASCII));
                out.flush();
            } catch (IOException e) {
                conns.remove(this);
            }
        }
    }

    /** A 152-byte notice: 211 = the tick (O=H=L=C), 241 = the whole current bar. */
    private static String notice(String type, String code, String per, PriceSource.Quote q) {
        PriceSource ps = PriceSource.shared();
        int d = ps.digits(q.pair);
        boolean trade = codes.get(code)[1].equals("Trade");
        double px = trade ? ps.round(q.pair, q.mid()) : q.bid;
        double o = px, h = px, l = px, c = px;
        long vol = 1, curVol = 1;
        if (type.equals("241")) {
            List<PriceSource.Bar> bars = bars(q.pair, per, 2);
            PriceSource.Bar b = bars.get(bars.size() - 1);
            double add = trade ? ps.spread(q.pair) / 2 : 0;
            o = b.open + add;
            h = Math.max(b.high + add, px);
            l = Math.min(b.low + add, px);
            vol = per.equals("WK") || per.equals("MN") ? 0 : volume(b, d);
            curVol = vol;
        }
        ZonedDateTime t = jst(q.time), tradeDay = jst(PriceSource.bucket(q.time, 1440));
        return "0152" + type + code + "NNNNNN" + per + t.format(DATE) + t.format(TIME) + num(o, d) + num(h, d) + num(l, d) + num(c, d)
                + num(q.ask, d) + num(0, 0) + num(q.bid, d) + num(0, 0) + num(q.prevClose, d) + num(curVol, 0) + num(vol, 0) + num(0, 0)
                + tradeDay.format(DATE) + "00000000" + "    " + "\n";
    }
}
