package sinfo.clientagent.ovalnews;

/**
 * ニュースサービスの非同期リクエストオペレーション。
 */
public interface AsyncNewsRequestOperation {

	/**
	 * 非同期リクエストをキャンセルする。
	 */
	public void cancel();

	/**
	 * リクエスト日付を取得する。
	 * 
	 * 本メソッドは主にヘッドラインリクエストにより使用される。
	 * 
	 * @return リクエスト日付
	 */
	public String getDate();

	/**
	 * リクエストファイルを取得する。
	 * 
	 * 本メソッドは主に詳細ニュースファイルリクエストにより使用される。
	 * 
	 * @return ニュースファイル名
	 */
	public String getFile();

	/**
	 * リクエストタイプを取得する
	 * 
	 * @return リクエストタイプ(NEWS_FILE_TYPE_MASTER_INDEX、NEWS_FILE_TYPE_HEADER_LINE、NEWS_FILE_TYPE_DETAIL)
	 */
	public int getRequestType();

	/**
	 * ユーザーデータを取得する。
	 * 
	 * @return ユーザーデータ
	 */
	public Object getUserObject();

	/**
	 * 非同期リクエストがキャンセルされかどうかを取得する。
	 * 
	 * @return リクエストがキャンセルされたらtrue
	 */
	public boolean isCanceled();

}
