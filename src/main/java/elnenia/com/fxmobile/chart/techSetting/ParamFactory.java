/*
 * Builds, for three chart areas, the ordered menus of technical indicators with their numeric
 * settings. Each setting is read from the SharedPreferences that ParameterManager returns for the
 * given context and orientation, falling back to a fixed default when the key is absent. Each
 * getter fills one reusable list field with new ParamEntity objects; each entity holds a display
 * key, an optional selected flag and a list of Param items, and each Param pairs a label, a float
 * value and a sub-indicator key. The first entry of every list is flagged selected, and the three
 * getters touch separate fields, so they can be called in any order.
 */
package elnenia.com.fxmobile.chart.techSetting;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.chart.dataManager.ParameterManager;

/**
 * テクニカルパラメータを生成するクラス
 */
public class ParamFactory
{
	/**
	 * Reused across calls to getChartAreaParamList: created on the first call, then cleared and
	 * refilled, so the same List object is returned every time.
	 */
	private List<ParamEntity> chartAreaParamList;
	/**
	 * Same create-or-clear reuse as chartAreaParamList, owned by getTechAreaParamList.
	 */
	private List<ParamEntity> techAreaParamList;
	/**
	 * Same create-or-clear reuse, owned by getNoTimeAreaParamList.
	 */
	private List<ParamEntity> noTimeAreaParamList;

	/**
	 * Does nothing; the three list fields stay null until their own getter is first called.
	 */
	public ParamFactory()
	{

	}

