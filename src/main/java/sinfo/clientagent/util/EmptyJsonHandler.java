/*
 * Accepts every parser event and ignores it, so input is parsed without building anything;
 * getResult returns a new empty map on each call.
 */
package sinfo.clientagent.util;

import java.util.HashMap;
import java.util.Map;

public class EmptyJsonHandler implements SimpleJsonHandler {

	Map<String, Object> getResult() {
		return new HashMap<String, Object>();
	}

	@Override
	public void onBeginArray(Object context) {
	}

	@Override
	public void onBeginObject(Object context) {
	}

	@Override
	public void onBooleanValue(Object context, boolean value) {
	}

	@Override
	public void onEndArray(Object context) {
	}

	@Override
	public void onEndObject(Object context) {
	}

	@Override
	public void onFieldName(Object context, int hashCode, byte[] buffer, int offset, int length) {
	}

	@Override
	public void onNullValue(Object context) {
	}

	@Override
	public void onNumberValue(Object context, byte[] buffer, int offset, int length) {
	}

	@Override
	public void onStringValue(Object context, int hashCode, byte[] buffer, int offset, int length) {
	}
}
