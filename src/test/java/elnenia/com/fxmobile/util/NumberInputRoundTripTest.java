package elnenia.com.fxmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elnenia.com.fxmobile.R;

@RunWith(RobolectricTestRunner.class)
public class NumberInputRoundTripTest {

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
