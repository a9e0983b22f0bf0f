/*
 * Converts client-agent messages between in-memory records and three wire forms: JSON, fixed-width
 * bytes laid out by message definitions, and tab-separated name/value text. loadMessageDef must
 * run first, because it creates the definition manager, fills it from JSON definition files
 * through MessageDefParserJsonHandler, and requires commonRequestHead and commonResponseHead.
 * objectToRawMessage writes the head and body as tab-separated pairs inside a URL-encoded
 * requestParameter form value. parseRawMessage reads a reply by taking known response-head pairs
 * into the header and every later pair into the body. All readers turn byte ranges into strings
 * through one cache per thread.
 */
package sinfo.clientagent.commongw;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;
import sinfo.clientagent.api.JsonMessageParser;
import sinfo.clientagent.api.JsonMessageSerializer;
import sinfo.clientagent.api.PropertySet;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.commongw.api.IoBlock;
import sinfo.clientagent.commongw.api.MessageConverter;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.clientagent.impl.SimpleObjectCache;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.clientagent.util.JsonUtil;
import sinfo.clientagent.util.SimpleJsonHandler;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StreamUtil;
import sinfo.messagedef.DataTypeDef;
import sinfo.messagedef.FieldDef;
import sinfo.messagedef.ListDataTypeDef;
import sinfo.messagedef.MessageDef;
import sinfo.messagedef.MessageDefManager;
import sinfo.messagedef.RecordTypeDef;
import sinfo.messagedef.SimpleTypeDef;
import sinfo.messagedef.impl.FieldDefImpl;
import sinfo.messagedef.impl.ListDataTypeDefImpl;
import sinfo.messagedef.impl.ListElementFieldDefImpl;
import sinfo.messagedef.impl.MessageDefImpl;
import sinfo.messagedef.impl.MessageDefManagerImpl;
import sinfo.messagedef.impl.RecordTypeDefImpl;
import sinfo.messagedef.impl.SimpleTypeDefImpl;

/**
 * Instance state is the loaded definitions and the raw-body flag; the cache, parser and serializer
 * are static per-thread helpers, so one converter can be called from several threads without
 * sharing those helpers.
 */
public class CommonGwMessageConverter implements MessageConverter {

    /**
     * Tab character; it separates every name, value and list item in the raw format, both when
     * cachedReadSimpleValue scans input and when writeRecordField and writeOneField build output.
     */
    public static char FIELD_DELIMITER = 0x09;

