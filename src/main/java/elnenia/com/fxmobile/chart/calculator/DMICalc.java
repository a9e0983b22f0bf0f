package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;

/**
 * DMI の計算処理クラス
 * 
 *
 */
public class DMICalc {
	
	/**
	 * コンストラクタ
	 */
	private DMICalc(){
	}
	
    /*********************************************************************
     * ＤＭＩ計算
     * （ＤＩ値：METHOD=internalDICalc、ＡＤＸ値：internalADXCalc で計算
     * 【PROC】
     * (01) ＤＩ値データ（＋ＤＩ値、－ＤＩ値）の計算（Method: internalDICalcで）
     *     (01.01) 関連客データが取得
     *     (01.02) パラメータ（Ｎ値）の取得
     *     (01.02) 最後データの削除（最後データ更新　↑）場合
     *     (01.03) Method: internalDICalcにより、＋ＤＩ値と－ＤＩ値の計算
     *         (01.03.01) サブテクニカル（＋ＤＩ）のパラメータを取得、
     *         (01.03.02) 公式に基づき、検索期間内、毎の最高値、最安値と終値のデータを取得、且つ、＋ＤＭと－ＤＭのデータも計算・取得
     *         (01.03.03) 毎ＴＲｎの計算、且つ、指定足数＋１．最初一個データＳＭＡの計算
     *         (01.03.04) ＤＭＩ計算公式により、＋ＤＩと－ＤＩデータの計算・取得
     * (02) ＡＤＸ値データの計算（Method: internalADXCalcで）
     *     (02.01) 最後データの削除（最後データ更新　↑）場合
     *     (02.02) パラメータ（Ｎ値：サブテクニカル＝ADXのパラメータ）の取得
     *     (02.03) ＤＸ値データの取得・計算
     *     (02.04) ＡＤＸ値データの計算
     ********************************************************************/
	public static void calculate(TechInfo techInfo, ChartData chartData, Common.OpTypeEnum opType) {
		
		/******************************************************************************************/
		/*　(01) ＤＩ値データ（＋ＤＩ値、－ＤＩ値）の計算（Method: internalDICalcで）　　　　　　　*/
		/******************************************************************************************/
		//////////////////////////////////
        // (01.01) 関連客データを取得する。
        ////////////////////////////////
		if (chartData == null) {
			// With no chart data there is nothing to read or write, so the method returns without
			// touching any series.
			return;
		}
		DataValue closeData = chartData.getData("close");
		DataValue highData = chartData.getData("high");
		DataValue lowData = chartData.getData("low");
		// DMI needs close, high and low together; if any one is missing, no output series is
		// created or changed.
		if (closeData == null || highData == null || lowData == null) {
			return;
		}
		
		DataValue dataPlusDi = null; //＋ＤＩ値
		DataValue dataMinusDi = null; //－ＤＩ値
		DataValue dataAdx = null; //ＡＤＸ値
		// On RESET the three output series are created empty; on UPDATE the existing ones are
		// reused. Any other operation type leaves them null and the next check stops the
		// calculation.
		if (opType == Common.OpTypeEnum.OP_RESET) { //操作種別＝ Common.OP_RESET：データ追加
			dataPlusDi = chartData.newData("data_name_plus_di");
			dataMinusDi = chartData.newData("data_name_minus_di");
			dataAdx = chartData.newData("data_name_minus_adx");
			
		} else if (opType == Common.OpTypeEnum.OP_UPDATE) { //操作種別＝ Common.OP_UPDATE：データ更新
			dataPlusDi = chartData.getData("data_name_plus_di");
			dataMinusDi = chartData.getData("data_name_minus_di");
			dataAdx = chartData.getData("data_name_minus_adx");			
		}
		// This check also covers a newData or getData call that returns null.
		if (dataPlusDi == null || dataMinusDi == null || dataAdx == null) {
			return;
		}
		
		//////////////////////////////////
        // (01.02) 最後データを削除する。
        ////////////////////////////////
		if (opType == Common.OpTypeEnum.OP_UPDATE) {
			// On UPDATE the last bar's results are dropped first, so the calculation below appends
			// them again from the current last bar. Without this the series would grow by one on
			// every update.
			dataPlusDi.removeAtIndex(dataPlusDi.size() - 1); //＋ＤＩ値
			dataMinusDi.removeAtIndex(dataMinusDi.size() - 1); //－ＤＩ値
			dataAdx.removeAtIndex(dataAdx.size() - 1);  //ＡＤＸ値
		}
		
		//////////////////////////////////
        // (01.03) 内部計算処理
        // Method:
        // internalDICalc：＋ＤＩ値、－ＤＩ値を計算
        // internalADXCalc：ＡＤＸ値を計算
        ////////////////////////////////
		TechParam paramDI = techInfo.getSubTechParam("sub_tech_name_plus_di");
		TechParam paramAdx = techInfo.getSubTechParam("sub_tech_name_adx");
		// ADX is built from the DI series, so it is computed only after the DI step succeeds and
		// has appended its values.
		if (internalDICalc((int) paramDI.getParamByIndex(0), closeData, highData, lowData, dataPlusDi, dataMinusDi)) {
			internalADXCalc((int) paramAdx.getParamByIndex(0), dataPlusDi , dataMinusDi, dataAdx);
		}
		
		return;
	}
	