	/**
	 * チャートエリアの初期パラメータを作成
	 *
	 * @param context
	 * @param orientation
	 *            設定パラメータの取得先を示す値
	 * @return チャートエリアの初期パラメータ
	 */
	public List<ParamEntity> getChartAreaParamList(Context context,
			int orientation)
	{
		// Because the list instance is kept, a caller holding the list from an earlier call sees
		// it emptied and refilled here with new ParamEntity objects, rather than getting a
		// separate copy.
		if (chartAreaParamList == null)
		{
			chartAreaParamList = new ArrayList<ParamEntity>();
		}
		else
		{
			chartAreaParamList.clear();
		}

		// ParameterManager picks the preferences object from orientation. Every getFloat below
		// returns its default when the key is missing, and SharedPreferences throws
		// ClassCastException if a key holds a value that is not a float.
		SharedPreferences settings = ParameterManager
				.getSettingParameter(context, orientation);

		// チャートエリア
		// なし
		ParamEntity chartAreaParamEntity = new ParamEntity();
		// Index 0 is the no-indicator entry; setParamList is not called for it, so it carries no
		// Param list set by this method.
		chartAreaParamEntity.setTechName("tech_name_none");
		// デフォルトで設定する
		chartAreaParamEntity.setSelected(true);

		// Entries are added in display order, and each entry's index comes from the order of these
		// add calls. Inserting or moving a block shifts the index of every entry after it. The
		// chart area ends with 11 entries.
		chartAreaParamList.add(chartAreaParamEntity);

		// SMA
		chartAreaParamEntity = new ParamEntity();
		chartAreaParamEntity.setTechName("tech_name_sma");
		// The SMA, EMA and WMA blocks share the same defaults, 15, 45 and 75, for short, middle
		// and long; for example, with no stored param_sma_2 the middle value is 45.0.
		List<Param> paramList = new ArrayList<Param>();

		Param param = new Param();
		param.setParamName("短期");
		// A stored value wins over the default, so a saved 20.0 under param_sma_1 replaces the
		// 15.0 here.
		param.setParamValue(settings.getFloat("param_sma_1", 15.0f));
		param.setSubTechName("sub_tech_name_sma_1");
		paramList.add(param);

		param = new Param();
		param.setParamName("中期");
		param.setParamValue(settings.getFloat("param_sma_2", 45.0f));
		param.setSubTechName("sub_tech_name_sma_2");
		paramList.add(param);

		param = new Param();
		param.setParamName("長期");
		param.setParamValue(settings.getFloat("param_sma_3", 75.0f));
		param.setSubTechName("sub_tech_name_sma_3");
		paramList.add(param);

		chartAreaParamEntity.setParamList(paramList);
		chartAreaParamList.add(chartAreaParamEntity);

		// EMA
		chartAreaParamEntity = new ParamEntity();
		chartAreaParamEntity.setTechName("tech_name_ema");
		// The 5 is only an initial capacity; the list still ends with three Params, like the SMA
		// and WMA lists.
		paramList = new ArrayList<Param>(5);

		param = new Param();
		param.setParamName("短期");
		param.setParamValue(settings.getFloat("param_ema_1", 15.0f));
		param.setSubTechName("sub_tech_name_ema_1");
		paramList.add(param);

		param = new Param();
		param.setParamName("中期");
		param.setParamValue(settings.getFloat("param_ema_2", 45.0f));
		param.setSubTechName("sub_tech_name_ema_2");
		paramList.add(param);

		param = new Param();
		param.setParamName("長期");
		param.setParamValue(settings.getFloat("param_ema_3", 75.0f));
		param.setSubTechName("sub_tech_name_ema_3");
		paramList.add(param);

		chartAreaParamEntity.setParamList(paramList);
		chartAreaParamList.add(chartAreaParamEntity);

		// WMA
		chartAreaParamEntity = new ParamEntity();
		chartAreaParamEntity.setTechName("tech_name_wma");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("短期");
		param.setParamValue(settings.getFloat("param_wma_1", 15.0f));
		param.setSubTechName("sub_tech_name_wma_1");
		paramList.add(param);

		param = new Param();
		param.setParamName("中期");
		param.setParamValue(settings.getFloat("param_wma_2", 45.0f));
		param.setSubTechName("sub_tech_name_wma_2");
		paramList.add(param);

		param = new Param();
		param.setParamName("長期");
		param.setParamValue(settings.getFloat("param_wma_3", 75.0f));
		param.setSubTechName("sub_tech_name_wma_3");
		paramList.add(param);

		chartAreaParamEntity.setParamList(paramList);
		chartAreaParamList.add(chartAreaParamEntity);

		// 一目均衡表
		chartAreaParamEntity = new ParamEntity();
		// Ichimoku has four Params: the conversion line defaults to 9, and the reference, leading
		// and lagging spans default to 26 each.
		chartAreaParamEntity.setTechName("tech_name_ichimoku");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("転換線");
		param.setParamValue(settings.getFloat("param_ichimoku_convert", 9.0f));
		param.setSubTechName("sub_tech_name_ichimoku_convert");
		paramList.add(param);

		param = new Param();
		param.setParamName("基準線");
		param.setParamValue(settings.getFloat("param_ichimoku_reference", 26.0f));
		param.setSubTechName("sub_tech_name_ichimoku_reference");
		paramList.add(param);

		param = new Param();
		param.setParamName("先行");
		param.setParamValue(settings.getFloat("param_ichimoku_senkou", 26.0f));
		param.setSubTechName("sub_tech_name_ichimoku_senkou_span_1");
		paramList.add(param);

		param = new Param();
		param.setParamName("遅行");
		param.setParamValue(settings.getFloat("param_ichimoku_chikou", 26.0f));
		param.setSubTechName("sub_tech_name_ichimoku_chikou_span");
		paramList.add(param);

		chartAreaParamEntity.setParamList(paramList);
		chartAreaParamList.add(chartAreaParamEntity);

		// ボリンジャーバンド
		chartAreaParamEntity = new ParamEntity();
		// The value labelled σ1 is read from the key ending in _plus (default 1.0) and paired with
		// the up sub-indicator key. The value labelled σ2 is read from the key ending in _minus
		// (default 2.0) and paired with the down key.
		chartAreaParamEntity.setTechName("tech_name_bollingerband");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("MA");
		param.setParamValue(settings.getFloat("param_bollinger_band_ma", 20.0f));
		param.setSubTechName("sub_tech_name_bollingerband_sma");
		paramList.add(param);

		param = new Param();
		param.setParamName("σ1");
		param.setParamValue(settings.getFloat("param_bollinger_band_plus", 1.0f));
		param.setSubTechName("sub_tech_name_up_bollingerband");
		paramList.add(param);

		param = new Param();
		param.setParamName("σ2");
		param.setParamValue(settings.getFloat("param_bollinger_band_minus", 2.0f));
		param.setSubTechName("sub_tech_name_down_bollingerband");
		paramList.add(param);

		chartAreaParamEntity.setParamList(paramList);
		chartAreaParamList.add(chartAreaParamEntity);

		// エンベロープ
		chartAreaParamEntity = new ParamEntity();
		chartAreaParamEntity.setTechName("tech_name_envelope");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("MA");
		// The envelope MA period defaults to 25, while both band offsets default to the fractional
		// 0.5.
		param.setParamValue(settings.getFloat("param_envelope_ma", 25.0f));
		param.setSubTechName("sub_tech_name_envelope");
		paramList.add(param);

		param = new Param();
		param.setParamName("+MA");
		param.setParamValue(settings.getFloat("param_envelope_plus", 0.5f));
		param.setSubTechName("sub_tech_name_up_envelope");
		paramList.add(param);

		param = new Param();
		param.setParamName("-MA");
		param.setParamValue(settings.getFloat("param_envelope_minus", 0.5f));
		param.setSubTechName("sub_tech_name_down_envelope");
		paramList.add(param);

		chartAreaParamEntity.setParamList(paramList);
		chartAreaParamList.add(chartAreaParamEntity);

		// 総出来高
		chartAreaParamEntity = new ParamEntity();
		// The tech-name string is used exactly as written, inner space included, so any lookup
		// keyed on it must match it character for character.
		chartAreaParamEntity.setTechName("tech_name_total_volume_by _price");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("ﾎﾟｲﾝﾄ");
		// Single point parameter, default 100.
		param.setParamValue(settings.getFloat("param_volume_by_price", 100f));
		param.setSubTechName("sub_tech_name_volume_by_price");
		paramList.add(param);

		chartAreaParamEntity.setParamList(paramList);
		chartAreaParamList.add(chartAreaParamEntity);

		// パラボリック(設定項目なし)
		chartAreaParamEntity = new ParamEntity();
		chartAreaParamEntity.setTechName("tech_name_parabolic");
		// Parabolic has no adjustable settings, so it gets an empty list rather than none at all;
		// code looping over its Params sees zero items.
		chartAreaParamEntity.setParamList(new ArrayList<Param>());

		chartAreaParamList.add(chartAreaParamEntity);

		// ボラティリティ
		chartAreaParamEntity = new ParamEntity();
		chartAreaParamEntity.setTechName("tech_name_volatility");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("引数");
		// Volatility reads two keys: the argument (default 5.0) and the coefficient (default 2.0).
		param.setParamValue(settings.getFloat("param_volatility_system_vsh", 5.0f));
		param.setSubTechName("sub_tech_name_volatility_vsh");
		paramList.add(param);

		param = new Param();
		param.setParamName("係数");
		param.setParamValue(settings.getFloat("param_volatility_system_vsl", 2.0f));
		param.setSubTechName("sub_tech_name_volatility_vsl");
		paramList.add(param);

		chartAreaParamEntity.setParamList(paramList);
		chartAreaParamList.add(chartAreaParamEntity);

		// フィボナッチ(設定項目なし)
		chartAreaParamEntity = new ParamEntity();
		// Fibonacci, the last chart-area entry, also gets an empty Param list.
		chartAreaParamEntity.setTechName("tech_name_fibonacchi");
		chartAreaParamEntity.setParamList(new ArrayList<Param>());

		chartAreaParamList.add(chartAreaParamEntity);

		// Returns the field itself, not a copy, so a later call clears and refills this same list.
		return chartAreaParamList;
	}

