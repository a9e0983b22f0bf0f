/*
 * Defines the app's shared constants: numeric and string settings, key strings for stored
 * preferences and for values passed between screens, screen request codes, and enums that map
 * short string codes to Japanese display labels. Most coded enums share one pattern: each constant
 * holds a code and a name, and a static HashMap filled once during class initialization indexes
 * the constants by code. getName(code) and getEnum(code) read that map, while getCode(name) scans
 * the constants in declaration order. A failed lookup returns an empty string, or null from
 * getEnum, rather than throwing. The maps are private and are written only in their static blocks,
 * so they do not change after initialization.
 */
package elnenia.com.fxmobile.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sinfo.common.util.StringUtil;

/**
 * @desc FXアプリの定数クラス（共通）
 */
public class FXConstCommon {
    // 通信ディレイ
    public static final int REQUEST_DELAY = 550;
    public static final String LOW_MEMORY = "lowMemory";
    /** デフォルトページ内表示件数 */
    public static final String PAGE_SIZE = "1000";

    /** 明細の表示件数が 詳細画面に引渡す 最大値 */
    public static final BigDecimal MAX_DETAIL_SIZE = BigDecimal.valueOf(1000);

    /**
     * @desc タブ画面の識別子
     *
     */
    public static class TabIndex {
        /**
         * The five tab indexes run contiguously from 0 to 4; inserting a tab between two of them
         * would mean renumbering every later constant.
         */
        public static final int RATE_TAB = 0;// 0レート画面
        public static final int CHART_TAB = 1;// 1チャート画面
        public static final int TRADE_TAB = 2;// 2取引画面
        public static final int REFERENCE_TAB = 3;// 3参考画面
        public static final int OTHERS_TAB = 4;// 4その他画面

        /**
         * The private constructor keeps this constants holder from being instantiated; the same
         * pattern recurs in each holder class below.
         */
        private TabIndex() {
        }
    }

    /**
     * サービス処理返却
     *
     */
    public enum ReplyResultEnum {
        /**
         * Three outcomes of a service call. No string code is attached, so anything that stores or
         * compares these must use name() or ordinal(), and reordering the constants changes
         * ordinal().
         */
        OK, HAS_WARNING, HAS_ERR
    }

    /**
     * 入力画面の区分
     *
     */
    public enum InputScreenKbnEnum {
        /** 注文、通貨ペア用テンキー */
        NUM,
        /** 価格 */
        KAKAKU,
        /** トレール設定値(幅) */
        TRAIL_NEHABA,
        /** 出金額 */
        SYUKIN_GAKU
    }

    // チャートのリアルタイム更新間隔(秒)
    public static class ChartRealUpdateInterval {
        /**
         * Per its label, zero means real-time updating rather than a zero-second period; every
         * other value is a number of seconds, from 1 to 60.
         */
        public static final int REAL = 0;// リアルタイム
        public static final int ONE_SECOND = 1;// 1秒
        public static final int THREE_SECOND = 3;// 3秒
        public static final int FIVE_SECOND = 5;// 5秒
        public static final int TEN_SECOND = 10;// 10秒
        public static final int THIRTY_SECOND = 30;// 30秒
        public static final int SIXTY_SECOND = 60;// 60秒

        /**
         * Not instantiable; only the static interval values are read.
         */
        private ChartRealUpdateInterval() {
        }
    }

    /** トレール状態区分 */
    public enum TrailStatusKbnEnum {

        /** 0,トレール未発動 */
        WAITING("0", "トレール未発動"),
        /** 1,初期トリガ取消中 */
        CANCELLING_INITIAL_ORDER("1", "初期トリガ取消中"),
        /** 2,トレール中 */
        TRAILING("2", "トレール中"),
        /** 3,トリガ注文発注 */
        ORDERING_TRAIL_ORDER("3", "トリガ注文発注"),
        /**
         * This lone semicolon closes the constant list after the trailing comma, which Java
         * permits; the fields and methods can only follow it.
         */
        ;
        /**
         * The code is the short string key matched by the lookups below, and the name is the
         * Japanese label; both are fixed for each constant once it is constructed.
         */
        private final String code;
        private final String name;

