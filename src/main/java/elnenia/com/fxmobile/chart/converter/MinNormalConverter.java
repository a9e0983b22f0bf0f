/*
 * Builds and updates a minute-bar candlestick and volume chart whose seven series stay aligned by
 * index. createChartData turns each historical record into one bar with start and end date and
 * time, and uses a sentinel row to store where real-time data begins. updateChartData floors each
 * real-time record's time to its bar start, then uses compareTime against the last bar to ignore
 * the record, open a new bar or fold it into the last bar. Both methods write into the inherited
 * chartData and take the bar length from chartType.
 */
package elnenia.com.fxmobile.chart.converter;

import android.app.Activity;

import java.util.List;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.Utility;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.RealDataRec;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * 分足チャートData変換
 */
public class MinNormalConverter extends MinConverter {

    //コンストラクタ
    public MinNormalConverter(Activity ctx) {
        super(ctx);
    }

    /**
     * チャート初期データ作成
     *
     * @param response レスポンス
     */
    @Override
    public ChartData createChartData(List<HistoricalDataRec> response, String symbolCode) {
        // The per-symbol scale is looked up before parsing because it is passed to every
        // tryParseDouble call below.
        scale = FXCommonUtil.getScale(activity, symbolCode);
        //共通項目
        DataValue startDateData = chartData.newData("start_date");
        DataValue endDateData = chartData.newData("end_date");
        DataValue startTimeData = chartData.newData("start_time");
        DataValue endTimeData = chartData.newData("end_time");
        //ローソク足チャート
        DataValue openData = chartData.newData("open");
        DataValue highData = chartData.newData("high");
        DataValue lowData = chartData.newData("low");
        DataValue closeData = chartData.newData("close");

        //出来高チャート
        DataValue volumeData = chartData.newData("volume");
        //レコードデータ変換
        for (int i = 0; i < response.size(); i++) {
            // A row dated ZZZZZZZZ is not a bar: its open-price field holds the real-time request
            // date and its time field the request time, and it is skipped so it adds no point.
            HistoricalDataRec rec = response.get(i);
            //実時点開始時間・日付を取得
            if ("ZZZZZZZZ".equals(rec.getDataDate())) {
                //実時点項目取得
                chartData.setRealReqDate(rec.getOpenPrice());
                chartData.setRealReqTime(rec.getDataTime());
                continue;
            }
            //日付を取得
            String yyyyMMdd = rec.getDataDate();
            //時間を取得
            String HHmmss = rec.getDataTime();
            // Parsing to int drops leading zeros, so a start time of 083000 becomes the number
            // 83000.
            int strDate = Integer.parseInt(yyyyMMdd);
            int strTime = Integer.parseInt(HHmmss);
            //終了時間を取得
            long startTick = DateTimeUtil.stringToMiliSec(yyyyMMdd + HHmmss);
            // The end is the start plus the period minus one minute, e.g. a 30-minute bar from
            // 083000 ends at 085900, so the end time is the bar's last minute.
            startTick += (Utility.getIntPeriodTypeByEnum(chartType) - 1) * 60000;//30分足の8:30~8:59
            String yyyyMMddHHmmss = DateTimeUtil.formatDateTime(startTick);
            double yyyyMMddHHmmssD = Double.parseDouble(yyyyMMddHHmmss);
            int endDate = (int) getDate(yyyyMMddHHmmssD);
            int endTime = (int) getTime(yyyyMMddHHmmssD);
            //ローソク足と出来高の項目セット
            startDateData.add(strDate);
            // Every record adds one value to each series, so one index addresses the same bar
            // across all seven series.
            endDateData.add(endDate);
            startTimeData.add(strTime);
            endTimeData.add(endTime);
            //ローソク足値セット
            double openTmp = FXCommonUtil.tryParseDouble(rec.getOpenPrice(), Double.NaN, scale);
            double highTmp = FXCommonUtil.tryParseDouble(rec.getHighPrice(), Double.NaN, scale);
            double lowTmp = FXCommonUtil.tryParseDouble(rec.getLowPrice(), Double.NaN, scale);
            double closeTmp = FXCommonUtil.tryParseDouble(rec.getClosePrice(), Double.NaN, scale);
            //出来高値セット
            double volumeTmp = Double.parseDouble(rec.getCurrVolume());
            // A missing open makes a flat bar: open, high and low all take the close value.
            if (Double.isNaN(openTmp)) {
                highTmp = lowTmp = openTmp = closeTmp;
            }
            openData.add(openTmp);
            highData.add(highTmp);
            lowData.add(lowTmp);
            closeData.add(closeTmp);
            // Volume is parsed without a fallback, so a non-numeric volume throws
            // NumberFormatException and stops the load.
            volumeData.add(volumeTmp);
        }
        return chartData;
    }

