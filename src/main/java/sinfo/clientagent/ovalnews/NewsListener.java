package sinfo.clientagent.ovalnews;

import sinfo.common.exceptions.SystemException;
import sinfo.common.fastxml.XmlDocument;

/**
 * ニュースのリッスンインターフェース。
 */
public interface NewsListener {

	/**
	 * 詳細ニュースファイルを受信する際にコールされる。
	 * 
	 * @param newsService ニュースサービス
	 * @param userObject ユーザーデータ
	 * @param document ニュースファイルドキュメント
	 * @param fileName ニュースファイルの名前
	 */
	public void onNewsDetailReceived(NewsService newsService, Object userObject, XmlDocument document, String fileName);

	/**
	 * リクエスト関連エラーが発生する際にコールされる。
	 * 
	 * @param newsService ニュースサービス
	 * @param userObject ユーザーデータ
	 * @param error 発生した例外
	 * @param context コンテキスト、ファイル名あるいは日付
	 */
	public void onNewsError(NewsService newsService, Object userObject, SystemException error, String context);

	/**
	 * ヘッドラインファイルを受信する際にコールされる。
	 * 
	 * @param newsService ニュースサービス
	 * @param userObject ユーザーデータ
	 * @param document ドキュメント
	 * @param dateString 日付
	 */
	public void onNewsHeaderLineReceived(NewsService newsService, Object userObject, XmlDocument document,
			String dateString);

	/**
	 * 索引ファイルを受信する際にコールされる。
	 * 
	 * @param newsService ニュースサービス
	 * @param userObject ユーザーデータ
	 * @param document ファイルドキュメント
	 */
	public void onNewsMasterIndexReceived(NewsService newsService, Object userObject, XmlDocument document);

	/**
	 * リクエストがキャンセルされる際にコールされる。
	 * 
	 * @param newsService ニュースサービス
	 * @param userObject ユーザーデータ
	 * @param requestType リクエストタイプ(NEWS_FILE_TYPE_MASTER_INDEX、NEWS_FILE_TYPE_HEADER_LINE、NEWS_FILE_TYPE_DETAIL)
	 * @param date 日付(requestTypeはNEWS_FILE_TYPE_HEADER_LINE時にのみ使用)
	 * @param fileName ニュースファイル(requestTypeはNEWS_FILE_TYPE_DETAIL時にのみ使用)
	 */
	public void onNewsRequestCanceled(NewsService newsService, Object userObject, int requestType, String date,
			String fileName);

}
