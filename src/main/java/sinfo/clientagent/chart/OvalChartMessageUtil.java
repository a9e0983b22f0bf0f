/*
 * Converts between Java objects and the fixed-width text messages of the Oval Chart system.
 * Builders fill a byte array field by field with a running offset o and width l, pad each field to
 * its width, put a line feed in the last byte and wrap the array in a ByteBuffer. Parsers walk the
 * same layout from a caller-given offset with new String(data, i, width), storing values in a
 * MappedMessage or chart record. One static table maps request codes to symbol codes and price
 * kinds both ways, and historical file names carry the request code and period type that the
 * historical parser reads back.
 */
package sinfo.clientagent.chart;

import java.nio.ByteBuffer;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.MessageKindEnum;
import sinfo.clientagent.api.chart.ExchangeCodeEnum;
import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.PriceKindEnum;
import sinfo.clientagent.api.chart.RealDataRec;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.chart.ChartHistoricalDataRecImpl;
import sinfo.clientagent.impl.chart.ChartRealDataRecImpl;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * OvalChart Systemでやり取りするメッセージにかかるユーティリティクラス。
 *
 */
public final class OvalChartMessageUtil
{
	/**
	 * '0' pads the numeric length field, space pads text fields, and the line feed ends each built
	 * message.
	 */
	private static final byte PADCHAR_ZERO					= '0';
	private static final byte PADCHAR_SPACE					= ' ';
	private static final byte LINE_FEED					= '\n';
	
	//通貨ペアコードの一覧 { シンボルコード, 取引価格のリクエストコード, Bid価格のリクエストコード }
	private static final String[][] currencyPairList = {
		{"NKY/JPY", "3TFE11", "3TFE41"},	//	日経平均/円
		{"DAX/JPY", "3TFE12", "3TFE42"},	//	ドイツ株/円
		{"FTS/JPY", "3TFE13", "3TFE43"},	//	ＦＴＳＥ/円
		{"DJI/JPY", "3TFE16", "3TFE46"},	//	ダウ/円
		{"USD/JPY", "4TFE11", "4TFE41"},	//	米ドル/日本円
		{"EUR/JPY", "4TFE12", "4TFE42"},	//	ユーロ/日本円
		{"GBP/JPY", "4TFE13", "4TFE43"},	//	英国ポンド/日本円
		{"AUD/JPY", "4TFE14", "4TFE44"},	//	豪ドル/日本円
		{"CHF/JPY", "4TFE15", "4TFE45"},	//	スイスフラン/日本円
		{"CAD/JPY", "4TFE16", "4TFE46"},	//	カナダ・ドル/日本円
		{"NZD/JPY", "4TFE17", "4TFE47"},	//	ニュージーランド・ドル/日本円
		{"ZAR/JPY", "4TFE18", "4TFE48"},	//	南アフリカ・ランド/日本円
		{"NOK/JPY", "4TFE20", "4TFE50"},	//	ノルウェー・クローネ/日本円
		{"HKD/JPY", "4TFE21", "4TFE51"},	//	香港ドル/日本円
		{"SEK/JPY", "4TFE22", "4TFE52"},	//	スウェーデン・クローナ/日本円
		{"PLN/JPY", "4TFE24", "4TFE54"},	//	ポーランド・ズロチ/日本円
		{"EUR/USD", "4TFE25", "4TFE55"},	//	ユーロ/米ドル
		{"GBP/USD", "4TFE26", "4TFE56"},	//	英国ポンド/米ドル
		{"AUD/USD", "4TFE27", "4TFE57"},	//	豪ドル/米ドル
		{"NZD/USD", "4TFE28", "4TFE58"},	//	NZドル/米ドル
		{"GBP/CHF", "4TFE29", "4TFE59"},	//	英国ポンド/スイスフラン
		{"USD/CHF", "4TFE30", "4TFE60"},	//	米ドル/スイスフラン
		{"EUR/CHF", "4TFE31", "4TFE61"},	//	ユーロ/スイスフラン
		{"EUR/GBP", "4TFE32", "4TFE62"},	//	ユーロ/英国ポンド
		{"USD/CAD", "4TFE33", "4TFE63"},	//	米ドル/カナダドル
		{"EUR/AUD", "4TFE34", "4TFE64"},	//	ユーロ/豪ドル
		{"GBP/AUD", "4TFE35", "4TFE65"},	//	英国ポンド/豪ドル
		{"TRY/JPY", "4TFE19", "4TFE49"},	//	トルコ・リラ/日本円
		{"MXN/JPY", "4TFE23", "4TFE53"},	//	メキシコペソ/日本円
		{"USL/JPY", "4TFL11", "4TFL41"},
		{"EUL/JPY", "4TFL12", "4TFL42"},
		{"GBL/JPY", "4TFL13", "4TFL43"},
		{"AUL/JPY", "4TFL14", "4TFL44"},
		{"EUL/USL", "4TFL25", "4TFL55"},
	};

