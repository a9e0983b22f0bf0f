/*
 * Reads a record's fields directly out of a shared byte array, using a record type definition to
 * lay out fixed-size simple fields, nested records and count-prefixed lists. initialize first
 * walks the layout to check sizes and to record each top-level field's offset. getFieldValue then
 * decodes one field on demand, and setFieldValue writes a simple field back into the same array.
 * Simple values come from the shared object cache, so equal byte runs can yield the same object.
 * Fields can only be read after initialize has run.
 */
package sinfo.clientagent.impl;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sinfo.clientagent.api.RecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.messagedef.DataTypeDef;
import sinfo.messagedef.FieldDef;
import sinfo.messagedef.ListDataTypeDef;
import sinfo.messagedef.RecordTypeDef;
import sinfo.messagedef.SimpleTypeDef;
import sinfo.messagedef.exceptions.MessageFormatException;
import sinfo.messagedef.impl.ListElementFieldDefImpl;

public class RawBufferBasedRecordData implements RecordData {

	private static final long serialVersionUID = 1332342658394980465L;

	/**
	 * The caller's array itself, not a copy; writes through setFieldValue change it in place.
	 */
	private byte[] buf;
	private int startPos;
	private int dataSize;
	/**
	 * Offset of each top-level field relative to startPos, indexed in field definition order.
	 */
	private int[] fieldsPos;
	private RecordTypeDef recType;
	private String charSet;
	private SimpleObjectCache cache;


	public RawBufferBasedRecordData(String charSet, SimpleObjectCache cache) {
		if (charSet == null)
			charSet = "UTF-8";
		this.charSet = charSet;
		this.cache = cache;
	}

	public int initialize(RecordTypeDef recType, byte[] rawBuf, int startPos)
			throws SystemException {
		this.recType = recType;
		this.buf = rawBuf;
		this.startPos = startPos;
		initData();
		return dataSize;
	}

	/**
	 * Reuses the record type already set by setRecType or by an earlier initialize; that type must
	 * not be null.
	 */
	public int initialize(byte[] rawBuf, int startPos) throws SystemException {
		this.buf = rawBuf;
		this.startPos = startPos;
		initData();
		return dataSize;
	}

	/**
	 * Lays fields end to end: with simple fields of sizes 4, 10 and 2, fieldsPos becomes {0, 4,
	 * 14} and dataSize becomes 16. Sizing also checks that every field fits in the buffer, so a
	 * short buffer fails here rather than on a later read.
	 */
	private void initData() throws SystemException {
		List<FieldDef> fieldDefList = recType.getFieldDefList();
		fieldsPos = new int[fieldDefList.size()];

		int currentPos = 0;
		for (int idx = 0; idx < fieldDefList.size(); ++idx) {
			FieldDef fieldDef = fieldDefList.get(idx);
			int dataSize = calcFieldDataSize(fieldDef, this.buf, this.startPos
					+ currentPos);
			fieldsPos[idx] = currentPos;
			currentPos += dataSize;
		}
		this.dataSize = currentPos;
	}

	public byte[] getDataBuffer() {
		return this.buf;
	}

	public int getStartPos() {
		return this.startPos;
	}

	public int getDataSize() {
		return dataSize;
	}

	public RecordTypeDef getRecType() {
		return this.recType;
	}

	public void setRecType(RecordTypeDef recType) {
		this.recType = recType;
	}


	public int getFieldCount() {
		if (recType != null)
			return recType.getFieldCount();
		return 0;
	}

	public List<String> getFieldNames() {
		if (recType != null) {
			List<FieldDef> fieldList = recType.getFieldDefList();
			List<String> nameList = new ArrayList<String>(fieldList.size());
			for (FieldDef field : fieldList) {
				nameList.add(field.getName());
			}
			return nameList;
		}
		return new ArrayList<String>();
	}

	public Object getFieldValue(String name) {
		if (recType == null)
			return null;
		FieldDef fieldDef = recType.getFieldDef(name);
		if (fieldDef == null)
			return null;
		// The field's index must match its place in getFieldDefList, since fieldsPos was filled in
		// that order.
		int fieldIdx = fieldDef.getIndex();
		try {
			Object[] fieldValue = new Object[1];
			fieldValue[0] = null;
			readOneField(fieldDef, buf, startPos + fieldsPos[fieldIdx],
					fieldValue);
			return fieldValue[0];
		} catch (SystemException e) {
			return e;
		}
	}