    /**
     * One cache per thread. Callers pass cachedObject a hash plus a byte range, and when the
     * converter below is used it decodes that range as UTF-8, so every string produced by the
     * fixed-format and tab readers comes from here.
     */
    private static ThreadLocal<SimpleObjectCache> caches = new ThreadLocal<SimpleObjectCache>() {
        @Override
        protected SimpleObjectCache initialValue() {
            return new SimpleObjectCache(new SimpleObjectCache.RawDataToObjectConverter() {
                @Override
                public Object rawDataToObject(byte[] data, int offset, int length) {
                    try {
                        return new String(data, offset, length, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        // SHOULD NEVER HAPPEN
                    }
                    // Reached only if UTF-8 were unsupported, which cannot happen because every
                    // Java platform must provide that charset.
                    return null;
                }
            }, 8192);
        }
    };

    /**
     * The parser is built on caches.get() inside initialValue, so it always uses the cache of the
     * thread that first asks for it.
     */
    private static ThreadLocal<JsonMessageParser> parsers = new ThreadLocal<JsonMessageParser>() {
        @Override
        protected JsonMessageParser initialValue() {
            return new JsonMessageParser(caches.get());
        }
    };

    private static ThreadLocal<JsonMessageSerializer> serializers = new ThreadLocal<JsonMessageSerializer>() {
        @Override
        protected JsonMessageSerializer initialValue() {
            return new JsonMessageSerializer();
        }
    };

    /**
     * The response list decides which leading pairs readMessageHead keeps in the header. Matching
     * is exact and case-sensitive.
     */
    private static String[] requestHeadFields = { "fxAccountId", "accountId", "loginId", "serialNo", "requestDateTime" };
    private static String[] responseHeadFields = { "status", "responseDateTime", "loginId", "isNotTarget" };
    /**
     * Both heads are looked up by loadMessageDef, which throws if either is missing. The request
     * head fixes which header fields objectToRawMessage writes and in what order.
     */
    private MessageDef commonRequestHeadDef;
    private MessageDef commonResponseHeadDef;
    /**
     * Created by the first loadMessageDef call and kept afterwards, so later files add to the same
     * manager. Methods that read definitions need it to exist.
     */
    private MessageDefManager msgMan;
    /**
     * When true, parsed JSON and fixed-format messages also carry the whole input, decoded as
     * UTF-8, in the field "__raw__body__".
     */
    private boolean createRawBodyField = false;

    public CommonGwMessageConverter() {}

    /**
     * Delegates to the thread's parser. The raw copy is added only when the parser returned a
     * message, and it always spans the full offset/length range, not just the part the parser
     * used.
     */
    public ClientAgentMessage parseJsonMessage(byte[] jsonData, int offset, int length) throws SystemException {
        ClientAgentMessage msg = parsers.get().parseJsonMessage(jsonData, offset, length, 8);
        if (createRawBodyField && msg != null) {
            try {
                msg.setFieldValue("__raw__body__", new String(jsonData, offset, length, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                //should never happen
            }
        }
        return msg;
    }

    public boolean createRawBodyField() {
        return createRawBodyField;
    }

    public void setCreateRawBodyField(boolean createRawBodyField) {
        this.createRawBodyField = createRawBodyField;
    }

    /**
     * Reads the whole stream, feeds its top-level JSON fields to a MessageDefParserJsonHandler
     * that adds each definition to msgMan, then checks that both common heads are defined. Errors
     * come back as SystemException, either the handler's own or a wrapped one.
     */
    public void loadMessageDef(String fileName, InputStream inputStream) throws SystemException {
        // msgMan is only ever created here as a MessageDefManagerImpl, which is what makes the
        // cast two lines below hold.
        if (msgMan == null) msgMan = new MessageDefManagerImpl();
        ByteBuffer jsonBuffer = null;
        try {
            jsonBuffer = StreamUtil.readStreamDataUntillEOF(inputStream, 4096);
        } catch (IOException e1) {
            throw ClientAgentUtil.wrapException(e1);
        }
        SimpleObjectCache cache = caches.get();
        MessageDefParserJsonHandler jsonHandler = new MessageDefParserJsonHandler((MessageDefManagerImpl) msgMan, cache);
        try {
            // The buffer's backing array is parsed in place, starting at its array offset and
            // running for the remaining byte count.
            byte[] jsonData = jsonBuffer.array();
            int offset = jsonBuffer.arrayOffset();
            int length = jsonBuffer.remaining();
            JsonUtil.parseObjectFields(jsonData, offset, length, jsonHandler, null, 30);
        } catch (RuntimeException re) {
            Throwable t = re.getCause();
            if (t instanceof SystemException) throw (SystemException) t;
            throw ClientAgentUtil.wrapException(re);
        }
        // Second route for a handler error: the handler also stores every SystemException it hits,
        // so one that did not surface as a thrown exception still fails the load.
        SystemException seException = jsonHandler.getException();
        if (seException != null) throw seException;
        // This check runs after every load, so a file that adds other messages still passes once
        // both heads have been registered.
        commonRequestHeadDef = msgMan.getMessageDefByName("commonRequestHead");
        if (commonRequestHeadDef == null) {
            throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                    16, "common request head definition not found", null);
        }
        commonResponseHeadDef = msgMan.getMessageDefByName("commonResponseHead");
        if (commonResponseHeadDef == null) {
            throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                    16, "common response head definition not found", null);
        }
    }

    /**
     * Fixed-width parse. Without a definition, the message holds only the whole input as
     * "__raw__body__". With one, the fields are read in definition order, and any trailing bytes
     * the layout did not consume go to "__extra_raw__body__". For example, with 50 bytes of data
     * and a layout using 42, the extra field holds the last 8 bytes.
     */
    public ClientAgentMessage parseFixedFormatMessage(String messageTypeId, byte[] data, int offset, int length) throws SystemException {
        ClientAgentMessage message = new MappedMessage();
        ClientAgentMessageHeader header = message.getHeader();
        header.setMessageTypeId(messageTypeId);
        MessageDef msgDef = msgMan.getMessageDefByName(messageTypeId);
        if (msgDef == null) {
            try {
                message.setFieldValue("__raw__body__", new String(data, offset, length, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                //should never happen
            }
            return message;
        }
        if (createRawBodyField) {
            try {
                message.setFieldValue("__raw__body__", new String(data, offset, length, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                //should never happen
            }
        }
        // Wraps the definition in a synthetic field named "body" so that the record reader can
        // take its record type from fdef.getType(), the same way it does for nested record fields.
        FieldDef fdef = new FieldDefImpl(null, "body", msgDef);
        int usedLen = readRecordFieldValueWithFixedFormat(data, offset, length, "", fdef, message);
        if (usedLen < length) {
            try {
                message.setFieldValue("__extra_raw__body__", new String(data, offset + usedLen, length - usedLen, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                //should never happen
            }
        }
        return message;
    }

    /**
     * Reads one field at offset and returns the number of bytes it consumed. The value comes back
     * through values[0]. Records and lists are placed in values[0] before they are filled, so the
     * caller receives the object being populated.
     */
    private int readOneFieldValueWithFixedFormat(byte[] data, int offset, int length, String context, FieldDef fdef,
            Object values[]) throws SystemException {
        DataTypeDef dtdef = fdef.getType();
        if (dtdef instanceof RecordTypeDef) {
            RecordData record = new MappedRecordData();
            values[0] = record;
            return readRecordFieldValueWithFixedFormat(data, offset, length, context, fdef, record);
        }
        if (dtdef instanceof ListDataTypeDef) {
            List<Object> list = new ArrayList<Object>();
            values[0] = list;
            return readListFieldValueWithFixedFormat(data, offset, length, context, fdef, list);
        }
        // A simple field always takes exactly its defined maximum size, and the decoded string
        // keeps any padding bytes. If fewer bytes remain, a code-7 error with a system-error hint
        // is raised.
        int flen = fdef.getMaxSize();
        if (length < flen) {
            String detail = String.format("data size check error for field %s: data size(%d) < expected field size(%d)", context, length, flen);
            SystemException seException = new SystemException(1,
                    "jp.co.sinfo.ClientAgent.ErrorDomain",
                    7, detail, null);
            seException.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint",
                    ClientAgentErrorTypeEnum.SYSTEM_ERROR.getCode());
            throw seException;
        }
        int nhc = SimpleObjectCache.hashCode(data, offset, flen);
        values[0] = caches.get().cachedObject(nhc, data, offset, flen);
        return flen;
    }

    /**
     * Walks the record's fields in definition order, reading each at the current position.
     */
    private int readRecordFieldValueWithFixedFormat(byte[] data, int offset, int length, String context, FieldDef fdef,
            RecordData message) throws SystemException {
        int usedLen = 0;
        int flen = 0;
        Object values[] = new Object[1];
        RecordTypeDef rdef = (RecordTypeDef) fdef.getType();
        List<FieldDef> fdList = rdef.getFieldDefList();
        for (FieldDef fd : fdList) {
            String thisContext = context + "/" + fd.getName();
            flen = readOneFieldValueWithFixedFormat(data, offset + usedLen, length - usedLen, thisContext, fd, values);
            String fname = fd.getName();
            // A field whose name both starts with "<" and ends with ">" is read but does not
            // advance the position, so the next field reads the same bytes again. For example,
            // "<all>"[10], then "a"[4], then "b"[6] gives "<all>" bytes 0-9, "a" bytes 0-3 and "b"
            // bytes 4-9.
            if (!fname.startsWith("<") || !fname.endsWith(">")) usedLen += flen;
            if (values[0] != null) {
                message.setFieldValue(fname, values[0]);
            }
        }
        return usedLen;
    }

    /**
     * The element count is text in the first getLengthOfCount bytes, decoded with the platform
     * charset. Elements are then read one after another at offset plus the bytes used so far, and
     * the method returns the bytes those elements consumed.
     */
    private int readListFieldValueWithFixedFormat(byte[] data, int offset, int length, String context, FieldDef fdef,
            List<Object> values) throws SystemException {
        ListDataTypeDef ldef = (ListDataTypeDef) fdef.getType();
        if (length < ldef.getLengthOfCount()) {
            String detail = String.format(
                    "data size check error for list field %s: data size(%d) < size of list count(%d)",
                    context, length, ldef.getLengthOfCount());
            SystemException seException = new SystemException(1,
                    "jp.co.sinfo.ClientAgent.ErrorDomain",
                    7, detail, null);
            seException.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint",
                    ClientAgentErrorTypeEnum.SYSTEM_ERROR.getCode());
            throw seException;
        }
        String txtCount = new String(data, offset, ldef.getLengthOfCount());
        int count = 0;
        try {
            // Integer.parseInt accepts only an optional sign and digits, so "003" gives 3 while a
            // space-padded " 3" raises a code-7 error. A negative count reads no elements.
            count = Integer.parseInt(txtCount);
        } catch (NumberFormatException e) {
            String detail = String.format("invalid element count %s for list field %s", txtCount, context);
            SystemException seException = new SystemException(1,
                    "jp.co.sinfo.ClientAgent.ErrorDomain",
                    7, detail, e);
            seException.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint",
                    ClientAgentErrorTypeEnum.SYSTEM_ERROR.getCode());
            throw seException;
        }
        // One element definition and one value holder are reused for every element; setIndex
        // updates the element index before each read.
        ListElementFieldDefImpl lfdef = new ListElementFieldDefImpl(fdef, ldef);
        int usedLen = 0;
        int flen = 0;
        Object value[] = new Object[1];
        for (int i = 0; i < count; i++) {
            lfdef.setIndex(i);
            String thisContext = String.format("%s[%d]", context, i);
            flen = readOneFieldValueWithFixedFormat(data, offset + usedLen, length - usedLen, thisContext, lfdef, value);
            usedLen += flen;
            values.add(value[0]);
        }
        return usedLen;
    }

    public MessageDefManager getMsgMan() {
        return msgMan;
    }

    /**
     * Linear, case-sensitive scan over the fixed request head names.
     */
    public static boolean isRequestHeadField(String fieldName) {
        for (int i = 0; i < requestHeadFields.length; i++) {
            if (requestHeadFields[i].equals(fieldName)) return true;
        }
        return false;
    }

    /**
     * Linear, case-sensitive scan over the fixed response head names, used by readMessageHead.
     */
    public static boolean isResponseHeadField(String fieldName) {
        for (int i = 0; i < responseHeadFields.length; i++) {
            if (responseHeadFields[i].equals(fieldName)) return true;
        }
        return false;
    }

    /**
     * Reads the head pairs into the header, then hands every remaining byte to readRecord. Exactly
     * one message is stored in messageArray[0], and the return value is the total bytes consumed.
     */
    @Override
    public int parseRawMessage(String messageTypeId, byte[] data, int offset, int length, ClientAgentMessage[] messageArray)
            throws SystemException {
        ClientAgentMessage message = new MappedMessage();
        ClientAgentMessageHeader header = message.getHeader();
        header.setMessageTypeId(messageTypeId);
        int usedLen = 0;
        usedLen += readMessageHead(messageTypeId, data, offset + usedLen, length + usedLen, header);
        usedLen += readRecord(messageTypeId, data, offset + usedLen, length - usedLen, message);
        messageArray[0] = message;
        return usedLen;
    }

    /**
     * Consumes leading name/value pairs while the name is a response head field, or is
     * iteratorBase followed by a list whose header starts with "errorInfoList". On the first other
     * name it stops without counting that name, so readRecord reads it again. For example,
     * "status\t0\tloginId\tu1\tfoo\tbar" sets status=0 and loginId=u1 in the header and returns
     * 17, leaving foo for the body.
     */
    private int readMessageHead(String messageTypeId, byte[] data, int offset, int length, ClientAgentMessageHeader header)
            throws SystemException {
        int usedLen = 0;
        while (true) {
            if (usedLen >= length) {
                break;
            }
            String fieldNameHolder[] = new String[1];
            int currentOffset = offset + usedLen;
            int used = cachedReadSimpleValue(data, currentOffset, length - usedLen, fieldNameHolder);
            if ("iteratorBase".equals(fieldNameHolder[0])) {
                // the list is only consumed as part of the head when it is the error info list
                int listUsedLen = usedLen + used;
                // An iteratorBase marker with no bytes after it cannot introduce a list, so it is
                // an error (code 16).
                if (listUsedLen >= length) {
                    String detail = String.format("unexpected end of record for %s.%s near position %d", messageTypeId,
                            fieldNameHolder[0], currentOffset);
                    throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                            16, detail, null);
                }
                // The byte comparison runs only when at least 14 bytes remain after the marker,
                // one more than the 13 bytes of "errorInfoList". This keeps every index in bounds.
                // With exactly 13 bytes left, the list is left for the body.
                if ("errorInfoList".getBytes().length + listUsedLen < length) {
                    byte[] errorInfoListBuf = "errorInfoList".getBytes();
                    boolean match = true;
                    for (int i = 0; i < errorInfoListBuf.length; i++) {
                        if (data[offset + listUsedLen + i] != errorInfoListBuf[i]) {
                            match = false;
                            break;
                        }
                    }
                    // Any other list ends the head; its marker is read again as the first body
                    // name.
                    if (!match) {
                        break;
                    }
                    String listFieldName[] = new String[1];
                    List<String> fieldNames = new ArrayList<String>();
                    List<RecordData> listValues[] = new List[1];
                    used = readListField(messageTypeId, data, offset + listUsedLen, length - listUsedLen, listFieldName, fieldNames, listValues);
                    header.setFieldValue(listFieldName[0], listValues[0]);
                    usedLen = listUsedLen + used;
                    continue;
                } else {
                    break;
                }
            }
            if (isResponseHeadField(fieldNameHolder[0])) {
                usedLen += used;
                if (usedLen > length) {
                    String detail = String.format("unexpected end of record for %s.%s near position %d", messageTypeId,
                            fieldNameHolder[0], currentOffset);
                    throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                            16, detail, null);
                }
                String fieldValue[] = new String[1];
                used = cachedReadSimpleValue(data, offset + usedLen, length - usedLen, fieldValue);
                // A value missing at the end of the data comes back as null and is stored as an
                // empty string.
                header.setFieldValue(fieldNameHolder[0], fieldValue[0] == null ? "" : fieldValue[0]);
                usedLen += used;
                continue;
            } else {
                break;
            }
        }
        return usedLen;
    }

    /**
     * Alternates name and value reads until every byte is used. An iteratorBase name introduces a
     * list, which is stored under the name given in the list's own header rather than under
     * "iteratorBase".
     */
    private int readRecord(String messageTypeId, byte[] data, int offset, int length, RecordData record) throws SystemException {
        int usedLen = 0;
        while (usedLen < length) {
            String fieldName[] = new String[1];
            int used = cachedReadSimpleValue(data, offset + usedLen, length - usedLen, fieldName);
            if ("iteratorBase".equals(fieldName[0])) {
                usedLen += used;
                // A marker at the very end leaves no list header to read, so it is rejected (code
                // 16).
                if (usedLen >= length) {
                    String detail = String.format("unexpected end of record for %s.iteratorBase %s near position %d", messageTypeId,
                            fieldName[0], (offset + usedLen - used));
                    throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                            16, detail, null);
                }
                String listFieldName[] = new String[1];
                List<String> fieldNames = new ArrayList<String>();
                List<RecordData> listValues[] = new List[1];
                used = readListField(messageTypeId, data, offset + usedLen, length - usedLen, listFieldName, fieldNames, listValues);
                record.setFieldValue(listFieldName[0], listValues[0]);
                usedLen += used;
                continue;
            }
            usedLen += used;
            String fieldValue[] = new String[1];
            used = cachedReadSimpleValue(data, offset + usedLen, length - usedLen, fieldValue);
            // A name with no value after it, at the end of the data, is stored as an empty string.
            record.setFieldValue(fieldName[0], fieldValue[0] == null ? "" : fieldValue[0]);
            usedLen += used;
        }
        return usedLen;
    }

    /**
     * Builds the excerpt used in error messages: at most the first 256 bytes decoded as UTF-8. If
     * the cut falls inside a multi-byte character, that character decodes as a replacement
     * character.
     */
    private static String getPartialData(byte[] data, int offset, int length) {
        int maxDataLen = 256;
        int len = length >= maxDataLen ? maxDataLen : length;
        String partialData;
        try {
            partialData = new String(data, offset, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            partialData = new String(data, offset, len);
        }
        return partialData;
    }

    /**
     * Reads one tab-format list. The header value is "name,fieldCount,rowCount". It is followed by
     * fieldCount column names, then rowCount times fieldCount values, row by row. For example,
     * "errorInfoList,2,1\tcode\tmsg\tE01\tbad" yields the list errorInfoList with one row
     * {code=E01, msg=bad}. Column names are also added to the caller's fieldNames list.
     */
    private int readListField(String messageTypeId, byte[] data, int offset, int length, String listFieldName[], List<String> fieldNames,
            List<RecordData> listValues[]) throws SystemException {
        String listInfo[] = new String[1];
        int usedLen = cachedReadSimpleValue(data, offset, length, listInfo);
        if (listInfo[0] == null) {
            throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                    16,
                    String.format("invalid list data near position %d<%s...>", offset, getPartialData(data, offset, length)), null);
        }
        // Parts after the third comma are ignored; fewer than three parts raise a code-16 error.
        String lt[] = listInfo[0].split(",");
        if (lt.length < 3) {
            throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                    16,
                    String.format("invalid list data near position %d<%s...>", offset, getPartialData(data, offset, length)), null);
        }
        listFieldName[0] = lt[0].trim();
        int fieldsCount = 0;
        try {
            fieldsCount = Integer.parseInt(lt[1].trim());
        } catch (NumberFormatException e) {
            throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                    16,
                    String.format("invalid field count for list data near position %d<%s...>", offset, getPartialData(data, offset, length)),
                    null);
        }

