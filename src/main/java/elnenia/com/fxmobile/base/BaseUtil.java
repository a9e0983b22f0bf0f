/*
 * Central helpers for the app's dialogs, progress bar, reply error parsing, logout and process
 * exit. The blocking dialogs (low memory, finish app, back to login, network error) are kept in
 * the GlobalInfo application object. DialogOnClickHandler finds the tapped dialog by comparing it
 * with those references, so each show method must store its dialog there. canShowDialog refuses a
 * new dialog while the low memory, finish app or back to login dialog is showing, and
 * closeAllDialog dismisses and forgets them unless the low memory dialog is up.
 * isReplyOkNotShowErr turns a server reply header into a ReplyHeaderInfo that tells the caller
 * whether to show an error, return to login or resend.
 */
package elnenia.com.fxmobile.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon.ReplyResultEnum;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.common.ModalBaseListActivity;
import elnenia.com.fxmobile.util.DialogOnKeyListernerImpl;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.util.StringUtil;

/**
 * ベースUtilクラス
 */
public class BaseUtil {

	/** 再要求エラーコード  */
    public static final String NEED_RE_REQUEST_ERR = "CG-02002";

	/**
	 * システム案内メッセージ処理
	 * 
	 * @param needToProcess 当該内容を処理する場合true
	 */
	public static void processNoticeMessage(boolean needToProcess) {
		// ClientAgentの取得
		ClientAgent ca = ClientAgentContainer.getInstance().getDefaultClientAgent();

		// The handler is registered and removed by the same message code.
		if (needToProcess) {
			ca.addMessageHandler("system_notification", new GloableNoticeHandler());
		} else {
			ca.removeMessageHandlersByCode("system_notification");
		}
	}

	/**
	 * 初期化エラー画面再起動表示
	 * 
	 * @param activity activity
	 * @param cb1 ボタン１のタップイベント
	 * @param cb2 ボタン２のタップイベント
	 */
	public static AlertDialog showInitFailedRetryDialog(
			Activity activity,
			DialogInterface.OnClickListener cb1,
			DialogInterface.OnClickListener cb2) {

		// ＯＫボタン
		final String ok = "再実行";

		// キャンセルボタン
		final String cancel = "キャンセル";

		// 初期化エラーメッセージ
		final String message = "initialize_failed";

		// The message text is looked up by the key "initialize_failed". The first label goes with
		// cb1 and the second with cb2.
		return FXCommonUtil.showDialog(
				null,
				FXCommonUtil.getShowMessage(activity, message),
				ok,
				cancel,
				activity,
				cb1,
				cb2);
	}

	/**
	 * ログアウトが必要なエラーダイアログ表示
	 * 
	 * @param activity 現在のActivity
	 * @param messageCode 表示メッセージ
	 */
	public static void showNeedBackToLoginDialog(Activity activity, String messageCode) {
		// ダイアログが表示することはできない場合
		if (!canShowDialog(activity)) {
			// Nothing is shown while the activity is finishing or another blocking dialog is up.
			return;
		}

		// メッセージがある場合、ダイアログ表示
		if (!StringUtil.isEmptyIgnoreNull(messageCode)) {
			// messageCode is used as the message text itself. With both labels null, showDialog
			// falls back to a single "OK" positive button.
			AlertDialog dialog = BaseUtil.showDialog(
					null,
					messageCode,
					null,
					null,
					activity,
					new DialogOnClickHandler(activity),
					null);

			GlobalInfo g = (GlobalInfo) activity.getApplication();
			// Storing the dialog lets DialogOnClickHandler log out when it is tapped, and lets
			// canShowDialog block other dialogs while it shows.
			g.setNeedBackToLoginDialog(dialog);
		}
	}

