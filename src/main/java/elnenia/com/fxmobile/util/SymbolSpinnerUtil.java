/*
 * Builds spinner entities from string-array resources and keeps the check mark on one row of an
 * adapter.
 */
package elnenia.com.fxmobile.util;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.R;

/**
 * Builds the currency-pair spinners from the currency arrays (R.string.m + 0, 1, ...).
 */
public class SymbolSpinnerUtil {

	/**
	 * Every currency array in index order, so position p is array p (p - 1 with the "all" row).
	 */
	public static List<SymbolSpinnerEntity> getDefaultList(Context context, boolean withAll) {
		List<SymbolSpinnerEntity> list = new ArrayList<>();
		Resources res = context.getResources();
		if (withAll) {
			list.add(new SymbolSpinnerEntity("", context.getString(R.string.all), 0));
		}
		String prefix = res.getString(R.string.m);
		int index = 0;
		while (true) {
			String[] array;
			try {
				// Looks up R.array fields by name through reflection; the first missing index ends
				// the list, so a gap hides every later array.
				Field field = R.array.class.getField(prefix + index);
				array = res.getStringArray(field.getInt(null));
			} catch (Exception e) {
				// 該当する配列リソースが無くなった時点で取得終了
				break;
			}
			// array[1] is a drawable name, and getIdentifier returns 0 when none matches, which
			// the adapter shows as no image; array[0] serves as both code and label. Each array
			// needs at least two items, because this line is outside the try.
			int imageResId = res.getIdentifier(array[1], "drawable", context.getPackageName());
			list.add(new SymbolSpinnerEntity(array[0], array[0], imageResId));
			index++;
		}
		return list;
	}

	public static SymbolSpinnerAdapter getAdapter(Context context, List<SymbolSpinnerEntity> list) {
		return new SymbolSpinnerAdapter(context, list);
	}

	/**
	 * Only the row at position keeps the check mark.
	 */
	public static void resetCheckImage(Context context, SymbolSpinnerAdapter adapter, int position) {
		List<SymbolSpinnerEntity> items = adapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			// A position outside the list, such as -1, clears every mark.
			items.get(i).setChecked(i == position);
		}
		// Redraws the rows so the new check state shows.
		adapter.notifyDataSetChanged();
	}
}
