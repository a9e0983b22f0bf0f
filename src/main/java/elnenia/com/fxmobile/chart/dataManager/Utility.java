/*
 * Converts between the string keys, Japanese labels and codes that the chart screens use. It maps
 * technical and sub-technical keys to display labels and data column names and back, chart period
 * enums to labels, period codes and minute counts, and Bid/Trade keys to labels and request codes.
 * It also turns packed numeric times and dates into formatted text. Several lookups chain
 * together: a display label becomes a data name by first mapping back to its sub-technical key and
 * then to the data key, so the paired tables must be edited together. File-name parsers split on
 * underscores to recover the request code, period code and index, and chart slots one to four each
 * keep their Bid/Trade choice in a separate SharedPreferences file under one shared key, written
 * by saveBidTrade and read by setBidTrade.
 */
package elnenia.com.fxmobile.chart.dataManager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.chart.PriceKindEnum;
import sinfo.clientagent.chart.OvalChartMessageUtil;
import sinfo.common.util.StringUtil;

import static android.content.Context.MODE_PRIVATE;

public class Utility {

    /**
     * Only static helpers live here; the private constructor prevents instantiation.
     */
    private Utility() {
    }

    /**
     * get サブテクニカル名(dispayName) by サブテクニカル名
     *
     * @param subTechniName　　　サブテクニカル名
     * @return dispayName
     */
    public static String getDispNameBySubTechName(final String subTechniName) {

        // Keys are matched exactly and case-sensitively; an unknown key falls through to the empty
        // string at the end, and a null key throws NullPointerException from the string switch.
        // This table mirrors getSubTechNameByDispName entry for entry, so adding a sub-technical
        // means adding both directions plus a data name in getDataNameBySubTechName.
        switch (subTechniName) {
            case "sub_tech_name_psychological":
                return "ｻｲｺﾛｼﾞｶﾙ";

            case "sub_tech_name_volume_by_price":
                return "帯別出来高";

            case "sub_tech_name_stochastics_k":
                return "STC%K";

            case "sub_tech_name_stochastics_d":
                return "STC%D";

            case "sub_tech_name_stochastics_sd":
                return "SLOW%D";

            case "sub_tech_name_momentum":
                return "ﾓﾒﾝﾀﾑ";

            case "sub_tech_name_ichimoku_convert":
                return "転換線";

            case "sub_tech_name_ichimoku_reference":
                return "基準線";

            case "sub_tech_name_ichimoku_senkou_span_1":
                return "先行１";

            case "sub_tech_name_ichimoku_senkou_span_2":
                return "先行２";

            case "sub_tech_name_ichimoku_chikou_span":
                return "遅行";

            case "sub_tech_name_rci":
                return "RCI";

            case "sub_tech_name_plus_di":
                return "+DI";

            case "sub_tech_name_minus_di":
                return "-DI";

            case "sub_tech_name_adx":
                return "ADX";

            case "sub_tech_name_volatility_vsh":
                return "VSH";

            case "sub_tech_name_volatility_vsl":
                return "VSL";

            case "sub_tech_name_macd":
                return "MACD";

            case "sub_tech_name_macd_signal":
                return "MACDｼｸﾞﾅﾙ";

            case "sub_tech_name_maer":
                return "MAER";

            case "sub_tech_name_volume_ratio1":
                return "VR1";

            case "sub_tech_name_volume_ratio2":
                return "VR2";

            case "sub_tech_name_parabolic":
                return "ﾊﾟﾗﾎﾞﾘｯｸ";

            case "sub_tech_name_rsi":
                return "RSI";

            case "sub_tech_name_cci":
                return "CCI";

            case "sub_tech_name_roc":
                return "ROC";

            case "sub_tech_name_oscillator":
                return "ｵｼﾚｰﾀｰ";

            // The envelope centre label carries a trailing space, "MA ", which keeps it distinct
            // from the Bollinger band centre label "MA" below; getSubTechNameByDispName relies on
            // that space to map each back to its own key.
            case "sub_tech_name_envelope":
                return "MA ";

            case "sub_tech_name_up_envelope":
                return "MA+";

            case "sub_tech_name_down_envelope":
                return "MA-";

            case "sub_tech_name_bollingerband_sma":
                return "MA";

            case "sub_tech_name_up_bollingerband":
                return "+σ1";

            case "sub_tech_name_up_bollingerband_2":
                return "+σ2";

            case "sub_tech_name_down_bollingerband_1":
                return "-σ1";

            case "sub_tech_name_down_bollingerband":
                return "-σ2";

            case "sub_tech_name_a_ratio":
                return "Aﾚｼｵ";

            case "sub_tech_name_b_ratio":
                return "Bﾚｼｵ";

            case "sub_tech_name_sma_1":
                return "SMA短期";

            case "sub_tech_name_sma_2":
                return "SMA中期";

            case "sub_tech_name_sma_3":
                return "SMA長期";

            case "sub_tech_name_ema_1":
                return "EMA短期";

            case "sub_tech_name_ema_2":
                return "EMA中期";

            case "sub_tech_name_ema_3":
                return "EMA長期";

            case "sub_tech_name_wma_1":
                return "WMA短期";

            case "sub_tech_name_wma_2":
                return "WMA中期";

            case "sub_tech_name_wma_3":
                return "WMA長期";

        }

        // Reached for any unlisted key, so callers get an empty label rather than null.
        return "";

    }

