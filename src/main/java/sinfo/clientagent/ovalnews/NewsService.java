package sinfo.clientagent.ovalnews;

import sinfo.clientagent.api.PropertySet;

/**
 * ニュースサービスインターフェース。
 */
public interface NewsService {

	/**
	 * ヘッドラインファイル名を作成する。
	 * 
	 * @param date 指定する日付
	 * @return 対応するヘッドラインファイル名
	 */
	public String getNewsHeaderLineNameForDate(String date);

	/**
	 * 索引ファイル名を取得する。
	 * 
	 * @return 索引ファイル名
	 */
	public String getMasterIndexFileName();

	/**
	 * 未完成の非同期リクエストがあるかどうかをチェックする。
	 * 
	 * @return 未完成のリクエストがあるかどうか
	 */
	public boolean hasPendingAsyncRequests();
	
	/**
	 * 全未完成の非同期リクエストをキャンセルする。
	 */
	public void cancelAllPendingAsyncRequests();

	/**
	 * ヘッドライン非同期リクエストを作成する。
	 * 
	 * @param dateString リクエストのヘッドライン日付
	 * @param userObject リクエストのユーザーデータ
	 * @return リクエストすること
	 */
	public AsyncNewsRequestOperation asyncRequestHeaderLine(String dateString, Object userObject);

	/**
	 * 索引非同期リクエストを作成する。
	 * 
	 * @param userObject リクエストのユーザーデータ
	 * @return リクエストすること
	 */
	public AsyncNewsRequestOperation asyncRequestMasterIndex(Object userObject);

	/**
	 * 詳細非同期リクエストを作成する。
	 * 
	 * @param fileName リクエストのニュースファイル名
	 * @param userObject リクエストのユーザーデータ
	 * @return リクエストすること
	 */
	public AsyncNewsRequestOperation asyncRequestNewsDetail(String fileName, Object userObject);

	/**
	 * ニュースリッスナーを取得する。
	 * @return ニュースリッスナー
	 */
	public NewsListener getNewsListener();

	/**
	 * ニュースリッスナーを設定する。
	 * @param newsListener ニュースリッスナー
	 */
	public void setNewsListener(NewsListener newsListener);

	/**
	 * システムプロパティー情報を設定する。
	 * @param props プロパティー情報
	 * @see sinfo.clientagent.ovalnews.impl.OvalNewsConstants#PROP_NEWS_SERVICE_URL
	 * @see sinfo.clientagent.ovalnews.impl.OvalNewsConstants#PROP_NEWS_USER_NAME
	 * @see sinfo.clientagent.ovalnews.impl.OvalNewsConstants#PROP_NEWS_PASSWORD
	 * @see sinfo.clientagent.ovalnews.impl.OvalNewsConstants#PROP_NEWS_VERBOSE
	 * @see sinfo.clientagent.ovalnews.impl.OvalNewsConstants#PROP_NEWS_SERVICE_TIMEOUT
	 */
	public void initialize(PropertySet props);

}