        /**
         * Java does not let an enum constructor refer to the non-constant static enumMap, and that
         * field is not yet initialized while the constants are being created, so registration
         * happens in the static block instead.
         */
        private TrailStatusKbnEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        /**
         * Index from code to constant, filled once by the static block. Because HashMap.put
         * replaces an existing entry, a later constant with a duplicate code would silently take
         * over that key, so codes must stay unique within the enum.
         */
        private static final Map<String, TrailStatusKbnEnum> enumMap = new HashMap<String, TrailStatusKbnEnum>();

        static {
            // values() yields the constants in declaration order, so each code from "0" to "3" is
            // put exactly once. The block runs after all constants exist because Java initializes
            // enum constants before later static fields and blocks.
            for (TrailStatusKbnEnum item : TrailStatusKbnEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        /**
         * Static overload of the instance getName(). It looks the code up in enumMap and returns
         * the label, or "" when the code is unknown or null, since no null key is ever stored. For
         * example, getName("2") gives "トレール中" and getName("4") gives "".
         */
        public static String getName(String code) {
            TrailStatusKbnEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }

            return "";
        }

        /**
         * Reverse lookup by label. Only a code-keyed map exists, so this does a linear scan; the
         * first constant whose name matches under StringUtil.equals wins, and "" is returned when
         * none does. For example, getCode("トレール中") gives "2".
         */
        public static String getCode(String name) {
            for (TrailStatusKbnEnum item : TrailStatusKbnEnum.values()) {
                if (StringUtil.equals(name, item.getName())) {
                    return item.getCode();
                }
            }
            return "";
        }

        /**
         * Unlike getName, this returns null for an unknown code, so callers that dereference or
         * switch on the result must handle null.
         */
        public static TrailStatusKbnEnum getEnum(String code) {
            return enumMap.get(code);
        }

    }

    /** 取消理由区分 */
    public enum CancelReasonKbnEnum {
        /** 0,注文取消 */
        CANCELLED("0", "注文取消"),
        /** 1,期限切 */
        EXPIRED("1", "期限切"),
        /** 2,不成立 */
        FAILED("2", "不成立"),
        /** 3,時間切 */
        TIME_OUT("3", "時間切"),
        /** 4,失効 */
        VOID("4", "失効"),
        /** 5,削除 */
        DELETED("5", "削除"),
        /** 6,システムエラー */
        SYSTEM_ERROR("6", "システムエラー"),
        /** 7,制限オーバー */
        EXCEED_LIMIT("7", "制限オーバー"),
        /** 8,立会外 */
        EXCHANGE_CLOSED("8", "立会外"),
        /** 9,取引所エラー */
        OTHER_TFX_ERROR("9", "取引所エラー"),
        /** 10,バスト */
        BUSTED("10", "バスト"),

        /**
         * Codes run from "0" to "10" as strings, so "10" is matched as a two-character key, not as
         * a number.
         */
        ;
        private final String code;
        private final String name;

        private CancelReasonKbnEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private static final Map<String, CancelReasonKbnEnum> enumMap = new HashMap<String, CancelReasonKbnEnum>();

        static {
            for (CancelReasonKbnEnum item : CancelReasonKbnEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        /**
         * Map matching is exact string equality: getName("10") returns "バスト", while "010" or " 10"
         * return "" because no such key exists.
         */
        public static String getName(String code) {
            CancelReasonKbnEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }

            return "";
        }

        /**
         * Scans the eleven constants in order and returns the first code whose label equals the
         * argument. For example, "期限切" yields "1", and a label that is not listed yields "".
         */
        public static String getCode(String name) {
            for (CancelReasonKbnEnum item : CancelReasonKbnEnum.values()) {
                if (StringUtil.equals(name, item.getName())) {
                    return item.getCode();
                }
            }
            return "";
        }

        /**
         * Returns null for any code outside "0" to "10".
         */
        public static CancelReasonKbnEnum getEnum(String code) {
            return enumMap.get(code);
        }
    }

    /** 複合区分 */
    public static enum CompositeTypeEnum {
        /**
         * Eight constants coded "0" to "7" in declaration order. These codes belong only to this
         * enum; ChumonShuhoKbnEnum uses different codes for similarly named kinds, for example
         * "12" for IFD where this enum uses "1".
         */
        SINGLE("0", "単一"), IFD("1", "If注文(IFD)"), THEN("2", "Done注文"), OCO1("3", "OCO1"), OCO2("4",
                "OCO2"), IFO("5", "If注文(IFO)"), THEN_OCO1("6", "Done注文OCO1"), THEN_OCO2(
                        "7", "Done注文OCO2");

