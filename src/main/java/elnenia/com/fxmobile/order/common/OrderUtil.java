/*
 * Static helpers for order screens: they map expiry kinds to and from spinner positions 0 to 3,
 * and they open date and time picker dialogs preset from a button's current text. The spinner
 * mapping in getYukokigenSelectedIndex and getYukoKigen must use the same order, so a kind shown
 * in the spinner reads back as the same kind. The dialogs take yyyy/MM/dd and HH:mm strings, the
 * formats the order date and time listeners write.
 */
package elnenia.com.fxmobile.order.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.widget.Spinner;

import java.util.Calendar;

import elnenia.com.fxmobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.common.util.StringUtil;

/**
 * Has only static methods and a private constructor, so it is never instantiated.
 */
public class OrderUtil {

    /** コンストラクタ */
    private OrderUtil() {
    }

    /**
     * 有効期限選択位置取得
     *
     * @param chumonYukoKigenKbn
     * @return 選択位置
     */
    public static int getYukokigenSelectedIndex(String chumonYukoKigenKbn) {
        // A null code selects position 0, the same as today-only.
        if (chumonYukoKigenKbn == null) {
            return 0;
        }

        // Any code that matches none of the four kinds also falls through to position 0.
        int rtn = 0;
        if (StringUtil.equals(chumonYukoKigenKbn, ChumonYukoKigenKbnEnum.TODAY.getCode())) {
            /* 当日限り */
            rtn = 0;
        } else if (StringUtil.equals(chumonYukoKigenKbn, ChumonYukoKigenKbnEnum.WEEKEND.getCode())) {
            /* 週末限り */
            rtn = 1;
        } else if (StringUtil.equals(chumonYukoKigenKbn, ChumonYukoKigenKbnEnum.NO_LIMIT.getCode())) {
            /* 無期限 */
            rtn = 2;
        } else if (StringUtil.equals(chumonYukoKigenKbn, ChumonYukoKigenKbnEnum.SPECIFY_TIME.getCode())) {
            /* 指定日時 */
            rtn = 3;
        }
        return rtn;
    }

    /**
     * 有効期限取得
     *
     * @param activity
     * @param spinner
     * @return rtn
     */
    public static ChumonYukoKigenKbnEnum getYukoKigen(Activity activity, Spinner spinner) {
        ChumonYukoKigenKbnEnum rtn = null;
        // Positions 0 to 3 mirror getYukokigenSelectedIndex. Any other position, including -1 when
        // nothing is selected, returns null, and the activity argument is not used.
        int selectPosition = spinner.getSelectedItemPosition();
        if (selectPosition == 0) {
            /* 当日限り */
            rtn = ChumonYukoKigenKbnEnum.TODAY;
        } else if (selectPosition == 1) {
            /* 週末限り */
            rtn = ChumonYukoKigenKbnEnum.WEEKEND;
        } else if (selectPosition == 2) {
            /* 無期限 */
            rtn = ChumonYukoKigenKbnEnum.NO_LIMIT;
        } else if (selectPosition == 3) {
            /* 指定日時 */
            rtn = ChumonYukoKigenKbnEnum.SPECIFY_TIME;
        }
        return rtn;
    }

    /**
     * 日付選択ダイアログ表示処理。
     *
     * @param listener リスナー
     * @param date 日付(yyyy/MM/dd)
     */
    public static void showDatePickerDialog(Activity activity, OnDateSetListener listener, String date) {
        int year;
        int monthOfYear;
        int dayOfMonth;
        // When StringUtil.isEmptyIgnoreNull reports the date empty, the dialog opens on the
        // current date from the default Calendar.
        if (StringUtil.isEmptyIgnoreNull(date) == true) {
            final Calendar calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // Parsing relies on fixed yyyy/MM/dd positions; any other layout throws
            // NumberFormatException or StringIndexOutOfBoundsException.
            year = Integer.parseInt(date.substring(0, 4));
            // Subtracts 1 because DatePickerDialog takes zero-based months, so "03" becomes 2.
            monthOfYear = Integer.parseInt(date.substring(5, 7)) - 1;
            // Takes everything after the second slash as the day, so "/07" gives 7.
            dayOfMonth = Integer.parseInt(date.substring(8));
        }

        // DatePickerダイアログ
        final DatePickerDialog dialog = new DatePickerDialog(activity, listener, year, monthOfYear, dayOfMonth);

        // Adjusts the dialog's text size through FXCommonUtil before it is shown.
        FXCommonUtil.setDatePickerDialogTextSize(dialog, 1, 30f);

        // The show listener is registered before show() so the buttons are styled once the dialog
        // exists on screen.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (dialogInterface != null) {
                    // The cast holds because DatePickerDialog and TimePickerDialog both extend
                    // AlertDialog.
                    FXCommonUtil.setCustomDialogButton((AlertDialog) dialogInterface);
                }
            }
        });
        dialog.show();
    }

    /**
     * 時間選択ダイアログ表示処理。
     *
     * @param listener リスナー
     * @param time 時間(HH:mm)
     */
    public static void showTimePickerDialog(Activity activity, OnTimeSetListener listener, String time) {
        int hour;
        int minute;
        if (StringUtil.isEmptyIgnoreNull(time) == true) {
            final Calendar calendar = Calendar.getInstance();
            hour = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } else {
            // Expects HH:mm; the minute is read from index 3 to the end, and the dialog is then
            // built in 24-hour mode.
            hour = Integer.parseInt(time.substring(0, 2));
            minute = Integer.parseInt(time.substring(3));
        }

        // 時間選択ダイアログ
        final TimePickerDialog dialog = new TimePickerDialog(activity, listener, hour, minute, true);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (dialogInterface != null) {
                    FXCommonUtil.setCustomDialogButton((AlertDialog) dialogInterface);
                }
            }
        });
        dialog.show();
    }

}
