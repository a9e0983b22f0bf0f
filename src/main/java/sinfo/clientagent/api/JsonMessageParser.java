/*
 * Turns one JSON object held in a byte range into a ClientAgentMessage, or into a plain map. The
 * parse is driven by JsonUtil.parseOneObject, which calls back into a SimpleJsonHandler as it
 * meets each token. JsonMessageHandler keeps a stack of open objects and arrays. Each value goes
 * into the container on top of that stack, and each finished container is attached to the one
 * below it. A top-level field whose name equals autoMappingHeader is read into the message header
 * instead of being kept as a nested record.
 */
package sinfo.clientagent.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.clientagent.impl.SimpleObjectCache;
import sinfo.clientagent.util.DefaultJsonHandler;
import sinfo.clientagent.util.JsonUtil;
import sinfo.clientagent.util.SimpleJsonHandler;
import sinfo.common.exceptions.SystemException;

public class JsonMessageParser
{
	/**
	 * Name of the top-level field whose object fills the message header; when null, every nested
	 * object becomes an ordinary MappedRecordData.
	 */
	private String autoMappingHeader;
	
	private SimpleObjectCache		cache;
	
	public JsonMessageParser(SimpleObjectCache cache)
	{
		this.cache = cache;
	}
	
	/**
	 * Builds a new handler on each call, so no stack or message carries over between parses. The
	 * cache is passed as the parse context, and the handler casts that context to
	 * SimpleObjectCache to turn names and strings into String. If no object is begun, msg stays
	 * null and null is returned.
	 */
	public ClientAgentMessage parseJsonMessage(byte[] bytes, int pos, int length, int jsonFlags)
		throws SystemException
	{
		JsonMessageHandler handler = new JsonMessageHandler(autoMappingHeader);
		JsonUtil.parseOneObject(bytes, pos, length, handler, cache, jsonFlags);
		return handler.msg;
	}
	
    /**
     * Here the cache goes into DefaultJsonHandler's constructor, and the parse context is null.
     */
    public Map<String, Object> jsonTextToMap(byte[] bytes, int pos, int length, int jsonFlags)
		throws SystemException
	{
		DefaultJsonHandler handler = new DefaultJsonHandler(cache);
		JsonUtil.parseOneObject(bytes, pos, length, handler, null, jsonFlags);
		return handler.getResult();
	}
	

	public String getAutoMappingHeader() {
		return autoMappingHeader;
	}

	public void setAutoMappingHeader(String autoMappingHeader) {
		this.autoMappingHeader = autoMappingHeader;
	}


	/**
	 * Holds one open container: either list (for an array) or record (for an object). fieldName is
	 * the last field name read inside that object, and the next value is stored under it.
	 */
	private static class ParsingInfo
	{
		private RecordData record;
		private List<Object> list;
		private String fieldName;
	}

	private static class JsonMessageHandler implements SimpleJsonHandler
	{
		private ClientAgentMessage msg;
		/**
		 * The top entry is the innermost open container; the entry at index 0 is the root message.
		 */
		private List<ParsingInfo> stack;
		private String autoMappingHeader;
		
		public JsonMessageHandler(String autoMappingHeader)
		{
			this.autoMappingHeader = autoMappingHeader;
			this.msg = null;
			this.stack = new ArrayList<ParsingInfo>(16);
		}
		
		public void onBeginArray(Object context)
		{
			ParsingInfo info;
			info = new ParsingInfo();
			info.list = new ArrayList<Object>();
			stack.add(info);
		}
		
		public void onBeginObject(Object context)
		{
			ParsingInfo info;
			info = new ParsingInfo();
			// The outermost object becomes the message itself, so its fields are set straight onto
			// msg.
			if (msg == null)
			{
				//first object
				msg = new MappedMessage();
				info.record = msg;
				stack.add(info);
			}
			else
			{
				ParsingInfo pinfo;
				// A stack size of 1 means this object is a direct field of the root message, the
				// only place where the header field is recognised.
				if (stack.size() == 1)
				{
					pinfo = stack.get(stack.size()-1);
					if (autoMappingHeader != null && autoMappingHeader.equals(pinfo.fieldName))
					{
						// The header object's fields are written straight into the existing header
						// record rather than into a new record.
						info.record = msg.getHeader();
						stack.add(info);
						return;
					}
				}
				//a new nested record
				info.record = new MappedRecordData();
				stack.add(info);
			}
		}
		
