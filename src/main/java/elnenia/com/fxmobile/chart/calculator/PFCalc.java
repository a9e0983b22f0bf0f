/*
 * Builds point-and-figure columns from the close series. A box is parameter 0 divided by 100 in
 * price, and a column in the opposite direction opens only after a move of at least three boxes.
 * calculate creates all eight output series anew on every call, whatever the op type. internalCalc
 * fills them so that entry k of each describes column k: its actual low and high closes, their
 * dates, the box-aligned drawing bounds, the box count and the direction as an enum ordinal. Each
 * series gains one entry per new column, and only the newest column is updated in place.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

public class PFCalc {
    private static final double CONST_DOUBLE_HUNDRED = 100.0;

    /**
     * Minimum number of whole boxes against the current column needed to open a reversed column.
     */
    private static final int DEFAULT_PF_TURN_POINT = 3;

    private PFCalc() {
    }

    public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
        DataValue dataClose = chartData.getData("close");
        DataValue dataStartDate = chartData.getData("start_date");

        // データがないチェック
        if (dataClose == null || dataStartDate == null || dataClose.size() < 2) {
            // Fewer than two closes cannot form a column, so no output series is created.
            return;
        }

        // パラメータリストの取得
        TechParam techParamPF = techInfo.getSubTechParam("sub_tech_name_pf");

        // 最低値を格納
        DataValue dataPFLow = chartData.newData("data_name_pf_low");
        // 最高値を格納
        DataValue dataPFHigh = chartData.newData("data_name_pf_high");
        // 最低値の日時を格納
        DataValue dataPFLowDate = chartData.newData("data_name_pf_low_date");
        // 最高値の日時を格納
        DataValue dataPFHighDate = chartData.newData("data_name_pf_high_date");
        // 描画の最低値
        DataValue dataPFDrawLow = chartData.newData("data_name_pf_draw_low");
        // 描画の最高値
        DataValue dataPFDrawHigh = chartData.newData("data_name_pf_draw_high");
        // ○×の数
        DataValue dataPFUnitCount = chartData.newData("data_name_pf_unit_count");
        // 上下トレンド
        DataValue dataPFUpDownFlag = chartData.newData("data_name_pf_up_down_flag");

        if (dataPFLow == null || dataPFHigh == null || dataPFLowDate == null || dataPFHighDate == null ||
                dataPFDrawLow == null || dataPFDrawHigh == null || dataPFUnitCount == null || dataPFUpDownFlag == null) {
            // If any output series cannot be created, the calculation stops before any column is
            // written.
            return;
        }

        // 単位箱サイズ取得
        double pfUnitValue = techParamPF.getParamByIndex(0);
        // ボックスサイズを取得
        double pfBoxSize = pfUnitValue / CONST_DOUBLE_HUNDRED;
        // With parameter 10 the box is 0.1, so a close 0.35 above the start measures 3.5 boxes for
        // the first column.
        internalCalc(pfBoxSize, dataClose, dataStartDate, dataPFLow, dataPFHigh, dataPFLowDate, dataPFHighDate,
                dataPFDrawLow, dataPFDrawHigh, dataPFUnitCount, dataPFUpDownFlag);
    }

    /**
     * Works in one forward pass. maxValue[k] holds column k's lower box-aligned edge and
     * lastValue[k] its upper edge. These edges move only in whole boxes, while pLast and pMax
     * track the raw extreme closes and decide whether a close extends the column.
     */
    private static void internalCalc(double pBoxSize, DataValue pCloseData, DataValue pDate, DataValue pLast, DataValue pMax,
                                     DataValue pLastDate, DataValue pMaxDate, DataValue pDrawLastData, DataValue pDrawMaxData,
                                     DataValue pBoxCount, DataValue pDirectionData) {

        // 最初の終値
        int forIndex = 0;
        double firstCloseValue = Double.NaN;
        double firstDateValue = Double.NaN;
        // Skips leading closes that are negative or NaN, since NaN fails the comparison. The first
        // usable close and its date become the reference, and forIndex ends one past it so the
        // main loop starts there.
        for (int i = 0; i < pCloseData.size(); i++) {
            if (pCloseData.numberAtIndex(forIndex) >= 0) {
                firstCloseValue = pCloseData.numberAtIndex(forIndex);
                firstDateValue = pDate.numberAtIndex(forIndex++);
                break;
            }

            forIndex++;
        }

        // Returns with every output series empty when no close is usable.
        if (Double.isNaN(firstCloseValue) || Double.isNaN(firstDateValue)) {
            return;
        }

        // 計算途中の値
        int index = -1;
        // Each column takes one slot. At most one column opens per close, so there are never more
        // columns than closes and index + 1 stays in range.
        double[] maxValue = new double[pCloseData.size()]; // 下側の基準値
        double[] lastValue = new double[pCloseData.size()]; // 上側の基準値

        // トレンド転換チャート計算
        for (int i = forIndex; i < pCloseData.size(); ++i) {
            // トレンドの判定
            if (index == -1) {
                // 初期判定
                // i代終値 - 1代終値 / 単位箱サイズ
                double judgeVal = Math.abs(pCloseData.numberAtIndex(forIndex) - firstCloseValue) / pBoxSize;
                // A move of one box or less from the reference close, or a NaN, opens nothing and
                // leaves the reference fixed; for example, box 0.1, reference 100.00 and close
                // 100.35 give 3.5 and open a rising column. Every branch advances forIndex once
                // per iteration, so it always equals i.
                if (Double.isNaN(judgeVal) || judgeVal <= 1) {
                    forIndex++;
                } else if (pCloseData.numberAtIndex(forIndex) > firstCloseValue) {
                    // 上昇トレンド
                    // 最小値を設定
                    pLast.add(firstCloseValue);
                    // 最大値を設定
                    pMax.add(pCloseData.numberAtIndex(forIndex));
                    // 最小値の日時を設定
                    pLastDate.add(firstDateValue);
                    // 最大値の日時を設定
                    pMaxDate.add(pDate.numberAtIndex(forIndex));
                    // 描画の最小値を設定(位置のみ)
                    pDrawLastData.add(firstCloseValue);
                    // 最大値の位置を設定(位置のみ)
                    pDrawMaxData.add(judgeVal * pBoxSize + firstCloseValue);
                    // ○×の数を設定
                    maxValue[0] = pDrawLastData.numberAtIndex(0);
                    // The first column's edges are the raw reference and the current close, so
                    // later boxes are counted from these prices.
                    lastValue[0] = pDrawMaxData.numberAtIndex(0);
                    // The first count keeps the fractional value, such as 3.5; later additions are
                    // whole boxes.
                    pBoxCount.add(judgeVal);
                    pDirectionData.add(Common.PriceUpDownKbnEnum.PRICE_UP.ordinal());

                    forIndex++;
                    index++;
                } else {
                    // 下降トレンド
                    // 最小値を設定
                    pLast.add(pCloseData.numberAtIndex(forIndex));
                    // 最大値を設定
                    pMax.add(firstCloseValue);
                    // 最小値の日時を設定
                    pLastDate.add(pDate.numberAtIndex(forIndex));
                    // 最大値の日時を設定
                    pMaxDate.add(firstDateValue);
                    // 描画最小値を設定
                    pDrawLastData.add(firstCloseValue - judgeVal * pBoxSize);
                    // 描画最大値を設定
                    pDrawMaxData.add(firstCloseValue);
                    // ○×の数を設定
                    maxValue[0] = pDrawLastData.numberAtIndex(0);
                    lastValue[0] = pDrawMaxData.numberAtIndex(0);
                    pBoxCount.add(judgeVal);
                    pDirectionData.add(Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal());

                    forIndex++;
                    index++;
                }
            } else {
                // With a column open, each close either extends it, opens a reversed column or is
                // skipped, and only the column at index is changed in place.
                if (pDirectionData.numberAtIndex(index) == Common.PriceUpDownKbnEnum.PRICE_UP.ordinal()) {
                    // 上昇
                    if (pCloseData.numberAtIndex(forIndex) > pMax.numberAtIndex(index)) {
                        // 上昇が継続する
                        // i代終値-前回上側基準値/BOXサイズ
                        int rightBox = (int) ((pCloseData.numberAtIndex(forIndex) - lastValue[index]) / pBoxSize);
                        // 最大値の更新
                        pMax.updateAtIndex(pCloseData.numberAtIndex(forIndex), index);
                        // 最大値の日時の更新
                        pMaxDate.updateAtIndex(pDate.numberAtIndex(forIndex), index);
                        // 描画の最大値の更新
                        pDrawMaxData.updateAtIndex(pDrawMaxData.numberAtIndex(index) + rightBox * pBoxSize, index);
                        // ○×の数の更新
                        pBoxCount.updateAtIndex(pBoxCount.numberAtIndex(index) + rightBox, index);
                        // For example, box 0.1, upper edge 100.35 and close 100.58 add two boxes
                        // and move the edge to 100.55; a next close of 100.60 then raises pMax but
                        // adds no box.
                        lastValue[index] += rightBox * pBoxSize;
                    } else {
                        // 下降への転換判定
                        // 前回高値-i代終値
                        double judgeVal = pMax.numberAtIndex(index) - pCloseData.numberAtIndex(forIndex);
                        // A close equal to the column high neither extends nor reverses the column
                        // and is skipped.
                        if (judgeVal <= 0) {
                            forIndex++;
                            continue;
                        }

                        // Truncation counts a fall of 0.38 with box 0.1 as 3 boxes.
                        int rightBox = (int) (judgeVal / pBoxSize);

                        // Falls of fewer than three boxes leave the current column unchanged.
                        if (rightBox < DEFAULT_PF_TURN_POINT) {
                            forIndex++;
                            continue;
                        }

                        // 最小値を設定
                        pLast.add(pCloseData.numberAtIndex(forIndex));
                        // 最大値を引き継ぐ
                        pMax.add(pMax.numberAtIndex(index));
                        // 最小値の日時を設定
                        pLastDate.add(pDate.numberAtIndex(forIndex));
                        // 最大値の日時を引き継ぐ
                        pMaxDate.add(pMaxDate.numberAtIndex(index));
                        // 描画の最小値を設定(位置のみ)
                        pDrawLastData.add(pDrawMaxData.numberAtIndex(index) - rightBox * pBoxSize - pBoxSize);
                        // 最大値の位置を設定(位置のみ)
                        pDrawMaxData.add(pDrawMaxData.numberAtIndex(index) - pBoxSize);
                        // ○×の数を設定
                        maxValue[index + 1] = pMax.numberAtIndex(index) - rightBox * pBoxSize;
                        // The falling column's upper edge is the previous high, and its lower edge
                        // sits rightBox boxes below it; for example, high 100.58 and 3 boxes give
                        // 100.28. Its drawn top starts one box below the previous column's drawn
                        // top.
                        lastValue[index + 1] = pMax.numberAtIndex(index);
                        pBoxCount.add(rightBox);
                        pDirectionData.add(Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal());

                        // The new column becomes the current one for the following closes.
                        index++;
                    }
                } else {
                    // 下降
                    if (pCloseData.numberAtIndex(forIndex) < pLast.numberAtIndex(index)) {

                        // 前回下側基準値-i代終値/BOXサイズ
                        int rightBox = (int) ((maxValue[index] - pCloseData.numberAtIndex(forIndex)) / pBoxSize);
                        // 最小値の更新
                        pLast.updateAtIndex(pCloseData.numberAtIndex(forIndex), index);
                        // 最小値の日時の更新
                        pLastDate.updateAtIndex(pDate.numberAtIndex(forIndex), index);
                        // 描画の最小値の更新
                        pDrawLastData.updateAtIndex(pDrawLastData.numberAtIndex(index) - rightBox * pBoxSize, index);
                        // Mirrors the rising case: the lower edge drops only in whole boxes
                        // measured from the previous edge, while pLast follows the raw low close.
                        maxValue[index] -= rightBox * pBoxSize;

                        // ○×の数の更新
                        pBoxCount.updateAtIndex(pBoxCount.numberAtIndex(index) + rightBox, index);
                    } else {
                        // 上昇への転換判定
                        // i代終値-前回安値
                        double judgeVal = pCloseData.numberAtIndex(forIndex) - pLast.numberAtIndex(index);

                        // A close equal to the column low is skipped.
                        if (judgeVal <= 0) {
                            forIndex++;
                            continue;
                        }

                        int rightBox = (int) (judgeVal / pBoxSize);

                        if (rightBox < DEFAULT_PF_TURN_POINT) {
                            forIndex++;
                            continue;
                        }

                        // 最小値を引き継ぐ
                        pLast.add(pLast.numberAtIndex(index));
                        // 最大値を設定
                        pMax.add(pCloseData.numberAtIndex(forIndex));
                        // 最小値の日時を引き継ぐ
                        pLastDate.add(pLastDate.numberAtIndex(index));
                        // 最大値の日時を設定
                        pMaxDate.add(pDate.numberAtIndex(forIndex));
                        // 描画の最小値を設定(位置のみ)
                        pDrawLastData.add(pDrawLastData.numberAtIndex(index) + pBoxSize);
                        // 最大値の位置を設定(位置のみ)
                        pDrawMaxData.add(pDrawLastData.numberAtIndex(index) + rightBox * pBoxSize + pBoxSize);
                        // ○×の数を設定
                        maxValue[index + 1] = pLast.numberAtIndex(index);
                        // The rising column's edges run from the previous low up rightBox boxes,
                        // and its drawn bottom starts one box above the previous column's drawn
                        // bottom.
                        lastValue[index + 1] = pLast.numberAtIndex(index) + rightBox * pBoxSize;
                        pBoxCount.add(rightBox);
                        pDirectionData.add(Common.PriceUpDownKbnEnum.PRICE_UP.ordinal());

                        index++;
                    }
                }

                forIndex++;
            }
        }
    }
}
