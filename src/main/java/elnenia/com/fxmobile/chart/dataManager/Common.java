/*
 * Gathers the chart module's shared fixed values in one place. The top level holds numeric layout
 * and indicator threshold constants. Enums cover timeframes, drawing styles, chart counts, areas
 * and directions, and nested holder classes carry String keys and labels. Every field is static
 * final and set from a literal or a cast of one, so each is a compile-time constant that javac
 * copies into the classes that read it; a changed value takes effect there only after those
 * classes are recompiled. There is no mutable state and no method, and every class here has a
 * private constructor.
 */
package elnenia.com.fxmobile.chart.dataManager;

/**
 * Acts purely as a namespace with no instance state or methods. The private constructor at the end
 * keeps it from being instantiated, so every member is reached statically as Common.X or
 * Common.Inner.X.
 */
public class Common {

  /**
   * Eight '9' characters. Under String.compareTo, '9' has a lower char code than 'Z', so this
   * value compares less than END_OF_HISTORICAL_DATA on the next line, though both are eight
   * characters long.
   */
  public static final String ALL_9_IN_HISTORICAL = "99999999";
  /**
   * Eight 'Z' characters. 'Z' has a higher char code than any digit or ASCII capital, so this
   * compares greater than every other eight-character string made only of digits or capitals,
   * ALL_9_IN_HISTORICAL included.
   */
  public static final String END_OF_HISTORICAL_DATA = "ZZZZZZZZ";

  public final static int CONST_1_MINUTE_REQ_FILE_COUNT = 4;

  public final static double PARABOLIC_RADIUS = 4.0;
  public final static int CONST_VERT_CHART_DEFAULT_DISP = 60;

  public final static int CONST_CHART_SELECTOR_LAYOUT_HEIGHT = 40;
  public final static int CONST_CHART_TITLE_HEIGHT = 50;

  public final static int CONST_LINE_WIDTH = 2;
  /**
   * The cast narrows the double literal 0.7 to the nearest float, about 0.699999988, the same
   * value the literal 0.7f would give.
   */
  public final static float CONST_CANDLE_WIDTH = (float) 0.7;

  public final static int CONST_UP_VIEW_REMAIN_SPACE_Y = 20;
  public final static int CONST_DOWN_VIEW_REMAIN_SPACE_Y = 20;

  /**
   * Major and minor counts come in pairs: the Y axis has 5 and 3, the X axis below has 4 and 3.
   * All four are ints, so int arithmetic with them truncates, e.g. 100 / 3 gives 33.
   */
  public final static int CONST_Y_AXIS_BLOCK_COUNT = 5;
  public final static int CONST_Y_AXIS_SMALL_BLOCK_COUNT = 3;
  public final static int CONST_X_AXIS_BLOCK_COUNT = 4;
  public final static int CONST_X_AXIS_SMALL_BLOCK_COUNT = 3;

  /**
   * Two float margins, 40.0f and 50.0f. The right one is the larger, and together they add up to
   * 90.0f.
   */
  public final static float CONST_LEFT_INTERVAL = 40.0f;
  public final static float CONST_RIGHT_INTERVAL = 50.0f;

  /**
   * In order these read chart area, indicator area and non-time-series area. They line up with
   * TechKbnEnum's CHART_AREA, TECH_AREA and NO_TIME_AREA and with the first three TechInfoIndex
   * values.
   */
  public final static String CONST_STR_CHART_AREA = "チャートエリア";
  public final static String CONST_STR_TECH_AREA = "指標エリア";
  public final static String CONST_STR_NO_TIME_AREA = "非時系列エリア";

  /**
   * The three ratios rise in order, and the first and third add up to 1: 0.382 + 0.618 = 1.0, so
   * they sit the same distance either side of the 0.5 middle ratio. Each cast to float rounds the
   * decimal to the nearest float.
   */
  public final static float CONST_FIBONACCHI_RATE_1 = (float) 0.382;
  public final static float CONST_FIBONACCHI_RATE_2 = (float) 0.5;
  public final static float CONST_FIBONACCHI_RATE_3 = (float) 0.618;

  /**
   * Each text is the matching CONST_FIBONACCHI_RATE_n times 100 with one decimal, e.g. 0.618 gives
   * "61.8%". The strings are fixed, so editing a rate above does not change its text.
   */
  public final static String CONST_FIBONACCHI_TEXT_1 = "38.2%";
  public final static String CONST_FIBONACCHI_TEXT_2 = "50.0%";
  public final static String CONST_FIBONACCHI_TEXT_3 = "61.8%";

  /**
   * A 0 to 100 scale whose inner thresholds, 25 and 75, each sit 25 in from their end.
   */
  public final static int CONST_BOUGHT_SOLD_TOO_MUCH_MIN = 0;
  public final static int CONST_BOUGHT_SOLD_TOO_MUCH_STD_DOWN = 25;
  public final static int CONST_BOUGHT_SOLD_TOO_MUCH_STD_UP = 75;
  public final static int CONST_BOUGHT_SOLD_TOO_MUCH_MAX = 100;

