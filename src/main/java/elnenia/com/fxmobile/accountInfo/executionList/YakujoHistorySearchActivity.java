/*
 * Shows the execution history search screen as a modal, lets the user choose a product, a
 * new/settle type, a buy/sell type and a from/to date range, and hands the choice back to the
 * calling activity through setResult. initComponent builds the three spinners and two date
 * buttons, then restores their state from the same five intent extras that onClick later returns,
 * so a caller can pass a previous result back in to reopen the form as it was. The product choice
 * is kept in currentShouhinCd through onItemSelected, while the other two spinners are read only
 * when the search button is pressed.
 */
package elnenia.com.fxmobile.accountInfo.executionList;

import android.content.Intent;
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
import elnenia.com.fxmobile.common.FXConstCommon;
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
 * 約定履歴検索設定画面
 */
public class YakujoHistorySearchActivity extends ModalBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * 商品スピナーアダプタ
     */
    private SymbolSpinnerAdapter stdSymbolSpinnerAdapter;

    /**
     * Each listener is bound to its own date button in initComponent and is handed to the date
     * picker dialog when that button is clicked.
     */
    private OnOrderDateSetListener fromDateListener;
    private OnOrderDateSetListener toDateListener;

    /**
     * Read at search time through getSelectedBaibai; its own selection events are ignored by
     * onItemSelected.
     */
    private Spinner baibaiKbnSpinner;

    /**
     * Read at search time through getSelectedShinkiKessai; like the buy/sell spinner, its
     * selection events do nothing in onItemSelected.
     */
    private Spinner shinkiKessaiSpinner;

    private Button btnFromDate;

    private Button btnToDate;

    /**
     * 現在選択されている商品
     */
    private String currentShouhinCd;

    /**
     * 国旗画像
     */
    private ImageView countryImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_yakujo_history_search);

        // Must come after setContentView, because initComponent looks up every view by id in that
        // layout.
        this.initComponent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reRequest() {
    }


    /**
     * 通貨ペアの変更
     *
     * @param position 通貨ペアポジション
     */
    private void onCurrencyChanged(int position) {

        try {
            // Position 0 stores an empty product code and clears the flag image; any other
            // position is offset by one to build an R.array field name, so position 1 reads the
            // array whose name is the R.string.m text followed by 0.
            if (position == 0) {
                this.currentShouhinCd = "";

                countryImage.setImageDrawable(null);
            } else {
                String strKeyPair = this.getResources().getString(R.string.m);
                // The array resource id is found by reflection on the generated R.array class, so
                // every list position above 0 needs a matching array field.
                Field recField = R.array.class.getField(strKeyPair + (position - 1));

                String[] msgArr = this.getResources().getStringArray(recField.getInt(null));

                // Element 0 of the array is the product code kept for the search result, element 1
                // the name of a drawable looked up by getIdentifier in this package.
                this.currentShouhinCd = msgArr[0];

                String photoKey = msgArr[1];
                countryImage.setImageResource(this.getResources().getIdentifier(photoKey, "drawable", this.getPackageName()));

            }

            // Runs for position 0 as well, so the adapter's check mark follows every selection.
            SymbolSpinnerUtil.resetCheckImage(getApplicationContext(), stdSymbolSpinnerAdapter, position);

        } catch (Exception e) {
        }
    }

    /**
     * 選択された新規決済を取得
     *
     * @return 選択された新規決済
     */
    private String getSelectedShinkiKessai() {
        // Every display name goes straight to getCode, with no special case like the one
        // getSelectedBaibai has for ALL.
        return FXConstCommon.ShinkiKessaiKbnEnum.getCode(this.shinkiKessaiSpinner.getSelectedItem().toString());
    }

    /**
     * 選択された売買を取得
     *
     * @return 選択された売買
     */
    private String getSelectedBaibai() {
        String baibaiDispName = this.baibaiKbnSpinner.getSelectedItem().toString();

        // The ALL entry maps to an empty string rather than a code; every other display name is
        // converted by getCode.
        if (!StringUtil.equals(baibaiDispName, FXConstCommon.BaibaiKbnEnum.ALL.getName())) {
            return FXConstCommon.BaibaiKbnEnum.getCode(baibaiDispName);
        } else {
            return "";
        }

    }

    @Override
    public void onClick(View arg0) {

        int id = arg0.getId();

        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.search_button) {
            // Slashes are stripped so the shown dates become digit strings that can be compared as
            // integers; the button text must hold only digits and slashes, or Integer.parseInt
            // throws NumberFormatException.
            String fromDate = btnFromDate.getText().toString();
            String toDate = btnToDate.getText().toString();
            fromDate = fromDate.replaceAll("/", "");
            toDate = toDate.replaceAll("/", "");

            int iFromDate = Integer.parseInt(fromDate);
            int iToDate = Integer.parseInt(toDate);
            // A from date later than the to date shows the incorrect_target_date message and keeps
            // the screen open without setting any result.
            if (iFromDate > iToDate) {
                FXCommonUtil.showDialog(null,
                        FXCommonUtil.getShowMessage(this, "incorrect_target_date"), null,
                        null, this, null, null);
                return;
            }

            // currentShouhinCd is empty when the first product entry is selected; the dates go
            // back in their slash-free form, which is the form initComponent parses with
            // DateTimeUtil.stringToMiliSec.
            Intent intent = new Intent();
            intent.putExtra("yakujyo_history_search_shohin", currentShouhinCd);
            intent.putExtra("yakujyo_history_search_shinkikessai", this.getSelectedShinkiKessai());
            intent.putExtra("yakujyo_history_search_baibai", this.getSelectedBaibai());
            intent.putExtra("yakujyo_history_search_from_date", fromDate);
            intent.putExtra("yakujyo_history_search_to_date", toDate);
            // The result code is 21 * 10 + 2, that is 212, which the calling activity has to match
            // to pick up these extras.
            this.setResult(21 * 10 + 2, intent);
            this.finish();

        } else if (id == R.id.btn_from_date) {
            // The picker opens at the date currently shown on the button, and the listener bound
            // to that button receives the chosen date.
            OrderUtil.showDatePickerDialog(this, fromDateListener, btnFromDate.getText().toString());
        } else if (id == R.id.btn_to_date) {
            OrderUtil.showDatePickerDialog(this, toDateListener, btnToDate.getText().toString());
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                               long arg3) {
        int viewId = arg0.getId();


        // Only the currency spinner is handled here; the other two spinners share this listener
        // but are read directly when searching.
        if (viewId == R.id.currency_spin) {
            this.onCurrencyChanged(position);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * 画面部品初期化
     */
    private void initComponent() {

        countryImage = (ImageView) this.findViewById(R.id.trade_country_image);

        // The list and adapter come from SymbolSpinnerUtil with the flag true; position 0 of this
        // list is the entry onCurrencyChanged treats as no product.
        List<SymbolSpinnerEntity> spinList =
                SymbolSpinnerUtil.getDefaultList(getApplicationContext(), true);

        this.stdSymbolSpinnerAdapter =
                SymbolSpinnerUtil.getAdapter(getApplicationContext(), spinList);

        Spinner currencyPairSpinner = (Spinner) this.findViewById(R.id.currency_spin);
        currencyPairSpinner.setAdapter(stdSymbolSpinnerAdapter);
        currencyPairSpinner.setOnItemSelectedListener(this);

        this.shinkiKessaiSpinner = (Spinner) this.findViewById(R.id.new_kessai_spin);

        List<String> shinkiKessaiList = FXConstCommon.ShinkiKessaiKbnEnum.getAllNames();

        ArrayAdapter<String> shinkiKessaiAdapter
                = new ArrayAdapter<String>(this, R.layout.layout_spinner_center_gravity, shinkiKessaiList);
        shinkiKessaiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shinkiKessaiSpinner.setAdapter(shinkiKessaiAdapter);
        this.shinkiKessaiSpinner.setOnItemSelectedListener(this);

        this.baibaiKbnSpinner = (Spinner) this.findViewById(R.id.baibai_spin);
        List<String> baibaiKbnList = FXConstCommon.BaibaiKbnEnum.getAllNames();

        ArrayAdapter<String> baibaiKbnAdapter
                = new ArrayAdapter<String>(this, R.layout.layout_spinner_center_gravity, baibaiKbnList);
        baibaiKbnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.baibaiKbnSpinner.setAdapter(baibaiKbnAdapter);
        this.baibaiKbnSpinner.setOnItemSelectedListener(this);


        Intent intent = getIntent();

        // 商品選択初期化
        String shohin = intent.getStringExtra("yakujyo_history_search_shohin");
        // Selects the first adapter row whose symbol equals the shohin extra; when nothing matches
        // or the extra is absent, the spinner stays at its default position.
        List<SymbolSpinnerEntity> items = this.stdSymbolSpinnerAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            SymbolSpinnerEntity symbolSpinnerEntity = items.get(i);

            String strSymbol = symbolSpinnerEntity.getStrSymbol();
            if (StringUtil.equals(strSymbol, shohin)) {
                // currentShouhinCd is only assigned in onCurrencyChanged, so it takes this value
                // when the spinner reports the selection through onItemSelected.
                currencyPairSpinner.setSelection(i, false);
                break;
            }

        }


        // 新規決済選択初期化
        String shinkiKessai = intent.getStringExtra("yakujyo_history_search_shinkikessai");
        // Each display name is converted to its code and compared with the shinkikessai extra, so
        // the extra is expected to hold a code, as getSelectedShinkiKessai returns.
        for (int i = 0; i < shinkiKessaiList.size(); i++) {
            String dispName = shinkiKessaiList.get(i);

            String code = FXConstCommon.ShinkiKessaiKbnEnum.getCode(dispName);

            if (StringUtil.equals(shinkiKessai, code)) {
                this.shinkiKessaiSpinner.setSelection(i);
                break;
            }
        }

        // 売買選択初期化
        String baibai = intent.getStringExtra("yakujyo_history_search_baibai");
        // The buy/sell extra is matched the same way, by code rather than by display name.
        for (int i = 0; i < baibaiKbnList.size(); i++) {
            String dispName = baibaiKbnList.get(i);

            String code = FXConstCommon.BaibaiKbnEnum.getCode(dispName);

            if (StringUtil.equals(baibai, code)) {
                this.baibaiKbnSpinner.setSelection(i);
                break;
            }
        }

        this.btnFromDate = (Button) this.findViewById(R.id.btn_from_date);
        this.btnFromDate.setOnClickListener(this);
        this.btnToDate = (Button) this.findViewById(R.id.btn_to_date);
        this.btnToDate.setOnClickListener(this);

        // The listeners are created only after both buttons are found, since each one wraps its
        // button.
        this.fromDateListener = new OnOrderDateSetListener(btnFromDate);
        this.toDateListener = new OnOrderDateSetListener(btnToDate);

        {
            String fromDateIntent = intent.getStringExtra("yakujyo_history_search_from_date");
            // Each date is restored only when both the baibai extra and that date extra are
            // present; the stored digit string is turned into milliseconds and then reformatted
            // for display.
            if (baibai != null && fromDateIntent != null) {
                String showFromDate = DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(fromDateIntent));
                btnFromDate.setText(showFromDate);
            }

            String toDateIntent = intent.getStringExtra("yakujyo_history_search_to_date");
            if (baibai != null && toDateIntent != null) {
                String showFromDate = DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(toDateIntent));
                btnToDate.setText(showFromDate);
            }
        }

        Button btnBack = (Button) this.findViewById(R.id.btn_back);
        // The back button is relabelled with the execution_reference string and, like the search
        // button, routed to onClick.
        btnBack.setText(this.getString(R.string.execution_reference));
        btnBack.setOnClickListener(this);

        Button btnSearch = (Button) this.findViewById(R.id.search_button);
        btnSearch.setOnClickListener(this);

    }
}
