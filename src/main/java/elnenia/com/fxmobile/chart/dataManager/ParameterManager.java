/*
 * Stores the chart screens' settings in Android SharedPreferences and rebuilds them as
 * TechSettingInfo objects. One main file holds the displayed chart count. Four per-chart files
 * each hold the symbol, side, chart type, candle count and the technical indicators for one chart,
 * and a separate set of four files holds the indicator parameter defaults. loadAllTechSettingInfo
 * seeds all files with defaults when the main file is empty, then reads the count and all four
 * charts through loadInfoByOneChart. saveAllSettingParam writes the count, then only the first
 * count charts through saveInfoByOneChart, which relies on the fixed TechInfo order that loading
 * builds: chart area, technical area, no-time area, trend line.
 */
package elnenia.com.fxmobile.chart.dataManager;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import elnenia.com.fxmobile.util.FXCommonUtil;

public class ParameterManager {

    /**
     * All members are static, so no instance is ever needed.
     */
    private ParameterManager() {}

    /**
     * Holds the names of the main and per-chart preference files and the key names used inside
     * them.
     */
    public static class UserKeys {
        private UserKeys() {}

        // 初期設定保存用
        public static final String MAIN_CHART_PARAM = "main_chart_param_new";
        /**
         * CHART_1_PARAM to CHART_4_PARAM name the files for chart indexes 0 to 3, and the switch
         * blocks in loading and saving map each index to one of them. MAIN_CHART_PARAM names the
         * file that holds only the chart count.
         */
        public static final String CHART_1_PARAM = "chart_1_param_new";
        public static final String CHART_2_PARAM = "chart_2_param_new";
        public static final String CHART_3_PARAM= "chart_3_param_new";
        public static final String CHART_4_PARAM = "chart_4_param_new";

        // メインチャート画面
        public static final String MAIN_SUB_CHART_COUNT = "main_sub_chart_count";

        // 各チャート画面
        public static final String DISP_CANDLE_COUNT = "disp_candle_count";
        /**
         * When a file is seeded, this holds the chartIndex-th entry of the currency list; when a
         * file lacks the key, it reads back as USD/JPY.
         */
        public static final String SYMBOL_NAME = "symbol_name";
        public static final String BID_ASK_TYPE= "bid_ask_type";
        /**
         * Stores a ChartTypeEnum ordinal, so reordering that enum changes the meaning of values
         * that are already saved.
         */
        public static final String CHART_TYPE = "chart_type";
        /**
         * Also decides which default ordinal is used when CHART_TYPE is missing on load.
         */
        public static final String IS_TIME_TECH = "is_time_tech";

        /**
         * The chart-area indicator has one name and up to five slots, each pairing a sub-indicator
         * name with a single float parameter; on load, a slot whose name is absent is skipped.
         */
        public static final String CHART_AREA_TECH_NAME = "chart_area_tech_name";
        public static final String CHART_AREA_SUB_NAME_1 = "chart_area_sub_name_1";
        public static final String CHART_AREA_SUB_PARAM_1 = "chart_area_sub_param_1";
        public static final String CHART_AREA_SUB_NAME_2 = "chart_area_sub_name_2";
        public static final String CHART_AREA_SUB_PARAM_2 = "chart_area_sub_param_2";
        public static final String CHART_AREA_SUB_NAME_3 = "chart_area_sub_name_3";
        public static final String CHART_AREA_SUB_PARAM_3 = "chart_area_sub_param_3";
        public static final String CHART_AREA_SUB_NAME_4 = "chart_area_sub_name_4";
        public static final String CHART_AREA_SUB_PARAM_4 = "chart_area_sub_param_4";
        public static final String CHART_AREA_SUB_NAME_5 = "chart_area_sub_name_5";
        public static final String CHART_AREA_SUB_PARAM_5 = "chart_area_sub_param_5";

        /**
         * The technical area has the same layout with three slots; saving drops any value beyond
         * the third.
         */
        public static final String TECH_AREA_TECH_NAME = "tech_area_tech_name";
        public static final String TECH_AREA_SUB_NAME_1 = "tech_area_sub_name_1";
        public static final String TECH_AREA_SUB_PARAM_1 = "tech_area_sub_param_1";
        public static final String TECH_AREA_SUB_NAME_2 = "tech_area_sub_name_2";
        public static final String TECH_AREA_SUB_PARAM_2 = "tech_area_sub_param_2";
        public static final String TECH_AREA_SUB_NAME_3 = "tech_area_sub_name_3";
        public static final String TECH_AREA_SUB_PARAM_3 = "tech_area_sub_param_3";

        /**
         * The no-time area has a single slot; saving keeps only the first sub-indicator and its
         * first value.
         */
        public static final String NO_TIME_TECH_NAME = "no_time_tech_name";
        public static final String NO_TIME_SUB_NAME = "no_time_sub_name";
        public static final String NO_TIME_SUB_PARAM = "no_time_sub_param";

        // トレンドライン
        public static final String TREND_IS_DRAW = "trend_is_draw";
        public static final String TREND_IS_DRAW_ALL = "trend_is_draw_all";
        public static final String TREND_IS_DRAW_TRADE_FLAG = "trend_is_draw_trade_flag";
        public static final String TREND_IS_AUTO_SETTING = "trend_is_auto_setting";
        /**
         * Stored as an int: saving truncates the double parameter, so 30.9 becomes 30, and loading
         * widens it back to a double.
         */
        public static final String TREND_STD_DAYS = "trend_std_days";
    }

    /**
     * Key names for the indicator-parameter files returned by getSettingParameter; these files are
     * separate from the per-chart files named in UserKeys.
     */
    public static class ParamFactoryKeys {
        private ParamFactoryKeys() {}

        /**
         * File names for setting indexes 0 to 3; getSettingParameter sends any other index to the
         * first file.
         */
        public static final String SETTING_PARAM_CHART_1 = "setting_param_chart_1_new";
        public static final String SETTING_PARAM_CHART_2 = "setting_param_chart_2_new";
        public static final String SETTING_PARAM_CHART_3 = "setting_param_chart_3_new";
        public static final String SETTING_PARAM_CHART_4 = "setting_param_chart_4_new";

