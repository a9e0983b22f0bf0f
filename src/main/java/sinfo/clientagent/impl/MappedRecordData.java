/*
 * Stores a record's fields as name-to-value pairs in a hash map, so any field name can be added or
 * replaced at will. A null value and a missing field both read back as null; hasField tells them
 * apart.
 */
package sinfo.clientagent.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.api.RecordData;

public class MappedRecordData implements RecordData {

	private static final long serialVersionUID = 1002003926313896161L;
	private Map<String, Object> dataMap = new HashMap<String, Object>();

	public MappedRecordData() {
	}

	/**
	 * Snapshots the source field by field; the values themselves are shared, not copied.
	 */
	public MappedRecordData(RecordData data) {
		dataMap = new HashMap<String, Object>(data.getFieldCount());

		for (String fieldName : data.getFieldNames()) {
			dataMap.put(fieldName, data.getFieldValue(fieldName));
		}
	}

	public int getFieldCount() {
		return dataMap.size();
	}

	public List<String> getFieldNames() {
		return new ArrayList<String>(dataMap.keySet());
	}

	public Object getFieldValue(String name) {
		return dataMap.get(name);
	}

	public boolean hasField(String name) {
		return dataMap.containsKey(name);
	}

	public void setFieldValue(String name, Object value) {
		dataMap.put(name, value);
	}

	@Override
	public MappedRecordData clone() {
		try {
			MappedRecordData cloned = (MappedRecordData) super.clone();
			// Gives the clone its own map so that later field changes on either copy stay apart.
			cloned.dataMap = new HashMap<String, Object>(dataMap);
			return cloned;
		} catch (CloneNotSupportedException ce) {
			return null;
		}
	}
}
