package elnenia.com.fxmobile.base;

import android.app.Activity;

import java.util.Map;

import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.common.ModalBaseListActivity;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentListener;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.FileDownloadInfo;
import sinfo.clientagent.api.RemoteVersionNumberInfo;
import sinfo.common.exceptions.SystemException;

/**
 * Handles client agent callbacks for one activity. Only onConnected and onError act; the others do
 * nothing. After a connection loss flagged in GlobalInfo, onConnected clears the flag, hides the
 * network error dialog and the progress bar, and asks the current screen to resend its request.
 * onError passes the exception to the container's error manager.
 */
public class ClientAgentListenerImpl implements ClientAgentListener {

	// 対象のActivity
	private final Activity activity;

	/**
	 * コンストラクタ
	 *
	 * @param activity activity
	 */
	public ClientAgentListenerImpl(Activity activity) {
		// The activity is used to reach GlobalInfo and to hide the progress bar.
		this.activity = activity;
	}

	@Override
	public void onAllStartupProcessCompleted(ClientAgent clientAgent, Map<String, Object> results) {
	}

	@Override
	public void onConnected(ClientAgent clientAgent) {

		GlobalInfo g = (GlobalInfo) activity.getApplication();

		// ネットワークエラーになる場合
		if (g.isBeingUnconnected()) {
			// The flag is cleared first, so only the first connect after a loss triggers a resend.
			g.setBeingUnconnected(false);

			// ダイアログ消す
			BaseUtil.dismissDialog(g.getNetworkErrDialog());

			// プログレスバーを消す
			BaseUtil.displayProgressBar(activity, false);

			// コネクション接続された後、再リクエストを送る
			Activity currentActivity = g.getCurrentActivity();
			// Only tab and modal screens resend; any other current screen does not.
			if (currentActivity instanceof TabScreenActivity) {
				((TabScreenActivity) currentActivity).reRequest();
			} else if (currentActivity instanceof ModalBaseActivity) {
				((ModalBaseActivity) currentActivity).reRequest();
				// Modal系の画面の場合
			} else if (currentActivity instanceof ModalBaseListActivity) {
				((ModalBaseListActivity) currentActivity).reRequest();
			}
		}
	}

	@Override
	public void onError(ClientAgent clientAgent, SystemException ex) {
		ClientAgentContainer cont = ClientAgentContainer.getInstance();
		cont.getErrorManager().showError(ex, false);
	}

	@Override
	public void onFileDownloaded(ClientAgent clientAgent, FileDownloadInfo info, byte[] data, int offset, int length) {
	}

	@Override
	public void onLoginReplyMessage(ClientAgent clientAgent, ClientAgentMessage message, boolean success, String value1, String value2) {
	}

	@Override
	public void onRemoteVersionNumberInfoReceived(ClientAgent clientAgent, RemoteVersionNumberInfo info, SystemException ex) {
	}

	@Override
	public void onStopped(ClientAgent clientAgent, SystemException ex) {
	}

}
