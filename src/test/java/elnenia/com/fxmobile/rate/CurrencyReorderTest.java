package elnenia.com.fxmobile.rate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elnenia.com.fxmobile.R;

@RunWith(RobolectricTestRunner.class)
public class CurrencyReorderTest {

    @Test
    public void dragAndDropChangesSavedOrder() {
        // 初回の並び(RateTabFragment.resetPreferenceと同じ形式)を用意する
        Resources res = RuntimeEnvironment.getApplication().getResources();
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("currency_setting", 0);
        List<String> invisible = Arrays.asList(res.getStringArray(R.array.rate_invisible));
        List<String> ids = new ArrayList<>();
        SharedPreferences.Editor ed = pref.edit();
        for (int i = 0; ; i++) {
            int arr = res.getIdentifier(res.getString(R.string.m) + i, "array", "elnenia.com.fxmobile");
            if (arr == 0) {
                break;
            }
            String[] c = res.getStringArray(arr);
            if (!invisible.contains(c[0])) {
                ed.putString(String.valueOf(i), "1" + c[0] + "." + c[2] + i);
                ids.add(c[0]);
            }
        }
        ed.commit();

        CurrencySettingActivity activity = Robolectric.buildActivity(CurrencySettingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DragListView list = (DragListView) activity.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        View handle = list.getChildAt(0).findViewById(R.id.dragNdrop);
        int[] h = new int[2];
        int[] l = new int[2];
        handle.getLocationInWindow(h);
        list.getLocationInWindow(l);
        float x = h[0] - l[0] + handle.getWidth() / 2f;
        float fromY = h[1] - l[1] + handle.getHeight() / 2f;
        View third = list.getChildAt(2);
        float toY = third.getTop() + third.getHeight() / 2f;

        touch(list, MotionEvent.ACTION_DOWN, x, fromY);
        touch(list, MotionEvent.ACTION_MOVE, x, toY);
        touch(list, MotionEvent.ACTION_UP, x, toY);
        activity.findViewById(R.id.rate_save).performClick();

        // レートタブが読む順(キー"0","1",...の通貨ID)
        assertEquals(ids.get(1), pref.getString("0", "").substring(1, 8));
        assertEquals(ids.get(2), pref.getString("1", "").substring(1, 8));
        assertEquals(ids.get(0), pref.getString("2", "").substring(1, 8));
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