    /**
     * get サブテクニカル名 by サブテクニカル名(dispayName)
     *
     * @param disaplyName　　　サブテクニカル名(dispayName)
     * @return サブテクニカル名
     */
    public static String getSubTechNameByDispName(final String disaplyName) {
        // Reverse lookup of getDispNameBySubTechName; matching is exact, so a label with extra or
        // missing whitespace returns the empty string, and a null label throws
        // NullPointerException.
        switch (disaplyName) {
            case "STC%K":
                return "sub_tech_name_stochastics_k";
            case "STC%D":
                return "sub_tech_name_stochastics_d";
            case "SLOW%D":
                return "sub_tech_name_stochastics_sd";
            case "帯別出来高":
                return "sub_tech_name_volume_by_price";
            case "ｻｲｺﾛｼﾞｶﾙ":
                return "sub_tech_name_psychological";
            case "ﾓﾒﾝﾀﾑ":
                return "sub_tech_name_momentum";
            case "転換線":
                return "sub_tech_name_ichimoku_convert";
            case "基準線":
                return "sub_tech_name_ichimoku_reference";
            case "先行１":
                return "sub_tech_name_ichimoku_senkou_span_1";
            case "先行２":
                return "sub_tech_name_ichimoku_senkou_span_2";
            case "遅行":
                return "sub_tech_name_ichimoku_chikou_span";
            case "RCI":
                return "sub_tech_name_rci";
            case "+DI":
                return "sub_tech_name_plus_di";
            case "-DI":
                return "sub_tech_name_minus_di";
            case "ADX":
                return "sub_tech_name_adx";
            case "VSH":
                return "sub_tech_name_volatility_vsh";
            case "VSL":
                return "sub_tech_name_volatility_vsl";
            case "MACD":
                return "sub_tech_name_macd";
            case "MACDｼｸﾞﾅﾙ":
                return "sub_tech_name_macd_signal";
            case "MAER":
                return "sub_tech_name_maer";
            case "VR1":
                return "sub_tech_name_volume_ratio1";
            case "VR2":
                return "sub_tech_name_volume_ratio2";
            case "ﾊﾟﾗﾎﾞﾘｯｸ":
                return "sub_tech_name_parabolic";
            case "RSI":
                return "sub_tech_name_rsi";
            case "CCI":
                return "sub_tech_name_cci";
            case "ROC":
                return "sub_tech_name_roc";
            case "ｵｼﾚｰﾀｰ":
                return "sub_tech_name_oscillator";
            // The trailing space is significant: "MA " yields the envelope key while "MA" yields
            // the Bollinger band centre line key.
            case "MA ":
                return "sub_tech_name_envelope";
            case "MA+":
                return "sub_tech_name_up_envelope";
            case "MA-":
                return "sub_tech_name_down_envelope";
            case "MA":
                return "sub_tech_name_bollingerband_sma";
            case "+σ1":
                return "sub_tech_name_up_bollingerband";
            case "+σ2":
                return "sub_tech_name_up_bollingerband_2";
            case "-σ1":
                return "sub_tech_name_down_bollingerband_1";
            case "-σ2":
                return "sub_tech_name_down_bollingerband";
            case "Aﾚｼｵ":
                return "sub_tech_name_a_ratio";
            case "Bﾚｼｵ":
                return "sub_tech_name_b_ratio";
            case "SMA短期":
                return "sub_tech_name_sma_1";
            case "SMA中期":
                return "sub_tech_name_sma_2";
            case "SMA長期":
                return "sub_tech_name_sma_3";
            case "EMA短期":
                return "sub_tech_name_ema_1";
            case "EMA中期":
                return "sub_tech_name_ema_2";
            case "EMA長期":
                return "sub_tech_name_ema_3";
            case "WMA短期":
                return "sub_tech_name_wma_1";
            case "WMA中期":
                return "sub_tech_name_wma_2";
            case "WMA長期":
                return "sub_tech_name_wma_3";
        }
        // An empty result here also makes getDataNameByDispName return empty, because
        // getDataNameBySubTechName has no case for the empty string.
        return "";
    }