        /**
         * initParameter writes each key below with the TechParameters constant of the same name.
         */
        public static final String PARAM_SMA_1 = "param_sma_1";
        public static final String PARAM_SMA_2 = "param_sma_2";
        public static final String PARAM_SMA_3 = "param_sma_3";
        public static final String PARAM_EMA_1 = "param_ema_1";
        public static final String PARAM_EMA_2 = "param_ema_2";
        public static final String PARAM_EMA_3 = "param_ema_3";
        public static final String PARAM_WMA_1 = "param_wma_1";
        public static final String PARAM_WMA_2 = "param_wma_2";
        public static final String PARAM_WMA_3 = "param_wma_3";

        // 一目均衡表
        public static final String PARAM_ICHIMOKU_CONVERT = "param_ichimoku_convert";   // 转换线參數
        public static final String PARAM_ICHIMOKU_REFERENCE = "param_ichimoku_reference";   //基准线參數
        public static final String PARAM_ICHIMOKU_SENKOU = "param_ichimoku_senkou";   //先行帶参数
        public static final String PARAM_ICHIMOKU_CHIKOU = "param_ichimoku_chikou";   //遅行スパン

        // ボリンジャーバンド
        public static final String PARAM_BOLLINGER_BAND_MA = "param_bollinger_band_ma";
        public static final String PARAM_BOLLINGER_BAND_PLUS = "param_bollinger_band_plus";
        public static final String PARAM_BOLLINGER_BAND_MINUS = "param_bollinger_band_minus";

        // エンベロープ
        public static final String PARAM_ENVELOPE_MA = "param_envelope_ma";
        public static final String PARAM_ENVELOPE_PLUS = "param_envelope_plus";
        public static final String PARAM_ENVELOPE_MINUS = "param_envelope_minus";

        public static final String PARAM_VOLUME_BY_PRICE = "param_volume_by_price";
        public static final String PARAM_VOLATILITY_SYSTEM_VSH = "param_volatility_system_vsh";
        public static final String PARAM_VOLATILITY_SYSTEM_VSL = "param_volatility_system_vsl";
        public static final String PARAM_DMI_DI = "param_dmi_di";
        public static final String PARAM_DMI_ADX = "param_dmi_adx";

        // 乖離率
        public static final String PARAM_MAER = "param_maer";

        // MACD
        public static final String PARAM_MACD_SHORT = "param_macd_short";
        public static final String PARAM_MACD_LONG = "param_macd_long";
        public static final String PARAM_MACD_SIGNAL = "param_macd_signal";

        public static final String PARAM_PSYCHOLOGICAL = "param_psychological";
        public static final String PARAM_RSI = "param_rsi";
        public static final String PARAM_RCI = "param_rci";
        public static final String PARAM_STOCHASTICS = "param_stochastics";
        public static final String PARAM_STOCHASTICS_SLOW = "param_stochastics_slow";

        // VR
        public static final String PARAM_VOLUME_RATIO_1 = "param_volume_ratio_1";
        public static final String PARAM_VOLUME_RATIO_2 = "param_volume_ratio_2";

        public static final String PARAM_AB_RATIO = "param_ab_ratio";
        public static final String PARAM_MOMENTUM = "param_momentum";
        public static final String PARAM_ROC = "param_roc";
        public static final String PARAM_OSCILLATOR = "param_oscillator";
        /**
         * Unlike the other keys, this value is mixed case; preference keys are case-sensitive, so
         * it must be matched exactly.
         */
        public static final String PARAM_CCI = "param_CCI";
        public static final String PARAM_PF = "param_pf";
        public static final String PARAM_SINNE = "param_sinne";
        public static final String PARAM_KAGI = "param_kagi";
        public static final String PARAM_RW = "param_rw";
    }

    /**
     * Default parameter values, kept as floats because initParameter and initDefaultOneChartInfo
     * both store them with putFloat.
     */
    public static class TechParameters {
        private TechParameters() {}

        public static final float PARAM_SMA_1 = 15F;
        public static final float PARAM_SMA_2 = 45F;
        public static final float PARAM_SMA_3 = 75F;
        public static final float PARAM_EMA_1 = 15F;
        public static final float PARAM_EMA_2 = 45F;
        public static final float PARAM_EMA_3 = 75F;
        public static final float PARAM_WMA_1 = 15F;
        public static final float PARAM_WMA_2 = 45F;
        public static final float PARAM_WMA_3 = 75F;

        // 一目均衡表
        public static final float PARAM_ICHIMOKU_CONVERT = 9F;   //转换线参数
        public static final float PARAM_ICHIMOKU_REFERENCE = 26F;   //基准线参数
        public static final float PARAM_ICHIMOKU_SENKOU = 26F;   //先行帯参数
        public static final float PARAM_ICHIMOKU_CHIKOU = 26F;   // 遅行スパン

        // ボリンジャーバンド
        public static final float PARAM_BOLLINGER_BAND_MA = 20F;
        public static final float PARAM_BOLLINGER_BAND_PLUS = 1F;
        public static final float PARAM_BOLLINGER_BAND_MINUS = 2F;

        // エンベロープ
        public static final float PARAM_ENVELOPE_MA = 25F;
        public static final float PARAM_ENVELOPE_PLUS = 0.5F;
        public static final float PARAM_ENVELOPE_MINUS = 0.5F;

        public static final float PARAM_VOLUME_BY_PRICE = 100F;
        public static final float PARAM_VOLATILITY_SYSTEM_VSH = 5F;
        public static final float PARAM_VOLATILITY_SYSTEM_VSL = 2F;
        public static final float PARAM_DMI_DI = 14F;
        public static final float PARAM_DMI_ADX = 9F;

        // 　乖離率
        public static final float PARAM_MAER = 25F;

