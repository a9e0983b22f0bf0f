package sinfo.clientagent.commongw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.commongw.api.IoBlock;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;

public class CommonGwMessageConverterTest {

    // Asset format: the inside of a JSON object, without the outer braces.
    private static final String DEFS = "# test definitions\n"
            + "\"commonRequestHead\": { \"fxAccountId\": \"string\", \"accountId\": \"string\", \"loginId\": \"string\","
            + " \"serialNo\": \"string\", \"requestDateTime\": \"string\" },\n"
            + "\"commonResponseHead\": { \"status\": \"string\", \"responseDateTime\": \"string\" },\n"
            + "\"price/GetLatestPrice\": { \"productIdList\": [ { \"productId\": \"string[10]\" } ] }\n";

    private CommonGwMessageConverter converter;

    @Before
    public void setUp() throws Exception {
        converter = new CommonGwMessageConverter();
        converter.loadMessageDef("defs.json", new ByteArrayInputStream(DEFS.getBytes(StandardCharsets.UTF_8)));
    }

    /** Decodes a reply body the way AsyncRequestOperationImpl does. */
    private ClientAgentMessage parseReply(String tsv) throws Exception {
        String body = "responseParameter=" + URLEncoder.encode(tsv, "UTF-8");
        String replyStr = URLDecoder.decode(body, "UTF-8");
        byte[] data = replyStr.getBytes(StandardCharsets.UTF_8);
        ClientAgentMessage[] replies = new ClientAgentMessage[1];
        converter.parseRawMessage("price/GetLatestPrice", data, 18, data.length - 18, replies);
        return replies[0];
    }

    @Test
    public void encodesRequestAndDecodesReply() throws Exception {
        MappedMessage request = new MappedMessage();
        request.getHeader().setMessageTypeId("price/GetLatestPrice");
        request.getHeader().setFieldValue("serialNo", "abc");
        request.getHeader().setFieldValue("requestDateTime", "20240102030405123");
        List<RecordData> ids = new ArrayList<RecordData>();
        for (String id : new String[] { "USD/JPY", "EUR/JPY" }) {
            MappedRecordData row = new MappedRecordData();
            row.setFieldValue("productId", id);
            ids.add(row);
        }
        request.setFieldValue("productIdList", ids);
        request.setFieldValue("notInDefinition", "x");

        IoBlock block = converter.objectToRawMessage(request);
        String post = new String(block.buf, block.start, block.len, StandardCharsets.UTF_8);
        assertTrue(post.startsWith("requestParameter="));
        assertEquals("fxAccountId\t\taccountId\t\tloginId\t\tserialNo\tabc\trequestDateTime\t20240102030405123"
                + "\titeratorBase\tproductIdList,1,2\tproductId\tUSD/JPY\tEUR/JPY",
                URLDecoder.decode(post.substring(17), "UTF-8"));

        ClientAgentMessage reply = parseReply("status\tOK\tresponseDateTime\t20240102030405\tcount\t2"
                + "\titeratorBase\tpriceList,2,2\tproductId\tbid\tUSD/JPY\t150.1\tEUR/JPY\t");
        assertEquals("OK", reply.getHeader().getFieldValue("status"));
        assertEquals("20240102030405", reply.getHeader().getFieldValue("responseDateTime"));
        assertEquals("2", reply.getFieldValue("count"));
        List<?> rows = (List<?>) reply.getFieldValue("priceList");
        assertEquals(2, rows.size());
        assertEquals("150.1", ((RecordData) rows.get(0)).getFieldValue("bid"));
        assertEquals("EUR/JPY", ((RecordData) rows.get(1)).getFieldValue("productId"));
        assertEquals("", ((RecordData) rows.get(1)).getFieldValue("bid"));
    }

    @Test
    public void ngReplyCarriesErrorsInHeader() throws Exception {
        ClientAgentMessage reply = parseReply("status\tNG\tresponseDateTime\t20240102030405"
                + "\titeratorBase\terrorInfoList,3,1\terrorCode\terrorLevelType\terrorMessage"
                + "\tCG-02001\t3\tPlease log in again");
        assertEquals("NG", reply.getHeader().getFieldValue("status"));
        List<?> errors = (List<?>) reply.getHeader().getFieldValue("errorInfoList");
        assertEquals(1, errors.size());
        RecordData err = (RecordData) errors.get(0);
        assertEquals("CG-02001", err.getFieldValue("errorCode"));
        assertEquals("3", err.getFieldValue("errorLevelType"));
        assertEquals("Please log in again", err.getFieldValue("errorMessage"));
        assertEquals(null, reply.getFieldValue("errorInfoList"));
    }
}