	/**
	 *  メッセージ種別IDがリアルタイムデータ通知を示す種別であればtrueを返す。
	 *  
	 *  @param messageTypeId
	 *  @return リアルタイムデータ通知であればtrue
	 */
	public static boolean isRealDataNotice(String messageTypeId)
	{
		// A null id gives false, since equals is called on the constants.
		return OvalChartConstants.MSGTYPE_REAL_NOTICE_211.equals(messageTypeId)
		|| OvalChartConstants.MSGTYPE_REAL_NOTICE_231.equals(messageTypeId)
		|| OvalChartConstants.MSGTYPE_REAL_NOTICE_241.equals(messageTypeId)
		|| OvalChartConstants.MSGTYPE_REAL_NOTICE_251.equals(messageTypeId);
	}

	//REQ 	MSG
	public static ByteBuffer getRealDataRequestWireData(String userId, String requestCode, String periodType, String dataDate, String dataTime)
	{
		// Layout: length 0–3, type 4–6, user id 7–22, request code 23–28, contract month 29–34,
		// period 35–36, date 37–44, time 45–50, filler 51–126 (128 − 51 − 1 = 76 bytes), line feed
		// 127.
		final int size = OvalChartConstants.MSG_SIZE_REAL_DATA_REQUEST;
		byte data[] = new byte[size];

		int o; // offset
		int l; // length

		// msg length
		o = 0;
		l = OvalChartConstants.FLDSIZE_MSG_LENGTH;
		StringUtil.leftPadString(data, o, String.valueOf(size), PADCHAR_ZERO, l);

		// message type id
		o += l;
		l = OvalChartConstants.FLDSIZE_MSGTYPE;
		StringUtil.rightPadString(data, o, OvalChartConstants.MSGTYPE_REAL_REQUEST, PADCHAR_SPACE, l);
		
		// user id
		o += l;
		l = OvalChartConstants.FLDSIZE_USER_ID;
		StringUtil.rightPadString(data, o, userId, PADCHAR_SPACE, l);
		
		// request code
		o += l;
		l = OvalChartConstants.FLDSIZE_REQUEST_CODE;
		StringUtil.rightPadString(data, o, requestCode, PADCHAR_SPACE, l);
		
		// contract month
		o += l;
		l = OvalChartConstants.FLDSIZE_CONTRACT_MONTH;
		// Contract month gets no value; an empty string is padded with 'N' over its 6 bytes.
		StringUtil.rightPadString(data, o, "", (byte) 'N', l);

		// period type
		o += l;
		l = OvalChartConstants.FLDSIZE_PERIOD_TYPE;
		StringUtil.rightPadString(data, o, periodType, PADCHAR_SPACE, l);
		
		// data date
		o += l;
		l = OvalChartConstants.FLDSIZE_DATE;
		StringUtil.rightPadString(data, o, dataDate, PADCHAR_SPACE, l);
		
		// data time
		o += l;
		l = OvalChartConstants.FLDSIZE_TIME;
		StringUtil.rightPadString(data, o, dataTime, PADCHAR_SPACE, l);
		
		// filler
		o += l;
		// The filler width is derived rather than fixed, so it absorbs changes to earlier fields
		// and keeps the line feed in the last byte.
		l = size - o - OvalChartConstants.FLDSIZE_LINE_FEED;
		StringUtil.rightPadString(data, o, "", PADCHAR_SPACE, l);
		
		// Line Feed (改行)
		data[size - 1] = LINE_FEED;
		return ByteBuffer.wrap(data);
	}
	
