/*
 * Builds a tree of HashMaps and ArrayLists from parser events. Each begin event pushes a frame
 * holding either a list or a record. Scalar events add to the top frame, into its list or under
 * its last field name. Each end event pops the frame and attaches its container to the new top
 * frame. The first object opened becomes the result, and strings, numbers and field names come
 * from the shared SimpleObjectCache.
 */
package sinfo.clientagent.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.impl.SimpleObjectCache;

public class DefaultJsonHandler implements SimpleJsonHandler {

	/**
	 * A frame: exactly one of list or rec is set, and fieldName is the key the next value goes
	 * under when rec is set.
	 */
	private static class ParsingInfo {
		private String fieldName;
		private List<Object> list;
		private Map<String, Object> rec;
	}

	private Map<String, Object> msg = null;
	private List<ParsingInfo> stack = new ArrayList<ParsingInfo>(16);
	private SimpleObjectCache cache;

	public Map<String, Object> getResult() {
		return msg;
	}

	@Override
	public void onBeginArray(Object context) {
		ParsingInfo e = new ParsingInfo();
		e.list = new ArrayList<Object>();
		stack.add(e);
	}

	@Override
	public void onBeginObject(Object context) {
		ParsingInfo e = new ParsingInfo();
		// The first object begun, at any depth, becomes the result root; later objects are only
		// nested.
		if (msg == null) {
			e.rec = msg = new HashMap<String, Object>();
			stack.add(e);
		} else {
			e.rec = new HashMap<String, Object>();
			stack.add(e);
		}
	}

	@Override
	public void onBooleanValue(Object context, boolean value) {

		List<ParsingInfo> s = stack;
		ParsingInfo se = s.get(s.size() - 1);
		if (se.list != null) {
			// Booleans are stored as the strings "true" and "false", not as Boolean.
			se.list.add(String.valueOf(value));
		} else {
			se.rec.put(se.fieldName, String.valueOf(value));
		}
	}

	@Override
	public void onEndArray(Object context) {
		List<ParsingInfo> s = stack;
		// This element
		ParsingInfo se = s.get(s.size() - 1);
		// Pop this element from the stack
		s = stack;
		// Popping the outermost frame leaves nothing to attach to; the result already refers to
		// its contents.
		s.remove(s.size() - 1);
		// Get the parent
		if (!s.isEmpty()) {
			s = stack;
			ParsingInfo se2 = s.get(s.size() - 1);
			if (se2.list != null) {
				se2.list.add(se.list);
			} else {
				se2.rec.put(se2.fieldName, se.list);
			}
		}
	}

	@Override
	public void onEndObject(Object context) {
		List<ParsingInfo> s = stack;
		// This element
		ParsingInfo se = s.get(s.size() - 1);
		// Pop this element from the stack
		s = stack;
		s.remove(s.size() - 1);
		// Get the parent
		if (!s.isEmpty()) {
			s = stack;
			ParsingInfo se2 = s.get(s.size() - 1);
			if (se2.list != null) {
				se2.list.add(se.rec);
			} else {
				se2.rec.put(se2.fieldName, se.rec);
			}
		}
	}

	@Override
	public void onFieldName(Object context, int hashCode, byte[] buffer, int offset, int length) {
		List<ParsingInfo> s = stack;
		ParsingInfo se = s.get(s.size() - 1);
		try {
			// Any exception from the cache is ignored, leaving the frame's previous field name in
			// place.
			se.fieldName = (String) cache.cachedObject(hashCode, buffer, offset, length);
		} catch (Exception e) {
		}
	}

	/**
	 * Null values add nothing: the key is absent from a record and the element is left out of a
	 * list.
	 */
	@Override
	public void onNullValue(Object context) {
	}

	@Override
	public void onNumberValue(Object context, byte[] buffer, int offset, int length) {
		List<ParsingInfo> s = stack;
		ParsingInfo se = s.get(s.size() - 1);
		// Number events carry no hash, so it is computed here from the bytes before the cache
		// lookup.
		int hashCode = SimpleObjectCache.hashCode(buffer, offset, length);
		Object value = cache.cachedObject(hashCode, buffer, offset, length);

		if (se.list != null) {
			se.list.add(value);
		} else {
			se.rec.put(se.fieldName, value);
		}
	}

	@Override
	public void onStringValue(Object context, int hashCode, byte[] buffer, int offset, int length) {
		List<ParsingInfo> s = stack;
		ParsingInfo se = s.get(s.size() - 1);
		try {
			// Any exception from the lookup drops this value silently.
			Object value = cache.cachedObject(hashCode, buffer, offset, length);

			if (se.list != null) {
				se.list.add(value);
			} else {
				se.rec.put(se.fieldName, value);
			}
		} catch (Exception e) {
		}
	}

	public DefaultJsonHandler(SimpleObjectCache cache) {
		this.cache = cache;
	}
}
