// Stand-in for the WebRich push server (HTTPS, socket.io 0.9 xhr-streaming): streams PriceSource prices.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * Serves a local HTTPS endpoint under /webrich/ in three steps. First, a login form is checked by
 * TradingServer.checkPassword and answered with a random session cookie. Next, a socket.io 0.9
 * style handshake hands out a session id. Last, that session's POSTs add or remove keys such as
 * price.<pair> or tradeprice.<pair>, and its long GET drains the session's frame queue. push(),
 * registered as a PriceSource listener, feeds every session subscribed to the quoted pair, builds
 * each frame at most once per quote, and drops sessions not seen for two minutes. A subscribe also
 * queues the current quote at once. Each queue holds at most 2000 frames, and offer() discards
 * frames once it is full. The field order of frame bodies comes from message_def.json when one is
 * found, else from the built-in lists. The certificate is a fresh self-signed one that keytool
 * makes in a temporary directory at start.
 */
public class PushServer {
    private static final String COOKIE = "WRSESSION";
    private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"(\\w+)\""), BODY = Pattern.compile("\"body\"\\s*:\\s*\"([^\"]*)\"");
    private static final Map<String, String> logins = new ConcurrentHashMap<>();
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static HttpsServer server;
    private static List<String> priceOrder, tradeOrder;

    private static final class Session {
        final String loginId;
        final Set<String> keys = ConcurrentHashMap.newKeySet();
        final BlockingQueue<String> out = new LinkedBlockingQueue<>(2000);
        volatile long seen = System.currentTimeMillis();

        Session(String loginId) {
            this.loginId = loginId;
        }
    }

    public static synchronized void start(int port) {
        if (server != null) return;
        priceOrder = order("price", List.of("symbolCode", "bidPrice", "askPrice", "bidAmount", "askAmount"));
        tradeOrder = order("tradeprice", List.of("symbolCode", "diff", "highPrice", "lowPrice", "lastPrice", "prevSettPrice"));
        try {
            SSLContext ssl = sslContext();
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
                @Override
                public void configure(HttpsParameters p) {
                    SSLParameters sp = ssl.getDefaultSSLParameters();
                    sp.setProtocols(new String[] {"TLSv1.3", "TLSv1.2", "TLSv1.1", "TLSv1"});
                    p.setSSLParameters(sp);
                }
            });
            server.createContext("/webrich/", PushServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-push");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("push stand-in failed to start", e);
        }
        PriceSource.shared().addListener(PushServer::push);
    }

    /**
     * The library's trust-all client context is SSLContext.getInstance("TLSv1"): on the JDK's own TLS that offers
     * TLS 1.0 only, which JDK 17 disables, so TLSv1/TLSv1.1 are taken out of jdk.tls.disabledAlgorithms (JVM-wide)
     * before any TLS use. Under Robolectric, Conscrypt is the first provider and its "TLSv1" context offers TLS 1.2.
     */
    private static SSLContext sslContext() throws Exception {
        String disabled = Security.getProperty("jdk.tls.disabledAlgorithms");
        if (disabled != null) Security.setProperty("jdk.tls.disabledAlgorithms", disabled.replaceAll("\\bTLSv1(\\.1)?\\s*,\\s*", ""));
        Path dir = Files.createTempDirectory("stub-tls"), ks = dir.resolve("push.p12");
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
                "-alias", "push", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "stubpass",
                "-keypass", "stubpass").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = Files.newInputStream(ks)) {
            store.load(in, "stubpass".toCharArray());
        }
        ks.toFile().deleteOnExit();
        dir.toFile().deleteOnExit();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(store, "stubpass".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // The JDK's TLS classes fail their static set-up when Conscrypt is the first provider, so set them up without it.
        Provider conscrypt = Security.getProvider("Conscrypt");
        int at = conscrypt == null ? 0 : List.of(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) Security.removeProvider("Conscrypt");
        try {
            ssl.createSSLEngine();
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, at);
        }
        return ssl;
    }

    /** Field order of a push list body: the entry of the message-definition asset, or the fallback. */
    private static List<String> order(String def, List<String> fallback) {
        for (Path p : List.of(Paths.get("src", "main", "assets", "message_def.json"), Paths.get("..", "src", "main", "assets", "message_def.json"))) {
            try {
                Matcher m = Pattern.compile("(?m)^\\s*\"?" + def + "\"?\\s*:\\s*\\{([^}]*)\\}").matcher(Files.readString(p));
                if (!m.find()) continue;
                List<String> names = new ArrayList<>();
                Matcher f = Pattern.compile("\"?(\\w+)\"?\\s*:").matcher(m.group(1));
                while (f.find()) names.add(f.group(1));
                return names;
            } catch (IOException e) {
                // try the next place
            }
        }
        return fallback;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/webrich/".length());
            if (path.equals("app/login")) {
                Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String id = form.get("accountId");
                if (!TradingServer.checkPassword(id, form.get("password"))) {
                    reply(ex, 403, "NG");
                    return;
                }
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                logins.put(token, id);
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
                reply(ex, 200, "OK");
                return;
            }
            String loginId = loginOf(ex);
            if (loginId == null) {
                reply(ex, 403, "login required");
            } else if (path.equals("socket.io/1/")) {
                ex.getRequestBody().readAllBytes();
                String sid = Long.toHexString(random.nextLong());
                sessions.put(sid, new Session(loginId));
                reply(ex, 200, sid + ":60:10:xhr-streaming");
            } else if (path.startsWith("socket.io/1/xhr-streaming/")) {
                Session s = sessions.get(path.substring("socket.io/1/xhr-streaming/".length()));
                if (s == null || !s.loginId.equals(loginId)) reply(ex, 404, "unknown sid");
                else if (ex.getRequestMethod().equals("POST")) post(ex, s);
                else stream(ex, s);
            } else {
                reply(ex, 404, "not found");
            }
        } finally {
            ex.close();
        }
    }

    private static String loginOf(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && logins.containsKey(kv[1])) return logins.get(kv[1]);
            }
        return null;
    }

    /** Subscribe, unsubscribe and keepAlive frames: `5:<n>+::{"name":..,"args":[{"meta":{},"body":..}]}`. */
    private static void post(HttpExchange ex, Session s) throws IOException {
        String frame = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        s.seen = System.currentTimeMillis();
        Matcher name = NAME.matcher(frame), body = BODY.matcher(frame);
        boolean named = name.find(), keyed = body.find();
        if (named && keyed && name.group(1).equals("unsubscribe")) s.keys.remove(body.group(1));
        if (named && keyed && name.group(1).equals("subscribe") && s.keys.add(body.group(1))) {
            String[] k = body.group(1).split("\\.", 2);
            PriceSource.Quote q = k.length == 2 ? PriceSource.shared().quote(k[1]) : null;
            if (q != null && k[0].equals("price")) s.out.offer(priceFrame(q));
            if (q != null && k[0].equals("tradeprice")) s.out.offer(tradeFrame(q));
        }
        reply(ex, 200, "1");
    }

    /** The long-lived GET: `1::` first, then one frame a line, a `2::` heartbeat when idle; ends after 45 s. */
    private static void stream(HttpExchange ex, Session s) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream os = ex.getResponseBody();
        os.write("1::\n".getBytes(StandardCharsets.UTF_8));
        os.flush();
        long end = System.currentTimeMillis() + 45000;
        try {
            while (System.currentTimeMillis() < end) {
                s.seen = System.currentTimeMillis();
                String f = s.out.poll(10, TimeUnit.SECONDS);
                os.write(((f == null ? "2::" : f) + "\n").getBytes(StandardCharsets.UTF_8));
                for (f = s.out.poll(); f != null; f = s.out.poll()) os.write((f + "\n").getBytes(StandardCharsets.UTF_8));
                os.flush();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void push(PriceSource.Quote q) {
        String price = null, trade = null;
        for (Map.Entry<String, Session> e : sessions.entrySet()) {
            Session s = e.getValue();
            if (System.currentTimeMillis() - s.seen > 120000) {
                sessions.remove(e.getKey());
                continue;
            }
            if (s.keys.contains("price." + q.pair)) s.out.offer(price != null ? price : (price = priceFrame(q)));
            if (s.keys.contains("tradeprice." + q.pair)) s.out.offer(trade != null ? trade : (trade = tradeFrame(q)));
        }
    }

    private static String priceFrame(PriceSource.Quote q) {
        PriceSource.Product p = PriceSource.shared().products.get(q.pair);
        String limit = String.valueOf(5000000L / p.unit * p.unit);
        return frame("price", "PRICE", priceOrder, Map.of("symbolCode", q.pair, "bidPrice", RefData.price(q.pair, q.bid),
                "askPrice", RefData.price(q.pair, q.ask), "bidAmount", limit, "askAmount", limit));
    }

    private static String tradeFrame(PriceSource.Quote q) {
        return frame("tradeprice", "TRADEPRICE", tradeOrder, Map.of("symbolCode", q.pair, "diff", RefData.price(q.pair, q.bid - q.prevClose),
                "highPrice", RefData.price(q.pair, q.high), "lowPrice", RefData.price(q.pair, q.low),
                "lastPrice", RefData.price(q.pair, q.mid()), "prevSettPrice", RefData.price(q.pair, q.prevClose)));
    }

    private static String frame(String event, String type, List<String> order, Map<String, String> values) {
        StringBuilder sb = new StringBuilder("5:::{\"name\":\"").append(event).append("\",\"args\":[{\"meta\":{\"notificationType\":\"")
                .append(type).append("\"},\"body\":[");
        for (int i = 0; i < order.size(); i++) sb.append(i == 0 ? "\"" : ",\"").append(values.getOrDefault(order.get(i), "-")).append('"');
        return sb.append("]}]}").toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> m = new HashMap<>();
        for (String kv : body.split("&")) {
            String[] a = kv.split("=", 2);
            if (a.length == 2) m.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), URLDecoder.decode(a[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
    }
}
