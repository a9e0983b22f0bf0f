/*
 * Builds daily, weekly or monthly bars from historical records, and from each real-time record
 * either updates the last bar or appends a new one. createChartData fills new start, end, open,
 * high, low, close and volume series in record order. updateChartData reads the last bar, uses the
 * parent's isSameDate to decide whether the record belongs to that bar, and then merges or appends
 * according to the message type. Prices are parsed at the currency pair's scale, and unparsable
 * prices become NaN.
 */
package elnenia.com.fxmobile.chart.converter;

import android.app.Activity;

import java.util.List;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.RealDataRec;

public class DayNormalConverter extends DayConverter {

    /**
     * コンストラクタ
     */
    public DayNormalConverter(Activity activity) {
        super(activity);
    }

    @Override
    public ChartData createChartData(List<HistoricalDataRec> chartDataList, String symbolCode) {

        // 通貨ペアから小数点値を取得する
        this.scale = FXCommonUtil.getScale(activity, symbolCode);
        // The loop below appends one value to each of these seven series for every accepted
        // record, so they stay the same length.
        DataValue startData = chartData.newData("start_date");
        DataValue endData = chartData.newData("end_date");
        DataValue openData = chartData.newData("open");
        DataValue closeData = chartData.newData("close");
        DataValue highData = chartData.newData("high");
        DataValue lowData = chartData.newData("low");
        DataValue volumeData = chartData.newData("volume");

        for (int i = 0; i < chartDataList.size(); i++) {
            HistoricalDataRec histDataRec = chartDataList.get(i);
            String dataDateTime = histDataRec.getDataDate();
            // A record dated ZZZZZZZZ carries no bar: its open-price and time fields hold the
            // latest real-time request date and time, which are stored on the chart data.
            if ("ZZZZZZZZ".equals(dataDateTime)) {
                // データの最後レコード：リアルの最新データ作成時刻
                chartData.setRealReqDate(histDataRec.getOpenPrice());
                chartData.setRealReqTime(histDataRec.getDataTime());
                continue;
            } else if ("99999999".equals(histDataRec.getOpenPrice())) {
                // 始値が「99999999」のレコードは無視すること。
                continue;
            } else {
                // 開始時刻
                double dataDate = Double.parseDouble(histDataRec.getDataDate());
                // These bars start and end on the same date, so one parsed date value fills both
                // series.
                startData.add(dataDate);
                // 終了時刻
                endData.add(dataDate);

                // 始値
                double dOpenPrice = FXCommonUtil.tryParseDouble(histDataRec.getOpenPrice(), Double.NaN, this.scale);
                // 高値
                double dHighPrice = FXCommonUtil.tryParseDouble(histDataRec.getHighPrice(), Double.NaN, this.scale);
                // 安値
                double dLowPrice = FXCommonUtil.tryParseDouble(histDataRec.getLowPrice(), Double.NaN, this.scale);
                // 終値
                double dClosePrice = FXCommonUtil.tryParseDouble(histDataRec.getClosePrice(), Double.NaN, this.scale);
                // ボリューム
                double dVolume = Double.parseDouble(histDataRec.getVolume());

                openData.add(dOpenPrice);
                highData.add(dHighPrice);
                lowData.add(dLowPrice);
                closeData.add(dClosePrice);
                // Volume is parsed without a fallback, so a non-numeric volume throws
                // NumberFormatException and ends the build, whereas prices fall back to NaN.
                volumeData.add(dVolume);
            }
        }

        // This is the converter's own chart data, which later updateChartData calls modify in
        // place.
        return chartData;
    }

