/*
 * Parses JSON held as a UTF-8 byte range in one recursive-descent pass and reports what it finds
 * as events to a SimpleJsonHandler; it also escapes Java text for use inside a JSON string. Each
 * public parse entry builds a fresh JsonParsingContext holding the input slice, a cursor, the
 * option bits and one scratch byte buffer. The private match methods advance that cursor and call
 * the handler in document order: begin and end of containers, field names, then values. Strings
 * and numbers are copied into the shared scratch buffer, and strings also carry a rolling hash
 * that goes to the handler with the bytes. Malformed input raises SystemException with the cursor
 * position and a snippet of the data.
 */
package sinfo.clientagent.util;

import sinfo.common.exceptions.SystemException;

public final class JsonUtil {
	/**
	 * Bit flag for the options argument of writeUnquotedJsonStringValue; it is the only serialize
	 * bit that method checks, and it turns '/' into '\/'.
	 */
	public static final int SERIALIZE_OPTION_ESCAPE_FORWARD_SLASHES = 0x04;
	public static final int SERIALIZE_OPTION_UNQUOTED_KEYS = 0x08;
	public static final int SERIALIZE_OPTION_HUMAN_READABLE = 0x01;

	public static final int PARSE_OPTION_STRICT = 0x01;

	/**
	 * When set, skipWhiteSpaces treats '//' through the end of the line as blank space.
	 */
	public static final int PARSE_OPTION_DOUBLE_SLASH_COMMENTS = 0x02;

	/**
	 * When set, '#' starts a comment that runs to the end of the line.
	 */
	public static final int PARSE_OPTION_SHARP_LINE_COMMENTS = 0x04;

	/**
	 * Combined value 0x06, which enables both comment styles at once.
	 */
	public static final int PARSE_OPTION_COMMENTS = PARSE_OPTION_DOUBLE_SLASH_COMMENTS | PARSE_OPTION_SHARP_LINE_COMMENTS;

	/**
	 * Lets matchObjectFields accept a key without quotes, read raw up to the ':'.
	 */
	public static final int PARSE_OPTION_UNQUOTED_KEYS = 0x08;

	public static final int PARSE_OPTION_UNICODE_NEW_LINES = 0x10;

	/**
	 * When set, a ',' directly before the closing '}' or ']' is accepted and ignored.
	 */
	public static final int PARSE_OPTION_TRAILING_COMMAS = 0x10;

	/**
	 * Union of the comment, unquoted-key and 0x10 bits, giving 0x1E.
	 */
	public static final int PARSE_OPTION_EXTENED_JSON = PARSE_OPTION_COMMENTS | PARSE_OPTION_UNQUOTED_KEYS | PARSE_OPTION_UNICODE_NEW_LINES
		| PARSE_OPTION_TRAILING_COMMAS;

	/**
	 * No instances; every member is static.
	 */
	private JsonUtil() {
	}

	public static void writeUnquotedJsonStringValue(CharSequence str, StringBuilder sb, int options) {
		for (int i = 0; i < str.length(); ++i) {
			char ch = str.charAt(i);
			if (ch == '"') {
				sb.append('\\');
				sb.append('"');
			} else if (ch == '\\') {
				sb.append('\\');
				sb.append('\\');
			} else if (ch == '/') {
				// Escaping '/' is optional in JSON; SERIALIZE_OPTION_ESCAPE_FORWARD_SLASHES picks
				// the \/ form, otherwise the slash is copied as is.
				if ((options & SERIALIZE_OPTION_ESCAPE_FORWARD_SLASHES) != 0) {
					sb.append('\\');
					sb.append('/');
				} else {
					sb.append('/');
				}
			} else if (ch == '\n') {
				sb.append('\\');
				sb.append('n');
			} else if (ch == '\r') {
				sb.append('\\');
				sb.append('r');
			} else if (ch == '\t') {
				sb.append('\\');
				sb.append('t');
			} else if (ch == '\f') {
				sb.append('\\');
				sb.append('f');
			} else if (ch == '\b') {
				sb.append('\\');
				sb.append('b');
			} else {
				if (Character.isHighSurrogate(ch)) {
					sb.append('\\');
					sb.append('u');
					sb.append(String.format("%04x", (int) ch));
				} else if (Character.isLowSurrogate(ch)) {
					sb.append('\\');
					sb.append('u');
					sb.append(String.format("%04x", (int) ch));
				} else if (ch > 0 && ch <= 31) {
					sb.append('\\');
					sb.append('u');
					sb.append(String.format("%04x", (int) ch));
				} else {
					sb.append(ch);
				}

			}
		}
	}

	/**
	 * Parses exactly one JSON object starting at data[offset] after optional leading whitespace
	 * and comments. It returns the number of bytes consumed from offset, counting that leading
	 * space but nothing after the closing '}'. Throws if the first significant byte is not '{'.
	 * Trailing bytes are left alone, so a caller can continue at offset plus the result.
	 */
	public static int parseOneObject(byte[] data, int offset, int length, SimpleJsonHandler handler, Object userObj,
		int options) throws SystemException {
		JsonParsingContext ctx = new JsonParsingContext();
		ctx.options = options;
		ctx.handler = handler;
		ctx.userObj = userObj;
		ctx.buf = data;
		ctx.pos = offset;
		ctx.len = length;
		ctx.end = offset + length;
		ctx.startPos = offset;
		ctx.str = new byte[length];
		skipWhiteSpaces(ctx);
		// matchTag checks and consumes the '{'. Stepping back one byte puts the cursor on it
		// again, so matchOneJsonValue takes its object branch and fires onBeginObject.
		matchTag(ctx, '{');
		--ctx.pos;
		matchOneJsonValue(ctx);

		return ctx.pos - offset;
	}

	/**
	 * Parses a comma-separated run of "key": value members with no enclosing braces, as found
	 * inside an object body. It fires onFieldName and value events but never onBeginObject or
	 * onEndObject. It stops before a '}' or at the end of the range without consuming the '}', and
	 * returns the bytes consumed from offset.
	 */
	public static int parseObjectFields(byte[] data, int offset, int length, SimpleJsonHandler handler, Object userObj,
		int options) throws SystemException {
		JsonParsingContext ctx = new JsonParsingContext();
		ctx.options = options;
		ctx.handler = handler;
		ctx.userObj = userObj;
		ctx.buf = data;
		ctx.pos = offset;
		ctx.len = length;
		ctx.end = offset + length;
		ctx.startPos = offset;
		ctx.str = new byte[length];
		skipWhiteSpaces(ctx);
		matchObjectFields(ctx);

		return ctx.pos - offset;
	}

	/**
	 * Works like parseOneObject but requires '[' as the first significant byte and reads one
	 * array, wrapped in onBeginArray and onEndArray.
	 */
	public static int parseOneArray(byte[] data, int offset, int length, SimpleJsonHandler handler, Object userObj,
		int options) throws SystemException {
		JsonParsingContext ctx = new JsonParsingContext();
		ctx.options = options;
		ctx.handler = handler;
		ctx.userObj = userObj;
		ctx.buf = data;
		ctx.pos = offset;
		ctx.startPos = offset;
		ctx.len = length;
		ctx.end = offset + length;
		ctx.str = new byte[length];
		skipWhiteSpaces(ctx);
		matchTag(ctx, '[');
		--ctx.pos;
		matchOneJsonValue(ctx);

		return ctx.pos - offset;
	}