        // MACD
        public static final float PARAM_MACD_SHORT = 12F;
        /**
         * These MACD defaults also seed the technical-area slots of every new chart: short in slot
         * 1, long in slot 2 and signal in slot 3.
         */
        public static final float PARAM_MACD_LONG = 26F;
        public static final float PARAM_MACD_SIGNAL = 9F;

        public static final float PARAM_PSYCHOLOGICAL = 12F;
        public static final float PARAM_RSI = 14F;
        public static final float PARAM_RCI = 12F;
        public static final float PARAM_STOCHASTICS = 12F;
        public static final float PARAM_STOCHASTICS_SLOW = 12F;

        // VR
        public static final float PARAM_VOLUME_RATIO_1 = 25F;
        public static final float PARAM_VOLUME_RATIO_2 = 12F;

        public static final float PARAM_AB_RATIO = 26F;
        public static final float PARAM_MOMENTUM = 25F;
        public static final float PARAM_ROC = 25F;
        public static final float PARAM_OSCILLATOR = 25F;
        public static final float PARAM_CCI = 20F;
        /**
         * Also seeds the single no-time slot of every new chart.
         */
        public static final float PARAM_PF = 20F;
        public static final float PARAM_SINNE = 3F;  //3本新値逆転の場合は転換する
        public static final float PARAM_KAGI = 2F;
        public static final float PARAM_RW = 24F;
    }

    /**
     * 初期設定情報を保存する処理
     */
    public static void initDefaultInfo(SharedPreferences pref) {
        // SharedPreferenceがない場合の対応
        SharedPreferences.Editor editor = pref.edit();
        // Writes only the chart count, as 1. commit writes synchronously and returns a boolean,
        // which is not checked here.
        editor.putInt(UserKeys.MAIN_SUB_CHART_COUNT, 1);

        editor.commit();
    }

    /**
     * 保存されたチャートの数を読み込む処理
     */
    public static void loadInfoFromPreFerences(SharedPreferences pref,
                                        TechSettingInfoList techSettingInfoList) {

        // Falls back to 1 when the key is missing, the same value that initDefaultInfo seeds.
        int mainChartCount = pref.getInt(UserKeys.MAIN_SUB_CHART_COUNT, 1);
        techSettingInfoList.setChartCount(mainChartCount);
    }

    /**
     * 全チャートの初期データを SharedPreference に追加する
     */
    private static void initAllDefaultInfo(Context context) {

        // SharedPreferenceを取得する
        SharedPreferences pref = context.getSharedPreferences(UserKeys.MAIN_CHART_PARAM,
                MODE_PRIVATE);
        // Seeds the main file first, then each chart file with its own index, so chart i gets the
        // i-th currency. put replaces values already stored under these keys.
        initDefaultInfo(pref);

        // 第1チャート
        pref = context.getSharedPreferences(UserKeys.CHART_1_PARAM, MODE_PRIVATE);
        initDefaultOneChartInfo(pref, 0, context);

        // 第2チャート
        pref = context.getSharedPreferences(UserKeys.CHART_2_PARAM, MODE_PRIVATE);
        initDefaultOneChartInfo(pref, 1, context);

        // 第3チャート
        pref = context.getSharedPreferences(UserKeys.CHART_3_PARAM, MODE_PRIVATE);
        initDefaultOneChartInfo(pref, 2, context);

        // 第4チャート
        pref = context.getSharedPreferences(UserKeys.CHART_4_PARAM, MODE_PRIVATE);
        initDefaultOneChartInfo(pref, 3, context);

    }

    /**
     * 保存された全ての初期設定情報を取得する処理
     */
    public static TechSettingInfoList loadAllTechSettingInfo(Context context) {

        // A new list is built on every call, so each caller gets its own objects.
        TechSettingInfoList rtnInfoList = new TechSettingInfoList();

        // SharedPreferenceを取得する
        SharedPreferences pref = context.getSharedPreferences(UserKeys.MAIN_CHART_PARAM,
                MODE_PRIVATE);

        // 初期データが存在するかどうか確認する
        Map<String, ?> settingMap = pref.getAll();
        // An empty main file is treated as a first launch, and all five files are seeded before
        // anything is read, so the reads below find the defaults. The chart files are seeded even
        // if they already hold values, and those values are replaced.
        if(settingMap.isEmpty()) {
            initAllDefaultInfo(context);
        }

        // SharedPreferenceからチャートの数を設定する
        loadInfoFromPreFerences(pref, rtnInfoList);

        // すべてのチャートの分だけループ、リスト生成
        for(int i = 0;i < 4;i++) {
            // リストに入れるため、インスタンスを生成
            TechSettingInfo techSettingInfo = new TechSettingInfo();

            // 第1~4チャートに保存されたSP
            switch (i) {
                // Four charts are always loaded, whatever count is stored, so list index i matches
                // chart file i. saveAllSettingParam depends on this when it calls get(i).
                case 0:
                    pref = context.getSharedPreferences(UserKeys.CHART_1_PARAM, MODE_PRIVATE);
                    break;
                case 1:
                    pref = context.getSharedPreferences(UserKeys.CHART_2_PARAM, MODE_PRIVATE);
                    break;
                case 2:
                    pref = context.getSharedPreferences(UserKeys.CHART_3_PARAM, MODE_PRIVATE);
                    break;
                case 3:
                    pref = context.getSharedPreferences(UserKeys.CHART_4_PARAM, MODE_PRIVATE);
                    break;
            }

            //　各チャート情報を読み込む
            loadInfoByOneChart(pref, techSettingInfo, context);

            // 情報リストに追加
            rtnInfoList.getList().add(techSettingInfo);
        }

        // On first launch, the result has a count of 1 and four charts, each with 60 candles, the
        // 30-minute type and its own entry from the currency list.
        return rtnInfoList;
    }