	/**
	 * テクニカルエリアの初期パラメータを作成
	 *
	 * @param context
	 * @param orientation
	 *            設定パラメータの取得先を示す値
	 * @return テクニカルエリアの初期パラメータ
	 */
	public List<ParamEntity> getTechAreaParamList(Context context,
			int orientation)
	{
		// Same create-or-clear reuse as the chart-area list; the tech-area list ends with 17
		// entries.
		if (techAreaParamList == null)
		{
			techAreaParamList = new ArrayList<ParamEntity>();
		}
		else
		{
			techAreaParamList.clear();
		}

		SharedPreferences settings = ParameterManager
				.getSettingParameter(context, orientation);

		// テクニカルエリア
		// なし
		ParamEntity techAreaParamEntity = new ParamEntity();
		// As in the chart area, index 0 is the none entry, flagged selected and given no Param
		// list here.
		techAreaParamEntity.setTechName("tech_name_none");
		// デフォルトで設定する
		techAreaParamEntity.setSelected(true);

		techAreaParamList.add(techAreaParamEntity);

		// ＤＭＩ
		techAreaParamEntity = new ParamEntity();
		techAreaParamEntity.setTechName("tech_name_dmi");
		// Each indicator from here on builds its own new Param list, so no two entries in this
		// method share a list object.
		List<Param> paramList = new ArrayList<Param>();

		Param param = new Param();
		param.setParamName("DI");
		param.setParamValue(settings.getFloat("param_dmi_di", 14f));
		param.setSubTechName("sub_tech_name_plus_di");
		paramList.add(param);

		param = new Param();
		param.setParamName("ADX");
		param.setParamValue(settings.getFloat("param_dmi_adx", 9f));
		param.setSubTechName("sub_tech_name_adx");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// ＭＡＥＲ
		techAreaParamEntity = new ParamEntity();
		techAreaParamEntity.setTechName("tech_name_maer");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		param.setParamValue(settings.getFloat("param_maer", 25f));
		param.setSubTechName("sub_tech_name_maer");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// ＭＡＣＤ
		techAreaParamEntity = new ParamEntity();
		// MACD has three Params: the short (12) and long (26) periods both carry the sub-indicator
		// key sub_tech_name_macd, and the signal (9) has its own key.
		techAreaParamEntity.setTechName("tech_name_macd");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("短期");
		param.setParamValue(settings.getFloat("param_macd_short", 12f));
		param.setSubTechName("sub_tech_name_macd");
		paramList.add(param);

		param = new Param();
		param.setParamName("長期");
		param.setParamValue(settings.getFloat("param_macd_long", 26f));
		param.setSubTechName("sub_tech_name_macd");
		paramList.add(param);

		param = new Param();
		param.setParamName("ｼｸﾞﾅﾙ");
		param.setParamValue(settings.getFloat("param_macd_signal", 9f));
		param.setSubTechName("sub_tech_name_macd_signal");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// サイコロジカルライン
		techAreaParamEntity = new ParamEntity();
		techAreaParamEntity.setTechName("tech_name_psychological");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		param.setParamValue(settings.getFloat("param_psychological", 12f));
		param.setSubTechName("sub_tech_name_psychological");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// ＲＳＩ
		techAreaParamEntity = new ParamEntity();
		techAreaParamEntity.setTechName("tech_name_rsi");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		param.setParamValue(settings.getFloat("param_rsi", 14f));
		param.setSubTechName("sub_tech_name_rsi");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// ＲＣＩ
		techAreaParamEntity = new ParamEntity();
		techAreaParamEntity.setTechName("tech_name_rci");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		param.setParamValue(settings.getFloat("param_rci", 12f));
		param.setSubTechName("sub_tech_name_rci");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// ストキャスティックスファースト
		techAreaParamEntity = new ParamEntity();
		// Fast stochastics gets its own entry and key, default 12, and is linked to the K
		// sub-indicator key.
		techAreaParamEntity.setTechName("tech_name_stochastics");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		param.setParamValue(settings.getFloat("param_stochastics", 12f));
		param.setSubTechName("sub_tech_name_stochastics_k");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// ストキャスティックススロー
		techAreaParamEntity = new ParamEntity();
		// Slow stochastics is a separate entry with a separate key, also defaulting to 12, and is
		// linked to the SD sub-indicator key.
		techAreaParamEntity.setTechName("tech_name_stochastics_slow");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		param.setParamValue(settings.getFloat("param_stochastics_slow", 12f));
		param.setSubTechName("sub_tech_name_stochastics_sd");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// ＶＲ１
		techAreaParamEntity = new ParamEntity();
		techAreaParamEntity.setTechName("tech_name_volume_ratio1");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		param.setParamValue(settings.getFloat("param_volume_ratio_1", 25f));
		param.setSubTechName("sub_tech_name_volume_ratio1");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// ＶＲ２
		techAreaParamEntity = new ParamEntity();
		techAreaParamEntity.setTechName("tech_name_volume_ratio2");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		param.setParamValue(settings.getFloat("param_volume_ratio_2", 12f));
		param.setSubTechName("sub_tech_name_volume_ratio2");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// ＡＢレシオ
		techAreaParamEntity = new ParamEntity();
		// The AB ratio period (default 26) is attached to the A-ratio sub-indicator key.
		techAreaParamEntity.setTechName("tech_name_ab_ratio");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		param.setParamValue(settings.getFloat("param_ab_ratio", 26f));
		param.setSubTechName("sub_tech_name_a_ratio");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// モメンタム
		techAreaParamEntity = new ParamEntity();
		techAreaParamEntity.setTechName("tech_name_momentum");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		param.setParamValue(settings.getFloat("param_momentum", 25f));
		param.setSubTechName("sub_tech_name_momentum");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// ＲＯＣ
		techAreaParamEntity = new ParamEntity();
		techAreaParamEntity.setTechName("tech_name_roc");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		param.setParamValue(settings.getFloat("param_roc", 25f));
		param.setSubTechName("sub_tech_name_roc");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// ＯＳＣ
		techAreaParamEntity = new ParamEntity();
		techAreaParamEntity.setTechName("tech_name_oscillator");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		param.setParamValue(settings.getFloat("param_oscillator", 25f));
		param.setSubTechName("sub_tech_name_oscillator");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// ＣＣＩ
		techAreaParamEntity = new ParamEntity();
		techAreaParamEntity.setTechName("tech_name_cci");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		// This key is mixed-case, unlike the other param keys. Preference keys are case-sensitive,
		// so a value is found only under exactly this spelling.
		param.setParamValue(settings.getFloat("param_CCI", 20f));
		param.setSubTechName("sub_tech_name_cci");
		paramList.add(param);

		techAreaParamEntity.setParamList(paramList);
		techAreaParamList.add(techAreaParamEntity);

		// 出来高(パラメータリストなし)
		techAreaParamEntity = new ParamEntity();
		// Apart from the none entry, volume is the only tech-area entry for which setParamList is
		// not called, so its list is whatever ParamEntity holds by default.
		techAreaParamEntity.setTechName("tech_name_volume");
		techAreaParamList.add(techAreaParamEntity);

		// Returns the reused field; its last entry is the volume entry.
		return techAreaParamList;
	}

