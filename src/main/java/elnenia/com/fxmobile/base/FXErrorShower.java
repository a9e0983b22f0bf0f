/*
 * Chooses how each error reported by the client agent is shown, and reports back once the user has
 * dealt with it. showError drops errors while the low-memory alert is up. It acknowledges at once
 * when no screen can host a dialog. Otherwise it branches on the error code and domain to a
 * low-memory dialog, an app-closing maintenance dialog, an immediate acknowledgement or a message
 * dialog. Message dialogs are stored in a map with their exception, and onDismiss goes through
 * removeError, which notifies the error manager and drops the entry. showError returns 1 when it
 * displayed something and 0 otherwise.
 */
package elnenia.com.fxmobile.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorManager;
import sinfo.clientagent.api.ClientAgentErrorShower;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.common.exceptions.SystemException;

public class FXErrorShower implements ClientAgentErrorShower,
		DialogInterface.OnDismissListener {

	// ベース画面
	private final Activity activity;

	private final Map<AlertDialog, SystemException> systemExceptinoMap = new HashMap<AlertDialog, SystemException>();

	public FXErrorShower(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int showError(ClientAgentErrorManager errorManager,
			SystemException systemException, ClientAgentErrorTypeEnum errorType,
			boolean isFatalError) {

		GlobalInfo ginfo = (GlobalInfo) this.activity.getApplication();
		// 低メモリアラートが表示されている場合
		AlertDialog lowMemoryDialog = ginfo.getLowMemoryDialog();
		// While the low-memory alert is showing, further errors are dropped with 0 and no
		// dismissal notice is sent.
		if (lowMemoryDialog != null && lowMemoryDialog.isShowing()) {
			return 0;
		}

		Activity currentActivity = ginfo.getCurrentActivity();
		// エラー表示を出す前に、画面又はアプリケーションが閉じられた場合
		// エラーを閉じたものとして通知する
		if (!BaseUtil.canShowDialog(currentActivity)) {
			// The error is acknowledged as dismissed at once, so the error manager does not wait
			// on a dialog that will never exist.
			errorManager.notifyErrorAlertDismissed(systemException);
			return 0;
		}

		int errorCode = systemException.getErrorCode();

		AlertDialog dialog = null;

		// 低メモリ
		if (errorCode == 29) {
			// The agent is stopped before the low-memory dialog opens; this dialog is not put in
			// the map, so its dismissal is not reported from this class.
			ClientAgentContainer.getInstance().getDefaultClientAgent().stop();
			BaseUtil.showLowMemoryDialog(currentActivity);
			return 1;
		}
		// サーバダウン
		else if ("jp.co.sinfo.ClientAgent.ErrorDomain".equals(systemException
				.getDomain())
				&& errorCode == 3
				&& Integer.parseInt((String) systemException
						.getUserInfo("statusCode")) == HttpURLConnection.HTTP_MOVED_TEMP) {
			// This branch runs when an agent-domain error carries HTTP status 302 in its
			// statusCode user info; the closing dialog is kept in GlobalInfo rather than in the
			// map.
			ginfo.setNeedFinishAppDialog(BaseUtil.showNeedFinishAppDialog(
					currentActivity, FXCommonUtil.getShowMessage(currentActivity,
							"system_maintenance")));
			return 1;
		} else if ("jp.co.sinfo.ClientAgent.ErrorDomain".equals(systemException.getDomain())
				&& errorCode == 20) {
			errorManager.notifyErrorAlertDismissed(systemException);
			return 0;
		}
		// エラーダイアログの表示
		else {
			String showErrMsg = getErrorMessage(errorType);
			boolean isNetworkFailure = errorManager
					.isNetworkFailure(systemException);
			if (isNetworkFailure) {
				ClientAgentContainer.getInstance().getDefaultClientAgent()
						.stop();
				//ログインアクティビティの場合はエラーダイアログを表示させる
				if(currentActivity instanceof FxLoginActivity){
					dialog = FXCommonUtil.showDialog(null, showErrMsg, null,
							null, currentActivity, null, null);
				} else {
					// A null dialog means nothing was shown, so dismissal is reported right away;
					// a shown dialog puts the app in the unconnected state.
					dialog = BaseUtil.showNetworkErrDialog(currentActivity, showErrMsg);
					if (dialog != null) {
						// 非接続状態に遷移
						ginfo.setBeingUnconnected(true);
					} else {
						errorManager.notifyErrorAlertDismissed(systemException);
					}
				}
			} else {
				dialog = FXCommonUtil.showDialog(null, showErrMsg, null, null, currentActivity,
						null, null);
			}
		}
		
		if (dialog != null) {
			dialog.setOnDismissListener(this);
			systemExceptinoMap.put(dialog, systemException);
			return 1;
		}

		return 0;
	}

	/**
	 * Network failures use message code E999901 and every other type uses E999910, both looked up
	 * through the base activity.
	 */
	private String getErrorMessage(ClientAgentErrorTypeEnum errorType) {
		String messageCode = null;
		if (errorType == ClientAgentErrorTypeEnum.NETWORK_FAILURE) {
			messageCode = "E999901";
		} else {
			messageCode = "E999910";
		}

		return FXCommonUtil.getShowMessage(this.activity, messageCode);
	}

	private void removeError(DialogInterface dialog) {
		if (dialog == null) {
			return;
		}

		SystemException systemException = systemExceptinoMap.get(dialog);
		// ダイアログは表示されたエラーの場合
		if (systemException != null) {
			// This uses the container's error manager rather than the one passed to showError;
			// removing the entry keeps a second dismissal from notifying twice.
			ClientAgentContainer.getInstance().getErrorManager()
					.notifyErrorAlertDismissed(systemException);
			systemExceptinoMap.remove(dialog);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		this.removeError(dialog);
	}


}
