/*
 * Static helpers that turn order fields into display strings and step a date string back by whole
 * days, all through DateTimeUtil and StringUtil.
 */
package elnenia.com.fxmobile.accountInfo;

import elnenia.com.fxmobile.common.FXConstCommon;

import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

public class AccountUtil {

    private AccountUtil() {
    }

    /**
     * 執行条件がトレールの場合、トレール注文の有無を表示用の値で返す
     */
    public static String getDisplayTrail(String torechumonid,
            FXConstCommon.ShikkoCndEnum shikkoCnd) {
        String value;
        // Only TRIGGLE looks at torechumonid; any other condition, null included, yields "-".
        if (shikkoCnd == FXConstCommon.ShikkoCndEnum.TRIGGLE) {
            if (StringUtil.isEmptyIgnoreNull(torechumonid)) {
                value = FXConstCommon.TrailChumonUmuFlgEnum.NO.getName();
            } else {
                value = FXConstCommon.TrailChumonUmuFlgEnum.YES.getName();
            }
        } else {
            value = "-";
        }

        return value;
    }

    // 指定日を含めてi日分さかのぼった日付を返す
    public static String getPreNDate(String writeDate, int i) {
        // The given day counts as one of the i, so i-1 days of 86400000 ms are subtracted: i=5
        // gives D minus 4 days, i=1 returns D itself, i=0 moves one day forward; the product is
        // computed in long.
        return DateTimeUtil
                .formatDate(DateTimeUtil
                        .stringToMiliSec(writeDate)
                        - ((long) (i - 1))
                        * 86400000L);
    }

    /**
     * 有効期限の表示用の値を返す
     */
    public static String getDisplayYukoKigen(String yukoKigenDate,
            FXConstCommon.ChumonYukoKigenKbnEnum yukoKigen) {
        String value = "-";
        if (yukoKigen == FXConstCommon.ChumonYukoKigenKbnEnum.SPECIFY_TIME) {
            value = DateTimeUtil
                    .formatDisplaySimpleDateTime(DateTimeUtil
                            .stringToMiliSec(yukoKigenDate));
        } else if (yukoKigen != null) {
            value = yukoKigen.getName();
        }
        return value;
    }
}