	/**
	 * Reads one value of any kind. If the range is empty or holds only whitespace and comments,
	 * matchOneJsonValue returns without any handler call, and the result is just the skipped
	 * length, for example 0 when length is 0.
	 */
	public static int parseOneJsonValue(byte[] data, int offset, int length, SimpleJsonHandler handler,
		Object userObj, int options) throws SystemException {
		JsonParsingContext ctx = new JsonParsingContext();
		ctx.options = options;
		ctx.handler = handler;
		ctx.userObj = userObj;
		ctx.buf = data;
		ctx.pos = offset;
		ctx.startPos = offset;
		ctx.len = length;
		ctx.end = offset + length;
		ctx.str = new byte[length];
		skipWhiteSpaces(ctx);
		matchOneJsonValue(ctx);

		return ctx.pos - offset;
	}

	/**
	 * Dispatches on the byte at the cursor, which must already be past whitespace. Containers
	 * recurse through matchObjectFields or matchArrayElements and back here, so nesting depth is
	 * bounded by the Java stack. Any byte that does not start a string, container, true, false or
	 * null goes to matchNumberValue, which throws unless it is '-' or a digit.
	 */
	private static void matchOneJsonValue(JsonParsingContext ctx) throws SystemException {
		// Running out of input here is not an error in itself. For {"a": at the end of the range,
		// the field name is reported, no value is, and the enclosing matchTag for '}' is what
		// throws.
		if (ctx.pos >= ctx.end) {
			return;
		}

		byte ch = ctx.buf[ctx.pos];
		if (ch == '"') {
			++ctx.pos;
			// readStringValue stops on the closing quote without consuming it, so matchTag
			// consumes it on the next step.
			int strLen = readStringValue(ctx);
			matchTag(ctx, '"');
			// The handler gets the shared scratch buffer. The next string, key or number
			// overwrites it from index 0, so the handler must copy any bytes it wants to keep.
			ctx.handler.onStringValue(ctx.userObj, ctx.hashCode, ctx.str, 0, strLen);
		} else if (ch == '{') {
			++ctx.pos;
			ctx.handler.onBeginObject(ctx.userObj);
			matchObjectFields(ctx);
			// onEndObject fires only after the matching '}' is consumed. If the '}' is missing,
			// this throws after onBeginObject has already been sent.
			matchTag(ctx, '}');
			ctx.handler.onEndObject(ctx.userObj);
		} else if (ch == '[') {
			++ctx.pos;
			ctx.handler.onBeginArray(ctx.userObj);
			matchArrayElements(ctx);
			matchTag(ctx, ']');
			ctx.handler.onEndArray(ctx.userObj);
		} else if (ch == 't') {
			matchTrueValue(ctx);
			ctx.handler.onBooleanValue(ctx.userObj, true);
		} else if (ch == 'f') {
			matchFalseValue(ctx);
			ctx.handler.onBooleanValue(ctx.userObj, false);
		} else if (ch == 'n') {
			matchNullValue(ctx);
			ctx.handler.onNullValue(ctx.userObj);
		} else {
			// Numbers also go through the scratch buffer, so onNumberValue receives the number's
			// text, such as -12.5e+3, rather than a converted value.
			int strLen = matchNumberValue(ctx, ctx.str, 0);
			ctx.handler.onNumberValue(ctx.userObj, ctx.str, 0, strLen);
		}
	}

	/**
	 * Loops over members until '}' or the end of the range, leaving the '}' for the caller. i
	 * counts the members seen so far, so every member except the first must be preceded by ','.
	 * For example, {"a":1 "b":2} throws at the second '"', where a ',' is expected. An empty body
	 * such as {} exits on the first pass with no callbacks.
	 */
	private static void matchObjectFields(JsonParsingContext ctx) throws SystemException {
		int i = 0;
		while (ctx.pos < ctx.end) {
			skipWhiteSpaces(ctx);
			if (ctx.pos == ctx.end) {
				break;
			}
			if (ctx.buf[ctx.pos] == '}') {
				break;
			}
			if (i > 0) {
				matchTag(ctx, ',');
				skipWhiteSpaces(ctx);
				// With trailing commas allowed, {"a":1,} stops here after the comma. Without the
				// option, the '}' is then taken as the start of the next key and is rejected by
				// matchTag when keys must be quoted.
				if ((ctx.options & PARSE_OPTION_TRAILING_COMMAS) != 0 && ctx.pos < ctx.end && ctx.buf[ctx.pos] == '}') {
					break;
				}
			}
			++i;

			int strLen = 0;

			boolean quotedField = true;
			// Unquoted-key scan: bytes are copied up to ':' or the end of data and hashed the same
			// way readStringValue hashes them, so a plain ASCII key gets the same hash quoted or
			// not. Only ':' ends the key, so a space before the colon becomes part of it: abc :1
			// yields the four-byte key "abc ".
			if ((ctx.options & PARSE_OPTION_UNQUOTED_KEYS) != 0) {
				// Each byte b updates h = 33*h + b, with int overflow and b taken as a signed
				// byte. For the key a: 33*1402737925 wraps to -954288731, and adding 97 gives
				// -954288634.
				int hashCode = 1402737925;
				int startPos = ctx.pos;
				while (true) {
					if (ctx.pos < ctx.end) {
						byte ch = ctx.buf[ctx.pos];
						// Rewinding to startPos discards the bytes already copied, and strLen is
						// then replaced by readStringValue's result. A key such as ab"c" is
						// therefore re-read from the 'a' as a quoted key and fails matchTag.
						if (ch == '"' || ch == '\\' || ch == '[' || ch == '{' || ch == ',') {
							// not an unquoted key, parse it as a quoted one
							ctx.pos = startPos;
							break;
						} else if (ch != ':') {
							ctx.str[strLen] = ctx.buf[ctx.pos++];
							hashCode = 33 * hashCode + ch;
							++strLen;
							continue;
						}
					}
					// an unquoted key ends at ':' or at the end of data
					quotedField = false;
					break;
				}

				// Set only on the unquoted path. If the scan falls back to a quoted key,
				// readStringValue overwrites this below, so onFieldName always gets the hash of
				// the key it reports.
				ctx.hashCode = hashCode;
			}

			if (quotedField) {
				matchTag(ctx, '"');
				strLen = readStringValue(ctx);
				matchTag(ctx, '"');
			}
			// The name is reported before the ':' is checked, so a handler can see a field name
			// whose value then fails to parse.
			ctx.handler.onFieldName(ctx.userObj, ctx.hashCode, ctx.str, 0, strLen);
			skipWhiteSpaces(ctx);
			matchTag(ctx, ':');
			skipWhiteSpaces(ctx);
			matchOneJsonValue(ctx);
		}
	}

