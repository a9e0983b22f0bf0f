package elnenia.com.fxmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import elnenia.com.fxmobile.common.AutoShrinkTextView;
import elnenia.com.fxmobile.common.ProductData;
import elnenia.com.fxmobile.common.ProductsInfo;
import elnenia.com.fxmobile.order.create.OrderInputActivity;
import elnenia.com.fxmobile.order.create.OrderInputManager;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.commongw.CommonGwClientAgentImpl;
import sinfo.clientagent.commongw.CommonGwMessageConverter;
import sinfo.clientagent.commongw.api.IoBlock;
import sinfo.messagedef.FieldDef;

@RunWith(RobolectricTestRunner.class)
public class MessageDefAssetTest {

    private CommonGwMessageConverter converter;

    @Before
    public void loadAsFxLoginActivityDoes() throws Exception {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Resources res = ctx.getResources();
        String name = res.getString(res.getIdentifier("message_def_file", "string", ctx.getPackageName()));
        CommonGwClientAgentImpl agent = new CommonGwClientAgentImpl();
        ClientAgentContainer.getInstance().setDefaultClientAgent(agent);
        converter = (CommonGwMessageConverter) agent.getMsgConverter();
        converter.loadMessageDef(name, ctx.getAssets().open(name));
    }

    @Test
    public void pushDefsNameTheFieldsTheScreensRead() {
        assertEquals("[symbolCode, bidPrice, askPrice, bidAmount, askAmount]", names("price"));
        assertEquals("[symbolCode, diff, highPrice, lowPrice, lastPrice, prevSettPrice]", names("tradeprice"));
    }

    @Test
    public void everyOrderKindSendsEveryFieldItsScreenSet() throws Exception {
        OrderInputActivity activity = Robolectric.buildActivity(OrderInputActivity.class).setup().get();
        OrderInputManager manager = (OrderInputManager) get(activity, "orderInputManager");
        ProductData product = new ProductData();
        product.setCurrencyPair((String) get(manager, "currentShouhinCd"));
        product.setTradeUnit(new BigDecimal(1000));
        ProductsInfo.getInstance().addData(product);
        String[] types = { "order/neworder/NewOrderSingle", "order/neworder/NewOrderIfd",
                "order/neworder/NewOrderOco", "order/neworder/NewOrderIfdOco", "order/neworder/NewOrderStreaming" };
        String[] managers = { "singleManager", "ifdManager", "ocoManager", "ifoManager", "streamingManager" };
        for (int kind = 0; kind < 5; kind++) {
            Spinner kindSpinner = (Spinner) get(manager, "orderKindSpinner");
            kindSpinner.setSelection(kind);
            kindSpinner.getOnItemSelectedListener().onItemSelected(kindSpinner, null, kind, kind);
            Object orderManager = get(manager, managers[kind]);
            fill(orderManager);
            if (kind == 4) {
                orderManager.getClass().getMethod("setKakaku", String.class, boolean.class)
                        .invoke(orderManager, "150.123", true);
            }
            Method create = OrderInputManager.class.getDeclaredMethod("createRequestData");
            create.setAccessible(true);
            create.invoke(manager);
            ClientAgentMessage msg = manager.getOrderRequestMsg();
            assertEquals(types[kind], msg.getHeader().getMessageTypeId());
            IoBlock io = converter.objectToRawMessage(msg);
            String sent = "\t" + URLDecoder.decode(new String(io.buf, io.start, io.len, "UTF-8"), "UTF-8") + "\t";
            assertTrue(types[kind] + " sets " + msg.getFieldNames(), msg.getFieldCount() >= 4);
            for (String field : msg.getFieldNames()) {
                assertTrue(types[kind] + " drops " + field, sent.contains("\t" + field + "\t"));
            }
        }
    }

    /** Enters what a user would: the last spinner choices (up to index 3), prices, lots, dates, trail on. */
    private static void fill(Object orderManager) throws Exception {
        for (Field f : orderManager.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            Object v = f.get(orderManager);
            if (v instanceof Spinner) {
                Spinner s = (Spinner) v;
                s.setSelection(Math.min(3, s.getCount() - 1));
                AdapterView.OnItemSelectedListener l = s.getOnItemSelectedListener();
                if (l != null) l.onItemSelected(s, null, s.getSelectedItemPosition(), s.getSelectedItemPosition());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (Field f : orderManager.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            Object v = f.get(orderManager);
            String n = f.getName();
            if (n.startsWith("btnDate")) ((TextView) v).setText("2030/01/31");
            else if (n.startsWith("btnTime")) ((TextView) v).setText("10:30");
            else if (n.equals("btnTrailOn")) ((Button) v).setSelected(true);
            else if (v instanceof AutoShrinkTextView) ((TextView) v).setText(n.contains("Num") ? "2" : "150.5");
        }
    }

    private String names(String def) {
        List<String> out = new ArrayList<>();
        for (FieldDef f : converter.getMsgMan().getMessageDefByName(def).getFieldDefList()) out.add(f.getName());
        return out.toString();
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