	/************************************************************************************
	 * 【Method】 CONST_DMI： internalDICalc
	 * ＤＩ値（＋ＤＩ、－ＤＩ）を計算
	 * 
	 * 【FML】
	 * ＦＭＬ（DMI(14)）
	 * (01) ＴＲｎ＝ｍａ ｘ{(当日の高値－当日の安値)、 |当日の高値－前日の終値|、 |当日の安値－前日の終値| }
	 * (02) ＳＭＡ（ＴＲｎ）＝最初一個 = Σ（ＴＲｎ） ／ｎ、その他 = (当日のＴＲ ｎ －前日のＳＭＡ ｎ) / Ｎ＋前日の an
	 * (03) ＤＭ＋値 = 当日の高値 - 前日の高値、
	 * ＤＭ－値 = 前日の安値 - 当日の安値
	 * ＤＩ＋/- = 当日のＳＭＡ（＋、－ＤＭｎ） / ＳＭＡ（ＴＲｎ） x 100％
	 * ＡＤＸ値の計算ルール(DMI)
	 * ａｎ＝*（ｎ－１）＋ＤＸ
	 * ＤＸ＝｜（＋ＤＩ - －ＤＩ） / （＋ＤＩ＋－ＤＩ）｜ x 100%
	 * a0 = SMA(n)
	 ***********************************************************************************/
	private static boolean internalDICalc(int n, DataValue dataClose, DataValue dataHigh, DataValue dataLow, DataValue dataPlusDi, DataValue dataMinusDi) {
		
		//////////////////////////////////////
		// (05.01) 既存の「＃＋ＤＩ値データ」
		// と「＃－ＤＩ値データ」の後ろのデータが無効の場合
		// 
		/////////////////////////////////////
		int sizeClose = dataClose.size();
		int sizePlusDi = dataPlusDi.size();
		if (sizeClose <= sizePlusDi || n <= 0) {
			return false;
		}
		
		//////////////////////////////////////
		// (05.02) 計算配列編集
		// 
		/////////////////////////////////////
		int nStartTR = sizePlusDi - n + 1; //開始インデックス
		nStartTR = Math.max(nStartTR, 0);
		// DM starts one bar before the TR start because each DM value uses the previous bar's high
		// and low. With 100 existing values and n=14 it starts at 86.
		int nStartDM = sizePlusDi - n; //開始インデックス
		nStartDM = Math.max(nStartDM, 0);
		
		//(05.03) ＤＭ値の計算
		DataValue dataPlusDmn = new DataValue();  //＃＋ＤＭ データ
		DataValue dataMinusDmn = new DataValue(); //＃－ＤＭ データ
		if (!CalculatorUtil.calcDM(dataHigh, dataLow, dataPlusDmn, dataMinusDmn, nStartDM)) { //＃ＤＭ値データの計算
			return false;
		}
		
		//(05.03.01) ＳＭＡ（＋ＤＭｎ）データの計算
		double [] adPlusDMNSma = CalculatorUtil.evalSMAData(n, dataPlusDmn, nStartTR);
		//(05.03.02) ＳＭＡ（－ＤＭｎ）データの計算
		double [] adMinusDMNSma = CalculatorUtil.evalSMAData(n, dataMinusDmn, nStartTR);
		
		// Both DM averages must be present, or no DI can be formed for any bar.
		if (adPlusDMNSma == null || adPlusDMNSma.length == 0 ||  adMinusDMNSma == null || adMinusDMNSma.length == 0) {
			return false;
		}
		
		//(05.04) ATR値の計算
		double [] adATRValue = CalculatorUtil.calcATR(n, dataClose, dataHigh, dataLow, nStartTR);
		
		// The arrays are indexed by absolute bar number, so they must reach at least sizeClose
		// entries. Each new bar appends exactly one value to both DI series, which keeps them the
		// same length.
		for (int i = sizePlusDi; i < sizeClose; i++) {
			if (!Double.isNaN(adPlusDMNSma[i]) && !Double.isNaN(adMinusDMNSma[i]) && !Double.isNaN(adATRValue[i])) {
				// If ATR is zero there was no range in the window; both DIs are set to 0 rather
				// than dividing by zero.
				if (adATRValue[i] == 0) {
					dataPlusDi.add(0.0);
					dataMinusDi.add(0.0);
				} else {
					// DI is the DM average as a percentage of ATR. Example: DM average 0.5 and ATR
					// 2.0 give 25.
					dataPlusDi.add((adPlusDMNSma[i] / adATRValue[i] * 100));
					dataMinusDi.add((adMinusDMNSma[i] / adATRValue[i] * 100));
				}
			} else {
				// Bars inside the warm-up window get NaN, so the DI series stays aligned with
				// close, bar for bar.
				dataPlusDi.add(Double.NaN);
				dataMinusDi.add(Double.NaN);
			}
		}
		
		return true;
	}
	
