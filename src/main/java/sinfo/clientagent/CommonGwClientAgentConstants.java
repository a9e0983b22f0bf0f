/*
 * Holds string keys, fixed literals and numeric codes shared by the gateway client agent: property
 * key names for general and chart settings, timer names, transaction codes, component identifiers,
 * message header field names and login reply status values. Every member is a compile-time
 * constant, so classes that use them copy the values in when compiled, and a changed value takes
 * effect there only after they are rebuilt. The class is final, has a private constructor and
 * keeps no state.
 */
package sinfo.clientagent;

/**
 * 共通GW運用に関する定数集。
 */
public final class CommonGwClientAgentConstants {
    // プロパティ項目群
    public static final String PROP_ACCOUNT_ID                  = "accountId";
    /**
     * Key names are matched as exact strings, so case style matters: the account and login keys
     * are camelCase, most others here are snake_case, and the client agent verbose key mixes both.
     */
    public static final String PROP_LOGIN_ID                    = "loginId";
    public static final String PROP_CHART_USER_ID               = "chart_user_id";
    public static final String PROP_SERVICE_BASE_URL            = "service_base_url";
    public static final String PROP_CLIENT_USER_AGENT           = "user_agent_string";
    public static final String PROP_USER_AGENT_NAME             = "user_agent_name";
    /**
     * Unlike every other key here, this value ends in an '@' separator instead of a word.
     */
    public static final String PROP_REFRESH_INTERVAL_PREFIX     = "refresh_interval@";
    public static final String PROP_DEFAULT_REFRESH_INTERVAL    = "default_refresh_interval";
    public static final String PROP_REQUEST_TIMEOUT             = "request_timeout";
    public static final String PROP_MESSAGE_DEF_FILE            = "message_def_file";
    public static final String PROP_REAL_SERVICE_TIMEOUT        = "real_service_timeout";
    public static final String PROP_REAL_SERVICE_VERBOSE        = "real_service_verbose";
    public static final String PROP_OUTGOING_HEARTBEAT_INTERVAL = "outgoing_heartbeat_interval";
    public static final String PROP_REAL_CHANNEL_LIFETIME       = "real_channel_lifetime";
    public static final String PROP_NO_REQUEST_CHECK            = "no_request_check";
    public static final String PROP_WEB_RICH_URL                = "webrich_service_url";
    public static final String PROP_CLIENT_AGENT_VERBOSE        = "clientAgent_verbose";
    public static final String PROP_ERROR_MANAGER_VERBOSE       = "error_manager_verbose";
    public static final String PROP_IGNORE_CERT_VERIFICATION_ERROR = "ignore_cert_verification_error";
    public static final String PROP_REAL_SERVICE_MAX_RETRY_COUNT = "real_service_max_retry_count";
    public static final String PROP_CACERT_FILE                 = "cacert_file";

    // チャート関連のプロパティ項目群
    public static final String PROP_CHART_REQUEST_BASE_URL      = "chart_request_base_url";
    /**
     * Chart settings have their own keys, so the chart request timeout and the general
     * request_timeout above are set independently of each other.
     */
    public static final String PROP_CHART_REQUEST_TIMEOUT       = "chart_request_timeout";
    public static final String PROP_CHART_REAL_SERVER           = "chart_real_server";
    public static final String PROP_CHART_REAL_PORT             = "chart_real_port";
    public static final String PROP_CHART_REAL_TIMEOUT          = "chart_real_timeout";
    public static final String PROP_CHART_REAL_HEARTBEAT_INTERVAL = "chart_real_heartbeat_interval";
    public static final String PROP_CHART_SERVICE_VERBOSE       = "chart_service_verbose";
    public static final String PROP_CHART_RETRY_INTERVAL        = "chart_retry_interval";

    //
    // System GW用定数
    //