	/**
	 * Decodes the field at pos into fieldValue[0] and returns the number of bytes it occupies,
	 * which lets list reading advance past each element.
	 */
	private int readOneField(FieldDef fieldDef, byte[] rawBuf, int pos,
			Object[] fieldValue) throws SystemException {
		DataTypeDef dataType = fieldDef.getType();
		if (dataType instanceof RecordTypeDef) {
			RawBufferBasedRecordData subData = new RawBufferBasedRecordData(
					charSet, cache);
			// A nested record is returned as its own view over the same array, not as a copy.
			subData.initialize((RecordTypeDef) dataType, rawBuf, pos);
			fieldValue[0] = subData;
			return subData.getDataSize();
		} else if (dataType instanceof ListDataTypeDef) {
			return readListField(fieldDef, rawBuf, pos, fieldValue);
		} else if (dataType instanceof SimpleTypeDef) {
			return readSimpleField(fieldDef, rawBuf, pos, fieldValue);
		}
		throw new SystemException("unknown data type " + dataType.getName()
				+ " for field " + fieldDef.getQualifiedName());
	}

	private int readListField(FieldDef fieldDef, byte[] rawBuf, int pos,
			Object[] outListObj) throws SystemException {
		ListDataTypeDef listType = (ListDataTypeDef) fieldDef.getType();
		if (pos + listType.getLengthOfCount() > rawBuf.length) {
			throw new SystemException("data size check error for "
					+ fieldDef.getQualifiedName()
					+ ", expected minimum size is "
					+ listType.getLengthOfCount() + ", but was "
					+ (rawBuf.length - pos));
		}

		// The count header is a fixed-width text number; trim allows padding, so with a width of 3
		// the bytes ' 12' give 12.
		String countStr = new String(rawBuf, pos, listType.getLengthOfCount());
		int count = 0;
		try {
			count = Integer.parseInt(countStr.trim());
		} catch (NumberFormatException nfe) {
			throw new MessageFormatException(
					"invalid integer data '" + countStr
							+ "' for number of list item count, field name="
							+ fieldDef.getQualifiedName(), nfe);
		}
		if (count < 0) {
			throw new SystemException("invalid list item count " + count
					+ " for field " + fieldDef.getQualifiedName());
		}
		int currentPos = listType.getLengthOfCount();

		// Initial capacity is capped by the remaining bytes, so a large count in the data does not
		// reserve a large list before its elements are read.
		List<Object> list = new ArrayList<Object>(Math.min(count,
				rawBuf.length - pos));
		// One element definition is reused for all elements, and its index is advanced after each
		// read.
		ListElementFieldDefImpl elementDef = new ListElementFieldDefImpl(
				fieldDef, listType);
		for (int idx = 0; idx < count; ++idx) {
			Object[] listObj = new Object[1];
			listObj[0] = null;
			int dataSize = readOneField(elementDef, rawBuf, pos + currentPos,
					listObj);
			list.add(listObj[0]);
			currentPos += dataSize;
			elementDef.setIndex(elementDef.getIndex() + 1);
		}
		outListObj[0] = list;
		return currentPos;
	}

	private int readSimpleField(FieldDef fieldDef, byte[] rawBuf, int pos,
			Object[] fieldValue) throws SystemException {
		int maxSize = fieldDef.getMaxSize();
		if (pos + maxSize > rawBuf.length) {
			throw new SystemException(
					"data size check error for " + fieldDef.getQualifiedName()
							+ ", expected size is " + maxSize + ", but was "
							+ (rawBuf.length - pos));
		}

		// The hash is computed here so the cache can look up the exact byte run before converting
		// it.
		int hashCode = SimpleObjectCache.hashCode(rawBuf, pos, maxSize);
		fieldValue[0] = cache.cachedObject(hashCode,
				rawBuf, pos, maxSize);
		return maxSize;
	}

