/*
 * Computes each close's percentage deviation from its simple moving average, ((close - SMA) / SMA)
 * x 100, into the named deviation series. calculate creates the series on reset and otherwise
 * reuses the stored one, removing its last point on update. internalCalc then appends points from
 * the series' current length, padding leading NaN closes first and reading SMA values from a
 * helper array.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

public class MAERCalc {
    private MAERCalc() {
    }

    public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
        if (chartData == null) {
            return;
        }

        DataValue dataClose = chartData.getData("close");
        if (dataClose == null) {
            return;
        }

        TechParam techParamMAER = techInfo.getSubTechParams().get("sub_tech_name_maer");
        DataValue dataMAER = null;
        if (opType == Common.OpTypeEnum.OP_RESET) {
            dataMAER = chartData.newData("data_name_maer");
        } else {
            dataMAER = chartData.getData("data_name_maer");
        }

        if (dataMAER == null) {
            return;
        }
        if (opType == Common.OpTypeEnum.OP_UPDATE) {
            dataMAER.removeAtIndex(dataMAER.size() - 1);
        }

        // Parameter 0 is read as a double and truncated to the integer period.
        double param = (double) techParamMAER.getParamList().get(0);
        internalCalc((int) param, dataClose, dataMAER);
    }

    private static void internalCalc(int param, DataValue dataClose, DataValue dataMAER) {
        if (dataClose.size() - dataMAER.size() <= 0) {
            return;
        }

        // Starts the SMA param - 1 points before the first missing index so that index has a full
        // window. For example, 50 stored points and period 25 give 26, and the start is clamped to
        // 0 near the beginning.
        int startIndex = Math.max(dataMAER.size() - param + 1, 0);

        // 先頭の無効データにはNaNを追加
        for (int i = startIndex; i < dataClose.size(); i++) {
            double val = dataClose.numberAtIndex(i);
            if (Double.isNaN(val)) {
                dataMAER.add(Double.NaN);
            } else {
                // Stops at the first valid close, so only a leading run of NaN closes is padded.
                break;
            }
        }

        // SMAを取得
        double[] dataSMA = CalculatorUtil.evalSMAData(param, dataClose, startIndex);
        if (dataSMA == null) {
            return;
        }

        // dataSMA[i] is read alongside close i, and the loop resumes after any points that were
        // already stored or just padded.
        for (int i = dataMAER.size(); i < dataSMA.length; ++i) {
            double valSMA = dataSMA[i];

            // 乖離率を計算
            double valMAER = ((dataClose.numberAtIndex(i) - valSMA) / valSMA) * 100.0;
            dataMAER.add(valMAER);
        }
    }
}