    /** デフォルトのユーザエージェント */
    public static final String DEFAULT_USER_AGENT = "ElneniaOnlineFx android/1.0";
    /** メッセージの文字エンコーディング */
    public static final String MESSAGE_ENCODING = "UTF-8";
    /** タイムアウト監視のTimer名 */
    public static final String TIMEOUT_MONITORING_TIMER = "requester.Timer";
    /** リアルシミュレータのTimer名 */
    public static final String REAL_SIMULATOR_TIMER = "realSimulator.Timer";
    /** ハートビート送信のTimer名 */
    public static final String HEARTBEAT_SENDING_TIMER = "heartbeatSending.Timer";
    /** ウォッチドッグのTimer名 */
    public static final String WATCHDOG_TIMER = "watchdog.Timer";
    /** リアルチャネル内ハートビート送信のTimer名 */
    public static final String HEART_BEAT_TIMER = "real-heartbeat";
    /** ログイン時のトランザクションコード */
    public static final String TRCODE_LOGIN = "login/Login";
    /** ワイルドカード文字 */
    public static final String TRCODE_WILDCARD = "*";

    //
    // コンポーネントの短縮名
    //
    public static final String ComponentName_ClientAgent        = "1";
    /**
     * Short names are strings whose digits match the numeric component codes below (0x01 to 0x03
     * and 0x05); the chart codes 0x04 and 0x06 have no short name here.
     */
    public static final String ComponentName_WebRich            = "2";
    public static final String ComponentName_TimerFeed          = "3";
    public static final String ComponentName_NewsService        = "5";
    //
    // 内部エラーコード生成のためのソース識別番号
    //
    public static final int ComponentCode_ClientAgent            = 0x01;
    public static final int ComponentCode_WebRich                = 0x02;
    public static final int ComponentCode_TimerFeed              = 0x03;
    public static final int ComponentCode_NewsService            = 0x05;
    public static final int ComponentCode_ChartService           = 0x06;
    /**
     * The historical chart code 0x04 is lower than the chart service code 0x06 and fills the one
     * gap left by the other codes, so each value from 0x01 to 0x06 is used exactly once.
     */
    public static final int ComponentCode_ChartService_Historical = 0x04;

    /** WebRichチャネル間隔の最小値 */
    public static final int MIN_WEBRICH_CHANNEL_INTERVAL = 5 * 60;

    /** 電文ヘッダー部要素の名称*/
    public static final String COMMON_REQUEST_HEAD_NAME = "commonRequestHead";
    /** 電文ヘッダー部要素の名称*/
    public static final String COMMON_RESPONSE_HEAD_NAME = "commonResponseHead";

    // 電文ヘッダー要素名
    public static final String HEADER_FLDNAME_STATUS = "status";
    public static final String HEADER_FLDNAME_ = "errorInfoList";
    /**
     * The angle brackets set this name, and the raw request data name below, apart from plain
     * identifier-style header field names such as status.
     */
    public static final String HEADER_FLDNAME_NOTICE_KEY = "<realkey>";
    /** 生リクエストデータのフィールド名 */
    public static final String HEADER_FLDNAME_RAW_REQUEST_DATA = "<raw_request_body>";

    /** ログインメッセージの正常応答規定値 */
    public static final String RESPONSE_STATUS_OK = "OK";
    /** ログインメッセージの異常応答規定値（終了） */
    public static final String RESPONSE_STATUS_NG_EXIT = "NG_EXIT";
    /** ログインメッセージの異常応答規定値（ログアウト） */
    public static final String RESPONSE_STATUS_NG_LOGOUT = "NG_LOGOUT";
    /** ログインメッセージの異常応答規定値 */
    public static final String RESPONSE_STATUS_NG = "NG";
    /** ログインメッセージの異常応答規定値（３秒待機） */
    public static final String RESPONSE_STATUS_NG_3SEC_WAIT = "3SEC_WAIT";

    /** 応答から切り出す対象文字列 */
    public static final String RESPONSE_MESSAGE_PREFIX = "responseParameter=";
    /** 契約ＰＤＦダウンロードリクエストのAPIコード */
    public static final String REQUEST_GET_DOC_PDF = "login/GetAgreementDocumentPdf";
    /** 契約ＰＤＦダウンロードのバイト列フィールド名 */
    public static final String RESPONSE_PDF_RAW_DATA = "pdfRawData";

    /**
     * Private and empty so the class cannot be instantiated; together with final, this leaves it a
     * holder of static constants only.
     */
    private CommonGwClientAgentConstants() {
    }
}