    /**
     * チャート実時データ追加
     *
     * @param data 実時データ
     * @return チャートデータ
     */
    @Override
    public ChartData updateChartData(RealDataRec data) {
        if (data == null) return null;
        scale = FXCommonUtil.getScale(activity, data.getSymbolCode());
        //各項目はチャート項目配列から同インデックスで取得できる
        //ローソク足チャート
        DataValue openData = chartData.getData("open");
        DataValue highData = chartData.getData("high");
        DataValue lowData = chartData.getData("low");
        //出来高チャート
        DataValue volumeData = chartData.getData("volume");
        //共通項目
        DataValue startDateData = chartData.getData("start_date");
        DataValue startTimeData = chartData.getData("start_time");
        DataValue endDateData = chartData.getData("end_date");
        DataValue endTimeData = chartData.getData("end_time");
        //最後項目を取得
        DataValue closeData = chartData.getData("close");

        // lastIndex is -1 when no bar exists yet.
        int lastIndex = closeData.size() - 1;//最後のインデックス

        //対象レコード
        String yyyyMMddD = data.getDataDate();
        String HHmmssD = data.getDataTime();

        //レコードデータ
        double openD = FXCommonUtil.tryParseDouble(data.getOpenPrice(), Double.NaN, scale);
        double highD = FXCommonUtil.tryParseDouble(data.getHighPrice(), Double.NaN, scale);
        double lowD = FXCommonUtil.tryParseDouble(data.getLowPrice(), Double.NaN, scale);
        double closeD = FXCommonUtil.tryParseDouble(data.getClosePrice(), Double.NaN, scale);
        // A volume of 99999999 is stored as 0; any other value must parse as a number.
        double volumeD = 0;
        if (!"99999999".equals(data.getCurrVolume())) {
            volumeD = Double.parseDouble(data.getCurrVolume()); //レコードの出来高
        }
        //レコードから開始時間を取得する
        //60分超の足は時間単位で特別処理
        String startYyyyMMddHHmmss = "";
        // event is the bar length in minutes, used below to floor the record's time to its bar
        // start.
        int event = Utility.getIntPeriodTypeByEnum(chartType);
        if (event > 60) {
            // Bars longer than an hour are aligned on whole hours: for a 240-minute bar addNum is
            // 4, so hour 13 becomes 12 and the start is yyyyMMdd120000.
            String HH = HHmmssD.substring(0, 2);
            int addNum = event / 60;//例: 120分足は2
            startYyyyMMddHHmmss = yyyyMMddD + StringUtil.leftPadString(String.valueOf(Integer.parseInt(HH) / addNum * addNum), '0', 2) + "0000";
        } else {
            startYyyyMMddHHmmss = yyyyMMddD + HHmmssD.substring(0, 2) + StringUtil.leftPadString(String.valueOf(Integer.parseInt(HHmmssD.substring(2, 4)) / event * event), '0', 2) + "00";
        }
        // For bars of an hour or less the minute is floored and seconds are zeroed, e.g. a
        // 5-minute bar and time 093712 give 093500.
        double startTimeD = Double.parseDouble(startYyyyMMddHHmmss); //レコードの開始時間

        boolean bAddNew = false;
        // An empty chart always opens a new bar without any time check.
        if (chartData.getLength() <= 0) {
            //データなし場合
            bAddNew = true;
        }
        // The last bar's start is rebuilt as one yyyyMMddHHmmss number (date times 1E06 plus time)
        // so compareTime can split it the same way as startTimeD.
        if (!bAddNew && lastIndex >= 0) {
            //最後の時間
            double lastTime = startDateData.numberAtIndex(lastIndex) * 1E06 + startTimeData.numberAtIndex(lastIndex);//yyyyMMddHHmmss
            //時間判定
            Common.CompareResultEnum result = compareTime(startTimeD, lastTime);
            // SMALL drops the record and returns the chart unchanged, BIG opens a new bar, and
            // EQUAL leaves bAddNew false so the record updates the last bar.
            if (result == Common.CompareResultEnum.SMALL){//受信データの時間は最後の時間より前の場合
                //チャートデータは最後の時間より後だけ処理する（前データを無視）
                return chartData;
            } else if (result == Common.CompareResultEnum.BIG) {
                //受信データの時間が最後の時間より後の場合
                bAddNew = true;
            }
        }

        //メッセージ種別
        String lockpId = data.getMessageType();
        // A new bar takes the record's own open, high, low, close and volume, and its end time is
        // derived from the floored start as in createChartData.
        if(bAddNew) {
            //各チャート項目に値追加
            openData.add(openD);
            highData.add(highD);
            lowData.add(lowD);
            closeData.add(closeD);
            volumeData.add(volumeD);
            //終了時間を計算
            int date = (int) getDate(startTimeD);
            int time = (int) getTime(startTimeD);
            long tick = DateTimeUtil.stringToMiliSec(String.valueOf(date) + time) + (event - 1) * 60000;//30分足の8:00~8:29
            String endTimeStr = DateTimeUtil.formatDateTime(tick);
            double endTimeD = Double.parseDouble(endTimeStr);
            int endDate = (int) getDate(endTimeD);
            int endTime = (int) getTime(endTimeD);
            startDateData.add(date);
            startTimeData.add(time);
            endDateData.add(endDate);
            endTimeData.add(endTime);
        } else {
            //データ置換
            if ("241".equals(lockpId)) {
                //REPLACEの場合
                highData.updateAtIndex(highD, lastIndex);
                lowData.updateAtIndex(lowD, lastIndex);
                volumeData.updateAtIndex(volumeD, lastIndex);
            } else if ("211".equals(lockpId)) {
                //INCREMENTの場合
                double tempHigh = highData.numberAtIndex(lastIndex);
                double tempLow = lowData.numberAtIndex(lastIndex);
                if (closeD > tempHigh) {
                    highData.updateAtIndex(closeD, lastIndex);
                }
                if (closeD < tempLow) {
                    lowData.updateAtIndex(closeD, lastIndex);
                }
                double tempVolume = volumeData.numberAtIndex(lastIndex) + volumeD;
                volumeData.updateAtIndex(tempVolume, lastIndex);
            }
            // Close is replaced for every message type, and open never changes once a bar exists;
            // any other message type updates only close.
            closeData.updateAtIndex(closeD, lastIndex);
        }
        return chartData;
    }
}
