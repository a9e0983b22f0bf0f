// Stand-in for the trading server (HTTP): remote config file, login banner, web pages and the request/reply API.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class TradingServer {
    public interface Handler {
        Msg handle(Account account, Msg request) throws Ng;
    }

    static final ZoneId TOKYO = ZoneId.of("Asia/Tokyo");
    static final String LOGIN = "login/Login", PDF = "login/GetAgreementDocumentPdf";
    private static final List<String> HEAD = List.of("fxAccountId", "accountId", "loginId", "serialNo", "requestDateTime");
    private static final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private static final Map<String, Account> sessions = new ConcurrentHashMap<>();
    private static Map<String, Account> accounts;
    private static HttpServer server;

    public static void register(String messageTypeId, Handler h) {
        handlers.put(messageTypeId, h);
    }

    static synchronized Map<String, Account> accounts() {
        if (accounts == null) accounts = Account.load();
        return accounts;
    }

    public static boolean checkPassword(String loginId, String password) {
        Account a = account(loginId);
        return a != null && a.password.equals(password);
    }

    public static Account account(String loginId) {
        return loginId == null ? null : accounts().get(loginId);
    }

    public static synchronized void start(int port) {
        if (server != null) return;
        RefData.register();
        Orders.register();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-trading");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/config/remote_config.txt", x -> send(x, 200, "text/plain; charset=UTF-8", config(port)));
        server.createContext("/banner/banner.png", x -> send(x, 200, "image/png", banner()));
        server.createContext("/web/", x -> send(x, 200, "text/html; charset=UTF-8", ("<html><body><h1>"
                + x.getRequestURI().getPath().substring(5) + "</h1><p>stand-in page</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        server.createContext("/fxapi/", TradingServer::api);
        server.start();
    }

    private static byte[] config(int port) {
        String h = "http://127.0.0.1:" + port;
        String[] days = {"mon", "tue", "wed", "thu", "fri"};
        StringBuilder sb = new StringBuilder("appVersion\t4.0.0\nappStoreUrl\tmarket://details?id=elnenia.com.fxmobile\n")
                .append("service_base_url\t").append(h).append("/fxapi/\n")
                .append("webrich_service_url\thttps://127.0.0.1:").append(StubServers.PUSH).append("/webrich/\n")
                .append("oval_news_url\thttp://127.0.0.1:").append(StubServers.NEWS).append("/news\n")
                .append("oval_chart_base_url\thttp://127.0.0.1:").append(StubServers.CHART).append("/chart\n")
                .append("oval_chart_real_host\t127.0.0.1\noval_chart_real_port\t").append(StubServers.CHART_FEED).append('\n');
        for (String k : new String[] {"manual", "blog", "calendar", "withdrawal"})
            sb.append(k).append("_url\t").append(h).append("/web/").append(k).append('\n');
        sb.append("home_page\t").append(h).append("/web/home\n");
        for (String d : days)
            sb.append("chart_").append(d).append("_start_time\t").append(d.equals("mon") ? "070000" : "000000")
                    .append("\nchart_").append(d).append("_end_time\t235959\n");
        sb.append("chart_sat_start_time\t000000\nchart_sat_end_time\t065959\n")
                .append("chart_sat_start_time_summer\t000000\nchart_sat_end_time_summer\t055959\n")
                .append("loginReject\tfalse\nlogin_banner_url\t").append(h).append("/banner/banner.png\n")
                .append("banner_transfer_url\t").append(h).append("/web/campaign\n");
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] banner() throws IOException {
        BufferedImage img = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x1f4e79));
        g.fillRect(0, 0, 320, 50);
        g.setColor(Color.WHITE);
        g.drawString("DEMO BANNER", 120, 30);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String now(String pattern) {
        return ZonedDateTime.now(TOKYO).format(DateTimeFormatter.ofPattern(pattern));
    }

    private static void api(HttpExchange x) throws IOException {
        String type = x.getRequestURI().getPath().substring("/fxapi/".length());
        String tsv = "";
        for (String kv : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
            if (kv.startsWith("requestParameter=")) tsv = URLDecoder.decode(kv.substring(17), StandardCharsets.UTF_8);
        String[] t = tsv.isEmpty() ? new String[0] : tsv.split("\t", -1);
        Msg head = new Msg();
        Set<String> seen = new HashSet<>();
        int i = 0;
        while (i + 1 < t.length && HEAD.contains(t[i]) && seen.add(t[i])) {
            head.put(t[i], t[i + 1]);
            i += 2;
        }
        Msg req = Msg.parse(t, i);
        Account acc = null;
        Msg reply;
        try {
            if (LOGIN.equals(type)) {
                acc = account(req.get("loginId"));
                if (acc == null || !acc.password.equals(req.get("password")))
                    throw new Ng("CG-01001", "2", "ログインIDまたはパスワードが正しくありません。");
                sessions.put(head.get("serialNo"), acc);
            } else {
                acc = sessions.get(head.get("serialNo"));
                if (acc == null) throw new Ng("CG-02001", "3", "セッションが無効です。<br>再度ログインしてください。");
            }
            Handler h = handlers.get(type);
            if (h == null) throw new Ng("CG-09999", "2", "未対応の要求です: " + type);
            reply = h.handle(acc, req);
            if (PDF.equals(type)) {
                send(x, 200, "application/pdf", java.nio.file.Files.readAllBytes(Account.data(reply.get("pdfFile"))));
                return;
            }
        } catch (Ng e) {
            reply = null;
            StringBuilder sb = new StringBuilder("status\tNG\tresponseDateTime\t" + now("yyyyMMddHHmmssSSS"));
            new Msg().putList("errorInfoList", List.of(RefData.row("errorCode", e.code, "errorLevelType", e.level, "errorMessage", e.getMessage())))
                    .write(sb);
            sendReply(x, sb);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (reply == null) return;
        StringBuilder sb = new StringBuilder("status\tOK\tresponseDateTime\t" + now("yyyyMMddHHmmssSSS")
                + "\tloginId\t" + (acc == null ? "" : acc.loginId));
        reply.write(sb);
        sendReply(x, sb);
    }

    private static void sendReply(HttpExchange x, StringBuilder tsv) throws IOException {
        send(x, 200, "application/x-www-form-urlencoded; charset=UTF-8",
                ("responseParameter=" + URLEncoder.encode(tsv.toString(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(body);
        }
    }
}
