/*
 * Builds the momentum series from closes by passing the period, the close data and the output
 * series to CalculatorUtil.calcMinusClose. On reset the series is created anew. On update the
 * stored series is reused and its last point is removed first, so the newest bar is recomputed.
 * Any other op type returns without doing any work.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

public class MomentumCalc {
    private MomentumCalc() {
    }

    public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
        if (chartData == null) {
            return;
        }

        DataValue dataClose = chartData.getData("close");
        if (dataClose == null) {
            return;
        }

        DataValue dataMomentum = null;
        if (opType == Common.OpTypeEnum.OP_RESET) {
            dataMomentum = chartData.newData("data_name_momentum");
        } else if (opType == Common.OpTypeEnum.OP_UPDATE) {
            dataMomentum = chartData.getData("data_name_momentum");
        }

        if (dataMomentum == null) {
            return;
        }
        if (opType == Common.OpTypeEnum.OP_UPDATE) {
            dataMomentum.removeAtIndex(dataMomentum.size() - 1);
        }

        // パラメータリストの取得
        TechParam techParam = techInfo.getSubTechParam("sub_tech_name_momentum");
        // The period is parameter 0, truncated to int.
        CalculatorUtil.calcMinusClose((int) techParam.getParamByIndex(0), dataClose, dataMomentum);
    }
}
