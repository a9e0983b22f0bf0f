/*
 * Holds message-processing constants and two static helpers: one renders a value range in bracket
 * notation, and one cuts a single field out of a TSV byte array. The TSV reader is meant to be
 * called repeatedly, with each returned byte count added to the start position to reach the next
 * field. No state is kept between calls.
 */
package sinfo.messagedef.util;

public final class MessageUtil {
	
	public static final byte TSV_DELIMITER_CHAR = 0x09; 	// タブ
	public static final byte TSV_ESCAPE_CHAR    = 0x5C;	// バックスラッシュ

	public static final String FIELD_RTT_ERROR_CODE        = "errorCode";
	public static final String FIELD_NKSOL_ERROR_CODE      = "nksolErrCode";
	public static final String FIELD_NKSOL_ERROR_STATUS    = "nksolErrStatus";
	public static final String VALUE_NKSOL_ERROR_CODE_ERROR   = "NKGYMERR";
	public static final String VALUE_NKSOL_ERROR_CODE_WARNING = "NKGYMWRN";
	public static final String BIT_NKSOL_WARNING_BIT5 = "08000";
	public static final String BIT_NKSOL_WARNING_BIT6 = "04000";
	public static final String BIT_NKSOL_WARNING_BIT8 = "01000";
	public static final String BIT_NKSOL_WARNING_BIT11 = "00200";
	public static final String BIT_NKSOL_WARNING_BIT14 = "00040";
	public static final String[] BIT_NKSOL_WARNING_ENUM = {
		BIT_NKSOL_WARNING_BIT5, BIT_NKSOL_WARNING_BIT6,
		BIT_NKSOL_WARNING_BIT8, BIT_NKSOL_WARNING_BIT11,
	};
	public static final String ERR_UNKNOWN_RTT_INTERNAL_ERROR = "E6098";
	public static final String ERR_UNKNOWN_NKSOL_ERROR        = "E6099";
	public static final String ERR_UNKNOWN_MULTI_INTERNAL_ERROR = "E6097";
	
	public static final String ERR_COMMON_WARNING_CODE = "W6110";
	
	/**
	 * The private constructor keeps the class from being instantiated, so only its static members
	 * are used.
	 */
	private MessageUtil() {
		// do nothing.
	}
	
	/**
	 * 値の範囲を区間表記の文字列に変換する。<br>
	 * 含む場合は "[" / "]"、含まない場合は "(" / ")" を使う。null の値は空とする。<br>
	 * @param min
	 * @param isMinInclude
	 * @param max
	 * @param isMaxInclude
	 */
	public static String getValueRangeText(String min, boolean isMinInclude, String max, boolean isMaxInclude) {
		StringBuilder sb = new StringBuilder();
		if (isMinInclude) {
			sb.append("[");
		} else {
			sb.append("(");
		}
		
		// A null bound is left blank, e.g. ("1", true, null, false) yields "[1, )".
		if (min != null) sb.append(min);
		sb.append(", ");
		if (max != null) sb.append(max);

		if (isMaxInclude) {
			sb.append("]");
		} else {
			sb.append(")");
		}
		return sb.toString();
	}

	/**
	 * TSVの1項目を切り出します。
	 * 切り出された要素は output に格納されるとともに
	 * 項目開始位置から次項目開始位置までのバイト数を、戻り値として返します。
	 * エスケープ文字の次の1バイトは区切りとして扱いません。
	 *
	 * @param bytesOfTsv
	 *  切り出し対象を含む TSV のBinary形式データ
	 * @param startPos
	 *  切り出し対象の項目開始位置
	 * @param output
	 *  切り出された文字列を格納するための一次元Stringの配列。
	 *  この配列の index=0 番目に切り出された String が格納される。
	 *
	 * @return 項目開始位置から次項目開始位置までのバイト数
	 */
	public static int readOneTsvItem(byte[] bytesOfTsv, int startPos, String[] output) {
		int idx = startPos;
		while (idx < bytesOfTsv.length) {
			// The escape byte and the byte after it are copied into the item unchanged. They only
			// stop the delimiter check, so an escaped tab stays inside the field.
			if (bytesOfTsv[idx] == TSV_ESCAPE_CHAR) {
				// For a trailing escape, idx++ makes idx equal the array length, so the rest of
				// the data, escape byte included, becomes the item.
				if (idx+1 >= bytesOfTsv.length) {
					idx++;
					break;	// 最後の文字がエスケープだったので、このIFを抜けて切り出し部分まで行く。
				}

				// エスケープ文字とその次の1バイトを読み飛ばす
				idx += 2;

				continue;
			}
			if (bytesOfTsv[idx] == TSV_DELIMITER_CHAR) {	// 次項目の先頭に来る タブ文字( => 0x9)
				// The bytes are decoded with the platform default charset.
				output[0] = new String(bytesOfTsv, startPos, idx - startPos);
				// The +1 counts the tab, so startPos plus this value lands on the next field. For
				// example, "ab\tc" read from 0 gives "ab" and 3.
				return idx - startPos + 1;
			}
			idx++;
		}
		// いまの位置は、データの最後
		output[0] = new String(bytesOfTsv, startPos, idx - startPos);
		// No delimiter was counted here. When startPos already equals the length, the item is ""
		// and the result is 0.
		return idx - startPos;
	}
}