	/**
	 * Returns the bytes a field occupies starting at pos, recursing into records and lists and
	 * throwing if any part runs past the end of the buffer. Example: a list with a count width of
	 * 3, a count of '  2' and 4-byte elements takes 3 + 4 + 4 = 11 bytes.
	 */
	private static int calcFieldDataSize(FieldDef fieldDef, byte[] rawBuf,
			int pos) throws SystemException {
		DataTypeDef dataType = fieldDef.getType();
		int dataSize = 0;
		if (dataType instanceof RecordTypeDef) {
			RecordTypeDef recDef = (RecordTypeDef) dataType;
			List<FieldDef> fieldList = recDef.getFieldDefList();
			for (FieldDef subFieldDef : fieldList) {
				dataSize += calcFieldDataSize(subFieldDef, rawBuf, pos
						+ dataSize);
			}
		} else if (dataType instanceof ListDataTypeDef) {
			ListDataTypeDef listType = (ListDataTypeDef) fieldDef.getType();
			int offset = listType.getLengthOfCount();
			if (pos + offset > rawBuf.length) {
				throw new SystemException("data size check error for "
						+ fieldDef.getQualifiedName()
						+ ", expected minimum size is " + offset
						+ ", but was " + (rawBuf.length - pos));
			}

			String countStr = new String(rawBuf, pos, listType
					.getLengthOfCount());
			int count = 0;
			try {
				count = Integer.parseInt(countStr.trim());
			} catch (NumberFormatException nfe) {
				throw new MessageFormatException(
						"invalid integer data '" + countStr
								+ "' for number of list item count, field name="
								+ fieldDef.getQualifiedName(), nfe);
			}
			if (count < 0) {
				throw new SystemException("invalid list item count " + count
						+ " for field " + fieldDef.getQualifiedName());
			}
			ListElementFieldDefImpl impl = new ListElementFieldDefImpl(
					fieldDef, listType);
			for (int idx = 0; idx < count; ++idx) {
				offset += calcFieldDataSize(impl, rawBuf, pos + offset);
				impl.setIndex(impl.getIndex() + 1);
			}
			dataSize = offset;
		} else if (dataType instanceof SimpleTypeDef) {
			// A simple field always takes its full maximum size, whatever its content.
			dataSize += fieldDef.getMaxSize();
			if (pos + dataSize > rawBuf.length) {
				throw new SystemException("data size check error for "
						+ fieldDef.getQualifiedName() + ", expected size is "
						+ dataSize + ", but was " + (rawBuf.length - pos));
			}
		} else {
			throw new SystemException("unknown data type " + dataType.getName()
					+ " for field " + fieldDef.getQualifiedName());
		}

		return dataSize;
	}

	public boolean hasField(String name) {
		if (recType == null)
			return false;
		FieldDef field = recType.getFieldDef(name);
		return field != null;
	}

	public void setFieldValue(String name, Object value) {
		if (recType == null)
			return;
		FieldDef fieldDef = recType.getFieldDef(name);
		if (fieldDef == null)
			return;

		DataTypeDef dataType = fieldDef.getType();
		// Requires initialize to have run, so that fieldsPos holds this field's offset.
		int pos = fieldsPos[fieldDef.getIndex()];
		if (dataType instanceof SimpleTypeDef) {
			if (value == null) {
				// A null value blanks the whole field with spaces.
				Arrays.fill(buf, startPos + pos,
						startPos + pos + fieldDef.getMaxSize(), (byte) ' ');
			} else {
				String strVal = value.toString();
				try {
					byte[] bytebuf = strVal.getBytes(charSet);
					int maxSize = fieldDef.getMaxSize();
					// Shorter encodings are padded with spaces and longer ones are cut at maxSize
					// bytes: with maxSize 5, 'ab' becomes 'ab   ' and 'abcdefg' becomes 'abcde'.
					if (maxSize > bytebuf.length) {
						int lenNotFill = bytebuf.length;
						System.arraycopy(bytebuf, 0, buf, startPos + pos,
								lenNotFill);
						Arrays.fill(buf, startPos + pos + lenNotFill, startPos
								+ pos + fieldDef.getMaxSize(), (byte) ' ');
					} else
						System.arraycopy(bytebuf, 0, buf, startPos + pos,
								maxSize);
				} catch (UnsupportedEncodingException uex) {
					throw new IllegalArgumentException(
							"unsupported encoding for string field " + name,
							uex);
				}
			}
		} else {
			// Records and lists cannot be set; the buffer stays unchanged, and only a message on
			// standard error records the attempt.
			System.err.append("failed to set value for field ").append(name)
					.append(": not a simple type").println();
		}
	}
}
