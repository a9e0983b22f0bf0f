/*
 * String helpers: null-safe checks, padding into strings or into fixed-width UTF-8 byte fields,
 * and hex conversion.
 */
package sinfo.common.util;

import java.nio.charset.StandardCharsets;

public final class StringUtil {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	private StringUtil() {
	}

	public static boolean isEmptyIgnoreNull(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * True for the hyphen the server sends in place of a missing value ("-" or full-width).
	 */
	public static boolean isHyphen(String s) {
		if (s == null) return false;
		// Trims first, so " - " also counts.
		String t = s.trim();
		return t.equals("-") || t.equals("\uff0d");
	}

	public static String leftPadString(String s, char pad, int len) {
		// A null s throws, and longer strings are returned whole; "93000" padded to 6 with '0'
		// gives "093000".
		if (s.length() >= len) return s;
		return stringByRepeatingCharacter(pad, len - s.length()) + s;
	}

	/**
	 * Writes s right-aligned into buf[off, off+len), filling the left with pad. Longer values are
	 * cut to len bytes.
	 */
	public static void leftPadString(byte[] buf, int off, String s, byte pad, int len) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		int n = Math.min(b.length, len);
		// "12" written into 5 bytes with pad ' ' gives "   12"; when cut, the first len bytes of
		// the UTF-8 encoding are kept.
		for (int i = 0; i < len - n; i++) buf[off + i] = pad;
		System.arraycopy(b, 0, buf, off + len - n, n);
	}

	/**
	 * Writes s (null as "") left-aligned into buf[off, off+len), filling the right with pad.
	 */
	public static void rightPadString(byte[] buf, int off, String s, byte pad, int len) {
		byte[] b = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
		int n = Math.min(b.length, len);
		System.arraycopy(b, 0, buf, off, n);
		// "AB" written into 4 bytes gives "AB" and two pad bytes; a null s fills all len bytes
		// with pad.
		for (int i = n; i < len; i++) buf[off + i] = pad;
	}

	public static String stringByRepeatingCharacter(char c, int count) {
		// A zero or negative count gives "", since the loop never runs.
		StringBuilder sb = new StringBuilder(Math.max(count, 0));
		for (int i = 0; i < count; i++) sb.append(c);
		return sb.toString();
	}

	public static String byteArrayToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			// The mask after the shift removes the sign extension of negative bytes: (byte) 0xA5
			// >> 4 is -6, and -6 & 0x0f is 10, giving 'a'. The output is lower case.
			sb.append(HEX_DIGITS[(x >> 4) & 0x0f]).append(HEX_DIGITS[x & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * Parses pairs of hex digits into out from offset. Stops at the first non-hex digit, an odd
	 * trailing digit or the end of out, and returns the number of bytes written.
	 */
	public static int parseHexString(String hex, byte[] out, int offset) {
		int count = 0;
		for (int i = 0; i + 1 < hex.length() && offset + count < out.length; i += 2) {
			int hi = Character.digit(hex.charAt(i), 16);
			int lo = Character.digit(hex.charAt(i + 1), 16);
			// Character.digit takes upper or lower case: "0AFF" writes 0x0a and 0xff and returns
			// 2, and "abc" writes 1 byte.
			if (hi < 0 || lo < 0) break;
			out[offset + count] = (byte) ((hi << 4) | lo);
			count++;
		}
		return count;
	}
}
