/*
 * Shows a modal search box with four filters for relay orders: currency, relay id, order status
 * and buy/sell. initComponent fills each spinner and pre-selects the entry that matches the value
 * passed in the starting intent. The currency choice is not read from its spinner. Instead,
 * onItemSelected hands it to onCurrencyChanged, which stores a product code in currentShouhinCd by
 * reading a string-array resource found through reflection. Pressing search packs all four values
 * into a result intent under the same extra keys it reads, sets result code 214 and finishes,
 * while the back button finishes without a result.
 */
package elnenia.com.fxmobile.accountInfo.relayOrder;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.util.SymbolSpinnerAdapter;
import elnenia.com.fxmobile.util.SymbolSpinnerEntity;
import elnenia.com.fxmobile.util.SymbolSpinnerUtil;

import sinfo.common.util.StringUtil;

/**
 * Searchbox for relay order.
 *
 */
public class RelayOrderSearchActivity extends ModalBaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {

    //search box
    private Spinner relayIdSpinner;
    private Spinner orderStatusSpinner;
    private Spinner buySellSpinner;

    private SymbolSpinnerAdapter stdSymbolSpinnerAdapter;

    /**
     * Product code sent back as the currency filter, written only by onCurrencyChanged; it is
     * empty for position 0 and stays null if no selection callback has run.
     */
    private String currentShouhinCd;
    private ImageView countryImage;

    /**
     * The screen fetches nothing from a server, so there is nothing to refresh.
     */
    @Override
    public void reRequest() {
        //do nothing in this mothod
    }