        private final String code;
        private final String name;

        private CompositeTypeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private static final Map<String, CompositeTypeEnum> enumMap = new HashMap<String, CompositeTypeEnum>();

        static {
            for (CompositeTypeEnum item : CompositeTypeEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        public static String getName(String code) {
            CompositeTypeEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }
            return "";
        }

        public static String getCode(String name) {
            for (CompositeTypeEnum item : CompositeTypeEnum.values()) {
                if (StringUtil.equals(item.getName(), name)) {
                    return item.getCode();
                }
            }
            return "";
        }

        public static CompositeTypeEnum getEnum(String code) {
            return enumMap.get(code);
        }
    }

    /** 注文状態 */
    public static enum ChumonStatusKbnEnum {
        /**
         * ALL has the empty code, so it is what getName("") and getEnum("") find, and its label 全て
         * heads the list from getAllNames.
         */
        ALL("", "全て"), WAITING("0", "待機中"), WORKING("1", "有効"), CANCELLED("2", "取消済"), FILLED(
                "3", "約定済"), CANCELLING("4", "取消中"), CHANGING("5", "変更中"), ORDERLING("6",
                        "注文中");

        private final String code;
        private final String name;

        private ChumonStatusKbnEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private static final Map<String, ChumonStatusKbnEnum> enumMap = new HashMap<String, ChumonStatusKbnEnum>();

        static {
            for (ChumonStatusKbnEnum item : ChumonStatusKbnEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        /**
         * A null code yields "" because no null key is stored, while the empty code yields "全て"
         * through ALL, so empty and null inputs behave differently here.
         */
        public static String getName(String code) {
            ChumonStatusKbnEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }
            return "";
        }

        /**
         * Because ALL's code is "", getCode("全て") returns "", the same value returned for an
         * unmatched label; callers that need to tell the two apart must compare the label
         * themselves.
         */
        public static String getCode(String name) {
            for (ChumonStatusKbnEnum item : ChumonStatusKbnEnum.values()) {
                if (StringUtil.equals(name, item.getName())) {
                    return item.getCode();
                }
            }
            return "";
        }

        public static ChumonStatusKbnEnum getEnum(String code) {
            return enumMap.get(code);
        }

        /**
         * Builds a new list on every call, holding all eight labels in declaration order (全て, 待機中,
         * 有効, and so on); changing the returned list does not affect the enum.
         */
        public static List<String> getAllNames() {
            List<String> ret = new ArrayList<String>();
            for (ChumonStatusKbnEnum item : ChumonStatusKbnEnum.values()) {
                ret.add(item.getName());
            }
            return ret;

        }
    }

    /** 新規決済区分 */
    public static enum ShinkiKessaiKbnEnum {
        /**
         * Declaration order is ALL, KESSAI, SHINKI, so getAllNames lists 全て, 決済, 新規 even though 新規
         * has the lower code "0". As in ChumonStatusKbnEnum, ALL uses the empty code.
         */
        ALL("", "全て"), KESSAI("1", "決済"), SHINKI("0", "新規");

        private final String code;
        private final String name;

        private ShinkiKessaiKbnEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        /**
         * The scan returns "" both for an unknown label and for 全て, whose code is empty.
         */
        public static String getCode(String name) {
            for (ShinkiKessaiKbnEnum item : values()) {
                if (StringUtil.equals(name, item.getName())) {
                    return item.getCode();
                }
            }

            return "";

        }

        public String getName() {
            return name;
        }

        private static final Map<String, ShinkiKessaiKbnEnum> enumMap = new HashMap<String, ShinkiKessaiKbnEnum>();

