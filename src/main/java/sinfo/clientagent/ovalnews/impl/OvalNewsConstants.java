package sinfo.clientagent.ovalnews.impl;

/**
 * ニュースサービスで使用する定数値
 */
public final class OvalNewsConstants {

	/**
	 * プロパティー名定義：ニュースサービス用URL。
	 */
	public static final String PROP_NEWS_SERVICE_URL = "news_service_url";

	/**
	 * プロパティー名定義：ニュースサービス用ユーザー名。
	 */
	public static final String PROP_NEWS_USER_NAME = "news_user_name";
	
	/**
	 * プロパティー名定義：ニュースサービス用パスワード。
	 */
	public static final String PROP_NEWS_PASSWORD = "news_password";

	/**
	 * プロパティー名定義：ニュースサービス用冗長ログ管理。
	 */
	public static final String PROP_NEWS_VERBOSE = "news_verbose";
	
	/**
	 * プロパティー名定義：ニュースサービス用タイムアウト管理。
	 */
	public static final String PROP_NEWS_SERVICE_TIMEOUT = "news_service_timeout";
	

	/**
	 * ニュースファイルタイプ：索引ファイル。
	 */
	public static final int NEWS_FILE_TYPE_MASTER_INDEX = 0;

	/**
	 * ニュースファイルタイプ：ヘッドラインファイル。
	 */
	public static final int NEWS_FILE_TYPE_HEADER_LINE = 1;

	/**
	 * ニュースファイルタイプ：詳細ニュースファイル。
	 */
	public static final int NEWS_FILE_TYPE_DETAIL = 2;

	/**
	 * 索引ファイル名
	 */
	public static final String NEWS_MASTER_INDEX_FILE = "index.xml";

	/**
	 * ヘッドラインファイル名のフォーマット
	 */
	public static final String NEWS_HEAD_LINE_FILE_TEMPLATE = "index_%s.xml";

	/**
	 * コンストラクタ。
	 */
	private OvalNewsConstants() {
	}

}