  /**
   * This RCI set spans -100 to 100. Its thresholds, -50 and 50, are symmetric around zero and
   * halfway to each end, unlike the 25/75 set above.
   */
  public final static int CONST_RCI_BOUGHT_SOLD_TOO_MUCH_MIN = -100;
  public final static int CONST_RCI_BOUGHT_SOLD_TOO_MUCH_STD_DOWN = -50;
  public final static int CONST_RCI_BOUGHT_SOLD_TOO_MUCH_STD_UP = 50;
  public final static int CONST_RCI_BOUGHT_SOLD_TOO_MUCH_MAX = 100;

  /**
   * Held as a double although the value is whole, so division by it is floating point: 45 /
   * TREND_LINE_CAL_PERIOD gives 1.5, not 1.
   */
  public final static double TREND_LINE_CAL_PERIOD = 30;

  /**
   * Pairs each INT_ count with the STR_ label of the same suffix: LONG, MIDDLE, SHORT,
   * SUPER_SHORT. The counts fall from 120 to 3 as the suffixes go from long to super short.
   */
  public static class TrendLineAutoDays{

    public final static int INT_LONG = 120;
    public final static int INT_MIDDLE = 60;
    public final static int INT_SHORT = 10;
    public final static int INT_SUPER_SHORT = 3;

    /**
     * The labels read long-term, mid-term, short-term and ultra-short-term, matching the suffixes
     * of the INT_ counts above.
     */
    public final static String STR_LONG = "長期";
    public final static String STR_MIDDLE = "中期";
    public final static String STR_SHORT = "短期";
    public final static String STR_SUPER_SHORT = "超短期";

    /**
     * The constructor is private, so no instance can be made outside Common, and super() only runs
     * Object's constructor. The other holder classes below repeat this pattern.
     */
    private TrendLineAutoDays() {
      super();
    }
  }

  //タイムフレーム
  public enum ChartTypeEnum {

    /**
     * Declared from the shortest timeframe to the longest, so ordinal() and compareTo rise with
     * bar length: MINUTE_1 is 0, MINUTE_240 is 6 and MONTHLY is 9. Inserting a value mid-list
     * shifts the ordinal of every later constant.
     */
    MINUTE_1,
    MINUTE_5,
    MINUTE_15,
    MINUTE_30,
    MINUTE_60,
    MINUTE_120,
    MINUTE_240,
    DAILY,
    WEEKLY,
    MONTHLY
  }

  /**
   * The 24 constants mix naming cases (Japan, LineCandle, SINNE, None). name() and valueOf use
   * exactly these spellings, so lookups are case-sensitive, and None is a separate value from
   * NoneDrawZero. SINNE, KAGI, RW and PF reuse spellings that also appear in the TechName and
   * BlockName strings.
   */
  public enum GraphStyleEnum {

    Japan,
    American,
    LineCandle,
    Vertical,
    Horizontal,
    UpperLower,
    Diagonal,
    Box,
    DotBar,
    LeftRight,
    HorizontalForSale,
    Simple,
    LastClose,
    Fibonacchi,
    DotnLine,
    Fill,
    Cloud,
    TrendLine,
    NoneDrawZero,
    SINNE,
    KAGI,
    RW,
    PF,
    None
  }

  /**
   * Five broad kinds, all upper-case, unlike the mixed-case GraphStyleEnum above.
   */
  public enum GraphTypeEnum {

    CANDLE,
    BAR,
    LINE,
    XY,
    SPECIAL
  }

  //チャートカテゴリ
  public enum ChartCategoryEnum {

    /**
     * The names count one, two and four charts, and no three-chart value exists. FOUR_CHART's
     * ordinal is therefore 2, so ordinal() + 1 gives the chart count only for the first two
     * values.
     */
    ONE_CHART,
    TWO_CHART,
    FOUR_CHART
  }

  //指標エリア
  public enum TechTypeEnum {

    /**
     * A two-way split by time-series or not. TechKbnEnum below has a matching
     * TECH_AREA/NO_TIME_AREA pair and adds CHART_AREA ahead of it.
     */
    TIME_TECH,
    NO_TIME_TECH
  }

  // OPタイプ区分
  public enum OpTypeEnum {OP_RESET, OP_UPDATE}


  /**
   * All four values equal the like-named RequestCode constants, so equals() cannot tell a result
   * key from the request key of the same name.
   */
  public static class ResultCode {

    public static final String CHART_INDEX = "chart_index";
    public static final String CHART_TECH_SETTING_INFO = "chart_tech_setting_info";
    public static final String CHART_TECH_SETTING_INFO_LIST = "chart_tech_setting_info_list";
    public static final String PARAM_LIST_ENTITY = "param_list_entity";

    private ResultCode() {
      super();
    }
  }

  /**
   * Holds every ResultCode key and adds main-tech and multi settings, area flag, chart data and
   * symbol name. Each value is the constant's name in lower-case snake_case.
   */
  public static class RequestCode {

    public static final String CHART_INDEX = "chart_index";
    public static final String CHART_TECH_SETTING_INFO = "chart_tech_setting_info";
    public static final String CHART_TECH_SETTING_INFO_LIST = "chart_tech_setting_info_list";
    public static final String CHART_MAIN_TECH_SETTING_INFO = "chart_main_tech_setting_info";
    public static final String CHART_MULTI_SETTING_INFO = "chart_multi_setting_info";
    public static final String PARAM_LIST_ENTITY = "param_list_entity";
    public static final String AREA_FLAG = "area_flag";
    public static final String CHART_DATA = "chart_data";
    public static final String SYMBOL_NAME = "symbol_name";

    private RequestCode() {
      super();
    }
  }

