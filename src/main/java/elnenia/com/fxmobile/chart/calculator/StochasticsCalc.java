/*
 * Computes stochastic %K and %D lines from close, high and low prices into two stored series.
 * calculate picks the series by opType: it recreates them on reset, or fetches them and trims one
 * value on update. internalCalc then appends only the indices each series lacks, using
 * CalculatorUtil helpers for the intermediate series.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

/**
 * ストキャスティクスの計算クラス
 * インディケータ名：ストキャスティクス
 */
public class StochasticsCalc
{
    private StochasticsCalc()
    {

    }

    /**
     * ストキャスティクスのデータ計算を行う
     * @param techInfo
     *            テクニカル情報クラス
     * @param chartData
     *            チャートデータクラス
     * @param opType
     *            操作情報
     */
    public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType)
    {
        if (null==chartData)
        {
            return;
        }

        DataValue closeData = chartData.getData("close");//終値
        DataValue highData = chartData.getData("high");//高値
        DataValue lowData = chartData.getData("low");//安値

        if (null == closeData || null == highData || null == lowData)
        {
            return;
        }

        Common.OpTypeEnum doReset = Common.OpTypeEnum.OP_RESET;
        DataValue kValues = null;
        DataValue dValues = null;

        // Any opType other than reset or update leaves both series null, so nothing is calculated.
        if (opType == doReset)
        {
            kValues = chartData.newData("data_name_stochastics_k");
            dValues = chartData.newData("data_name_stochastics_d");
        }
        else if (opType == Common.OpTypeEnum.OP_UPDATE)
        {
            kValues = chartData.getData("data_name_stochastics_k");
            dValues = chartData.getData("data_name_stochastics_d");
        }

        if ((null == kValues)
           || (null == dValues))
        {
            return;
        }

        if (opType == Common.OpTypeEnum.OP_UPDATE)
        {// Updateの場合一番最後の値を取り除きます。
            // Dropping the last value makes the newest bar be recomputed together with any bars
            // added since.
            kValues.removeAtIndex(kValues.size() - 1);
            dValues.removeAtIndex(dValues.size() - 1);
        }

        TechParam techParamBuy = techInfo.getSubTechParam("sub_tech_name_stochastics_k");

        // The K sub-indicator's first parameter is the lookback period, truncated to int.
        internalCalc((int)techParamBuy.getParamByIndex(0),
                    closeData, highData, lowData,
                    kValues, dValues);
    }

    /**
     * ストキャスティクスのデータ計算を行う
     * @param kPeriod
     *            Kパラメータ
     * @param closeData
     *            終値
     * @param highData
     *            高値
     * @param lowData
     *            安値
     * @param kValues
     *            算出したKラインデータ
     * @param dValues
     *            算出したDラインデータ
     */
    private static void internalCalc(int kPeriod,
                                     DataValue closeData, DataValue highData, DataValue lowData,
                                     DataValue kValues, DataValue dValues)
    {
        int closeIndexCount = closeData.size();
        int kValuesIndexCount = kValues.size();
        int dValuesIndexCount = dValues.size();

        // Nothing is added when the outputs already cover every close.
        if(!(closeIndexCount > kValuesIndexCount && closeIndexCount > dValuesIndexCount))
        {
            return;
        }

        DataValue kcData = new DataValue();
        // Backing up kPeriod - 1 bars gives the helpers a full window for the first missing index:
        // 50 stored values with kPeriod 14 start at 37.
        int kcStartIndex = Math.max(kValuesIndexCount - kPeriod + 1, 0);
        if (!CalculatorUtil.calcKC(kPeriod, kcStartIndex, closeData, lowData, kcData))
        {
            return;
        }

        DataValue hlData = new DataValue();
        if (!CalculatorUtil.calcHL(kPeriod, kcStartIndex, highData, lowData, hlData))
        {
            return;
        }

        //calc k value
        for (int idx=kValuesIndexCount; idx<kcData.size(); ++idx)
        {
            // kcData and hlData are read at the same absolute index as kValues, so the loop
            // expects the helpers to return series aligned with closeData; a NaN in either gives a
            // NaN K.
            if (Double.isNaN(kcData.numberAtIndex(idx))  ||
                    Double.isNaN(hlData.numberAtIndex(idx)))
            {
                kValues.add(Double.NaN);
                continue;
            }

            // A zero range would divide by zero, so K is set to the midpoint 50.
            if (hlData.numberAtIndex(idx) == 0)
            {
                kValues.add(50.0);
                continue;
            }

            // K is the ratio as a percentage: 3 over 4 gives 75.
            double k = (kcData.numberAtIndex(idx) / hlData.numberAtIndex(idx)) * 100;
            kValues.add(k);
        }

        //calc d value
        int slowing = 3;
        int dStartIndex = Math.max(dValuesIndexCount - kPeriod + 1, 0);
        // D smooths both intermediate series with a fixed 3-bar simple moving average before
        // dividing, so it is a ratio of averages rather than an average of K values: averages 2
        // and 5 give 40.
        double[] smakcDatas = CalculatorUtil.evalSMAData(slowing, kcData, dStartIndex);
        double[] smahlDatas = CalculatorUtil.evalSMAData(slowing, hlData, dStartIndex);
        // Both smoothed arrays must exist and line up index by index.
        if(null == smakcDatas || null == smahlDatas || smahlDatas.length != smakcDatas.length)
        {
            return;
        }
        // As for K, NaN inputs give NaN and a zero smoothed range gives 50.
        for (int j=dValuesIndexCount; j<smakcDatas.length; ++j)
        {
            if (Double.isNaN(smakcDatas[j])  ||
                    Double.isNaN(smahlDatas[j]))
            {
                dValues.add(Double.NaN);
                continue;
            }

            if (smahlDatas[j] == 0)
            {
                dValues.add(50.0);
                continue;
            }

            double d = (smakcDatas[j] / smahlDatas[j]) * 100;
            dValues.add(d);
        }
    }
}