	/**
	 * 終了が必要なエラーダイアログ表示
	 * 
	 * @param activity 現在のActivity
	 * @param messageCode 表示メッセージ
	 * @return ダイアログ
	 */
	public static AlertDialog showNeedFinishAppDialog(Activity activity, String messageCode) {
		// ダイアログが表示することはできない場合
		if (!canShowDialog(activity)) {
			// Returns null both when blocked and when messageCode is empty.
			return null;
		}

		// メッセージがある場合、ダイアログ表示
		if (!StringUtil.isEmptyIgnoreNull(messageCode)) {
			AlertDialog dialog = BaseUtil.showDialog(
					null,
					messageCode,
					null,
					null,
					activity,
					new DialogOnClickHandler(activity),
					null);

			GlobalInfo g = (GlobalInfo) activity.getApplication();
			// When tapped, DialogOnClickHandler matches this reference and calls finishApp.
			g.setNeedFinishAppDialog(dialog);

			return dialog;
		}

		return null;
	}

	/**
	 * ダイアログ表示タイミングにより、ダイアログが表示できるかどうか判断する
	 * 
	 * @param activity activity
	 * @return ダイアログが可能な場合、true
	 */
	public static boolean canShowDialog(Activity activity) {

		if (activity == null || activity.isFinishing()) {
			return false;
		}

		// Casting assumes the application class is GlobalInfo, as it does everywhere in this
		// class.
		GlobalInfo g = (GlobalInfo) activity.getApplication();

		// 低メモリダイアログ
		AlertDialog lowMemoryDialog = g.getLowMemoryDialog();
		// The network error dialog is not checked here; showNetworkErrDialog checks it separately.
		if (lowMemoryDialog != null && lowMemoryDialog.isShowing()) {
			return false;
		}

		// アプリ終了ダイアログ
		AlertDialog needFinishAppDialog = g.getNeedFinishAppDialog();
		if (needFinishAppDialog != null && needFinishAppDialog.isShowing()) {
			return false;
		}

		// ログアウトダイアログ
		AlertDialog needBackToLoginDialog = g.getNeedBackToLoginDialog();
		if (needBackToLoginDialog != null && needBackToLoginDialog.isShowing()) {
			return false;
		}

		return true;
	}