    /**
     * get data:name by サブテクニカル名
     *
     * @param subTechniName　　　サブテクニカル名
     * @return data name
     */
    public static String getDataNameBySubTechName(final String subTechniName) {
        // Last table in the chain display label, then sub-technical key, then data name; unknown
        // keys, including the empty string from a failed reverse lookup, give the empty string.
        // The data names do not always repeat the key's suffix; for example, the unnumbered lower
        // Bollinger key maps to the _2 data name. Callers must therefore use this table rather
        // than build names by string replacement.
        switch (subTechniName) {
            case "sub_tech_name_psychological":
                return "data_name_psychological";

            case "sub_tech_name_volume_by_price":
                return "data_name_total_volume_by_price";

            case "sub_tech_name_stochastics_k":
                return "data_name_stochastics_k";

            case "sub_tech_name_stochastics_d":
                return "data_name_stochastics_d";

            case "sub_tech_name_stochastics_sd":
                return "data_name_stochastics_sd";

            case "sub_tech_name_momentum":
                return "data_name_momentum";

            case "sub_tech_name_ichimoku_convert":
                return "data_name_ichimoku_convert";

            case "sub_tech_name_ichimoku_reference":
                return "data_name_ichimoku_reference";

            case "sub_tech_name_ichimoku_senkou_span_1":
                return "data_name_ichimoku_senkou_span_1";

            case "sub_tech_name_ichimoku_senkou_span_2":
                return "data_name_ichimoku_senkou_span_2";

            case "sub_tech_name_ichimoku_chikou_span":
                return "data_name_ichimoku_chikou_span";

            case "sub_tech_name_rci":
                return "data_name_rci";

            case "sub_tech_name_plus_di":
                return "data_name_plus_di";

            case "sub_tech_name_minus_di":
                return "data_name_minus_di";

            case "sub_tech_name_adx":
                return "data_name_minus_adx";

            case "sub_tech_name_volatility_vsh":
                return "data_name_volatility_vsh";

            case "sub_tech_name_volatility_vsl":
                return "data_name_volatility_vsl";

            case "sub_tech_name_macd":
                return "data_name_macd";

            case "sub_tech_name_macd_signal":
                return "data_name_macd_signal";

            case "sub_tech_name_maer":
                return "data_name_maer";

            case "sub_tech_name_volume_ratio1":
                return "data_name_volume_ratio1";

            case "sub_tech_name_volume_ratio2":
                return "data_name_volume_ratio2";

            case "sub_tech_name_parabolic":
                return "data_name_parabolic";

            case "sub_tech_name_rsi":
                return "data_name_rsi";

            case "sub_tech_name_cci":
                return "data_name_cci";

            case "sub_tech_name_roc":
                return "data_name_roc";

            case "sub_tech_name_oscillator":
                return "data_name_oscillator";

            case "sub_tech_name_envelope":
                return "data_name_envelope";

            case "sub_tech_name_up_envelope":
                return "data_name_up_envelope";

            case "sub_tech_name_down_envelope":
                return "data_name_down_envelope";

            case "sub_tech_name_bollingerband_sma":
                return "data_name_bollingerband";

            case "sub_tech_name_up_bollingerband":
                return "data_name_up_bollingerband_1";

            case "sub_tech_name_up_bollingerband_2":
                return "data_name_up_bollingerband_2";

            case "sub_tech_name_down_bollingerband_1":
                return "data_name_down_bollingerband_1";

            case "sub_tech_name_down_bollingerband":
                return "data_name_down_bollingerband_2";

            case "sub_tech_name_a_ratio":
                return "data_name_a_ratio";

            case "sub_tech_name_b_ratio":
                return "data_name_b_ratio";

            case "sub_tech_name_ema_1":
                return "data_name_ema_1";

            case "sub_tech_name_ema_2":
                return "data_name_ema_2";

            case "sub_tech_name_ema_3":
                return "data_name_ema_3";

            case "sub_tech_name_sma_1":
                return "data_name_sma_1";

            case "sub_tech_name_sma_2":
                return "data_name_sma_2";

            case "sub_tech_name_sma_3":
                return "data_name_sma_3";

            case "sub_tech_name_wma_1":
                return "data_name_wma_1";

            case "sub_tech_name_wma_2":
                return "data_name_wma_2";

            case "sub_tech_name_wma_3":
                return "data_name_wma_3";
        }

        return "";
    }

    /**
     * get data:name by サブテクニカル名(disaplyName)
     *
     * @param displayName display name
     * @return 　data name
     */
    public static String getDataNameByDispName(final String displayName) {
        // Price, date/time and chart-specific column labels such as those for 新値足, カギ足 and P&F are
        // checked first, with the literal on the left. A null displayName therefore passes all of
        // them without error and only fails later inside the switch of getSubTechNameByDispName.
        if ("出来高".equals(displayName)) {
            return "volume";
        } else if ("高値".equals(displayName)) {
            return "high";
        } else if ("安値".equals(displayName)) {
            return "low";
        } else if ("終値".equals(displayName)) {
            return "close";
        } else if ("始値".equals(displayName)) {
            return "open";
        } else if ("新値足高値".equals(displayName)) {
            return "data_name_sinne_high";
        } else if ("新値足安値".equals(displayName)) {
            return "data_name_sinne_low";
        } else if ("新値足高値日付".equals(displayName)) {
            return "data_name_sinne_high_date";
        } else if ("新値足安値日付".equals(displayName)) {
            return "data_name_sinne_low_date";
        } else if ("カギ足安値日付".equals(displayName)) {
            return "data_name_kagi_low_date";
        } else if ("カギ足高値日付".equals(displayName)) {
            return "data_name_kagi_high_date";
        } else if ("カギ足安値".equals(displayName)) {
            return "data_name_kagi_low";
        } else if ("カギ足高値".equals(displayName)) {
            return "data_name_kagi_high";
        } else if ("PF安値日付".equals(displayName)) {
            return "data_name_pf_low_date";
        } else if ("PF高値日付".equals(displayName)) {
            return "data_name_pf_high_date";
        } else if ("PF安値".equals(displayName)) {
            return "data_name_pf_low";
        } else if ("PF高値".equals(displayName)) {
            return "data_name_pf_high";
        } else if ("価格帯上".equals(displayName)) {
            return "data_name_volume_by_price_upper";
        } else if ("価格帯下".equals(displayName)) {
            return "data_name_volume_by_price_lower";
        } else if ("ﾊﾟﾗﾎﾞﾘｯｸ".equals(displayName)) {
            return "data_name_parabolic";
        } else if ("開始日付".equals(displayName)) {
            return "start_date";
        } else if ("開始時刻".equals(displayName)) {
            return "start_time";
        } else if ("終了日付".equals(displayName)) {
            return "end_date";
        } else if ("終了時刻".equals(displayName)) {
            return "end_time";
        }

        // テクニカルの表示名はサブテクニカル名を経由してデータ名に変換する
        return getDataNameBySubTechName(getSubTechNameByDispName(displayName));

    }

