/*
 * Converts between epoch milliseconds and fixed digit or display strings, always in the zone
 * below; a single parser accepts date and date-time strings with any separators.
 */
package sinfo.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates are parsed and formatted in one fixed zone (Japan, no daylight saving).
 */
public final class DateTimeUtil {

	private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Tokyo");

	private DateTimeUtil() {
	}

	private static SimpleDateFormat createFormat(String pattern) {
		// A new instance per call, since SimpleDateFormat keeps mutable state and must not be
		// shared between threads; Locale.US keeps the digits ASCII.
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(ZONE);
		// Strict parsing: an hour of 25 or a month of 13 throws, so stringToMiliSec returns 0.
		f.setLenient(false);
		return f;
	}

	private static String format(String pattern, long millis) {
		return createFormat(pattern).format(new Date(millis));
	}

	public static long currentTimeMiliSec() {
		return System.currentTimeMillis();
	}

	/**
	 * Parses a date or date-time that starts with yyyyMMdd; separators are ignored. The digits
	 * after the date are HHmmss, left-padded with zeros when shorter (chart times like "93000"),
	 * followed by optional milliseconds. Returns 0 for empty or invalid input.
	 */
	public static long stringToMiliSec(String s) {
		if (s == null) return 0;
		StringBuilder digits = new StringBuilder(17);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Keeps digits only, so dashes, slashes, colons, dots and spaces vanish.
			if (c >= '0' && c <= '9') digits.append(c);
		}
		if (digits.length() < 8) return 0;
		String date = digits.substring(0, 8);
		String rest = digits.substring(8);
		String time;
		String ms = "000";
		// Up to six time digits are padded on the left: "93000" becomes "093000", and an empty
		// rest gives midnight.
		if (rest.length() <= 6) {
			time = StringUtil.leftPadString(rest, '0', 6);
		} else {
			time = rest.substring(0, 6);
			// Milliseconds are padded on the right and cut to three: rest "1234561" gives time
			// "123456" and ms "100"; any later digits are dropped.
			ms = (rest.substring(6) + "000").substring(0, 3);
		}
		try {
			return createFormat("yyyyMMddHHmmssSSS").parse(date + time + ms).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** yyyyMMdd */
	public static String formatDate(long millis) {
		return format("yyyyMMdd", millis);
	}

	/** yyyyMMddHHmmss */
	public static String formatDateTime(long millis) {
		return format("yyyyMMddHHmmss", millis);
	}

	/** yyyyMMddHHmmssSSS, the request time sent to the server. */
	public static String formatFullDateTime(long millis) {
		return format("yyyyMMddHHmmssSSS", millis);
	}

	/** yyyy/MM/dd */
	public static String formatDisplayDate(long millis) {
		return format("yyyy/MM/dd", millis);
	}

	/** yyyyMMdd to yyyy/MM/dd; other input is returned unchanged. */
	public static String formatStringDate(String yyyyMMdd) {
		// An 8-character input is split without checks: "12345678" gives "1234/56/78".
		if (yyyyMMdd == null || yyyyMMdd.length() != 8) return yyyyMMdd;
		return yyyyMMdd.substring(0, 4) + "/" + yyyyMMdd.substring(4, 6) + "/" + yyyyMMdd.substring(6);
	}

	/** yyyy/MM/dd HH:mm */
	public static String formatDisplaySimpleDateTime(long millis) {
		return format("yyyy/MM/dd HH:mm", millis);
	}

	/** yyyy/MM/dd HH:mm:ss (one space between date and time) */
	public static String formatDisplaySimpleDateTime2(long millis) {
		return format("yyyy/MM/dd HH:mm:ss", millis);
	}

	public static String formatDisplayDateTime(long millis) {
		return format("yyyy/MM/dd HH:mm:ss.SSS", millis);
	}

	public static String formatDisplayTime(long millis) {
		return format("HH:mm:ss.SSS", millis);
	}

	public static String formatSimpleDisplayTime(long millis) {
		return format("HH:mm:ss", millis);
	}
}