	/**
	 * サーバからのResponseメッセージチェック
	 * 
	 * @param activity 画面
	 * @param reply サーバから返したメッセージ
	 * @return チェック結果
	 */
	public static ReplyHeaderInfo isReplyOkNotShowErr(Activity activity, ClientAgentMessage reply) {
		// 戻り値
		ReplyHeaderInfo info = new ReplyHeaderInfo();

		// レスポンスヘッダ
		ClientAgentMessageHeader header = reply.getHeader();

		// サーバからのステータス(OK/NG)
		String status = (String)header.getFieldValue("status");

		// サーバからNGステータスの場合
		if (StringUtil.equals("NG", status) && header.getFieldValue("errorInfoList") != null) {

			// エラ情報リスト
			@SuppressWarnings("unchecked")
			List<MappedRecordData> errorInfoList = (List<MappedRecordData>) header.getFieldValue("errorInfoList");

			// 第２階層のエラーが存在する場合
			boolean hasErr2 = false;
			// 第２階層のエラーメッセージ
			String err2Msg = null;

			// 第３階層のエラーが存在する場合
			boolean hasErr3 = false;
			// 第３階層のエラーメッセージ
			String err3Msg = err2Msg;
			// 第３階層のエラーコード
			String err3Code = null;

			// エラー情報処理
			for (MappedRecordData oneErr : errorInfoList) {
				// エラーコード
				String err4Code = (String)oneErr.getFieldValue("errorCode");
				// エラーレベル
				String errLevelType = (String)oneErr.getFieldValue("errorLevelType");
				// エラーメッセージ
				String errMsg = (String)oneErr.getFieldValue("errorMessage");
				// replaceAll takes a regex, but these tags contain no special characters, so they
				// match literally.
				errMsg = errMsg.replaceAll("<br>", "\n");
				errMsg = errMsg.replaceAll("<br/>", "\n");
				errMsg = errMsg.replaceAll("<BR>", "\n");
				errMsg = errMsg.replaceAll("<BR/>", "\n");

				// 第４階層のエラーレベルの場合
				if (StringUtil.equals(errLevelType, "4")) {

					// NGステータス
					info.setResult(ReplyResultEnum.HAS_ERR);
					// ログアウト
					info.setNeedBackToLogin(true);
					// エラーメッセージ
					info.setErrMsg(errMsg);

					// A level 4 entry ends parsing at once, and later entries are ignored.
					// Example: entries [level 3, level 4 "M"] give HAS_ERR, return to login and
					// message "M".
					return info;
				} else if (StringUtil.equals(errLevelType, "3")) {
					// Only the first level 3 entry supplies the message and code. err3Code is
					// shared with the level 2 branch, which also writes it on its first entry.
					hasErr3 = true;
					if (err3Msg == null) {
						// 初回エラーメッセージ
						err3Msg = errMsg;
						err3Code = err4Code;
					}
					// ログアウトが必要なエラーコード
					if (StringUtil.equals(err4Code, "CG-02001")
							|| StringUtil.equals(err4Code, "CG-02004")
							|| StringUtil.equals(err4Code, "NH-02000")
							|| StringUtil.equals(err4Code, "CG-02003")) {

						// errMsg starts as "", so the first logout code always sets the message
						// and later ones keep it. CG-02003 shows a local string resource instead
						// of the server text.
						info.setNeedBackToLogin(true);

						if (StringUtil.isEmptyIgnoreNull(info.getErrMsg())) {
							if (StringUtil.equals(err4Code, "CG-02003")) {
								errMsg = activity.getString(R.string.cg_02003_msg);
							}
							info.setErrMsg(errMsg);
							err3Code = null;
						}
					}
				} else if (StringUtil.equals(errLevelType, "2")) {
					// Level 2 follows the same rule, and only NH-02000 forces a return to login.
					hasErr2 = true;
					if (err2Msg == null) {
						// 初回エラーメッセージ
						err2Msg = errMsg;
						err3Code = err4Code;
					}

					// ログアウトが必要なエラーコード
					if (StringUtil.equals(err4Code, "NH-02000")) {

						info.setNeedBackToLogin(true);
						if (StringUtil.isEmptyIgnoreNull(info.getErrMsg())) {
							info.setErrMsg(errMsg);
							err3Code = null;
						}

					}
				}

			}

			// 既存のエラーの場合
			if (hasErr3) {
				// Level 3 wins over level 2, and a message set by a logout code is kept over
				// err3Msg.
				if (!info.isNeedBackToLogin()) {
					info.setErrMsg(err3Msg);

					// A resend is flagged only when err3Code is CG-02002 and no logout applies.
					// Example: a single level 3 entry "CG-02002" gives HAS_ERR, its message, and
					// needReRequest true.
					if (StringUtil.equals(err3Code, NEED_RE_REQUEST_ERR)) {
						info.setNeedReRequest(true);
					}
				}
				info.setResult(ReplyResultEnum.HAS_ERR);
			} else if (hasErr2) {
				if (!info.isNeedBackToLogin()) {
					info.setErrMsg(err2Msg);
				}

				info.setResult(ReplyResultEnum.HAS_ERR);
			}
		}

		// If the status is not NG, there is no list, or no entry has level 2, 3 or 4, the result
		// stays OK with an empty message.
		return info;
	}

	/**
	 * アプリを終了する
	 * 
	 * @param activity 現在進行中のactivity
	 */
	public static void finishApp(Activity activity) {

		// Dialogs and modal screens are closed before the tab and login screens are finished.
		// killProcess on the app's own pid then ends the process.
		closeModalAndDialog(activity);

		GlobalInfo g = (GlobalInfo) activity.getApplication();

		// タブ画面とログイン画面を終了する
		TabScreenActivity tab = g.getTabScreenActivity();
		if (tab != null) {
			tab.finish();
		}
		if (g.getLoginActivity() != null) {
			g.getLoginActivity().finish();
		}

		// プラットフォーム終了
		Process.killProcess(Process.myPid());
	}