    /**
     * Seeds one chart file with these defaults: 60 candles, Bid, 30-minute chart, SMA 15/45/75 in
     * the chart area, MACD 12/26/9 in the technical area, PF 20 in the no-time area, and trend
     * lines hidden with 30 days. chartIndex selects the symbol, so the currency list must hold
     * more than chartIndex entries, or List.get throws IndexOutOfBoundsException.
     */
    public static void initDefaultOneChartInfo(SharedPreferences pref, int chartIndex, Context context) {

        List<String> ccySpotList = FXCommonUtil.getCurrencyList(context, false);   // デフォルトcurrencyNameを取得
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(UserKeys.DISP_CANDLE_COUNT, 60);
        // Chart 0 takes the first currency, chart 1 the second, and so on.
        editor.putString(UserKeys.SYMBOL_NAME, ccySpotList.get(chartIndex));
        editor.putString(UserKeys.BID_ASK_TYPE, "Bid");
        // Stores the enum ordinal, which loadInfoByOneChart turns back into an enum with
        // values()[ordinal].
        editor.putInt(UserKeys.CHART_TYPE, Common.ChartTypeEnum.MINUTE_30.ordinal());
        editor.putBoolean(UserKeys.IS_TIME_TECH, true);

        // チャートエリアテクニカル
        editor.putString(UserKeys.CHART_AREA_TECH_NAME, "tech_name_sma");
        editor.putString(UserKeys.CHART_AREA_SUB_NAME_1, "sub_tech_name_sma_1");
        editor.putFloat(UserKeys.CHART_AREA_SUB_PARAM_1,
                TechParameters.PARAM_SMA_1);
        editor.putString(UserKeys.CHART_AREA_SUB_NAME_2, "sub_tech_name_sma_2");
        editor.putFloat(UserKeys.CHART_AREA_SUB_PARAM_2,
                TechParameters.PARAM_SMA_2);
        editor.putString(UserKeys.CHART_AREA_SUB_NAME_3, "sub_tech_name_sma_3");
        editor.putFloat(UserKeys.CHART_AREA_SUB_PARAM_3,
                TechParameters.PARAM_SMA_3);

        // 時間軸に依存するテクニカル(テクニカルエリア)
        editor.putString(UserKeys.TECH_AREA_TECH_NAME, "tech_name_macd");
        // Slots 1 and 2 carry the same sub-indicator name with different values, so only slot
        // position tells the short period (12) from the long one (26).
        editor.putString(UserKeys.TECH_AREA_SUB_NAME_1, "sub_tech_name_macd");
        editor.putFloat(UserKeys.TECH_AREA_SUB_PARAM_1,
                TechParameters.PARAM_MACD_SHORT);
        editor.putString(UserKeys.TECH_AREA_SUB_NAME_2, "sub_tech_name_macd");
        editor.putFloat(UserKeys.TECH_AREA_SUB_PARAM_2,
                TechParameters.PARAM_MACD_LONG);
        editor.putString(UserKeys.TECH_AREA_SUB_NAME_3, "sub_tech_name_macd_signal");
        editor.putFloat(UserKeys.TECH_AREA_SUB_PARAM_3,
                TechParameters.PARAM_MACD_SIGNAL);

        // 時間軸に依存しないテクニカル(テクニカル補助エリア)
        editor.putString(UserKeys.NO_TIME_TECH_NAME, "tech_name_pf");
        editor.putString(UserKeys.NO_TIME_SUB_NAME, "sub_tech_name_pf");
        editor.putFloat(UserKeys.NO_TIME_SUB_PARAM,
                TechParameters.PARAM_PF);

        // トレンドライン
        editor.putBoolean(UserKeys.TREND_IS_DRAW, false);
        // Default trend settings are drawing off, draw-all on, trade flags on, auto-setting off
        // and 30 days; loading falls back to these same values.
        editor.putBoolean(UserKeys.TREND_IS_DRAW_ALL, true);
        editor.putBoolean(UserKeys.TREND_IS_DRAW_TRADE_FLAG, true);
        editor.putBoolean(UserKeys.TREND_IS_AUTO_SETTING, false);
        editor.putInt(UserKeys.TREND_STD_DAYS, 30);

        // Commits all keys for this chart in one synchronous write.
        editor.commit();
    }