	//DEL 	MSG
	public static ByteBuffer getRealDataStopWireData(String userId, String requestCode)
	{
		// Same header as the REQ message through contract month, then filler from 35 for 128 − 35
		// − 1 = 92 bytes, and the line feed at 127.
		final int size = OvalChartConstants.MSG_SIZE_REAL_DATA_STOP_REQUEST;
		byte data[] = new byte[size];

		int o; // offset
		int l; // length
		
		// msg length
		o = 0;
		l = OvalChartConstants.FLDSIZE_MSG_LENGTH;
		StringUtil.leftPadString(data, o, String.valueOf(size), PADCHAR_ZERO, l);
		
		// message type id
		o += l;
		l = OvalChartConstants.FLDSIZE_MSGTYPE;
		StringUtil.rightPadString(data, o, OvalChartConstants.MSGTYPE_REAL_DATA_STOP, PADCHAR_SPACE, l);
		
		// user id
		o += l;
		l = OvalChartConstants.FLDSIZE_USER_ID;
		StringUtil.rightPadString(data, o, userId, PADCHAR_SPACE, l);
		
		// request code
		o += l;
		l = OvalChartConstants.FLDSIZE_REQUEST_CODE;
		StringUtil.rightPadString(data, o, requestCode, PADCHAR_SPACE, l);
		
		// contract month
		o += l;
		l = OvalChartConstants.FLDSIZE_CONTRACT_MONTH;
		StringUtil.rightPadString(data, o, "", (byte) 'N', l);

		// filler
		o += l;
		l = size - o - OvalChartConstants.FLDSIZE_LINE_FEED;
		StringUtil.rightPadString(data, o, "", PADCHAR_SPACE, l);

		// Line Feed (改行)
		data[size-1] = LINE_FEED;
		return ByteBuffer.wrap(data);
	}
	
	// HEL CON TRM CHS CLS ERR など汎用メッセージ
	public static ByteBuffer getGenericMessageWireData(ClientAgentMessage msg)
	{
		final int size = OvalChartConstants.MSG_SIZE_GENERIC_MESSAGE;
		byte data[] = new byte[size];

		int o; // offset
		int l; // length

		// msg length
		o = 0;
		l = OvalChartConstants.FLDSIZE_MSG_LENGTH;
		StringUtil.leftPadString(data, o, String.valueOf(size), PADCHAR_ZERO, l);

		// message type id
		o += l;
		l = OvalChartConstants.FLDSIZE_MSGTYPE;
		// The type id comes from the message header and the other fields from the message's field
		// map under the OvalChartConstants names.
		String messageTypeId = msg.getHeader().getMessageTypeId();
		StringUtil.rightPadString(data, o, messageTypeId, PADCHAR_SPACE, l);

		// user id
		o += l;
		l = OvalChartConstants.FLDSIZE_USER_ID;
		StringUtil.rightPadString(data, o, (String) msg.getFieldValue(OvalChartConstants.FLDNAME_USER_ID), PADCHAR_SPACE, l);
		o += l;

		// info num (ERRのみ)
		if (OvalChartConstants.MSGTYPE_ERROR_NOTICE.equals(messageTypeId))
		{
			// Only ERR inserts the 8-byte infoNum, so the filler starts at 31 for ERR and at 23
			// for other types.
			l = OvalChartConstants.FLDSIZE_INFO_NUM;
			StringUtil.rightPadString(data, o, (String) msg.getFieldValue(OvalChartConstants.FLDNAME_INFO_NUM), PADCHAR_SPACE, l);
			o += l;
		}

		// filler
		l = size - o - OvalChartConstants.FLDSIZE_LINE_FEED;
		// The filler is 104 bytes normally or 96 for ERR, and the message's filler text is padded
		// into it, so o + l is 127 in either case and the line feed lands in the last byte.
		StringUtil.rightPadString(data, o, (String) msg.getFieldValue(OvalChartConstants.FLDNAME_FILLER), PADCHAR_SPACE, l);

		// Line Feed (改行)
		data[o + l] = LINE_FEED;
		return ByteBuffer.wrap(data);
	}