  /**
   * Declares no constants, only the private constructor that blocks instances from outside Common.
   */
  public static class SubViewCode {

    private SubViewCode() {
      super();
    }

  }

  public enum CompareResultEnum {

    /**
     * Ordered SMALL, EQUAL, BIG, so ordinals 0, 1 and 2 follow the signs in the trailing comments
     * from minus to plus, and compareTo orders them the same way.
     */
    SMALL,    // "-"
    EQUAL,    // "="
    BIG       // "+"
  }

  // 価格上下方向区分
  public enum PriceUpDownKbnEnum {

    /**
     * Only two directions and no flat case. ChangeTypeEnum below adds NO_CHANGE for a level price.
     */
    PRICE_UP,       // "価格上昇"
    PRICE_DOWN      // "価格下降"
  }

  public enum ChangeTypeEnum {

    UP,        // "上昇"
    DOWN,      // "下落"
    NO_CHANGE  // 横ばい
  }

  public enum TechKbnEnum {

    /**
     * Ordinals 0, 1 and 2 equal TechInfoIndex.CHART_AREA_INDEX, TECH_AREA_INDEX and
     * NO_TIME_AREA_INDEX, in the same order as the CONST_STR_ area labels. Reordering these
     * constants breaks that equality.
     */
    CHART_AREA,
    TECH_AREA,
    NO_TIME_AREA
  }

  // 指標選択
  public static class TechName {

    /**
     * Every value starts with tech_name_. That prefix makes these strings differ from the
     * data_name_, sub_tech_name_ and block_name_ strings used for the same indicator in the
     * classes below.
     */
    public static final String TECH_NAME_RCI = "tech_name_rci";

    public static final String TECH_NAME_ROC = "tech_name_roc";

    public static final String TECH_NAME_RSI = "tech_name_rsi";

    public static final String TECH_NAME_MOMENTUM = "tech_name_momentum";

    public static final String TECH_NAME_STOCHASTICS_SLOW = "tech_name_stochastics_slow";

    public static final String TECH_NAME_TICK = "tech_name_tick";

    public static final String TECH_NAME_NONE = "tech_name_none";

    public static final String TECH_NAME_RW = "tech_name_rw";

    public static final String TECH_NAME_SINNE = "tech_name_sinne";
    public static final String TECH_NAME_KAGI = "tech_name_kagi";
    public static final String TECH_NAME_PF = "tech_name_pf";

    public static final String TECH_NAME_TOTAL_VOLUME_BY_PRICE = "tech_name_total_volume_by _price";

    public static final String TECH_NAME_VOLUME = "tech_name_volume";
    public static final String TECH_NAME_STOCHASTICS = "tech_name_stochastics";
    public static final String TECH_NAME_OSCILLATOR = "tech_name_oscillator";
    public static final String TECH_NAME_PSYCHOLOGICAL = "tech_name_psychological";
    public static final String TECH_NAME_DMI = "tech_name_dmi";

    public static final String TECH_NAME_AB_RATIO = "tech_name_ab_ratio";

    public static final String TECH_NAME_VOLATILITY = "tech_name_volatility";
    public static final String TECH_NAME_PARABOLIC = "tech_name_parabolic";
    public static final String TECH_NAME_BOLLINGERBAND = "tech_name_bollingerband";
    public static final String TECH_NAME_ENVELOPE = "tech_name_envelope";
    public static final String TECH_NAME_ICHIMOKU = "tech_name_ichimoku";
    public static final String TECH_NAME_MACD = "tech_name_macd";
    public static final String TECH_NAME_SMA = "tech_name_sma";
    public static final String TECH_NAME_EMA = "tech_name_ema";
    public static final String TECH_NAME_WMA = "tech_name_wma";
    public static final String TECH_NAME_MAER = "tech_name_maer";
    public static final String TECH_NAME_PRICE = "tech_name_price";
    public static final String TECH_NAME_FIBONACCHI = "tech_name_fibonacchi";
    public static final String TECH_NAME_VOLUME_RATIO_1 = "tech_name_volume_ratio1";
    public static final String TECH_NAME_VOLUME_RATIO_2 = "tech_name_volume_ratio2";
    public static final String TECH_NAME_TREND_LINE = "tech_name_trend_line";

    public static final String TECH_NAME_CCI = "tech_name_cci";

    private TechName() {
      super();
    }
  }

  // UI表示名
  public static class DispName {

