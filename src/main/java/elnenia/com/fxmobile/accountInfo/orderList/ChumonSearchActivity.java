/*
 * A modal search form gathers order-list filters (symbol, order status, baibai choice and a
 * from/to date range) and hands them back to the caller as Intent extras with result code 209.
 * initComponent builds the spinners and date buttons and restores earlier choices from the
 * launching Intent's extras, which use the same keys the search button writes. Spinner changes
 * arrive in onItemSelected and go to onCurrencyChanged, which keeps the chosen symbol code in
 * currentShouhinCd, or to onOrderStatusChanged, which turns the date buttons on or off. onClick
 * checks the date range and then returns the result.
 */
package elnenia.com.fxmobile.accountInfo.orderList;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.AccountUtil;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.order.common.OnOrderDateSetListener;
import elnenia.com.fxmobile.order.common.OrderUtil;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.SymbolSpinnerAdapter;
import elnenia.com.fxmobile.util.SymbolSpinnerEntity;
import elnenia.com.fxmobile.util.SymbolSpinnerUtil;

import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * 注文検索画面
 *
 *
 */
public class ChumonSearchActivity extends ModalBaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {


	private Spinner orderStatusSpinner;
	private SymbolSpinnerAdapter stdSymbolSpinnerAdapter;
	private ImageView countryImage;
	private Spinner baibaiSpinner;
	private Button btnFromDate;
	private Button btnToDate;
	private OnOrderDateSetListener fromDateListener;
	private OnOrderDateSetListener toDateListener;
	/**
	 * Symbol code sent back as "chumon_search_shohin". It is empty when currency position 0 is
	 * chosen and stays null until onCurrencyChanged first sets it.
	 */
	private String currentShouhinCd;
	/**
	 * fromDate and toDate hold the caller's date strings, and frontDate holds the fallback end
	 * date used when no from date was passed.
	 */
	private String fromDate;
	private String toDate;
	private String frontDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and widgets are set up only when the inherited hasEnoughMem flag is true.
		if (hasEnoughMem) {
			setContentView(R.layout.layout_chumon_search);
			initComponent();
		}
	}

	/**
	 * Any exception, such as a missing array field or a short array, is swallowed. The earlier
	 * code and image then stay, and resetCheckImage is skipped.
	 */
	private void onCurrencyChanged(int position) {
		try {
			if (position == 0) {
				currentShouhinCd = "";
				countryImage.setImageDrawable(null);
			} else {
				// look up the symbol's string array (code, image name) by resource field name
				Resources res = getResources();
				String prefix = res.getString(R.string.m);
				// Spinner entries after the first map to array fields numbered from 0, so position
				// 3 reads the field named prefix + "2". Element 0 of that array is the symbol code
				// and element 1 is a drawable name.
				Field f = R.array.class.getField(prefix + (position - 1));
				int arrayId = f.getInt(null);
				String[] tmp = getResources().getStringArray(arrayId);
				currentShouhinCd = tmp[0];
				countryImage.setImageResource(getResources().getIdentifier(
						tmp[1], "drawable",
						getPackageName()));
			}
			// Updates the adapter's check images for the new position.
			SymbolSpinnerUtil.resetCheckImage(getApplicationContext(), stdSymbolSpinnerAdapter, position);
		} catch (Exception ex) {

		}
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		final int id = view.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_search) {
			String fromDateStr = btnFromDate.getText().toString();
			String toDateStr = btnToDate.getText().toString();
			String preDate = null;
			// Dates are not checked at status position 1, because onOrderStatusChanged clears and
			// disables both buttons there.
			if (orderStatusSpinner.getSelectedItemPosition() != 1) {
				String fromDateNum = fromDateStr.replaceAll("/", "");
				String toDateNum = toDateStr.replaceAll("/", "");
				// The earliest allowed from date comes from AccountUtil.getPreNDate applied to the
				// to date with 10.
				preDate = AccountUtil.getPreNDate(toDateNum, 10);
				// The button texts, with slashes removed, are compared as integers. An empty side,
				// a from date after the to date, or a from date before preDate shows the
				// invalid-range dialog and keeps the form open.
				if (StringUtil.isEmptyIgnoreNull(fromDateNum) || StringUtil.isEmptyIgnoreNull(toDateNum) || (Integer.parseInt(fromDateNum) > Integer.parseInt(toDateNum)) || (Integer.parseInt(fromDateNum) < Integer.parseInt(preDate))) {
					FXCommonUtil.showDialog(null,
							FXCommonUtil.getShowMessage(this, "invalid_from_to_date"), null, null,
							this, null, null);
					return;
				}
			}

			// The extra keys match those read in initComponent, so reopening the screen with these
			// extras restores the same choices.
			Intent intent = new Intent();
			intent.putExtra("chumon_search_shohin", currentShouhinCd);
			intent.putExtra("chumon_search_order_status_index", orderStatusSpinner.getSelectedItemPosition());
			intent.putExtra("chumon_search_baibai_index", baibaiSpinner.getSelectedItemPosition());
			intent.putExtra("chumon_search_baibai", baibaiSpinner.getSelectedItem().toString());
			intent.putExtra("chumon_search_from_date", fromDateStr);
			intent.putExtra("chumon_search_to_date", toDateStr);
			setResult(209,
					intent);
			finish();
		} else if (id == R.id.btn_from_date) {
			// The date picker opens on the button's current text, and fromDateListener, which
			// wraps btnFromDate, receives the picked date.
			OrderUtil.showDatePickerDialog(this, fromDateListener, btnFromDate.getText().toString());
		} else if (id == R.id.btn_to_date) {
			OrderUtil.showDatePickerDialog(this, toDateListener, btnToDate.getText().toString());
		}
	}

	@Override
	public void reRequest() {
	}

	/**
	 * The currency and order-status spinners share this listener, and the baibai spinner has none.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long itemId) {
		final int id = parent.getId();
		if (id == R.id.currey_spinner) {
			onCurrencyChanged(position);
		} else if (id == R.id.order_status_spinner) {
			onOrderStatusChanged();
		}

	}

	/**
	 * Outside position 1, with no caller from date, frontDate becomes the to date and
	 * getPreNDate(frontDate, 10) the from date, both formatted for display. When both fromDate and
	 * frontDate are empty, the buttons keep their text. Otherwise the caller's strings are
	 * restored, not dates picked later.
	 */
	private void onOrderStatusChanged() {
		if (orderStatusSpinner.getSelectedItemPosition() == 1) {
			btnFromDate.setEnabled(false);
			btnToDate.setEnabled(false);
			btnFromDate.setText("");
			btnToDate.setText("");
		} else {
			btnFromDate.setEnabled(true);
			btnToDate.setEnabled(true);
			if (StringUtil.isEmptyIgnoreNull(fromDate)) {
				if (!StringUtil.isEmptyIgnoreNull(frontDate)) {
					btnToDate.setText(DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(frontDate)));
					btnFromDate.setText(DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(AccountUtil.getPreNDate(frontDate, 10))));
				}
			} else {
				btnToDate.setText(toDate);
				btnFromDate.setText(fromDate);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void initComponent() {
		orderStatusSpinner = (Spinner) findViewById(R.id.order_status_spinner);
		ArrayAdapter<String> adapterOrder = new ArrayAdapter<String>(this,
				R.layout.layout_spinner_center_gravity,
				getResources().getStringArray(
						R.array.search_order_status));
		adapterOrder
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		orderStatusSpinner.setAdapter(adapterOrder);
		orderStatusSpinner.setOnItemSelectedListener(this);

		List<SymbolSpinnerEntity> stdShouhinList = SymbolSpinnerUtil.getDefaultList(getApplicationContext(), true);
		stdSymbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(getApplicationContext(), stdShouhinList);
		Spinner ccySpinner = (Spinner) findViewById(R.id.currey_spinner);
		ccySpinner.setAdapter(stdSymbolSpinnerAdapter);
		ccySpinner.setOnItemSelectedListener(this);
		countryImage = (ImageView) findViewById(R.id.trade_country_image);
		baibaiSpinner = (Spinner) findViewById(R.id.baibai_spinner);

		ArrayAdapter<String> baibaiAdapter = new ArrayAdapter<String>(this,
				R.layout.layout_spinner_center_gravity,
				getResources().getStringArray(
						R.array.search_baibai));
		baibaiAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		baibaiSpinner.setAdapter(baibaiAdapter);

		Intent intent = getIntent();
		// A missing extra gives index 0.
		int orderStatusIndex = intent.getIntExtra("chumon_search_order_status_index", 0);
		orderStatusSpinner.setSelection(orderStatusIndex);
		String shouhinCd = intent.getStringExtra("chumon_search_shohin");
		List<SymbolSpinnerEntity> symbolList = stdSymbolSpinnerAdapter.getItems();
		// Selects the first entry whose symbol equals the passed code. With no match, for example
		// a null code, the spinner keeps its default selection.
		for (int i = 0; i < symbolList.size(); i++) {
			SymbolSpinnerEntity entity = symbolList.get(i);
			String ccy = entity.getStrSymbol();
			if (StringUtil.equals(ccy, shouhinCd)) {
				ccySpinner.setSelection(i, false);
				break;
			}
		}
		int baibaiIndex = intent.getIntExtra("chumon_search_baibai_index", 0);
		baibaiSpinner.setSelection(baibaiIndex);

		btnFromDate = (Button) findViewById(R.id.btn_from_date);
		btnFromDate.setOnClickListener(this);
		btnToDate = (Button) findViewById(R.id.btn_to_date);
		btnToDate.setOnClickListener(this);

		// Each listener is tied to the button whose date it receives.
		fromDateListener = new OnOrderDateSetListener(btnFromDate);
		toDateListener = new OnOrderDateSetListener(btnToDate);

		frontDate = intent.getStringExtra("chumon_current_front_date");
		fromDate = intent.getStringExtra("chumon_search_from_date");
		// The caller's dates are shown only when a symbol extra was passed, meaning the screen was
		// opened with earlier search values.
		if (shouhinCd != null) {
			btnFromDate.setText(fromDate);
		}
		toDate = intent.getStringExtra("chumon_search_to_date");
		if (shouhinCd != null) {
			btnToDate.setText(toDate);
		}

		Button backBtn = (Button) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		backBtn.setText(getString(R.string.order_list));
		Button searchBtn = (Button) findViewById(R.id.btn_search);
		searchBtn.setOnClickListener(this);

	}

}
