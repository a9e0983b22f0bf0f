/*
 * Computes the five Ichimoku lines from the high, low and close series. The conversion and base
 * lines are each the midpoint of the highest high and lowest low over their own period. Leading
 * span 1 averages those two lines, and leading span 2 takes the high-low midpoint over twice its
 * period. On OP_RESET both leading spans get param-1 leading NaNs, which shift them forward in
 * time. The lagging span copies close values starting param-1 bars later, which shifts it back.
 * The steps must run in this order, because span 1 reads the conversion and base values appended
 * just before it.
 */
package elnenia.com.fxmobile.chart.calculator;

import java.util.List;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

/**
 * 一目均衡表の計算処理クラス
 * 
 *
 */
public class IchimokuCalc {
	
	/**
	 * コンストラクタ
	 */
	private IchimokuCalc() {
	}
	
	/*********************************************************************
	 * 一目均衡表
     * 【PROC】
     * 1） パラメータの取得
     * 2） 変数の準備
     * 3） 関連パラメータとデータの取得
     * 4） 変数値の計算（転換線、基準線)
     * 5） 変数値の計算（先行スパン１)
     * 6） 変数値の計算（先行スパン2)
     * 7） 変数値の計算（遅行スパン)
     ********************************************************************/
	public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
		
		//////////////////////////////////
        // (01.01) 関連客データを取得する。
        ////////////////////////////////
		if (chartData == null) {
			return;
		}
		DataValue dataClose = chartData.getData("close");
		DataValue dataHigh = chartData.getData("high");
		DataValue dataLow = chartData.getData("low");
		if (dataClose == null || dataHigh == null || dataLow == null ) {
			return;
		}
		// High, low and close must be index-aligned, because each output index is derived from the
		// same index across all three.
		if (dataClose.size() != dataHigh.size() || dataClose.size() != dataLow.size()) {
			return;
		}
		//////////////////////////////////
		// (01.02) 変数の準備
		//////////////////////////////////
		DataValue dataIchimokuConvert = null; //【転換線】
        DataValue dataIchimokuReference = null; //【基準線】
        DataValue dataIchimokuSenkouSpan1 = null; //【先行スパン1】
        DataValue dataIchimokuSenkouSpan2 = null; //【先行スパン2】
        DataValue dataIchimokuChikouSpan = null; //【遅行スパン】
        
        if (opType == Common.OpTypeEnum.OP_RESET) { //操作種別＝ Common.OP_RESET：データ追加
        	dataIchimokuConvert = chartData.newData("data_name_ichimoku_convert");
        	dataIchimokuReference = chartData.newData("data_name_ichimoku_reference");
        	dataIchimokuSenkouSpan1 = chartData.newData("data_name_ichimoku_senkou_span_1");
        	dataIchimokuSenkouSpan2 = chartData.newData("data_name_ichimoku_senkou_span_2");
        	dataIchimokuChikouSpan = chartData.newData("data_name_ichimoku_chikou_span");
		} else if (opType == Common.OpTypeEnum.OP_UPDATE) { //操作種別＝ Common.OP_UPDATE：データ更新
			dataIchimokuConvert = chartData.getData("data_name_ichimoku_convert");
        	dataIchimokuReference = chartData.getData("data_name_ichimoku_reference");
        	dataIchimokuSenkouSpan1 = chartData.getData("data_name_ichimoku_senkou_span_1");
        	dataIchimokuSenkouSpan2 = chartData.getData("data_name_ichimoku_senkou_span_2");
        	dataIchimokuChikouSpan = chartData.getData("data_name_ichimoku_chikou_span");
		}
		// Any mode other than OP_RESET or OP_UPDATE leaves the outputs null and ends the
		// calculation here.
		if (dataIchimokuConvert == null || dataIchimokuReference == null
				  || dataIchimokuSenkouSpan1 == null
		          || dataIchimokuSenkouSpan2 == null 
				  || dataIchimokuChikouSpan == null) {
			return;
		}
		
