// Stand-in servers: starts the price source and every stand-in server of stubs/ on 127.0.0.1.
package stubs;

public class StubServers {
    static final int TRADING = 18080, PUSH = 18443, CHART = 18081, CHART_FEED = 18090, NEWS = 18082;
    private static boolean started;

    public static synchronized void startAll() {
        if (started) return;
        PriceSource.shared().start();
        // Started from a daemon thread, so the servers' own threads are daemons too and a test JVM can exit.
        RuntimeException[] failed = new RuntimeException[1];
        Thread t = new Thread(() -> {
            try {
                TradingServer.start(TRADING);
                PushServer.start(PUSH);
                ChartServer.start(CHART, CHART_FEED);
                NewsServer.start(NEWS);
            } catch (RuntimeException e) {
                failed[0] = e;
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failed[0] != null) throw failed[0];
        started = true;
    }

    public static void main(String[] a) throws InterruptedException {
        startAll();
        System.out.println("stand-ins up: trading http://127.0.0.1:" + TRADING + "/config/remote_config.txt");
        Thread.currentThread().join();
    }
}
