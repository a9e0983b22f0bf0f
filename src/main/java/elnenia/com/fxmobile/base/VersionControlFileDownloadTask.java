/*
 * Downloads a remote settings file of tab-separated key and value lines on a background thread,
 * parses it into a RemoteFileInfo and reports the outcome to FxApplicationInfo. download() fills
 * remoteInfo and sets result to false on any failure. onPostExecute then passes both to
 * processAfterRemoteFileLoaded unless the task was cancelled. AsyncTask runs doInBackground before
 * onPostExecute, so the two fields are complete when they are read.
 */
package elnenia.com.fxmobile.base;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import sinfo.common.util.StringUtil;

public class VersionControlFileDownloadTask extends AsyncTask<Object, Object, Object> {
	// リモートファイルの読み取りに成功したか
	private boolean result = true;
	// リモートファイルの内容
	private final RemoteFileInfo remoteInfo = new RemoteFileInfo();

	private final String downloadUrl;
	/**
	 * Seconds; download multiplies it by 1000, and zero or a negative value leaves the
	 * connection's default timeouts in place.
	 */
	private final int timeout;

	public VersionControlFileDownloadTask(String downloadUrl, int timeout) {
		this.downloadUrl = downloadUrl;
		this.timeout = timeout;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// A task cancelled before this point skips the download, and AsyncTask then calls
		// onCancelled instead of onPostExecute.
		if (!isCancelled()) {
			download();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (!isCancelled()) {
			FxApplicationInfo.getInstance().processAfterRemoteFileLoaded(this.result, remoteInfo);
		}
	}

	// リモートファイルを取得する
	private void download() {
		HttpURLConnection conn = null;
		try {
			URL url = new URL(downloadUrl);
			conn = (HttpURLConnection) url.openConnection();
			// For example, 10 gives 10000 ms, used for both the connect and the read timeout.
			if (timeout > 0) {
				int timeoutMs = timeout * 1000;
				conn.setConnectTimeout(timeoutMs);
				conn.setReadTimeout(timeoutMs);
			}
			// Any status other than 200 marks the load as failed without reading the body.
			if (conn.getResponseCode() == 200) {
				BufferedReader br;
				// Both branches decode the body as UTF-8; API 19 and later use the
				// StandardCharsets constant, older versions pass the charset name.
				if (Build.VERSION.SDK_INT >= 19) {
					br = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
				}
				else {
					br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				}
				String remoteAppVersion = null;
				String remoteAppStoreUrl = null;
				String serviceBaseUrl = null;
				String webrichServiceUrl = null;
				String ovalNewsUrl = null;
				String ovalChartBaseUrl = null;
				String ovalChartRealHost = null;
				String ovalChartRealPort = null;
				String manualUrl = null;
				String blogUrl = null;
				String calendarUrl = null;
				String monStartTime = null;
				String monEndTime = null;
				String tueStartTime = null;
				String tueEndTime = null;
				String wedStartTime = null;
				String wedEndTime = null;
				String thuStartTime = null;
				String thuEndTime = null;
				String friStartTime = null;
				String friEndTime = null;
				String satStartTime = null;
				String satEndTime = null;
				String satStartTimeSummer = null;
				String satEndTimeSummer = null;
				String withdrawalUrl = null;
				String homePage = null;
				String imageUrl = null;
				String bannerTransferUrl = null;
				// Stays false when the file has no loginReject line.
				boolean loginReject = false;
				String line;
				while ((line = br.readLine()) != null) {
					// Trimming first lets indented comment lines and whitespace-only lines be
					// skipped too.
					String trimmed = line.trim();
					if (trimmed.length() == 0 || trimmed.charAt(0) == '#') {// 空白行・#以下はコメント行のため無視
						continue;
					}
					// A line without a tab aborts the whole parse as a failure. So does
					// "appVersion\t", because trimming removes the trailing tab and leaves one
					// part. Any fields after the second are ignored: "key\tvalue\textra" keeps
					// "value".
					String[] keyAndValue = trimmed.split("\t");
					if (keyAndValue.length < 2) {
						result = false;
						return;
					}
					String key = keyAndValue[0];
					String value = keyAndValue[1];
					// Unknown keys are ignored, and a repeated key keeps its last value.
					switch (key) {
						case "appVersion":// アプリバージョン
							remoteAppVersion = value;
							break;
						case "appStoreUrl":// Appストア
							remoteAppStoreUrl = value;
							break;
						case "service_base_url":// サービスベースURL
							serviceBaseUrl = value;
							break;
						case "webrich_service_url":// WEBRICHURL
							webrichServiceUrl = value;
							break;
						case "oval_news_url":// OVALニュースURL
							ovalNewsUrl = value;
							break;
						case "oval_chart_base_url":// OVALチャート
							ovalChartBaseUrl = value;
							break;
						case "oval_chart_real_host":// OVALチャートサーバ
							ovalChartRealHost = value;
							break;
						case "oval_chart_real_port":// OVALチャートポート
							ovalChartRealPort = value;
							break;
						case "manual_url":// マニュアルURL
							manualUrl = value;
							break;
						case "blog_url":// ブログ
							blogUrl = value;
							break;
						case "calendar_url":// カレンダー
							calendarUrl = value;
							break;
						case "login_banner_url":// イメージ
							imageUrl = value;
							break;
						case "banner_transfer_url":// バナーの遷移先URL
							bannerTransferUrl = value;
							break;
						case "loginReject":// ログインのリジェクトフラグ
							// Only the exact lowercase text "true" sets the flag; any other value
							// leaves it false.
							loginReject = value.equals("true") ? true : false;
							break;
						case "chart_mon_start_time":
							monStartTime = value;
							break;
						case "chart_mon_end_time":
							monEndTime = value;
							break;
						case "chart_tue_start_time":
							tueStartTime = value;
							break;
						case "chart_tue_end_time":
							tueEndTime = value;
							break;
						case "chart_wed_start_time":
							wedStartTime = value;
							break;
						case "chart_wed_end_time":
							wedEndTime = value;
							break;
						case "chart_thu_start_time":
							thuStartTime = value;
							break;
						case "chart_thu_end_time":
							thuEndTime = value;
							break;
						case "chart_fri_start_time":
							friStartTime = value;
							break;
						case "chart_fri_end_time":
							friEndTime = value;
							break;
						case "chart_sat_start_time":
							satStartTime = value;
							break;
						case "chart_sat_end_time":
							satEndTime = value;
							break;
						case "chart_sat_start_time_summer":
							satStartTimeSummer = value;
							break;
						case "chart_sat_end_time_summer":
							satEndTimeSummer = value;
							break;
						case "withdrawal_url":
							withdrawalUrl = value;
							break;
						case "home_page":
							homePage = value;
							break;
						default:
							break;
					}
				}
				// Every key read above is required except login_banner_url, banner_transfer_url
				// and loginReject. If any required value is still null or reported empty, the file
				// counts as failed and remoteInfo is left untouched.
				if (StringUtil.isEmptyIgnoreNull(remoteAppVersion) || StringUtil.isEmptyIgnoreNull(remoteAppStoreUrl)
						|| StringUtil.isEmptyIgnoreNull(serviceBaseUrl) || StringUtil.isEmptyIgnoreNull(webrichServiceUrl)
						|| StringUtil.isEmptyIgnoreNull(ovalNewsUrl) || StringUtil.isEmptyIgnoreNull(ovalChartBaseUrl)
						|| StringUtil.isEmptyIgnoreNull(ovalChartRealHost) || StringUtil.isEmptyIgnoreNull(ovalChartRealPort)
						|| StringUtil.isEmptyIgnoreNull(manualUrl) || StringUtil.isEmptyIgnoreNull(blogUrl)
						|| StringUtil.isEmptyIgnoreNull(calendarUrl) || StringUtil.isEmptyIgnoreNull(monStartTime)
						|| StringUtil.isEmptyIgnoreNull(monEndTime) || StringUtil.isEmptyIgnoreNull(tueStartTime)
						|| StringUtil.isEmptyIgnoreNull(tueEndTime) || StringUtil.isEmptyIgnoreNull(wedStartTime)
						|| StringUtil.isEmptyIgnoreNull(wedEndTime) || StringUtil.isEmptyIgnoreNull(thuStartTime)
						|| StringUtil.isEmptyIgnoreNull(thuEndTime) || StringUtil.isEmptyIgnoreNull(friStartTime)
						|| StringUtil.isEmptyIgnoreNull(friEndTime) || StringUtil.isEmptyIgnoreNull(satStartTime)
						|| StringUtil.isEmptyIgnoreNull(satEndTime) || StringUtil.isEmptyIgnoreNull(satStartTimeSummer)
						|| StringUtil.isEmptyIgnoreNull(satEndTimeSummer) || StringUtil.isEmptyIgnoreNull(withdrawalUrl)
						|| StringUtil.isEmptyIgnoreNull(homePage)) {
					result = false;
					return;
				}
				// Reached only when every required value passed, so remoteInfo is filled in one
				// go; the two banner values may still be null.
				remoteInfo.setRemoteAppVersion(remoteAppVersion);
				remoteInfo.setLoginReject(loginReject);
				remoteInfo.setAppStoreUrl(remoteAppStoreUrl);
				remoteInfo.setServerBaseUrl(serviceBaseUrl);
				remoteInfo.setWebRichUrl(webrichServiceUrl);
				remoteInfo.setOvalNewsUrl(ovalNewsUrl);
				remoteInfo.setOvalChartBaseUrl(ovalChartBaseUrl);
				remoteInfo.setOvalChartRealHost(ovalChartRealHost);
				remoteInfo.setOvalChartRealPort(ovalChartRealPort);
				remoteInfo.setManualUrl(manualUrl);
				remoteInfo.setBlogUrl(blogUrl);
				remoteInfo.setCalendarUrl(calendarUrl);
				remoteInfo.setBannerUrl(imageUrl);
				remoteInfo.setBannerTransferUrl(bannerTransferUrl);
				remoteInfo.setMonStartTime(monStartTime);
				remoteInfo.setMonEndTime(monEndTime);
				remoteInfo.setTueStartTime(tueStartTime);
				remoteInfo.setTueEndTime(tueEndTime);
				remoteInfo.setWedStartTime(wedStartTime);
				remoteInfo.setWedEndTime(wedEndTime);
				remoteInfo.setThuStartTime(thuStartTime);
				remoteInfo.setThuEndTime(thuEndTime);
				remoteInfo.setFriStartTime(friStartTime);
				remoteInfo.setFriEndTime(friEndTime);
				remoteInfo.setSatStartTime(satStartTime);
				remoteInfo.setSatEndTime(satEndTime);
				remoteInfo.setSatStartTimeSummer(satStartTimeSummer);
				remoteInfo.setSatEndTimeSummer(satEndTimeSummer);
				remoteInfo.setWithdrawalUrl(withdrawalUrl);
				remoteInfo.setHomePageUrl(homePage);
			}
			else {
				result = false;
			}
		}
		catch (Exception e) {
			// Any exception, such as a malformed URL, a connection or read timeout or an I/O
			// error, marks the load as failed.
			result = false;
		}
		finally {
			// Runs on every path, including the early returns inside the parse loop, so the
			// connection is always disconnected.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