    /**
     * Short on-screen labels for single lines and values. Several use half-width katakana, such as
     * ﾓﾒﾝﾀﾑ and ｵｼﾚｰﾀｰ, where TechDispName spells the same indicator in full-width katakana.
     */
    public static final String DISP_NAME_CCI = "CCI";
    public static final String DISP_NAME_ROC = "ROC";
    public static final String DISP_NAME_RSI = "RSI";
    public static final String DISP_NAME_MOMENTUM = "ﾓﾒﾝﾀﾑ";
    public static final String DISP_NAME_STOCHASTICS_SLOW = "SLOW%D";
    /**
     * Holds the same text as DISP_NAME_START_TIME further down, so equals() treats the two as one
     * and they look identical on screen.
     */
    public static final String DISP_NAME_START_TIME_TICK = "開始時刻";
    public static final String DISP_NAME_REVERSECLOCK_CLOSE = "RW終値";
    public static final String DISP_NAME_REVERSECLOCK_VOLUME = "RW出来高";
    public static final String DISP_NAME_KAGI_HIGH = "カギ足高値";
    public static final String DISP_NAME_KAGI_HIGH_DATE = "カギ足高値日付";
    public static final String DISP_NAME_KAGI_LOW = "カギ足安値";
    public static final String DISP_NAME_KAGI_LOW_DATE = "カギ足安値日付";
    public static final String DISP_NAME_SINNE_HIGH = "新値足高値";
    public static final String DISP_NAME_SINNE_HIGH_DATE = "新値足高値日付";
    public static final String DISP_NAME_SINNE_LOW = "新値足安値";
    public static final String DISP_NAME_SINNE_LOW_DATE = "新値足安値日付";
    public static final String DISP_NAME_PF_HIGH = "PF高値";
    public static final String DISP_NAME_PF_HIGH_DATE = "PF高値日付";
    public static final String DISP_NAME_PF_LOW = "PF安値";
    public static final String DISP_NAME_PF_LOW_DATE = "PF安値日付";
    /**
     * Each label is a sign, σ, then a digit. The constant names pair them with DataName's
     * UP_BBD_1/2 and DOWN_BBD_1/2 keys.
     */
    public static final String DISP_NAME_UP_BBD_1 = "+σ1";
    public static final String DISP_NAME_UP_BBD_2 = "+σ2";
    public static final String DISP_NAME_DOWN_BBD_1 = "-σ1";
    public static final String DISP_NAME_DOWN_BBD_2 = "-σ2";
    public static final String DISP_NAME_VOLUME_BY_PRICE_UPPER = "価格帯上";
    public static final String DISP_NAME_VOLUME_BY_PRICE_LOWER = "価格帯下";
    public static final String DISP_NAME_VOLUME_BY_PRICE = "帯別出来高";
    public static final String DISP_NAME_STOCHASTICS_K = "STC%K";
    public static final String DISP_NAME_STOCHASTICS_D = "STC%D";
    public static final String DISP_NAME_OSCILLATOR = "ｵｼﾚｰﾀｰ";
    public static final String DISP_NAME_PSYCHOLOGICAL = "ｻｲｺﾛｼﾞｶﾙ";
    public static final String DISP_NAME_VOLUME = "出来高";
    public static final String DISP_NAME_PLUS_DI = "+DI";
    public static final String DISP_NAME_MINUS_DI = "-DI";
    public static final String DISP_NAME_ADX = "ADX";

    public static final String DISP_NAME_A_RATIO = "Aﾚｼｵ";
    public static final String DISP_NAME_B_RATIO = "Bﾚｼｵ";
    public static final String DISP_NAME_VOLATILITY_VSH = "VSH";
    public static final String DISP_NAME_VOLATILITY_VSL = "VSL";
    public static final String DISP_NAME_PARABOLIC = "ﾊﾟﾗﾎﾞﾘｯｸ";
    /**
     * Ends with a space after MA. That makes it a different string from DISP_NAME_BBD ("MA") and
     * from MA+ and MA- beside it, and it renders one character wider.
     */
    public static final String DISP_NAME_ENVELOPE = "MA ";
    public static final String DISP_NAME_UP_ENVELOPE = "MA+";
    public static final String DISP_NAME_DOWN_ENVELOPE = "MA-";
    /**
     * In order these read base line, conversion line, lagging, and leading 1 and 2. The leading
     * labels end in full-width digits １ and ２, not ASCII 1 and 2, which matters in any string
     * comparison.
     */
    public static final String DISP_NAME_ICHIMOKU_REFERENCE = "基準線";
    public static final String DISP_NAME_ICHIMOKU_CONVERT = "転換線";
    public static final String DISP_NAME_ICHIMOKU_CHIKOU = "遅行";
    public static final String DISP_NAME_ICHIMOKU_SENKOU_1 = "先行１";
    public static final String DISP_NAME_ICHIMOKU_SENKOU_2 = "先行２";
    public static final String DISP_NAME_BBD = "MA";
    public static final String DISP_NAME_MACD = "MACD";
    public static final String DISP_NAME_MACD_SIGNAL = "MACDｼｸﾞﾅﾙ";
    /**
     * Each of SMA, EMA and WMA gets three labels whose texts say short, middle and long term for
     * suffixes 1, 2 and 3. That matches, by number, the _1/_2/_3 keys in DataName and SubTechName.
     */
    public static final String DISP_NAME_SMA_1 = "SMA短期";
    public static final String DISP_NAME_SMA_2 = "SMA中期";
    public static final String DISP_NAME_SMA_3 = "SMA長期";
    public static final String DISP_NAME_EMA_1 = "EMA短期";
    public static final String DISP_NAME_EMA_2 = "EMA中期";
    public static final String DISP_NAME_EMA_3 = "EMA長期";
    public static final String DISP_NAME_WMA_1 = "WMA短期";
    public static final String DISP_NAME_WMA_2 = "WMA中期";
    public static final String DISP_NAME_WMA_3 = "WMA長期";
    public static final String DISP_NAME_END_TIME = "終了時刻";
    public static final String DISP_NAME_RCI = "RCI";

