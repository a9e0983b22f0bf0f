/*
 * Horizontal −/+ picker in which every change goes through changeCurrent, which clamps the value
 * into [min, max] and redraws the text through format(), the hook that subclasses override to show
 * something other than the integer.
 */
package elnenia.com.fxmobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import elnenia.com.fxmobile.R;

/**
 * チャートパラメータ設定の数値ピッカー(−/+ボタン)
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

	/**
	 * The defaults give a range of 1 to 99, starting at 1.
	 */
	protected int min = 1;
	protected int max = 99;
	protected int current = 1;

	private final TextView text;
	private final View increment;
	private final View decrement;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.layout_number_picker, this, true);
		text = (TextView) findViewById(R.id.number_picker_text);
		increment = findViewById(R.id.number_picker_increment);
		decrement = findViewById(R.id.number_picker_decrement);
		for (View v : new View[] {increment, decrement}) {
			v.setOnClickListener(this);
		}
		// Runs during construction, so an overriding format() is called before the subclass's own
		// fields are initialized.
		changeCurrent(current);
	}

	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
		changeCurrent(current);
	}

	/** "15.0" のような文字列を受け取り、整数に丸めて表示する */
	public void setCurrent(String value) {
		// Math.round rounds halves up, so "15.5" gives 16; a string that is not a number throws
		// NumberFormatException.
		changeCurrent(Math.round(Float.parseFloat(value)));
	}

	public String getCurrent() {
		return String.valueOf(current);
	}

	protected void changeCurrent(int value) {
		// If min exceeds max, min wins.
		current = Math.max(min, Math.min(max, value));
		text.setText(format(current));
	}

	protected String format(int value) {
		return String.valueOf(value);
	}

	@Override
	public void onClick(View v) {
		// At a bound the step is clamped away, so the value stays put.
		changeCurrent(current + (v == increment ? 1 : -1));
	}
}
