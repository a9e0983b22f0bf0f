/*
 * Builds a kagi chart from the close and start_date series as a list of lines. Each line is stored
 * at one shared index across five output series: low price, high price, low date, high date, and
 * an up/down flag holding a PriceUpDownKbnEnum ordinal. The output series are created anew on
 * every call and rebuilt from the first bar, so the operation type is not used. A line is extended
 * while price keeps moving in its direction, and a new line starts once price reverses by at least
 * the configured percentage from the current line's extreme.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

/**
 * かぎ足の計算処理クラス
 * 
 *
 */
public class KagiCalc {
	
	/**
     * 最終パーセント値定数
     */
    private static final double CONST_DOUBLE_HUNDRED = 100;
	
	/**
	 * コンストラクタ
	 */
	private KagiCalc() {
	}
	
	/*********************************************************************
	 * calculate
	 * かぎ足の計算
     * @param techInfo	P - 利用するテクニカルの情報
     * @param chartData	P - チャートデータ
     * @param opType	P - 操作種別
     * 
     * 【PROC】
     * 1） internalCalc() を呼び、計算を行う
     ********************************************************************/
	public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
		// Close and start date must be the same length and hold at least two bars, because every
		// step compares a bar with the one before it.
		DataValue closeData = chartData.getData("close");
		DataValue dataStartDate = chartData.getData("start_date");
		if (closeData == null || dataStartDate == null
				|| closeData.size() != dataStartDate.size()
				|| closeData.size() < 2) {
			return;	
		}
		
		// 逆転値％の取得
		TechParam techParam = techInfo.getSubTechParam("sub_tech_name_kagi");
		// かぎ足データ
		DataValue dataKagiLow = chartData.newData("data_name_kagi_low");
        DataValue dataKagiHigh = chartData.newData("data_name_kagi_high");
        DataValue dataKagiLowDate = chartData.newData("data_name_kagi_low_date");
        DataValue dataKagiHighDate = chartData.newData("data_name_kagi_high_date");
        DataValue dataUpDownFlag = chartData.newData("data_name_kagi_up_down_flag");
        
        if (dataKagiLow == null || dataKagiHigh == null
        		|| dataKagiLowDate == null || dataKagiHighDate == null
        		|| dataUpDownFlag == null) {
			return;	
		}
        
        // The reversal percentage is cast to int before it is passed on as a double, so a
        // parameter of 2.5 acts as 2 percent.
        internalCalc((int)techParam.getParamByIndex(0), closeData, dataStartDate, dataKagiLow, dataKagiHigh, dataKagiLowDate, dataKagiHighDate, dataUpDownFlag);
        
