/*
 * Computes two ratio lines from open, high, low and close. A is the strong-energy sum over the
 * weak-energy sum and B is the strong-popularity sum over the weak-popularity sum, each times 100,
 * over a period read from the A ratio sub-tech parameter. calculate creates the output series on
 * OP_RESET, or fetches them and drops their last value on OP_UPDATE. internalCalc then appends
 * values only for bars not yet covered, using window sums from CalculatorUtil.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;

public class ABRatioCalc {
	
	private ABRatioCalc(){}

	public static void calculate(TechInfo techInfo,ChartData data, Common.OpTypeEnum type) {
		if (data == null)
			return;
		DataValue dvClose = data.getData("close");
		DataValue dvHigh = data.getData("high");
		DataValue dvLow = data.getData("low");
		DataValue dvOpen = data.getData("open");
		if (dvClose == null || dvHigh == null
				|| dvLow == null || dvOpen == null) {
			return;
		}
		DataValue dvA = null;
		DataValue dvB = null;
		if (type==Common.OpTypeEnum.OP_RESET) {
			dvA = data.newData("data_name_a_ratio");
			dvB = data.newData("data_name_b_ratio");
		} else if (type==Common.OpTypeEnum.OP_UPDATE) {
			dvA = data.getData("data_name_a_ratio");
			dvB = data.getData("data_name_b_ratio");
		}
		// Any other op type, or a missing series on update, leaves nothing to do. On update the
		// last value is removed so the newest bar is computed again.
		if (dvA == null || dvB == null) {
			return;
		} else if (type==Common.OpTypeEnum.OP_UPDATE) {
			dvA.removeAtIndex(dvA.size() - 1);
			dvB.removeAtIndex(dvB.size() - 1);
		}
		internalCalc(
				(int) techInfo.getSubTechParam("sub_tech_name_a_ratio").getParamByIndex(0),
				dvOpen, dvClose, dvHigh, dvLow, dvA, dvB);
	}
	
	private static void internalCalc(int param, DataValue dvOpen, DataValue dvClose,
			DataValue dvHigh, DataValue dvLow, DataValue dvA, DataValue dvB) {
		int nCloseCount = dvClose.size();
		// The output length counts the bars already done. Only indices from there to the last
		// close are appended.
		int nPreCount = dvA.size();
		if (nCloseCount <= nPreCount)
			return;
		// Sums start param - 1 bars before the first new bar so its window is complete. For
		// example, param 26 with 100 values done gives a first index of 75, and with 101 closes
		// the loop computes only index 100.
		int nFirstIndex = Math.max(nPreCount - param + 1, 0);
		double[] sumStrongE = CalculatorUtil.sumStrongEnergyData(param, dvHigh,
				dvOpen, nFirstIndex);
		double[] sumWeakE = CalculatorUtil.sumWeakEnergyData(param, dvOpen,
				dvLow, nFirstIndex);
		double[] sumStrongP = CalculatorUtil.sumStrongPopularityData(param,
				dvHigh, dvClose, nFirstIndex);
		double[] sumWeakP = CalculatorUtil.sumWeakPopularityData(param,
				dvClose, dvLow, nFirstIndex);

		if (sumStrongE == null || sumWeakE == null || sumStrongP == null
				|| sumWeakP == null)
			return;

		// an undefined or zero denominator yields 0
		for (int i = nPreCount; i < nCloseCount; i++) {
			double dA = 0;
			double dB = 0;

			if (Double.isNaN(sumStrongE[i]) || Double.isNaN(sumWeakE[i])
					|| sumWeakE[i] == 0) {
			} else {
				dA = sumStrongE[i] / sumWeakE[i] * 100;
			}
			dvA.add(dA);

			if (Double.isNaN(sumStrongP[i]) || Double.isNaN(sumWeakP[i])
					|| sumWeakP[i] == 0) {
			} else {
				dB = sumStrongP[i] / sumWeakP[i] * 100;
			}
			dvB.add(dB);
		}


	}
}
