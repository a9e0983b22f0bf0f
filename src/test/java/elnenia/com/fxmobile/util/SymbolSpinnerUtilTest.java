package elnenia.com.fxmobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import elnenia.com.fxmobile.R;

@RunWith(RobolectricTestRunner.class)
public class SymbolSpinnerUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Screens map position p to array p (p - 1 with "all") and preselect with getSymbolIndex. */
	@Test
	public void positionsFollowTheCurrencyArrays() {
		for (boolean withAll : new boolean[] {false, true}) {
			List<SymbolSpinnerEntity> list = SymbolSpinnerUtil.getDefaultList(context, withAll);
			List<String> codes = FXCommonUtil.getCurrencyList(context, withAll);
			assertTrue(list.size() > (withAll ? 1 : 0));
			assertEquals(codes.size(), list.size());
			int offset = withAll ? 1 : 0;
			for (int p = offset; p < list.size(); p++) {
				String[] array = context.getResources().getStringArray(context.getResources().getIdentifier(
						context.getString(R.string.m) + (p - offset), "array", context.getPackageName()));
				assertEquals(array[0], list.get(p).getStrSymbol());
				assertEquals(p, FXCommonUtil.getSymbolIndex(context, list.get(p).getStrSymbol(), withAll));
			}
			if (withAll) {
				assertEquals("", list.get(0).getStrSymbol());
				assertEquals(context.getString(R.string.all), list.get(0).getLabel());
			}
		}
	}

	@Test
	public void checkMarkFollowsTheSelection() {
		SymbolSpinnerAdapter adapter = SymbolSpinnerUtil.getAdapter(context, SymbolSpinnerUtil.getDefaultList(context, true));
		SymbolSpinnerUtil.resetCheckImage(context, adapter, 2);
		SymbolSpinnerUtil.resetCheckImage(context, adapter, 0);
		FrameLayout parent = new FrameLayout(context);
		for (int p = 0; p < adapter.getCount(); p++) {
			View row = adapter.getDropDownView(p, null, parent);
			assertEquals(p == 0 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.symbol_spinner_check).getVisibility());
		}
	}
}
