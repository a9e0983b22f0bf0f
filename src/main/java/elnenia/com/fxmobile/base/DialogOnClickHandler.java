package elnenia.com.fxmobile.base;

import android.app.Activity;
import android.content.DialogInterface;

import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.impl.ClientAgentErrorManagerImpl;

/**
 * ダイアログタップ共用処理
 */
public class DialogOnClickHandler implements DialogInterface.OnClickListener {

	// 対象のActivity
	private final Activity activity;

	/**
     * コンストラクタ
     *
     * @param activity activity
     */
    public DialogOnClickHandler(Activity activity) {
        this.activity = activity;
    }

	@Override
	public void onClick(DialogInterface dialog, int which) {

		GlobalInfo g = (GlobalInfo) activity.getApplication();

		if (dialog == g.getLowMemoryDialog()) {
			// アプリ終了
			BaseUtil.finishApp(activity);
		} else if (dialog == g.getNeedBackToLoginDialog()) {

			// 強制ログアウト
			BaseUtil.logout(activity, true);

		} else if (dialog == g.getNetworkErrDialog()) {
			// 再接続
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// The error shower is notified that its dialog closed before reconnecting; the
				// cast assumes the container's error manager and shower are these implementations.
				FXErrorShower showr = ((FXErrorShower)((ClientAgentErrorManagerImpl)ClientAgentContainer.getInstance().getErrorManager())
						.getErrorShower());
				showr.onDismiss(dialog);

				// プログレスバーを表示する
				BaseUtil.displayProgressBar(activity, true);

				// 再度接続させる
				ClientAgentContainer.getInstance().getDefaultClientAgent().asyncStart();

			// アプリ終了
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				// アプリ終了
				BaseUtil.finishApp(activity);
			}

		} else if (dialog == g.getNeedFinishAppDialog()) {
			// アプリ終了
			BaseUtil.finishApp(activity);
		}
	}

}
