/*
 * Computes the slow stochastic as two series: a ratio line stored under data_name_stochastics_d,
 * the same data name the fast stochastic uses for its D line, and data_name_stochastics_sd.
 * calculate selects, recreates or trims the series by opType in the same way as the fast version.
 * internalCalc appends the missing ratio values first and then passes that series to
 * CalculatorUtil.calcSMA with sdfValues, so the ratio series must be complete before that call.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

/**
 * ストキャスティクス　SLOWの計算クラス
 * インディケータ名：ストキャスティクス・スロー
 */
public class StochasticsSlowCalc
{
    private StochasticsSlowCalc()
    {

    }

    /**
     * ストキャスティクス　SLOWのデータ計算を行う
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
        DataValue sdfValues = null;
        DataValue dsValues = null;

        // Reset recreates both series and update fetches them; any other opType leaves them null
        // and the method returns.
        if (opType == doReset)
        {
            sdfValues = chartData.newData("data_name_stochastics_sd");
            dsValues = chartData.newData("data_name_stochastics_d");
        }
        else if (opType == Common.OpTypeEnum.OP_UPDATE)
        {
            sdfValues = chartData.getData("data_name_stochastics_sd");
            dsValues = chartData.getData("data_name_stochastics_d");
        }

        if ((null == sdfValues)
           || (null == dsValues))
        {
            return;
        }

        if (opType == Common.OpTypeEnum.OP_UPDATE)
        {// Updateの場合一番最後の値を取り除きます。
            // Trimming both series keeps their lengths in step, so the newest bar is recomputed in
            // each.
            sdfValues.removeAtIndex(sdfValues.size() - 1);
            dsValues.removeAtIndex(dsValues.size() - 1);
        }

        TechParam techParamBuy = techInfo.getSubTechParam("sub_tech_name_stochastics_sd");

        // dsValues comes before sdfValues to match internalCalc's parameter order; the sd
        // sub-indicator's first parameter is the period, truncated to int.
        internalCalc((int)techParamBuy.getParamByIndex(0),
                    closeData, highData, lowData,
                    dsValues, sdfValues);
    }

    /**
     * ストキャスティクス　SLOWのデータ計算を行う
     * @param kPeriod
     *            Kパラメータ
     * @param closeData
     *            終値
     * @param highData
     *            高値
     * @param lowData
     *            安値
     * @param dsValues
     *            算出したDラインデータ
     * @param sdfValues
     *            算出したSDラインデータ
     */
    private static void internalCalc(int kPeriod,
                                     DataValue closeData, DataValue highData, DataValue lowData,
                                     DataValue dsValues, DataValue sdfValues)
    {
        int closeIndexCount = closeData.size();
        int dsValuesIndexCount = dsValues.size();
        int sdfValuesIndexCount = sdfValues.size();

        // Runs only when both series are shorter than the close series.
        if(!(closeIndexCount > dsValuesIndexCount && closeIndexCount > sdfValuesIndexCount))
        {
            return;
        }

        DataValue kcData = new DataValue();
        // Starting kPeriod - 1 bars before the first missing value gives a full window: 20 stored
        // values with kPeriod 5 start the helpers at 16.
        int kcStartIndex = Math.max(dsValuesIndexCount - kPeriod + 1, 0);
        if (!CalculatorUtil.calcKC(kPeriod, kcStartIndex, closeData, lowData, kcData))
        {
            return;
        }

        DataValue hlData = new DataValue();
        if (!CalculatorUtil.calcHL(kPeriod, kcStartIndex, highData, lowData, hlData))
        {
            return;
        }

        //calc d value
        int slowing = 3;
        int dStartIndex = Math.max(sdfValuesIndexCount - kPeriod + 1, 0);
        // Both intermediate series get the fixed 3-bar simple moving average, and the line value
        // is their ratio as a percentage: 1.5 over 3 gives 50.
        double[] smakcDatas = CalculatorUtil.evalSMAData(slowing, kcData, dStartIndex);
        double[] smahlDatas = CalculatorUtil.evalSMAData(slowing, hlData, dStartIndex);
        if(null == smakcDatas || null == smahlDatas || smahlDatas.length != smakcDatas.length)
        {
            return;
        }
        for (int j=sdfValuesIndexCount; j<smakcDatas.length; ++j)
        {
            if (Double.isNaN(smakcDatas[j])  ||
                    Double.isNaN(smahlDatas[j]))
            {
                dsValues.add(Double.NaN);
                continue;
            }

            // A zero averaged range yields the midpoint 50 instead of dividing by zero, and NaN in
            // either average yields NaN.
            if (smahlDatas[j] == 0)
            {
                dsValues.add(50.0);
                continue;
            }

            double d = (smakcDatas[j] / smahlDatas[j]) * 100;
            dsValues.add(d);
        }

        // Runs last because it reads the ratio values appended above, with the same fixed length
        // of 3.
        CalculatorUtil.calcSMA(slowing, dsValues, sdfValues);
    }
}