        int detailsCount = 0;
        try {
            detailsCount = Integer.parseInt(lt[2].trim());
        } catch (NumberFormatException e) {
            throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                    16,
                    String.format("invalid details count for list data near position %d<%s...>", offset, getPartialData(data, offset, length)),
                    null);
        }

        if (detailsCount < 0 || fieldsCount < 0) {
            throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                    16,
                    String.format("invalid details count for list data near position %d<%s...>", offset, getPartialData(data, offset, length)),
                    null);
        }

        // The initial capacity is capped by the bytes left, so a large rowCount in the header does
        // not size the list beyond what the data could hold.
        listValues[0] = new ArrayList<RecordData>(Math.max(0, Math.min(detailsCount, length - usedLen)));

        for (int i = 0; i < fieldsCount; i++) {
            // Each column name needs at least one byte left before it is read.
            if (usedLen >= length) {
                throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                        16,
                        String.format("invalid field names for list data near position %d<%s...>", offset, getPartialData(data, offset, length)),
                        null);
            }
            String fn[] = new String[1];
            int used = cachedReadSimpleValue(data, offset + usedLen, length - usedLen, fn);
            fieldNames.add(fn[0]);
            usedLen += used;
        }

        for (int i = 0; i < detailsCount; i++) {
            int currentOffset = offset + usedLen;
            String context = String.format("%s.%s[%d]", messageTypeId, listFieldName[0], i);
            RecordData row = new MappedRecordData();
            for (int j = 0; j < fieldsCount; j++) {
                String fn = fieldNames.get(j);
                if (usedLen > length) {
                    throw new SystemException(
                            1,
                            "jp.co.sinfo.ClientAgent.ErrorDomain",
                            16,
                            String.format("invalid data for element %s(%s) near position %d<%s...>", context, fn, currentOffset,
                                    getPartialData(data, currentOffset, length - currentOffset)), null);
                }
                // Running out of data is tolerated only at a row's last column, whose missing
                // value becomes an empty string. Any earlier column ending the data is a code-16
                // error.
                if (usedLen == length && j + 1 < fieldsCount) {
                    throw new SystemException(
                            1,
                            "jp.co.sinfo.ClientAgent.ErrorDomain",
                            16,
                            String.format("invalid data for element %s(%s) near position %d<%s...>", context, fn, currentOffset,
                                    getPartialData(data, currentOffset, length - currentOffset)), null);
                }
                String fd[] = new String[1];
                int used = cachedReadSimpleValue(data, offset + usedLen, length - usedLen, fd);
                row.setFieldValue(fn, fd[0] == null ? "" : fd[0]);
                usedLen += used;
            }
            listValues[0].add(row);
        }
        return usedLen;
    }

    /**
     * Scans forward to the next tab, hashing bytes as it goes, and returns the bytes consumed
     * including the tab. value[0] receives the text before the tab. For "ab\tc", it returns 3 with
     * "ab", and a second call returns 1 with "c". With no bytes left it returns 0 and null, which
     * callers replace with an empty string.
     */
    private int cachedReadSimpleValue(byte[] data, int offset, int length, String[] value) {
        int nch = 1402737925;
        int i = 0;
        for (i = 0; i < length; i++) {
            byte b = data[offset + i];
            if (b == FIELD_DELIMITER) {
                int used = i + 1;
                if (used > 1) {
                    value[0] = (String) caches.get().cachedObject(nch, data, offset, used - 1);
                } else {
                    // A tab at the first position means an empty value; one byte is still
                    // consumed.
                    value[0] = "";
                }
                return used;
            }
            nch = SimpleObjectCache.nextHash(nch, b);
        }
        if (i == 0) {
            value[0] = null;
        } else value[0] = (String) caches.get().cachedObject(nch, data, offset, i);
        return i;
    }

    /**
     * Serializes the header fields listed in commonRequestHeadDef, then the body fields of the
     * message's own definition, as one tab-joined string. That string is URL-encoded as UTF-8 and
     * prefixed with "requestParameter=". A message type without a definition raises a code-16
     * error.
     */
    @Override
    public IoBlock objectToRawMessage(ClientAgentMessage message) throws SystemException {
        ClientAgentMessageHeader header = message.getHeader();
        String messageType = header.getMessageTypeId();
        StringBuilder sb = new StringBuilder(1024);
        writeRecordField("commonRequestHead", commonRequestHeadDef, header, sb);
        MessageDef msgDef = msgMan.getMessageDefByName(messageType);
        if (msgDef == null) {
            throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                    16,
                    String.format("no message definition found for %s", messageType), null);
        }
        writeRecordField(messageType, msgDef, message, sb);
        try {
            String postData = "requestParameter=" + URLEncoder.encode(sb.toString(), "UTF-8");
            return new IoBlock(postData.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                    16,
                    String.format("%s message data contains invalid utf8 characters", messageType), null);
        }
    }

    /**
     * Fields are written in definition order and looked up by name in the record. A tab goes
     * before every field except the first in the builder, so the body continues the header with a
     * single separator.
     */
    private static void writeRecordField(String messageType, RecordTypeDef rdef, RecordData record, StringBuilder sb)
            throws SystemException {
        List<FieldDef> fieldDefList = rdef.getFieldDefList();
        for (FieldDef fd : fieldDefList) {
            String fn = fd.getName();
            Object value = record.getFieldValue(fn);
            String context = String.format("%s.%s", messageType, fn);
            if (sb.length() != 0) sb.append(FIELD_DELIMITER);
            writeOneField(context, fn, value, sb);
        }
    }

    @SuppressWarnings("unchecked")
    private static void writeOneField(String context, String fieldName, Object value, StringBuilder sb) throws SystemException {
        if (value == null) {
            sb.append(fieldName).append(FIELD_DELIMITER);
            return;
        }
        if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            if (list.isEmpty()) {
                // An empty list is written with zero columns and zero rows, for example
                // "iteratorBase\tcodes,0,0".
                sb.append("iteratorBase").append(FIELD_DELIMITER);
                sb.append(fieldName).append(",").append("0,0");
                return;
            }
            Object firstObj = list.get(0);
            sb.append("iteratorBase").append(FIELD_DELIMITER);
            sb.append(fieldName);

            // A scalar list becomes a one-column list whose column name is the list name minus any
            // trailing "List". For example, codeList=[a,b] gives
            // "iteratorBase\tcodeList,1,2\tcode\ta\tb". Null elements are written as empty values.
            if (firstObj instanceof String || firstObj instanceof Number) {
                sb.append(",1,").append(String.valueOf(list.size())).append(FIELD_DELIMITER);
                if (fieldName.endsWith("List")) {
                    sb.append(fieldName.substring(0, fieldName.length() - 4));
                } else {
                    sb.append(fieldName);
                }
                for (int i = 0; i < list.size(); i++) {
                    Object ele = list.get(i);
                    sb.append(FIELD_DELIMITER);
                    String context2 = String.format("%s.%s[%d]", context, fieldName, i);
                    if (ele instanceof String || ele instanceof Number) {
                        sb.append(ele.toString());
                    } else if (ele != null) {
                        throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                                16,
                                String.format("invalid element value for %s", context2), null);
                    }
                }
                return;
            }

            // The first record's field names become the columns for every row. Rows are looked up
            // by those names, and a missing value is written empty. A first record with no fields,
            // or any element that is not a RecordData, raises a code-16 error.
            if (firstObj instanceof RecordData) {
                RecordData record = (RecordData) firstObj;
                int fieldCount = record.getFieldCount();
                if (fieldCount == 0) {
                    throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                            16,
                            String.format("invalid record value for 1-th element of %s.%s", context, fieldName), null);
                }
                sb.append(",");
                sb.append(record.getFieldCount());
                sb.append(",");
                sb.append(list.size());

                List<String> fieldNames = record.getFieldNames();
                for (int i = 0; i < fieldCount; i++) {
                    String fn = fieldNames.get(i);
                    sb.append(FIELD_DELIMITER);
                    sb.append(fn);
                }

                for (int i = 0; i < list.size(); i++) {
                    Object ele = list.get(i);
                    String context2 = String.format("%s.%s[%d]", context, fieldName, i);
                    if (!(ele instanceof RecordData)) {
                        throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                                16,
                                String.format("invalid element value for %s", context2), null);
                    }
                    RecordData row = (RecordData) ele;
                    for (int j = 0; j < fieldNames.size(); j++) {
                        String fn = fieldNames.get(j);
                        Object fv = row.getFieldValue(fn);
                        sb.append(FIELD_DELIMITER);
                        sb.append(fv == null ? "" : fv.toString());
                    }
                }
                return;
            }

            // Same layout as the RecordData case, with columns taken from the first map's key
            // iteration order. Later maps are read by those keys, so any extra keys they hold are
            // not written.
            if (firstObj instanceof Map) {
                Map<String, Object> record = (Map<String, Object>) firstObj;
                int fieldCount = record.size();
                if (fieldCount == 0) {
                    throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                            16,
                            String.format("invalid record value for 1-th element of %s/%s", context, fieldName), null);
                }
                sb.append(",");
                sb.append(record.size());
                sb.append(",");
                sb.append(list.size());

                List<String> fieldNames = new ArrayList<String>();
                for (Map.Entry<String, Object> re : record.entrySet()) {
                    String fn = re.getKey();
                    sb.append(FIELD_DELIMITER);
                    sb.append(fn);
                    fieldNames.add(fn);
                }

                for (int i = 0; i < list.size(); i++) {
                    Object ele = list.get(i);
                    String context2 = String.format("%s.%s[%d]", context, fieldName, i);
                    if (!(ele instanceof Map)) {
                        throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                                16,
                                String.format("invalid element value for %s", context2), null);
                    }
                    Map<String, Object> row = (Map<String, Object>) ele;
                    for (int j = 0; j < fieldNames.size(); j++) {
                        String fn = fieldNames.get(j);
                        Object fv = row.get(fn);
                        sb.append(FIELD_DELIMITER);
                        sb.append(fv == null ? "" : fv.toString());
                    }
                }
                return;
            }

            return;
        }

        if (value instanceof String || value instanceof Number) {
            sb.append(fieldName).append(FIELD_DELIMITER);
            sb.append(value.toString());
            return;
        }

        // Types other than null, List, String and Number, Boolean for example, are rejected with
        // code 16.
        throw new SystemException(1, "jp.co.sinfo.ClientAgent.ErrorDomain",
                16,
                String.format("invalid value for %s.%s: unknown data type", context, fieldName), null);
    }

    @Override
    public void initialize(PropertySet prop) throws SystemException {

    }

    @Override
    public int parseRawNoticeMessage(String messageTypeId, byte[] data, int offset, int length, ClientAgentMessage[] messageArray)
            throws SystemException {
        return 0;
    }

    /**
     * Receives parse events for a message-definition JSON and builds definitions from them. A
     * stack holds one frame per open object or array; each frame has the type being built and the
     * last field name seen inside it. With the stack empty, a field name names a message, and the
     * object after it becomes a "notice" message definition registered in msgMan when it closes.
     * String values "string" or "number", optionally followed by "[n]", define simple fields. All
     * other scalar values are rejected.
     */
    private static class MessageDefParserJsonHandler implements SimpleJsonHandler {
        private static class InternalJsonMessageParsingInfo {
            public DataTypeDef dataType;
            public String fieldName;
        }

        private MessageDefManagerImpl msgMan;
        private List<InternalJsonMessageParsingInfo> stack;
        /**
         * Matches a type name followed by a bracketed size, for example "string[10]" giving
         * "string" and 10, with optional whitespace around each part.
         */
        private Pattern fieldRegex;
        private String fieldName;
        private SimpleObjectCache cache;
        /**
         * Holds the SystemException behind a thrown duplicate error, so loadMessageDef can report
         * the original even if only the wrapper escapes.
         */
        private SystemException exception;

        public MessageDefParserJsonHandler(MessageDefManagerImpl msgMan, SimpleObjectCache cache) {
            this.msgMan = msgMan;
            this.cache = cache;
            init();
        }

        private void init() {
            stack = new ArrayList<InternalJsonMessageParsingInfo>(4);
            fieldRegex = Pattern.compile("^\\s*(\\w*)\\s*\\[\\s*(\\d*)\\s*\\]\\s*$");
        }

        @Override
        public void onBeginObject(Object context) {
            RecordTypeDef rdef = null;
            if (!stack.isEmpty()) {
                InternalJsonMessageParsingInfo parentInfo = stack.get(stack.size() - 1);
                if (parentInfo.dataType instanceof ListDataTypeDef) {
                    ListDataTypeDef ldef = (ListDataTypeDef) parentInfo.dataType;
                    if (ldef.getElementTypeDef() != null) {
                        String fmt = "unexpected json object: duplicated element type definition for list field %s";
                        throw new RuntimeException(String.format(fmt, ldef.getName()));
                    }
                }
                rdef = new RecordTypeDefImpl(parentInfo.fieldName, "", "");
            } else {
                MessageDefImpl mdef = new MessageDefImpl(fieldName, fieldName, "");
                mdef.setMessageId(fieldName);
                mdef.setMessageKind("notice");
                rdef = mdef;
            }
            InternalJsonMessageParsingInfo info = new InternalJsonMessageParsingInfo();
            info.dataType = rdef;
            stack.add(info);
        }

        @Override
        public void onEndObject(Object context) {
            InternalJsonMessageParsingInfo info = stack.get(stack.size() - 1);
            RecordTypeDef rdef = (RecordTypeDef) info.dataType;
            stack.remove(stack.size() - 1);
            if (!stack.isEmpty()) {
                info = stack.get(stack.size() - 1);
                if (info.dataType instanceof RecordTypeDef) {
                    RecordTypeDefImpl prdef = (RecordTypeDefImpl) info.dataType;
                    FieldDefImpl fdef = new FieldDefImpl(prdef, info.fieldName, rdef);
                    try {
                        prdef.addFieldDef(fdef);
                    } catch (SystemException e) {
                        exception = e;
                        String fmt = "duplicated field %s";
                        throw new RuntimeException(String.format(fmt, fdef.getQualifiedName()), e);
                    }
                } else {
                    ListDataTypeDefImpl lrdef = (ListDataTypeDefImpl) info.dataType;
                    lrdef.setElementTypeDef(rdef);
                }
            } else {
                try {
                    msgMan.addMessageType((MessageDef) rdef);
                } catch (SystemException e) {
                    exception = e;
                    String fmt = "duplicated message definition %s";
                    throw new RuntimeException(String.format(fmt, rdef.getName()), e);
                }
            }
        }

        @Override
        public void onBeginArray(Object context) {
            if (stack.isEmpty()) {
                String fmt = "unexpected json array %s: an object json value is expected";
                throw new RuntimeException(String.format(fmt, fieldName));
            }
            InternalJsonMessageParsingInfo info = null;
            info = stack.get(stack.size() - 1);
            if (info.dataType instanceof ListDataTypeDef) {
                ListDataTypeDef ldef = (ListDataTypeDef) info.dataType;
                if (ldef.getElementTypeDef() != null) {
                    String fmt = "unexpected json array: duplicated element type definition for list field %s";
                    throw new RuntimeException(String.format(fmt, ldef.getName()));
                }
            }
            String lfieldName = info.fieldName;
            String lrdefName = info.fieldName;
            ListDataTypeDefImpl lrdef = new ListDataTypeDefImpl(lrdefName, lfieldName, "");
            lrdef.setElementFieldName(lfieldName);
            info = new InternalJsonMessageParsingInfo();
            info.dataType = lrdef;
            stack.add(info);
        }

        @Override
        public void onEndArray(Object context) {
            InternalJsonMessageParsingInfo info = stack.get(stack.size() - 1);
            ListDataTypeDef ldef = (ListDataTypeDef) info.dataType;
            stack.remove(stack.size() - 1);
            if (stack.isEmpty()) {
                String fmt = "unexpected json array %s: an object json value is expected";
                throw new RuntimeException(String.format(fmt, fieldName));
            }
            info = stack.get(stack.size() - 1);
            if (info.dataType instanceof RecordTypeDef) {
                RecordTypeDefImpl prdef = (RecordTypeDefImpl) info.dataType;
                FieldDefImpl fdef = new FieldDefImpl(prdef, info.fieldName, ldef);
                try {
                    prdef.addFieldDef(fdef);
                } catch (SystemException e) {
                    exception = e;
                    String fmt = "duplicated field %s";
                    throw new RuntimeException(String.format(fmt, fdef.getQualifiedName()), e);
                }
            } else {
                ListDataTypeDefImpl pldef = (ListDataTypeDefImpl) info.dataType;
                pldef.setElementTypeDef(ldef);
                pldef.setElementTypeName(ldef.getName());
                pldef.setElementFieldName(info.fieldName);
            }
        }

        @Override
        public void onFieldName(Object context, int nch, byte[] token, int offset, int length) {
            String fieldName = (String) cache.cachedObject(nch, token, offset, length);
            if (!stack.isEmpty()) {
                InternalJsonMessageParsingInfo info = stack.get(stack.size() - 1);
                if (info.dataType instanceof ListDataTypeDef) {
                    ListDataTypeDef ldef = (ListDataTypeDef) info.dataType;
                    if (ldef.getElementTypeDef() != null) {
                        String fmt = "unexpected json field name %s for list type %s: duplicated element type definition";
                        String detail = String.format(fmt, fieldName, ldef.getName());
                        throw new RuntimeException(detail);
                    }
                }
                info.fieldName = fieldName;
            } else {
                this.fieldName = fieldName;
            }
        }

        @Override
        public void onStringValue(Object context, int nch, byte[] token, int offset, int length) {
            String value = (String) cache.cachedObject(nch, token, offset, length);
            if (stack.isEmpty()) {
                String detail = String.format("unexpected root level string value <%s>", value);
                throw new RuntimeException(detail);
            }
            InternalJsonMessageParsingInfo info = stack.get(stack.size() - 1);
            int maxSize = -1;
            Matcher m = fieldRegex.matcher(value);
            String typeName;
            if (m.matches()) {
                typeName = m.group(1);
                maxSize = Integer.parseInt(m.group(2));
            } else {
                typeName = value.trim();
            }
            SimpleTypeDef stdef = null;
            if (typeName.equals("string")) {
                stdef = SimpleTypeDefImpl.STRING_TYPE;
            } else if (typeName.equals("number")) {
                stdef = SimpleTypeDefImpl.DECIMAL_TYPE;
            } else {
                String fmt = "unexpected type name %s for %s";
                throw new RuntimeException(String.format(fmt, typeName, info.fieldName));
            }
            // Inside a list, the string sets the element type; the bracketed size is not stored
            // anywhere on that path.
            if (info.dataType instanceof ListDataTypeDef) {
                ListDataTypeDefImpl ldef = (ListDataTypeDefImpl) info.dataType;
                if (ldef.getElementTypeDef() != null) {
                    String fmt = "unexpected json string value %s: type for the enclosing list type %s has already been defined";
                    throw new RuntimeException(String.format(fmt, value, ldef.getName()));
                }
                ldef.setElementTypeDef(stdef);
                ldef.setElementTypeName(stdef.getName());
                ldef.setElementFieldName(info.fieldName);
            } else {
                RecordTypeDefImpl prdef = (RecordTypeDefImpl) info.dataType;
                FieldDefImpl fdef = new FieldDefImpl(prdef, info.fieldName, stdef);
                fdef.setMaxSize(maxSize);
                try {
                    prdef.addFieldDef(fdef);
                } catch (SystemException e) {
                    exception = e;
                    String fmt = "duplicated field %s";
                    throw new RuntimeException(String.format(fmt, fdef.getQualifiedName()), e);
                }
            }
        }

        @Override
        public void onBooleanValue(Object context, boolean value) {
            if (!stack.isEmpty()) {
                InternalJsonMessageParsingInfo info = stack.get(stack.size() - 1);
                String detail = String.format("unexpected boolean value %s for field %s", value ? "true" : "false", info.fieldName);
                throw new RuntimeException(detail);
            }

            String detail = String.format("unexpected root boolean value %s", value ? "true" : "false");
            throw new RuntimeException(detail);
        }

        @Override
        public void onNullValue(Object context) {
            if (!stack.isEmpty()) {
                InternalJsonMessageParsingInfo info = stack.get(stack.size() - 1);
                String detail = String.format("unexpected null for field %s", info.fieldName);
                throw new RuntimeException(detail);
            }
            String detail = String.format("unexpected root null value");
            throw new RuntimeException(detail);
        }

        @Override
        public void onNumberValue(Object context, byte[] token, int offset, int length) {
            String value = new String(token, offset, length);
            if (!stack.isEmpty()) {
                InternalJsonMessageParsingInfo info = stack.get(stack.size() - 1);
                String detail = String.format("unexpected number value %s for field %s", value, info.fieldName);
                throw new RuntimeException(detail);
            }

            String detail = String.format("unexpected root number value %s", value);
            throw new RuntimeException(detail);
        }

        public SystemException getException() {
            return exception;
        }
    }
}
