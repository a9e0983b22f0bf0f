/*
 * Computes a weighted moving average of closes for each sub-technical configured on the technical
 * info, each into its own chart data series. For each sub-technical the output series name is
 * derived from the sub-technical name. On reset the series is created fresh; on update it is
 * fetched and its last value removed. CalculatorUtil.calcWMA then fills it using the period at
 * parameter index 0.
 */
package elnenia.com.fxmobile.chart.calculator;

import java.util.Map;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;
import elnenia.com.fxmobile.chart.dataManager.Utility;

/**
 * WMA　クラス
 */
public class WMACalc {

    /**
     *  プライベートコンストラクタ
     */
    private WMACalc() {
    }

    /**
     * 　移動平均計算
     *
     * @param techInfo        テクニカル情報
     * @param chartData       チャートデータ
     * @param updateChartEnum 　Update/Reset
     */
    public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum updateChartEnum) {
        // チャートデータがnullの場合、域外エラー発生の防止する
        if (chartData == null) {
            return;
        }

        // データ値: 終値取得
        DataValue closeDataValue = chartData.getData("close");
        if (closeDataValue == null) {
            return;
        }

        // テクニカル設定: WMAのサブテクニカル設定の取得
        Map<String, TechParam> subTechParams = techInfo.getSubTechParams();

        // テクニカル設定: WMAのサブテクニカル分が存在しない場合は処理終了
        if (subTechParams.isEmpty()) {
            return;
        }

        // テクニカル設定: WMAのサブテクニカル分のループ
        for (String subTechName : subTechParams.keySet()) {
            // データ値
            DataValue resultDataValue = null;
            if (updateChartEnum == Common.OpTypeEnum.OP_RESET) {
                // データをリセットする
                String dataName = Utility.getDataNameBySubTechName(subTechName);
                resultDataValue = chartData.newData(dataName);
            } else if (updateChartEnum == Common.OpTypeEnum.OP_UPDATE) {
                // データを更新する
                String dataName = Utility.getDataNameBySubTechName(subTechName);
                resultDataValue = chartData.getData(dataName);
            }

            // A missing series, or an operation other than reset or update, skips only this
            // sub-technical; the remaining ones are still computed.
            if (resultDataValue == null) {
                continue;
            }

            // The current bar's close can still change between updates, so its stored average is
            // removed before calcWMA is handed the series again.
            if (updateChartEnum == Common.OpTypeEnum.OP_UPDATE) {
                // 最終計算データの位置（本日のデータ値）
                int lastIndex = resultDataValue.size() - 1;
                // ラストデータを消す
                resultDataValue.removeAtIndex(lastIndex);
            }

            // 内部計算
            CalculatorUtil.calcWMA((int) techInfo.getSubTechParam(subTechName).getParamByIndex(0), closeDataValue, resultDataValue);
        }
    }
}
