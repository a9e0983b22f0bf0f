/*
 * Runs the start-up check against a remote configuration file, then serves the values that file
 * holds through one shared instance. loadApplicationInfo records the login activity and the mode,
 * then starts a VersionControlFileDownloadTask. processAfterRemoteFileLoaded takes the result and
 * checks the remote and installed version strings. It then leads to a version-up dialog, a
 * maintenance dialog, login, a banner download or the end of start-up, and
 * processAfterBannerDownloaded completes the banner branch. The instance also handles clicks on
 * the dialogs it opens, and every URL and time getter reads the stored RemoteFileInfo.
 */
package elnenia.com.fxmobile.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.common.util.StringUtil;

public class FxApplicationInfo implements DialogInterface.OnClickListener {

	/** ダウンロードタスク */
	private VersionControlFileDownloadTask task = null;

	/** バナー配信ダウンロードタスク */
	private LoginBannerDownloadTask bannerDownloadTask = null;

	/** アクティビティ */
	private FxLoginActivity activity;

	/** 初期処理中か */
	private boolean processingForLogin;

	/** RemoteFilInfo */
	private RemoteFileInfo remoteFileInfo;

	/** バージョンアップダイアログ */
	private AlertDialog versionUpDialog;

	/** 初期化失敗ダイアログ */
	private AlertDialog initRetryDialog;

	/** アプリを閉じるダイアログ */
	private AlertDialog needAppFinishDialog;

	/** APPストアのURLに遷移されるか */
	private boolean needMoveToMarket = false;

	/** リモートファイルのURL */
	private String remoteConfigUrl;

	/** 通信タイムアウト */
	private int timeout = 0;

	/** インスタンス */
	private static FxApplicationInfo instance;

	/**
	 * リモートファイル処理結果種別
	 *
	 */
	public enum ProcessedAppInfoKbnEnum {
		/** 正常終了 */
		OK,

		/** 異常終了 */
		ERROR
	}

	/**
	 * コンストラクタ
	 */
	private FxApplicationInfo() {
	}

	/**
	 * インスタンス取得
	 *
	 * @return インスタンス
	 */
	public static FxApplicationInfo getInstance() {
		// The instance is created lazily on the first call; later calls return the same object, so
		// its fields carry over between loads.
		if (instance == null) {
			instance = new FxApplicationInfo();
		}
		return instance;
	}

	/**
	 * リモートファイル情報のロード
	 *
	 * @param thisActiviy
	 *            ベースActivity
	 * @param processingForLogin
	 *            初期処理中か
	 */
	public void loadApplicationInfo(FxLoginActivity thisActiviy,
			boolean processingForLogin) {
		this.activity = thisActiviy;
		this.processingForLogin = processingForLogin;
		// The URL and timeout are read from resources only while no URL is stored, so a retry
		// reuses the values from the first call.
		if (StringUtil.isEmptyIgnoreNull(remoteConfigUrl)) {
			// リソースから、ファイルダウンロードURLを取得
			remoteConfigUrl = thisActiviy
					.getString(R.string.remote_config_file_url);
			// リソースから、通信タイムアウトを取得
			String timeoutStr = thisActiviy.getString(R.string.request_timeout);
			if (!StringUtil.isEmptyIgnoreNull(timeoutStr)) {
				// The resource is taken as seconds, e.g. "30" gives 30; an empty resource leaves
				// the timeout at 0.
				timeout = Integer.parseInt(timeoutStr);
			}
		}
		task = new VersionControlFileDownloadTask(remoteConfigUrl, timeout);
		task.execute();
	}