    public static final String DISP_NAME_MAER = "MAER";
    public static final String DISP_NAME_START_TIME = "開始時刻";
    public static final String DISP_NAME_END_DATE = "終了日付";
    public static final String DISP_NAME_VOLUME_RATIO_1 = "VR1";
    public static final String DISP_NAME_VOLUME_RATIO_2 = "VR2";
    /**
     * The close label sits here among the date and time labels; the open, high and low labels
     * follow at the end of the class.
     */
    public static final String DISP_NAME_CLOSE = "終値";
    public static final String DISP_NAME_START_DATE = "開始日付";
    public static final String DISP_NAME_Y_VALUE = "Y軸値";

    public static final String DISP_NAME_OPEN = "始値";
    public static final String DISP_NAME_HIGH = "高値";
    public static final String DISP_NAME_LOW = "安値";

    private DispName() {
      super();
    }
  }

  // UI表示名(その他指標)
  public static class TechDispName {

    /**
     * Full indicator names. CCI, ROC, RSI, MACD, RCI, MAER and VOLUME hold the same strings as the
     * like-named DispName constants. MOMENTUM, OSCILLATOR, PSYCHOLOGICAL and PARABOLIC differ from
     * theirs in katakana width.
     */
    public static final String DISP_NAME_CCI = "CCI";

    public static final String DISP_NAME_ROC = "ROC";
    public static final String DISP_NAME_RSI = "RSI";
    public static final String DISP_NAME_MOMENTUM = "モメンタム";
    public static final String DISP_NAME_OSCILLATOR = "オシレーター";
    public static final String DISP_NAME_AB_RATIO = "強弱レシオ";
    public static final String DISP_NAME_VOLATILITY = "ボラティリティ";
    public static final String DISP_NAME_PARABOLIC = "パラボリック";
    public static final String DISP_NAME_BOLLINGERBAND = "ボリンジャーバンド";
    public static final String DISP_NAME_ENVELOPE = "エンベロープ";
    public static final String DISP_NAME_ICHIMOKU = "一目均衡表";
    public static final String DISP_NAME_MACD = "MACD";
    public static final String DISP_NAME_PSYCHOLOGICAL = "サイコロジカル";
    public static final String DISP_NAME_DMI = "DMI";
    public static final String DISP_NAME_RCI = "RCI";
    public static final String DISP_NAME_EMA = "EMA";
    public static final String DISP_NAME_WMA = "WMA";
    public static final String DISP_NAME_SMA = "SMA";
    public static final String DISP_NAME_FIBONACCHI = "フィボナッチ";
    public static final String DISP_NAME_MAER = "MAER";

    public static final String DISP_NAME_STOCHASTICS = "ストキャスティックス";
    public static final String DISP_NAME_STOCHASTICS_SLOW = "ストキャスティックススロー";

    public static final String DISP_NAME_RW = "逆ウォッチ曲線";
    public static final String DISP_NAME_KAGI = "カギ足";
    public static final String DISP_NAME_SINNE = "新値足";
    /**
     * The text contains an ampersand, which must be escaped if placed in XML or HTML markup.
     */
    public static final String DISP_NAME_PF = "P&F";
    public static final String DISP_NAME_TOTAL_VOLUME_BY_PRICE = "価格帯別出来高";
    public static final String DISP_NAME_VOLUME = "出来高";
    /**
     * The volume ratio labels put an ASCII (1) or (2) after the full name, while DispName uses the
     * short forms VR1 and VR2.
     */
    public static final String DISP_NAME_VOLUME_RATIO_1 = "ボリュームレシオ(1)";
    public static final String DISP_NAME_VOLUME_RATIO_2 = "ボリュームレシオ(2)";

    private TechDispName() {
      super();
    }
  }

  // SideType(ASK or BID or TRADE)
  public static class SideType {

    /**
     * Capitalised words, and String.equals is case-sensitive, so "ask" or "BID" would not match
     * these.
     */
    public static final String ASK = "Ask";
    public static final String BID = "Bid";
    public static final String TRADE = "Trade";

    private SideType() {
      super();
    }
  }

  public static class TechInfoIndex {

    /**
     * Consecutive ints 0 to 3. The first three equal TechKbnEnum's ordinals, and TREND_LINE_INDEX,
     * at 3, has no enum counterpart there.
     */
    public static final int CHART_AREA_INDEX = 0;
    public static final int TECH_AREA_INDEX = 1;
    public static final int NO_TIME_AREA_INDEX = 2;
    public static final int TREND_LINE_INDEX = 3;

    private TechInfoIndex() {
      super();
    }
  }

  public static class DataName {

    // データ名(テクニカルのデータ取得用)

    public static final String BASIC_DATA_NAME_START_TIME = "start_time";

    /**
     * Indicator series keys start with data_name_. The raw price, date and volume keys (start_time
     * above; open, high, low, close, start_date, end_date, end_time and volume at the end) are
     * bare lower-case words.
     */
    public static final String DATA_NAME_ROC = "data_name_roc";

    public static final String DATA_NAME_RSI = "data_name_rsi";
    public static final String DATA_NAME_MOMENTUM = "data_name_momentum";
    public static final String DATA_NAME_STOCHASTICS_SD = "data_name_stochastics_sd";


