/*
 * Lets the user pick a product and a date for the market table and sends them back to
 * SobaActivity. initComponent fills the currency spinner, preselects the product and date from the
 * starting Intent, and links the date button to a picker. Spinner selections go through
 * onCurrencyChanged, which sets currentShouhinCd and the flag image. The search button returns
 * both values with result code 213 and finishes, while back finishes without a result.
 */
package elnenia.com.fxmobile.accountInfo.marketRate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.order.common.OnOrderDateSetListener;
import elnenia.com.fxmobile.order.common.OrderUtil;
import elnenia.com.fxmobile.util.SymbolSpinnerAdapter;
import elnenia.com.fxmobile.util.SymbolSpinnerEntity;
import elnenia.com.fxmobile.util.SymbolSpinnerUtil;

import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * 相場表の検索画面
 */
public class SobaSearchActivity extends ModalBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	private ImageView countryImage;
	private String currentShouhinCd;
	
	private Button dateButton;
	private OnOrderDateSetListener dateListener;
	private SymbolSpinnerAdapter stdSymbolSpinnerAdapter;

	/**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_soba_search);
        initComponent();
    }
    
    /**
     * This screen loads nothing from the server, so there is nothing to request again.
     */
    @Override
	public void reRequest() {
		
	}
    
    /**
     * 通貨変更後処理
     * @param selectedPosition spinnerから取得された選択項目位置
     */
    private void onCurrencyChanged(int selectedPosition) {
		try {
			// Position 0 is the all-products entry; its empty code makes SobaActivity send no
			// productId.
			if (selectedPosition == 0) {
				currentShouhinCd = "";
				countryImage.setImageDrawable(null);
			} else {
				String prefix = getResources().getString(R.string.m);
				// Any other position maps by reflection to an array resource named by the string m
				// followed by the position minus one, so position 3 reads the array whose name
				// ends in 2.
				Field field = R.array.class.getField(prefix + (selectedPosition - 1));
				String[] values = getResources().getStringArray(field.getInt(null));
				// Each such array holds the product code first and the flag drawable name second.
				currentShouhinCd = values[0];
				int id = getResources().getIdentifier(values[1], "drawable",
						getPackageName());
				countryImage.setImageResource(id);
			}
			SymbolSpinnerUtil.resetCheckImage(getApplicationContext(), this.stdSymbolSpinnerAdapter, selectedPosition);
		} catch (Exception ne) {
		}
	}

    /*
     * クリックイべント
     */
    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.btn_back) {
    		finish();
		} else if (v.getId() == R.id.search_button) {
			Intent intent = new Intent();
			intent.putExtra("soba_search_shohin", this.currentShouhinCd);			//商品コード
			String dateStr = dateButton.getText().toString();						//日付
			// Removing the slashes turns the displayed YYYY/MM/DD form into YYYYMMDD; an empty
			// date makes SobaActivity fetch the current front date instead.
			if (!StringUtil.isEmptyIgnoreNull(dateStr)) {
				dateStr = dateStr.replaceAll("/", "");
			}
			intent.putExtra("soba_search_date", dateStr);
			// 213 is the result code that SobaActivity.onActivityResult checks for.
			setResult(213, intent);
			finish();
		} else if (v.getId() == R.id.search_date) {
			// The current button text is passed to the picker, and dateListener receives the date
			// that is picked.
			OrderUtil.showDatePickerDialog(this, dateListener, dateButton.getText().toString());
		}
	}

	//通貨変更イベント
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

    	// Only the currency spinner changes the selected product.
    	if (parent.getId() == R.id.currency_spin) {
    		onCurrencyChanged(position);
    	}
    }

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	//初期化
	private void initComponent() {
		this.countryImage = (ImageView) findViewById(R.id.trade_country_image);									//通貨イメージ
		
		List<SymbolSpinnerEntity> symbolList = SymbolSpinnerUtil.getDefaultList(getApplicationContext(), true);	//通貨番号設定
		stdSymbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(getApplicationContext(), symbolList);				//通貨Spinner作成
		
		Spinner currencyTypeSpinner = (Spinner) findViewById(R.id.currency_spin);									//通貨Spinnerの設定
		currencyTypeSpinner.setAdapter(stdSymbolSpinnerAdapter);
		currencyTypeSpinner.setOnItemSelectedListener(this);

		//通貨Spinner選択対象設定
		String tempShohin = getIntent().getStringExtra("soba_search_shohin");
		List<SymbolSpinnerEntity> tempList = stdSymbolSpinnerAdapter.getItems();
		for (int i = 0; i < tempList.size(); i++) {
			if (StringUtil.equals(tempList.get(i).getStrSymbol(), tempShohin)) {
				currencyTypeSpinner.setSelection(i, false);
				break;
			}
		}

		dateButton = (Button) findViewById(R.id.search_date);														//Date
		dateButton.setOnClickListener(this);

		//表示しているのは日付オンリーなので、特別処理しない。DateTimeUtil.formatStringDateを戻すのは、YYYY/MM/DDの形
		String dateTemp = getIntent().getStringExtra("soba_search_date");
		// Converts the compact stored date into the slashed form, which onClick strips again on
		// search.
		if (!StringUtil.isEmptyIgnoreNull(dateTemp)) {
			dateButton.setText(DateTimeUtil.formatStringDate(dateTemp));	
		}
		
		//Date
		dateListener = new OnOrderDateSetListener(dateButton);
		
        Button backButton = (Button) findViewById(R.id.btn_back);													//戻るボタン
    	backButton.setText(getString(R.string.market_table));
    	backButton.setOnClickListener(this);
    	
    	Button searchButton = (Button) findViewById(R.id.search_button);											//検索ボタン
    	searchButton.setOnClickListener(this);
	}
}
