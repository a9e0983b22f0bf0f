/*
 * Shared helpers for minute-bar converters that work on yyyyMMddHHmmss-style time values split by
 * the inherited getDate and getTime. getDealingList walks records from newest to oldest and turns
 * each run of records with one date into a DealingDayRecord holding that day's earliest and latest
 * start time. compareTime places a time before, inside or after the bar of a reference time, using
 * the bar length from operator. getYyyyMMddHHmmssFromReal packs a separated notice time into one
 * 14-digit string.
 */
package elnenia.com.fxmobile.chart.converter;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.chart.dataManager.Common;

import sinfo.clientagent.api.RecordData;

/**
 * 分足チャートData変換
 */
public abstract class MinConverter extends DataConverter {
    protected final List<DealingDayRecord> dealingList = new ArrayList<>();

    //コンストラクタ
    public MinConverter(Activity ctx) {
        super(ctx);
    }

    /**
     * DealingDayRecordのリスト作成
     * @param list 実時FXの取引日リスト
     * @return DealingDayRecordのリスト
     */
    protected List<DealingDayRecord> getDealingList(List<RecordData> list) {
        // The result is ordered newest date first because the input is walked from its end; an
        // empty input skips the loop and gives an empty list.
        List<DealingDayRecord> resList = new ArrayList<>();

        List<RecordData> recInnerList = new ArrayList<>();
        //recList逆順ループ
        int lastIdx = list.size() - 1;
        int date = -1;
        for (int i = lastIdx; i >= 0; i--) {
            RecordData data = list.get(i);
            double timeD = Double.parseDouble((String) data.getFieldValue("startTime"));
            double recDate = getDate(timeD);

            if (i == lastIdx) {
                recInnerList.add(data);
                // Seeds the current date so the first record is not treated as a date change; the
                // same record is added again below, which leaves the group's first and last times
                // unchanged.
                date = (int) recDate;
            }

            // A date change closes the group collected so far; the group is collected newest first,
            // so its start is the last record and its end the first.
            if ((int) recDate != date) {
                //recList Inner最初の時間
                double timeStart = Double.parseDouble((String) recInnerList.get(recInnerList.size() - 1).getFieldValue("startTime"));
                //recList Inner最後の時間
                double timeEnd = Double.parseDouble((String) recInnerList.get(0).getFieldValue("startTime"));

                // The day comes from the earliest record, and the range runs from its time to the
                // newest record's time, e.g. times T1 < T2 < T3 on one date give start getTime(T1)
                // and end getTime(T3).
                int startDate = (int) getDate(timeStart);
                int timeS = (int) getTime(timeStart);
                int timeE = (int) getTime(timeEnd);
                //resListに格納
                DealingDayRecord dealingDayRec = new DealingDayRecord();
                dealingDayRec.setDate(startDate);
                dealingDayRec.setStartTime(timeS);
                dealingDayRec.setEndTime(timeE);

                resList.add(dealingDayRec);

                // Cleared before the current record is added, so the record that changed the date
                // opens the next group.
                recInnerList.clear();
            }

            //recInnerにデータ追加
            recInnerList.add(data);

            // The oldest record also closes the final group, so a one-record list yields one entry
            // whose start and end times are equal.
            if (i == 0) {
                //recList Inner最初の時間
                double timeStart = Double.parseDouble((String) recInnerList.get(recInnerList.size() - 1).getFieldValue("startTime"));
                //recList Inner最後の時間
                double timeEnd = Double.parseDouble((String) recInnerList.get(0).getFieldValue("startTime"));

                int startDate = (int) getDate(timeStart);
                int timeS = (int) getTime(timeStart);
                int timeE = (int) getTime(timeEnd);
                //resListに格納
                DealingDayRecord dealingDayRec = new DealingDayRecord();
                dealingDayRec.setDate(startDate);
                dealingDayRec.setStartTime(timeS);
                dealingDayRec.setEndTime(timeE);

                resList.add(dealingDayRec);
            }

            // Updated only after the check, so the next, older record is compared with this
            // record's date.
            date = (int) recDate;
        }//for
        return resList;
    }

    /**
     * 時間比較
     *
     * @param time   時間
     * @param recordTime レコードの時間
     * @return 時間比較結果   SMALL:時間＜レコード時間 BIG:時間＞レコード時間 EQUAL:同じ
     */
    protected Common.CompareResultEnum compareTime(double time, double recordTime) {
        // time is the value being placed and recordTime the reference bar; dates decide first, and
        // hour-minute values are compared only when the dates are equal.
        int recDate = (int) getDate(time);
        int recTime = (int) getTime(time);
        int chartDate = (int) getDate(recordTime);
        int chartTime = (int) getTime(recordTime);
        //チャート時間分
        int chartMin = IntradayOperator.getHourMinute(chartTime);
        //レコード時間分
        int recMin = IntradayOperator.getHourMinute(recTime);
        Common.CompareResultEnum res;
        if (recDate < chartDate) {
            res = Common.CompareResultEnum.SMALL;
        } else if (recDate > chartDate) {
            res = Common.CompareResultEnum.BIG;
        } else {
            if (recMin < chartMin) {
                //レコード時間の足の開始時分
                int chartMinute = chartTime % 10000 / 100;
                // Floors recordTime's minute to the bar length to get the bar start in HHmm form;
                // with a 5-minute bar and chartTime 093700, chartMinute is 37 and chartStart is
                // 9*100 + 35 = 935.
                int chartStart = chartTime / 10000 * 100 + chartMinute / operator.getMinute() * operator.getMinute();
                // An earlier time that is not before that start falls inside the reference bar, so
                // it counts as EQUAL; a later time is BIG without this check.
                if (recMin >= chartStart) {
                    res = Common.CompareResultEnum.EQUAL;
                } else {
                    res = Common.CompareResultEnum.SMALL;
                }
            } else if (recMin > chartMin) {
                res = Common.CompareResultEnum.BIG;
            } else {
                res = Common.CompareResultEnum.EQUAL;
            }
        }
        return res;
    }

    /**
     * 実時時の受信データ時間取得
     *
     * @param recData データ項目
     * @return 取得した時間
     */
    protected String getYyyyMMddHHmmssFromReal(RecordData recData) {
        String res = null;
        String noticeTime = (String) recData.getFieldValue("noticeTime");
        // Parts are read at fixed positions that skip one separator character after each field, so
        // at least 19 characters are needed; shorter or missing values return null.
        if (noticeTime != null && noticeTime.length() >= 19) {
            String yyyy = noticeTime.substring(0, 4);
            String MM = noticeTime.substring(5, 7);
            String dd = noticeTime.substring(8, 10);
            String HH = noticeTime.substring(11, 13);
            String mm = noticeTime.substring(14, 16);
            String ss = noticeTime.substring(17, 19);
            // Joins the six parts without separators into one yyyyMMddHHmmss string.
            res = String.format("%s%s%s%s%s%s", yyyy, MM, dd, HH, mm, ss);
        }
        return res;
    }
}
