/*
 * Callbacks made for each JSON token in parse order. Byte-range arguments give the token's raw
 * bytes, and hashCode is supplied for cache lookup.
 */
package sinfo.clientagent.util;

public interface SimpleJsonHandler {
	void onBeginArray(Object context);

	void onBeginObject(Object context);

	void onBooleanValue(Object context, boolean value);

	void onEndArray(Object context);

	void onEndObject(Object context);

	void onFieldName(Object context, int hashCode, byte[] buffer, int offset, int length);

	void onNullValue(Object context);

	void onNumberValue(Object context, byte[] buffer, int offset, int length);

	void onStringValue(Object context, int hashCode, byte[] buffer, int offset, int length);
}
