/*
 * Marks turning points for a trend line. On reset it recreates the up-point and down-point series
 * and fills one value per bar in each, either a price or NaN. On any other opType it only pads
 * both series with NaN up to the number of bars. Marks alternate: an up point can only follow a
 * down point or no mark at all, and the reverse holds for down points.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

/**
 * トレンドラインの計算クラス
 */
public class TrendLineCalc
{
    private TrendLineCalc()
    {

    }

    /**
     * テクニカル指標のデータ計算を行う関数
     * @param techInfo
     *            テクニカル情報のクラス
     * @param chartData
     *            チャート情報のクラス
     * @param opType
     *            操作情報
     */
    public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType)
    {
        // 処理に必要なデータを取得
        DataValue lowData = chartData.getData("low");
        DataValue highData = chartData.getData("high");

        if (null == lowData || null == highData)
        {
            return;
        }

        TechParam techParam = techInfo.getSubTechParam("sub_tech_name_trend_line");

        // Only reset calculates marks; bars added later get NaN in both series.
        if (opType == Common.OpTypeEnum.OP_RESET)
        {
            DataValue upData = chartData.newData("data_name_trend_line_up_point");
            DataValue downData = chartData.newData("data_name_trend_line_down_point");

            if (null == upData || null == downData)
            {
                return;
            }

            internalCalc((int)techParam.getParamByIndex(0), lowData, highData, upData, downData);
        }
        else
        {
            DataValue upData = chartData.getData("data_name_trend_line_up_point");
            DataValue downData = chartData.getData("data_name_trend_line_down_point");

            // Both series are padded from the up-series length, which internalCalc keeps equal to
            // the down-series length.
            int upLen = upData.size();

            // データの格納
            for (int i = upLen; i < lowData.size(); ++i)
            {
                upData.add(Double.NaN);
                downData.add(Double.NaN);
            }
        }
    }

    /**
     * テクニカル指標のデータ計算を行う関数
     * @param period
     *            期間
     * @param lowData
     *            安値の配列
     * @param highData
     *            高値の配列
     * @param upData
     *            上昇点のデータ
     * @param downData
     *            下降点のデータ
     */
    private static void internalCalc(int period, DataValue lowData, DataValue highData, DataValue upData, DataValue downData)
    {
        int lowLen = lowData.size();
        int upLen = upData.size();

        // Nothing is done when every bar already has an entry, or for a period of 1, which leaves
        // both new series empty.
        if ((lowLen - upLen <= 0) || period == 1)
        {
            return;
        }

        // trend records the last mark placed and carries from bar to bar in this pass; it starts
        // at no change, so the first qualifying bar may mark in either direction.
        Common.ChangeTypeEnum trend = Common.ChangeTypeEnum.NO_CHANGE;

        for (int i = upLen; i < lowLen; ++i)
        {
            double futureHighMax = CalculatorUtil.calcFutureMaxData(period, i, highData);
            double futureLowMin = CalculatorUtil.calcFutureMinData(period, i, lowData);
            double highValue = highData.numberAtIndex(i);
            double lowValue = lowData.numberAtIndex(i);
            // An up point needs both the bar's high and its low above the values calcFutureMaxData
            // and calcFutureMinData return for this bar; a NaN on either side makes every
            // comparison false, and the bar gets NaN.
            if((trend == Common.ChangeTypeEnum.NO_CHANGE || trend == Common.ChangeTypeEnum.DOWN) &&
                (highValue > futureHighMax && lowValue > futureLowMin))
            {
                trend = Common.ChangeTypeEnum.UP;
                upData.add(highValue);
                downData.add(Double.NaN);
            }
            else if ((trend == Common.ChangeTypeEnum.NO_CHANGE ||  trend == Common.ChangeTypeEnum.UP) &&
                    (lowValue < futureLowMin && highValue < futureHighMax)
                    )
            {
                // The down point is the mirror case and records the bar's low.
                trend = Common.ChangeTypeEnum.DOWN;
                upData.add(Double.NaN);
                downData.add(lowValue);
            }
            else
            {
                // Every other bar, including one that would repeat the current trend, adds NaN to
                // both series, so each keeps one entry per bar.
                upData.add(Double.NaN);
                downData.add(Double.NaN);
            }
        }
    }
}