    /**
     * get テクニカル名(dispayName) by テクニカル名
     *
     * @param techName テクニカル名
     * @return dispayName
     */
    public static String getTechDispNameByTechName(final String techName) {
        // Maps a technical key to its Japanese title; matching is exact, unknown keys give the
        // empty string, and null throws NullPointerException.
        switch (techName) {
            case "tech_name_oscillator":
                return "オシレーター";

            case "tech_name_volume":
                return "出来高";

            case "tech_name_stochastics":
                return "ストキャスティックス";

            case "tech_name_psychological":
                return "サイコロジカル";

            case "tech_name_macd":
                return "MACD";

            case "tech_name_envelope":
                return "エンベロープ";

            case "tech_name_ichimoku":
                return "一目均衡表";

            case "tech_name_momentum":
                return "モメンタム";

            case "tech_name_dmi":
                return "DMI";

            case "tech_name_bollingerband":
                return "ボリンジャーバンド";

            case "tech_name_maer":
                return "MAER";

            case "tech_name_ab_ratio":
                return "強弱レシオ";

            case "tech_name_volume_ratio1":
                return "ボリュームレシオ(1)";

            case "tech_name_volume_ratio2":
                return "ボリュームレシオ(2)";

            case "tech_name_sinne":
                return "新値足";

            case "tech_name_kagi":
                return "カギ足";

            case "tech_name_pf":
                return "P&F";

            case "tech_name_volatility":
                return "ボラティリティ";

            case "tech_name_parabolic":
                return "パラボリック";

            case "tech_name_stochastics_slow":
                return "ストキャスティックススロー";

            case "tech_name_rw":
                return "逆ウォッチ曲線";

            case "tech_name_rsi":
                return "RSI";

            case "tech_name_cci":
                return "CCI";

            case "tech_name_roc":
                return "ROC";

            case "tech_name_rci":
                return "RCI";

            case "tech_name_fibonacchi":
                return "フィボナッチ";

            case "tech_name_sma":
                return "SMA";

            case "tech_name_ema":
                return "EMA";

            case "tech_name_wma":
                return "WMA";

            case "tech_name_total_volume_by _price":
                return "価格帯別出来高";
        }

        return "";
    }

    /**
     * get テクニカルパラメータ名(dispayName) by サブテクニカル名
     *
     * @param name      サブテクニカル名
     * @param paramName 添字
     * @return パラメータ名
     */
    public static String getParamDispNameBySubTechName(final String name, final int paramName) {
        // Chooses the parameter caption from the sub-technical key and, for the two MACD keys,
        // also from the parameter index. For MACD, index 0 gives 短期 and 1 gives 長期; the MACD
        // signal only has index 0. Any other index for those two keys breaks out and returns the
        // empty string, while every unlisted key, unknown ones included, reaches the default and
        // gets 期間. Example: ("sub_tech_name_macd", 2) returns "", but ("sub_tech_name_rsi", 5)
        // returns 期間.
        switch (name) {
            case "sub_tech_name_macd":
                if (0 == paramName) {
                    return "短期";
                } else if (1 == paramName) {
                    return "長期";
                }
                break;

            case "sub_tech_name_macd_signal":
                if (0 == paramName) {
                    return "ｼｸﾞﾅﾙ";
                }
                break;

            case "sub_tech_name_oscillator":
                return "期間";

            case "sub_tech_name_ichimoku_convert":
                return "転換線";

            case "sub_tech_name_ichimoku_reference":
                return "基準線";

            case "sub_tech_name_ichimoku_senkou_span_1":
            case "sub_tech_name_ichimoku_senkou_span_2":
                return "先行";

            case "sub_tech_name_adx":
                return "ADX";

            case "sub_tech_name_plus_di":
            case "sub_tech_name_minus_di":
                return "DI";

            case "sub_tech_name_envelope":
            case "sub_tech_name_bollingerband_sma":
                return "MA";

            case "sub_tech_name_up_envelope":
                return "+MA";

            case "sub_tech_name_down_envelope":
                return "-MA";

            // Upper band 1 and lower band 1 share σ1, and the unnumbered lower band pairs with
            // upper band 2 under σ2, matching the -σ2 label that getDispNameBySubTechName gives
            // that key.
            case "sub_tech_name_up_bollingerband":
            case "sub_tech_name_down_bollingerband_1":
                return "σ1";

            case "sub_tech_name_down_bollingerband":
            case "sub_tech_name_up_bollingerband_2":
                return "σ2";

            case "sub_tech_name_ichimoku_chikou_span":
                return "遅行";

            case "sub_tech_name_volatility_vsh":
                return "引数";

            // The 新値足, カギ足 and P&F keys are matched only in this method; the other tables here
            // have no entries for them.
            case "sub_tech_name_sinne":
                return "値幅";

            case "sub_tech_name_kagi":
                return "比率";

            case "sub_tech_name_pf":
            case "sub_tech_name_volume_by_price":
                return "ﾎﾟｲﾝﾄ";

            case "sub_tech_name_sma_1":
            case "sub_tech_name_ema_1":
            case "sub_tech_name_wma_1":
                return "短期";

            case "sub_tech_name_sma_2":
            case "sub_tech_name_ema_2":
            case "sub_tech_name_wma_2":
                return "中期";

            case "sub_tech_name_sma_3":
            case "sub_tech_name_ema_3":
            case "sub_tech_name_wma_3":
                return "長期";

            case "sub_tech_name_volatility_vsl":
                return "係数";

            default:
                return "期間";
        }
        // Reached only through the break statements of the MACD cases, when the index has no
        // caption.
        return "";
    }

