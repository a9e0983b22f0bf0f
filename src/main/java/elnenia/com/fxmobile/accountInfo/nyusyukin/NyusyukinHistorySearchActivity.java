/*
 * Lets the user choose a cash flow subject and a from/to date, pre-filled from the extras the
 * history screen sends, and returns them with result code 215. The dates are shown as button text
 * and changed through date picker dialogs. On confirm, slashes are removed from the dates; the
 * subject goes back as the spinner position, which the history screen maps to cash flow type
 * codes.
 */
package elnenia.com.fxmobile.accountInfo.nyusyukin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.order.common.OnOrderDateSetListener;
import elnenia.com.fxmobile.order.common.OrderUtil;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * 账户信息->入金出金明细搜索活动
 *
 */
public class NyusyukinHistorySearchActivity extends ModalBaseActivity implements View.OnClickListener {

    private Spinner subjectSpinner;
    private Button btnFromDate, btnToDate;
    private OnOrderDateSetListener fromDateListener;
    private OnOrderDateSetListener toDateListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (hasEnoughMem) {
            setContentView(R.layout.layout_nyusyukin_search);
            initComponent();
        }
    }

    /**
     * Does nothing, since this screen loads no data from the server.
     */
    @Override
    public void reRequest() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_back) {
            back();

        } else if (id == R.id.btn_search) {
            String fromDateStr = btnFromDate.getText().toString();
            String toDateStr = btnToDate.getText().toString();
            fromDateStr = fromDateStr.replaceAll("/", "");
            toDateStr = toDateStr.replaceAll("/", "");

            // Rejects the search when either date is empty or the from date is later than the to
            // date. The check compares the slash-free digits as integers, so an earlier date must
            // give the smaller number; the screen stays open with a dialog.
            if (StringUtil.isEmptyIgnoreNull(fromDateStr)
                    || StringUtil.isEmptyIgnoreNull(toDateStr)
                    || Integer.parseInt(fromDateStr) > Integer.parseInt(toDateStr)) {
                FXCommonUtil.showDialog(null,FXCommonUtil.getShowMessage(this, "incorrect_target_date"),
                        null, null, this, null, null);

                return;
            }
            //抽选条件
            Intent intent = new Intent();
            //科目
            intent.putExtra("nyusyukin_search_subject_index", subjectSpinner.getSelectedItemPosition());
            //开始时间
            intent.putExtra("nyusyukin_search_from_date", fromDateStr);
            //结束时间
            intent.putExtra("nyusyukin_search_to_date", toDateStr);

            // Must match the 215 checked in the history screen's onActivityResult, or the chosen
            // filter is ignored.
            setResult(215, intent);
            finish();

        } else if (id == R.id.btn_from_date) {
            OrderUtil.showDatePickerDialog(this, fromDateListener,
                    btnFromDate.getText().toString());

        } else if (id == R.id.btn_to_date) {
            OrderUtil.showDatePickerDialog(this, toDateListener,
                    btnToDate.getText().toString());

        }
    }

    /**
     * 部品初期化
     */
    private void initComponent() {

        subjectSpinner = findViewById(R.id.subject_spinner);
        // The order of this array defines the subject positions that the history screen's switch
        // turns into type codes.
        final String[] cashFlowTypes = getResources().getStringArray(R.array.cash_flow_types);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.layout_spinner_center_gravity, cashFlowTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subjectSpinner.setAdapter(adapter);

        Intent intent = getIntent();
        int searchSubjectIndex = intent.getIntExtra("nyusyukin_search_subject_index", 0);
        subjectSpinner.setSelection(searchSubjectIndex);

        btnFromDate = findViewById(R.id.btn_from_date);
        btnFromDate.setOnClickListener(this);
        btnToDate = findViewById(R.id.btn_to_date);
        btnToDate.setOnClickListener(this);

        fromDateListener = new OnOrderDateSetListener(btnFromDate);
        toDateListener = new OnOrderDateSetListener(btnToDate);

        String searchFromDate = intent.getStringExtra("nyusyukin_search_from_date");
        // Without the extra, the button keeps the text from its layout.
        if(searchFromDate != null){
            Long searchFromDateMiliSec = DateTimeUtil.stringToMiliSec(searchFromDate);
            btnFromDate.setText(DateTimeUtil.formatDisplayDate(searchFromDateMiliSec));
        }

        String searchToDate = intent.getStringExtra("nyusyukin_search_to_date");
        if(searchToDate != null){
            Long searchToDateMiliSec = DateTimeUtil.stringToMiliSec(searchToDate);
            btnToDate.setText(DateTimeUtil.formatDisplayDate(searchToDateMiliSec));
        }

        Button btnToolbar = findViewById(R.id.btn_back);
        btnToolbar.setOnClickListener(this);
        btnToolbar.setText(getString(R.string.nyusyukin_history));

        Button btnSearch = findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

    }

}
