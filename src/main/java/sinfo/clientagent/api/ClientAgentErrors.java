package sinfo.clientagent.api;

/**
 * ClientAgent固有のエラー番号定義
 * 
 * Domainに定義されるエラー種別 {link #ClientAgentErrorDomain}
 * 
 * Symbol(英語) Code(数字)の順で定義を行う
 * 
 */
public final class ClientAgentErrors {
	/**
	 * The constructor is private, so this class holds constants only.
	 */
	private ClientAgentErrors() {}

	/**
	 * ClientAgent Errorのdomain
	 */
	public static final String ClientAgentErrorDomain = "jp.co.sinfo.ClientAgent.ErrorDomain";
	
	/** 接続が作成できなかった */
	public static final int FailedToCreateConnection          = 1;
	/** Invalid message size */
	public static final int InvalidMessageSize                = 2;
	/** HTTP status error */
	public static final int HTTPStatusError                   = 3;
	/** XMLの解析時のエラー */
	public static final int XmlParsingError                   = 4;
	/** Authentication failed */
	public static final int AuthenticationFailed              = 5;
	/** Unknown message */
	public static final int UnknownMessage                    = 6;
	/** Invalid message data */
	public static final int InvalidMessageData                = 7;
	/** Request canceled */
	public static final int RequestCanceled                   = 8;
	/** Request timed out */
	public static final int RequestTimeOut                    = 9;
	/** Connection has been closed by remote peer */
	public static final int ConnectionClosedByRemotePeer      = 10;
	/** Duplicated user ID */
	public static final int DuplicatedUserId                  = 11;
	/** Heartbeat failed */
	public static final int HeartbeatFailed                   = 12;
	/** Unexpected reply message */
	public static final int UnexpectedReplyMessage            = 13;
	/** 暗号鍵の処理失敗 */
	public static final int EncryptionKeyFailed = 14;
	/** バージョン処理時のタイムアウト */
	public static final int VersionProcessingTimeout          = 15;
	/** Unexpected error */
	public static final int UnexpectedError                   = 16;
	/** Version-up required */
	public static final int VersionUpRequired                 = 17;
	/** System maintenance */
	public static final int SystemMaintenance                 = 18;
	/** バージョン処理の失敗 */
	public static final int VersionHandlingFailed            = 19;
	/** Request ignored */
	public static final int IgnoredRequest                    = 20;
	/** unpaired-order-exec received */
	public static final int UnpairedOrderExec                 = 21;
	/** duplicated-order-exec received */
	public static final int DuplicatedOrderExec               = 22;
	/** When an exception occurred during decompression */
	public static final int DecompressionFailed               = 30;
	/** When got ignored request back during sleep */
	public static final int IgnoredRequestDuringAwakingFromSleep = 23;
	/** When not supported function is called */
	public static final int UnsupportedFunction                = 24;
	/** 受信したデータについて、形式的に処理継続不可なものや不正データである場合のエラー */
	public static final int ProtocolFailure                   = 25;
	/** 暗号化形式の不正な場合のエラー */
	public static final int InvalidDataOfEncoding             = 26;
	/** Authentication expired */
	public static final int AuthenticationExpired             = 27;
	/** リアルサービスのリトライ回数が上限を超えた場合 */
	public static final int RealServiceRetryOut               = 28;
	/** Out of memory */
	public static final int OutOfMemory                       = 29;
	
	/** サーバー証明書エラー */
	public static final int SslVerTificateCheckErr			  = 2000;

	/** ネットワークI/O関連のエラー */
	public static final int NetworkIOError = 1000;
}
