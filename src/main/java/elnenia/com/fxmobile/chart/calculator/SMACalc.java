/*
 * Computes one simple moving average of closes for each configured sub-technical, each written to
 * the series named through Utility.getDataNameBySubTechName. calculate creates that series on
 * reset or fetches it otherwise, trims its last value on update and reads the length from the
 * first parameter. internalCalc keeps a running total and a count of NaN closes inside the window.
 */
package elnenia.com.fxmobile.chart.calculator;

import java.util.List;
import java.util.Map;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;
import elnenia.com.fxmobile.chart.dataManager.Utility;

public class SMACalc {
	private SMACalc() {
		// nothing
	}
	/**
	 * サブテクニカル計算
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

		Map<String, TechParam> subTechParams = techInfo.getSubTechParams();
		if (subTechParams.isEmpty()) {
			return;
		}
		for (String subName : subTechParams.keySet()) {
			DataValue result = null;
			if (opType == Common.OpTypeEnum.OP_RESET) {
				result = chartData.newData(Utility.getDataNameBySubTechName(subName));
			} else {
				result = chartData.getData(Utility.getDataNameBySubTechName(subName));
			}
			if (result == null) {
				// A missing series ends the whole method, so sub-technicals not yet visited are
				// not computed.
				return;
			}
			// updateの場合、最後のデータを削除
			if (opType == Common.OpTypeEnum.OP_UPDATE) {
				result.removeAtIndex(result.size() - 1);
			}
			// 計算
			TechParam techParam = subTechParams.get(subName);
			List<Double> params = techParam.getParamList();
			int maLength = params.get(0).intValue();
			internalCalc(maLength, closeValue, result);
		}

	}
	/**
	 * サブテクニカル計算
	 * 
	 * @param maLength
	 * @param closeValue
	 * @param resultValue
	 * @return
	 */
	private static boolean internalCalc(int maLength, DataValue closeValue, DataValue resultValue) {
		// 処理できない場合、戻る
		if ((closeValue.size() - resultValue.size()) <= 0) {
			return false;
		}
		// 計算開始位置
		int startPos = Math.max(resultValue.size() - maLength + 1, 0);
		while (startPos < closeValue.size()) {
			if (!Double.isNaN(closeValue.numberAtIndex(startPos))) {
				break;
			}
			resultValue.add(Double.NaN);
			startPos++;

		}
		// 1番目移動平均開始位置
		double total = 0;
		int missingCount = 0;
		int maStartPos = startPos + maLength - 1;

		// 計算
		while (startPos < closeValue.size()) {
			double close = closeValue.numberAtIndex(startPos);
			if (Double.isNaN(close)) {
				missingCount++;
			} else {
				total += close;
			}
			if (startPos < maStartPos) {
				// Warm-up bars get NaN only past the end of the stored results, so computing them
				// again on update adds no duplicates.
				if (startPos > (resultValue.size() - 1)) {
					resultValue.add(Double.NaN);
				}
			} else {
				// add to result
				resultValue.add(missingCount > 0 ? Double.NaN : total / maLength);

				// remove value which first sum the total value
				double first = closeValue.numberAtIndex(startPos - maLength + 1);
				if (Double.isNaN(first)) {
					missingCount--;
				} else {
					total -= first;
				}
			}
			startPos++;
		}
		return true;
	}
}