    /* (non-Javadoc)
     * @see elnenia.com.fxmobile.common.ModalBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_relay_order_search);

        initComponent();
    }

    private void initComponent() {

        countryImage = (ImageView) findViewById(R.id.trade_country_image);

        // The list is built with true, and onCurrencyChanged treats position 0 of it as no
        // currency and shifts the other positions down by one.
        final List<SymbolSpinnerEntity> stdSymbolSpinnerList =
            SymbolSpinnerUtil.getDefaultList(getApplicationContext(), true);
        stdSymbolSpinnerAdapter =
            SymbolSpinnerUtil.getAdapter(getApplicationContext(), stdSymbolSpinnerList);

        final Spinner currencySpin = (Spinner) findViewById(R.id.currency_spin);
        currencySpin.setAdapter(stdSymbolSpinnerAdapter);
        currencySpin.setOnItemSelectedListener(this);

        // Pre-selects the entry whose symbol equals the passed currency; when nothing matches, the
        // spinner keeps its default position.
        String curCode = getIntent().getStringExtra("relay_order_search_currency");
        List<SymbolSpinnerEntity> items = stdSymbolSpinnerAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (StringUtil.equals(items.get(i).getStrSymbol(), curCode)) {
                currencySpin.setSelection(i, false);
                break;
            }
        }

        //search box - relay id
        relayIdSpinner = (Spinner) findViewById(R.id.relay_id_spin);
        // Position 0 is always the "all" label and the received ids start at position 1; onClick
        // relies on this to send an empty id for position 0.
        final List<String> idList = new ArrayList<String>();
        idList.add(getString(R.string.all));
        ArrayList<String> tmp = getIntent().getStringArrayListExtra("relay_order_search_id_list");
        if (tmp != null) {
            idList.addAll(tmp);
        }
        setSpinner(relayIdSpinner, idList);

        // Matching is done on the displayed text, so the passed id must equal one of the listed
        // ids to be selected.
        String id = getIntent().getStringExtra("relay_order_search_id");
        for (int i = 0; i < idList.size(); i++) {
            if (StringUtil.equals(id, idList.get(i))) {
                relayIdSpinner.setSelection(i);
                break;
            }
        }

        //search box - order status
        orderStatusSpinner = (Spinner) findViewById(R.id.order_status_spin);
        // The list holds display names, but the extra holds a status code, so each name is
        // converted with getCode before the comparison.
        final List<String> relayOrderStatusList = new ArrayList<String>();
        relayOrderStatusList.add(FXConstCommon.ChumonStatusKbnEnum.ALL.getName());
        relayOrderStatusList.add(FXConstCommon.ChumonStatusKbnEnum.WAITING.getName());
        relayOrderStatusList.add(FXConstCommon.ChumonStatusKbnEnum.WORKING.getName());
        setSpinner(orderStatusSpinner, relayOrderStatusList);

        String status = getIntent().getStringExtra("relay_order_search_status");
        for (int i = 0; i < relayOrderStatusList.size(); i++) {
            if (StringUtil.equals(status, FXConstCommon.ChumonStatusKbnEnum.getCode(relayOrderStatusList.get(i)))) {
                orderStatusSpinner.setSelection(i);
                break;
            }
        }

        //search box - buy sell
        buySellSpinner = (Spinner) findViewById(R.id.buy_sell_spin);
        // As with status, the list shows names and the incoming extra is compared against the code
        // of each name.
        final List<String> buySellList = FXConstCommon.BaibaiKbnEnum.getAllNames();
        setSpinner(buySellSpinner, buySellList);

        String buySell = getIntent().getStringExtra("relay_order_search_buy_sell");
        for (int i = 0; i < buySellList.size(); i++) {
            if (StringUtil.equals(buySell, FXConstCommon.BaibaiKbnEnum.getCode(buySellList.get(i)))) {
                buySellSpinner.setSelection(i);
                break;
            }
        }

        final LinearLayout backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        final Button searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setOnClickListener(this);
    }



    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.search_button:
                final Intent intent = new Intent();


                // Position 0 (all) is sent as an empty string; any other position sends the id
                // text itself, for example position 2 sends the second received id.
                intent.putExtra("relay_order_search_id",
                        relayIdSpinner.getSelectedItemPosition() != 0 ? relayIdSpinner.getSelectedItem().toString() : "");
                // The status code is sent as-is, including the code of ALL, unlike buy/sell below.
                intent.putExtra("relay_order_search_status",
                        FXConstCommon.ChumonStatusKbnEnum.getCode(orderStatusSpinner.getSelectedItem().toString()));
                intent.putExtra("relay_order_search_currency", currentShouhinCd);

                String strBuySell = FXConstCommon.BaibaiKbnEnum.getCode(buySellSpinner.getSelectedItem().toString());
                // The code of ALL is replaced by an empty string, so the caller gets "" when no
                // side is chosen.
                intent.putExtra("relay_order_search_buy_sell",
                        !StringUtil.equals(strBuySell, FXConstCommon.BaibaiKbnEnum.ALL.getCode()) ? strBuySell : "");


                // The caller has to check for result code 214 to read these extras.
                this.setResult(214, intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int selectIndex, long id) {
        // Only the currency spinner registers this listener, so this is the only case handled.
        switch (parent.getId()) {
            case R.id.currency_spin:
                onCurrencyChanged(selectIndex);
                break;
            default:
                break;
        }
    }

    /**
     * Position 0 clears the code and the flag image. Position n reads the R.array field named
     * prefix plus (n-1); for example, position 3 reads prefix+"2". Element 0 of that array is
     * taken as the product code and element 1 as a drawable name. If the field is missing or the
     * array is too short, the exception is swallowed, the previous code stays and resetCheckImage
     * is skipped.
     */
    private void onCurrencyChanged(int selectIndex) {
        try {
            if (selectIndex == 0) {
                currentShouhinCd = "";
                countryImage.setImageDrawable(null);
            } else {
                Resources res = getResources();
                String prefix = res.getString(R.string.m);
                Field field = R.array.class.getField(prefix + (selectIndex - 1));
                int index = field.getInt(null);
                final String[] arrayValue  = res.getStringArray(index);
                currentShouhinCd = arrayValue[0];
                countryImage.setImageResource(res.getIdentifier(arrayValue[1], "drawable", getPackageName()));
            }
            SymbolSpinnerUtil.resetCheckImage(getApplicationContext(), stdSymbolSpinnerAdapter, selectIndex);
        } catch (Exception ex) {
            // ignored
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // nothing to do

    }

    /**
     * Shared setup for the three text spinners: centred item layout and the platform drop-down
     * layout.
     */
    private void setSpinner(Spinner spin, List<String> list) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.layout_spinner_center_gravity, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spin.setAdapter(adapter);
    }

}