		//////////////////////////////////
        // (01.03) 最後データを削除する。
        ////////////////////////////////
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			// On update each line loses its last value, so every helper below resumes from its
			// current size and recomputes only the latest bar.
			dataIchimokuConvert.removeAtIndex(dataIchimokuConvert.size() - 1);
	    	dataIchimokuReference.removeAtIndex(dataIchimokuReference.size() - 1);
	    	dataIchimokuSenkouSpan1.removeAtIndex(dataIchimokuSenkouSpan1.size() - 1);
	    	dataIchimokuSenkouSpan2.removeAtIndex(dataIchimokuSenkouSpan2.size() - 1);
	    	dataIchimokuChikouSpan.removeAtIndex(dataIchimokuChikouSpan.size() - 1);
		}
		
		//////////////////////////////
        // (02) テクニカル情報、および、サブテクニカルパラメータの取得
        ////////////////////////////
        TechParam paramConvert = techInfo.getSubTechParam("sub_tech_name_ichimoku_convert"); //【転換線】
        TechParam paramReference = techInfo.getSubTechParam("sub_tech_name_ichimoku_reference"); //【基準線】
        TechParam paramSenkouSpan1 = techInfo.getSubTechParam("sub_tech_name_ichimoku_senkou_span_1"); //【先行スパン1】
        TechParam paramSenkouSpan2 = techInfo.getSubTechParam("sub_tech_name_ichimoku_senkou_span_2"); //【先行スパン2】
        TechParam paramChikouSpan = techInfo.getSubTechParam("sub_tech_name_ichimoku_chikou_span"); //【遅行スパン】
        
        //////////////////////////////////////
		// (03.01) 【転換線】
		/////////////////////////////////////
        if (!calcConvertAndReference((int)paramConvert.getParamByIndex(0), dataLow, dataHigh, dataIchimokuConvert)) {
        	return;
        }
        
        //////////////////////////////////////
		// (03.02) 【基準線】
		/////////////////////////////////////
        if (!calcConvertAndReference((int)paramReference.getParamByIndex(0), dataLow, dataHigh, dataIchimokuReference)) {
        	return;
        }
        
		//////////////////////////////////////
		// (03.03) 【先行スパン1】
		/////////////////////////////////////
        if (!calcSenkouSpan1((int)paramSenkouSpan1.getParamByIndex(0), dataIchimokuConvert, dataIchimokuReference, dataIchimokuSenkouSpan1, opType)) {
        	return;
        }
        
		//////////////////////////////////////
		// (03.04) 【先行スパン2】
		/////////////////////////////////////  
        if (!calcSenkouSpan2((int)paramSenkouSpan2.getParamByIndex(0), dataLow, dataHigh, dataIchimokuSenkouSpan2, opType)) {
        	return;
        }      
        
        //////////////////////////////////////
  		// (03.05) 【遅行スパン】
  		/////////////////////////////////////  
        if (!calcChikouSpan((int)paramChikouSpan.getParamByIndex(0), dataClose, dataIchimokuChikouSpan, opType)) {
        	return;
        }             
        
        return;
	}
	
	/*********************************************************************
	 * 【転換線】の計算
	 * 【基準線】の計算
	 *********************************************************************/
	private static boolean calcConvertAndReference(int nParam, DataValue lowData, 
			DataValue highData, DataValue dataTarget) {
		
		// Starting at the target's current size makes the helper return only the values that are
		// still missing, which suits both a fresh series and a trimmed one.
		List<Double> list = CalculatorUtil.calcAvgOfHighLow(nParam, highData, lowData, Math.max(dataTarget.size(), 0));
		if (list == null) {
			return false;
		}
		
		// The returned values are appended in index order after the existing values.
		dataTarget.addAll(list);
		return true;
	}
	
	/*********************************************************************
	 * 【先行スパン1】
	 *********************************************************************/
	private static boolean calcSenkouSpan1(int param, DataValue convertData, 
			DataValue referenceData, DataValue ichimokuSenkouSpan1, Common.OpTypeEnum opType) {
		
		// The padded NaNs mean span 1 index k corresponds to source index k-(param-1). For
		// example, with param 26 and 100 bars, span 1 has size 125 after a reset and 124 after
		// trimming, so nStart = 124-26+1 = 99 and only source index 99 is recomputed.
		int nStart = ichimokuSenkouSpan1.size() - param + 1;
		nStart = Math.max(nStart, 0);
		
		if (opType == Common.OpTypeEnum.OP_RESET) {
        	// The padding is added only on reset; on update the padding already sits at the front
        	// of the series.
        	for (int i= 0; i < param - 1; i++) {
        		ichimokuSenkouSpan1.add(Double.NaN);
        	}
        }
		
		int count = convertData.size();
		double dval = 0;
		for (int i = nStart; i < count; i++) {
			// Either input still in warm-up makes that span 1 value NaN.
			if (Double.isNaN(convertData.numberAtIndex(i)) || Double.isNaN(referenceData.numberAtIndex(i))) {
				ichimokuSenkouSpan1.add(Double.NaN);
			} else {
				dval = (convertData.numberAtIndex(i) + referenceData.numberAtIndex(i)) / 2;
				ichimokuSenkouSpan1.add(dval);
			}
		}
		
		return true;
	}
	
	/*********************************************************************
	 * 【先行スパン2】
	 *********************************************************************/
	private static boolean calcSenkouSpan2(int param, DataValue lowData, 
			DataValue highData, DataValue ichimokuSenkouSpan2, Common.OpTypeEnum opType) {
		
		// The start index follows the same offset rule as span 1, mapping the padded series size
		// back to a source index.
		int nStart = ichimokuSenkouSpan2.size() - param + 1;
		nStart = Math.max(nStart, 0);
		
		if (opType == Common.OpTypeEnum.OP_RESET) {
        	for (int i= 0; i < param - 1; i++) {
        		ichimokuSenkouSpan2.add(Double.NaN);
        	}
        }
		
		// The window is twice the parameter, so a parameter of 26 uses the high-low midpoint over
		// 52 bars.
		List<Double> list = CalculatorUtil.calcAvgOfHighLow(param * 2, highData, lowData, nStart);
		if (list == null) {
			return false;
		}
		
		ichimokuSenkouSpan2.addAll(list);
		return true;
	}
	
	/*********************************************************************
	 * 【遅行スパン】
	 *********************************************************************/
	private static boolean calcChikouSpan(int param, DataValue closeData,
			DataValue ichimokuChikouSpan, Common.OpTypeEnum opType) {
		
		int count = closeData.size();
		
		if (opType == Common.OpTypeEnum.OP_RESET) {
        	// If the shift is not smaller than the bar count, a reset adds nothing, and the
        	// lagging span stays empty.
        	if (param - 1 < count) {
        		// Element k holds close[k+param-1]. For example, with param 26 and 100 closes, the
        		// span gets 75 values, the first of which is close[25].
        		for (int i= param - 1; i < count; i++) {
        			ichimokuChikouSpan.add(closeData.numberAtIndex(i));
            	}
        	}
        } else {
        	// After an update trims the span from 75 to 74, the loop starts at 74+25 = 99 and
        	// appends close[99] again.
        	int startIndex = ichimokuChikouSpan.size(); //開始インデックス
    		startIndex = Math.max(startIndex, 0);
    		
        	for (int i = startIndex + param - 1; i < count; i++) {
				ichimokuChikouSpan.add(closeData.numberAtIndex(i));
        	}
		}

		return true;
	}
}
