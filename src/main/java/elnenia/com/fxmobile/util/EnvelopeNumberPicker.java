/*
 * Picker over a list of strings: the inherited current value is an index into that list, clamped
 * to its bounds, and both the shown text and getCurrent come from the entry at that index, or "0"
 * while the list is empty.
 */
package elnenia.com.fxmobile.util;

import android.content.Context;
import android.util.AttributeSet;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * エンベロープの乖離率ピッカー。固定の値リストを順に選ぶ。
 */
public class EnvelopeNumberPicker extends NumberPicker {

	private final List<String> source = new ArrayList<>();

	public EnvelopeNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStringSource(List<String> list) {
		source.clear();
		source.addAll(list);
		min = 0;
		max = Math.max(0, source.size() - 1);
		// Re-clamps the old index into the new list; an empty list gives a range of 0 to 0.
		changeCurrent(current);
	}

	/** 値は数値として比較する("1.0" と "1" は同じ) */
	@Override
	public void setCurrent(String value) {
		BigDecimal target = new BigDecimal(value);
		int index = 0;
		for (int i = 0; i < source.size(); i++) {
			// An entry that is not a number throws NumberFormatException; with duplicates the last
			// match wins, and no match selects index 0.
			if (new BigDecimal(source.get(i)).compareTo(target) == 0) {
				index = i;
			}
		}
		changeCurrent(index);
	}

	@Override
	public String getCurrent() {
		return source.isEmpty() ? "0" : source.get(current);
	}

	@Override
	protected String format(int value) {
		// The null check is needed because NumberPicker's constructor calls format before this
		// class's field initializer has created the list.
		return (source == null || source.isEmpty()) ? "" : source.get(value);
	}
}
