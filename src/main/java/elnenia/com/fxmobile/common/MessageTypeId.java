/*
 * Names the message types as String constants. REQUEST_ values are path-like strings: a lowercase
 * area such as order or asset, sometimes a sub area, then an operation name. NOTICE_ values are
 * short names without slashes.
 */
package elnenia.com.fxmobile.common;

public class MessageTypeId {
    /**
     * The info area entries, followed by the two news area entries, one for a list and one by news
     * id.
     */
    public static final String REQUEST_GET_COM_INFO_MESSAGE = "info/GetComInfoMessage";
    public static final String REQUEST_GET_CUST_INFORMATION_FOR_ACCOUNT_ID = "info/GetCustInformationForAccountId";
    public static final String REQUEST_GET_GI24_NEWS_BY_NEWS_ID="news/GetGi24NewsByNewsId";
    public static final String REQUEST_GET_GI24_NEWS_LIST="news/GetGi24NewsList";


    /**
     * The price area has only this latest-price request.
     */
    public static final String REQUEST_GET_LATEST_PRICE = "price/GetLatestPrice";
    
    /**
     * The account margin constant uses the reference area rather than account, and the product
     * master list uses market.
     */
    public static final String REQUEST_GET_ACCOUNT_INFO = "account/GetAccountInfo";
    public static final String REQUEST_GET_ACCOUNT_MARGIN = "reference/GetAccountMargin";
    public static final String REQUEST_GET_FX_C_MARGIN_PRODUCT_MASTER_LIST = "market/GetFxCMarginProductMasterList";
    
    /**
     * Order paths are split into the sub areas neworder, cancel, close and change.
     */
    public static final String REQUEST_NEW_ORDER_SINGLE = "order/neworder/NewOrderSingle";
    public static final String REQUEST_NEW_ORDER_STREAMING = "order/neworder/NewOrderStreaming";
    public static final String REQUEST_NEW_ORDER_OCO = "order/neworder/NewOrderOco";
    public static final String REQUEST_NEW_ORDER_IFD = "order/neworder/NewOrderIfd";
    /**
     * The IFO constant maps to the path NewOrderIfdOco.
     */
    public static final String REQUEST_NEW_ORDER_IFO = "order/neworder/NewOrderIfdOco";
    /**
     * All-settlement sits directly under order, with no sub area.
     */
    public static final String REQUEST_ALL_SETTLEMENT_ORDER = "order/DoAllSettlementOrder";
    public static final String REQUEST_CANCEL_ORDER_SINGLE = "order/cancel/CancelOrder";
    public static final String REQUEST_CLOSE_ORDER_SINGLE = "order/close/CloseOrderSingle";
    public static final String REQUEST_CLOSE_ORDER_STREAMING = "order/close/CloseOrderStreaming";
    public static final String REQUEST_CLOSE_ORDER_OCO = "order/close/CloseOrderOco";
    public static final String REQUEST_CONTRACT_NETTING_ORDER = "order/close/ContractNettingOrder";
    public static final String REQUEST_CHANGE_ORDER_SINGLE = "order/change/ChangeOrder";
    /**
     * The relay order list path sits under order/neworder.
     */
    public static final String REQUEST_GET_RELAY_ORDER_LIST = "order/neworder/GetRelayOrderList";
    
    /**
     * Reference area paths for open contracts, order state history, orders and executions.
     */
    public static final String REQUEST_GET_OPEN_CONTRACT_LIST = "reference/GetOpenContractList";
    public static final String REQUEST_GET_ORDER_STATE_HISTORY = "reference/GetOrderStateHistory";
    public static final String REQUEST_GET_ORDER_LIST = "reference/GetOrderList";
    public static final String REQUEST_GET_EXECUTION_LIST="reference/GetExecutionList";
    
    public static final String REQUEST_GET_DAILY_BAR_DATA_LIST = "market/GetDailyBarDataList";
    /**
     * The path spells Calendar while the constant name spells CALENDER, so search by the path
     * text.
     */
    public static final String REQUEST_GET_PROD_OPE_CALENDER_LIST_WITH_SWAP_AMOUNT="market/GetProdOpeCalendarListWithSwapAmount";
    
    /**
     * Asset area: the cash balance list and withdrawal request, limit, cancel and list.
     */
    public static final String REQUEST_GET_CASH_BALANCE_INFO = "asset/GetCashBalanceInfoList";
    public static final String REQUEST_FXC_WITHDRAWAL="asset/RequestFxCWithdrawal";
    public static final String REQUEST_GET_WITHDRAWAL_LIMIT="asset/GetWithdrawalLimit";
    public static final String REQUEST_CANCEL_FXC_WITHDRAWAL = "asset/CancelFxCWithdrawal";
    public static final String REQUEST_GET_WITHDRAWAL_LIST = "asset/GetWithdrawalList";
    
    /**
     * Account area: leverage course list and trigger mail price save and list.
     */
    public static final String REQUEST_GET_LEVERAGE_COURSE_LIST = "account/GetLeverageCourseList";
    public static final String REQUEST_SAVE_OR_UPDATE_TRIGGER_MAIL_PRICE = "account/SaveOrUpdateTriggerMailPrice";
    public static final String REQUEST_GET_TRIGGER_MAIL_PRICE_INFO_LIST = "account/GetTriggerMailPriceInfoList";
    
    /**
     * Util area: current and adjacent front dates and the full product list.
     */
    public static final String REQUEST_GET_CURRENT_FRONT_DATE = "util/GetCurrentFrontDate";
    public static final String REQUEST_GET_PREVIOUS_OR_NEXT_FRONT_DATE = "util/GetPreviousOrNextFrontDate";
    public static final String REQUEST_GET_ALL_PRODUCT_LIST = "util/GetAllProductList";
    
    /**
     * General bar data is in the market area, beside the daily bar request above.
     */
    public static final String REQUEST_GET_BAR_DATA_LIST="market/GetBarDataList";

    /**
     * Agreement document paths live under login: the list, the PDF and the agree flag.
     */
    public static final String REQUEST_GET_DOC_LIST="login/GetAgreementDocumentList";
    public static final String REQUEST_GET_DOC_PDF="login/GetAgreementDocumentPdf";
    public static final String REQUEST_GET_DOC_AGREE="login/SetAgreementDocumentIsAgree";


    
    /**
     * Notice names differ in form from requests: they have no slash, and system_notification uses
     * an underscore.
     */
    public static final String NOTICE_LATEST_PRICE = "price";
    
    public static final String NOTICE_TRADE_PRICE = "tradeprice";

    public static final String NOTICE_SYSTEM_NOTIFICATION = "system_notification";
}
