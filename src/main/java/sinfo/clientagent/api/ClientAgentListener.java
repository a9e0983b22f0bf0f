package sinfo.clientagent.api;

import java.util.Map;

import sinfo.common.exceptions.SystemException;

public interface ClientAgentListener {

	void onConnected(ClientAgent clientAgent);
	
	void onStopped(ClientAgent clientAgent, SystemException e);
	
	void onAllStartupProcessCompleted(ClientAgent clientAgent, Map<String, Object> userContext);
	
	/**
	 * Only the range of exceptionalData from offset for length bytes is meaningful.
	 */
	void onFileDownloaded(ClientAgent clientAgent,
			FileDownloadInfo downloadedFileInfo, byte[] exceptionalData,
			int offset, int length);
	
	/**
	 * ログインメッセージ受信後に呼出される
	 * 
	 * @param clientAgent ClientAgentインスタンス
	 * @param message 受信したログインメッセージ
	 * @param cbsFirstRequestCompleted 初回リクエスト完了フラグ
	 * @param statusCode ステータスコード
	 * @param statusMessage ステータスメッセージ
	 */
	void onLoginReplyMessage(ClientAgent clientAgent, ClientAgentMessage message, boolean cbsFirstRequestCompleted, String statusCode, String statusMessage);

	/**
	 * リモートのバージョン情報受信時のコールバック
	* @param clientAgent ClientAgentインスタンス
	* @param versionInfo 受信したバージョン関連の情報
	* @param clientAgentException クライアントエージェント例外
	*/
	void onRemoteVersionNumberInfoReceived(ClientAgent clientAgent, RemoteVersionNumberInfo versionInfo, SystemException clientAgentException);

	/**
	 * エラー発生時に呼ばれる
	 * @param clientAgent　ClientAgentインスタンス
	 * @param e　システム例外
	 */
	void onError(ClientAgent clientAgent, SystemException e);

}
