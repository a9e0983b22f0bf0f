/*
 * Integer date and time helpers for intraday bars: dates are packed into int as yyyymmdd and times
 * as hhmmss, and are split with division and remainder. An instance holds the bar length in
 * minutes, set by its converter, which next and getTimeEnd use to step through bar start and end
 * times. It also holds a market-time list that getMarketTimeList resets on every call.
 * isSummerTime returns true from the day after March's second Sunday through November's first
 * Sunday.
 */
package elnenia.com.fxmobile.chart.converter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IntradayOperator {

    public static final int START_TIME = 000000;
    public static final int SAT_END_TIME = 55959;
    public static final int END_TIME = 235959;
    private final List<MarketTimeRecord> marketTimeList = new ArrayList<>();
    /**
     * 分足
     */
    private int minute;

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * E.g. 20240315 gives year 2024, month 3 and day 15.
     */
    public static int getYear(int yyyymmdd) {
        return (int) Math.floor(yyyymmdd / 10000.0f);
    }

    public static int getMonth(int yyyymmdd) {
        return (int) Math.floor((yyyymmdd % 10000) / 100.0f);
    }

    public static int getDay(int yyyymmdd) {
        return yyyymmdd % 100;
    }

    /**
     * Hourを取得
     */
    public static int getHour(int hhmmss) {
        // E.g. 143025 gives hour 14 and minute 30, and getHourMinute gives 1430.
        return (int) Math.floor(hhmmss / 10000.0f);
    }

    /**
     * Minuteを取得
     */
    public static int getMinute(int hhmmss) {
        return (int) Math.floor((hhmmss % 10000) / 100.0f);
    }

    public static int getHourMinute(int hhmmss) {
        return (int) Math.floor(hhmmss / 100.0f);
    }

    public static boolean isSummerTime(int yyyymmdd) {

        int month = getMonth(yyyymmdd);
        // Winter Time from January February December
        if (month == 1 || month == 2 || month == 12) {
            return false;
        }

        // Summer Time from April to October
        if (month >= 4 && month <= 10) {
            return true;
        }

        // Should check the weekday
        int year = getYear(yyyymmdd);

        // 時刻判断
        if (month == 3) {

            // Time change of march
            int timeChangeDay = year * 10000 + 301;
            // Calendar DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the offset from
            // March 1 lands on the second Sunday. E.g. a March 1 falling on Wednesday (4) gives 8
            // - 4 + 7 = 11, i.e. March 12, and a March 1 falling on Sunday gives 7, i.e. March 8.
            int dayOfWeek = getWeekIndex(timeChangeDay);

            int nextSunday;
            if (1 < dayOfWeek) {
                nextSunday = (8 - dayOfWeek) + 7;
            } else {
                nextSunday = (1 - dayOfWeek) + 7;
            }

            // 第二日曜日からの判断
            timeChangeDay = timeChangeDay + nextSunday; // 第二日曜日
            // The second Sunday itself still returns false.
            return yyyymmdd > timeChangeDay;

        } else if (month == 11) {

            // Time change of november
            int timeChangeDay = year * 10000 + 1101;
            int dayOfWeek = getWeekIndex(timeChangeDay);

            // 第一日曜日を抽出
            int firstSunday;
            // Offset from November 1 to its first Sunday: 0 when November 1 is a Sunday, otherwise
            // 8 minus its weekday number.
            if (1 < dayOfWeek) {
                firstSunday = (8 - dayOfWeek);
            } else {
                firstSunday = (1 - dayOfWeek);
            }

            timeChangeDay = timeChangeDay + firstSunday; // 第一日曜日
            // Dates up to and including the first Sunday of November return true.
            return yyyymmdd <= timeChangeDay;
        }

        return true;
    }

    public List<MarketTimeRecord> getMarketTimeList(DealingDayRecord dealingDay, boolean adjustTime) {

        int dayOfWeek = IntradayOperator.getWeekIndex(dealingDay.getDate());
        makeTimeListByIndex(dayOfWeek, dealingDay, adjustTime);

        // The list returned is the instance's own field, cleared on every call, so all callers
        // share it and a later call empties it.
        return marketTimeList;
    }

    private void makeTimeListByIndex(int dayOfWeek, DealingDayRecord dealingDay, boolean adjustTime) {

        if (!marketTimeList.isEmpty()) {
            marketTimeList.clear();
        }
    }

    public static int getWeekIndex(int yyyymmdd) {

        Calendar d = Calendar.getInstance();
        int y = IntradayOperator.getYear(yyyymmdd);
        int m = IntradayOperator.getMonth(yyyymmdd) - 1; // カレンダーの月は0から始まるから- 1
        int day = IntradayOperator.getDay(yyyymmdd);
        d.set(y, m, day);
        return d.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * With a 5-minute bar, getTimeEnd(90000) gives 90400, the bar's last minute, and next(90000)
     * gives 90500.
     */
    public int getTimeEnd(int timeEnd) {
        return addMinute(timeEnd, minute - 1);
    }

    public int next(int time) {
        return addMinute(time, minute);
    }

    /**
     * Seconds are dropped, and minutes past 59 carry into the hour without wrapping at 24; e.g.
     * 235500 plus 10 minutes gives 240500.
     */
    private int addMinute(int time, int addMinute) {

        int hour = getHour(time);
        int min = getMinute(time);
        int rMinute = min + addMinute;
        while (rMinute >= 60) {
            rMinute -= 60;
            hour += 1;
        }
        return hour * 10000 + rMinute * 100;
    }

    /**
     * 時刻範囲
     */
    public static class MarketTimeRecord {

        private int startTime;
        private int endTime;

        public MarketTimeRecord() {
        }

        public MarketTimeRecord(int startTime, int endTime) {
            super();

            this.startTime = startTime;
            this.endTime = endTime;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        /**
         * Both bounds are inclusive.
         */
        public boolean isInTime(int time) {
            return startTime <= time && time <= endTime;
        }
    }
}
