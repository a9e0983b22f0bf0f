/*
 * Computes the Commodity Channel Index from high, low and close over a period read from the CCI
 * sub-tech parameter. calculate creates the output series on OP_RESET, or fetches it and drops its
 * last value on OP_UPDATE. internalCalc then gets the moving average and mean deviation from
 * CalculatorUtil and appends one CCI value for each bar not yet covered.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;

public class CCICalc {
	
	/**
	 * The usual CCI scaling constant, which puts most values between -100 and 100.
	 */
	private static final double CONST_CCI_PARAM = 0.015;
	
	private CCICalc(){}

	public static void calculate(TechInfo techInfo,ChartData data, Common.OpTypeEnum type) {
		if (data == null)
			return;
		DataValue dvClose = data.getData("close");
		DataValue dvHigh = data.getData("high");
		DataValue dvLow = data.getData("low");
		if (dvClose == null || dvHigh == null
				|| dvLow == null) {
			return;
		}
		DataValue dvCCI = null;
		if (type==Common.OpTypeEnum.OP_RESET) {
			dvCCI = data.newData("data_name_cci");
		} else if (type==Common.OpTypeEnum.OP_UPDATE) {
			dvCCI = data.getData("data_name_cci");
		}
		if (dvCCI == null) {
			return;
		} else if (type==Common.OpTypeEnum.OP_UPDATE) {
			dvCCI.removeAtIndex(dvCCI.size() - 1);
		}
		internalCalc(
				(int) techInfo.getSubTechParam("sub_tech_name_cci").getParamByIndex(0),
				dvClose, dvHigh, dvLow, dvCCI);
	}
	
	private static void internalCalc(int param, DataValue dvClose,
			DataValue dvHigh, DataValue dvLow, DataValue dvCCI) {
		int nCloseCount = dvClose.size();
		// The output length counts the bars already done. Only later bars are computed.
		int nPreCount = dvCCI.size();
		if (nCloseCount <= nPreCount)
			return;
		// Windows begin param - 1 bars before the first new bar, so the average and deviation for
		// that bar are complete.
		int nFirstIndex = Math.max(nPreCount - param + 1, 0);

		DataValue dvMA = CalculatorUtil.calcMaData(param, dvHigh, dvLow,
				dvClose, nFirstIndex);
		if (dvMA == null)
			return;
		DataValue dvMD = CalculatorUtil.calcMdData(param, dvHigh, dvLow,
				dvClose, dvMA, nFirstIndex);
		if (dvMD == null)
			return;

		double dHigh = 0;
		double dLow = 0;
		double dClose = 0;
		double dCalc = 0;
		// CCI = (typical price - MA) / (0.015 * mean deviation), 0 when undefined
		for (int i = nPreCount; i < nCloseCount; i++) {
			if (Double.isNaN(dvHigh.numberAtIndex(i))
					|| Double.isNaN(dvLow.numberAtIndex(i))
					|| Double.isNaN(dvClose.numberAtIndex(i))
					|| Double.isNaN(dvMA.numberAtIndex(i))
					|| Double.isNaN(dvMD.numberAtIndex(i))
					|| dvMD.numberAtIndex(i) == 0) {
				dvCCI.add(0.0);
			} else {
				dHigh = dvHigh.numberAtIndex(i);
				dLow = dvLow.numberAtIndex(i);
				dClose = dvClose.numberAtIndex(i);
				// Example: high 1.21, low 1.19 and close 1.20 give a typical price of 1.20. With
				// MA 1.195 and deviation 0.002, the CCI is 0.005 / 0.00003, about 166.7.
				dCalc = (dHigh + dLow + dClose) / 3;
				dvCCI.add((dCalc - dvMA.numberAtIndex(i))
						/ (CONST_CCI_PARAM * dvMD.numberAtIndex(i)));
			}
		}
	}
}