    /**
     * SharedPreferenceから各チャート情報を読み込む
     *
     * @param pref
     * @param techSettingInfo
     * @param context
     */
    public static void loadInfoByOneChart(SharedPreferences pref,
                                   TechSettingInfo techSettingInfo, Context context) {

        // A null list is replaced so the clear and adds below can run; an existing list is reused
        // and emptied, so it is rebuilt in place.
        if(techSettingInfo.getTechInfos() == null)
            techSettingInfo.setTechInfos(new ArrayList<>());

        //　各チャート情報を読み込む
        techSettingInfo.setDispCandleCount(pref.getInt(UserKeys.DISP_CANDLE_COUNT, 60));
        // Each default here applies only when its key is missing, as in a file that was never
        // seeded.
        techSettingInfo.setSymbolName(pref.getString(UserKeys.SYMBOL_NAME, "USD/JPY"));
        // The side is read as a plain string; both the seed and the fallback use Bid.
        techSettingInfo.setSide(pref.getString(UserKeys.BID_ASK_TYPE, "Bid"));

        boolean isTimeTech = pref.getBoolean(UserKeys.IS_TIME_TECH, true);
        techSettingInfo.setTimeTech(isTimeTech);

        // When CHART_TYPE is missing, the default ordinal is 3 for a time-based chart and 0
        // otherwise. Any stored value must be a valid ChartTypeEnum ordinal, because values()[i]
        // throws ArrayIndexOutOfBoundsException otherwise.
        if (isTimeTech) {
            techSettingInfo.setChartType(Common.ChartTypeEnum.values()[pref.getInt(UserKeys.CHART_TYPE, 3)]);
        } else {
            techSettingInfo.setChartType(Common.ChartTypeEnum.values()[pref.getInt(UserKeys.CHART_TYPE, 0)]);
        }

        // Clearing before the four adds keeps the fixed order that saveInfoByOneChart reads back
        // by index: 0 chart area, 1 technical area, 2 no-time area, 3 trend line.
        techSettingInfo.getTechInfos().clear();

        // チャートエリアテクニカル
        String techKey = pref.getString(UserKeys.CHART_AREA_TECH_NAME, "tech_name_none");
        // A chart-area TechInfo is always added; when no name is stored, it uses tech_name_none.
        TechInfo techInfo = new TechInfo(techKey);
        techSettingInfo.getTechInfos().add(techInfo);

        double value_1 = 0d;
        double value_2 = 0d;
        double value_3 = 0d;

        // Each slot is read as a pair. The float is always read, but it is attached only when the
        // name is present, and a present name with a missing float yields 0.
        String subTechKey = pref.getString(UserKeys.CHART_AREA_SUB_NAME_1, null);
        value_1 = (double) pref.getFloat(UserKeys.CHART_AREA_SUB_PARAM_1, 0);
        TechParam techParam = new TechParam();
        // Each slot gets its own fresh TechParam holding one value, so no two slots share a
        // parameter list.
        if (subTechKey != null) {
            techParam.getParamList().add(value_1);
            techInfo.addSubTechParam(subTechKey, techParam);
        }

        subTechKey = pref.getString(UserKeys.CHART_AREA_SUB_NAME_2, null);
        value_1 = (double) pref.getFloat(UserKeys.CHART_AREA_SUB_PARAM_2, 0);
        techParam = new TechParam();
        if (subTechKey != null) {
            techParam.getParamList().add(value_1);
            techInfo.addSubTechParam(subTechKey, techParam);
        }

        subTechKey = pref.getString(UserKeys.CHART_AREA_SUB_NAME_3, null);
        value_1 = (double) pref.getFloat(UserKeys.CHART_AREA_SUB_PARAM_3, 0);
        techParam = new TechParam();
        if (subTechKey != null) {
            techParam.getParamList().add(value_1);
            techInfo.addSubTechParam(subTechKey, techParam);
        }

        // Seeded files leave slots 4 and 5 empty, so these slots appear only after
        // saveInfoByOneChart has filled them.
        subTechKey = pref.getString(UserKeys.CHART_AREA_SUB_NAME_4, null);
        value_1 = (double) pref.getFloat(UserKeys.CHART_AREA_SUB_PARAM_4, 0);
        techParam = new TechParam();
        if (subTechKey != null) {
            techParam.getParamList().add(value_1);
            techInfo.addSubTechParam(subTechKey, techParam);
        }

        subTechKey = pref.getString(UserKeys.CHART_AREA_SUB_NAME_5, null);
        value_1 = (double) pref.getFloat(UserKeys.CHART_AREA_SUB_PARAM_5, 0);
        techParam = new TechParam();
        if (subTechKey != null) {
            techParam.getParamList().add(value_1);
            techInfo.addSubTechParam(subTechKey, techParam);
        }

        // 時間軸に依存するテクニカル(テクニカルエリア)
        techKey = pref.getString(UserKeys.TECH_AREA_TECH_NAME, "tech_name_none");
        techInfo = new TechInfo(techKey);
        techSettingInfo.getTechInfos().add(techInfo);

        // Each technical slot still holds one float. With the MACD defaults, slot 1 gets 12, slot
        // 2 gets 26 and slot 3 gets 9.
        subTechKey = pref.getString(UserKeys.TECH_AREA_SUB_NAME_1, null);
        value_1 = (double) pref.getFloat(UserKeys.TECH_AREA_SUB_PARAM_1, 0);
        techParam = new TechParam();
        if (subTechKey != null) {
            techParam.getParamList().add(value_1);
            techInfo.addSubTechParam(subTechKey, techParam);
        }

        subTechKey = pref.getString(UserKeys.TECH_AREA_SUB_NAME_2, null);
        value_2 = (double) pref.getFloat(UserKeys.TECH_AREA_SUB_PARAM_2, 0);
        techParam = new TechParam();
        if (subTechKey != null) {
            techParam.getParamList().add(value_2);
            techInfo.addSubTechParam(subTechKey, techParam);
        }

        subTechKey = pref.getString(UserKeys.TECH_AREA_SUB_NAME_3, null);
        value_3 = (double) pref.getFloat(UserKeys.TECH_AREA_SUB_PARAM_3, 0);
        techParam = new TechParam();
        if (subTechKey != null) {
            techParam.getParamList().add(value_3);
            techInfo.addSubTechParam(subTechKey, techParam);
        }

        // 時間軸に依存しないテクニカル(テクニカル補助エリア)
        techKey = pref.getString(UserKeys.NO_TIME_TECH_NAME, "tech_name_pf");
        techInfo = new TechInfo(techKey);
        techSettingInfo.getTechInfos().add(techInfo);

        subTechKey = pref.getString(UserKeys.NO_TIME_SUB_NAME, null);
        // A stored name with no stored value gives a parameter of 0.
        value_1 = (double) pref.getFloat(UserKeys.NO_TIME_SUB_PARAM, 0);
        techParam = new TechParam();
        if (subTechKey != null) {
            techParam.getParamList().add(value_1);
            techInfo.addSubTechParam(subTechKey, techParam);
        }

        // トレンドライン
        boolean isDrawTrend = pref.getBoolean(UserKeys.TREND_IS_DRAW, false);

        // The trend-line entry has a fixed name and is always added last, at index 3, whatever the
        // file contains.
        techInfo = new TechInfo("tech_name_trend_line");
        techInfo.setDrawTrendLine(isDrawTrend);
        techSettingInfo.getTechInfos().add(techInfo);

        // Missing flags fall back to the values initDefaultOneChartInfo seeds: draw-all and
        // trade-flag true, auto-setting false.
        boolean isDrawAll = pref.getBoolean(UserKeys.TREND_IS_DRAW_ALL, true);
        boolean isDrawTradeFlag = pref.getBoolean(UserKeys.TREND_IS_DRAW_TRADE_FLAG, true);
        boolean isAutoSetting = pref.getBoolean(UserKeys.TREND_IS_AUTO_SETTING, false);

        techInfo.setTrendLineDrawAll(isDrawAll);
        techInfo.setTrendLineDrawTradeFlag(isDrawTradeFlag);
        techInfo.setTrendLineAutoSetting(isAutoSetting);

        // サブテクニカルのパラメータ
        double paramVal = pref.getInt(UserKeys.TREND_STD_DAYS, 30);
        // The trend line's only sub-parameter is stored under sub_tech_name_trend_line, the key
        // saveInfoByOneChart looks up, so the two names must stay equal.
        Map<String, TechParam> subTechMap = new HashMap<>();
        techParam = new TechParam();
        techParam.getParamList().add(paramVal);
        subTechMap.put("sub_tech_name_trend_line", techParam);
        techInfo.setSubTechParams(subTechMap);
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    // 保存処理
    //////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * プリフェレンス設定情報保存処理
     *
     * @param pref
     * @param techSettingInfoList 設定情報
     */    
    public static void saveInfoToPreferences(SharedPreferences pref,
                                      TechSettingInfoList techSettingInfoList) {

        // Writes only the chart count; other keys in the main file are left as they are.
        SharedPreferences.Editor editor = pref.edit();

        // 第一行目を保存する
        editor.putInt(UserKeys.MAIN_SUB_CHART_COUNT, techSettingInfoList.getChartCount());

        editor.commit();
    }

    /**
     * 1個チャートの設定情報を保存する
     *
     * @param pref
     * @param techSettingInfo
     */
    public static void saveInfoByOneChart(SharedPreferences pref,
                                          TechSettingInfo techSettingInfo) {

        SharedPreferences.Editor editor = pref.edit();

        // Clearing removes every key that is not rewritten below, so an unused slot reads back as
        // absent; for example, chart-area slots 4 and 5 vanish once those indicators are removed.
        // Android applies clear before the puts at commit, whatever the call order.
        editor.clear();

        // 第一行目を保存する
        editor.putInt(UserKeys.DISP_CANDLE_COUNT, techSettingInfo.getDispCandleCount());
        editor.putString(UserKeys.SYMBOL_NAME, techSettingInfo.getSymbolName());
        editor.putString(UserKeys.BID_ASK_TYPE, techSettingInfo.getSide());
        // Saved as an ordinal, so loadInfoByOneChart needs it to stay within ChartTypeEnum's
        // range.
        editor.putInt(UserKeys.CHART_TYPE, techSettingInfo.getChartType().ordinal());
        editor.putBoolean(UserKeys.IS_TIME_TECH, techSettingInfo.isTimeTech());

        // チャートエリアテクニカルを設定
        TechInfo techInfoChartArea = techSettingInfo.getTechInfos().get(0);
        editor.putString(UserKeys.CHART_AREA_TECH_NAME, techInfoChartArea.getTechName());

        // チャートエリア：サブテクニカルを5つまで保存
        String targetKey = "";
        String paramKey = "";
        float param = 0.0f;
        // px counts slots across all sub-indicators, and each value in a sub-indicator's list
        // takes its own slot under the same name. For example, a sub-indicator with two values
        // fills slots 1 and 2 with its name, and the next one starts at slot 3.
        int px = 1;
        for(String key: techInfoChartArea.getSubTechParams().keySet()) {
            for (double rowParam: techInfoChartArea.getSubTechParam(key).getParamList()) {
                param = (float) rowParam;
                switch (px) {
                    case 1:
                        targetKey = UserKeys.CHART_AREA_SUB_NAME_1;
                        paramKey = UserKeys.CHART_AREA_SUB_PARAM_1;
                        break;

                    case 2:
                        targetKey = UserKeys.CHART_AREA_SUB_NAME_2;
                        paramKey = UserKeys.CHART_AREA_SUB_PARAM_2;
                        break;

                    case 3:
                        targetKey = UserKeys.CHART_AREA_SUB_NAME_3;
                        paramKey = UserKeys.CHART_AREA_SUB_PARAM_3;
                        break;

                    case 4:
                        targetKey = UserKeys.CHART_AREA_SUB_NAME_4;
                        paramKey = UserKeys.CHART_AREA_SUB_PARAM_4;
                        break;

                    case 5:
                        targetKey = UserKeys.CHART_AREA_SUB_NAME_5;
                        paramKey = UserKeys.CHART_AREA_SUB_PARAM_5;
                        break;
                }

                // From the sixth value on, px matches no case and this guard skips the write.
                // Extra values are dropped rather than overwriting slot 5 with the keys the switch
                // left from the previous pass.
                if (px <= 5) {
                    editor.putString(targetKey, key);
                    editor.putFloat(paramKey, param);
                }

                px++;
            }
        }

        // テクニカルエリアを設定
        TechInfo techInfoTechArea = techSettingInfo.getTechInfos().get(1);
        editor.putString(UserKeys.TECH_AREA_TECH_NAME, techInfoTechArea.getTechName());

        // Slot numbering restarts for the technical area, which has only three slots; its fourth
        // value and any later ones are dropped.
        px = 1;
        for(String key: techInfoTechArea.getSubTechParams().keySet()) {
            for (double rowParam: techInfoTechArea.getSubTechParam(key).getParamList()) {
                param = (float) rowParam;
                switch (px) {
                    case 1:
                        targetKey = UserKeys.TECH_AREA_SUB_NAME_1;
                        paramKey = UserKeys.TECH_AREA_SUB_PARAM_1;
                        break;

                    case 2:
                        targetKey = UserKeys.TECH_AREA_SUB_NAME_2;
                        paramKey = UserKeys.TECH_AREA_SUB_PARAM_2;
                        break;

                    case 3:
                        targetKey = UserKeys.TECH_AREA_SUB_NAME_3;
                        paramKey = UserKeys.TECH_AREA_SUB_PARAM_3;
                        break;
                }

                if (px <= 3) {
                    editor.putString(targetKey, key);
                    editor.putFloat(paramKey, param);
                }

                px++;
            }
        }

        // テクニカルサブエリアを設定
        TechInfo techInfoNoTimeArea = techSettingInfo.getTechInfos().get(2);
        // The no-time area's name is always written, even when it has no sub-indicator.
        editor.putString(UserKeys.NO_TIME_TECH_NAME, techInfoNoTimeArea.getTechName());

        // テクニカルサブエリアの最初のサブテクニカルを取り出し
        String key, noTimeSubName;
        float noTimeSubParam = 0.0f;
        // Only the first key and its first value are kept, in the iteration order of the map that
        // getSubTechParams returns. With no sub-indicator, neither name nor value is written, so
        // after the clear both read back as absent.
        Iterator<String> iterator = techInfoNoTimeArea.getSubTechParams().keySet().iterator();
        if (iterator.hasNext()) {
            key = iterator.next();
            param = (float) techInfoNoTimeArea.getSubTechParam(key).getParamByIndex(0);

            noTimeSubName = key;
            noTimeSubParam = param;

            editor.putString(UserKeys.NO_TIME_SUB_NAME, noTimeSubName);
            editor.putFloat(UserKeys.NO_TIME_SUB_PARAM, noTimeSubParam);
        }

        // トレンドライン設定
        TechInfo techInfo = techSettingInfo.getTechInfos().get(3);
        boolean result = techInfo.isDrawTrendLine();
        // Each trend flag is copied straight from the TechInfo at index 3 to its own key.
        editor.putBoolean(UserKeys.TREND_IS_DRAW, result);

        result = techInfo.isTrendLineDrawAll();
        editor.putBoolean(UserKeys.TREND_IS_DRAW_ALL, result);

        result = techInfo.isTrendLineDrawTradeFlag();
        editor.putBoolean(UserKeys.TREND_IS_DRAW_TRADE_FLAG, result);

        result = techInfo.isTrendLineAutoSetting();
        editor.putBoolean(UserKeys.TREND_IS_AUTO_SETTING, result);

        // The double parameter is cast to int, truncating toward zero, so 30.9 is saved as 30.
        editor.putInt(UserKeys.TREND_STD_DAYS,
                (int) techInfo.getSubTechParam("sub_tech_name_trend_line").getParamByIndex(0));

        // The clear and all puts are written together in one synchronous commit.
        editor.commit();
    }    

    // ----------------------------------------------------------
    // テクニカル設定関連
    // ----------------------------------------------------------

    public static SharedPreferences getSettingParameter(Context context, int settingIndex) {

        SharedPreferences preference;

        // Indexes 0 to 3 select the chart files; any other index, such as -1 or 4, uses the first
        // chart's file.
        if (settingIndex == 0) {
            // 第１チャート
            preference = context.getSharedPreferences(ParamFactoryKeys.SETTING_PARAM_CHART_1, MODE_PRIVATE);
        } else if (settingIndex == 1) {
            // 第２チャート
            preference = context.getSharedPreferences(ParamFactoryKeys.SETTING_PARAM_CHART_2, MODE_PRIVATE);
        } else if (settingIndex == 2) {
            // 第３チャート
            preference = context.getSharedPreferences(ParamFactoryKeys.SETTING_PARAM_CHART_3, MODE_PRIVATE);
        } else if (settingIndex == 3) {
            // 第４チャート
            preference = context.getSharedPreferences(ParamFactoryKeys.SETTING_PARAM_CHART_4, MODE_PRIVATE);
        } else {
            // 第１チャート
            preference = context.getSharedPreferences(ParamFactoryKeys.SETTING_PARAM_CHART_1, MODE_PRIVATE);
        }

        //SharedPreferenceが空の場合
        Map<String, ?> map = preference.getAll();
        // Defaults are seeded only when the file is completely empty. A file with even one key is
        // returned as is, and any missing keys stay missing.
        if (map.isEmpty()) {
            initParameter(preference);
        }

        // After a first call on an empty file, the returned preferences hold every key that
        // initParameter writes.
        return preference;
    }

    /**
     * 初期パラメータを保存する処理
     */
    public static void initParameter(SharedPreferences pref) {

        // SharedPreferenceがない場合の対応
        SharedPreferences.Editor editor = pref.edit();
        // Writes each ParamFactoryKeys parameter with its same-named TechParameters default;
        // stored keys with these names are replaced, and other keys are kept.
        editor.putFloat(ParamFactoryKeys.PARAM_SMA_1, TechParameters.PARAM_SMA_1);
        editor.putFloat(ParamFactoryKeys.PARAM_SMA_2, TechParameters.PARAM_SMA_2);
        editor.putFloat(ParamFactoryKeys.PARAM_SMA_3, TechParameters.PARAM_SMA_3);
        editor.putFloat(ParamFactoryKeys.PARAM_EMA_1, TechParameters.PARAM_EMA_1);
        editor.putFloat(ParamFactoryKeys.PARAM_EMA_2, TechParameters.PARAM_EMA_2);
        editor.putFloat(ParamFactoryKeys.PARAM_EMA_3, TechParameters.PARAM_EMA_3);
        editor.putFloat(ParamFactoryKeys.PARAM_WMA_1, TechParameters.PARAM_WMA_1);
        editor.putFloat(ParamFactoryKeys.PARAM_WMA_2, TechParameters.PARAM_WMA_2);
        editor.putFloat(ParamFactoryKeys.PARAM_WMA_3, TechParameters.PARAM_WMA_3);

        // 一目均衡表
        editor.putFloat(ParamFactoryKeys.PARAM_ICHIMOKU_CONVERT, TechParameters.PARAM_ICHIMOKU_CONVERT);
        editor.putFloat(ParamFactoryKeys.PARAM_ICHIMOKU_REFERENCE, TechParameters.PARAM_ICHIMOKU_REFERENCE);
        editor.putFloat(ParamFactoryKeys.PARAM_ICHIMOKU_SENKOU, TechParameters.PARAM_ICHIMOKU_SENKOU);
        editor.putFloat(ParamFactoryKeys.PARAM_ICHIMOKU_CHIKOU, TechParameters.PARAM_ICHIMOKU_CHIKOU);

        //ボリンジャーバンド
        editor.putFloat(ParamFactoryKeys.PARAM_BOLLINGER_BAND_MA, TechParameters.PARAM_BOLLINGER_BAND_MA);
        editor.putFloat(ParamFactoryKeys.PARAM_BOLLINGER_BAND_PLUS, TechParameters.PARAM_BOLLINGER_BAND_PLUS);
        editor.putFloat(ParamFactoryKeys.PARAM_BOLLINGER_BAND_MINUS, TechParameters.PARAM_BOLLINGER_BAND_MINUS);

        //エンベロープ
        editor.putFloat(ParamFactoryKeys.PARAM_ENVELOPE_MA, TechParameters.PARAM_ENVELOPE_MA);
        editor.putFloat(ParamFactoryKeys.PARAM_ENVELOPE_PLUS, TechParameters.PARAM_ENVELOPE_PLUS);
        editor.putFloat(ParamFactoryKeys.PARAM_ENVELOPE_MINUS, TechParameters.PARAM_ENVELOPE_MINUS);

        editor.putFloat(ParamFactoryKeys.PARAM_VOLUME_BY_PRICE, TechParameters.PARAM_VOLUME_BY_PRICE);
        editor.putFloat(ParamFactoryKeys.PARAM_VOLATILITY_SYSTEM_VSH, TechParameters.PARAM_VOLATILITY_SYSTEM_VSH);
        editor.putFloat(ParamFactoryKeys.PARAM_VOLATILITY_SYSTEM_VSL, TechParameters.PARAM_VOLATILITY_SYSTEM_VSL);
        editor.putFloat(ParamFactoryKeys.PARAM_DMI_DI, TechParameters.PARAM_DMI_DI);
        editor.putFloat(ParamFactoryKeys.PARAM_DMI_ADX, TechParameters.PARAM_DMI_ADX);

        // 乖離率
        editor.putFloat(ParamFactoryKeys.PARAM_MAER, TechParameters.PARAM_MAER);

        //MACD
        editor.putFloat(ParamFactoryKeys.PARAM_MACD_SHORT, TechParameters.PARAM_MACD_SHORT);
        editor.putFloat(ParamFactoryKeys.PARAM_MACD_LONG, TechParameters.PARAM_MACD_LONG);
        editor.putFloat(ParamFactoryKeys.PARAM_MACD_SIGNAL, TechParameters.PARAM_MACD_SIGNAL);

        editor.putFloat(ParamFactoryKeys.PARAM_PSYCHOLOGICAL, TechParameters.PARAM_PSYCHOLOGICAL);
        editor.putFloat(ParamFactoryKeys.PARAM_RSI, TechParameters.PARAM_RSI);
        editor.putFloat(ParamFactoryKeys.PARAM_RCI, TechParameters.PARAM_RCI);
        editor.putFloat(ParamFactoryKeys.PARAM_STOCHASTICS, TechParameters.PARAM_STOCHASTICS);
        editor.putFloat(ParamFactoryKeys.PARAM_STOCHASTICS_SLOW, TechParameters.PARAM_STOCHASTICS_SLOW);

        // VR
        editor.putFloat(ParamFactoryKeys.PARAM_VOLUME_RATIO_1, TechParameters.PARAM_VOLUME_RATIO_1);
        editor.putFloat(ParamFactoryKeys.PARAM_VOLUME_RATIO_2, TechParameters.PARAM_VOLUME_RATIO_2);

        editor.putFloat(ParamFactoryKeys.PARAM_AB_RATIO, TechParameters.PARAM_AB_RATIO);
        editor.putFloat(ParamFactoryKeys.PARAM_MOMENTUM, TechParameters.PARAM_MOMENTUM);
        editor.putFloat(ParamFactoryKeys.PARAM_ROC, TechParameters.PARAM_ROC);
        editor.putFloat(ParamFactoryKeys.PARAM_OSCILLATOR, TechParameters.PARAM_OSCILLATOR);
        editor.putFloat(ParamFactoryKeys.PARAM_CCI, TechParameters.PARAM_CCI);
        editor.putFloat(ParamFactoryKeys.PARAM_PF, TechParameters.PARAM_PF);
        editor.putFloat(ParamFactoryKeys.PARAM_SINNE, TechParameters.PARAM_SINNE);
        editor.putFloat(ParamFactoryKeys.PARAM_KAGI, TechParameters.PARAM_KAGI);
        editor.putFloat(ParamFactoryKeys.PARAM_RW, TechParameters.PARAM_RW);

        editor.commit();
    }

    //---------------------------------------------------
    // 全チャート設定情報を保存する
    //----------------------------------------------------------

    /**
     * 設定内容（TechSettingInfoList）を SharedPreference へ保存する
     * @param context
     * @param techSettingInfoList
     */
    public static void saveAllSettingParam(Context context, TechSettingInfoList techSettingInfoList) {

        // SharedPreferenceを取得する
        SharedPreferences pref = context.getSharedPreferences(UserKeys.MAIN_CHART_PARAM,
                MODE_PRIVATE);

        // SharedPreferenceにチャートの数を保存する
        saveInfoToPreferences(pref, techSettingInfoList);

        // 設定されたチャートの数だけループ
        for(int i = 0;i < techSettingInfoList.getChartCount();i++) {

            // 第1~4チャートに保存されたSP
            switch (i) {
                // Only the first getChartCount charts are written, and chart files beyond the
                // count keep their previous contents, which loadAllTechSettingInfo still reads.
                // For example, with a count of 2, the files for charts 3 and 4 are left untouched.
                case 0:
                    pref = context.getSharedPreferences(UserKeys.CHART_1_PARAM, MODE_PRIVATE);
                    break;
                case 1:
                    pref = context.getSharedPreferences(UserKeys.CHART_2_PARAM, MODE_PRIVATE);
                    break;
                case 2:
                    pref = context.getSharedPreferences(UserKeys.CHART_3_PARAM, MODE_PRIVATE);
                    break;
                case 3:
                    pref = context.getSharedPreferences(UserKeys.CHART_4_PARAM, MODE_PRIVATE);
                    break;
            }

            //　各チャート情報を保存
            saveInfoByOneChart(pref, techSettingInfoList.getList().get(i));
        }
    }
}
