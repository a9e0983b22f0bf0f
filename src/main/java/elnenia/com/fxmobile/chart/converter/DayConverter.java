package elnenia.com.fxmobile.chart.converter;

import android.app.Activity;

import elnenia.com.fxmobile.chart.dataManager.Common;

import sinfo.clientagent.api.RecordData;

public abstract class DayConverter extends DataConverter {

    /**
     * コンストラクタ
     */
    public DayConverter(Activity activity) {
        super(activity);
    }

    /**
     * Week and month checks compare only the index, not the year, so the same month in two years
     * counts as same.
     */
    protected boolean isSameDate(int currentDate, int lastDate) {

        boolean isSame = true;

        // Case chart is daily
        if (Common.ChartTypeEnum.DAILY == chartType) {
            // Compare 2 dates
            if (currentDate != lastDate) {
                isSame = false;
            }
            // Case chart is weekly
        } else if (Common.ChartTypeEnum.WEEKLY == chartType) {
            // compare two week index of dates
            if (getWeekIndex(currentDate) != getWeekIndex(lastDate)) {
                isSame = false;
            }
            // Case chart is monthly
        } else if (Common.ChartTypeEnum.MONTHLY == chartType) {
            // compare two month index of dates
            if (getMonthIndex(currentDate) != getMonthIndex(lastDate)) {
                isSame = false;
            }
        } else {
            // Non-day chart types are never the same bar, so each update starts a new bar.
            isSame = false;
        }

        return isSame;
    }

    protected Common.CompareResultEnum compareDate(int currentDate, int lastDate) {

        Common.CompareResultEnum result = Common.CompareResultEnum.EQUAL;

        // Case chart is daily
        if (Common.ChartTypeEnum.DAILY == chartType) {
            // Compare 2 dates
            if (currentDate < lastDate) {
                result = Common.CompareResultEnum.SMALL;
            } else if (currentDate > lastDate) {
                result = Common.CompareResultEnum.BIG;
            }
            // Case chart is weekly
        } else if (Common.ChartTypeEnum.WEEKLY == chartType) {
            // compare two week index of dates
            if (getWeekIndex(currentDate) < getWeekIndex(lastDate) && getYearIndex(currentDate) == getYearIndex(lastDate) || getYearIndex(currentDate) < getYearIndex(
                lastDate)) {
                result = Common.CompareResultEnum.SMALL;
            } else if (getWeekIndex(currentDate) > getWeekIndex(lastDate) && getYearIndex(currentDate) == getYearIndex(lastDate) || getYearIndex(currentDate) > getYearIndex(
                lastDate)) {
                result = Common.CompareResultEnum.BIG;
            }
            // Case chart is monthly
        } else if (Common.ChartTypeEnum.MONTHLY == chartType) {
            // compare two month index of dates
            if (getMonthIndex(currentDate) < getMonthIndex(lastDate) && getYearIndex(currentDate) == getYearIndex(lastDate) || getYearIndex(currentDate) < getYearIndex(
                lastDate)) {
                result = Common.CompareResultEnum.SMALL;
            } else if (getMonthIndex(currentDate) > getMonthIndex(lastDate) && getYearIndex(currentDate) == getYearIndex(lastDate) || getYearIndex(currentDate) > getYearIndex(
                lastDate)) {
                result = Common.CompareResultEnum.BIG;
            }
        }

        return result;
    }

    /**
     * Get dateTime values as formatted string
     *
     * @param dateTimeField - dateTime field string value
     * @return yyyymmdd value
     */
    protected String getDateTimeFormatted(Object dateTimeField) {

        String dateTimeString = (String) dateTimeField;
        String yyyymmdd = null;
        // Strings shorter than 8 characters give null.
        if (dateTimeString != null && dateTimeString.length() >= 8) {
            yyyymmdd = dateTimeString.substring(0, 8);
        }
        return yyyymmdd;
    }

    /**
     * Get the yyyymmdd value from real data
     *
     * @param realRecord - real data record
     * @param chartType - chart type
     * @return yyyymmdd value
     */
    protected String getYyyymmddFromReal(RecordData realRecord, Common.ChartTypeEnum chartType) {
        // 通知時刻
        String realDateTime = (String) realRecord.getFieldValue("noticeTime");

        // 日足
        if (chartType == Common.ChartTypeEnum.DAILY) {
            // Day, week and month charts take their own bar time field; other types keep
            // noticeTime.
            realDateTime = (String) realRecord.getFieldValue("dayTime");
        } else if (chartType == Common.ChartTypeEnum.WEEKLY) {
            // 週足
            realDateTime = (String) realRecord.getFieldValue("weekTime");
        } else if (chartType == Common.ChartTypeEnum.MONTHLY) {
            // 月足
            realDateTime = (String) realRecord.getFieldValue("monTime");
        }

        String yyyymmdd = null;
        // Expects yyyy?mm?dd with one-character separators at positions 4 and 7, e.g. a
        // 10-character date gives yyyymmdd.
        if (realDateTime != null && realDateTime.length() >= 10) {
            String yyyy = realDateTime.substring(0, 4);
            String mm = realDateTime.substring(5, 7);
            String dd = realDateTime.substring(8, 10);
            yyyymmdd = String.format("%s%s%s", yyyy, mm, dd);
        }

        return yyyymmdd;
    }
}
