/*
 * Builds Bollinger bands from close prices: a simple moving average plus two pairs of upper and
 * lower bands at the average plus and minus a multiple of the standard deviation. calculate
 * creates the five output series on OP_RESET or fetches them on OP_UPDATE, and drops the last
 * value of each. It then computes the average with CalculatorUtil.calcSMA and, only when that
 * succeeds, appends band values for bars not yet covered. The SMA period also sets the
 * standard-deviation window.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

public class BollingerBandsCalc {
	
	
	private BollingerBandsCalc(){}
	
	/**
	 * Package-private, so only callers in this package can run it.
	 */
	static void calculate(TechInfo techInfo,ChartData data, Common.OpTypeEnum type) {
		if (data == null)
			return;
		DataValue dvClose = data.getData("close");
		if (dvClose == null)
			return;
		DataValue dvSMA = null;
		DataValue dvUpperBand1 = null;
		DataValue dvDownBand1 = null;
		DataValue dvUpperBand2 = null;
		DataValue dvDownBand2 = null;
		if (type==Common.OpTypeEnum.OP_RESET) {
			dvSMA = data.newData("data_name_bollingerband");
			dvUpperBand1 = data.newData("data_name_up_bollingerband_1");
			dvDownBand1 = data.newData("data_name_down_bollingerband_1");
			dvUpperBand2 = data.newData("data_name_up_bollingerband_2");
			dvDownBand2 = data.newData("data_name_down_bollingerband_2");
		} else if (type==Common.OpTypeEnum.OP_UPDATE) {
			dvSMA = data.getData("data_name_bollingerband");
			dvUpperBand1 = data.getData("data_name_up_bollingerband_1");
			dvDownBand1 = data.getData("data_name_down_bollingerband_1");
			dvUpperBand2 = data.getData("data_name_up_bollingerband_2");
			dvDownBand2 = data.getData("data_name_down_bollingerband_2");
		}

		if (dvSMA == null || dvUpperBand1==null || dvDownBand1==null
				|| dvUpperBand2==null || dvDownBand2==null) {
			return;
		} else {
			dvSMA.removeAtIndex(dvSMA.size() - 1);
			dvUpperBand1.removeAtIndex(dvUpperBand1.size() - 1);
			dvDownBand1.removeAtIndex(dvDownBand1.size() - 1);
			dvUpperBand2.removeAtIndex(dvUpperBand2.size() - 1);
			dvDownBand2.removeAtIndex(dvDownBand2.size() - 1);
		}
		// Only the first value of each parameter is used: the SMA period and the two deviation
		// multipliers.
		TechParam smaTeParam=techInfo.getSubTechParam("sub_tech_name_bollingerband_sma");
		TechParam upTeParam=techInfo.getSubTechParam("sub_tech_name_up_bollingerband");
		TechParam downTeParam=techInfo.getSubTechParam("sub_tech_name_down_bollingerband");
		if (CalculatorUtil.calcSMA(
				(int) smaTeParam.getParamByIndex(0), dvClose, dvSMA)) {
			internalUpDownBandCalc(
					(int) smaTeParam.getParamByIndex(0),
					(int) upTeParam.getParamByIndex(0),
					(int) downTeParam.getParamByIndex(0),
					dvClose, dvSMA,
					dvUpperBand1, dvDownBand1,dvUpperBand2, dvDownBand2);
		}
		
	}
	
	private static boolean internalUpDownBandCalc(int frameSMA,int frameUp, int frameDown,
			DataValue dvClose, DataValue dvSMA, DataValue dvUpperBand1, DataValue dvDownBand1,DataValue dvUpperBand2, DataValue dvDownBand2) {

		int nCloseCount = dvClose.size();
		// Progress is tracked by the first upper band. All four band series get one value per bar
		// in the loop below, so they stay the same length.
		int nPreCount = dvUpperBand1.size();
		if (nCloseCount <= nPreCount)
			return false;
		// The deviation window starts frameSMA - 1 bars before the first new bar. For frameSMA 20
		// with 50 bars done, it starts at index 31.
		int nFirstIndex = Math.max(nPreCount - frameSMA + 1, 0);

		DataValue dvSD = CalculatorUtil.calcSD(frameSMA, dvClose, dvSMA,
				nFirstIndex);
		if (dvSD == null)
			return false;

		// band 1 uses the first multiplier of the standard deviation, band 2 the second
		for (int i = nPreCount; i < nCloseCount; i++) {
			// Bars where the average or deviation is not yet defined get NaN in all four bands,
			// which keeps them aligned by index with the closes.
			if (Double.isNaN(dvSMA.numberAtIndex(i))
					|| Double.isNaN(dvSD.numberAtIndex(i))) {
				dvUpperBand1.add(Double.NaN);
				dvDownBand1.add(Double.NaN);
				dvUpperBand2.add(Double.NaN);
				dvDownBand2.add(Double.NaN);
			} else {
				
				// Example: SMA 1.2000, SD 0.0010 and multiplier 2 give 1.2020 above and 1.1980
				// below.
				dvUpperBand1.add(dvSMA.numberAtIndex(i)+frameUp*dvSD.numberAtIndex(i));
				dvDownBand1.add(dvSMA.numberAtIndex(i)-frameUp*dvSD.numberAtIndex(i));

				dvUpperBand2.add(dvSMA.numberAtIndex(i)+frameDown*dvSD.numberAtIndex(i));
				dvDownBand2.add(dvSMA.numberAtIndex(i)-frameDown*dvSD.numberAtIndex(i));
			}
		}

		return true;
	}
}