    /**
     * The REVERSECLOCK constants use rw in their values, the same short form as the RW entries in
     * TechName, SubTechName and BlockName.
     */
    public static final String DATA_NAME_REVERSECLOCK_CLOSE = "data_name_rw_close";
    public static final String DATA_NAME_REVERSECLOCK_VOLUME = "data_name_rw_volume";
    public static final String DATA_NAME_KAGI_HIGH = "data_name_kagi_high";
    public static final String DATA_NAME_KAGI_HIGH_DATE = "data_name_kagi_high_date";
    public static final String DATA_NAME_KAGI_LOW = "data_name_kagi_low";
    public static final String DATA_NAME_KAGI_LOW_DATE = "data_name_kagi_low_date";
    /**
     * Each of kagi, sinne and PF has keys for high, low, their two dates and an up/down flag. PF
     * also has a unit count and separate draw high and draw low keys.
     */
    public static final String DATA_NAME_KAGI_UP_DOWN_FLAG = "data_name_kagi_up_down_flag";
    public static final String DATA_NAME_SINNE_HIGH = "data_name_sinne_high";
    public static final String DATA_NAME_SINNE_HIGH_DATE = "data_name_sinne_high_date";
    public static final String DATA_NAME_SINNE_LOW = "data_name_sinne_low";
    public static final String DATA_NAME_SINNE_LOW_DATE = "data_name_sinne_low_date";
    public static final String DATA_NAME_SINNE_UP_DOWN_FLAG = "data_name_sinne_up_down_flag";
    public static final String DATA_NAME_PF_HIGH = "data_name_pf_high";
    public static final String DATA_NAME_PF_HIGH_DATE = "data_name_pf_high_date";
    public static final String DATA_NAME_PF_LOW = "data_name_pf_low";
    public static final String DATA_NAME_PF_LOW_DATE = "data_name_pf_low_date";
    public static final String DATA_NAME_PF_UNIT_COUNT = "data_name_pf_unit_count";
    public static final String DATA_NAME_PF_UP_DOWN_FLAG = "data_name_pf_up_down_flag";
    public static final String DATA_NAME_PF_DRAW_HIGH = "data_name_pf_draw_high";
    public static final String DATA_NAME_PF_DRAW_LOW = "data_name_pf_draw_low";

    /**
     * A middle-line key plus four band keys, formed by crossing UP/DOWN with 1/2.
     */
    public static final String DATA_NAME_BBD_SMA = "data_name_bollingerband";
    public static final String DATA_NAME_UP_BBD_1 = "data_name_up_bollingerband_1";
    public static final String DATA_NAME_UP_BBD_2 = "data_name_up_bollingerband_2";
    public static final String DATA_NAME_DOWN_BBD_1 = "data_name_down_bollingerband_1";
    public static final String DATA_NAME_DOWN_BBD_2 = "data_name_down_bollingerband_2";
    public static final String DATA_NAME_VOLUME_BY_PRICE_UPPER = "data_name_volume_by_price_upper";
    public static final String DATA_NAME_VOLUME_BY_PRICE_LOWER = "data_name_volume_by_price_lower";
    public static final String DATA_NAME_STOCHASTICS_K = "data_name_stochastics_k";
    public static final String DATA_NAME_STOCHASTICS_D = "data_name_stochastics_d";

    public static final String DATA_NAME_TREND_LINE_UP_POINT = "data_name_trend_line_up_point";
    public static final String DATA_NAME_TREND_LINE_DOWN_POINT = "data_name_trend_line_down_point";

    public static final String DATA_NAME_OSCILLATOR = "data_name_oscillator";
    public static final String DATA_NAME_PSYCHOLOGICAL = "data_name_psychological";

    public static final String DATA_NAME_A_RATIO = "data_name_a_ratio";
    public static final String DATA_NAME_B_RATIO = "data_name_b_ratio";
    public static final String DATA_NAME_CCI = "data_name_cci";
    public static final String DATA_NAME_MAER = "data_name_maer";

    public static final String DATA_NAME_PLUS_DI = "data_name_plus_di";
    public static final String DATA_NAME_MINUS_DI = "data_name_minus_di";
    public static final String DATA_NAME_ADX = "data_name_minus_adx";
    public static final String DATA_NAME_VOLATILITY_VSH = "data_name_volatility_vsh";
    public static final String DATA_NAME_VOLATILITY_VSL = "data_name_volatility_vsl";
    public static final String DATA_NAME_PARABOLIC = "data_name_parabolic";
    /**
     * Beyond the plotted DATA_NAME_PARABOLIC value, three more keys under the same prefix hold AF,
     * EP and a flag.
     */
    public static final String DATA_NAME_PARABOLIC_AF = "data_name_parabolic_af";
    public static final String DATA_NAME_PARABOLIC_EP = "data_name_parabolic_ep";
    public static final String DATA_NAME_PARABOLIC_FLAG = "data_name_parabolic_flag";
    public static final String DATA_NAME_ENVELOPE = "data_name_envelope";
    public static final String DATA_NAME_UP_ENVELOPE = "data_name_up_envelope";
    public static final String DATA_NAME_DOWN_ENVELOPE = "data_name_down_envelope";
    public static final String DATA_NAME_ICHIMOKU_REFERENCE = "data_name_ichimoku_reference";
    public static final String DATA_NAME_ICHIMOKU_CONVERT = "data_name_ichimoku_convert";
    public static final String DATA_NAME_ICHIMOKU_CHIKOU_SPAN = "data_name_ichimoku_chikou_span";
    public static final String DATA_NAME_ICHIMOKU_SENKOU_SPAN_1 = "data_name_ichimoku_senkou_span_1";
    public static final String DATA_NAME_ICHIMOKU_SENKOU_SPAN_2 = "data_name_ichimoku_senkou_span_2";
    public static final String DATA_NAME_MACD = "data_name_macd";
    public static final String DATA_NAME_MACD_SIGNAL = "data_name_macd_signal";
    /**
     * Three numbered keys per moving-average type, in step with the _1/_2/_3 labels in DispName
     * and keys in SubTechName.
     */
    public static final String DATA_NAME_SMA_1 = "data_name_sma_1";
    public static final String DATA_NAME_SMA_2 = "data_name_sma_2";
    public static final String DATA_NAME_SMA_3 = "data_name_sma_3";
    public static final String DATA_NAME_EMA_1 = "data_name_ema_1";
    public static final String DATA_NAME_EMA_2 = "data_name_ema_2";
    public static final String DATA_NAME_EMA_3 = "data_name_ema_3";
    public static final String DATA_NAME_WMA_1 = "data_name_wma_1";
    public static final String DATA_NAME_WMA_2 = "data_name_wma_2";
    public static final String DATA_NAME_WMA_3 = "data_name_wma_3";
    public static final String DATA_NAME_VOLUME_RATIO_1 = "data_name_volume_ratio1";
    public static final String DATA_NAME_VOLUME_RATIO_2 = "data_name_volume_ratio2";