	/**
	 * リモートファイル処理 ※ログインボタン押下の場合、ログイン処理をBackendに投げる
	 *
	 * @param successFlg
	 *            処理結果
	 * @param info
	 *            RemoteFileInfo
	 */
	public void processAfterRemoteFileLoaded(boolean successFlg,
			RemoteFileInfo info) {
		// The task reference is cleared first, so getTask returns null once a result has been
		// handled.
		task = null;
		// Every failure below is handled the same way by mode: on the login path a message dialog
		// is shown and the activity's components are re-enabled, otherwise a retry dialog opens
		// with this object as its listener.
		if (!successFlg) {
			// 処理失敗の場合
			if (processingForLogin) {
				FXCommonUtil.showDialog(
						null,
						FXCommonUtil.getShowMessage(activity,
								"initialize_failed"), null, null,
						activity, null, null);
				activity.enableComponent(true);
			} else {
				// リトライ
				initRetryDialog = BaseUtil.showInitFailedRetryDialog(activity,
						FxApplicationInfo.this, FxApplicationInfo.this);
			}
		} else {
			// 処理成功の場合
			this.remoteFileInfo = info.clone();
			String remoteAppVersion = remoteFileInfo.getRemoteAppVersion();
			String[] temp = remoteAppVersion.split("\\.");
			// The remote version must split into exactly three dot-separated parts, e.g. "2.3.0"
			// gives 3 parts and passes, while "2.3" gives 2 and takes the failure path.
			if (temp.length != 3) {
				// 処理失敗の場合
				if (processingForLogin) {
					FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(
							activity, "initialize_failed"), null,
							null, activity, null, null);
					activity.enableComponent(true);
				} else {
					// リトライ
					initRetryDialog = BaseUtil.showInitFailedRetryDialog(
							activity, FxApplicationInfo.this,
							FxApplicationInfo.this);
				}
			} else {
				PackageManager packageManager = activity.getPackageManager();
				PackageInfo packageInfo = null;
				try {
					packageInfo = packageManager.getPackageInfo(
							activity.getPackageName(),
							PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException e) {
					if (processingForLogin) {
						FXCommonUtil.showDialog(null, FXCommonUtil
								.getShowMessage(activity, "E999910"),
								null, null,
								activity, null,
								null);
						activity.enableComponent(true);
					} else {
						// リトライ
						initRetryDialog = BaseUtil.showInitFailedRetryDialog(
								activity, FxApplicationInfo.this,
								FxApplicationInfo.this);
					}
					// Returning here matters, because packageInfo is still null and would
					// otherwise be read below.
					return;
				}
				String localAppVersion = packageInfo.versionName;
				String[] temp2 = localAppVersion.split("\\.");
				if (temp2.length != 3) {
					// 処理失敗の場合
					if (processingForLogin) {
						FXCommonUtil.showDialog(
								null,
								FXCommonUtil.getShowMessage(activity,
										"E999910"), null, null,
								activity, null, null);
						activity.enableComponent(true);
					} else {
						// リトライ
						initRetryDialog = BaseUtil.showInitFailedRetryDialog(
								activity, FxApplicationInfo.this,
								FxApplicationInfo.this);
					}
				} else {
					// Only major and minor are compared and the third part is ignored: remote
					// 2.3.0 against installed 2.2.9 gives 3 > 2 and asks for a version-up, while
					// remote 2.2.5 against installed 2.2.0 does not.
					int remoteMajor = Integer.parseInt(temp[0]);
					int remoteMinor = Integer.parseInt(temp[1]);
					int localMajor = Integer.parseInt(temp2[0]);
					int localMinor = Integer.parseInt(temp2[1]);
					if (remoteMajor > localMajor
							|| (remoteMajor == localMajor && remoteMinor > localMinor)) {
						// バージョンアップが必要
						this.needMoveToMarket = true;
						// The flag set just above lets onClick open the store only once for this
						// dialog.
						versionUpDialog = FXCommonUtil.showDialog(null,
								FXCommonUtil.getShowMessage(activity,
										"versionup_required"),
								null, null,
								activity, this,
								null);
					} else {
						// バージョンアップ不要
						if (processingForLogin
								&& remoteFileInfo.isLoginReject()) {
							// ログイン拒否の場合
							needAppFinishDialog = FXCommonUtil.showDialog(null,
									FXCommonUtil.getShowMessage(activity,
											"system_maintenance"),
									null, null, activity,
									FxApplicationInfo.this,
									null);
							activity.enableComponent(true);
						} else {
							// Login rejection is only checked on the login path, so on the
							// start-up path the flow continues here even if the file rejects
							// logins.
							if (processingForLogin) {
								activity.loginAfterRemoteFileLoaded();
							} else {
								// Without a banner URL, start-up finishes at once with a null
								// banner; otherwise the banner task finishes it later through
								// processAfterBannerDownloaded.
								if (StringUtil.isEmptyIgnoreNull(remoteFileInfo.getBannerUrl()))
								{
									// バナー配信URLが存在しない場合
									activity.processAfterInitSucceeded(null);
								} else {
									// バナー情報ダウンロード
									this.bannerDownloadTask = new LoginBannerDownloadTask(remoteFileInfo.getBannerUrl(), timeout);
									bannerDownloadTask.execute();
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * バナー情報ダウンロード完了後処理
	 *
	 * @param banner
	 *            バナー配信画像
	 */
	public void processAfterBannerDownloaded(Drawable banner) {
		this.bannerDownloadTask = null;
		// The banner may be null when the download failed or the URL was empty; it is passed on
		// either way.
		activity.processAfterInitSucceeded(banner);
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * android.content.DialogInterface.OnClickListener#onClick(android.content
	 * .DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dialogs are matched by reference against the stored fields, so a click on any other
		// dialog does nothing.
		if (dialog == versionUpDialog) {
			// バージョンアップ
			if (needMoveToMarket) {
				// The flag is cleared before leaving, so a repeated click on the same dialog does
				// not open the store again.
				this.needMoveToMarket = false;
				FXCommonUtil.moveToWeb(activity, remoteFileInfo.getAppStoreUrl());

				if (processingForLogin){
					activity.enableComponent(true);
				} else {
					activity.back();
				}
			}
		} else if (dialog == initRetryDialog) {
			// Here -1 is DialogInterface.BUTTON_POSITIVE, which ends the screen, and -2 is
			// BUTTON_NEGATIVE, which starts a new load in start-up mode.
			if (which == -1) {
				// 終了
				activity.back();
			} else if (which == -2) {
				// リトライ
				FxApplicationInfo.getInstance().loadApplicationInfo(activity,
						false);
			}
		} else if (dialog == needAppFinishDialog) {
			// アプリを終了させる
			activity.back();
		}
	}

	/**
	 * オーバルニュースURL取得
	 *
	 * @return ニュースURL
	 */
	public String getOvalNewsUrl() {
		// This getter and the ones below read remoteFileInfo, which is null until a load has
		// succeeded.
		return remoteFileInfo.getOvalNewsUrl();
	}

	/**
	 * マニュアルURL取得
	 *
	 * @return マニュアルURL
	 */
	public String getManualUrl() {
		return remoteFileInfo.getManualUrl();
	}

	/**
	 * ブログURL取得
	 *
	 * @return ブログURL
	 */
	public String getBlogUrl() {
		return remoteFileInfo.getBlogUrl();
	}

	/**
	 * 経済指標カレンダーURL取得
	 *
	 * @return 経済指標カレンダーURL
	 */
	public String getCalendarUrl() {
		return remoteFileInfo.getCalendarUrl();
	}

	/**
	 * 月曜の開始時刻取得
	 *
	 * @return 月曜の開始時刻
	 */
	public String getMonStartTime() {
		return remoteFileInfo.getMonStartTime();
	}

	/**
	 * 月曜の終了時刻取得
	 *
	 * @return 月曜の終了時刻
	 */
	public String getMonEndTime() {
		return remoteFileInfo.getMonEndTime();
	}

	/**
	 * 火曜の開始時刻取得
	 *
	 * @return 火曜の開始時刻
	 */
	public String getTueStartTime() {
		return remoteFileInfo.getTueStartTime();
	}

	/**
	 * 火曜の終了時刻取得
	 *
	 * @return 火曜の終了時刻
	 */
	public String getTueEndTime() {
		return remoteFileInfo.getTueEndTime();
	}

	/**
	 * 水曜の開始時刻取得
	 *
	 * @return 水曜の開始時刻
	 */
	public String getWedStartTime() {
		return remoteFileInfo.getWedStartTime();
	}

	/**
	 * 水曜の終了時刻取得
	 *
	 * @return 水曜の終了時刻
	 */
	public String getWedEndTime() {
		return remoteFileInfo.getWedEndTime();
	}

	/**
	 * 木曜の開始時刻取得
	 *
	 * @return 木曜の開始時刻
	 */
	public String getThuStartTime() {
		return remoteFileInfo.getThuStartTime();
	}

	/**
	 * 木曜の終了時刻取得
	 *
	 * @return 木曜の終了時刻
	 */
	public String getThuEndTime() {
		return remoteFileInfo.getThuEndTime();
	}

	/**
	 * 金曜の開始時刻取得
	 *
	 * @return 金曜の開始時刻
	 */
	public String getFriStartTime() {
		return remoteFileInfo.getFriStartTime();
	}

	/**
	 * 金曜の終了時刻取得
	 *
	 * @return 金曜の終了時刻
	 */
	public String getFriEndTime() {
		return remoteFileInfo.getFriEndTime();
	}

	/**
	 * 土曜の開始時刻取得
	 *
	 * @return 土曜の開始時刻
	 */
	public String getSatStartTime() {
		return remoteFileInfo.getSatStartTime();
	}

	/**
	 * 土曜の終了時刻取得
	 *
	 * @return 土曜の終了時刻
	 */
	public String getSatEndTime() {
		return remoteFileInfo.getSatEndTime();
	}

	/**
	 * サマータイムの土曜の開始時刻取得
	 *
	 * @return サマータイムの土曜の開始時刻
	 */
	public String getSatStartTimeSummer() {
		return remoteFileInfo.getSatStartTimeSummer();
	}

	/**
	 * サマータイムの土曜の終了時刻取得
	 *
	 * @return サマータイムの土曜の終了時刻
	 */
	public String getSatEndTimeSummer() {
		return remoteFileInfo.getSatEndTimeSummer();
	}

	/**
	 * サーバのURL取得
	 *
	 * @return サーバのURL
	 */
	public String getServerBaseUrl() {
		return remoteFileInfo.getServerBaseUrl();
	}

	/**
	 * ウェブリッチ用URL取得
	 *
	 * @return ウェブリッチ用URL
	 */
	public String getWebRichUrl() {
		return remoteFileInfo.getWebRichUrl();
	}

	/**
	 * fileタスク退避
	 *
	 * @return task
	 */
	public VersionControlFileDownloadTask getTask() {
		return task;
	}

	/**
	 * 出金ＵＲＬ取得
	 *
	 * @return 出金ＵＲＬ
	 */
	public String getWithdrawalUrl() {
		return remoteFileInfo.getWithdrawalUrl();
	}

	/**
	 * ホームページＵＲＬ取得
	 *
	 * @return ホームページＵＲＬ
	 */
	public String getHomePageUrl() {
		return remoteFileInfo.getHomePageUrl();
	}

	/**
	 * オーバルチャートベースURL取得
	 *
	 * @return オーバルチャートベースURL
	 */
	public String getOvalChartBaseUrl() {
		return remoteFileInfo.getOvalChartBaseUrl();
	}

	/**
	 * オーバルチャートホスト名取得
	 *
	 * @return オーバルチャートホスト名
	 */
	public String getOvalChartRealHost() {
		return remoteFileInfo.getOvalChartRealHost();
	}

	/**
	 * オーバルチャートポート番号取得
	 *
	 * @return オーバルチャートポート番号
	 */
	public String getOvalChartRealPort() {
		return remoteFileInfo.getOvalChartRealPort();
	}

	/**
	 * バナーダウンロードタスク取得
	 *
	 * @return バナーダウンロードタスク
	 */
	public LoginBannerDownloadTask getBannerDownloadTask() {
		return bannerDownloadTask;
	}

	/**
	 * バナー配信URL取得 
	 * 
	 * @return バナー配信URL
	 */
	public String getBannerTransferUrl() {
		return remoteFileInfo.getBannerTransferUrl();
	}

}