	public static ClientAgentMessage wireDataToGenericMessage(byte[] data, int offset, int size) throws SystemException
	{
		// Inputs shorter than 128 bytes are rejected; longer ones are accepted, but only the 128
		// bytes from offset are read.
		if (size < OvalChartConstants.MSG_SIZE_GENERIC_MESSAGE)
			throw new SystemException(
					6,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					2,
					"message size in generic message is invalid: " + size, null);
		
		MappedMessage msg = new MappedMessage();
		// Parsed generic messages are marked as notices.
		msg.getHeader().setMessageKind(MessageKindEnum.NOTICE);
		
		String str;
		int i = offset;

		// Msg Length
		str = new String(data, i, OvalChartConstants.FLDSIZE_MSG_LENGTH);
		msg.setFieldValue(OvalChartConstants.FLDNAME_MSG_LENGTH, str);
		i += str.length();
		
		// Msg Type
		str = new String(data, i, OvalChartConstants.FLDSIZE_MSGTYPE);
		msg.getHeader().setMessageTypeId(str);
		i += str.length();
		
		// User Id
		str = new String(data, i, OvalChartConstants.FLDSIZE_USER_ID);
		msg.setFieldValue(OvalChartConstants.FLDNAME_USER_ID, str);
		i += str.length();
		
		// The type just read decides the layout: only ERR has infoNum before the filler, mirroring
		// getGenericMessageWireData.
		if (OvalChartConstants.MSGTYPE_ERROR_NOTICE.equals(msg.getHeader().getMessageTypeId()))
		{
			// info num
			str = new String(data, i, OvalChartConstants.FLDSIZE_INFO_NUM);
			msg.setFieldValue(OvalChartConstants.FLDNAME_INFO_NUM, str);
			i += str.length();
		}

		// filler
		int fillerSize = offset + OvalChartConstants.MSG_SIZE_GENERIC_MESSAGE - i - OvalChartConstants.FLDSIZE_LINE_FEED;
		str = new String(data, i, fillerSize);
		msg.setFieldValue(OvalChartConstants.FLDNAME_FILLER, str);
		
		return msg;
	}

	public static RealDataRec wireDataToRealDataNotice(byte[] data, int offset, int size) throws SystemException
	{
		if (size < OvalChartConstants.MSG_SIZE_REAL_DATA_NOTICE)
			throw new SystemException(
					6,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					2,
					"message size in real data notice is invalid: " + size, null);
		
		ChartRealDataRecImpl rec = new ChartRealDataRecImpl();

		String str;
		// Offsets: length 0, type 4, request code 7 (no user id), contract month 13, period 19,
		// date 21, time 29, open 35, high 43, low 51, close 59, ask 67, bid 83, settlement 99,
		// current volume 107, volume 115, turnover 123, trade date 131.
		int i = offset;

		// Msg Length
		str = new String(data, i, OvalChartConstants.FLDSIZE_MSG_LENGTH);
		rec.setField(OvalChartConstants.FLDNAME_MSG_LENGTH, str);
		i += str.length();

		// Msg Type
		str = new String(data, i, OvalChartConstants.FLDSIZE_MSGTYPE);
		rec.setMessageType(str);
		i += str.length();

		// Request Code (リクエストコード指定: 通貨ペア)
		str = new String(data, i, OvalChartConstants.FLDSIZE_REQUEST_CODE);
		// A one-element array serves as an out parameter: parseRequestCode puts the price kind in
		// pkes[0] and returns the symbol code, and for an unknown code both stay null.
		final PriceKindEnum[] pkes = { null };
		rec.setSymbolCode(parseRequestCode(str, pkes));
		rec.setExchangeCode(ExchangeCodeEnum.CLICK365);
		rec.setPriceKind(pkes[0]);
		
		// Request Code (生コード)
		rec.setField(OvalChartConstants.FLDNAME_REQUEST_CODE, str);
		i += str.length();
		
		// Contract Month
		str = new String(data, i, OvalChartConstants.FLDSIZE_CONTRACT_MONTH);
		rec.setField(OvalChartConstants.FLDNAME_CONTRACT_MONTH, str);
		i += str.length();

		// 時間足 or TickKind
		str = new String(data, i, OvalChartConstants.FLDSIZE_PERIOD_TYPE);
		rec.setPeriodType(str);
		i += str.length();
		
		// 日付
		str = new String(data, i, OvalChartConstants.FLDSIZE_DATE);
		rec.setDataDate(str);
		i += str.length();

		// 時間
		str = new String(data, i, OvalChartConstants.FLDSIZE_TIME);
		rec.setDataTime(str);
		i += str.length();
		
		// 始値
		str = new String(data, i, OvalChartConstants.FLDSIZE_OPEN_PRICE);
		rec.setOpenPrice(str);
		i += str.length();
		
		// 高値
		str = new String(data, i, OvalChartConstants.FLDSIZE_HIGH_PRICE);
		rec.setHighPrice(str);
		i += str.length();
		
		// 安値
		str = new String(data, i, OvalChartConstants.FLDSIZE_LOW_PRICE);
		rec.setLowPrice(str);
		i += str.length();
		
		// 終値
		str = new String(data, i, OvalChartConstants.FLDSIZE_CLOSE_PRICE);
		// The close price is stored twice, as the close price and under lastPrice.
		rec.setClosePrice(str);
		// 最終約定値にもセット
		rec.setField(OvalChartConstants.FLDNAME_LAST_PRICE, str);
		i += str.length();
		
		// 最良売値
		str = new String(data, i, OvalChartConstants.FLDSIZE_ASK_PRICE);
		// The 8-byte ask volume after this field is skipped, not stored, and the bid volume below
		// is skipped the same way.
		rec.setField(OvalChartConstants.FLDNAME_ASK_PRICE, str);
		i += str.length();
		
		// 最良売り数量
		i += OvalChartConstants.FLDSIZE_ASK_VOL;
		
		// 最良買値
		str = new String(data, i, OvalChartConstants.FLDSIZE_BID_PRICE);
		rec.setField(OvalChartConstants.FLDNAME_BID_PRICE, str);
		i += str.length();
		
		// 最良買い数量
		i += OvalChartConstants.FLDSIZE_BID_VOL;

		// 決済値
		str = new String(data, i, OvalChartConstants.FLDSIZE_SETTLEMENT_PRICE);
		rec.setField(OvalChartConstants.FLDNAME_SETTLEMENT_PRICE, str);
		i += str.length();
	
		// 対象時間（分足）の商い出来高
		str = new String(data, i, OvalChartConstants.FLDSIZE_CURR_VOLUME);
		rec.setCurrVolume(str);
		i += str.length();
		
		// 商い出来高合計
		str = new String(data, i, OvalChartConstants.FLDSIZE_VOLUME);
		rec.setVolume(str);
		i += str.length();

		// 売買代金
		str = new String(data, i, OvalChartConstants.FLDSIZE_TURN_OVER);
		rec.setField(OvalChartConstants.FLDNAME_TURN_OVER, str);
		i += str.length();

		// 取引日
		str = new String(data, i, 8);
		// The trade date width is the literal 8; after it 8 more bytes at 139 are skipped, so the
		// filler runs from 147 for 152 − 147 − 1 = 4 bytes.
		rec.setTradeDate(str);
		i += str.length();

		// 読み飛ばす領域
		i += 8;

		// filler
		// Line Feedの長さ分を引いてやる
		str = new String(data, i, offset + OvalChartConstants.MSG_SIZE_REAL_DATA_NOTICE - i - OvalChartConstants.FLDSIZE_LINE_FEED);
		rec.setField(OvalChartConstants.FLDNAME_FILLER, str);
		
		return rec;
	}
	