    public static final String DATA_NAME_RCI = "data_name_rci";

    public static final String DATA_NAME_UP_DOWN = "data_name_up_down";
    public static final String DATA_NAME_TOTAL_VOLUME_BY_PRICE = "data_name_total_volume_by_price";

    // 基本(テクニカルのデータ取得用)
    public static final String BASIC_DATA_NAME_OPEN = "open";
    /**
     * Raw price keys carry no prefix, unlike every data_name_ key above.
     */
    public static final String BASIC_DATA_NAME_HIGH = "high";
    public static final String BASIC_DATA_NAME_LOW = "low";
    public static final String BASIC_DATA_NAME_CLOSE = "close";
    // 日付
    public static final String BASIC_DATA_NAME_START_DATE = "start_date";
    /**
     * Date and time keys share the bare style; start_date sits just above and start_time at the
     * top of the class.
     */
    public static final String BASIC_DATA_NAME_END_DATE = "end_date";
    public static final String BASIC_DATA_NAME_END_TIME = "end_time";
    public static final String BASIC_DATA_NAME_VOLUME = "volume";

    private DataName() {
      super();
    }
  }

  public static class SubTechName {

    /**
     * Every value starts with sub_tech_name_. Each value also contains the like-named TechName
     * string (sub_tech_name_rsi contains tech_name_rsi), so equals() or a prefix test tells them
     * apart but a contains() test on tech_name_rsi matches both.
     */
    public static final String SUB_TECH_NAME_RSI = "sub_tech_name_rsi";
    public static final String SUB_TECH_NAME_ROC = "sub_tech_name_roc";
    public static final String SUB_TECH_NAME_MOMENTUM = "sub_tech_name_momentum";
    public static final String SUB_TECH_NAME_STOCHASTICS_SD = "sub_tech_name_stochastics_sd";
    public static final String SUB_TECH_NAME_RW = "sub_tech_name_rw";
    public static final String SUB_TECH_NAME_KAGI = "sub_tech_name_kagi";
    public static final String SUB_TECH_NAME_SINNE = "sub_tech_name_sinne";
    public static final String SUB_TECH_NAME_PF = "sub_tech_name_pf";
    public static final String SUB_TECH_NAME_BBD_SMA = "sub_tech_name_bollingerband_sma";
    public static final String SUB_TECH_NAME_UP_BBD_1 = "sub_tech_name_up_bollingerband";
    public static final String SUB_TECH_NAME_UP_BBD_2 = "sub_tech_name_up_bollingerband_2";
    public static final String SUB_TECH_NAME_DOWN_BBD_1 = "sub_tech_name_down_bollingerband_1";
    public static final String SUB_TECH_NAME_DOWN_BBD_2 = "sub_tech_name_down_bollingerband";
    public static final String SUB_TECH_NAME_VOLUME_BY_PRICE = "sub_tech_name_volume_by_price";
    public static final String SUB_TECH_NAME_STOCHASTICS_K = "sub_tech_name_stochastics_k";
    public static final String SUB_TECH_NAME_STOCHASTICS_D = "sub_tech_name_stochastics_d";

    public static final String SUB_TECH_NAME_OSCILLATOR = "sub_tech_name_oscillator";
    public static final String SUB_TECH_NAME_PSYCHOLOGICAL = "sub_tech_name_psychological";
    public static final String SUB_TECH_NAME_VOLUME = "sub_tech_name_volume";

