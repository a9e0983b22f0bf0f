/*
 * Callback run when no request arrives within the configured interval.
 */
package sinfo.clientagent.chart.noRequestCheck;

/**
 * <p>
 * リクエストが一定時間内に発生しなかった場合に呼び出されるこのインタフェースを実装することで
 * ユーザー側からコールバックを登録できます。
 * </p>
 * 
 *
 */
public interface NoRequestInFixedTimeHandler {
	void onNoRequestInFixedTime();
}