	/**
	 * Mirrors matchObjectFields for array elements. It stops at ']' or the end of the range
	 * without consuming the ']', and requires ',' before every element after the first. With
	 * PARSE_OPTION_TRAILING_COMMAS, [1,2,] is accepted. An empty [] produces no element events.
	 */
	private static void matchArrayElements(JsonParsingContext ctx) throws SystemException {
		int i = 0;
		for (;;) {
			skipWhiteSpaces(ctx);
			if (ctx.pos == ctx.end) {
				break;
			}

			if (ctx.buf[ctx.pos] == ']') {
				break;
			}
			if (i > 0) {
				matchTag(ctx, ',');
				skipWhiteSpaces(ctx);
				if ((ctx.options & PARSE_OPTION_TRAILING_COMMAS) != 0 && ctx.pos < ctx.end && ctx.buf[ctx.pos] == ']') {
					break;
				}
			}

			++i;
			matchOneJsonValue(ctx);
		}
	}

	private static int readStringValue(JsonParsingContext ctx) throws SystemException {
		int strLen = 0;
		int hashCode = 1402737925;
		while (ctx.pos < ctx.end) {
			int i = ctx.pos;
			byte ch = ctx.buf[ctx.pos];
			if (ch == '\\') {
				// A backslash needs one more byte for its escape letter, so a backslash as the
				// last byte of the range throws instead of reading past the end.
				if (ctx.pos + 1 >= ctx.end) {
					throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
						"invalid message data near position "
							+ String.valueOf(ctx.pos) + ": unexpected end of data(at least 2 bytes expected)", null);
				} else {
					byte ch1 = ctx.buf[ctx.pos + 1];
					ctx.pos += 2;

					if (ch1 == '\\') {
						ctx.str[strLen++] = '\\';
						hashCode = 33 * hashCode + ctx.str[strLen - 1];
					} else if (ch1 == '/') {
						ctx.str[strLen++] = '/';
						hashCode = 33 * hashCode + ctx.str[strLen - 1];
					} else if (ch1 == 'n') {
						ctx.str[strLen++] = '\n';
						hashCode = 33 * hashCode + ctx.str[strLen - 1];
					} else if (ch1 == 'r') {
						ctx.str[strLen++] = '\r';
						hashCode = 33 * hashCode + ctx.str[strLen - 1];
					} else if (ch1 == 't') {
						ctx.str[strLen++] = '\t';
						hashCode = 33 * hashCode + ctx.str[strLen - 1];
					} else if (ch1 == '"') {
						ctx.str[strLen++] = '"';
						hashCode = 33 * hashCode + ctx.str[strLen - 1];
					} else if (ch1 == 'f') {
						ctx.str[strLen++] = '\f';
						hashCode = 33 * hashCode + ctx.str[strLen - 1];
					} else if (ch1 == 'b') {
						ctx.str[strLen++] = '\b';
						hashCode = 33 * hashCode + ctx.str[strLen - 1];
					} else if (ch1 == 'u') {
						// The cursor already sits past the 'u'; match4HexChar consumes the four
						// hex digits that follow.
						int decodedChar = match4HexChar(ctx);
						char ch2 = (char) decodedChar;

						if (Character.isHighSurrogate(ch2)) {
							// the low surrogate follows as its own \\u escape
							matchTag(ctx, '\\');
							matchTag(ctx, 'u');
							decodedChar = match4HexChar(ctx);
							char ch3 = (char) decodedChar;
							if (Character.isLowSurrogate(ch3)) {
								int ucode = Character.toCodePoint(ch2, ch3);
								int n = utf8Encode(ucode, ctx.str, strLen);
								n += strLen;
								while (strLen < n) {
									hashCode = 33 * hashCode + ctx.str[strLen];
									++strLen;
								}
							} else {
								throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
									"invalid message data near position " + String.valueOf(ctx.pos)
										+ ": invalid unicode code surrogate pair", null);
							}
						} else {
							int ucode = decodedChar;
							int n = utf8Encode(ucode, ctx.str, strLen);
							n += strLen;
							while (strLen < n) {
								hashCode = 33 * hashCode + ctx.str[strLen];
								++strLen;
							}
						}

					} else {
						// Any escape letter outside \\ / n r t " f b u is rejected here, for
						// example \x or \'.
						throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
							"invalid message data near position "
								+ String.valueOf(ctx.pos) + ": invalid escape sequence \\" + (char) ch1 + ", data=<%s>..."
								+ ctx.getPartialData(ctx.pos, 256), null);
					}
					continue;
				}
			} else if (ch == 0) {

				// A zero byte stops the scan with the cursor on it, so the caller's matchTag for
				// the closing '"' then throws.
				ctx.pos = i;
				break;
			} else if (ch == '"') {
				ctx.pos = i;
				break;
			} else if ((ch & 0x80) == 0) {
				// U+0000 to U+007F:
				// 0xxxxxxx
				++ctx.pos;
				// ASCII bytes, including control bytes below 0x20, are stored unchanged.
				ctx.str[strLen++] = ch;
				hashCode = 33 * hashCode + ctx.str[strLen - 1];
			} else if ((ch & 0xe0) == 0xc0) {
				// U+0080 TO U+07FF:
				// 110xxxxx 10xxxxxx
				if (ctx.pos + 2 > ctx.end) {
					throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
						"invalid message data near position "
							+ String.valueOf(ctx.pos) + ": unexpected end of data(at least 2 bytes expected)", null);
				}
				// A lead byte of the form 110xxxxx means two bytes. The bounds check above keeps
				// this second read inside the range.
				byte ch1 = ctx.buf[ctx.pos + 1];
				ctx.pos += 2;

				ctx.str[strLen++] = ch;
				ctx.str[strLen++] = ch1;
				hashCode = 33 * hashCode + ch;
				hashCode = 33 * hashCode + ch1;
			} else if ((ch & 0xf0) == 0xe0) {
				// U+0800 to U+FFFF:
				// 1110xxxx 10xxxxxx 10xxxxxx
				if (ctx.pos + 3 > ctx.end) {
					throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
						"invalid message data near position "
							+ String.valueOf(ctx.pos) + ": unexpected end of data(at least 3 bytes expected)", null);
				}
				byte ch1 = ctx.buf[ctx.pos + 1];
				byte ch2 = ctx.buf[ctx.pos + 2];
				ctx.pos += 3;

				ctx.str[strLen++] = ch;
				ctx.str[strLen++] = ch1;
				ctx.str[strLen++] = ch2;
				// Bytes are hashed as signed values, so a lead byte such as 0xE3 adds -29.
				hashCode = 33 * hashCode + ch;
				hashCode = 33 * hashCode + ch1;
				hashCode = 33 * hashCode + ch2;
			} else if ((ch & 0xF8) == 0xF0) {
				// U+10000 to U+1FFFFF:
				// 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
				if (ctx.pos + 4 > ctx.end) {
					throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
						"invalid message data near position "
							+ String.valueOf(ctx.pos) + ": unexpected end of data(at least 4 bytes expected)", null);
				}
				byte ch1 = ctx.buf[ctx.pos + 1];
				byte ch2 = ctx.buf[ctx.pos + 2];
				byte ch3 = ctx.buf[ctx.pos + 3];
				ctx.pos += 4;

				ctx.str[strLen++] = ch;
				ctx.str[strLen++] = ch1;
				ctx.str[strLen++] = ch2;
				ctx.str[strLen++] = ch3;
				hashCode = 33 * hashCode + ch;
				hashCode = 33 * hashCode + ch1;
				hashCode = 33 * hashCode + ch2;
				hashCode = 33 * hashCode + ch3;
			} else if ((ch & 0xFC) == 0xF8) {
				// U+200000 to U+3FFFFFF:
				// 111110xx 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx

				if (ctx.pos + 5 >= ctx.end) {
					throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
						"invalid message data near position "
							+ String.valueOf(ctx.pos) + ": unexpected end of data(at least 5 bytes expected)", null);
				}

				byte ch1 = ctx.buf[ctx.pos + 1];
				byte ch2 = ctx.buf[ctx.pos + 2];
				byte ch3 = ctx.buf[ctx.pos + 3];
				byte ch4 = ctx.buf[ctx.pos + 4];
				// Five- and six-byte lead forms are accepted here, but every continuation byte
				// must match 10xxxxxx, or the error names the sequence length.
				if ((ch1 & 0xC0) != 0x80 || (ch2 & 0xC0) != 0x80 || (ch3 & 0xC0) != 0x80 || (ch4 & 0xC0) != 0x80) {
					throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
						"invalid message data near position "
							+ String.valueOf(ctx.pos) + ": invalid UTF-8 5-byte sequence, data=<"
							+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
				}

				ctx.pos += 5;

				ctx.str[strLen++] = ch;
				ctx.str[strLen++] = ch1;
				ctx.str[strLen++] = ch2;
				ctx.str[strLen++] = ch3;
				ctx.str[strLen++] = ch4;

				hashCode = 33 * hashCode + ch;
				hashCode = 33 * hashCode + ch1;
				hashCode = 33 * hashCode + ch2;
				hashCode = 33 * hashCode + ch3;
				hashCode = 33 * hashCode + ch4;
			} else if ((ch & 0xFE) == 0xFC) {
				// U+4000000 to U+7FFFFFFF:
				// 1111110x 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx

				if (ctx.pos + 6 >= ctx.end) {
					throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
						"invalid message data near position "
							+ String.valueOf(ctx.pos) + ": unexpected data(at least 6 bytes expected), data=<"
							+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
				}

				byte ch1 = ctx.buf[ctx.pos + 1];
				byte ch2 = ctx.buf[ctx.pos + 2];
				byte ch3 = ctx.buf[ctx.pos + 3];
				byte ch4 = ctx.buf[ctx.pos + 4];
				byte ch5 = ctx.buf[ctx.pos + 5];
				if ((ch1 & 0xC0) != 0x80 || (ch2 & 0xC0) != 0x80 || (ch3 & 0xC0) != 0x80 || (ch4 & 0xC0) != 0x80
					|| (ch5 & 0xC0) != 0x80) {
					throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
						"invalid message data near position "
							+ String.valueOf(ctx.pos) + ": invalid UTF-8 6-byte sequence, data=<"
							+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
				}

				ctx.pos += 6;

				ctx.str[strLen++] = ch;
				ctx.str[strLen++] = ch1;
				ctx.str[strLen++] = ch2;
				ctx.str[strLen++] = ch3;
				ctx.str[strLen++] = ch4;
				ctx.str[strLen++] = ch5;

				hashCode = 33 * hashCode + ch;
				hashCode = 33 * hashCode + ch1;
				hashCode = 33 * hashCode + ch2;
				hashCode = 33 * hashCode + ch3;
				hashCode = 33 * hashCode + ch4;
				hashCode = 33 * hashCode + ch5;
			} else {
				// error case
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": unable to decide UTF-8 character length", null);
			}
		}

		// The hash is published only when the loop ends normally; a throw leaves ctx.hashCode as
		// it was.
		ctx.hashCode = hashCode;
		return strLen;
	}

	/**
	 * Decodes the UTF-8 character at the cursor into its code point, copies its raw bytes to buf
	 * at bufPos, and advances the cursor past them. Continuation bytes must match 10xxxxxx.
	 * Returns 0 when the cursor is already at the end of the range.
	 */
	private static int nextUtf8Char(JsonParsingContext ctx, byte buf[], int bufPos) throws SystemException {
		if (ctx.pos < ctx.end) {
			byte ch = ctx.buf[ctx.pos];

			byte ch1;
			if ((ch & 0x80) == 0) {
				// U+0000 to U+007F:
				// 0xxxxxxx
				++ctx.pos;
				buf[bufPos] = ch;
				return ch;
			} else if ((ch & 0xe0) == 0xc0) {
				// U+0080 TO U+07FF:
				// 110xxxxx 10xxxxxx
				if (ctx.pos + 2 >= ctx.end) {
					throw new SystemException(
						0,
						"jp.co.sinfo.ClientAgent.ErrorDomain",
						7,
						"invalid message data near position " + String.valueOf(ctx.pos)
							+ ": unexpected end of data(at least 2 bytes expected)", null);
				} else {
					ch1 = ctx.buf[ctx.pos + 1];
					if ((ch1 & 0xc0) != 0x80) {
						throw new SystemException(0,
							"jp.co.sinfo.ClientAgent.ErrorDomain", 7,
							"invalid message data near position " + String.valueOf(ctx.pos)
								+ ": invalid UTF-8 2-byte sequence, data=<" + ctx.getPartialData(ctx.pos, 256)
								+ ">...", null);
					}
					ctx.pos += 2;
					buf[bufPos] = ch;
					buf[bufPos + 1] = ch1;
					// The lead byte gives its low five bits and the follower gives six: C3 A9
					// yields (3<<6)|0x29 = 0xE9.
					return ((ch & 0x1f) << 6) | (ch1 & 0x3f);
				}
			} else if ((ch & 0xf0) == 0xe0) {
				// U+0800 to U+FFFF:
				// 1110xxxx 10xxxxxx 10xxxxxx

				if (ctx.pos + 3 >= ctx.end) {
					throw new SystemException(
						0,
						"jp.co.sinfo.ClientAgent.ErrorDomain",
						7,
						"invalid message data near position " + String.valueOf(ctx.pos)
							+ ": unexpected end of data(at least 3 bytes expected)", null);
				}

				ch1 = ctx.buf[ctx.pos + 1];
				byte ch2 = ctx.buf[ctx.pos + 2];
				if ((ch1 & 0xc0) != 0x80 || (ch2 & 0xc0) != 0x80) {
					throw new SystemException(0,
						"jp.co.sinfo.ClientAgent.ErrorDomain", 7,
						"invalid message data near position " + String.valueOf(ctx.pos)
							+ ": invalid UTF-8 3-byte sequence, data=<" + ctx.getPartialData(ctx.pos, 256)
							+ ">...", null);
				}

				ctx.pos += 3;
				buf[bufPos++] = ch;
				buf[bufPos++] = ch1;
				buf[bufPos++] = ch2;

				// E2 82 AC yields (2<<12)|(2<<6)|0x2C = 0x20AC.
				return ((ch & 0xf) << 12) | ((ch1 & 0x3f) << 6) | (ch2 & 0x3f);

			} else if ((ch & 0xF8) == 0xF0) {
				// U+10000 to U+1FFFFF:
				// 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx

				if (ctx.pos + 4 >= ctx.end) {
					throw new SystemException(
						0,
						"jp.co.sinfo.ClientAgent.ErrorDomain",
						7,
						"invalid message data near position " + String.valueOf(ctx.pos)
							+ ": unexpected end of data(at least 4 bytes expected)", null);
				}

				ch1 = ctx.buf[ctx.pos + 1];
				byte ch2 = ctx.buf[ctx.pos + 2];
				byte ch3 = ctx.buf[ctx.pos + 3];
				if ((ch1 & 0xc0) != 0x80 || (ch2 & 0xc0) != 0x80 || (ch3 & 0xC0) != 0x80) {
					throw new SystemException(0,
						"jp.co.sinfo.ClientAgent.ErrorDomain", 7,
						"invalid message data near position " + String.valueOf(ctx.pos)
							+ ": invalid UTF-8 4-byte sequence, data=<" + ctx.getPartialData(ctx.pos, 256)
							+ ">...", null);
				}

				ctx.pos += 4;
				buf[bufPos++] = ch;
				buf[bufPos++] = ch1;
				buf[bufPos++] = ch2;
				buf[bufPos++] = ch3;
				return ((ch & 0x7) << 18) | ((ch1 & 0x3f) << 12) | ((ch2 & 0x3f) << 6) | (ch3 & 0x3f);
			} else if ((ch & 0xFC) == 0xF8) {
				// U+200000 to U+3FFFFFF:
				// 111110xx 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx

				if (ctx.pos + 5 >= ctx.end) {
					throw new SystemException(
						0,
						"jp.co.sinfo.ClientAgent.ErrorDomain",
						7,
						"invalid message data near position " + String.valueOf(ctx.pos)
							+ ": unexpected end of data(at least 5 bytes expected)", null);
				}

				ch1 = ctx.buf[ctx.pos + 1];
				byte ch2 = ctx.buf[ctx.pos + 2];
				byte ch3 = ctx.buf[ctx.pos + 3];
				byte ch4 = ctx.buf[ctx.pos + 4];
				if ((ch1 & 0xC0) != 0x80 || (ch2 & 0xC0) != 0x80 || (ch3 & 0xC0) != 0x80 || (ch4 & 0xC0) != 0x80) {
					throw new SystemException(0,
						"jp.co.sinfo.ClientAgent.ErrorDomain", 7,
						"invalid message data near position " + String.valueOf(ctx.pos)
							+ ": invalid UTF-8 5-byte sequence, data=<" + ctx.getPartialData(ctx.pos, 256)
							+ ">...", null);
				}

				ctx.pos += 5;
				buf[bufPos++] = ch;
				buf[bufPos++] = ch1;
				buf[bufPos++] = ch2;
				buf[bufPos++] = ch3;
				buf[bufPos++] = ch4;

				return ((ch & 3) << 24) | ((ch1 & 0x3f) << 18) | ((ch2 & 0x3f) << 12) | ((ch3 & 0x3f) << 6)
					| (ch4 & 0x3f);

			} else if ((ch & 0xFE) == 0xFC) {
				// U+4000000 to U+7FFFFFFF:
				// 1111110x 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx

				if (ctx.pos + 6 >= ctx.end) {
					throw new SystemException(
						0,
						"jp.co.sinfo.ClientAgent.ErrorDomain",
						7,
						"invalid message data near position " + String.valueOf(ctx.pos)
							+ ": unexpected data(at least 6 bytes expected), data=<"
							+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
				}

				ch1 = ctx.buf[ctx.pos + 1];
				byte ch2 = ctx.buf[ctx.pos + 2];
				byte ch3 = ctx.buf[ctx.pos + 3];
				byte ch4 = ctx.buf[ctx.pos + 4];
				byte ch5 = ctx.buf[ctx.pos + 5];
				if ((ch1 & 0xC0) != 0x80 || (ch2 & 0xC0) != 0x80 || (ch3 & 0xC0) != 0x80 || (ch4 & 0xC0) != 0x80
					|| (ch5 & 0xC0) != 0x80) {
					throw new SystemException(0,
						"jp.co.sinfo.ClientAgent.ErrorDomain", 7,
						"invalid message data near position " + String.valueOf(ctx.pos)
							+ ": invalid UTF-8 6-byte sequence, data=<" + ctx.getPartialData(ctx.pos, 256)
							+ ">...", null);
				}

				ctx.pos += 6;
				buf[bufPos++] = ch;
				buf[bufPos++] = ch1;
				buf[bufPos++] = ch2;
				buf[bufPos++] = ch3;
				buf[bufPos++] = ch4;
				buf[bufPos++] = ch5;

				return ((ch & 1) << 30) | ((ch1 & 0x3f) << 24) | ((ch2 & 0x3f) << 18) | ((ch3 & 0x3f) << 12)
					| ((ch4 & 0x3f) << 6) | (ch5 & 0x3f);

			} else {
				// error case
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": unable to decide UTF-8 character length", null);
			}
		}

		return 0;
	}

	/**
	 * Decodes the same way as nextUtf8Char, but reads the lead byte without first comparing the
	 * cursor to end, so the caller must ensure at least one byte remains.
	 */
	private static int nextUtf8Char4(JsonParsingContext ctx, byte buf[], int bufPos) throws SystemException {
		byte ch = ctx.buf[ctx.pos];

		byte ch1;
		if ((ch & 0x80) == 0) {
			++ctx.pos;
			buf[bufPos] = ch;
			return ch;
		} else if ((ch & 0xe0) == 0xc0) {
			if (ctx.pos + 2 > ctx.end) {
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": unexpected end of data(at least 2 bytes expected)", null);
			}
			ch1 = ctx.buf[ctx.pos + 1];
			if ((ch1 & 0xc0) != 0x80) {
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": invalid UTF-8 2-byte sequence, data=<"
						+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
			}
			ctx.pos += 2;
			buf[bufPos] = ch;
			buf[bufPos + 1] = ch1;
			return ((ch & 0x1f) << 6) | (ch1 & 0x3f);
		} else if ((ch & 0xf0) == 0xe0) {
			if (ctx.pos + 3 > ctx.end) {
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": unexpected end of data(at least 3 bytes expected)", null);
			}
			ch1 = ctx.buf[ctx.pos + 1];
			byte ch2 = ctx.buf[ctx.pos + 2];
			if ((ch1 & 0xc0) != 0x80 || (ch2 & 0xc0) != 0x80) {
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": invalid UTF-8 3-byte sequence, data=<"
						+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
			}
			ctx.pos += 3;
			buf[bufPos++] = ch;
			buf[bufPos++] = ch1;
			buf[bufPos++] = ch2;
			return ((ch & 0xf) << 12) | ((ch1 & 0x3f) << 6) | (ch2 & 0x3f);
		} else if ((ch & 0xF8) == 0xF0) {
			if (ctx.pos + 4 > ctx.end) {
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": unexpected end of data(at least 4 bytes expected)", null);
			}
			ch1 = ctx.buf[ctx.pos + 1];
			byte ch2 = ctx.buf[ctx.pos + 2];
			byte ch3 = ctx.buf[ctx.pos + 3];
			if ((ch1 & 0xc0) != 0x80 || (ch2 & 0xc0) != 0x80 || (ch3 & 0xC0) != 0x80) {
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": invalid UTF-8 4-byte sequence, data=<"
						+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
			}
			ctx.pos += 4;
			buf[bufPos++] = ch;
			buf[bufPos++] = ch1;
			buf[bufPos++] = ch2;
			buf[bufPos++] = ch3;
			// F0 9F 98 80 yields (0x1F<<12)|(0x18<<6)|0 = 0x1F600.
			return ((ch & 0x7) << 18) | ((ch1 & 0x3f) << 12) | ((ch2 & 0x3f) << 6) | (ch3 & 0x3f);
		} else if ((ch & 0xFC) == 0xF8) {
			if (ctx.pos + 5 >= ctx.end) {
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": unexpected end of data(at least 5 bytes expected)", null);
			}
			ch1 = ctx.buf[ctx.pos + 1];
			byte ch2 = ctx.buf[ctx.pos + 2];
			byte ch3 = ctx.buf[ctx.pos + 3];
			byte ch4 = ctx.buf[ctx.pos + 4];
			if ((ch1 & 0xC0) != 0x80 || (ch2 & 0xC0) != 0x80 || (ch3 & 0xC0) != 0x80 || (ch4 & 0xC0) != 0x80) {
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": invalid UTF-8 5-byte sequence, data=<"
						+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
			}

			ctx.pos += 5;
			buf[bufPos++] = ch;
			buf[bufPos++] = ch1;
			buf[bufPos++] = ch2;
			buf[bufPos++] = ch3;
			buf[bufPos++] = ch4;

			return ((ch & 3) << 24) | ((ch1 & 0x3f) << 18) | ((ch2 & 0x3f) << 12) | ((ch3 & 0x3f) << 6) | (ch4 & 0x3f);

		} else if ((ch & 0xFE) == 0xFC) {
			if (ctx.pos + 6 >= ctx.end) {
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": unexpected end of data(at least 6 bytes expected)", null);
			}
			ch1 = ctx.buf[ctx.pos + 1];
			byte ch2 = ctx.buf[ctx.pos + 2];
			byte ch3 = ctx.buf[ctx.pos + 3];
			byte ch4 = ctx.buf[ctx.pos + 4];
			byte ch5 = ctx.buf[ctx.pos + 5];
			if ((ch1 & 0xC0) != 0x80 || (ch2 & 0xC0) != 0x80 || (ch3 & 0xC0) != 0x80 || (ch4 & 0xC0) != 0x80
				|| (ch5 & 0xC0) != 0x80) {
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": invalid UTF-8 6-byte sequence, data=<"
						+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
			}
			ctx.pos += 6;
			buf[bufPos++] = ch;
			buf[bufPos++] = ch1;
			buf[bufPos++] = ch2;
			buf[bufPos++] = ch3;
			buf[bufPos++] = ch4;
			buf[bufPos++] = ch5;

			return ((ch & 1) << 30) | ((ch1 & 0x3f) << 24) | ((ch2 & 0x3f) << 18) | ((ch3 & 0x3f) << 12)
				| ((ch4 & 0x3f) << 6) | (ch5 & 0x3f);

		} else {
			throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
				"invalid message data near position " + String.valueOf(ctx.pos)
					+ ": unable to decide UTF-8 character length", null);
		}
	}

	/**
	 * Writes the UTF-8 form of a code point into buf at offset and returns the byte count, from 1
	 * to 6, choosing the length by value range. The caller must leave room for up to six bytes.
	 */
	private static int utf8Encode(int dataUcode, byte buf[], int offset) {
		int utf8Len = 0;
		if (dataUcode <= 0x7f) {
			utf8Len = 1;
			// U+0000 to U+007F:
			// 0xxxxxxx
			buf[offset++] = (byte) (dataUcode);
		} else if (dataUcode <= 0x7ff) {
			// U+0080 TO U+07FF:
			// 110xxxxx 10xxxxxx
			utf8Len = 2;
			// For 0xE9 this branch writes 0xC0|3 = C3, then 0x80|0x29 = A9.
			buf[offset++] = (byte) (0xC0 | ((dataUcode >> 6) & 0x1F));
			buf[offset++] = (byte) (0x80 | (dataUcode & 0x3F));
		} else if (dataUcode <= 0xffff) {
			// U+0800 to U+FFFF:
			// 1110xxxx 10xxxxxx 10xxxxxx

			utf8Len = 3;
			// For 0x20AC this writes E0|2 = E2, 80|2 = 82, then 80|0x2C = AC.
			buf[offset++] = (byte) (0xE0 | ((dataUcode >> 12) & 0x0F));
			buf[offset++] = (byte) (0x80 | ((dataUcode >> 6) & 0x3F));
			buf[offset++] = (byte) (0x80 | ((dataUcode) & 0x3F));
		} else if (dataUcode <= 0x1FFFFF) {
			// U+10000 TO U+1FFFFF:
			// 11110xxx 10xxxxxx 10xxxxxx 10xxxxxx
			utf8Len = 4;
			buf[offset++] = (byte) (0xF0 | ((dataUcode >> 18) & 0x07));
			buf[offset++] = (byte) (0x80 | ((dataUcode >> 12) & 0x3F));
			buf[offset++] = (byte) (0x80 | ((dataUcode >> 6) & 0x3F));
			buf[offset++] = (byte) (0x80 | ((dataUcode) & 0x3F));

		} else if (dataUcode <= 0x3FFFFFF) {
			// U+200000 to U+3FFFFFF:
			// 111110xx 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx
			utf8Len = 5;
			buf[offset++] = (byte) (0xF8 | ((dataUcode >> 24) & 0x03));
			buf[offset++] = (byte) (0x80 | ((dataUcode >> 18) & 0x3F));
			buf[offset++] = (byte) (0x80 | ((dataUcode >> 12) & 0x3F));
			buf[offset++] = (byte) (0x80 | ((dataUcode >> 6) & 0x3F));
			buf[offset++] = (byte) (0x80 | ((dataUcode) & 0x3F));

		} else if (dataUcode <= (int) 0x7FFFFFFF) {
			// U+4000000 to U+7FFFFFFF:
			// 1111110x 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx 10xxxxxx
			utf8Len = 6;
			buf[offset++] = (byte) (0xFC | ((dataUcode >> 30) & 0x01));
			buf[offset++] = (byte) (0x80 | ((dataUcode >> 24) & 0x3F));
			buf[offset++] = (byte) (0x80 | ((dataUcode >> 18) & 0x3F));
			buf[offset++] = (byte) (0x80 | ((dataUcode >> 12) & 0x3F));
			buf[offset++] = (byte) (0x80 | ((dataUcode >> 6) & 0x3F));
			buf[offset++] = (byte) (0x80 | ((dataUcode) & 0x3F));

		} else {
			throw new IllegalArgumentException(String.format("invalid code point %u", dataUcode));
		}
		return utf8Len;
	}

	/**
	 * Reads four hex digits at the cursor, in upper or lower case and most significant first, then
	 * advances past them. For 00e9 the result is (14<<4)|9 = 233. A non-hex byte throws, and the
	 * cursor only moves after all four digits are accepted.
	 */
	private static int match4HexChar(JsonParsingContext ctx) throws SystemException {
		int decodedChar = 0;
		if (ctx.pos + 4 >= ctx.end) {
			throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
				"invalid message data near position " + String.valueOf(ctx.pos)
					+ ": encountered end of data while a HEX character is expected, data=<"
					+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
		}

		byte ch = ctx.buf[ctx.pos];
		if (ch >= '0' && ch <= '9') {
			decodedChar += (ch - '0');
		} else if (ch >= 'a' && ch <= 'f') {
			decodedChar += (ch - 'a');
			decodedChar += 10;
		} else if (ch >= 'A' && ch <= 'F') {
			decodedChar += (ch - 'A');
			decodedChar += 10;
		} else {
			throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
				"invalid message data near position " + String.valueOf(ctx.pos)
					+ ": a HEX character is expected, but was '" + (char) ctx.buf[ctx.pos] + "', data=<"
					+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
		}
		// The first digit is accumulated and then shifted into bits 12 to 15; each later digit is
		// ORed into its own four-bit slot.
		decodedChar = decodedChar << 12;
		ch = ctx.buf[ctx.pos + 1];
		if (ch >= '0' && ch <= '9') {
			decodedChar |= (ch - '0') << 8;
		} else if (ch >= 'a' && ch <= 'f') {
			decodedChar |= (ch - 'a' + 10) << 8;
		} else if (ch >= 'A' && ch <= 'F') {
			decodedChar |= (ch - 'A' + 10) << 8;
		} else {
			throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
				"invalid message data near position " + String.valueOf(ctx.pos)
					+ ": a HEX character is expected, but was '" + (char) ctx.buf[ctx.pos] + "', data=<"
					+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
		}
		ch = ctx.buf[ctx.pos + 2];
		if (ch >= '0' && ch <= '9') {
			decodedChar |= (ch - '0') << 4;
		} else if (ch >= 'a' && ch <= 'f') {
			decodedChar |= (ch - 'a' + 10) << 4;
		} else if (ch >= 'A' && ch <= 'F') {
			decodedChar |= (ch - 'A' + 10) << 4;
		} else {
			throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
				"invalid message data near position " + String.valueOf(ctx.pos)
					+ ": a HEX character is expected, but was '" + (char) ctx.buf[ctx.pos] + "', data=<"
					+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
		}
		ch = ctx.buf[ctx.pos + 3];
		if (ch >= '0' && ch <= '9') {
			decodedChar |= (ch - '0');
		} else if (ch >= 'a' && ch <= 'f') {
			decodedChar |= (ch - 'a' + 10);
		} else if (ch >= 'A' && ch <= 'F') {
			decodedChar |= (ch - 'A' + 10);
		} else {
			throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
				"invalid message data near position " + String.valueOf(ctx.pos)
					+ ": a HEX character is expected, but was '" + (char) ctx.buf[ctx.pos] + "', data=<"
					+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
		}
		ctx.pos += 4;
		return decodedChar;
	}

	/**
	 * Copies a number's text byte for byte into data from dataPos and returns its length, checking
	 * the shape -?(0|[1-9][0-9]*) followed by an optional fraction and exponent. Tracing -12.5e+3,
	 * gives '-', then 12, then .5, then e+3: 8 bytes, with the cursor left on the ','.
	 */
	private static int matchNumberValue(JsonParsingContext ctx, byte data[], int dataPos) throws SystemException {
		int i = 0;
		byte ch = ctx.buf[ctx.pos];
		if (ch == '-') // negative number
		{
			// A lone '-' at the end of the range throws here, before the digit read below could
			// run past the end.
			if (ctx.pos + 1 >= ctx.end) {
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": unexpected end of data, a number value is expected", null);
			}
			++ctx.pos; // skip '-'
			data[dataPos + i++] = '-';
			ch = ctx.buf[ctx.pos];
		}

		if (ch == '0') {
			// Leading zeros are rejected: 01 throws, while 0, 0.5 and 0e1 pass.
			if (ctx.pos + 1 < ctx.end && Character.isDigit((char) ctx.buf[ctx.pos + 1])) {
				throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
					"invalid message data near position "
						+ String.valueOf(ctx.pos) + ": invalid number value with leading zero, data=<"
						+ ctx.getPartialData(ctx.pos, 256) + ">...", null);
			}
			++ctx.pos;
			data[dataPos + i++] = ch;
		} else if (ch >= '1' && ch <= '9') {
			++ctx.pos;
			data[dataPos + i++] = ch;
			while (ctx.pos < ctx.end) {
				ch = ctx.buf[ctx.pos];
				if (ch >= '0' && ch <= '9') {
					data[dataPos + i] = ch;
					++ctx.pos;
					++i;
				} else {
					break;
				}
			}
		} else {
			// Anything else lands here, for example +1, .5, or an unquoted word used as a value.
			throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
				"invalid message data near position " + String.valueOf(ctx.pos)
					+ ": invalid number value '" + ch + "', data=<" + ctx.getPartialData(ctx.pos, 256) + ">...", null);
		}

		int fracLen = matchPossibleFraction(ctx, data, dataPos + i);
		i += fracLen;

		i += matchPossibleExponent(ctx, data, dataPos + i);

		return i;
	}

	/**
	 * Consumes '.' only when a digit follows it. For 1. or 1.e5 this returns 0 and leaves the '.'
	 * unconsumed.
	 */
	private static int matchPossibleFraction(JsonParsingContext ctx, byte data[], int dataPos) {
		int i = 0;
		if (ctx.pos + 1 >= ctx.end || ctx.buf[ctx.pos] != '.' || ctx.buf[ctx.pos + 1] < '0'
			|| ctx.buf[ctx.pos + 1] > '9') {
			return 0;
		}

		data[dataPos + i++] = ctx.buf[ctx.pos++]; // '.' char
		data[dataPos + i++] = ctx.buf[ctx.pos++]; // first digit after '.'
		while (ctx.pos < ctx.end) {
			byte ch = ctx.buf[ctx.pos];
			if (ch >= '0' && ch <= '9') {
				data[dataPos + i] = ch;
				++ctx.pos;
				++i;
			} else {
				break;
			}
		}
		return i;
	}

	/**
	 * Consumes an exponent only when it is complete: e or E, an optional sign, and at least one
	 * digit. Otherwise it returns 0 with the cursor unchanged, so 1e or 1e+ ends the number at 1
	 * and leaves the 'e' unread.
	 */
	private static int matchPossibleExponent(JsonParsingContext ctx, byte data[], int dataPos) {
		int i = 0;
		if (ctx.pos + 1 >= ctx.end || (ctx.buf[ctx.pos] != 'e' && ctx.buf[ctx.pos] != 'E')) {
			return 0;
		}

		if (ctx.buf[ctx.pos + 1] == '+' || ctx.buf[ctx.pos + 1] == '-') {
			if (ctx.pos + 2 >= ctx.end || (ctx.buf[ctx.pos + 2] < '0' || ctx.buf[ctx.pos + 2] > '9')) {
				return 0;
			}
			data[dataPos + i++] = ctx.buf[ctx.pos++]; // e or E char
			data[dataPos + i++] = ctx.buf[ctx.pos++]; // '+' or '-'
			data[dataPos + i++] = ctx.buf[ctx.pos++]; // first digit of exp
		} else {
			if (ctx.buf[ctx.pos + 1] < '0' || ctx.buf[ctx.pos + 1] > '9') {
				return 0;
			}
			data[dataPos + i++] = ctx.buf[ctx.pos++]; // e or E char
			data[dataPos + i++] = ctx.buf[ctx.pos++]; // start digit of exp
		}

		while (ctx.pos < ctx.end) {
			byte ch = ctx.buf[ctx.pos];
			if (ch >= '0' && ch <= '9') {
				data[dataPos + i] = ch;
				++ctx.pos;
				++i;
			} else {
				break;
			}
		}

		return i;
	}

	/**
	 * Consumes exactly the expected byte or throws. It does not skip whitespace, so callers run
	 * skipWhiteSpaces first wherever spacing is allowed.
	 */
	private static void matchTag(JsonParsingContext ctx, int tag) throws SystemException {
		if (ctx.pos >= ctx.end || ctx.buf[ctx.pos] != tag) {
			throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
				"invalid message data near position " + String.valueOf(ctx.pos)
					+ ": '" + (char) tag + "' is expected, data=<" + ctx.getPartialData(ctx.pos, 256) + ">...", null);
		}
		++ctx.pos;
	}

	private static void matchTrueValue(JsonParsingContext ctx) throws SystemException {
		// The length check comes first so the byte reads stay inside the range; tru at the end of
		// data throws instead of indexing past it.
		if (ctx.pos + 4 > ctx.end || ctx.buf[ctx.pos] != 't' || ctx.buf[ctx.pos + 1] != 'r'
			|| ctx.buf[ctx.pos + 2] != 'u' || ctx.buf[ctx.pos + 3] != 'e') {
			throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
				"invalid message data near position " + String.valueOf(ctx.pos)
					+ ": boolean value 'true' is expected, data=<" + ctx.getPartialData(ctx.pos, 256) + ">...", null);
		}
		ctx.pos += 4;
	}

	private static void matchFalseValue(JsonParsingContext ctx) throws SystemException {
		if (ctx.pos + 5 > ctx.end || ctx.buf[ctx.pos] != 'f' || ctx.buf[ctx.pos + 1] != 'a'
			|| ctx.buf[ctx.pos + 2] != 'l' || ctx.buf[ctx.pos + 3] != 's' || ctx.buf[ctx.pos + 4] != 'e') {
			throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
				"invalid message data near position " + String.valueOf(ctx.pos)
					+ ": boolean value 'false' is expected, data=<" + ctx.getPartialData(ctx.pos, 256) + ">...", null);
		}
		ctx.pos += 5;
	}

	private static void matchNullValue(JsonParsingContext ctx) throws SystemException {
		if (ctx.pos + 4 > ctx.end || ctx.buf[ctx.pos] != 'n' || ctx.buf[ctx.pos + 1] != 'u'
			|| ctx.buf[ctx.pos + 2] != 'l' || ctx.buf[ctx.pos + 3] != 'l') {
			throw new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", 7,
				"invalid message data near position " + String.valueOf(ctx.pos)
					+ ": 'null' is expected, data=<" + ctx.getPartialData(ctx.pos, 256) + ">...", null);
		}
		ctx.pos += 4;
	}

	/**
	 * Advances past space, tab, CR, LF, form feed and backspace, plus line comments when their
	 * option bit is set. It stops on the first other byte or at the end of the range.
	 */
	private static void skipWhiteSpaces(JsonParsingContext ctx) {
		while (ctx.pos < ctx.end) {
			byte ch = ctx.buf[ctx.pos];
			if (ch == '#' && ((ctx.options & JsonUtil.PARSE_OPTION_SHARP_LINE_COMMENTS) != 0)) {
				++ctx.pos;
				// The inner loop stops on the '\n' without consuming it, and the shared ++ctx.pos
				// at the bottom then steps over it.
				while (ctx.pos < ctx.end && ctx.buf[ctx.pos] != '\n') {
					++ctx.pos;
				}
			} else if (ch == '/' && (ctx.pos + 1) < ctx.end && ctx.buf[ctx.pos + 1] == '/'
				&& ((ctx.options & JsonUtil.PARSE_OPTION_DOUBLE_SLASH_COMMENTS) != 0)) {
				// Without the comment option, a '/' is not skipped here and the caller sees it as
				// an unexpected byte.
				++ctx.pos;
				++ctx.pos;
				while (ctx.pos < ctx.end && ctx.buf[ctx.pos] != '\n') {
					++ctx.pos;
				}
			} else if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f' || ch == '\b') {

			} else {
				return;
			}

			++ctx.pos;
		}
	}

	/**
	 * Per-call parser state. Each public parse method builds a new one, so separate calls never
	 * share a cursor or scratch buffer.
	 */
	private static class JsonParsingContext {
		/**
		 * Exclusive limit offset+length. Reads are checked against this rather than buf.length.
		 */
		private int end;
		/**
		 * Absolute index into buf of the next unread byte.
		 */
		private int pos;
		/**
		 * Length of the parsed range; getPartialData is its only reader.
		 */
		private int len;
		private int startPos;
		private int options;
		/**
		 * Hash of the most recently read string or key, passed to the handler with it.
		 */
		private int hashCode;
		private SimpleJsonHandler handler;
		private Object userObj;
		private byte buf[];
		/**
		 * Scratch output for decoded strings and number text, always written from index 0.
		 */
		private byte str[];

		/**
		 * Builds a short text of the input from start for error messages, at most maxLen bytes
		 * decoded with the platform default charset. If the String constructor throws, a fixed
		 * placeholder is returned instead, so building the message never throws itself.
		 */
		public String getPartialData(int start, int maxLen) {
			try {
				return new String(buf, start, Math.min(maxLen, len - start));
			} catch (Exception ex) {
			}
			return "invalid utf-8 string";
		}

	}
}