	public static HistoricalDataRec wireDataToHistoricalDataRec(String file, byte[] data, int offset, int size) throws SystemException
	{
		// Only the size lower bound is checked; symbol and period come from the file name, not
		// from the record bytes.
		if (size < OvalChartConstants.MSG_SIZE_HISTORICAL_DATA_REC)
			throw new SystemException(
					4,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					2,
					"message size in historical data record: " + size, null);

		// At least 9 characters are needed because the period is read from characters 7–8; for
		// example 4TFE11_DY.dat gives request code 4TFE11 and period DY, with index 6 being the
		// underscore added by getHistoricalFileName.
		if (file.length() < 9)
			throw new SystemException(
					4,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					2,
					"invalid historical file name " + file + "(file name is too short)", null);
		
		ChartHistoricalDataRecImpl rec = new ChartHistoricalDataRecImpl();
		
		// file: symbol code (リクエストコード指定: 通貨ペア)
		String str = file.substring(0, OvalChartConstants.FLDSIZE_REQUEST_CODE);
		final PriceKindEnum[] pkes = { null };
		// An unknown request code leaves the symbol code and price kind null rather than failing.
		rec.setSymbolCode(parseRequestCode(str, pkes));
		rec.setExchangeCode(ExchangeCodeEnum.CLICK365);
		rec.setPriceKind(pkes[0]);
		
		//  (生コード)
		rec.setField(OvalChartConstants.FLDNAME_REQUEST_CODE, str);
		
		// file: period type
		str = file.substring(7, 9);
		rec.setPeriodType(str);
		
		// 日付
		str = new String(data, offset, OvalChartConstants.FLDSIZE_DATE);
		// offset advances per field from the record start: date 0, time 8, open 14, high 22, low
		// 30, close 38, ask 46, bid 62, volume 78, current volume 86; the ask and bid volumes at
		// 54 and 70 are skipped.
		rec.setDataDate(str);
		offset += str.length();

		// 時間
		str = new String(data, offset, OvalChartConstants.FLDSIZE_TIME);
		rec.setDataTime(str);
		offset += str.length();
		
		// 始値
		str = new String(data, offset, OvalChartConstants.FLDSIZE_OPEN_PRICE);
		rec.setOpenPrice(str);
		offset += str.length();
		
		// 高値
		str = new String(data, offset, OvalChartConstants.FLDSIZE_HIGH_PRICE);
		rec.setHighPrice(str);
		offset += str.length();
		
		// 安値
		str = new String(data, offset, OvalChartConstants.FLDSIZE_LOW_PRICE);
		rec.setLowPrice(str);
		offset += str.length();
		
		// 終値
		str = new String(data, offset, OvalChartConstants.FLDSIZE_CLOSE_PRICE);
		rec.setClosePrice(str);
		offset += str.length();
		
		// 最良売値
		str = new String(data, offset, OvalChartConstants.FLDSIZE_ASK_PRICE);
		rec.setField(OvalChartConstants.FLDNAME_ASK_PRICE, str);
		offset += str.length();
		// 最良売り数量
		offset += OvalChartConstants.FLDSIZE_ASK_VOL;
		
		// 最良買値
		str = new String(data, offset, OvalChartConstants.FLDSIZE_BID_PRICE);
		rec.setField(OvalChartConstants.FLDNAME_BID_PRICE, str);
		offset += str.length();
		// 最良買い数量
		offset += OvalChartConstants.FLDSIZE_BID_VOL;
		
		// 商い出来高合計
		str = new String(data, offset, OvalChartConstants.FLDSIZE_VOLUME);
		// Unlike the real-time notice, total volume comes before current volume here.
		rec.setVolume(str);
		offset += str.length();

		// 対象時間（分足）の商い出来高
		str = new String(data, offset, OvalChartConstants.FLDSIZE_CURR_VOLUME);
		rec.setCurrVolume(str);
		// Reading stops 94 bytes in, so the remaining 9 of the 103 bytes are not read.
		offset += str.length();

		return rec;
	}
	
