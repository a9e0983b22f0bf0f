/*
 * Picker whose integer value is a count of price points, shown as a decimal at the currency pair's
 * scale once both the activity and the pair are set; until then the raw integer is shown.
 */
package elnenia.com.fxmobile.util;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * 価格単位(ポイント)の値を通貨ペアの精度で表示するピッカー。getCurrentはポイント数を返す。
 */
public class FloatNumberPicker extends NumberPicker {

	private Activity activity;
	private String symbolName;

	public FloatNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after the base constructor has already clamped current to 1 under the old maximum of
		// 99.
		max = 99999;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setSymbolName(String symbolName) {
		this.symbolName = symbolName;
		changeCurrent(current);
	}

	public void setMin(int min) {
		this.min = min;
		changeCurrent(current);
	}

	@Override
	protected String format(int value) {
		if (activity == null || symbolName == null) {
			return String.valueOf(value);
		}
		int scale = FXCommonUtil.getScale(activity, symbolName);
		// Divides by 10 to the power of the scale: 12345 with scale 3 shows as "12.345"; Locale.US
		// keeps the dot as the separator.
		return String.format(Locale.US, "%." + scale + "f", value / Math.pow(10, scale));
	}
}
