/*
 * Receives notice messages from the client agent; onNoticeMessage has an empty body, so each
 * message passes with no effect. The class also declares keys for concurrent login, concurrent
 * socket, expired login info, reconnect and too-many-request notices.
 */
package elnenia.com.fxmobile.base;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentNoticeMessageHandler;

public class GloableNoticeHandler implements ClientAgentNoticeMessageHandler {

	/** 二重ログイン通知 */
	private static final String CONCURRENT_LOGIN = "system_notification.concurrentLogin";

	/** ユーザ単位同時接続数制限 */
	private static final String CONCURRENT_SOCKET = "system_notification.concurrentSocket";

	/** ログイン情報有効期限切れ通知 */
	private static final String LOGIN_EXPIRED = "system_notification.loginInfoExpired";

	/** セッションID切れ通知 */
	private static final String RECONNECT = "system_notification.reconnect";

	/** 閾値を超えるリクエスト通知 */
	private static final String TOO_MANY_REQUEST = "system_notification.tooManyRequest";

	public GloableNoticeHandler() {
	}

	@Override
	public void onNoticeMessage(ClientAgentMessage message) {
	}
}