        static {
            for (ShinkiKessaiKbnEnum item : ShinkiKessaiKbnEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        /**
         * getName("0") gives 新規, getName("") gives 全て, and getName(null) gives "".
         */
        public static String getName(String code) {
            ShinkiKessaiKbnEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }

            return "";
        }

        public static ShinkiKessaiKbnEnum getEnum(String code) {
            return enumMap.get(code);
        }

        /**
         * Returns a new list on every call with the three labels in declaration order.
         */
        public static List<String> getAllNames() {
            List<String> ret = new ArrayList<String>();
            for (ShinkiKessaiKbnEnum item : ShinkiKessaiKbnEnum.values()) {
                ret.add(item.getName());
            }
            return ret;
        }
    }

    /** トレール注文有無区分 */
    public enum TrailChumonUmuFlgEnum {
        /**
         * YES has code "1" and NO has "0". This enum offers only code-based lookups, with no
         * getCode(name).
         */
        YES("1", "有"), NO("0", "無"), ;

        private final String code;
        private final String name;

        private TrailChumonUmuFlgEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private static final Map<String, TrailChumonUmuFlgEnum> enumMap = new HashMap<String, TrailChumonUmuFlgEnum>();

        static {
            for (TrailChumonUmuFlgEnum item : TrailChumonUmuFlgEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        /**
         * getName("1") returns "有"; any other string, including "", returns "".
         */
        public static String getName(String code) {
            TrailChumonUmuFlgEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }
            return "";
        }

        public static TrailChumonUmuFlgEnum getEnum(String code) {
            return enumMap.get(code);
        }
    }

    /** 特殊取引系区分 */
    public enum SpecialExecutionOrderTypeEnum {

        /** 通常注文 */
        NORMAL("0", "通常注文"),
        /**
         * SPECIAL's label is "-", so getName("1") returns a dash.
         */
        SPECIAL("1", "-"),
        /** 建玉整理 */
        CONTRACT_NETTING("2", "建玉整理"),;

        private final String code;
        private final String name;

        private SpecialExecutionOrderTypeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private static final Map<String, SpecialExecutionOrderTypeEnum> enumMap = new HashMap<String, SpecialExecutionOrderTypeEnum>();

        static {
            for (SpecialExecutionOrderTypeEnum item : SpecialExecutionOrderTypeEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        /**
         * Unknown codes such as "3" return "", not null; getEnum returns null, which lets a caller
         * detect that the code is absent.
         */
        public static String getName(String code) {
            SpecialExecutionOrderTypeEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }
            return "";
        }

        public static SpecialExecutionOrderTypeEnum getEnum(String code) {
            return enumMap.get(code);
        }
    }

    /** 注文有効期限区分 */
    public static enum ChumonYukoKigenKbnEnum {

        /**
         * Codes "0" through "3" follow declaration order, so ordinal() and the numeric value of
         * the code agree here, which is not true of BaibaiKbnEnum or ShikkoCndEnum below.
         */
        TODAY("0", "当日"), WEEKEND("1", "今週末"), NO_LIMIT("2", "無期限"), SPECIFY_TIME("3",
                "日時指定");

        private final String code;
        private final String name;

        private ChumonYukoKigenKbnEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private static final Map<String, ChumonYukoKigenKbnEnum> enumMap = new HashMap<String, ChumonYukoKigenKbnEnum>();

        static {
            for (ChumonYukoKigenKbnEnum item : ChumonYukoKigenKbnEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        public static String getName(String code) {
            ChumonYukoKigenKbnEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }
            return "";
        }

        /**
         * Returns the code of the first matching label; for example, "無期限" yields "2".
         */
        public static String getCode(String name) {
            for (ChumonYukoKigenKbnEnum item : ChumonYukoKigenKbnEnum.values()) {
                if (StringUtil.equals(item.getName(), name)) {
                    return item.getCode();
                }
            }
            return "";
        }

        public static ChumonYukoKigenKbnEnum getEnum(String code) {
            return enumMap.get(code);
        }
    }

    /** 買売区分 */
    public static enum BaibaiKbnEnum {
        /**
         * The codes are "9", "3" and "1", not positions: ALL comes first in declaration order but
         * has code "9", BUY is "3" and SELL is "1", so neither ordinal() nor sorting by code
         * reproduces this order.
         */
        ALL("9", "全て"), BUY("3", "買"), SELL("1", "売");

        private final String code;
        private final String name;

