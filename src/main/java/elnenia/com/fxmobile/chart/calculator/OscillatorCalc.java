/*
 * Computes a %R-style oscillator: for each bar, (highest high - close) / (highest high - lowest
 * low) x 100 over the period window. calculate needs close, high and low, and creates the output
 * series on reset or reuses it on update after removing its last point. internalCalc then appends
 * one value per close from the series' current length, using highest and lowest arrays from the
 * helpers.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

public class OscillatorCalc {
    private OscillatorCalc() {
    }

    public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
        if (chartData == null) {
            return;
        }

        DataValue dataClose = chartData.getData("close");
        DataValue dataHigh = chartData.getData("high");
        DataValue dataLow = chartData.getData("low");

        if (dataClose == null || dataHigh == null || dataLow == null) {
            return;
        }

        DataValue dataOscillator = null;
        if (opType == Common.OpTypeEnum.OP_RESET) {
            dataOscillator = chartData.newData("data_name_oscillator");
        } else if (opType == Common.OpTypeEnum.OP_UPDATE) {
            dataOscillator = chartData.getData("data_name_oscillator");
        }

        if (dataOscillator == null) {
            return;
        }
        if (opType == Common.OpTypeEnum.OP_UPDATE) {
            dataOscillator.removeAtIndex(dataOscillator.size() - 1);
        }

        TechParam techParamOscillator = techInfo.getSubTechParam("sub_tech_name_oscillator");
        int param = (int) techParamOscillator.getParamByIndex(0);

        internalCalc(param, dataClose, dataHigh, dataLow, dataOscillator);
    }

    private static void internalCalc(int param, DataValue dataClose, DataValue dataHigh, DataValue dataLow, DataValue dataOscillator) {
        int closeSize = dataClose.size();
        int startIndex = dataOscillator.size();
        if (closeSize <= startIndex) {
            return;
        }

        // The helpers start param - 1 points before the first new index so that index has a full
        // window; for example, 30 stored points and period 14 give 17.
        int calcStartIndex = Math.max(startIndex - param + 1, 0);
        double[] valueHigh = CalculatorUtil.calcHighest(param, dataHigh, calcStartIndex);
        double[] valueLow = CalculatorUtil.calcLowest(param, dataLow, calcStartIndex);

        if (valueHigh == null || valueLow == null) {
            return;
        }

        // データの取得
        for (int i = startIndex; i < closeSize; ++i) {
            double valClose = dataClose.numberAtIndex(i);
            // Missing inputs, and a flat range that would divide by zero, write 0.0 instead of
            // NaN, so every close still gets exactly one point.
            if (Double.isNaN(valClose) || Double.isNaN(valueHigh[i]) || Double.isNaN(valueLow[i]) || valueHigh[i] == valueLow[i]) {
                dataOscillator.add(0.0);
                continue;
            }

            // %Rを計算
            double valOscillator = ((valueHigh[i] - valClose) / (valueHigh[i] - valueLow[i])) * 100.0;
            dataOscillator.add(valOscillator);
        }
    }
}