    public static final String SUB_TECH_NAME_MAER = "sub_tech_name_maer";
    public static final String SUB_TECH_NAME_A_RATIO = "sub_tech_name_a_ratio";
    public static final String SUB_TECH_NAME_B_RATIO = "sub_tech_name_b_ratio";
    public static final String SUB_TECH_NAME_PLUS_DI = "sub_tech_name_plus_di";
    public static final String SUB_TECH_NAME_MINUS_DI = "sub_tech_name_minus_di";
    public static final String SUB_TECH_NAME_ADX = "sub_tech_name_adx";
    public static final String SUB_TECH_NAME_VOLATILITY_VSH = "sub_tech_name_volatility_vsh";
    public static final String SUB_TECH_NAME_VOLATILITY_VSL = "sub_tech_name_volatility_vsl";
    public static final String SUB_TECH_NAME_PARABOLIC = "sub_tech_name_parabolic";
    public static final String SUB_TECH_NAME_ENVELOPE = "sub_tech_name_envelope";
    public static final String SUB_TECH_NAME_UP_ENVELOPE = "sub_tech_name_up_envelope";
    public static final String SUB_TECH_NAME_DOWN_ENVELOPE = "sub_tech_name_down_envelope";
    public static final String SUB_TECH_NAME_ICHIMOKU_REFERENCE = "sub_tech_name_ichimoku_reference";
    public static final String SUB_TECH_NAME_ICHIMOKU_CONVERT = "sub_tech_name_ichimoku_convert";
    public static final String SUB_TECH_NAME_ICHIMOKU_CHIKOU_SPAN = "sub_tech_name_ichimoku_chikou_span";
    public static final String SUB_TECH_NAME_ICHIMOKU_SENKOU_SPAN_1 = "sub_tech_name_ichimoku_senkou_span_1";
    public static final String SUB_TECH_NAME_ICHIMOKU_SENKOU_SPAN_2 = "sub_tech_name_ichimoku_senkou_span_2";
    public static final String SUB_TECH_NAME_MACD = "sub_tech_name_macd";
    public static final String SUB_TECH_NAME_MACD_SIGNAL = "sub_tech_name_macd_signal";
    /**
     * Three numbered keys per moving-average type, matching DataName's data_name_sma_1 to
     * data_name_wma_3 by number.
     */
    public static final String SUB_TECH_NAME_SMA_1 = "sub_tech_name_sma_1";
    public static final String SUB_TECH_NAME_SMA_2 = "sub_tech_name_sma_2";
    public static final String SUB_TECH_NAME_SMA_3 = "sub_tech_name_sma_3";
    public static final String SUB_TECH_NAME_EMA_1 = "sub_tech_name_ema_1";
    public static final String SUB_TECH_NAME_EMA_2 = "sub_tech_name_ema_2";
    public static final String SUB_TECH_NAME_EMA_3 = "sub_tech_name_ema_3";
    public static final String SUB_TECH_NAME_WMA_1 = "sub_tech_name_wma_1";
    public static final String SUB_TECH_NAME_WMA_2 = "sub_tech_name_wma_2";
    public static final String SUB_TECH_NAME_WMA_3 = "sub_tech_name_wma_3";
    public static final String SUB_TECH_NAME_VOLUME_RATIO_1 = "sub_tech_name_volume_ratio1";
    public static final String SUB_TECH_NAME_VOLUME_RATIO_2 = "sub_tech_name_volume_ratio2";

    public static final String SUB_TECH_NAME_RCI = "sub_tech_name_rci";
    public static final String SUB_TECH_NAME_CCI = "sub_tech_name_cci";

    public static final String SUB_TECH_NAME_TREND_LINE = "sub_tech_name_trend_line";

    private SubTechName() {
      super();
    }
  }

  /**
   * One key per indicator block. Indicators with several lines, such as stochastics, DMI, MACD and
   * the A/B ratio, get a single block name here, while DataName and SubTechName give each of their
   * lines its own key.
   */
  public static class BlockName {

    public static final String BLOCK_NAME_RSI = "block_name_rsi";
    public static final String BLOCK_NAME_ROC = "block_name_roc";
    public static final String BLOCK_NAME_MOMENTUM = "block_name_momentum";
    public static final String BLOCK_NAME_STOCHASTICS_SLOW = "block_name_stochastics_slow";
    public static final String BLOCK_NAME_RW = "block_name_rw";
    public static final String BLOCK_NAME_SINNE = "block_name_sinne";
    public static final String BLOCK_NAME_KAGI = "block_name_kagi";
    public static final String BLOCK_NAME_PF = "block_name_pf";
    public static final String BLOCK_NAME_STOCHASTICS = "block_name_stochastics";
    public static final String BLOCK_NAME_OSCILLATOR = "block_name_oscillator";
    public static final String BLOCK_NAME_PSYCHOLOGITAL = "block_name_psychologital";
    public static final String BLOCK_NAME_VOLUME = "block_name_volume";

    public static final String BLOCK_NAME_MAER = "block_name_maer";
    public static final String BLOCK_NAME_MACD = "block_name_macd";
    public static final String BLOCK_NAME_DMI = "block_name_dmi";
    public static final String BLOCK_NAME_RCI = "block_name_rci";

    public static final String BLOCK_NAME_PRICE = "block_name_price";
    public static final String BLOCK_NAME_AB_RATIO = "block_name_ab_ratio";
    public static final String BLOCK_NAME_CCI = "block_name_cci";
    public static final String BLOCK_NAME_VOLUME_RATIO1 = "block_name_volume_ratio1";
    public static final String BLOCK_NAME_VOLUME_RATIO2 = "block_name_volume_ratio2";

    private BlockName() {
      super();
    }
  }

  /**
   * The annotation silences the unused-member warning that a compiler or IDE may raise for a
   * private constructor the class never calls.
   */
  @SuppressWarnings("unused")
  private Common() {
    // Runs Object's constructor only, so writing it out changes nothing at run time.
    super();
  }
}