    /**
     * ChartTypeEnum to string
     *
     * @param type chart type
     * @return 足種の文字列
     */
    public static String getStrFromChartTypeEnum(Common.ChartTypeEnum type) {
        // Starts empty, so any enum constant without a case returns the empty string; a null type
        // throws NullPointerException at the switch.
        String strPeriod = "";
        switch (type) {
            case MINUTE_1: {
                strPeriod = "1分足";
            }
            break;
            case MINUTE_5: {
                strPeriod = "5分足";
            }
            break;
            case MINUTE_15: {
                strPeriod = "15分足";
            }
            break;
            case MINUTE_30: {
                strPeriod = "30分足";
            }
            break;
            case MINUTE_60: {
                strPeriod = "60分足";
            }
            break;
            case MINUTE_120: {
                strPeriod = "120分足";
            }
            break;
            case MINUTE_240: {
                strPeriod = "240分足";
            }
            break;
            case DAILY: {
                strPeriod = "日足";
            }
            break;
            case WEEKLY: {
                strPeriod = "週足";
            }
            break;
            case MONTHLY: {
                strPeriod = "月足";
            }
            break;
        }
        return strPeriod;
    }

    /**
     * get ChartTypeEnum by String
     *
     * @param strPeriod strPeriod
     * @return ChartTypeEnum
     */
    public static Common.ChartTypeEnum getChartTypeByStr(String strPeriod) {


        // Inverse of getStrFromChartTypeEnum. The literal comes first in each comparison, so null
        // or any unknown label reaches the final else and yields MINUTE_1 rather than failing.
        if ("1分足".equals(strPeriod)) {
            return Common.ChartTypeEnum.MINUTE_1;

        } else if ("5分足".equals(strPeriod)) {
            return Common.ChartTypeEnum.MINUTE_5;

        } else if ("15分足".equals(strPeriod)) {
            return Common.ChartTypeEnum.MINUTE_15;

        } else if ("30分足".equals(strPeriod)) {
            return Common.ChartTypeEnum.MINUTE_30;

        } else if ("60分足".equals(strPeriod)) {
            return Common.ChartTypeEnum.MINUTE_60;

        } else if ("120分足".equals(strPeriod)) {
            return Common.ChartTypeEnum.MINUTE_120;

        } else if ("240分足".equals(strPeriod)) {
            return Common.ChartTypeEnum.MINUTE_240;

        } else if ("日足".equals(strPeriod)) {
            return Common.ChartTypeEnum.DAILY;

        } else if ("週足".equals(strPeriod)) {
            return Common.ChartTypeEnum.WEEKLY;

        } else if ("月足".equals(strPeriod)) {
            return Common.ChartTypeEnum.MONTHLY;

        } else {
            // Same fallback as getChartTypeEnumByPeriod: unrecognised input always becomes the
            // one-minute chart.
            return Common.ChartTypeEnum.MINUTE_1;
        }

    }

    /**
     * get 「Bid」or「Trade」の日本語 by 「Bid」or「Trade」
     *
     * @param bidAsk Bid or Trade
     * @return 「Bid」or「Trade」の日本語名称
     */
    public static String getStringBidAsk(String bidAsk, boolean dispDiff) {
        // dispDiff picks the one-character form (買 or 約) over the full label. Only "Bid" and
        // "Trade" are recognised; "Ask" or any other value returns the empty string, and a null
        // bidAsk throws because equals is called on it.
        String strBidAsk = "";
        if (bidAsk.equals("Bid")) {
            if (dispDiff) {
                strBidAsk = "買";
            } else {
                strBidAsk = "買気配";
            }
        } else if (bidAsk.equals("Trade")) {
            if (dispDiff) {
                strBidAsk = "約";
            } else {
                strBidAsk = "約定値";
            }
        }
        return strBidAsk;
    }

    /**
     * get 「Bid」or「Trade」 by 「Bid」or「Trade」の日本語
     *
     * @param jpStr 「Bid」or「Trade」の日本語
     * @return Bid or Trade
     */
    public static String getBidAskFromKanji(String jpStr) {
        String strBidAsk;
        // Everything other than exactly 約定値 maps to "Bid". That includes the one-character 約 that
        // getStringBidAsk produces with dispDiff true, and the empty string; a null jpStr throws.
        if (jpStr.equals("約定値")) {
            strBidAsk = "Trade";
        } else {
            strBidAsk = "Bid";
        }
        return strBidAsk;
    }

