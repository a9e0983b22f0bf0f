/*
 * Static helpers for debug output and for copying client agent messages. The dump methods render
 * messages, records, maps and lists into an indented text tree through mutual recursion between
 * dumpRecord and dumpOneField. dumpRequestInfo and dumpResponseInfo print connection details to
 * standard output. wrapException finds or creates a SystemException, copyMessage and copyField
 * duplicate message trees, and unsubscribeAfterDelay schedules an unsubscribe through the
 * container's InvocationHandler.
 */
package sinfo.clientagent.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;
import sinfo.clientagent.api.InvocationHandler;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedMessageHeader;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

public final class ClientAgentUtil {
	private ClientAgentUtil() {

	}

	/**
	 * Writes one line. Strings and numbers go in angle brackets; anything else is written as
	 * "<object>" followed by its toString. For example, name qty, value 5 and indent 2 give "
	 * qty=<5>". A null value must not reach here; dumpOneField handles it first.
	 */
	private static void dumpSimpleField(String name, Object value, int indent, StringBuilder sb) {
		sb.append(StringUtil.stringByRepeatingCharacter(' ', indent));
		sb.append(name);
		sb.append("=");
		if (value instanceof String) {
			sb.append("<");
			sb.append((String) value);
			sb.append(">\n");
		} else if (value instanceof Number) {
			sb.append("<");
			sb.append(value.toString());
			sb.append(">\n");
		} else {
			sb.append("<object>");
			sb.append(value.toString());
			sb.append("\n");
		}
	}

	private static void dumpOneField(String name, Object value, int indent, StringBuilder sb) {

		// RecordData is tested before Map, so a value that is both is dumped through its field
		// names.
		if (value instanceof RecordData) {
			dumpRecord(name, (RecordData) value, indent, sb);
			return;
		}

		if (value instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) value;
			dumpRecord(name, map, indent, sb);
			return;
		}

		// A list prints as name=List(n)[ with each element named [i] one space deeper, then a
		// closing ] at the list's own indent; a two-element list yields [0] and [1] entries.
		if (value instanceof List) {
			List<?> list = (List<?>) value;
			String indentStr = StringUtil.stringByRepeatingCharacter(' ', indent);
			sb.append(indentStr);
			sb.append(name);
			sb.append("=List(");
			sb.append(list.size());
			sb.append(")[");
			sb.append("\n");
			for (int i = 0; i < list.size(); ++i) {
				Object e = list.get(i);
				dumpOneField("[" + String.valueOf(i) + "]", e, indent + 1, sb);
			}
			sb.append(indentStr);
			sb.append("]\n");
			return;
		}
		if (value == null) {
			sb.append(StringUtil.stringByRepeatingCharacter(' ', indent));
			sb.append(name);
			sb.append("=null\n");
			return;
		}

