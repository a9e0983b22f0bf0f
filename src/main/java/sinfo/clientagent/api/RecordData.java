/*
 * Defines a record of named fields with arbitrary values. The JSON serializer writes the fields in
 * the order getFieldNames returns.
 */
package sinfo.clientagent.api;

import java.io.Serializable;
import java.util.List;

public interface RecordData extends Serializable, Cloneable
{
	public int getFieldCount();

	public boolean hasField(String name);

	public List<String> getFieldNames();

	public Object getFieldValue(String fieldName);

	public void setFieldValue(String fieldName, Object value);
	
}