    /**
     * int→時刻
     *
     * @param intTime インットの時刻
     * @return String 時刻
     */
    public static String getStringTime(double intTime) {
        // The value packs hours, minutes and seconds as decimal digits (HHmmss). Dividing by 10000
        // and flooring gives the hour; dividing by 100, flooring and keeping the last two digits
        // gives the minutes. Example: 93015 gives 9 and 930 % 100 = 30, formatted as 09:30, and
        // the seconds are dropped.
        int hour = (int) Math.floor(intTime / 10000);
        int min = (int) Math.floor(intTime / 100) % 100;

        // A fixed Japanese locale keeps the digits and formatting independent of the device
        // locale.
        Locale locale = new Locale("ja", "JP");
        return String.format(locale, "%02d:%02d", hour, min);
    }

    /**
     * int→時分秒
     *
     * @param intTime インットの時刻
     * @return String 時刻
     */
    public static String getStringTime2(double intTime) {
        int hour = (int) Math.floor(intTime / 10000);
        int min = (int) Math.floor(intTime / 100) % 100;
        // Seconds are the last two digits: 93015 % 10000 = 3015, then 3015 % 100 = 15, so 93015
        // becomes 09:30:15. Any fractional part of the input is discarded by the floor.
        int second = (int) Math.floor(intTime % 10000) % 100;
        Locale locale = new Locale("ja", "JP");
        return String.format(locale, "%02d:%02d:%02d", hour, min, second);
    }

    /**
     * int→yyyy/MM/dd
     *
     * @param dateTime インットの日付
     * @return 「yyyy/MM/dd」の日付
     */
    public static String getStringDate(double dateTime) {
        // Expects a yyyyMMdd number. Example: 12340506 gives year 1234, monthDay 506, month 5 and
        // day 6, formatted as 1234/05/06. No range check is made, so an out-of-range month or day
        // is printed as is.
        int year = (int) Math.floor(dateTime / 10000);
        // The cast truncates, so a fractional input such as 12340506.7 still yields 506.
        int monthDay = (int) (dateTime % 10000);
        int month = (int) Math.floor(monthDay / 100.0f);
        int date = monthDay % 100;

        Locale locale = new Locale("ja", "JP");
        return String.format(locale, "%04d/%02d/%02d", year, month, date);
    }

    /**
     * int→MM/dd
     *
     * @param dateTime インットの日付
     * @return MM/dd
     */
    public static String getStringShortDate(double dateTime) {
        // Uses only the last four digits, so the year is ignored: 12340506 gives 506, then month 5
        // and day 6, printed as 05/06.
        int monthDay = (int) (dateTime % 10000);
        int month = (int) Math.floor(monthDay / 100.0f);
        int date = monthDay % 100;

        Locale locale = new Locale("ja", "JP");
        return String.format(locale, "%02d/%02d", month, date);
    }

    /**
     * get type by enum
     *
     * @param type type
     * @return type
     */
    public static int getIntPeriodTypeByEnum(Common.ChartTypeEnum type) {
        // Returns the bar length in minutes for the multi-minute intraday types. MINUTE_1 and the
        // daily, weekly and monthly types all keep the starting value 1, so the result alone
        // cannot tell them apart. A null type throws at the switch.
        int iType = 1;
        switch (type) {
            case MINUTE_5: {
                iType = 5;
            }
            break;
            case MINUTE_15: {
                iType = 15;
            }
            break;
            case MINUTE_30: {
                iType = 30;
            }
            break;
            case MINUTE_60: {
                iType = 60;
            }
            break;
            case MINUTE_120: {
                iType = 120;
            }
            break;
            case MINUTE_240: {
                iType = 240;
            }
            break;
        }
        return iType;
    }


    /**
     * get periodType by enum
     *
     * @param type type
     * @return periodType
     */
    public static String getPeriodTypeByEnum(Common.ChartTypeEnum type) {
        // Builds two-character period codes that getChartTypeEnumByPeriod decodes back;
        // getPeriodTypeFromFile reads a code of the same width from a file name. Minute counts up
        // to 60 are zero-padded digits, while 120 and 240 become 2H and 4H.
        String periodType = "01";
        switch (type) {
            case MINUTE_5: {
                periodType = "05";
            }
            break;
            case MINUTE_15: {
                periodType = "15";
            }
            break;
            case MINUTE_30: {
                periodType = "30";
            }
            break;
            case MINUTE_60: {
                periodType = "60";
            }
            break;
            case MINUTE_120: {
                periodType = "2H";
            }
            break;
            case MINUTE_240: {
                periodType = "4H";
            }
            break;
            case DAILY: {
                periodType = "DY";
            }
            break;
            case WEEKLY: {
                periodType = "WK";
            }
            break;
            case MONTHLY: {
                periodType = "MN";
            }
            break;
        }
        return periodType;
    }