	/**
	 * ログアウトする
	 * 
	 * @param activity 現在進行中のactivity
	 * @param backToLogin ログイン画面に戻るかどうか
	 */
	public static void logout(Activity activity, boolean backToLogin) {

		// API 21, 22の場合、アプリを終了する
		if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
			// ClientAgent停止
			ClientAgent ca = ClientAgentContainer.getInstance().getDefaultClientAgent();
			ca.stop();

			finishApp(activity);
		} else {
			// ClientAgent停止
			ClientAgent ca = ClientAgentContainer.getInstance().getDefaultClientAgent();
			ca.stop();

			// With backToLogin false, the agent is stopped and the screens are left as they are.
			if (backToLogin) {
				closeModalAndDialog(activity);

				GlobalInfo g = (GlobalInfo) activity.getApplication();

				// ログイン画面に戻る
				if (g.getTabScreenActivity() != null) {
					TabScreenActivity tab = g.getTabScreenActivity();
					// 0 equals Activity.RESULT_CANCELED.
					tab.setResult(0);
					tab.finish();
				}
				g.getLoginActivity().enableComponent(true);
			}
		}
	}


	/**
	 * アプリを終了する(メニューから)
	 *
	 * @param activity 画面
	 * @param backToLogin ログイン画面に戻るかどうか
	 */
	public static void logoutFromMenu(final Activity activity, final boolean backToLogin) {
		// The application context is used only for string lookup; the dialog itself is built on
		// the activity.
		final Context ctx = activity.getApplicationContext();

		// ダイアログ
		DialogOnClickHandler dialogOnClickHandler = new DialogOnClickHandler(activity) {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The base handler runs first and matches the dialog against the GlobalInfo
				// references; the extra stop and exit happen only for BUTTON_NEGATIVE.
				super.onClick(dialog, which);

				if (which == DialogInterface.BUTTON_NEGATIVE) {

					// ClientAgent停止
					ClientAgent ca = ClientAgentContainer.getInstance().getDefaultClientAgent();
					ca.stop();

					BaseUtil.finishApp(activity);
				}
			}
		};

		AlertDialog alertDialog = FXCommonUtil.showDialog(
				null,
				ctx.getString(R.string.confirm_finish_app),
				ctx.getString(R.string.yes),
				ctx.getString(R.string.no),
				activity,
				dialogOnClickHandler,
				null);

		GlobalInfo g = (GlobalInfo) activity.getApplication();
		// Storing the dialog makes canShowDialog block other dialogs while the confirmation is
		// showing, and lets closeAllDialog dismiss it.
		g.setNeedFinishAppDialog(alertDialog);
	}

	/**
	 * モーダル画面と現在表示しているダイアログを閉じる
	 * 
	 * @param activity 画面
	 */
	public static void closeModalAndDialog(Activity activity) {
		// 表示ダイアログを消す
		closeAllDialog(activity);

		GlobalInfo g = (GlobalInfo) activity.getApplication();

		// Modal画面を終了する
		for (Activity ac : g.getModalActivityList()) {
			// Null entries and screens already finishing are skipped. The list is cleared
			// afterwards, so a later call does not finish them again.
			if (ac != null && !ac.isFinishing()) {
				ac.finish();
			}
		}

		// リスト　Modal画面をクリア
		g.getModalActivityList().clear();
	}

	/**
	 * 全てのダイアログを閉じる
	 * 
	 * @param activity 画面
	 */
	public static void closeAllDialog(Activity activity) {
		GlobalInfo g = (GlobalInfo) activity.getApplication();

		// 低メモリの場合、処理しない
		AlertDialog lowMemoryDialog = g.getLowMemoryDialog();
		// While the low memory dialog is showing, nothing is dismissed and every reference is
		// kept.
		if (lowMemoryDialog != null && lowMemoryDialog.isShowing()) {
			return;
		}

		// アプリ終了ダイアログ
		dismissDialog(g.getNeedFinishAppDialog());
		g.setNeedFinishAppDialog(null);

		// ログアウトダイアログ
		dismissDialog(g.getNeedBackToLoginDialog());
		g.setNeedBackToLoginDialog(null);

		// ネットワークエラーダイアログ
		dismissDialog(g.getNetworkErrDialog());
		g.setNetworkErrDialog(null);

		// 現在のActivity
		Activity currAc = g.getCurrentActivity();
		// The per-screen dialog is chosen by the current activity's type; other screen types keep
		// their dialogs.
		if (currAc instanceof TabScreenActivity) {
			dismissDialog(g.getTabDialog());
			g.setTabDialog(null);
		} else if (currAc instanceof ModalBaseActivity) {
			ModalBaseActivity modal = (ModalBaseActivity) currAc;
			dismissDialog(modal.getDialog());
			modal.setDialog(null);
		} else if (currAc instanceof ModalBaseListActivity) {
			ModalBaseListActivity modalList = (ModalBaseListActivity) currAc;
			dismissDialog(modalList.getDialog());
			modalList.setDialog(null);
		}
	}

	/**
	 * ダイアログを消す
	 *
	 * @param dialog ダイアログ
	 */
	public static void dismissDialog(AlertDialog dialog) {
		// The dialog is dismissed only if it is showing and its owner activity is set and not
		// finishing; otherwise it is left as is.
		if (dialog != null && dialog.isShowing()) {

			Activity activity = dialog.getOwnerActivity();

			if (activity != null && !activity.isFinishing()) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * プログレスバーの状態を変更する
	 * 
	 * @param activity 画面
	 * @param show 表示の場合、true
	 */
	public static void displayProgressBar(Activity activity, boolean show) {
		// The current activity recorded in GlobalInfo is used, not the activity passed in.
		Activity currAc = ((GlobalInfo) activity.getApplication()).getCurrentActivity();

		if (currAc == null || currAc.isFinishing()) {
			return;
		}

		// プログレスバー
		AlertDialog progressBar = null;

		// タブ画面の場合
		boolean isTab = (currAc instanceof TabScreenActivity);

		if (isTab) {
			progressBar = ((TabScreenActivity) currAc).getProgressBarDialog();
		} else if (currAc instanceof ModalBaseActivity) {
			progressBar = ((ModalBaseActivity) currAc).getProgressBarDialog();
		} else if (currAc instanceof ModalBaseListActivity) {
			progressBar = ((ModalBaseListActivity) currAc).getProgressBarDialog();
		}

		// プログレスバーを表示する場合
		if (show) {
			// Each screen caches one progress dialog and reuses it on later calls.
			if (progressBar != null) {
				progressBar.show();
			} else {
				// A non-cancelable dialog is shown, and its content is then replaced by
				// layout_progress_bar.
				AlertDialog.Builder dLagBldr = new AlertDialog.Builder(currAc);
				dLagBldr.setOnKeyListener(new DialogOnKeyListernerImpl());
				dLagBldr.setCancelable(false);
				AlertDialog d = dLagBldr.show();
				d.setOwnerActivity(currAc);

				LayoutInflater lay = currAc.getLayoutInflater();
				View v = lay.inflate(R.layout.layout_progress_bar, null);
				// The empty listener swallows taps on the progress view.
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// nothing
					}
				});
				d.setContentView(v);

				// The dialog is cached on the screen so later calls can reuse or dismiss it.
				if (isTab) {
					((TabScreenActivity) currAc).setProgressBarDialog(d);
				} else if (currAc instanceof ModalBaseActivity) {
					((ModalBaseActivity) currAc).setProgressBarDialog(d);
				} else if (currAc instanceof ModalBaseListActivity) {
					((ModalBaseListActivity) currAc).setProgressBarDialog(d);
				}
			}
		} else {
			// Hiding only dismisses the dialog; the cached instance stays for the next show.
			if (progressBar != null && progressBar.isShowing()) {
				progressBar.dismiss();
			}
		}
	}

	/**
	 * 低メモリダイアログ表示
	 *
	 * @param activity 画面
	 */
	public static void showLowMemoryDialog(Activity activity) {
		GlobalInfo g = (GlobalInfo) activity.getApplication();

		Activity ac = g.getCurrentActivity();
		if (ac != null && !ac.isFinishing()) {
			// The dialog is built on the current activity. When tapped, DialogOnClickHandler
			// matches it as the low memory dialog and calls finishApp.
			AlertDialog dLg = BaseUtil.showDialog(
					null,
					FXCommonUtil.getShowMessage(activity, "low_memory"),
					null,
					null,
					ac,
					new DialogOnClickHandler(ac),
					null);

			// Stored even when showDialog returned null.
			g.setLowMemoryDialog(dLg);
		}
	}

	/**
	 * ダイアログ表示
	 * 
	 * @param title	タイトル
	 * @param message	メッセージ
	 * @param btn1LabelID	１つ目ボタンのラベル
	 * @param btn2LabelID	２つ目ボタンのラベル
	 * @param ac		スタートアクティビティ
	 * @param hdl1		１つ目ボタンのタップイベント
	 * @param hdl2		２つ目ボタンのタップイベント
	 * @return 表示されるDialog
	 */
	public static AlertDialog showDialog(
			String title,
			String message,
			String btn1LabelID,
			String btn2LabelID,
			Activity ac,
			DialogInterface.OnClickListener hdl1,
			DialogInterface.OnClickListener hdl2) {

		AlertDialog alertDialog = null;

		// A null or finishing activity yields null.
		if (!(ac == null || ac.isFinishing())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ac);

			builder.setTitle(title)
			.setMessage(message);

			// ボタンのラベルが空の場合
			if (StringUtil.isEmptyIgnoreNull(btn1LabelID)) {
				btn1LabelID = "OK";
			}

			// With one label, it becomes the positive button with hdl1. With two, btn2 becomes
			// positive with hdl2 and btn1 negative with hdl1. Example: showNetworkErrDialog's
			// reconnect label becomes positive and its finish label negative.
			if (StringUtil.isEmptyIgnoreNull(btn2LabelID)) {
				// １つ目のボタン
				builder.setPositiveButton(btn1LabelID, hdl1);
			} else {
				builder.setPositiveButton(btn2LabelID, hdl2);
				// １つ目のボタン
				builder.setNegativeButton(btn1LabelID, hdl1);
			}

			builder.setOnKeyListener(new DialogOnKeyListernerImpl());
			// Back key handling is left to DialogOnKeyListernerImpl, since the dialog cannot be
			// cancelled.
			builder.setCancelable(false);

			AlertDialog dLag = builder.create();

			// dismissDialog needs the owner activity set before it will dismiss this dialog.
			dLag.setOwnerActivity(ac);

			dLag.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dia) {
					if (dia != null) {
						// The button styling is applied in onShow, once the buttons exist.
						FXCommonUtil.setCustomDialogButton((AlertDialog) dia);
					}
				}
			});

			try {
				// If show throws, null is returned, and callers then store null.
				dLag.show();
				alertDialog = dLag;
			} catch (Exception ex) {
				// 表示できない場合、nullを返す
			}
		}

		return alertDialog;
	}

	/**
	 * ネットワークエラーダイアログ表示
	 * 
	 * @param activity activity
	 * @param errMsg エラーメッセージ
	 * @return ダイアログ
	 */
	public static AlertDialog showNetworkErrDialog(Activity activity, String errMsg) {
		// ダイアログが表示することはできない場合
		if (!canShowDialog(activity)) {
			return null;
		}

		GlobalInfo g = (GlobalInfo) activity.getApplication();

		// 既に表示したことは、処理しない
		AlertDialog networkErrDialog = g.getNetworkErrDialog();
		// Only one network error dialog is shown at a time.
		if (networkErrDialog != null && networkErrDialog.isShowing()) {
			return null;
		}

		// プログレスバーを消す
		displayProgressBar(activity, false);

		// ダイアログタップイベント
		DialogOnClickHandler dialogOnClickHandler = new DialogOnClickHandler(activity);

		// ネットワークエラーダイアログ
		AlertDialog dLg = BaseUtil.showDialog(
				null,
				StringUtil.isEmptyIgnoreNull(errMsg) ? FXCommonUtil.getShowMessage(activity, "E999901") : errMsg,
				activity.getString(R.string.app_finish),
				activity.getString(R.string.reconnect),
				activity,
				dialogOnClickHandler,
				dialogOnClickHandler);

		// Stored so DialogOnClickHandler can route its two buttons and
		// ClientAgentListenerImpl.onConnected can dismiss it.
		g.setNetworkErrDialog(dLg);
		return dLg;
	}

	/**
	 * onCreate check
	 * 
	 * @param activity activity
	 * @param savedInstanceState onCreateの第一パラメータ
	 * @return 低メモリから復帰されていない場合、true
	 */
	public static boolean onCreateCheck(Activity activity, Bundle savedInstanceState) {
		// Runs only when the saved state carries lowMemory set to true.
		if (savedInstanceState != null && savedInstanceState.getBoolean("lowMemory", false)) {
			// 低メモリをセットする
			GlobalInfo g = (GlobalInfo) activity.getApplication();
			g.setHasEnoughMem(false);

			// ActivityManager
			ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
			// If the service is unavailable, memoryInfo keeps its defaults, lowMemory is false,
			// and the process is ended.
			if (activityManager != null) {
				activityManager.getMemoryInfo(memoryInfo);
			}

			// 低メモリダイアログ
			if (memoryInfo.lowMemory) {
				// 低メモリ表示
				showLowMemoryDialog(activity);
			} else {
				// プラットフォーム終了
				activity.finish();
				Process.killProcess(Process.myPid());
			}

			// false tells the caller to stop its normal onCreate work.
			return false;
		}

		return true;
	}

	/**
	 * レスポンスヘッダ情報
	 */
	public static class ReplyHeaderInfo{
		/** サーバからのステータス情報 */
		private ReplyResultEnum result = ReplyResultEnum.OK;
		/** ログインに戻る必要による場合 */
		private boolean needBackToLogin = false;
		/** 再要求の必要による場合 */
		private boolean needReRequest = false;
		/** エラーに対応するメッセージ */
		private String errMsg = "";

		/**
		 * Gets the value of the result property.
		 *
		 * @return サーバからのステータス情報
		 */
		public ReplyResultEnum getResult() {
			return result;
		}

		/**
		 * Sets the value of the result property.
		 *
		 * @param result サーバからのステータス情報
		 */
		public void setResult(ReplyResultEnum result) {
			this.result = result;
		}

		/**
		 * Gets the value of the errMsg property.
		 *
		 * @return エラーに対応するメッセージ
		 */
		public String getErrMsg() {
			return errMsg;
		}

		/**
		 * Sets the value of the errMsg property.
		 *
		 * @param errMsg エラーに対応するメッセージ
		 */
		public void setErrMsg(String errMsg) {
			this.errMsg = errMsg;
		}

		/**
		 * Gets the value of the needBackToLogin property.
		 *
		 * @return ログインに戻る必要による場合
		 */
		public boolean isNeedBackToLogin() {
			return needBackToLogin;
		}

		/**
		 * Sets the value of the needBackToLogin property.
		 *
		 * @param needBackToLogin ログインに戻る必要による場合
		 */
		public void setNeedBackToLogin(boolean needBackToLogin) {
			this.needBackToLogin = needBackToLogin;
		}

		/**
		 * Gets the value of the needReRequest property.
		 *
		 * @return 再要求の必要による場合
		 */
		public boolean isNeedReRequest() {
			return needReRequest;
		}

		/**
		 * Sets the value of the needReRequest property.
		 *
		 * @param needReRequest 再要求の必要による場合
		 */
		public void setNeedReRequest(boolean needReRequest) {
			this.needReRequest = needReRequest;
		}
	}
}
