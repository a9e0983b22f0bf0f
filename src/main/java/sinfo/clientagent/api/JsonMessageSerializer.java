/*
 * Writes a ClientAgentMessage, RecordData, Map or List as JSON text into a StringBuilder.
 * toJsonText chooses the writer by type. writeJsonValue then recurses through nested records, maps
 * and lists. When autoMappingHeader is set, the message header goes first under that name, with
 * its type id and request id copied into "service" and "sequenceNum". This matches the layout
 * JsonMessageParser reads back.
 */
package sinfo.clientagent.api;

import java.util.List;
import java.util.Map;

import sinfo.clientagent.util.JsonUtil;

public class JsonMessageSerializer
{
	private String autoMappingHeader;

	public String getAutoMappingHeader() {
		return autoMappingHeader;
	}

	public void setAutoMappingHeader(String autoMappingHeader) {
		this.autoMappingHeader = autoMappingHeader;
	}

	
	public String toJsonText(Object data, int jsonFlags)
	{
		if (data instanceof ClientAgentMessage)
		{
			return messageToJson((ClientAgentMessage)data, jsonFlags);
		}
		else if (data instanceof RecordData)
		{
			StringBuilder builder = new StringBuilder();
			recordToJsonValue((RecordData)data, builder, jsonFlags);
			return builder.toString();
		}
		else if (data instanceof Map)
		{
			StringBuilder builder = new StringBuilder();
			recordToJsonValue((Map)data, builder, jsonFlags);
			return builder.toString();
		}
		else if (data instanceof List)
		{
			StringBuilder builder = new StringBuilder();
			writeListJsonValue((List)data, builder, jsonFlags);
			return builder.toString();
		}
		else
		{
			// Any other type, including null, gives null rather than JSON text.
			return null;
		}
	}
	
	public String messageToJson(ClientAgentMessage msg, int jsonFlags)
	{
		StringBuilder builder = new StringBuilder();
		
		if (autoMappingHeader != null)
		{
			builder.append("{");
			// flag 8 leaves field names unquoted
			if ((jsonFlags & 8) == 0)
			{
				builder.append('"');
				builder.append(autoMappingHeader);
				builder.append('"');
			}
			else
			{
				builder.append(autoMappingHeader);
			}
			builder.append(":");
			if (msg.getHeader().getMessageTypeId() != null)
			{
				// This writes into the message's own header record, so the "service" and
				// "sequenceNum" fields remain on it after serialising.
				msg.getHeader().setFieldValue("service", msg.getHeader().getMessageTypeId());
			}
			if (msg.getHeader().getRequestId() != null)
			{
				msg.getHeader().setFieldValue("sequenceNum", msg.getHeader().getRequestId());
			}
			recordToJsonValue(msg.getHeader(), builder, jsonFlags);
			// The comma after the header is added in the field loop, only when a field follows.
		}
		else
		{
			builder.append("{");
		}
		
		// Starting at 1 when a header was written makes the first message field get a leading
		// comma. Starting at 0 otherwise gives {"a":"1"} rather than {,"a":"1"}.
		int cnt = autoMappingHeader != null ? 1 : 0;
		for (String key: msg.getFieldNames())
		{
			if (cnt>0)
			{
				builder.append(",");
			}
			cnt ++;
			if ((jsonFlags & 8) == 0)
			{
				builder.append("\"");
				JsonUtil.writeUnquotedJsonStringValue(key, builder, jsonFlags);
				builder.append("\"");
			}
			else
			{
				JsonUtil.writeUnquotedJsonStringValue(key, builder, jsonFlags);
			}
			builder.append(':');
			writeJsonValue(msg.getFieldValue(key), builder, jsonFlags);
		}
		builder.append("}");
		return builder.toString();
	}
	
	/**
	 * Fields are written in the order getFieldNames returns them. An empty record gives {}.
	 */
	public static void recordToJsonValue(RecordData rec, StringBuilder builder, int jsonFlags)
	{
		builder.append("{");
		int cnt = 0;
		for (String key: rec.getFieldNames())
		{
			if (cnt>0)
			{
				builder.append(",");
			}
			if ((jsonFlags & 8) == 0)
			{
				builder.append("\"");
				JsonUtil.writeUnquotedJsonStringValue(key, builder, jsonFlags);
				builder.append("\"");
			}
			else
			{
				JsonUtil.writeUnquotedJsonStringValue(key, builder, jsonFlags);
			}
			builder.append(':');
			writeJsonValue(rec.getFieldValue(key), builder, jsonFlags);
			cnt ++;
		}
		builder.append("}");
	}
	
    public static void recordToJsonValue(Map<?, ?> data, StringBuilder builder, int jsonFlags)
	{
    	builder.append("{");
		int cnt = 0;
		Object value;
		for (Map.Entry<?, ?> entry : data.entrySet())
		{
			if (cnt>0)
			{
				builder.append(",");
			}
			// Keys of any type are written through toString, so an Integer key 5 becomes the field
			// name "5".
			String key = entry.getKey().toString();
			value = entry.getValue();
			if ((jsonFlags & 8) == 0)
			{
				builder.append("\"");
				JsonUtil.writeUnquotedJsonStringValue(key, builder, jsonFlags);
				builder.append("\"");
			}
			else
			{
				JsonUtil.writeUnquotedJsonStringValue(key, builder, jsonFlags);
			}
			builder.append(':');
			writeJsonValue(value, builder, jsonFlags);
			cnt ++;
		}
		builder.append("}");	
    }
	
	private static void writeListJsonValue(List<?> items, StringBuilder builder, int jsonFlags)
	{
		builder.append("[");
		int cnt = 0;
		for (Object item: items)
		{
			if (cnt>0)
			{
				builder.append(",");
			}
			writeJsonValue(item, builder, jsonFlags);
			cnt ++;
		}
		builder.append("]");
	}
	
	private static void writeJsonValue(Object val, StringBuilder builder, int jsonFlags)
	{
		// The order of checks decides the output when a value matches more than one type. For
		// example, an object that is both RecordData and Map is written as a record, and anything
		// unmatched is quoted via toString, so Boolean true becomes "true".
		if (val == null)
		{
			builder.append("null");
		}
		else if (val instanceof CharSequence)
		{
			builder.append('"');
			JsonUtil.writeUnquotedJsonStringValue((CharSequence)val, builder, jsonFlags);
			builder.append('"');
		}
		else if (val instanceof RecordData)
		{
			recordToJsonValue((RecordData)val, builder, jsonFlags);
		}
		else if (val instanceof List)
		{
			writeListJsonValue((List)val, builder, jsonFlags);
		}
		else if (val instanceof Number)
		{
			// Numbers are written without quotes. The parser stores numbers as strings, so a
			// parsed 12 comes back out as "12".
			JsonUtil.writeUnquotedJsonStringValue(val.toString(), builder, jsonFlags);	
		}
		else if (val instanceof Map)
		{
			recordToJsonValue((Map)val, builder, jsonFlags);
		}
		else
		{
			builder.append('"');
			JsonUtil.writeUnquotedJsonStringValue(val.toString(), builder, jsonFlags);
			builder.append('"');
		}
	}
}
