/*
 * Prepares the close series and the ROC output series, then passes the work to
 * CalculatorUtil.calcDiviseClose with the period from the first sub-technical parameter. On reset
 * the output series is created anew. On update the existing series is fetched and its last value
 * removed, so the newest bar is computed again.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

public class ROCCalc {
	private ROCCalc() {
		// nothing
	}
	/**
	 * ROC計算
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
			result = chartData.newData("data_name_roc");
		} else if (opType == Common.OpTypeEnum.OP_UPDATE) {
			result = chartData.getData("data_name_roc");
		}
		if (result == null) {
			return;
		}
		// updateの場合、最後のデータを削除
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			result.removeAtIndex(result.size() - 1);
		}

		TechParam techParam = techInfo.getSubTechParam("sub_tech_name_roc");
		// 計算
		int startPos = (int) techParam.getParamByIndex(0);
		CalculatorUtil.calcDiviseClose(startPos, closeValue, result);
	}
}
