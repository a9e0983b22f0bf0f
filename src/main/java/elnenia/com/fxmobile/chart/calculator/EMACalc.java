/*
 * Computes one exponential moving average series of closing prices for each sub-technical
 * configured in the TechInfo. Each entry in the sub-technical map supplies the output series name
 * through Utility and the period as its first parameter. On OP_RESET a fresh series is created for
 * each entry. Otherwise the existing series is fetched, and when the mode is OP_UPDATE its last
 * value is dropped so that CalculatorUtil.calcEMA appends a fresh value in its place.
 */
package elnenia.com.fxmobile.chart.calculator;

import java.util.Iterator;
import java.util.Map;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;
import elnenia.com.fxmobile.chart.dataManager.Utility;

/**
 * 指数平滑移動平均線 の計算処理クラス
 * 
 *
 */
public class EMACalc {
	
	/**
	 * コンストラクタ
	 */
	private EMACalc() {
	}
	
     /*********************************************************************
     * ＥＭＡ計算
     * 【PROC】
     * (01) パラメータ（ＥＭＡの計算に必要とする全ての外部パラメータ）の取得
     * (03.1) ＥＭＡ値の計算
     *     (03.1.01) サブテクニカル（ＥＭＡ）ごとに、パラメータ（Ｎ値）を取得、
     *     (03.1.02) 公式－EMA(n)に基づき、外部パラメータ（Ｎ値）に基づき、係数Ｋの計算
     *     (03.1.03) 一個ＳＭＡ値の計算、且つ、パラメータ（Ｎ値）期間内のデータの終値データを取得
     *     (03.1.04) ＥＭＡ計算公式により、ＥＭＡ値データの計算・取得
     ********************************************************************/
	public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
		
		/******************************************************************************************/
		/*** (01) パラメータ（ＥＭＡの計算に必要とする全ての外部パラメータ）の取得                    */
		/******************************************************************************************/
		//////////////////////////////////
        // (01.01) 関連客データを取得する。
        ////////////////////////////////
		if (chartData == null) {
			return;
		}
		DataValue dataClose = chartData.getData("close");
		if (dataClose == null) {
			return;
		}
		
		//////////////////////////////
        // (01.02) テクニカル情報の取得
        ////////////////////////////
		Map<String, TechParam> mapSubTechParams = techInfo.getSubTechParams();
		// With no sub-technicals configured there is nothing to compute, so no series is created.
		if (mapSubTechParams.isEmpty() ) {
			return;
		}
		String sSubTechName = null;
		DataValue dataEma = null; //＃ＥＭＡデータ
		for (Iterator<String> iterator = mapSubTechParams.keySet().iterator(); iterator.hasNext(); ) {
			sSubTechName = iterator.next();

			if (opType == Common.OpTypeEnum.OP_RESET) { //操作種別＝ Common.OP_RESET：データ追加
				dataEma = chartData.newData(Utility.getDataNameBySubTechName(sSubTechName));
			} else {
				dataEma = chartData.getData(Utility.getDataNameBySubTechName(sSubTechName));  //＃ＥＭＡデータ
			}
			
			// A missing or uncreatable series skips only this sub-technical, and the loop goes on
			// with the others.
			if (dataEma == null) {
				continue;
			}
			
			//////////////////////////////////
	        // (01.03) 最後データを削除する。
	        ////////////////////////////////
			if (opType == Common.OpTypeEnum.OP_UPDATE) {
				// Removing the last value leaves the series one shorter than the close data, so
				// calcEMA recomputes only the bar that changed.
				dataEma.removeAtIndex(dataEma.size() - 1);
			}
			
			//////////////////////////////////////
			// (02) EMAデータの計算
			// 
			/////////////////////////////////////
			TechParam techParam = mapSubTechParams.get(sSubTechName);
			// The period parameter is cast to int, so a fractional value such as 12.7 becomes 12.
			CalculatorUtil.calcEMA((int)techParam.getParamByIndex(0), dataClose, dataEma);
		}
		
		return;
	}
}
