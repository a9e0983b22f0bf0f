/*
 * Computes the MACD line as the short EMA minus the long EMA of the close series, then a signal
 * line as an SMA of that MACD line, and stores both as named series in the chart data. calculate
 * creates the series on reset or reuses them on update, where it drops the last point of each so
 * that point is recomputed. The signal step runs only when internalMACDCalc reports that it
 * appended MACD points.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

public class MACDCalc {
    private MACDCalc() {
    }

    public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
        if (chartData == null) {
            return;
        }

        DataValue closeData = chartData.getData("close");
        if (closeData == null) {
            return;
        }

        DataValue dataMACD = null;
        DataValue dataSignal = null;
        // Any other op type leaves both series null, so the null check below returns without
        // computing.
        if (opType == Common.OpTypeEnum.OP_RESET) {
            dataMACD = chartData.newData("data_name_macd");
            dataSignal = chartData.newData("data_name_macd_signal");
        } else if (opType == Common.OpTypeEnum.OP_UPDATE) {
            dataMACD = chartData.getData("data_name_macd");
            dataSignal = chartData.getData("data_name_macd_signal");
        }

        if (dataMACD == null || dataSignal == null) {
            return;
        }

        // For example, with 100 closes and 100 stored MACD points, the MACD series drops to 99 and
        // internalMACDCalc appends index 99 again from the latest close.
        if (opType == Common.OpTypeEnum.OP_UPDATE) {
            dataMACD.removeAtIndex(dataMACD.size() - 1);
            dataSignal.removeAtIndex(dataSignal.size() - 1);
        }

        TechParam techParamMACD = techInfo.getSubTechParam("sub_tech_name_macd");
        TechParam techParamSignal = techInfo.getSubTechParam("sub_tech_name_macd_signal");

        // Parameter 0 is the short period and parameter 1 the long one, both truncated to int.
        int periodShort = (int) techParamMACD.getParamByIndex(0);
        int periodLong = (int) techParamMACD.getParamByIndex(1);

        boolean isCalc = internalMACDCalc(periodShort, periodLong, closeData, dataMACD);
        if (isCalc) {
            CalculatorUtil.calcSMA((int) techParamSignal.getParamByIndex(0), dataMACD, dataSignal);
        }
    }

    // 内部の計算処理
    private static boolean internalMACDCalc(int periodShort, int periodLong, DataValue closeData, DataValue dataMACD) {
        int closeSize = closeData.size();
        int macdSize = dataMACD.size();
        // Returns false when every close already has a MACD point or when a period is not
        // positive.
        if (closeSize <= macdSize || periodShort <= 0 || periodLong <= 0) {
            return false;
        }

        // Both EMAs are computed over the whole close series into temporary holders, and only the
        // indices from macdSize onward are copied out.
        DataValue dataShort = new DataValue();
        if (!CalculatorUtil.calcEMA(periodShort, closeData, dataShort)) {
            return false;
        }
        DataValue dataLong = new DataValue();
        if (!CalculatorUtil.calcEMA(periodLong, closeData, dataLong)) {
            return false;
        }

        int shortSize = dataShort.size();
        int longSize = dataLong.size();
        if (shortSize != longSize) {
            return false;
        }

        for (int i = macdSize; i < shortSize; ++i) {
            double valShort = dataShort.numberAtIndex(i);
            double valLong = dataLong.numberAtIndex(i);

            // A NaN in either EMA gives NaN at that index, so each EMA index yields exactly one
            // MACD point.
            if (!Double.isNaN(valShort) && !Double.isNaN(valLong)) {
                dataMACD.add(valShort - valLong);
            } else {
                dataMACD.add(Double.NaN);
            }
        }

        return true;
    }
}
