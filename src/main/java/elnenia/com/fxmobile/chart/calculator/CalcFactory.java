/*
 * Routes one indicator calculation to the calculator class that matches the technical name held by
 * the given TechInfo, and passes along the operation type stored in this object. The operation
 * type starts as OP_RESET. A caller that wants only the newest bar recomputed calls
 * setOpType(OP_UPDATE) before calcAnalData, and the value stays in effect for every later call
 * until it is set again. Each calculator reads its source series from ChartData and writes its
 * result series back into the same ChartData, so this class holds no data of its own.
 */
package elnenia.com.fxmobile.chart.calculator;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;

/**
 * 計算処理の呼び分けクラス
 * 
 * 主に、利用者は本クラスの【calcAnalData】メソッドを利用とします。
 * 他は、内部クラスの為、直接外部に利用するクラスではありません。
 * 
 *
 */
public class CalcFactory {
	
	/**
	 * 操作種別
	 */
	private Common.OpTypeEnum opType = Common.OpTypeEnum.OP_RESET;
		
	/**
	 * コンストラクタ
	 */
	public CalcFactory() {
	}

	/**
	 * Returns the mode that the next calcAnalData call will forward, which is OP_RESET until a
	 * caller changes it.
	 */
	public Common.OpTypeEnum getOpType() {
		return opType;
	}

	/**
	 * The new mode applies to every following calcAnalData call on this instance, not just the
	 * next one.
	 */
	public void setOpType(Common.OpTypeEnum opType) {
		this.opType = opType;
	}

	/*********************************************************************
	 * 分析データ計算処理
	 * 【PROC】
	 * (01) データ追加する場合
	 *     (01.01) 操作種別＝Common.OP_RESET：データ追加
	 * (02) データは追加なし、また、最後の足数が更新される場合
	 *     (02.01) 操作種別＝ Common.OP_UPDATE：データ更新（最後データの更新）
	 * (03) 分析データの計算（テクニカルにより、別途各クラスで計算 ）
	 ********************************************************************/
	public void calcAnalData(ChartData chartData, TechInfo techInfo) {

		// 価格変動計算
		if ("tech_name_price".equals(techInfo.getTechName()) || "tech_name_volume".equals(techInfo.getTechName())) {		
			// Price and volume share one calculator, which reads the TechInfo to tell the two
			// apart.
			PriceUpDownCalc.calculate(techInfo, chartData, opType);
		// SMA
		} else if ("tech_name_sma".equals(techInfo.getTechName()) ) {			
			SMACalc.calculate(techInfo, chartData, opType);
		// MAER
		} else if ("tech_name_maer".equals(techInfo.getTechName()) ) {	
			MAERCalc.calculate(techInfo, chartData, opType);
		// MACD
		} else if ("tech_name_macd".equals(techInfo.getTechName()) ) {		
			MACDCalc.calculate(techInfo, chartData, opType);
		// EMA
		} else if ("tech_name_ema".equals(techInfo.getTechName()) ) {		
			EMACalc.calculate(techInfo, chartData, opType);
		// WMA
		} else if ("tech_name_wma".equals(techInfo.getTechName()) ) {
			WMACalc.calculate(techInfo, chartData, opType);
		// ボリンジャーバンド
		} else if ("tech_name_bollingerband".equals(techInfo.getTechName()) ) {		
			BollingerBandsCalc.calculate(techInfo, chartData, opType);
		// モメンタム
		} else if ("tech_name_momentum".equals(techInfo.getTechName()) ) {
			MomentumCalc.calculate(techInfo, chartData, opType);
		// ROC
		} else if ("tech_name_roc".equals(techInfo.getTechName()) ) {
			ROCCalc.calculate(techInfo, chartData, opType);
		// エンベロープ
		} else if ("tech_name_envelope".equals(techInfo.getTechName()) ) {
			EnvelopeCalc.calculate(techInfo, chartData, opType);
		// DMI
		} else if ("tech_name_dmi".equals(techInfo.getTechName()) ) {
			DMICalc.calculate(techInfo, chartData, opType);
		// サイコロジカルライン
		} else if ("tech_name_psychological".equals(techInfo.getTechName()) ) {
			PsychologicalCalc.calculate(techInfo, chartData, opType);
		// RCI
		} else if ("tech_name_rci".equals(techInfo.getTechName()) ) {
			RCICalc.calculate(techInfo, chartData, opType);
		// RSI
		} else if ("tech_name_rsi".equals(techInfo.getTechName()) ) {
			RSICalc.calculate(techInfo, chartData, opType);
		// ストキャスティクス
		} else if ("tech_name_stochastics".equals(techInfo.getTechName()) ){
			StochasticsCalc.calculate(techInfo, chartData, opType);
		// ストキャスティクススロー
		} else if ("tech_name_stochastics_slow".equals(techInfo.getTechName()) ) {
			StochasticsSlowCalc.calculate(techInfo, chartData, opType);
		// AB レシオ
		} else if ("tech_name_ab_ratio".equals(techInfo.getTechName()) ) {
			ABRatioCalc.calculate(techInfo, chartData, opType);
		// 出来高レシオ
		} else if ("tech_name_volume_ratio1".equals(techInfo.getTechName()) || "tech_name_volume_ratio2".equals(techInfo.getTechName()) ) {
			// Both volume ratio variants go to one calculator, which decides from the TechInfo how
			// to handle each variant.
			VolumeRatioCalc.calculate(techInfo, chartData, opType);
		// Parabolic
		} else if ("tech_name_parabolic".equals(techInfo.getTechName()) ) {
			ParabolicCalc.calculate(techInfo, chartData, opType);
		// オシレーター
		} else if ("tech_name_oscillator".equals(techInfo.getTechName()) ) {
			OscillatorCalc.calculate(techInfo, chartData, opType);
		// CCI
		} else if ("tech_name_cci".equals(techInfo.getTechName()) ) {
			CCICalc.calculate(techInfo, chartData, opType);
		// ボラティリティシステム
		} else if ("tech_name_volatility".equals(techInfo.getTechName()) ) {
			VolatilitySystemCalc.calculate(techInfo, chartData, opType);
		// ICHIMOKU
		} else if ("tech_name_ichimoku".equals(techInfo.getTechName()) ) {
			IchimokuCalc.calculate(techInfo, chartData, opType);
		// 価格別出来高
		} else if ("tech_name_total_volume_by _price".equals(techInfo.getTechName()) ) {
			TotalVolumeByPriceCalc.calculate(techInfo, chartData, opType);
		// P&F
		} else if ("tech_name_pf".equals(techInfo.getTechName()) ) {
			PFCalc.calculate(techInfo, chartData, opType);
		// 新値三本足
		} else if ("tech_name_sinne".equals(techInfo.getTechName()) ) {
			SinneCalc.calculate(techInfo, chartData, opType);
		// かぎ足
		} else if ("tech_name_kagi".equals(techInfo.getTechName()) ) {
			KagiCalc.calculate(techInfo, chartData, opType);
		// ラインブレイク
		} else if ("tech_name_rw".equals(techInfo.getTechName()) ) {
			RWCalc.calculate(techInfo, chartData, opType);
		// トレンドライン
		} else if ("tech_name_trend_line".equals(techInfo.getTechName()) ) {
			// When the name matches none of the branches, no calculator runs and ChartData is left
			// unchanged.
			TrendLineCalc.calculate(techInfo, chartData, opType);
		}
		
		// Returns without a result; callers read the computed series from ChartData afterwards.
		return;
	}
}