        return;
	}
	
	/*********************************************************************
	 * 終値が逆転値％以上反転した時点で新しい線を追加し、
	 * それまでは現在の線の高値（安値）と日付を更新する
	 ********************************************************************/
	private static void internalCalc(double reverseOfPercent, 
			DataValue closeData, DataValue startDateData, 
			DataValue dataKagiLow, DataValue dataKagiHigh, DataValue dataKagiLowDate, DataValue dataKagiHighDate,
			DataValue dataUpDownFlag) {
		// A value of -1 means no line exists yet; otherwise the variable is the index of the
		// current line in all five output series.
		int lastKagiIdx = -1;
		for (int i = 1; i < closeData.size(); i++) {
			// A bar whose previous close is NaN is skipped entirely, both for starting the first
			// line and for extending or reversing later lines.
			if (!Double.isNaN(closeData.numberAtIndex(i - 1))) {
				if (lastKagiIdx == -1 ){
					// The first line starts only at the first change in close; equal consecutive
					// closes, or a missing current close, keep waiting.
					if (Double.isNaN(closeData.numberAtIndex(i)) || closeData.numberAtIndex(i) == closeData.numberAtIndex(i - 1)) {
						continue;
					}
					// The first line runs between the previous and current closes, and its
					// direction follows whichever of the two is higher.
					if (closeData.numberAtIndex(i) > closeData.numberAtIndex(i - 1)) {
						dataKagiLow.add(closeData.numberAtIndex(i - 1));
		                dataKagiHigh.add(closeData.numberAtIndex(i));
		                dataKagiLowDate.add(startDateData.numberAtIndex(i - 1));
		                dataKagiHighDate.add(startDateData.numberAtIndex(i));
		                dataUpDownFlag.add(Common.PriceUpDownKbnEnum.PRICE_UP.ordinal());
					} else {
						dataKagiLow.add(closeData.numberAtIndex(i));
		                dataKagiHigh.add(closeData.numberAtIndex(i - 1));
		                dataKagiLowDate.add(startDateData.numberAtIndex(i));
		                dataKagiHighDate.add(startDateData.numberAtIndex(i - 1));
		                dataUpDownFlag.add(Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal());
					}
	                
	                lastKagiIdx++;
					continue;
				}
                
                // An up line tracks its high, while its low stays fixed at the point where the
                // line began.
                if (dataUpDownFlag.numberAtIndex(lastKagiIdx) == Common.PriceUpDownKbnEnum.PRICE_UP.ordinal()) {
                    // A new high moves the line's top and its date in place, without adding a
                    // line.
                    if (closeData.numberAtIndex(i) > dataKagiHigh.numberAtIndex(lastKagiIdx)) {
                        dataKagiHigh.updateAtIndex(closeData.numberAtIndex(i), lastKagiIdx);
                        dataKagiHighDate.updateAtIndex(startDateData.numberAtIndex(i), lastKagiIdx);
                        continue;
                    }
                    // The reversal threshold is a percentage below the current high. For example,
                    // a high of 200 with 5 percent gives (100-5) * 200 / 100 = 190, so a close of
                    // 190 or less starts a down line.
                    if (closeData.numberAtIndex(i) <= (CONST_DOUBLE_HUNDRED - reverseOfPercent) * dataKagiHigh.numberAtIndex(lastKagiIdx) / 100) {
                        dataKagiLow.add(closeData.numberAtIndex(i));
                        // The new down line begins at the previous line's high and its date, so
                        // consecutive lines join at the turning point.
                        dataKagiHigh.add(dataKagiHigh.numberAtIndex(lastKagiIdx));
                        dataKagiLowDate.add(startDateData.numberAtIndex(i));
                        dataKagiHighDate.add(dataKagiHighDate.numberAtIndex(lastKagiIdx));
                        dataUpDownFlag.add(Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal());
                        
                        lastKagiIdx++;
                        continue;
                    }
                } else {
                    // A down line mirrors the up case: a lower close extends its low and date in
                    // place.
                    if (closeData.numberAtIndex(i) < dataKagiLow.numberAtIndex(lastKagiIdx)) {
                        dataKagiLow.updateAtIndex(closeData.numberAtIndex(i), lastKagiIdx);
                        dataKagiLowDate.updateAtIndex(startDateData.numberAtIndex(i), lastKagiIdx);
                        continue;
                    }
                    // For example, a low of 100 with 5 percent gives a threshold of 105. A close
                    // of at least 105 starts an up line from the old low, and closes between the
                    // low and that threshold change nothing.
                    if (closeData.numberAtIndex(i) >= (CONST_DOUBLE_HUNDRED + reverseOfPercent) * dataKagiLow.numberAtIndex(lastKagiIdx) / 100) {
                        dataKagiLow.add(dataKagiLow.numberAtIndex(lastKagiIdx));
                        dataKagiHigh.add(closeData.numberAtIndex(i));
                        dataKagiLowDate.add(dataKagiLowDate.numberAtIndex(lastKagiIdx));
                        dataKagiHighDate.add(startDateData.numberAtIndex(i));
                        dataUpDownFlag.add(Common.PriceUpDownKbnEnum.PRICE_UP.ordinal());
                        
                        lastKagiIdx++;
                        continue;
                    }
                }
			}
		}
	}
}