	/**
	 *  通貨ペアコード　→　チャート向けシンボルコード変換
	 *  @param code
	 *  @param pke 判定した価格種別を格納する配列
	 *  @return シンボルコード。該当しなければnull
	 */
	public static String parseRequestCode(String code, final PriceKindEnum[] pke)
	{
		// Linear scan in which the first row whose trade-price code (column 1) or bid-price code
		// (column 2) equals code wins, and pke[0] is set only on a match. A null code matches
		// nothing and gives null.
		for (int i = 0; i < currencyPairList.length; i++)
		{
			final String[] p = currencyPairList[i];
			
			if (p[1].equals(code))
			{
				pke[0] = PriceKindEnum.TRADE_PRICE;
				return p[0];
			}
			
			if (p[2].equals(code))
			{
				pke[0] = PriceKindEnum.BID_PRICE;
				return p[0];
			}
		}
		
		return null;
	}
	
	/**
	 * チャート向けシンボルコード、価格種別　→　通貨ペアコード変換
	 * 
	 * @param symbolCode
	 * @param priceKind
	 * @return 通貨ペアコード。該当しなければnull
	 */
	public static String getRequestCode(String symbolCode, PriceKindEnum priceKind)
	{
		for (int i = 0; i < currencyPairList.length; i++)
		{
			final String[] p = currencyPairList[i];
			
			// Once the symbol matches, a price kind other than TRADE_PRICE or BID_PRICE returns
			// null without scanning later rows.
			if (p[0].equals(symbolCode))
			{
				if (priceKind == PriceKindEnum.TRADE_PRICE)
				{
					return p[1];
				}
				else if (priceKind == PriceKindEnum.BID_PRICE)
				{
					return p[2];
				}
				
				return null;
			}
		}
		
		return null;
	}
	
	// ファイル名: requestCode + "_" + periodInfo[0] (+ periodInfo[1]) + ".dat"
	public static String getHistoricalFileName(String requestCode, String ...periodInfo)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(requestCode);
		sb.append("_");
		// periodInfo needs at least one element, or periodInfo[0] throws
		// ArrayIndexOutOfBoundsException; a second element is appended with no separator and any
		// later ones are ignored. Example: ("4TFE11", "DY") gives 4TFE11_DY.dat, which
		// wireDataToHistoricalDataRec splits back at characters 0–5 and 7–8.
		sb.append(periodInfo[0]);
		if(periodInfo.length > 1){
			sb.append(periodInfo[1]);
		}
		sb.append(".dat");
		return sb.toString();
	}
}
