package elnenia.com.fxmobile.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class RemoteFileInfoTest {

	private static final String[] REQUIRED = {"appVersion\t4.1.0", "appStoreUrl\tmarket://x",
			"service_base_url\thttp://a/", "webrich_service_url\thttps://b/", "oval_news_url\thttp://n",
			"oval_chart_base_url\thttp://c", "oval_chart_real_host\th", "oval_chart_real_port\t7001",
			"manual_url\tm", "blog_url\tb", "calendar_url\tc", "withdrawal_url\tw", "home_page\thp",
			"chart_mon_start_time\t1", "chart_mon_end_time\t1", "chart_tue_start_time\t1",
			"chart_tue_end_time\t1", "chart_wed_start_time\t1", "chart_wed_end_time\t1",
			"chart_thu_start_time\t1", "chart_thu_end_time\t1", "chart_fri_start_time\t1",
			"chart_fri_end_time\t1", "chart_sat_start_time\t1", "chart_sat_end_time\t1",
			"chart_sat_start_time_summer\t1", "chart_sat_end_time_summer\t1"};

	private HttpServer server;

	@After
	public void stop() {
		server.stop(0);
	}

	/** Runs the download as FxApplicationInfo gets it: the clone of the task's RemoteFileInfo. */
	private RemoteFileInfo load(String body, boolean expectOk) throws Exception {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		});
		server.start();
		VersionControlFileDownloadTask task = new VersionControlFileDownloadTask(
				"http://127.0.0.1:" + server.getAddress().getPort() + "/config.txt", 5);
		task.doInBackground();
		Field result = VersionControlFileDownloadTask.class.getDeclaredField("result");
		result.setAccessible(true);
		assertEquals(expectOk, result.getBoolean(task));
		Field info = VersionControlFileDownloadTask.class.getDeclaredField("remoteInfo");
		info.setAccessible(true);
		return ((RemoteFileInfo) info.get(task)).clone();
	}

	@Test
	public void loginRejectOnlyForExactTrue() throws Exception {
		String base = String.join("\n", REQUIRED);
		RemoteFileInfo info = load(base + "\nloginReject\ttrue\n", true);
		assertTrue(info.isLoginReject());
		assertEquals("4.1.0", info.getRemoteAppVersion());
		assertEquals("7001", info.getOvalChartRealPort());
		assertNull(info.getBannerUrl());
		stop();
		assertFalse(load(base + "\nloginReject\tTRUE\n", true).isLoginReject());
	}

	@Test
	public void missingRequiredKeyStoresNothing() throws Exception {
		String body = String.join("\n", REQUIRED).replace("home_page\thp\n", "") + "\nloginReject\ttrue\n";
		RemoteFileInfo info = load(body, false);
		assertFalse(info.isLoginReject());
		assertNull(info.getRemoteAppVersion());
	}
}
