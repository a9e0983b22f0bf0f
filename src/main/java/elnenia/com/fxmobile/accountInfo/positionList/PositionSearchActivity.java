/*
 * Modal filter screen where the user picks a currency pair and a buy/sell side for the position
 * list. It starts from the pair code and side index passed in the launching intent. Choosing a
 * pair resolves its product code and flag image from a numbered string-array resource. OK returns
 * the code, the side's label and the side's index with result code 210; Back closes without a
 * result.
 */
package elnenia.com.fxmobile.accountInfo.positionList;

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
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.util.SymbolSpinnerAdapter;
import elnenia.com.fxmobile.util.SymbolSpinnerEntity;
import elnenia.com.fxmobile.util.SymbolSpinnerUtil;

import sinfo.common.util.StringUtil;

/**
 * Acts as its own spinner listener and button listener; only the pair spinner gets an item
 * listener.
 */
public class PositionSearchActivity extends ModalBaseActivity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener
{
    /** 取引通貨ペア */
    private Spinner curreySpinner;

    /** Symbol checkの画像 */
    private ImageView countryImage;

    /** 取引通貨ペア */
    private SymbolSpinnerAdapter stdSymbolSpinnerAdapter;

    /** 現在の商品コード */
    private String currentShouhinCd;

    /** 売買 */
    private Spinner baibaiSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When memory is short the layout is never set, so none of the view fields below are
        // initialised.
        if (hasEnoughMem)
        {
            setContentView(R.layout.layout_position_search);
            initComponent();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id)
    {
        if (parent.getId() == R.id.currey_spin)
        {
            onCurrencyChanged(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // nothing
    }

    /**
     * 画面初期化
     */
    private void initComponent()
    {
        // Symbolの第３カラム
        countryImage = (ImageView) findViewById(R.id.trade_country_image);
        // 取引通貨ペア
        List<SymbolSpinnerEntity> symbolDataSource = SymbolSpinnerUtil.getDefaultList(getApplicationContext(), true);
        // The pair adapter is kept in a field because onCurrencyChanged passes it to
        // resetCheckImage to move the check mark.
        stdSymbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(getApplicationContext(), symbolDataSource);
        // 通貨ペアSPINNER
        curreySpinner = (Spinner) findViewById(R.id.currey_spin);
        curreySpinner.setAdapter(stdSymbolSpinnerAdapter);
        curreySpinner.setOnItemSelectedListener(this);

        // 売買
        baibaiSpinner = (Spinner) findViewById(R.id.baibai_spinner);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.layout_spinner_center_gravity,
                getResources().getStringArray(R.array.search_baibai));
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        baibaiSpinner.setAdapter(spinnerAdapter);

        Intent intent = getIntent();
        // The code of the previous search is matched against the adapter entries with a
        // null-tolerant equals. If nothing matches, the spinner keeps its default selection.
        String temo = intent.getStringExtra("position_search_shohin");
        List<SymbolSpinnerEntity> entitys = stdSymbolSpinnerAdapter.getItems();
        for (int i = 0; i < entitys.size(); i++)
        {
            if (StringUtil.equals(entitys.get(i).getStrSymbol(), temo))
            {
                // The false argument asks the spinner not to animate the change.
                curreySpinner.setSelection(i, false);
                break;
            }
        }
        // The side spinner falls back to index 0 when the caller sent no index.
        int bai = intent.getIntExtra("position_search_baibai_index", 0);
        baibaiSpinner.setSelection(bai);
        //クローズ
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        // The close button is relabelled with the position-list caption.
        btnBack.setText(getString(R.string.open_contract_list));
        //ＯＫボタン
        Button btnSearch = (Button) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_back)
        {
            finish();
        }
        else if (v.getId() == R.id.btn_search)
        {
            Intent intent = new Intent();
            // Sends whatever the last onCurrencyChanged call stored; it stays null until that
            // method has run, and it is "" for entry 0.
            intent.putExtra("position_search_shohin", currentShouhinCd);
            // The side is returned both as its displayed label and as its index, so the next time
            // this screen opens it can restore the selection by index.
            intent.putExtra("position_search_baibai", baibaiSpinner.getSelectedItem().toString());
            intent.putExtra("position_search_baibai_index", baibaiSpinner.getSelectedItemPosition());
            // The caller tells this result apart by code 210.
            setResult(210, intent);
            finish();
        }
    }

    /**
     * 通貨ペア切り替え
     *
     * @param position　通貨
     */
    private void onCurrencyChanged(final int position)
    {
        try
        {
            // Entry 0 stands for no pair filter: the code becomes empty and the flag image is
            // cleared.
            if (position == 0)
            {
                currentShouhinCd = "";
                countryImage.setImageDrawable(null);
            }
            else
            {
                String productCurencyName = getResources().getString(R.string.m);
                // The resource is found by reflection: the field name is the text of R.string.m
                // followed by position minus one. Spinner entry 3 therefore reads array field
                // "<m>2", whose item 0 is the product code and item 1 the name of the flag
                // drawable.
                Field open = R.array.class.getField(productCurencyName + (position - 1));
                int resource1 = open.getInt(null);
                String[] mag = getResources().getStringArray(resource1);
                currentShouhinCd = mag[0];
                countryImage.setImageResource(
                        getResources().getIdentifier(mag[1],
                                "drawable",
                                getPackageName()));
            }
            // 選択して、選択したのSymbolにcheck標示する
            SymbolSpinnerUtil.resetCheckImage(getApplicationContext(), stdSymbolSpinnerAdapter, position);
        }
        catch (Exception e)
        {
            // do nothing
        }
    }

    /**
     * Nothing to resend on this screen, so the base class hook is left empty.
     */
    @Override
    public void reRequest()
    {
    }
}
