/*
 * Computes one of two volume-ratio series from close prices and volumes and stores it as a named
 * series in the chart data. calculate picks the output series and period parameter from the
 * technical name. On reset it creates a fresh series; on update it reuses the stored one.
 * internalCalc then appends one value for each bar not yet computed. The up, down and unchanged
 * volume sums over the period come from CalculatorUtil. Ratio 1 compares rising volume to falling
 * volume, and ratio 2 compares rising volume to total volume, with fixed values when a divisor is
 * zero.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

/**
 * 出来高レシオ クラス
 */
public class VolumeRatioCalc {

    /**
     *  プライベートコンストラクタ
     */
    private VolumeRatioCalc() {
    }

    /**
     * Upper cap for ratio 1, also used when the window has no falling or unchanged volume.
     */
    private static final double CONST_DOUBLE_SIX_HUNDRED = 600;
    /**
     * Ratio 1 value when the window's total volume is zero.
     */
    private static final double CONST_DOUBLE_HUNDRED_FIFTY = 150;
    /**
     * Ratio 2 value when the window's total volume is zero.
     */
    private static final double CONST_DOUBLE_FIFTY = 50;

    /**
     * 　VOLUME_RATIO計算
     *
     * @param techInfo    テクニカル情報
     * @param chartData   チャートデータ
     * @param updateChartEnum 　Update/Reset
     */
    public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum updateChartEnum) {
        // チャートデータがnullの場合、域外エラー発生の防止する
        if (chartData == null) {
            return;
        }

        // データ値: 終値取得
        DataValue closeDataValue = chartData.getData("close");
        // データ値: 出来高データ値取得
        DataValue volumeDataValue = chartData.getData("volume");

        // データ値: 終値、出来高データ値はNullのチェック
        if (closeDataValue == null || volumeDataValue == null) {
            return;
        }

        // Stays null when the technical name matches neither ratio or the operation is neither
        // reset nor update, and then the method returns without touching the chart.
        DataValue resultDataValue = null;
        TechParam subTechParam = null;
        if ("tech_name_volume_ratio1".equals(techInfo.getTechName())) {
            if (updateChartEnum == Common.OpTypeEnum.OP_RESET) {
                resultDataValue = chartData.newData("data_name_volume_ratio1"); // データ値: 出来高レシオ
            } else if (updateChartEnum == Common.OpTypeEnum.OP_UPDATE) {
                resultDataValue = chartData.getData("data_name_volume_ratio1"); // データ値: 出来高レシオ
            }

            // Parameter index 0 of this sub-technical is the period, in bars, used for every sum.
            subTechParam = techInfo.getSubTechParam("sub_tech_name_volume_ratio1"); // パラメータ: Volume Ratio 1

        } else if ("tech_name_volume_ratio2".equals(techInfo.getTechName())) {
            if (updateChartEnum == Common.OpTypeEnum.OP_RESET) {
                resultDataValue = chartData.newData("data_name_volume_ratio2"); // データ値: 出来高レシオ
            } else if (updateChartEnum == Common.OpTypeEnum.OP_UPDATE) {
                resultDataValue = chartData.getData("data_name_volume_ratio2"); // データ値: 出来高レシオ
            }

            subTechParam = techInfo.getSubTechParam("sub_tech_name_volume_ratio2"); // パラメータ: Volume Ratio 2
        }

        // データ値：NULLの場合は戻る
        if (resultDataValue == null) {
            return;
        }

        // internalCalc only fills indexes past the end of the result series, so dropping the last
        // value makes it recompute the newest bar from its latest close and volume; e.g. with 101
        // closes and 101 results, the removal leaves 100 and exactly one value is recalculated.
        if (updateChartEnum == Common.OpTypeEnum.OP_UPDATE) {
            resultDataValue.removeAtIndex(resultDataValue.size() - 1);
        }

        // 内部計算
        internalCalc((int) subTechParam.getParamByIndex(0), closeDataValue, volumeDataValue, resultDataValue, techInfo.getTechName());
    }

    /**
     * 　VOLUME_RATIO計算
     *
     * @param nMAPeriod 設定値： n日間
     * @param closeVal  データ値：終値
     * @param volumeVal データ値：出来高
     * @param dataValue データ値：出来高レシオ
     * @param techName  　テクニカル名称
     */
    private static void internalCalc(int nMAPeriod, DataValue closeVal, DataValue volumeVal, DataValue dataValue,
                                     String techName) {
        // On success the result series is extended until its length equals the number of closes.
        int nCloseValSize = closeVal.size();
        int nResultValSize = dataValue.size();

        if (nCloseValSize <= nResultValSize) {
            return;
        }
        // data freshの場合、st_idx:=0;
        int st_idx = Math.max(nResultValSize - nMAPeriod + 1, 0);

        // The sums start at st_idx, which is nMAPeriod - 1 bars before the first missing result,
        // so the first new window has its full history; e.g. period 5 and 100 stored results give
        // st_idx 96, covering bars 96 to 100. The arrays are read below by absolute bar index.
        double[] upVolume = CalculatorUtil.sumVolumeData(nMAPeriod, closeVal, volumeVal, st_idx, Common.ChangeTypeEnum.UP);
        double[] downVolume = CalculatorUtil.sumVolumeData(nMAPeriod, closeVal, volumeVal, st_idx, Common.ChangeTypeEnum.DOWN);
        double[] nonChangedVolume = CalculatorUtil.sumVolumeData(nMAPeriod, closeVal, volumeVal, st_idx,
                Common.ChangeTypeEnum.NO_CHANGE);

        // If any sum is unavailable, the result series is left as it is.
        if (upVolume == null || downVolume == null || nonChangedVolume == null) {
            return;
        }

        double _a, _b;
        int nNum = nCloseValSize - nResultValSize;
        for (int i = 0; i < nNum; i++) {
            // A NaN in any of the three sums still appends NaN for that bar, so result indexes
            // stay aligned with close indexes.
            if (Double.isNaN(upVolume[i + nResultValSize]) ||
                    Double.isNaN(downVolume[i + nResultValSize]) ||
                    Double.isNaN(nonChangedVolume[i + nResultValSize])) {
                dataValue.add(Double.NaN);
                continue;
            }
            // 出来高レシオ１の場合
            if ("tech_name_volume_ratio1".equals(techName)) {
                // DOWNSUM + NONCHANGED_SUM
                double values = downVolume[i + nResultValSize] + nonChangedVolume[i + nResultValSize];
                // With no falling or unchanged volume the divisor would be zero, so the cap is
                // used instead.
                if (values == 0) {
                    dataValue.add(CONST_DOUBLE_SIX_HUNDRED);
                } else if ((upVolume[i + nResultValSize] +
                        downVolume[i + nResultValSize] +
                        nonChangedVolume[i + nResultValSize]) == 0) {
                    dataValue.add(CONST_DOUBLE_HUNDRED_FIFTY);
                } else {
                    // _a: UPSUM + NONCHANGED_SUM/2;
                    _a = upVolume[i + nResultValSize] + nonChangedVolume[i + nResultValSize] / 2;
                    // _b: DOWNSUM + NONCHANGED_SUM/2;
                    _b = downVolume[i + nResultValSize] + nonChangedVolume[i + nResultValSize] / 2;

                    // Example: up 300, down 100, unchanged 200 give _a = 400 and _b = 200, so the
                    // ratio is 200; values above 600 are clipped to 600.
                    _a = _a / _b * 100;

                    // VOLUME_RATIO_1:_a/_b *100;
                    dataValue.add(_a > CONST_DOUBLE_SIX_HUNDRED ? CONST_DOUBLE_SIX_HUNDRED : _a);
                }

            } else if ("tech_name_volume_ratio2".equals(techName)) {
                // A zero total would be a zero divisor, so the fixed value 50 is used.
                if ((upVolume[i + nResultValSize] +
                        downVolume[i + nResultValSize] +
                        nonChangedVolume[i + nResultValSize]) == 0) {
                    dataValue.add(CONST_DOUBLE_FIFTY);
                } else {
                    // 出来高レシオ２
                    // LET _a: UPSUM + NONCHANGED_SUM/2;
                    _a = upVolume[i + nResultValSize] + nonChangedVolume[i + nResultValSize] / 2;
                    // LET _b: UPSUM + DOWNSUM + NONCHANGED_SUM;
                    _b = upVolume[i + nResultValSize] + downVolume[i + nResultValSize] + nonChangedVolume[i
                            + nResultValSize];

                    // Example: up 300, down 100, unchanged 200 give _a = 400 and _b = 600, so the
                    // ratio is about 66.67; this ratio is not capped.
                    _a = _a / _b * 100;

                    // VOLUME_RATIO_2:_a/_b *100;
                    dataValue.add(_a);
                }
            }
        }
    }
}
