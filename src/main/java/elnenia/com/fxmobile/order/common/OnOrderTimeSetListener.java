/*
 * Writes the time picked in a TimePickerDialog into a given button's text as HH:mm.
 */
package elnenia.com.fxmobile.order.common;

import android.app.TimePickerDialog;
import android.widget.Button;
import android.widget.TimePicker;

import sinfo.common.util.StringUtil;

public class OnOrderTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    /** 対象のボタン */
    private final Button button;

    /**
     * コンストラクタ
     * @param button ボタン
     */
    public OnOrderTimeSetListener(Button button) {
        this.button = button;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // Both parts are zero-padded to two digits, so hour 9 and minute 5 become "09:05", which
        // OrderUtil.showTimePickerDialog reads back by fixed positions.
        button.setText(String.format("%s:%s", StringUtil.leftPadString(String.valueOf(hourOfDay), '0', 2), StringUtil.leftPadString(String.valueOf(minute), '0', 2)));
    }

}