    @Override
    public ChartData updateChartData(RealDataRec realData) {

        // 通貨ペアから小数点値を取得する
        this.scale = FXCommonUtil.getScale(activity, realData.getSymbolCode());
        // 各データ種別の取得
        DataValue timeData = chartData.getData("start_date");
        DataValue openData = chartData.getData("open");
        DataValue highData = chartData.getData("high");
        DataValue lowData = chartData.getData("low");
        DataValue closeData = chartData.getData("close");
        DataValue volumeData = chartData.getData("volume");
        // These zero defaults remain only when there is no data, and in that case isNoData forces
        // a new bar anyway.
        double lastTime = 0;
        double lastHigh = 0;
        double lastLow = 0;
        double lastVolume = 0;

        // リアルデータの情報を取得する
        // 日付
        double dDate = Double.parseDouble(realData.getTradeDate());
        // 始値
        double dOpenPrice = FXCommonUtil.tryParseDouble(realData.getOpenPrice(), Double.NaN, this.scale);
        // 高値
        double dHighPrice = FXCommonUtil.tryParseDouble(realData.getHighPrice(), Double.NaN, this.scale);
        // 安値
        double dLowPrice = FXCommonUtil.tryParseDouble(realData.getLowPrice(), Double.NaN, this.scale);
        // 終値
        double dClosePrice = FXCommonUtil.tryParseDouble(realData.getClosePrice(), Double.NaN, this.scale);
        // ボリューム
        double dVolume = Double.parseDouble(realData.getVolume());
        // 現値ボリューム
        double dCurrVolume = 0;
        // A current volume of 99999999 means none is given, and it counts as zero.
        if (!"99999999".equals(realData.getCurrVolume())) {
            dCurrVolume = Double.parseDouble(realData.getCurrVolume());
        }

        // An empty chart makes the record open the first bar instead of reading a last bar.
        int dataSize = chartData.getLength();

        boolean isNoData = false;
        if (dataSize <= 0) {
            // チャートデータなし
            isNoData = true;
        }

        // チャートデータの最後位置から既存データの取得
        int lastIndex = closeData.size() - 1;
        if (!isNoData) {
            lastTime = timeData.numberAtIndex(lastIndex);
            lastHigh = highData.numberAtIndex(lastIndex);
            lastLow = lowData.numberAtIndex(lastIndex);
            lastVolume = volumeData.numberAtIndex(lastIndex);
        }

        // データの更新
        String notice_Type = realData.getMessageType();
        // Record types other than 241 and 211 do not open a new bar.
        if (isNoData || !isSameDate((int) dDate, (int) lastTime)) {
            if (!"241".equals(notice_Type) && !"211".equals(notice_Type)) {
                // For a new bar only start_date is appended here; end_date keeps the length it
                // reached in createChartData.
                return chartData;
            }
            // 開始時刻
            timeData.add(dDate);
            // 終値:追加
            closeData.add(dClosePrice);

            // メッセージタイプ：気配値
            if ("241".equals(notice_Type)) {
                // 始値:追加
                openData.add(dOpenPrice);
                // 高値:追加
                highData.add(dHighPrice);
                // 安値:追加
                lowData.add(dLowPrice);
                // ボリューム:追加
                volumeData.add(dVolume);
            }
            // メッセージタイプ：現値
            else if ("211".equals(notice_Type)) {
                // 始値:追加
                openData.add(dClosePrice);
                // 高値:追加
                highData.add(dClosePrice);
                // 安値:追加
                lowData.add(dClosePrice);
                // ボリューム:追加
                volumeData.add(dCurrVolume);
            }
        } else {
            // 終値:更新
            closeData.updateAtIndex(dClosePrice, lastIndex);

            // メッセージタイプ：気配値
            if ("241".equals(notice_Type)) {
                // 高値:更新
                highData.updateAtIndex(dHighPrice, lastIndex);
                // 安値:更新
                lowData.updateAtIndex(dLowPrice, lastIndex);
                // Within the current bar the close is replaced for every message type. For a 241
                // message a daily bar takes the record's volume as is, while weekly and monthly
                // bars add it to the stored volume; e.g. stored 1200 and record 300 give 1500.
                if (chartType == Common.ChartTypeEnum.DAILY) {
                    // ボリューム:更新
                    volumeData.updateAtIndex(dVolume, lastIndex);
                } else {
                    // ボリューム:加算
                    volumeData.updateAtIndex(lastVolume + dVolume, lastIndex);
                }
            }
            // メッセージタイプ：現値：更新
            else if ("211".equals(notice_Type)) {
                // 高値・安値:更新
                if (dClosePrice > lastHigh) {
                    // A 211 message supplies only a price, so it can only widen the bar: e.g. a
                    // last high of 150.20 and a close of 150.25 raise the high to 150.25, and a
                    // close between low and high changes neither.
                    highData.updateAtIndex(dClosePrice, lastIndex);
                } else if (dClosePrice < lastLow) {
                    lowData.updateAtIndex(dClosePrice, lastIndex);
                }

                // ボリューム: 集計
                volumeData.updateAtIndex(lastVolume + dCurrVolume, lastIndex);
            }
        }

        return chartData;
    }
}
