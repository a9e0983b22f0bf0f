/*
 * Keeps a tick chart in which each accepted real-time record becomes its own point with date,
 * time, prices and volume, all series growing together by index. createChartData loads no
 * historical points: it only creates the series and records the real-time request date when it
 * meets the sentinel row. updateChartData appends each incoming record unless it is older than the
 * last point.
 */
package elnenia.com.fxmobile.chart.converter;

import android.app.Activity;

import java.util.List;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.RealDataRec;
import sinfo.common.util.DateTimeUtil;

/**
 * チック　Data変換
 */
public class TickConverter extends DataConverter {
    //コンストラクタ
    public TickConverter(Activity ctx) {
        super(ctx);
    }

    /**
     * チャート初期データ作成
     *
     * @param response レスポンス
     */
    @Override
    public ChartData createChartData(List<HistoricalDataRec> response, String symbolCode) {
        // Only the ZZZZZZZZ row is used: the series are created there, the request date comes from
        // its open-price field and the request time is fixed at 000000; other rows are ignored,
        // and without that row no series are created.
        for (HistoricalDataRec rec: response) {
            if ("ZZZZZZZZ".equals(rec.getDataDate())) {
                //各項目を生成する
                //共通項目
                chartData.newData("start_date");
                chartData.newData("start_time");
                //ローソク足チャート
                chartData.newData("open");
                chartData.newData("high");
                chartData.newData("low");
                chartData.newData("close");
                //出来高チャート
                chartData.newData("volume");
                //実時点項目取得
                chartData.setRealReqDate(rec.getOpenPrice());
                chartData.setRealReqTime("000000");
            }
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
        //各項目を取得
        //共通項目
        DataValue startDateData = chartData.getData("start_date");
        DataValue startTimeData = chartData.getData("start_time");
        //ローソク足チャート
        DataValue openData = chartData.getData("open");
        DataValue highData = chartData.getData("high");
        DataValue lowData = chartData.getData("low");
        DataValue closeData = chartData.getData("close");
        //出来高チャート
        DataValue volumeData = chartData.getData("volume");

        //対象レコード
        String yyyyMMddD = data.getDataDate();
        String HHmmssD = data.getDataTime();

        //最後項目を取得
        int lastIndex = closeData.size() - 1;//最後のインデックス
        //時間比較
        String recordTime = yyyyMMddD + HHmmssD;//受信データの時間
        // With no points yet, the first record is appended without a time check.
        if(lastIndex >= 0) {
            //最後の時間
            double lastTime = startDateData.numberAtIndex(lastIndex)*1E06 + startTimeData.numberAtIndex(lastIndex);//yyyyMMddHHmmss
            //最後の時間
            int lastDate = (int) getDate(lastTime);
            int lastTime1 = (int)getTime(lastTime);
            // The last point's date and time are rebuilt into a string and compared in
            // milliseconds; a record with the same time as the last point is not older, so it is
            // appended as another point.
            String lastTimeStr = String.valueOf(lastDate) + lastTime1;
            if (DateTimeUtil.stringToMiliSec(recordTime) < DateTimeUtil.stringToMiliSec(lastTimeStr)) {
                //受信データの時間は最後の時間より前の場合
                //チャートデータは最後の時間より後だけ処理する（前データを無視）
                return chartData;
            }
        }

        //レコードデータ
        double openD = FXCommonUtil.tryParseDouble(data.getOpenPrice(), Double.NaN, scale);
        double highD = FXCommonUtil.tryParseDouble(data.getHighPrice(), Double.NaN, scale);
        double lowD = FXCommonUtil.tryParseDouble(data.getLowPrice(), Double.NaN, scale);
        double closeD = FXCommonUtil.tryParseDouble(data.getClosePrice(), Double.NaN, scale);
        // As in the minute chart, a volume of 99999999 is stored as 0.
        double volumeD = 0;
        if (!"99999999".equals(data.getCurrVolume())) {
            volumeD = Double.parseDouble(data.getCurrVolume()); //レコードの出来高
        }

        //各チャート項目に値追加
        startDateData.add(Integer.parseInt(yyyyMMddD));//yyyyMMdd
        startTimeData.add(Integer.parseInt(HHmmssD));//HHmmss
        openData.add(openD);
        highData.add(highD);
        lowData.add(lowD);
        closeData.add(closeD);
        volumeData.add(volumeD);

        return chartData;
    }
}
