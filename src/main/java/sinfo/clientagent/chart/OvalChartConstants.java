/*
 * Shared constants for the fixed-width text messages exchanged with the Oval Chart system:
 * three-character message type ids, total message sizes, period type codes, per-field byte widths
 * and the field-name keys under which OvalChartMessageUtil stores parsed values. Builders and
 * parsers walk a message by adding these widths in order, so changing one width shifts every later
 * field and the sum must still fit the matching total size.
 */
package sinfo.clientagent.chart;

/**
 * OvalChart Systemとやりとりするメッセージの定数
 *
 */
public final class OvalChartConstants
{
	//メッセージ種別
	// 受信のみ
	public static final String MSGTYPE_ACCEPT		= "ACP";
	/**
	 * ERR is the only type whose generic message carries an extra infoNum field after the user id.
	 */
	public static final String MSGTYPE_ERROR_NOTICE	= "ERR";
	public static final String MSGTYPE_CHR			= "CHR";
	
	public static final String MSGTYPE_HELTH		= "HEL";
	
	// 状態変更の通知・受信用
	public static final String MSGTYPE_CONNECT		= "CON";
	public static final String MSGTYPE_TERMINATE	= "TRM";
	public static final String MSGTYPE_SETTINGS_CHANGE	= "CHS";
	public static final String MSGTYPE_CLOSE			= "CLS";
	
	//リアルタイムデータ取得	publishKind
	// 取引市場気配値
	public static final String MSGTYPE_REAL_NOTICE_211		= "211";
	public static final String MSGTYPE_REAL_NOTICE_231		= "231";	// 参考気配値20
	// 情報提供関連
	public static final String MSGTYPE_REAL_NOTICE_241		= "241";
	public static final String MSGTYPE_REAL_NOTICE_251		= "251";	// 情報提供気配値20
	
	public static final String MSGTYPE_REAL_REQUEST			= "REQ";
	public static final String MSGTYPE_REAL_DATA_STOP	 	= "DEL";
	public static final String MSGTYPE_WILDCARD				= "*";
	
	// メッセージサイズ
	public static final int MSG_SIZE_REAL_DATA_STOP_REQUEST	= 128;
	/**
	 * Totals include the trailing line feed; in a 128-byte request the fixed fields end at byte
	 * 51, the filler covers bytes 51 to 126 and the line feed sits at 127.
	 */
	public static final int MSG_SIZE_REAL_DATA_REQUEST		= 128;
	/**
	 * A real data notice reaches offset 147 after its read fields, skipped volumes and 8 skipped
	 * bytes, leaving 152 − 147 − 1 = 4 filler bytes.
	 */
	public static final int MSG_SIZE_REAL_DATA_NOTICE		= 152;
	public static final int MSG_SIZE_GENERIC_MESSAGE		= 128;
	/**
	 * Historical records have no length, type or line feed; the parser reads 94 of these 103 bytes
	 * (8 date, 6 time, ten 8-byte fields) and leaves the last 9 unread.
	 */
	public static final int MSG_SIZE_HISTORICAL_DATA_REC	= 103;


	// 時間足種別
	public static final String PERIOD_TYPE_MINUTE_1		= "01";
	public static final String PERIOD_TYPE_MINUTE_5		= "05";
	public static final String PERIOD_TYPE_MINUTE_15	= "15";
	public static final String PERIOD_TYPE_MINUTE_30	= "30";
	public static final String PERIOD_TYPE_MINUTE_60	= "60";
	public static final String PERIOD_TYPE_MINUTE_2H	= "2H";
	public static final String PERIOD_TYPE_MINUTE_4H	= "4H";
	public static final String PERIOD_TYPE_DAILY		= "DY";
	public static final String PERIOD_TYPE_WEEKLY		= "WK";
	public static final String PERIOD_TYPE_MONTHLY		= "MN";
	public static final String PERIOD_TYPE_TICK			= "TK";
	
	// フィールド長さ

	public static final int FLDSIZE_MSGTYPE				= 3;
	public static final int FLDSIZE_USER_ID				= 16;
	
	public static final int FLDSIZE_TIME				= 6;
	/**
	 * Two bytes, matching the two-character PERIOD_TYPE codes and the characters 7–8 of a
	 * historical file name.
	 */
	public static final int FLDSIZE_PERIOD_TYPE			= 2;

	public static final int FLDSIZE_REQUEST_CODE		= 6;
	public static final int FLDSIZE_CONTRACT_MONTH		= 6;

	public static final int FLDSIZE_LINE_FEED			= 1;
	/**
	 * The length field receives the message size text, with '0' as the pad, over these 4 bytes.
	 */
	public static final int FLDSIZE_MSG_LENGTH			= 4;
	
	public static final int FLDSIZE_INFO_NUM			= 8;

	public static final int FLDSIZE_DATE				= 8;
	public static final int FLDSIZE_DATA_CNT			= 8;
	public static final int FLDSIZE_OPEN_PRICE			= 8;
	public static final int FLDSIZE_HIGH_PRICE			= 8;
	public static final int FLDSIZE_LOW_PRICE			= 8;
	public static final int FLDSIZE_CLOSE_PRICE			= 8;
    public static final int FLDSIZE_LAST_PRICE			= 8;
	public static final int FLDSIZE_VOLUME				= 8;
	/**
	 * The historical parser reads total volume before current volume, while the real-time parser
	 * reads current volume first; the widths are equal, so only the order differs.
	 */
	public static final int FLDSIZE_CURR_VOLUME			= 8;

	public static final int FLDSIZE_BID_PRICE		= 8;
	/**
	 * Ask and bid volume widths serve the parsers only to skip those bytes, and neither value is
	 * stored.
	 */
	public static final int FLDSIZE_BID_VOL			= 8;
	public static final int FLDSIZE_ASK_PRICE		= 8;
	public static final int FLDSIZE_ASK_VOL			= 8;
	public static final int FLDSIZE_TURN_OVER		= 8;
	public static final int FLDSIZE_SETTLEMENT_PRICE= 8;
	
	//フィールド名
	public static final String FLDNAME_MSG_LENGTH		= "msgLength";
	/**
	 * Keys for MappedMessage and record setField maps; values must be read back under the same
	 * strings, as getGenericMessageWireData does for userId, infoNum and filler.
	 */
	public static final String FLDNAME_USER_ID			= "userId";
	public static final String FLDNAME_FILLER			= "filler";
	public static final String FLDNAME_REQUEST_CODE		= "requestCode";
	public static final String FLDNAME_CONTRACT_MONTH	= "contractMonth";
	
	public static final String FLDNAME_INFO_NUM			= "infoNum";
	
	public static final String FLDNAME_LAST_PRICE	 	= "lastPrice";		// 最終約定値
	public static final String FLDNAME_BID_PRICE	 	= "bidPrice";		// 最良買い値
	public static final String FLDNAME_ASK_PRICE	 	= "askPrice";		// 最良売り値
	public static final String FLDNAME_TURN_OVER	 	= "turnOver";		// 売買代金
	public static final String FLDNAME_SETTLEMENT_PRICE	= "settlementPrice";
	public static final String FLDNAME_FILE_NAME		= "fileName";

	/*
	 * never instantiate.
	 */
	private OvalChartConstants()
	{
	}
}
