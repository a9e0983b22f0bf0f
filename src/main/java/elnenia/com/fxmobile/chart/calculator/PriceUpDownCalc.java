/*
 * Classifies each bar as rising or falling from its open and close, and stores the ordinal of the
 * class as a double for each bar. calculate checks the inputs and picks the output series for the
 * op type. internalCalc then appends values from the end of that series. When a bar's open equals
 * its close, the class comes from the previous close, or is carried over from the bar before.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;

public class PriceUpDownCalc {
	private PriceUpDownCalc() {
		// nothing
	}
	/**
	 * PriceUpDown計算
	 * 
	 * @param techInfo
	 * @param chartData
	 * @param opType
	 */
	public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
		if (chartData == null) {
			return;
		}
		DataValue closeValue = chartData.getData("close");
		DataValue openValue = chartData.getData("open");
		// 始値または終値データはない場合エラー
		if ((closeValue == null) || (openValue == null)) {
			return;
		}
		// サイズを比較して、同じではないの場合エラー
		if (closeValue.size() != openValue.size()) {
			return;
		}
		DataValue pricrUpDownValue = null;
		// Only OP_RESET and OP_UPDATE yield an output series; any other op type leaves it null and
		// the method returns.
		if (opType == Common.OpTypeEnum.OP_RESET) {
			pricrUpDownValue = chartData.newData("data_name_up_down");
		} else if (opType == Common.OpTypeEnum.OP_UPDATE) {
			pricrUpDownValue = chartData.getData("data_name_up_down");
		}
		if (pricrUpDownValue == null) {
			return;
		}
		// updateの場合、最後のデータを削除
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			// Dropping the last stored value makes internalCalc compute the newest bar again,
			// since that bar may have changed since the previous run.
			pricrUpDownValue.removeAtIndex(pricrUpDownValue.size() - 1);
		}
		// 計算
		internalCalc(closeValue, openValue, pricrUpDownValue);
	}
	/**
	 * 計算
	 * 
	 * @param closeValue
	 * @param openValue
	 * @param resultValue
	 */
	private static void internalCalc(DataValue closeValue, DataValue openValue, DataValue resultValue) {
		// 上昇チェック
		double preValue = (double) Common.PriceUpDownKbnEnum.PRICE_UP.ordinal();

		// 開始位置を計算
		int startPos = Math.max(resultValue.size(), 0);
		// 既存データ取得
		if (resultValue.size() > 0) {
			// On update, the class carried into the loop is the last kept value. With an empty
			// series it stays PRICE_UP, which a first bar whose open equals its close then
			// inherits.
			preValue = resultValue.numberAtIndex(startPos - 1);
		}

		for (int i = startPos; i < closeValue.size(); i++) {
			// Nan判断
			if (Double.isNaN(openValue.numberAtIndex(i)) || Double.isNaN(closeValue.numberAtIndex(i))) {
				// A NaN bar leaves preValue unchanged, so the class carried past the gap comes
				// from the last valid bar.
				resultValue.add(Double.NaN);
			} else if (closeValue.numberAtIndex(i) == openValue.numberAtIndex(i)) {
				// 1。終値と始値が同じ場合、変わらず
				// 2。終値が前の終値より安ければ、下降
				// 3。終値が前の終値と同じの場合、上のまま変わらず
				// 4。終値が前の終値より高ければ、上昇
				if (i > 0) {
					if (Double.isNaN(closeValue.numberAtIndex(i - 1))) {
						resultValue.add(Double.NaN);
						continue;
					} else if (closeValue.numberAtIndex(i) < closeValue.numberAtIndex(i - 1)) {
						preValue = Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal();
					} else if (closeValue.numberAtIndex(i) == closeValue.numberAtIndex(i - 1)) {
						// Equal consecutive closes keep the carried class; for example, closes 1.2
						// then 1.2 with open 1.2 repeat whatever the bar before produced.
						preValue = preValue;
					} else {
						preValue = Common.PriceUpDownKbnEnum.PRICE_UP.ordinal();
					}
				}
			} else if (closeValue.numberAtIndex(i) < openValue.numberAtIndex(i)) {
				// 始値より終値が低い場合、下降する
				preValue = Common.PriceUpDownKbnEnum.PRICE_DOWN.ordinal();
			} else {
				// 始値より終値が高い場合、上昇する
				preValue = Common.PriceUpDownKbnEnum.PRICE_UP.ordinal();
			}
			// 値追加、preValue更新
			resultValue.add(preValue);
		}
	}
}
