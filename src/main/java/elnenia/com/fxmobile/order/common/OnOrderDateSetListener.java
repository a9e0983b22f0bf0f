/*
 * Writes the date picked in a DatePickerDialog into a given button's text as yyyy/MM/dd, the same
 * layout that OrderUtil.showDatePickerDialog reads back.
 */
package elnenia.com.fxmobile.order.common;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;

import sinfo.common.util.StringUtil;

public class OnOrderDateSetListener implements DatePickerDialog.OnDateSetListener {

    /** 対象のボタン */
    private final Button button;

    /**
     * コンストラクタ
     * @param button ボタン
     */
    public OnOrderDateSetListener(Button button) {
        // The button is fixed at construction, so each listener instance serves exactly one
        // button.
        this.button = button;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month is zero-based and gets 1 added, and both month and day are padded to two
        // digits; month index 0 with day 5 gives "<year>/01/05".
        String dateString = year + "/" + StringUtil.leftPadString(String.valueOf(monthOfYear + 1), '0', 2) + "/" + StringUtil.leftPadString(String.valueOf(dayOfMonth), '0', 2);
        this.button.setText(dateString);
    }

}