		dumpSimpleField(name, value, indent, sb);
	}

	public static void dumpMessage(ClientAgentMessage message, String tag, PrintStream ps) {
		String stime = DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis());

		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(stime);
		sb.append("]");
		sb.append("[").append(tag).append("]");

		// No newline separates the tag from messageId, so the first line reads like
		// [time][tag]messageId=7. The message itself is then dumped again as the body record.
		sb.append("messageId=").append(message.getHeader().getMessageTypeId()).append("\n");
		dumpRecord("header", message.getHeader(), 0, sb);
		dumpRecord("body", message, 0, sb);
		ps.append(sb.toString());
		ps.println();
	}

	private static void dumpRecord(String name, RecordData record, int indent, StringBuilder sb) {
		// Each nesting level is indented one space more than its parent.
		String indentStr = StringUtil.stringByRepeatingCharacter(' ', indent);
		sb.append(indentStr);
		sb.append(name).append("=");
		sb.append("{").append("\n");
		for (String fieldName : record.getFieldNames()) {
			Object obj = record.getFieldValue(fieldName);
			dumpOneField(fieldName, obj, indent + 1, sb);
		}
		sb.append(indentStr);
		sb.append("}\n");
	}

	private static void dumpRecord(String name, Map<String, ?> map, int indent, StringBuilder sb) {
		String indentStr = StringUtil.stringByRepeatingCharacter(' ', indent);
		sb.append(indentStr);
		sb.append(name).append("=");
		sb.append("{").append("\n");
		for (Map.Entry<String, ?> ent : map.entrySet()) {
			dumpOneField(ent.getKey(), ent.getValue(), indent + 1, sb);
		}
		sb.append(indentStr);
		sb.append("}\n");
	}

	public static void dumpRequestInfo(String tag, URLConnection conn, byte[] sendData, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		String threadName = Thread.currentThread().getName();
		sb.append("[");
		sb.append(threadName);
		sb.append(" ").append(DateTimeUtil.formatDisplayTime(System.currentTimeMillis()));
		sb.append("]requesting ").append(tag).append("=")
				.append(conn.getURL().toString());
		if (conn instanceof HttpURLConnection) {
			HttpURLConnection conn2 = (HttpURLConnection) conn;

			sb.append(", httpMethod=");
			sb.append(conn2.getRequestMethod());
		}
		sb.append("\n");
		// URLConnection.getRequestProperties throws IllegalStateException once the connection is
		// open, so this must run before connecting. Multiple values for a key are joined with ";".
		for (Map.Entry<String, List<String>> ent : conn.getRequestProperties().entrySet()) {
			String key = ent.getKey();
			List<String> values = ent.getValue();

			sb.append(key);
			sb.append(":");
			for (int i = 0; i < values.size(); ++i) {
				if (i != 0) {
					sb.append(";");
				}
				sb.append(values.get(i));
			}
			sb.append("\n");
		}
		if (length > 0) {
			// The body is decoded with the platform default charset and printed only when length
			// is positive.
			String dataString = new String(sendData, offset, length);
			sb.append("requestBody=\n");
			sb.append(dataString);
			sb.append("\n");
		}

		System.out.println(sb.toString());
	}

	public static void dumpResponseInfo(String tag, URLConnection conn, byte[] responseData, int offset, int length) {
		StringBuilder sb = new StringBuilder();
		String threadName = Thread.currentThread().getName();
		sb.append("[");
		sb.append(threadName).append(" ");
		sb.append(DateTimeUtil.formatSimpleDisplayTime(System.currentTimeMillis()));
		sb.append("]response ").append(tag).append("=").append(conn.getURL().toString());
		if (conn instanceof HttpURLConnection) {
			HttpURLConnection httpUrlConn = (HttpURLConnection) conn;
			sb.append(";httpMethod=");
			sb.append(httpUrlConn.getRequestMethod());
		}
		sb.append("\n");
		// For HttpURLConnection the status line is stored under a null key, so it prints as
		// "null:" followed by the status.
		Map<String, List<String>> headerMap = conn.getHeaderFields();
		for (Map.Entry<String, List<String>> ent : headerMap.entrySet()) {
			String key = ent.getKey();
			List<String> values = ent.getValue();
			sb.append(key);
			sb.append(":");
			for (int i = 0; i < values.size(); ++i) {
				if (i != 0) {
					sb.append(";");
				}
				sb.append(values.get(i));
			}
			sb.append("\n");
		}
		if (length > 0) {
			sb.append(String.valueOf(length));
			sb.append(" bytes response data=\n");
			String s = new String(responseData, offset, length);
			sb.append(s);
		}
		System.out.println(sb.toString());
	}

	public static SystemException wrapException(Throwable ex) {
		Throwable check = ex;
		// Walks the cause chain and returns the first SystemException unchanged; a
		// RuntimeException caused by a SystemException yields that inner exception.
		while (check != null) {
			if (check instanceof SystemException) {
				return (SystemException) check;
			}
			check = check.getCause();
		}

		// With none in the chain, a new SystemException wraps the original, with the fixed codes
		// shown and its localized message.
		return new SystemException(0, "jp.co.sinfo.ClientAgent.ErrorDomain", -1,
				"unexpected exception: " + ex.getLocalizedMessage(), ex);
	}

	/**
	 * InvocationHandlerを使い、指定時間後にunsubscribeする
	 */
	public static void unsubscribeAfterDelay(final int delayMillis, final ClientAgent agent, final String type,
			final String additionalInfo) {
		InvocationHandler handler = ClientAgentContainer.getInstance().getInvocationHandler();
		// agent, type and additionalInfo are captured by the Runnable and used only when the
		// handler runs it after delayMillis.
		handler.invokeAfterDelay(delayMillis, new Runnable() {
			@Override
			public void run() {
				agent.unsubscribe(type, additionalInfo);
			}
		});
	}

	public static ClientAgentMessage copyMessage(ClientAgentMessage msg) {
		// The header is copied through copyMessageHeader and each body field through copyField, so
		// nested messages and lists become new objects.
		ClientAgentMessage ret = new MappedMessage(copyMessageHeader(msg.getHeader()));
		for (String n : msg.getFieldNames()) {
			ret.setFieldValue(n, copyField(msg.getFieldValue(n)));
		}
		return ret;
	}

	public static ClientAgentMessageHeader copyMessageHeader(ClientAgentMessageHeader header) {
		// A shallow copy: kind, type id, request id and field values are carried over, but header
		// field values are shared, not copied.
		ClientAgentMessageHeader ret = new MappedMessageHeader();
		ret.setMessageKind(header.getMessageKind());
		ret.setMessageTypeId(header.getMessageTypeId());
		ret.setRequestId(header.getRequestId());
		for (String n : header.getFieldNames()) {
			ret.setFieldValue(n, header.getFieldValue(n));
		}
		return ret;
	}

	public static Object copyField(Object value) {

		// Header is tested before message, and message before RecordData. Both are RecordData
		// here, since dumpMessage passes them as such, so checking RecordData first would turn
		// them into plain MappedRecordData.
		if (value instanceof ClientAgentMessageHeader) {
			return copyMessageHeader((ClientAgentMessageHeader) value);
		}
		if (value instanceof ClientAgentMessage) {
			return copyMessage((ClientAgentMessage) value);
		}
		if (value instanceof RecordData) {
			// Record fields are copied one level only; their values are shared.
			RecordData ret = new MappedRecordData();
			RecordData rec = (RecordData) value;
			for (String name : rec.getFieldNames()) {
				ret.setFieldValue(name, rec.getFieldValue(name));
			}
			return ret;
		}
		if (value instanceof List) {
			List<?> list = (List<?>) value;
			List<Object> ret = new ArrayList<Object>(list.size());
			for (Object e : list) {
				ret.add(copyField(e));
			}
			return ret;
		}
		// other values are returned as they are, without copying.
		return value;
	}

	public static String getStatckTraceString(Throwable ex) {
		// Captures the full printed trace, causes included, as one string.
		StringWriter writer = new StringWriter(1024);
		ex.printStackTrace(new PrintWriter(writer, false));
		return writer.toString();
	}
}
