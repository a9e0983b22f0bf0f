/*
 * Fetches the login banner image off the UI thread and hands it to FxApplicationInfo.
 * doInBackground fills d through download, and onPostExecute passes d on unless the task was
 * cancelled. An empty URL or any IOException leaves d null, so start-up continues without a
 * banner.
 */
package elnenia.com.fxmobile.base;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import sinfo.common.util.StringUtil;

/**
 * ログインバナータスク VersionControlFileDownloadTaskを参照
 *
 *
 */
public class LoginBannerDownloadTask extends AsyncTask<Object, Object, Object> {

	/** ダウンロードURL */
	final private String downloadUrl;

	/** Drawable */
	private Drawable d;

	/** リクエストタイムアウト値 単位：秒 */
	private final int timeout;

	/**
	 * コンストラクタ
	 *
	 * @param url
	 * @param timeout
	 */
	public LoginBannerDownloadTask(String url, int timeout) {
		this.downloadUrl = url;
		this.timeout = timeout;
	}

	@Override
	protected Object doInBackground(Object... params) {
		if (!this.isCancelled()) {
			download();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (!this.isCancelled()) {
			FxApplicationInfo.getInstance().processAfterBannerDownloaded(d);
		}
	}

	/**
	 * バナー画像のダウンロード
	 */
	private void download() {
		// バナー画像URL
		if (StringUtil.isEmptyIgnoreNull(downloadUrl))
			return;
		URL bitmap = null;
		InputStream is = null;

		try {
			bitmap = new URL(downloadUrl);
			URLConnection connection = bitmap.openConnection();

			// タイムアウトが指定されている場合特別な処理をする
			if (this.timeout > 0) {
				// 引数を秒として、ミリ秒へ変換する
				int timeout = this.timeout * 1000;
				// The timeout is given in seconds, e.g. 30 becomes 30000 ms for both connect and
				// read; a value of 0 or less keeps the connection's defaults.
				connection.setConnectTimeout(timeout);
				connection.setReadTimeout(timeout);
			}

			is = connection.getInputStream();
			// createFromStream returns null when the stream cannot be decoded, which also leads to
			// no banner.
			d = Drawable.createFromStream(is, "");
			is.close();
		} catch (IOException e) {
			// バナー配信無し
		}
	}
}
