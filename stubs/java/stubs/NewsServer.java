// Stand-in for the e-Profit FX news server: Shift_JIS XML index, headline and detail files from stubs/data/oval_news.tsv.
package stubs;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class NewsServer {
    static final String USER = "stubnews", PASSWORD = "stubnews-pass";
    private static final DateTimeFormatter KEY = DateTimeFormatter.ofPattern("yyyyMMdd"), DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
            TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    /** Items by date key (yyyyMMdd), each {ldate, ltime, refcd, headline, body, filenm}, oldest first. */
    private static final TreeMap<String, List<String[]>> days = new TreeMap<>();
    private static HttpServer server;

    public static synchronized void start(int port) {
        if (server != null) return;
        long now = System.currentTimeMillis();
        List<String[]> rows = Account.table("oval_news.tsv");
        for (int i = rows.size() - 1; i >= 0; i--) {
            String[] r = rows.get(i);
            ZonedDateTime t = Instant.ofEpochMilli(now - Long.parseLong(r[0]) * 60000).atZone(TradingServer.TOKYO);
            String key = t.format(KEY);
            days.computeIfAbsent(key, k -> new ArrayList<>())
                    .add(new String[] {t.format(DATE), t.format(TIME), r[1], r[2], r[3], key + "/n" + String.format("%04d", i + 1) + ".xml"});
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/news/", NewsServer::handle).setAuthenticator(new BasicAuthenticator("news") {
                @Override
                public boolean checkCredentials(String user, String password) {
                    return USER.equals(user) && PASSWORD.equals(password);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-news");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (IOException e) {
            throw new IllegalStateException("news stand-in failed to start", e);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String file = ex.getRequestURI().getPath().substring("/news/".length());
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"Shift_JIS\"?>\n");
            if (file.equals("index.xml")) {
                sb.append("<index>\n");
                // The client never reads the first <date>, so a placeholder for the day before leads.
                String first = days.isEmpty() ? "20000101" : String.valueOf(Integer.parseInt(days.firstKey()) - 1);
                sb.append("<date updateDate=\"0000-00-00\" updateTime=\"00:00:00\">").append(first).append("</date>\n");
                days.forEach((k, items) -> {
                    String[] last = items.get(items.size() - 1);
                    sb.append("<date updateDate=\"").append(last[0]).append("\" updateTime=\"").append(last[1]).append("\">").append(k).append("</date>\n");
                });
                sb.append("</index>\n");
            } else if (file.matches("index_\\d{8}\\.xml") && days.containsKey(file.substring(6, 14))) {
                sb.append("<headlines>\n");
                for (String[] a : days.get(file.substring(6, 14)))
                    sb.append("<article action=\"add\" ldate=\"").append(a[0]).append("\" ltime=\"").append(a[1]).append("\" refcd=\"").append(a[2])
                            .append("\" headline=\"").append(esc(a[3])).append("\" filenm=\"").append(a[5]).append("\"/>\n");
                sb.append("</headlines>\n");
            } else {
                String[] item = null;
                for (List<String[]> items : days.values())
                    for (String[] a : items) if (a[5].equals(file)) item = a;
                if (item == null) {
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                sb.append("<news><headline>").append(esc(item[3])).append("</headline><inputdate>").append(item[0]).append(' ').append(item[1])
                        .append("</inputdate><comment>").append(esc(item[4])).append("</comment></news>\n");
            }
            byte[] body = sb.toString().getBytes(Charset.forName("Shift_JIS"));
            ex.getResponseHeaders().add("Content-Type", "text/xml; charset=Shift_JIS");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
