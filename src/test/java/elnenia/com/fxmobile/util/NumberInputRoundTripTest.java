package elnenia.com.fxmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.order.create.OrderInputActivity;
import elnenia.com.fxmobile.order.create.OrderInputManager;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.commongw.CommonGwClientAgentImpl;

@RunWith(RobolectricTestRunner.class)
public class NumberInputRoundTripTest {

    @Test
    public void quantityTypedOnPadComesBackIntoOrderForm() throws Exception {
        // The form subscribes to prices on start; an agent that is not logged in is enough here.
        ClientAgentContainer.getInstance().setDefaultClientAgent(new CommonGwClientAgentImpl());
        OrderInputActivity order = Robolectric.buildActivity(OrderInputActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // No server answers here, so the form is released as its rate reply would release it.
        Field f = OrderInputActivity.class.getDeclaredField("orderInputManager");
        f.setAccessible(true);
        ((OrderInputManager) f.get(order)).enableComponent(true);
        TextView num = (TextView) order.findViewById(R.id.single_num);
        num.performClick();

        ShadowActivity.IntentForResult started = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(NumberInputActivity.class.getName(), started.intent.getComponent().getClassName());
        NumberInputActivity pad = Robolectric.buildActivity(NumberInputActivity.class, started.intent).setup().get();
        pad.findViewById(R.id.number_input_1).performClick();
        pad.findViewById(R.id.number_input_0).performClick();
        pad.findViewById(R.id.number_input_5).performClick();
        pad.findViewById(R.id.number_input_ok).performClick();

        assertEquals(1, shadowOf(pad).getResultCode());
        shadowOf(order).receiveResult(started.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        assertEquals("105", num.getText().toString());
    }

    @Test
    public void padStripsCommasAndCancelReturnsNoData() {
        Intent intent = new Intent().putExtra("display_value", "1,000")
                .putExtra("input_kbn", elnenia.com.fxmobile.common.FXConstCommon.InputScreenKbnEnum.NUM);
        intent.setClassName("elnenia.com.fxmobile", NumberInputActivity.class.getName());
        NumberInputActivity pad = Robolectric.buildActivity(NumberInputActivity.class, intent).setup().get();
        pad.findViewById(R.id.number_input_del).performClick();
        pad.findViewById(R.id.number_input_ok).performClick();
        assertEquals("100", shadowOf(pad).getResultIntent().getStringExtra("input_result"));

        pad = Robolectric.buildActivity(NumberInputActivity.class, intent).setup().get();
        pad.findViewById(R.id.number_input_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
        assertNull(shadowOf(pad).getResultIntent());
    }
}