        private BaibaiKbnEnum(String status, String name) {
            this.code = status;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private static final Map<String, BaibaiKbnEnum> enumMap = new HashMap<String, BaibaiKbnEnum>();

        static {
            for (BaibaiKbnEnum item : BaibaiKbnEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        /**
         * getName("3") returns "買"; codes such as "0" or "2" return "".
         */
        public static String getName(String code) {
            BaibaiKbnEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }
            return "";
        }

        public static BaibaiKbnEnum getEnum(String code) {
            return enumMap.get(code);
        }

        /**
         * getCode("売") returns "1", and getCode("全て") returns "9" because of ALL's code.
         */
        public static String getCode(String name) {
            for (BaibaiKbnEnum item : BaibaiKbnEnum.values()) {
                if (StringUtil.equals(name, item.getName())) {
                    return item.getCode();
                }
            }
            return "";
        }

        /**
         * Returns a new list on every call: 全て, 買, 売.
         */
        public static List<String> getAllNames() {
            List<String> ret = new ArrayList<String>();
            for (BaibaiKbnEnum item : BaibaiKbnEnum.values()) {
                ret.add(item.getName());
            }
            return ret;
        }
    }

    /** 執行条件 */
    public static enum ShikkoCndEnum {

        /**
         * The codes are sparse ("0", "1", "2", "3", "6", "7", "9", "12"), so a code in a gap, such
         * as "4", yields "" from getName and null from getEnum. This enum has no label-to-code
         * lookup.
         */
        LIMIT("0", "指値"), TRIGGLE("1", "トリガ"), MARKET_PRICE("2", "成行"), IOC("3",
                "ストリーミング"), ALL_KESSAI("6", "全決済注文"), CUT_LOSS("7", "ロスカット"), FORCE_KESSAI(
                        "9", "強制決済注文"), TRIGGLE_PRICE("12", "トリガ指値");

        private final String code;
        private final String name;

        /**
         * Enum constructors are implicitly private, so leaving out the modifier here changes
         * nothing.
         */
        ShikkoCndEnum(String status, String name) {
            this.code = status;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private static final Map<String, ShikkoCndEnum> enumMap = new HashMap<String, ShikkoCndEnum>();

        static {
            for (ShikkoCndEnum item : ShikkoCndEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        /**
         * Keys are matched as whole strings, so "12" gives "トリガ指値" and "1" gives "トリガ".
         */
        public static String getName(String code) {
            ShikkoCndEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }
            return "";
        }

        public static ShikkoCndEnum getEnum(String code) {
            return enumMap.get(code);
        }
    }

    /** 注文種別区分 */
    public enum ChumonShuhoKbnEnum {

        /**
         * The codes are two-character strings, with a leading zero for SINGLE: "01", "11", "12",
         * "13" and "99".
         */
        SINGLE("01", "単一"), OCO("11", "OCO"), IFD("12", "IFD"), IFO("13", "IFO"), STREAMING("99",
                "ｽﾄﾘｰﾐﾝｸﾞ");

        private final String code;
        private final String name;

        private ChumonShuhoKbnEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private static final Map<String, ChumonShuhoKbnEnum> enumMap = new HashMap<String, ChumonShuhoKbnEnum>();

        static {
            for (ChumonShuhoKbnEnum item : ChumonShuhoKbnEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        /**
         * Because "01" is stored with its leading zero, getName("1") returns "" while
         * getName("01") returns "単一"; a code derived from a number must first be zero-padded to
         * two characters.
         */
        public static String getName(String code) {
            ChumonShuhoKbnEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }
            return "";
        }

        /**
         * Returns the code of the first matching label. STREAMING's label is written in half-width
         * katakana, unlike the full-width ストリーミング label of ShikkoCndEnum.IOC.
         */
        public static String getCode(String name) {
            for (ChumonShuhoKbnEnum item : ChumonShuhoKbnEnum.values()) {
                if (StringUtil.equals(item.getName(), name)) {
                    return item.getCode();
                }
            }

            return "";
        }

        public static ChumonShuhoKbnEnum getEnum(String code) {
            return enumMap.get(code);
        }
    }

    /** 注文状態区分 */
    public static enum OrderStatusTypeEnum {
        /**
         * Same statuses and codes "0" to "6" as ChumonStatusKbnEnum, but ALL has code "99" instead
         * of "", so getCode("全て") returns "99" and getName("") returns "".
         */
        ALL("99", "全て"), WAITING("0", "待機中"), WORKING("1", "有効"), CANCELLED("2", "取消済"), FILLED(
                "3", "約定済"), CANCELLING("4", "取消中"), CHANGING("5", "変更中"), ORDERING("6",
                        "注文中");

        private final String code;
        private final String name;

        private OrderStatusTypeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private static final Map<String, OrderStatusTypeEnum> enumMap = new HashMap<String, OrderStatusTypeEnum>();

        static {
            for (OrderStatusTypeEnum item : OrderStatusTypeEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        /**
         * getName("99") returns "全て", and any code not declared above returns "".
         */
        public static String getName(String code) {
            OrderStatusTypeEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }
            return "";
        }

        public static String getCode(String name) {
            for (OrderStatusTypeEnum item : OrderStatusTypeEnum.values()) {
                if (StringUtil.equals(item.getName(), name)) {
                    return item.getCode();
                }
            }

            return "";
        }

        public static OrderStatusTypeEnum getEnum(String code) {
            return enumMap.get(code);
        }

        /**
         * Returns a fresh array rather than a List, holding the eight labels in declaration order
         * beginning with 全て; toArray(new String[0]) sizes the array to fit the list.
         */
        public static String[] getAllNames() {
            List<String> list = new ArrayList<String>();
            for (OrderStatusTypeEnum item : OrderStatusTypeEnum.values()) {
                list.add(item.getName());
            }
            return list.toArray(new String[0]);
        }
    }

    /** 入出金区分 */
    public static enum PaymentSideEnum {
        /**
         * Only getName(code) is offered: "0" is 入金, "1" is 出金, and any other code returns "".
         */
        PAYMENT("0", "入金"), WITHDRAWAL("1", "出金");

        private final String code;
        private final String name;

        private PaymentSideEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private static final Map<String, PaymentSideEnum> enumMap = new HashMap<String, PaymentSideEnum>();

        static {
            for (PaymentSideEnum item : PaymentSideEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        public static String getName(String code) {
            PaymentSideEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }
            return "";
        }
    }

    /** 入出金名称 */
    public static enum CashFlowTypeEnum {
        /**
         * Codes "0" to "7" are contiguous, then jump to "20", "21", "28" and "99"; getName for a
         * code in a gap, such as "8" or "22", returns "".
         */
        BANK_PAYMENT("0", "振込入金"), BANK_WITHDRAWAL("1", "振込出金"), TRANSFER_PAYMENT("2",
                "振替入金"), TRANSFER_WITHDRAWAL("3", "振替出金"), TRADE_PROFIT_LOSS("4",
                        "取引損益"), TRADE_PROFIT_LOSS_ADJUST("5", "取引損益（調整）"), KINRI_PROFIT_LOSS("6",
                                "スワップ"), KINRI_PROFIT_LOSS_ADJUST("7", "スワップ（調整）"), TRADE_FEE(
                                        "20", "取引手数料"), TRADE_FEE_ADJUST("21",
                                                "取引手数料（調整）"), PAYMENT_CANCEL("28",
                                                        "入金取消"), OTHERS("99", "その他");

        private final String code;
        private final String name;

        private CashFlowTypeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private static final Map<String, CashFlowTypeEnum> enumMap = new HashMap<String, CashFlowTypeEnum>();

        static {
            for (CashFlowTypeEnum item : CashFlowTypeEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        /**
         * This enum has no getEnum or getCode, so callers can turn a code into its label but not
         * back.
         */
        public static String getName(String code) {
            CashFlowTypeEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }
            return "";
        }
    }

    /** 情報メッセージ種別 */
    public static enum InformationMessageTypeEnum {

        /**
         * Ten message types, coded "0" to "9" in declaration order.
         */
        PRE_ALERT("0", "プレアラート"), ALERT("1", "アラート"), MARGIN_CUT("2", "マージンカット"), MARGIN_CALL(
                "3", "マージンコール"), FORCE_SETTLEMENT("4", "強制決済"), MARGIN_CALL_RESOLV(
                        "5", "証拠金不足解消"), TFX("6", "取引所からのお知らせ"), TFX_STSTEM("7",
                                "取引所システムからのお知ら"), MAIL_DELIVERY_ERROR("8",
                                        "メール配信エラー"), OTHER("9", "その他");

        private final String code;
        private final String name;

        private InformationMessageTypeEnum(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        private static final Map<String, InformationMessageTypeEnum> enumMap = new HashMap<String, InformationMessageTypeEnum>();

        static {
            for (InformationMessageTypeEnum item : InformationMessageTypeEnum.values()) {
                enumMap.put(item.code, item);
            }
        }

        public static String getName(String code) {
            InformationMessageTypeEnum item = enumMap.get(code);
            if (item != null) {
                return item.name;
            }
            return "";
        }

        /**
         * Returns the code of the first matching label; for example, "その他" gives "9", and an
         * unmatched label gives "".
         */
        public static String getCode(String name) {
            for (InformationMessageTypeEnum item : InformationMessageTypeEnum.values()) {
                if (StringUtil.equals(name, item.getName())) {
                    return item.getCode();
                }
            }

            return "";
        }

        /**
         * Returns null for any code outside "0" to "9".
         */
        public static InformationMessageTypeEnum getEnum(String code) {
            return enumMap.get(code);
        }
    }

    /** sharedPreferenceのキー */
    public static class PreFerenceKeys {
        /** グローバルsharedPreferenceのキー */
        public static final String GLOBAL_SAVE_PARAMETER_KEY = "global_save_parameter_key";

        /** sharedPreference>ログインID */
        public static final String ITEM_LOGIN_ID = "login_id";
        /** sharedPreference>ログインID保存可否 */
        public static final String ITEM_IS_SAVE_LOGIN_ID = "is_save_login_id";

        /** sharedPreference>ログインパスワード */
        public static final String ITEM_LOGIN_PW = "login_pw";
        /** sharedPreference>ログインパスワード保存可否 */
        public static final String ITEM_IS_SAVE_LOGIN_PW = "is_save_login_pw";

        /** sharedPreference>チャートのリアルタイム更新間隔 */
        public static final String ITEM_CHART_REAL_UPDATE_INTERVAL = "chart_real_update_interval";

        /** レートsharedPreferenceのキー */
        public static final String RATE_SAVE_PARAMETER_KEY = "currency_setting";

        /** レート画面の表示形式(リストか一覧) */
        public static final String RATE_DISPLAY_PAGE = "display_page";
        /** レート設定の編集済みフラグ */
        public static final String RATE_EDITED = "edited";

        /** プレ発注のチャート表示設定情報 */
        public static final String ITEM_CHUMON_HOSIKI_CHART = "chumon_hosiki_chart";
        /** プレ発注のレート表示設定情報 */
        public static final String ITEM_CHUMON_HOSIKI_RATE = "chumon_hosiki_rate";
        /** SharedPreferencesのプレ発注の注文点数追加設定 */
        public static final String ITEM_PRESET_CHUMON_NUM = "preset_chumon_num";
        /** SharedPreferencesのプレ発注の注文有効期限設定 */
        public static final String ITEM_PRESET_CHUMON_YUKOKIGEN = "preset_chumon_yukokigen";

        /**
         * Not instantiable; the class only groups the preference key strings.
         */
        private PreFerenceKeys() {
        }
    }

    /** 入力画面IntentExtras */
    public static class InputScreenIntentExtras {
        /** 入力結果 */
        public static final String INPUT_RESULT = "input_result";
        /** 表示する数値 */
        public static final String DISPLAY_VALUE = "display_value";
        /** 入力区分 */
        public static final String INPUT_KBN = "input_kbn";
        /** 入力用SharedPreferences */
        public static final String INPUT_SHARED_PREFERENCES = "input_shared_preferences";

        /**
         * Not instantiable; only the extra key strings are read.
         */
        private InputScreenIntentExtras() {
        }
    }

    /** 出金入力画面IntentExtras */
    public static class SyukinIntentExtras {
        /** 出金区分 */
        public static final String SYUKIN_KBN = "syukin_kbn";
        /** 出金金額 */
        public static final String SYUKIN_GAKU = "syukin_gaku";
        /** 出金予定日 */
        public static final String SYUKIN_EXPECT_DATE = "syukin_expect_date";
        /** 出金種別 */
        public static final String SYUKIN_TYPE = "syukin_type";
        /** 出金受付日時 */
        public static final String SYUKIN_ACCEPT_DATETIME = "syukin_accept_datetime";
        /** 期日加算後の日付 */
        public static final String SYUKIN_DUEPLUS_DATE = "syukin_dueplus_date";
        /** 出金番号 */
        public static final String SYUKIN_NO = "syukin_no";

        /**
         * Not instantiable; only the withdrawal extra key strings are read.
         */
        private SyukinIntentExtras() {
        }
    }

    /** 各画面リクエストコード */
    public static class ActivityRequestCode {
        /** タブ画面リクエストコード */
        public static final int TAB_REQUEST_CODE = 0;

        /** 入力画面リクエストコード */
        public static final int INPUT_REQUEST_CODE = 1;

        /** 確認画面リクエストコード(出金) */
        public static final int SYUKIN_CONFIRM_REQUEST_CODE = 2;

        /** 確認画面リクエストコード(重要) */
        public static final int IMPORTANT_CONFIRM_REQUEST_CODE = 3;

        /** メイン（チャート）リクエストコード */
        public static final int CHART_MAIN_VIEW = 100;

        /** マルチ設定リクエストコード */
        public static final int CHART_MULTI_SETTING_VIEW = 101;

        /** 比較線設定リクエストコード */
        public static final int CHART_COMPARE_SETTING_VIEW = 102;

        /** テクニカル設定リクエストコード */
        public static final int CHART_TECH_SETTING_VIEW = 103;

        /** チャートパラメータ設定リクエストコード */
        public static final int CHART_PARAM_SETTING_VIEW = 104;

        /** 横画面チャートコード */
        public static final int HORIZONTAL_CHART_VIEW = 105;

        /** チャート設定画面リクエストコード */
        public static final int CHART_SETTING_VIEW = 106;

        /** 注文更新リクエストコード */
        public static final int ORDER_UPDATE = 204;

        /** 注文削除リクエストコード */
        public static final int ORDER_DELETE = 206;

        /** 建玉整理リクエストコード */
        public static final int TATEGYOKU_SEIRI = 207;

        /** 注文のステータス一覧画面リクエストコード */
        public static final int CHUMON_LIST = 209;

        /** PositionListサーチ画面用リクエストコード */
        public static final int POSITION_SEARCH = 210;

        /** 約定履歴検索画面リクエストコード */
        public static final int YAKUJO_HISTORY_SEARCH = 212;

        /** 相場検索画面リクエストコード */
        public static final int SOBA_SEARCH = 213;

        /** リレー注文検索画面リクエストコード */
        public static final int RELAY_ORDER_SEARCH = 214;

        /** 入出金履歴検索画面リクエストコード */
        public static final int NYUSYUKIN_HISTORY_SEARCH = 215;

        /**
         * All the codes are distinct (0 to 3, 100 to 106, and 204 to 215 with gaps), so a result
         * handler can tell which screen returned; a new code must not reuse any of these values.
         */
        private ActivityRequestCode() {
        }
    }

    /**
     * 取引への連携用のパラメータ。
     *
     */
    public static class ToTorihikiExtras {
        /** タブからの注文か */
        public static final String IS_ORDER_FROM_TAB = "is_order_from_tab";

        /** 親注文番号 */
        public static final String OYA_CHUMON_NO = "oya_chumon_no";

        /** 連携区分 */
        public static final String FROM_KBN = "from_kbn";

        /** 商品コード */
        public static final String SHOHIN_CODE = "shohin_code";

        /** 注文手法 */
        public static final String CHUMON_SYUHOU = "chumon_syuhou";

        /** ポジション一覧 */
        public static final String POSITION_LIST = "position_list";

        /**
         * Not instantiable; only the key strings are read.
         */
        private ToTorihikiExtras() {
        }
    }

    /**
     * 取引画面への連携元区分
     *
     */
    public enum TorihikiFromKbnEnum {
        /** 取引タブから */
        FROM_TRADE_TAB,

        /** レートから連携 */
        FROM_RATE,

        /** チャートから連携 */
        FROM_CHART,

        /** 建玉から連携 */
        FROM_TATEGYOKU,

        /** 注文完了から連携 */
        FROM_ORDER_COMPLETED,

        /** 注文一覧から連携 */
        FROM_ORDER_LIST;

    }

}
