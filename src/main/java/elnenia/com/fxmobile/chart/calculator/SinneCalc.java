/*
 * Builds new-price-line (新値足) blocks from closing prices. Each block is a low/high pair with the
 * dates of both ends and an up or down flag, kept in five parallel series. calculate recreates
 * these series on every call and internalCalc fills them. A block is added when a close breaks the
 * last block's extreme in its own direction, or when it breaks the lowest low or highest high of
 * the last vReverse blocks against it; any other close adds nothing. getPreviousLowValue and
 * getPreviousHighValue read the blocks internalCalc has built so far, so they see only blocks made
 * before the current close.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

/**
 * 新値足の計算クラス
 * インディケーター名：新値足
 */

public class SinneCalc
{
    private SinneCalc()
    {

    }

    /**
     * 新値足の計算を行う関数
     * @param techInfo
     *      インディケーター情報クラス
     * @param chartData
     *      通貨ペアのチャート情報を保持するクラス
     * @param opType
     *      操作の種類
     */
    public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType)
    {
        DataValue closeData = chartData.getData("close");
        DataValue startDataData = chartData.getData("start_date");
        // Close and start-date series are read at the same indices, so their lengths must match,
        // and at least two closes are needed to form the first pair.
        if (null == closeData
            || null == startDataData
            || closeData.size() != startDataData.size()
            || closeData.size() < 2)
        {
            return;
        }

        TechParam techParam = techInfo.getSubTechParam("sub_tech_name_sinne");

        // newData is used for all five outputs, so each call starts from empty series rather than
        // appending to earlier results.
        DataValue lowValues = chartData.newData("data_name_sinne_low");
        DataValue highValues = chartData.newData("data_name_sinne_high");
        DataValue lowDateValues = chartData.newData("data_name_sinne_low_date");
        DataValue highDateValues = chartData.newData("data_name_sinne_high_date");
        DataValue updownValues = chartData.newData("data_name_sinne_up_down_flag");

        if (null == lowValues
            || null == highValues
            || null == lowDateValues
            || null == highDateValues
            || null == updownValues)
        {
            return;
        }

        // The sub-indicator's first parameter is truncated to int and becomes vReverse; opType is
        // not consulted, so every call rebuilds all blocks from the first close.
        internalCalc((int)techParam.getParamByIndex(0), closeData, startDataData, lowValues, highValues, lowDateValues, highDateValues, updownValues);

    }

    /**
     * 新値足の計算を行う関数
     * @param vReverse
     *      転換線
     * @param closeData
     *      終値
     * @param startDateData
     *      開始日
     * @param lowValues
     *      新値足の安値を保持する変数
     * @param highValues
     *      新値足の高値を保持する変数
     * @param lowDateValues
     *      新値足の安値の時間を保持する変数
     * @param highDateValues
     *      新値足の高値の時間を保持する変数
     * @param updownValues
     *      新値足の上昇・下落の区分を保持する変数
     */
    private static void internalCalc(int vReverse,
                                     DataValue closeData, DataValue startDateData,
                                     DataValue lowValues, DataValue highValues,
                                     DataValue lowDateValues, DataValue highDateValues,
                                     DataValue updownValues)
    {
        // newValueIndex points at the last block in the five output series, which always grow
        // together; -1 means no block exists yet.
        int newValueIndex = -1;
        int first = 1;

        // Each step looks at close i and, while no block exists, at the previous close too; a NaN
        // previous close skips the step in every state.
        for(int i = first; i < closeData.size(); i++)
        {
            int index = i - 1;

            if (Double.isNaN(closeData.numberAtIndex(index)))
            {
                continue;
            }

            if (-1 == newValueIndex)
            {
                // Equal adjacent closes, or a missing current close, never open the first block;
                // the next pair is tried instead.
                if (Double.isNaN(closeData.numberAtIndex(i))
                    || closeData.numberAtIndex(i) == closeData.numberAtIndex(index))
                {
                    continue;
                }

                // The first block spans the two closes: closes 100 then 102 give low 100, high
                // 102, flagged up, while 102 then 100 give the same pair flagged down.
                if (closeData.numberAtIndex(i) > closeData.numberAtIndex(index))
                {
                    lowValues.add(closeData.numberAtIndex(index));
                    highValues.add(closeData.numberAtIndex(i));
                    lowDateValues.add(startDateData.numberAtIndex(index));
                    highDateValues.add(startDateData.numberAtIndex(i));
                    updownValues.add(Common.PriceUpDownKbnEnum.PRICE_UP.ordinal());
                }
                else
                {
                    lowValues.add(closeData.numberAtIndex(i));
                    highValues.add(closeData.numberAtIndex(index));
                    lowDateValues.add(startDateData.numberAtIndex(i));
                    highDateValues.add(startDateData.numberAtIndex(index));
                    updownValues.add(Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal());
                }
            }
            else if (updownValues.numberAtIndex(newValueIndex) == Common.PriceUpDownKbnEnum.PRICE_UP.ordinal())
            {
                if (closeData.numberAtIndex(i) > highValues.numberAtIndex(newValueIndex))
                {
                    // A continued up block starts at the previous block's high, so consecutive up
                    // blocks share their boundary price and date.
                    lowValues.add(highValues.numberAtIndex(newValueIndex));
                    highValues.add(closeData.numberAtIndex(i));
                    lowDateValues.add(highDateValues.numberAtIndex(newValueIndex));
                    highDateValues.add(startDateData.numberAtIndex(i));
                    updownValues.add(Common.PriceUpDownKbnEnum.PRICE_UP.ordinal());
                }
                else
                {
                    // With vReverse 3 and blocks 100–102, 102–105, 105–107 the threshold is
                    // min(100, 102, 105) = 100, so a close of 101 adds nothing and a close of 99
                    // adds a down block.
                    double lowestPrice = getPreviousLowValue(vReverse, lowValues);

                    if (Double.isNaN(lowestPrice))
                    {
                        continue;
                    }

                    if (closeData.numberAtIndex(i) < lowestPrice)
                    {
                        lowValues.add(closeData.numberAtIndex(i));
                        // The reversal block's high is the previous up block's low, and its high
                        // date is that block's low date.
                        highValues.add(lowValues.numberAtIndex(newValueIndex));
                        lowDateValues.add(startDateData.numberAtIndex(i));
                        highDateValues.add(lowDateValues.numberAtIndex(newValueIndex));
                        updownValues.add(Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal());
                    }
                    else
                    {
                        // Closes between the threshold and the block high leave every series
                        // unchanged, and newValueIndex stays put.
                        continue;
                    }
                }
            }
            else
            {
                // Mirror of the up case: a lower close extends the down run, and a close above the
                // highest high of the last vReverse blocks reverses it.
                if (closeData.numberAtIndex(i) < lowValues.numberAtIndex(newValueIndex))
                {
                    lowValues.add(closeData.numberAtIndex(i));
                    highValues.add(lowValues.numberAtIndex(newValueIndex));
                    lowDateValues.add(startDateData.numberAtIndex(i));
                    highDateValues.add(lowDateValues.numberAtIndex(newValueIndex));
                    updownValues.add(Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal());
                }
                else
                {
                    double highestPrice = getPreviousHighValue(vReverse, highValues);

                    if (Double.isNaN(highestPrice))
                    {
                        continue;
                    }

                    if (closeData.numberAtIndex(i) > highestPrice)
                    {
                        // The new up block starts at the previous down block's high and ends at
                        // this close.
                        lowValues.add(highValues.numberAtIndex(newValueIndex));
                        highValues.add(closeData.numberAtIndex(i));
                        lowDateValues.add(highDateValues.numberAtIndex(newValueIndex));
                        highDateValues.add(startDateData.numberAtIndex(i));
                        updownValues.add(Common.PriceUpDownKbnEnum.PRICE_UP.ordinal());
                    }
                    else
                    {
                        continue;
                    }
                }

            }

            // Reached only after one entry was appended to each series, which keeps newValueIndex
            // equal to the series size minus one.
            ++newValueIndex;
        }
    }

    /**
     * 安値の最小値を求める関数
     * @param vReverse
     *      転換線
     * @param lowValues
     *      新値足の安値を保持する変数
     * @return
     *      安値の最小値
     */
    private static double getPreviousLowValue(int vReverse, DataValue lowValues)
    {
        // internalCalc calls this only after a block exists; a NaN result makes it skip the close.
        if (lowValues.size() == 0)
        {
            return Double.NaN;
        }

        // Seeding with the newest low keeps the result defined when limit is zero or negative and
        // the loop does not run.
        double min = lowValues.numberAtIndex(lowValues.size() - 1);

        // limit is vReverse capped at the block count, so the scan covers the newest limit lows:
        // lows 100, 102, 104 with vReverse 2 give min(104, 102) = 102.
        boolean b = vReverse < lowValues.size();
        int limit = (b ? vReverse:lowValues.size());

        for (int i = lowValues.size() - 1; i >= lowValues.size() - limit; i--)
        {
            min = Math.min(lowValues.numberAtIndex(i), min);
        }

        return min;
    }

    /**
     * 高値の最大値を求める関数
     * @param vReverse
     *      転換線
     * @param highValues
     *      新値足の高値を保持する変数
     * @return
     *      高値の最大値
     */
    private static double getPreviousHighValue(int vReverse, DataValue highValues)
    {
        if (highValues.size() == 0)
        {
            return Double.NaN;
        }

        // Same window rule as getPreviousLowValue, taking the maximum: highs 102, 105, 107 with
        // vReverse 2 give 107.
        double max = highValues.numberAtIndex(highValues.size() - 1);

        boolean b = vReverse < highValues.size();
        int limit = (b ? vReverse:highValues.size());

        for (int i = highValues.size() - 1; i >= highValues.size() - limit; i--)
        {
            max = Math.max(highValues.numberAtIndex(i), max);
        }

        return max;
    }
}
