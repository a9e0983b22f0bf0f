/*
 * Stores a record's values in a positional array whose slots are named by a RecordTypeDef, so each
 * lookup translates a field name to an index through the definition and then reads or writes that
 * slot. RecordTypeDef keeps a name-to-index map and an ordered name list in step, assigning
 * indexes in insertion order and reindexing on removal. Records created with only a definition
 * need setFieldValues before any field access.
 */
package sinfo.clientagent.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.api.RecordData;

public class FastRecordDataImpl implements RecordData {
	private static final long serialVersionUID = 1533473167666199459L;

	protected Object[] fields;
	private RecordTypeDef def;

	public FastRecordDataImpl(RecordTypeDef recDef, Object[] fieldValues) {
		this.def = recDef;
		this.fields = fieldValues;
	}

	public FastRecordDataImpl(RecordTypeDef recDef) {
		this.def = recDef;
	}

	public void setFieldValues(Object[] fieldValues) {
		this.fields = fieldValues;
	}

	@Override
	public Object getFieldValue(String name) {
		int idx = def.nameToIndex(name);

		// An unknown name gives -1 from nameToIndex, so this throws ArrayIndexOutOfBoundsException
		// rather than returning null.
		return fields[idx];
	}

	@Override
	public void setFieldValue(String name, Object value) {
		int idx = def.nameToIndex(name);

		fields[idx] = value;
	}

	@Override
	public boolean hasField(String name) {
		return def.nameToIndex(name) >= 0;
	}

	@Override
	public int getFieldCount() {
		return def.getFieldCount();
	}

	@Override
	public List<String> getFieldNames() {
		// Names come back in index order, as a new list on each call.
		List<String> names = new ArrayList<String>(def.getFieldCount());

		for (int i = 0; i < def.getFieldCount(); ++i) {

			names.add(def.indexToName(i));
		}

		return names;
	}

	public RecordTypeDef getTypeDef() {
		return def;
	}

	@Override
	protected FastRecordDataImpl clone() {
		try {
			// Object.clone is shallow, so the copy shares the fields array and the type
			// definition; null is returned if cloning is not supported.
			return (FastRecordDataImpl) super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * util class
	 *
	 */
	public static class RecordTypeDef implements Serializable {
		private static final long serialVersionUID = -8009898923326234560L;
		private String typeName;
		private Map<String, Integer> fldIndexMap;
		private List<String> fldNames;

		public RecordTypeDef(String typeName) {
			this.typeName = typeName;

			this.fldIndexMap = new HashMap<String, Integer>();
			this.fldNames = new ArrayList<String>();
		}

		public RecordTypeDef(String typeName, int lengthHint) {
			this.typeName = typeName;

			this.fldIndexMap = new HashMap<String, Integer>(lengthHint);
			this.fldNames = new ArrayList<String>(lengthHint);
		}

		public boolean addField(String name) {
			if (!fldIndexMap.containsKey(name)) {
				// The new field's index is the current list size, so indexes run 0..n-1 in
				// insertion order; a duplicate name is rejected with false.
				fldIndexMap.put(name, fldNames.size());
				fldNames.add(name);
				return true;
			}

			return false;
		}

		public boolean removeField(String name) {
			Integer idx = fldIndexMap.get(name);
			if (idx == null)
				return false;

			fldIndexMap.remove(name);
			// Later fields shift down in fldNames, so their map indexes are shifted down with them.
			fldNames.remove(idx.intValue());
			// Example: with fields a, b and c, removing a leaves b at 0 and c at 1.
			for (int i = idx.intValue(); i < fldNames.size(); ++i) {
				fldIndexMap.put(fldNames.get(i), i);
			}

			return true;
		}

		public int getFieldCount() {
			return fldIndexMap.size();
		}

		public String indexToName(int idx) {
			return fldNames.get(idx);
		}

		/**
		 * Removes the field at the given index from both the map and fldNames.
		 */
		public void removeField(int idx) {
			String name = fldNames.get(idx);
			removeField(name);
		}

		public int nameToIndex(String name) {
			Integer idx = fldIndexMap.get(name);
			// -1 signals an unknown name.
			return (idx != null) ? idx : -1;
		}

		public List<String> getImmutableFieldNames() {
			// A read-only view, so later addField or removeField calls show through it.
			return Collections.unmodifiableList(fldNames);
		}

		public String getTypeName() {
			return typeName;
		}

	}
}