    /**
     * get enum by periodType
     *
     * @param periodType periodType
     * @return type
     */
    public static Common.ChartTypeEnum getChartTypeEnumByPeriod(String periodType) {
        // Starts at MINUTE_1, so "01" and any unknown code both give the one-minute chart. Codes
        // are case-sensitive, and a null code throws NullPointerException.
        Common.ChartTypeEnum type = Common.ChartTypeEnum.MINUTE_1;
        switch (periodType) {
            //分足
            case "01": {
                type = Common.ChartTypeEnum.MINUTE_1;
            }
            break;
            case "05": {
                type = Common.ChartTypeEnum.MINUTE_5;
            }
            break;
            case "15": {
                type = Common.ChartTypeEnum.MINUTE_15;
            }
            break;
            case "30": {
                type = Common.ChartTypeEnum.MINUTE_30;
            }
            break;
            case "60": {
                type = Common.ChartTypeEnum.MINUTE_60;
            }
            break;
            case "2H": {
                type = Common.ChartTypeEnum.MINUTE_120;
            }
            break;
            case "4H": {
                type = Common.ChartTypeEnum.MINUTE_240;
            }
            break;

            case "DY": {
                type = Common.ChartTypeEnum.DAILY;
            }
            break;
            case "WK": {
                type = Common.ChartTypeEnum.WEEKLY;
            }
            break;

            case "MN": {
                type = Common.ChartTypeEnum.MONTHLY;
            }
            break;
        }
        return type;
    }

    /**
     * get request code 「code」また「Bid」つまり「Trade」
     *
     * @param strCode code
     * @param strBid    bid
     * @return requestCode
     */
    public static String getRequestCode(String strCode, String strBid) {

        // Maps the price-kind string to a PriceKindEnum and lets OvalChartMessageUtil build the
        // code from strCode. Unlike the other Bid/Trade helpers, this one also accepts "Ask". Any
        // other value leaves the result null, and a null strBid throws at the switch.
        String requestCode = null;
        switch (strBid) {
            case "Bid": {
                requestCode = OvalChartMessageUtil
                        .getRequestCode(strCode, PriceKindEnum.BID_PRICE);

            }
            break;
            case "Ask": {
                requestCode = OvalChartMessageUtil
                        .getRequestCode(strCode, PriceKindEnum.ASK_PRICE);
            }
            break;
            case "Trade": {
                requestCode = OvalChartMessageUtil
                        .getRequestCode(strCode, PriceKindEnum.TRADE_PRICE);

            }
            break;
        }

        return requestCode;
    }

    /**
     * get symbol name by request code
     *
     * @param requestCpde request code
     * @return symbol name
     */
    public static String getSymbolName(String requestCpde) {
        // A one-element array is passed to parseRequestCode along with the code; only the returned
        // string is used, and the array is dropped afterwards.
        PriceKindEnum[] arrPriceKing = new PriceKindEnum[1];
        return OvalChartMessageUtil.parseRequestCode(requestCpde, arrPriceKing);
    }

    /**
     * get request code by fileName
     *
     * @param fileName file name
     * @return request code
     */
    public static String getRequestCodeFromFile(String fileName) {
        // File names are expected as requestCode_rest, split on underscores. A request code
        // containing an underscore would be cut at its first one. Example: "CODE_052.dat" gives
        // CODE, while "CODE" or "CODE_" gives null, since split drops trailing empty pieces.
        String[] temp = fileName.split("_");
        if (temp.length < 2) {
            return null;
        }

        return temp[0];
    }

    /**
     * get periodType code by fileName
     *
     * @param fileName file name
     * @return periodType name
     */
    public static String getPeriodTypeFromFile(String fileName) {
        String[] temp = fileName.split("_");
        if (temp.length < 2) {
            return null;
        }

        // The second segment must begin with a two-character period code like those from
        // getPeriodTypeByEnum. Example: "CODE_052" gives 05, and a second segment shorter than two
        // characters gives null.
        if (temp[1].length() < 2) {
            return null;
        }

        return temp[1].substring(0, 2);

    }

    /**
     * get file Index by fileName
     *
     * @param fileName fileName
     * @return index
     */
    public static String getFileIndex(String fileName) {
        String[] temp = fileName.split("_");
        if (temp.length < 2) {
            return null;
        }

        if (temp[1].length() < 3) {
            return null;
        }

        // The index is the single character right after the period code: "CODE_052" gives 2, and
        // "CODE_05" gives null because its second segment has only two characters.
        return temp[1].substring(2, 3);
    }

    /**
     * int or float→String
     *
     * @param res 数字
     * @return String
     */
    public static String formatParamToStr(float res) {

        // Values strictly between 0 and 1 keep their fraction, such as 0.05 from getParamList.
        // Everything else is truncated toward zero by the int cast, so 2.7 becomes 2, 1.0 becomes
        // 1 and -0.5 becomes 0.
        if (res < 1 && res > 0) {
            return String.valueOf(res);
        } else {
            return String.valueOf((int) res);
        }
    }

    /**
     * get パラメータ集合
     *
     * @return パラメータ集合
     */
    public static List<String> getParamList() {
        // A fixed list of 28 choices rising from 0.01 to 10, in steps of 0.01, then 0.1, then 1.
        String tempStr[] = {
                "0.01",
                "0.02",
                "0.03",
                "0.04",
                "0.05",
                "0.06",
                "0.07",
                "0.08",
                "0.09",
                "0.1",
                "0.2",
                "0.3",
                "0.4",
                "0.5",
                "0.6",
                "0.7",
                "0.8",
                "0.9",
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10"
        };
        // Each call builds a new mutable list, so a caller may change it without affecting later
        // calls.
        List<String> listParam = new ArrayList<>(tempStr.length);
        Collections.addAll(listParam, tempStr);

        return listParam;
    }

