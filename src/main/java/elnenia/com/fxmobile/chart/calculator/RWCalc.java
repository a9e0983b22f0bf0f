/*
 * Computes plain moving averages of both closes and volumes with one shared length, writing them
 * into two newly created series. calculate runs the volume average only if the close average
 * returned true. internalCalc skips leading bars until a value is zero or more, then keeps a
 * running total over a sliding window.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

public class RWCalc {
	private RWCalc() {
		// nothing
	}
	/**
	 * RW計算
	 * 
	 * @param techInfo
	 * @param chartData
	 * @param opType
	 */
	public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
		DataValue closeValue = chartData.getData("close");
		DataValue volumeValue = chartData.getData("volume");

		// データはない場合エラー
		if (closeValue == null || volumeValue == null) {
			return;
		}

		TechParam techParam = techInfo.getSubTechParam("sub_tech_name_rw");

		DataValue rw_close = chartData.newData("data_name_rw_close");
		DataValue rw_vol = chartData.newData("data_name_rw_volume");
		if ((rw_close == null) || (rw_vol == null)) {
			return;
		}

		// 計算
		int maLength = (int) techParam.getParamByIndex(0);
		if (!internalCalc(maLength, closeValue, rw_close)) {
			return;
		}
		internalCalc(maLength, volumeValue, rw_vol);
	}
	/**
	 * 内部計算
	 * 
	 * @param maLength
	 * @param sourceValue
	 * @param resultValue
	 * @return
	 */
	private static boolean internalCalc(int maLength, DataValue sourceValue, DataValue resultValue) {

		int size = sourceValue.size();
		int resultSize = resultValue.size();
		// 処理できない場合、戻る
		if ((size < resultSize) || (maLength <= 0)) {
			return false;
		}
		// 計算開始位置
		int startPos = Math.max(resultValue.size() - maLength + 1, 0);
		while (startPos < size) {
			// NaN and negative values fail this test and are skipped without a placeholder in the
			// result, so the first stored average belongs to source bar maStartPos.
			if (sourceValue.numberAtIndex(startPos) >= 0) {
				break;
			}
			startPos++;
		}
		// 1番目移動平均開始位置
		int maStartPos = startPos + maLength - 1;

		double total = 0, sampleData;

		while (startPos < size) {
			sampleData = sourceValue.numberAtIndex(startPos);
			if (Double.isNaN(sampleData)) {
				// A NaN inside the data counts as 0 in the total, and the matching subtraction
				// below is skipped for it, so the total stays consistent.
				sampleData = 0;
			}

			total += sampleData;

			if (startPos >= maStartPos) {
				// add to result
				resultValue.add(total / maLength);
				// remove value which first sum the total value
				if (!Double.isNaN(sourceValue.numberAtIndex(startPos - maLength + 1))) {
					total -= sourceValue.numberAtIndex(startPos - maLength + 1);
				}
			}
			startPos++;
		}
		return true;
	}
}
