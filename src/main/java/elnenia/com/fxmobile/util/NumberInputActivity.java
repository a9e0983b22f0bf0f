/*
 * Keypad screen that builds a number as a string: the intent's input_kbn chooses the title and
 * whether a decimal point is allowed, display_value seeds the string, and each key edits it before
 * refresh() redraws the display. OK returns the string without further checks, so it can be empty.
 */
package elnenia.com.fxmobile.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon.InputScreenKbnEnum;
import elnenia.com.fxmobile.common.ModalBaseActivity;

/**
 * 数値入力画面(テンキー)。OKで結果コード1と"input_result"を返し、キャンセルはデータなしで閉じる。
 */
public class NumberInputActivity extends ModalBaseActivity implements View.OnClickListener {

	private static final int[] DIGIT_IDS = {R.id.number_input_0, R.id.number_input_1, R.id.number_input_2,
			R.id.number_input_3, R.id.number_input_4, R.id.number_input_5, R.id.number_input_6,
			R.id.number_input_7, R.id.number_input_8, R.id.number_input_9};

	/** 整数入力の最大桁数(Integer.parseIntで扱える範囲) */
	private static final int MAX_INT_LENGTH = 9;
	/**
	 * Counts the decimal point too, so "123.45678901", at 12 characters, is full.
	 */
	private static final int MAX_DECIMAL_LENGTH = 12;

	/**
	 * Raw digits and at most one dot; the display may show them formatted.
	 */
	private final StringBuilder value = new StringBuilder();
	private boolean decimal;
	private TextView display;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With hasEnoughMem false, the layout, the listeners and the display are never set up.
		if (!hasEnoughMem) {
			return;
		}
		setContentView(R.layout.layout_number_input);
		InputScreenKbnEnum kbn = (InputScreenKbnEnum) getIntent().getSerializableExtra("input_kbn");
		if (kbn == null) {
			// A missing kind behaves as NUM, integers only.
			kbn = InputScreenKbnEnum.NUM;
		}
		decimal = kbn == InputScreenKbnEnum.KAKAKU || kbn == InputScreenKbnEnum.TRAIL_NEHABA;
		int title;
		switch (kbn) {
			case KAKAKU:
				title = R.string.number_input_title_kakaku;
				break;
			case TRAIL_NEHABA:
				title = R.string.number_input_title_trail;
				break;
			case SYUKIN_GAKU:
				title = R.string.number_input_title_syukin;
				break;
			default:
				title = R.string.number_input_title_num;
				break;
		}
		((TextView) findViewById(R.id.number_input_title)).setText(title);
		display = (TextView) findViewById(R.id.number_input_display);

		for (int id : DIGIT_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		View dot = findViewById(R.id.number_input_dot);
		dot.setOnClickListener(this);
		// Integer kinds show the dot key disabled, and onClick checks decimal as well.
		dot.setEnabled(decimal);
		findViewById(R.id.number_input_clear).setOnClickListener(this);
		findViewById(R.id.number_input_del).setOnClickListener(this);
		findViewById(R.id.number_input_ok).setOnClickListener(this);
		findViewById(R.id.number_input_cancel).setOnClickListener(this);

		// 初期値(カンマ付きの場合あり)は数字と小数点だけ残す
		String initValue = getIntent().getStringExtra("display_value");
		if (initValue != null) {
			for (char c : initValue.toCharArray()) {
				// For integer kinds dots are dropped too, so "12.5" becomes "125" and "1,234"
				// becomes "1234".
				if (Character.isDigit(c) || (decimal && c == '.')) {
					value.append(c);
				}
			}
		}
		// An integer seed longer than MAX_INT_LENGTH is discarded rather than cut, leaving an
		// empty field; decimal seeds are kept at any length.
		if (!decimal && value.length() > MAX_INT_LENGTH) {
			value.setLength(0);
		}
		refresh();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.number_input_ok) {
			String result = value.toString();
			// A trailing dot is dropped: "12." returns "12".
			if (result.endsWith(".")) {
				result = result.substring(0, result.length() - 1);
			}
			setResult(1, new Intent().putExtra("input_result", result));
			finish();
			return;
		}
		if (id == R.id.number_input_cancel) {
			back();
			return;
		}
		if (id == R.id.number_input_clear) {
			value.setLength(0);
		} else if (id == R.id.number_input_del) {
			if (value.length() > 0) {
				value.setLength(value.length() - 1);
			}
		} else if (id == R.id.number_input_dot) {
			// Pressing the dot on an empty field gives "0.", so a bare dot is never stored.
			if (decimal && value.indexOf(".") < 0 && value.length() < MAX_DECIMAL_LENGTH) {
				if (value.length() == 0) {
					value.append('0');
				}
				value.append('.');
			}
		} else {
			for (int i = 0; i < DIGIT_IDS.length; i++) {
				if (id == DIGIT_IDS[i]) {
					// A key's index in DIGIT_IDS is its digit: index 7 appends '7'.
					appendDigit((char) ('0' + i));
				}
			}
		}
		refresh();
	}

	private void appendDigit(char c) {
		// Digits pressed on a full field are ignored.
		if (value.length() >= (decimal ? MAX_DECIMAL_LENGTH : MAX_INT_LENGTH)) {
			return;
		}
		// 先頭の0は置き換える("0"+"5" → "5")
		if (value.length() == 1 && value.charAt(0) == '0') {
			value.setLength(0);
		}
		value.append(c);
	}

	private void refresh() {
		// Integer values go through FXCommonUtil.getIntegerDisplayString for display only; value
		// itself stays unformatted.
		display.setText(decimal ? value.toString() : FXCommonUtil.getIntegerDisplayString(value.toString()));
	}

	@Override
	public void reRequest() {
	}
}