    /**
     * judge equal or not
     *
     * @param old   old
     * @param newer newer
     * @param unit  小数点の長さ
     * @return boolean equal or not
     */
    public static boolean isEqual(double old, double newer, int unit) {
        // Scales both values by 10 to the power unit and rounds to the nearest long, so they count
        // as equal when they agree to unit decimal places after rounding. Example: 1.23 and 1.234
        // with unit 2 become 123 and 123, equal; with unit 3 they become 1230 and 1234, not equal.
        // Products beyond the long range are clamped by Math.round to Long.MAX_VALUE or
        // Long.MIN_VALUE.
        long oldInt = Math.round(old * Math.pow(10, unit));
        long newInt = Math.round(newer * Math.pow(10, unit));

        return oldInt == newInt;
    }

    /**
     * set Bid and trade select button
     *
     * @param act    activity
     * @param btnBid bid button
     * @param btnAsk ask button
     * @param no     chart no
     */
    public static void setBidTrade(Activity act, Button btnBid, Button btnAsk, int no) {
        // Chart slots 1 to 4 each have their own preference file; any other number returns before
        // the buttons are touched.
        SharedPreferences datas = null;
        switch (no) {
            case 1: {
                datas = act.getSharedPreferences("chart_1_param_new", MODE_PRIVATE);
            }
            break;

            case 2: {
                datas = act.getSharedPreferences("chart_2_param_new", MODE_PRIVATE);
            }
            break;

            case 3: {
                datas = act.getSharedPreferences("chart_3_param_new", MODE_PRIVATE);
            }
            break;

            case 4: {
                datas = act.getSharedPreferences("chart_4_param_new", MODE_PRIVATE);
            }
            break;
            default:
                return;
        }

        // An unset preference defaults to Bid, so a fresh slot shows the Bid button selected. Any
        // stored value other than Bid selects the second button, just as saveBidTrade does for
        // non-Bid values.
        if (StringUtil.equals(datas.getString("bid_ask_type", "Bid"), "Bid")) {
            btnBid.setSelected(true);
            btnAsk.setSelected(false);
        } else {
            btnBid.setSelected(false);
            btnAsk.setSelected(true);
        }
    }


    /**
     * save Bid and trade select value
     *
     * @param act    activity
     * @param btnBid bid button
     * @param btnAsk ask button
     * @param value  value
     * @param no     no
     */
    public static void saveBidTrade(Activity act, Button btnBid, Button btnAsk, String value, int no) {
        // The buttons are updated before the slot number is checked, so an unknown chart number
        // still changes the selection on screen but saves nothing.
        if (value.equals("Bid")) {
            btnBid.setSelected(true);
            btnAsk.setSelected(false);
        } else {
            btnBid.setSelected(false);
            btnAsk.setSelected(true);
        }
        SharedPreferences datas = null;
        switch (no) {
            case 1: {
                datas = act.getSharedPreferences("chart_1_param_new", MODE_PRIVATE);
            }
            break;

            case 2: {
                datas = act.getSharedPreferences("chart_2_param_new", MODE_PRIVATE);
            }
            break;

            case 3: {
                datas = act.getSharedPreferences("chart_3_param_new", MODE_PRIVATE);
            }
            break;

            case 4: {
                datas = act.getSharedPreferences("chart_4_param_new", MODE_PRIVATE);
            }
            break;
            default:
                return;
        }

        // Stores the value under the same key that setBidTrade reads; commit writes the change
        // synchronously before returning.
        SharedPreferences.Editor editor = datas.edit();
        editor.putString("bid_ask_type", value);
        editor.commit();
    }

    /**
     * 自動回転可否
     *
     * @param activity activity
     * @return 自動回転可能時　true
     */
    public static boolean canRotation(Activity activity) {

        // Assumes the application object is a GlobalInfo; otherwise the cast throws
        // ClassCastException.
        GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
        // Rotation is refused while any of four app-wide dialogs is showing, or when the tab
        // host's current tab is not index 1; a null dialog counts as not showing.
        if ((globalInfo.getLowMemoryDialog() != null && globalInfo.getLowMemoryDialog().isShowing())
                || (globalInfo.getNeedBackToLoginDialog() != null && globalInfo.getNeedBackToLoginDialog().isShowing())
                || (globalInfo.getNeedFinishAppDialog() != null && globalInfo.getNeedFinishAppDialog().isShowing())
                || (globalInfo.getNetworkErrDialog() != null && globalInfo.getNetworkErrDialog().isShowing())
                || globalInfo.getTabScreenActivity().getCurrentTab() != 1) {
            // ダイアログ表示後 chart画面の回転を無効にする
            return false;

        } else {

            int canRotationFlg;
            try {
                // Reads the system auto-rotate setting, where 1 means the user enabled rotation. A
                // missing setting is treated as 0, so rotation is then refused.
                canRotationFlg = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException e) {
                canRotationFlg = 0;
            }
            // 自動回転機能の状態
            return canRotationFlg == 1;
        }
    }
}
