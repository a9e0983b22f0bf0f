/*
 * Builds an envelope indicator in three series. The middle series is the simple moving average of
 * close. The upper and lower series are that average shifted up and down by a percentage.
 * CalculatorUtil.calcSMA fills the middle series first, and internalUpAndDownCalc then derives
 * both bands from it, computing only the indexes that the bands do not yet hold.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

/**
 * エンベロープ の計算処理クラス
 * 
 *
 */
public class EnvelopeCalc {
	
	/**
	 * コンストラクタ
	 */
	private EnvelopeCalc() {
	}
	
     /*********************************************************************
     * エンベロープ計算
     * 【PROC】
     * (01) パラメータ（エンベロープの計算に必要とする全ての外部パラメータ）の取得
     * (02) 内部変数の準備
     * (05) エンベロープデータの計算
     * (05.1) エンベロープ値の計算
     *     (05.1.01) サブテクニカル（エンベロープ、上部、下部）のパラメータを取得、
     *     (05.1.02) エンベロープデータの計算（Methodを利用）
     *         (05.1.02.01) ＳＭＡの計算（Method: calcSMA）
     *         (05.1.02.02) 上部と下部エンベロープの計算（Method: internalUpAndDownCalc）
     * (05.02) 終了処理
     ********************************************************************/
	public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
		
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
        // (02) 内部変数の準備
        ////////////////////////////
		DataValue dataEnv = null; //＃エンベロープデータ
		// The upper and lower bands are filled in step, so they are expected to stay the same
		// length.
		DataValue dataUpEnv = null; //＃上部エンベロープデータ
		DataValue dataDownEnv = null; //＃下部エンベロープデータ
		if (opType == Common.OpTypeEnum.OP_RESET) { //操作種別＝ Common.OP_RESET：データ追加
			dataEnv = chartData.newData("data_name_envelope");
			dataUpEnv = chartData.newData("data_name_up_envelope");
			dataDownEnv = chartData.newData("data_name_down_envelope");
		} else if (opType == Common.OpTypeEnum.OP_UPDATE) { //操作種別＝ Common.OP_UPDATE：データ更新
			dataEnv = chartData.getData("data_name_envelope");
			dataUpEnv = chartData.getData("data_name_up_envelope");
			dataDownEnv = chartData.getData("data_name_down_envelope");
		}
		
		// Any mode other than OP_RESET or OP_UPDATE leaves all three series null, and the method
		// returns here.
		if (dataEnv == null || dataUpEnv == null || dataDownEnv == null) {
			return;
		}
		
		//////////////////////////////////
        // (05.02) 最後データを削除する。
        ////////////////////////////////
		dataEnv.removeAtIndex(dataEnv.size() - 1);
		dataUpEnv.removeAtIndex(dataUpEnv.size() - 1);
		dataDownEnv.removeAtIndex(dataDownEnv.size() - 1);
		
		//////////////////////////////
        // (03) テクニカル情報、および、サブテクニカルパラメータの取得
        ////////////////////////////
		TechParam paramEnvelope = techInfo.getSubTechParam("sub_tech_name_envelope");
		// The upper and lower percentages come from their own sub-technicals, while the SMA period
		// comes from the envelope sub-technical.
		TechParam paramUpEnvelope = techInfo.getSubTechParam("sub_tech_name_up_envelope");
		TechParam paramDownEnvelope = techInfo.getSubTechParam("sub_tech_name_down_envelope");
		
		//////////////////////////////////////
		// (03) 内部計算処理
		// エンベロープと上部と下部ＳＭＡデータを計算
		/////////////////////////////////////
		if (!CalculatorUtil.calcSMA((int)paramEnvelope.getParamByIndex(0), dataClose, dataEnv)) { //＃ＳＭＡデータの計算
			// If the middle SMA cannot be computed, the bands are left untouched because they
			// depend entirely on it.
			return;
		}	
		
		// The percentages are narrowed to float before the band formula runs.
		internalUpAndDownCalc((float)paramUpEnvelope.getParamByIndex(0),(float)paramDownEnvelope.getParamByIndex(0), 
				dataEnv, dataUpEnv, dataDownEnv);
		
		return;
	}
	
    /*********************************************************************
     * 上部と下部のＳＭＡ計算
     * 【PROC】
     * (01) 上部エンベロープデータの計算
     *     (01.01) エンベロープデータを取得・計算
     *     (01.02) 上部エンベロープデータの計算　EvUT(n) = (Eve(n) * (100 + a)) / 100
     * (02) 下部エンベロープデータの計算
     *     (02.01) エンベロープデータを取得・計算
     *     (02.02) 下部エンベロープデータの計算	EvDT(n) = (Eve(n) * (100 - b)) / 100
     ********************************************************************/
	private static boolean internalUpAndDownCalc(float paramUp, float paramDown, DataValue dataEnv, DataValue dataUpEnv, DataValue dataDownEnv) {
		
		// The upper band's length decides where computation resumes, and that index is used for
		// the lower band as well.
		int nEnv = dataEnv.size();
		int nUpEnv = dataUpEnv.size();
		// When the bands already cover every SMA value there is nothing new to append.
		if (nEnv <= nUpEnv) {
			return false;
		}
		
		//////////////////////////////////////
		// (05.01) 既存の「＃上部エンベロープデータ」
		// と「＃下部エンベロープデータ」の後ろのデータが無効の場合
		// 
		/////////////////////////////////////
		for (int i = nUpEnv; i < nEnv; i++) {
			// An SMA value that is still in its warm-up period stays NaN in both bands, so the
			// bands keep the same index alignment as the SMA.
			if (Double.isNaN(dataEnv.numberAtIndex(i))) {
				dataUpEnv.add(Double.NaN);
				dataDownEnv.add(Double.NaN);
			} else {
				// For example, an SMA of 150.0 with paramUp 2 gives 102 / 100 * 150 = 153.0, and
				// paramDown 3 gives 97 / 100 * 150 = 145.5 below.
				dataUpEnv.add((paramUp + 100.0F) / 100.0 * dataEnv.numberAtIndex(i));
				dataDownEnv.add((100.0F - paramDown) / 100.0 * dataEnv.numberAtIndex(i));
			}
		}
		
		return true;
	}
}
