/*
 * Computes, for each bar, the percentage of bars in the trailing period whose close rose above the
 * previous close. calculate picks or creates the output series, trims its last value on update and
 * reads the period from the first sub-technical parameter. internalCalc flags rising bars and pads
 * NaN for leading gaps. It then keeps a running count of the flags over a sliding window.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

public class PsychologicalCalc {
	private PsychologicalCalc() {
		// nothing
	}
	/**
	 * Psychological計算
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

		// 終値データはない場合エラー
		if (closeValue == null) {
			return;
		}

		DataValue result = null;
		if (opType == Common.OpTypeEnum.OP_RESET) {
			result = chartData.newData("data_name_psychological");
		} else if (opType == Common.OpTypeEnum.OP_UPDATE) {
			result = chartData.getData("data_name_psychological");
		}
		if (result == null) {
			return;
		}
		// updateの場合、最後のデータを削除
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			result.removeAtIndex(result.size() - 1);
		}

		TechParam techParam = techInfo.getSubTechParam("sub_tech_name_psychological");
		// 計算
		int startPos = (int) techParam.getParamByIndex(0);
		internalCalc(startPos, closeValue, result);
	}
	/**
	 * 心理度の計算
	 * 
	 * @param startPos
	 * @param closeValue
	 * @param resultValue
	 */
	private static void internalCalc(int startPos, DataValue closeValue, DataValue resultValue) {
		int size = closeValue.size();
		int resultSize = resultValue.size();

		int iStartPos;
		double[] check = new double[size]; // 上昇すれば、1を差し込み
		double psychologicalValue;
		double sum = -1;

		if ((size <= resultSize) || (startPos <= 0)) {
			return;
		}

		// The first window to compute starts period minus one bars before the first missing
		// result, so only flags from there on are needed; earlier flags stay zero and are not
		// read.
		iStartPos = Math.max(resultSize - startPos + 1, 0);
		
		// 初期化
		for (int i = 0; i < size; i++) {
			if (i < iStartPos) {
				check[i] = 0;
				continue; // ここでは計算しない
			}
			// A bar counts as rising only when both it and the previous close are numbers, so NaN
			// bars and the first bar add nothing to the count.
			if ((i != 0) && !Double.isNaN(closeValue.numberAtIndex(i - 1))
					&& !Double.isNaN(closeValue.numberAtIndex(i))) {
				// 上昇判断
				if (closeValue.numberAtIndex(i) > closeValue.numberAtIndex(i - 1)) {
					check[i] = 1;
				} else {
					check[i] = 0;
				}
			} else {
				check[i] = 0;
			}
		}

		// startPos期間のデータがある位置から
		while (iStartPos < size) {
			// Leading NaN closes add NaN entries for bars not yet in the result; the main loop
			// below continues after them.
			if (Double.isNaN(closeValue.numberAtIndex(iStartPos))) {
				if (iStartPos >= resultSize) {
					resultValue.add(Double.NaN);
				}
			} else {
				break;
			}
			iStartPos++;
		}
		// 各サイクルごとに計算
		for (int i = resultValue.size(), j, k; i < size; i++) {
			k = i - startPos;
			// Until i reaches period minus one there is no full window, and the bar gets NaN.
			if (k + 1 < 0) {
				resultValue.add(Double.NaN);
				continue;
			}
			if (sum == -1) {
				sum = 0;
				for (j = k + 1; j <= i; j++) {
					sum += check[j];
				}
			} else {
				// Sliding step: check[k] is the bar leaving the window and check[i] the bar
				// entering it.
				sum = sum - check[k] + check[i];
			}
			// 心理度計算
			psychologicalValue = sum / startPos * 100;
			resultValue.add(psychologicalValue);
		}
	}
}