		/**
		 * Booleans are stored as the strings "true" or "false", not as Boolean objects.
		 */
		public void onBooleanValue(Object context, boolean value)
		{
			ParsingInfo parent = stack.get(stack.size() -1);
			if (parent.list!=null)
			{
				parent.list.add(String.valueOf(value));
			}
			else
			{
				parent.record.setFieldValue(parent.fieldName, String.valueOf(value));
			}
		}
		
		/**
		 * Pops the finished array and attaches it to the parent array, or stores it under the
		 * parent's current field name. Popping the last entry leaves nothing to attach to.
		 */
		public void onEndArray(Object context)
		{
			ParsingInfo cur;
			cur = stack.get(stack.size() -1);
			stack.remove(stack.size()-1);
			if (!stack.isEmpty())
			{
				ParsingInfo parent = stack.get(stack.size() -1);
				if (parent.list!=null)
				{
					parent.list.add(cur.list);
				}
				else
				{
					parent.record.setFieldValue(parent.fieldName, cur.list);
				}
			}
		}
		
		public void onEndObject(Object context)
		{
			ParsingInfo cur;
			cur = stack.get(stack.size() -1);
			stack.remove(stack.size()-1);
			if (!stack.isEmpty())
			{
				ParsingInfo parent = stack.get(stack.size() -1);
				if (parent.list!=null)
				{
					parent.list.add(cur.record);
				}
				else if (stack.size() == 1 && autoMappingHeader != null && parent.fieldName.equals(autoMappingHeader))
				{
					// The header fields are already in place, so here only "service" is copied to
					// the type id and "sequenceNum", when present, to the request id. With
					// autoMappingHeader "hdr", {"hdr":{"service":"S1","sequenceNum":"7"},"a":"1"}
					// gives type id S1, request id 7 and message field a = "1".
					msg.getHeader().setMessageTypeId(cur.record.getFieldValue("service").toString());
					msg.getHeader().setRequestId(cur.record.hasField("sequenceNum") ? cur.record.getFieldValue("sequenceNum").toString() : null);
				}
				else
				{
					parent.record.setFieldValue(parent.fieldName, cur.record);
				}
			}
		}
		
		public void onFieldName(Object context, int key, byte[] bytes, int pos, int length)
		{
			ParsingInfo cur;
			cur = stack.get(stack.size() -1);
			try
			{
				cur.fieldName = (String)((SimpleObjectCache)context).cachedObject(key, bytes, pos, length);
			}
			catch (Exception e)
			{
			}
		}
		
		/**
		 * A JSON null adds nothing: the field is left unset and no list entry is made.
		 */
		public void onNullValue(Object context)
		{
		}
		
		public void onNumberValue(Object context, byte[] bytes, int pos, int length)
		{
			String val;
			ParsingInfo cur;
			cur = stack.get(stack.size() -1);
			// Number text is kept as written, without conversion, using the platform default
			// charset: 12.50 is stored as the string "12.50".
			val = new String(bytes, pos, length);
			if (cur.list!=null)
			{
				cur.list.add(val);
			}
			else
			{
				cur.record.setFieldValue(cur.fieldName, val);
			}
		}
		
		public void onStringValue(Object context, int key, byte[] bytes, int pos, int length)
		{
			String val;
			ParsingInfo cur;
			cur = stack.get(stack.size() -1);
			try
			{
				val = (String)((SimpleObjectCache)context).cachedObject(key, bytes, pos, length);
				if (cur.list!=null)
				{
					cur.list.add(val);
				}
				else
				{
					cur.record.setFieldValue(cur.fieldName, val);
				}
			}
			catch (Exception e)
			{
			}
		}
	}
	
}