	// =====================================CONST_DMI internal calculation end=============================================

	/************************************************************************************
	 * 【Method】 CONST_DMI： internalADXCalc
	 * ＡＤＸ値を計算
	 * 【FML】
	 * ＦＭＬ（DMI(14)）
	 * (01) ＴＲｎ＝ｍａ ｘ{(当日の高値－当日の安値)、 |当日の高値－前日の終値|、 |当日の安値－前日の終値| }
	 * (02) ＳＭＡ（ＴＲｎ）＝最初一個 = Σ（ＴＲｎ） ／ｎ、その他 = (当日のＴＲ ｎ －前日のＳＭＡ ｎ) / Ｎ＋前日の an
	 * (03) ＤＭ＋値 = 当日の高値 - 前日の高値、
	 * 3) ＤＭ－値 = 前日の安値 - 当日の安値
	 * ＤＩ＋/- = 当日のＳＭＡ（＋、－ＤＭｎ） / ＳＭＡ（ＴＲｎ） x 100％
	 * ＡＤＸ値の計算ルール(DMI)
	 * ａｎ＝*（ｎ－１）＋ＤＸ
	 * ＤＸ＝｜（＋ＤＩ - －ＤＩ） / （＋ＤＩ＋－ＤＩ）｜ x 100%
	 * a0 = SMA(n)
	 * 
     *	   (05.02) 既存のＡＤＸデータの後ろのデータが無効の場合
     *     (05.03) 有効データの計算（計算式：ａｎ＝*（ｎ－１）＋ＤＸ、
     *  　         ＤＸ＝｜（＋ＤＩ - －ＤＩ） / （＋ＤＩ＋－ＤＩ）｜ x 100%）
     * 
     ***********************************************************************************/
	private static void internalADXCalc(int nADX, DataValue dataPlusDi, DataValue dataMinusDi, DataValue dataAdx) {
		
		//////////////////////////////////////
		// (05.02) 既存の「＃ＡＤＸ値データ」
		// の後ろのデータが無効の場合
		// 
		/////////////////////////////////////
		int sizePlusDi = dataPlusDi.size();
		int sizeAdx = dataAdx.size();
		if (sizePlusDi <= sizeAdx || nADX <= 0) {
			return;
		}
		
		//////////////////////////////////////
		// (05.03) 計算配列編集
		// 
		/////////////////////////////////////
		int nStart = sizeAdx - nADX + 1; //開始インデックス
		nStart = Math.max(nStart, 0);
		
		DataValue dataDX = new DataValue();
		if (!CalculatorUtil.calcDX(dataPlusDi, dataMinusDi, dataDX, nStart)) {
			return;
		}
		
		//(03.03.02) DX SMAデータの計算
		CalculatorUtil.calcSMA(nADX, dataDX, dataAdx);
		
		return;
	}
	
	// =====================================CONST_DI internal calculation end=============================================
}