	/**
	 * 時系列なしエリアの初期パラメータを作成
	 *
	 * @param context
	 * @param orientation
	 *            設定パラメータの取得先を示す値
	 * @return 時系列なしエリアの初期パラメータ
	 */
	public List<ParamEntity> getNoTimeAreaParamList(Context context,
			int orientation)
	{
		// Same reuse of a field as the other two getters; this list ends with 4 entries.
		if (noTimeAreaParamList == null)
		{
			noTimeAreaParamList = new ArrayList<ParamEntity>();
		}
		else
		{
			noTimeAreaParamList.clear();
		}

		SharedPreferences settings = ParameterManager
				.getSettingParameter(context, orientation);

		// 時系列なしエリア
		// ＰＦ
		ParamEntity noTimeAreaParamEntity = new ParamEntity();
		// This area has no none entry, so the first indicator, PF, is the one flagged selected.
		noTimeAreaParamEntity.setTechName("tech_name_pf");
		// デフォルトで設定する
		noTimeAreaParamEntity.setSelected(true);
		List<Param> paramList = new ArrayList<Param>();

		Param param = new Param();
		param.setParamName("ﾎﾟｲﾝﾄ");
		// The PF point defaults to 20; the three entries after it default to 3, 2 and 24.
		param.setParamValue(settings.getFloat("param_pf", 20f));
		param.setSubTechName("sub_tech_name_pf");
		paramList.add(param);

		noTimeAreaParamEntity.setParamList(paramList);
		noTimeAreaParamList.add(noTimeAreaParamEntity);

		// 新値足
		noTimeAreaParamEntity = new ParamEntity();
		noTimeAreaParamEntity.setTechName("tech_name_sinne");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("値幅");
		param.setParamValue(settings.getFloat("param_sinne", 3f));
		param.setSubTechName("sub_tech_name_sinne");
		paramList.add(param);

		noTimeAreaParamEntity.setParamList(paramList);
		noTimeAreaParamList.add(noTimeAreaParamEntity);

		// カギ足
		noTimeAreaParamEntity = new ParamEntity();
		noTimeAreaParamEntity.setTechName("tech_name_kagi");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("比率");
		param.setParamValue(settings.getFloat("param_kagi", 2f));
		param.setSubTechName("sub_tech_name_kagi");
		paramList.add(param);

		noTimeAreaParamEntity.setParamList(paramList);
		noTimeAreaParamList.add(noTimeAreaParamEntity);

		// レンコ
		noTimeAreaParamEntity = new ParamEntity();
		noTimeAreaParamEntity.setTechName("tech_name_rw");
		paramList = new ArrayList<Param>();

		param = new Param();
		param.setParamName("期間");
		param.setParamValue(settings.getFloat("param_rw", 24f));
		param.setSubTechName("sub_tech_name_rw");
		paramList.add(param);

		noTimeAreaParamEntity.setParamList(paramList);
		noTimeAreaParamList.add(noTimeAreaParamEntity);

		// Returns the reused field, ordered PF, sinne, kagi, rw.
		return noTimeAreaParamList;
	}
}
