package elnenia.com.fxmobile.accountInfo.relayOrder;

import java.io.Serializable;

/**
 * リレー注文 一覧 データ保存
 */
public class RelayOrderListItem implements Serializable {
    /** シリアルID */
    private static final long serialVersionUID = 5253588934989634396L;

    // 通貨
    private String currencyPair;
    // 注文種別
    private String compositeType;
    // FIFOフラグ
    private String isFifo;
    // 新規決済区分
    private String isCloseOrder;
    // 注文状況区分
    private String orderStatus;
    // 売買区分
    private String buySellType;
    // 執行条件
    private String orderType;
    // 注文価格
    private String orderPrice;
    // 注文数量
    private String orderNumber;
    // 約定数量
    private String executionNumber;
    // 注文ID
    private String orderId;

    /**
     * 通貨ペア
     * 
     * @return String
     */
    public String getCurrencyPair() {
        return currencyPair;
    }

    /**
     * 通貨ペア
     * 
     * @param currencyPair String
     */
    public void setCurrencyPair(String currencyPair) {
        this.currencyPair = currencyPair;
    }

    /**
     * 売買区分
     * 
     * @return String
     */
    public String getBuySellType() {
        return buySellType;
    }

    /**
     * 売買区分
     * 
     * @param baibaiKbn String
     */
    public void setBuySellType(String baibaiKbn) {
        this.buySellType = baibaiKbn;
    }

    /**
     * 注文価格
     * 
     * @return String
     */
    public String getOrderPrice() {
        return orderPrice;
    }

    /**
     * 注文価格
     * 
     * @param orderPrice String
     */
    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    /**
     * 注文数量
     * 
     * @return String
     */
    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * 注文数量
     * 
     * @param orderNumber String
     */
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * 注文状況区分
     * 
     * @return String
     */
    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * 注文状況区分
     * 
     * @param orderStatus String
     */
    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * 新規決済区分
     * 
     * @return String
     */
    public String getIsCloseOrder() {
        return isCloseOrder;
    }

    /**
     * 新規決済区分
     * 
     * @param isCloseOrder String
     */
    public void setIsCloseOrder(String isCloseOrder) {
        this.isCloseOrder = isCloseOrder;
    }

    /**
     * 執行条件
     * 
     * @return String
     */
    public String getOrderType() {
        return orderType;
    }

    /**
     * 執行条件
     * 
     * @param orderType String
     */
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * 約定数量
     * 
     * @return String
     */
    public String getExecutionNumber() {
        return executionNumber;
    }

    /**
     * 約定数量
     * 
     * @param executionNumber String
     */
    public void setExecutionNumber(String executionNumber) {
        this.executionNumber = executionNumber;
    }

    /**
     * 注文ID
     * 
     * @return String
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * 注文ID
     * 
     * @param orderId String
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 注文種別
     * 
     * @return String
     */
    public String getCompositeType() {
        return compositeType;
    }

    /**
     * 注文種別
     * 
     * @param compositeType String
     */
    public void setCompositeType(String compositeType) {
        this.compositeType = compositeType;
    }

    /**
     * FIFOフラグ
     * 
     * @return String
     */
    public String getIsFifo() {
        return isFifo;
    }

    /**
     * FIFOフラグ
     * 
     * @param isFifo String
     */
    public void setIsFifo(String isFifo) {
        this.isFifo = isFifo;
    }
}
