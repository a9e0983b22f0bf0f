/*
 * Shared constants for the account-info screens: a day count, an enum that DetailInfoItemView
 * reads to pick the alignment of its value text, and nested holder classes of string keys grouped
 * by screen. Every nested class has only a private constructor, so none can be instantiated, and
 * each serves only as a namespace for its static final fields. Every key value in the file equals
 * its constant name in lower case, and no two values repeat, so keys from different groups can
 * share one map without overwriting each other; new keys should keep both rules.
 */
package elnenia.com.fxmobile.accountInfo;

public class AccountCommon {

    /**
     * A count of days; AccountUtil.getPreNDate counts the given day itself, so passing 5 there
     * steps back 4 days, from day D to D minus 4.
     */
    public static final int SEARCH_DAYS = 5;

    // 詳細区分
    public enum DetailKbnEnum {
        /**
         * DetailInfoItemView aligns the value text to END, with vertical centering, only for this
         * value.
         */
        KOUZA_INFO, // 金額系の項目
        /**
         * This value, and a null detail kind too, falls into the else branch in DetailInfoItemView
         * and gets START alignment.
         */
        OTHER_DETAIL //  ほかの詳細項目
    }

    public static class AccountRequestCode {
        private AccountRequestCode() {
        }

        /**
         * 注文詳細
         */
        public static final String ORDER_DETAIL = "order_detail";

        /**
         * 注文変更
         */
        public static final String ORDER_UPDATE = "order_update";

        /**
         * 注文削除フラグ
         */
        public static final String ORDER_DELETE = "order_delete";

        /**
         * 約定
         */
        public static final String YAKUJO_DETAIL = "yakujo_detail";
    }

    public static class ChumonSearchExtras {
        private ChumonSearchExtras() {
        }

        public static final String CHUMON_SEARCH_SHOHIN = "chumon_search_shohin";

        /**
         * Kept apart from CHUMON_SEARCH_BAIBAI: the two keys have different values, so a value put
         * under one cannot be read back under the other.
         */
        public static final String CHUMON_SEARCH_BAIBAI_INDEX = "chumon_search_baibai_index";

        public static final String CHUMON_SEARCH_ORDER_STATUS_INDEX = "chumon_search_order_status_index";

        public static final String CHUMON_SEARCH_FROM_DATE = "chumon_search_from_date";

        public static final String CHUMON_SEARCH_TO_DATE = "chumon_search_to_date";

        public static final String CHUMON_SEARCH_BAIBAI = "chumon_search_baibai";

        public static final String CHUMON_CURRENT_FRONT_DATE = "chumon_current_front_date";

    }

    public static class NyusyukinSearchExtras {

        private NyusyukinSearchExtras(){
        }

        public static final String NYUSYUKIN_SEARCH_SUBJECT_INDEX = "nyusyukin_search_subject_index";

        public static final String NYUSYUKIN_SEARCH_FROM_DATE = "nyusyukin_search_from_date";

        public static final String NYUSYUKIN_SEARCH_TO_DATE = "nyusyukin_search_to_date";
    }

    public static class PositionSearchExtras {
        private PositionSearchExtras() {

        }

        public static final String POSITION_SEARCH_SHOHIN = "position_search_shohin";

        /**
         * As with the chumon keys, the index key and POSITION_SEARCH_BAIBAI are separate keys with
         * separate values.
         */
        public static final String POSITION_SEARCH_BAIBAI_INDEX = "position_search_baibai_index";

        public static final String POSITION_SEARCH_BAIBAI = "position_search_baibai";

    }

    public static class ChumonHistoryExtras {
        private ChumonHistoryExtras() {
        }

        public static final String CHUMON_HISTORY_ORDER_ID = "chumon_history_order_id";

        public static final String CHUMON_HISTORY_CURRENCY_PAIR = "chumon_history_currency_pair";
    }

    public static class YakujyoHistorySearchExtras {
        private YakujyoHistorySearchExtras() {
        }

        public static final String YAKUJYO_HISTORY_SEARCH_BAIBAI = "yakujyo_history_search_baibai";
        public static final String YAKUJYO_HISTORY_SEARCH_SHOHIN = "yakujyo_history_search_shohin";
        public static final String YAKUJYO_HISTORY_SEARCH_SHINKIKESSAI = "yakujyo_history_search_shinkikessai";
        public static final String YAKUJYO_HISTORY_SEARCH_FROM_DATE = "yakujyo_history_search_from_date";
        public static final String YAKUJYO_HISTORY_SEARCH_TO_DATE = "yakujyo_history_search_to_date";
    }

    public static class SobaSearchExtras {

        private SobaSearchExtras(){
        }

        public static final String SOBA_SEARCH_SHOHIN = "soba_search_shohin";

        public static final String SOBA_SEARCH_DATE = "soba_search_date";

    }

    /**
     * 建玉整理用のキー
     */
    public static class ToTategyokuSeiriExtras {

        private ToTategyokuSeiriExtras() {
        }

        /**
         * 買建リスト
         */
        public static final String BUY_POSITION_LIST = "buy_position_list";

        /**
         * 売建リスト
         */
        public static final String SELL_POSITION_LIST = "sell_position_list";
    }

    /**
     * リレー注文検索用のキー
     */
    public static class RelayOrderSearchExtras {

        private RelayOrderSearchExtras() {
        }

        public static final String RELAY_ORDER_SEARCH_CURRENCY = "relay_order_search_currency";
        public static final String RELAY_ORDER_SEARCH_BUY_SELL = "relay_order_search_buy_sell";
        public static final String RELAY_ORDER_SEARCH_STATUS = "relay_order_search_status";
        public static final String RELAY_ORDER_SEARCH_ID = "relay_order_search_id";
        /**
         * RELAY_ORDER_SEARCH_ID and this key differ only by a suffix but have different values, so
         * each needs its own put and get.
         */
        public static final String RELAY_ORDER_SEARCH_ID_LIST = "relay_order_search_id_list";
    }

    public static class RelayOrderDetailExtras {

        private RelayOrderDetailExtras() {
        }

        /**
         * リレー注文詳細の項目
         */
        public static final String RELAY_ORDER_DETAIL_ITEM = "relay_order_detail_item";
    }
}
