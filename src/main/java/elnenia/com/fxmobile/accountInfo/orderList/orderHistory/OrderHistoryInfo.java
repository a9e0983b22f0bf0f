/*
 * Holds one row of the order history as ready-to-show strings, filled by OrderHistoryActivity and
 * read by OrderHistoryListItemView.
 */
package elnenia.com.fxmobile.accountInfo.orderList.orderHistory;

public class OrderHistoryInfo {
    /**
     * Every field starts as an empty string, so any value not set shows as blank text; the setters
     * store whatever they get without checks.
     */
    private String updateDatetime = "";
    private String event = "";
    private String orderStatus = "";
    /**
     * Both prices are display strings cut to the currency pair's scale, the order price rounded
     * down and the execution price rounded half up.
     */
    private String price = "";
    private String executionPrice = "";
    /**
     * The three count fields hold amounts divided by the trade unit and rounded to whole numbers,
     * or a hyphen when no amount or trade unit is available.
     */
    private String canceledNumber = "";
    private String orderNumber = "";
    private String executionNumber = "";
    /**
     * Either a formatted date and time or an expiry type name, falling back to a hyphen.
     */
    private String expiration = "";
    private String memo = "";

    public String getUpdateDatetime() {
        return updateDatetime;
    }

    public void setUpdateDatetime(String updateDatetime) {
        this.updateDatetime = updateDatetime;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getExecutionPrice() {
        return executionPrice;
    }

    public void setExecutionPrice(String executionPrice) {
        this.executionPrice = executionPrice;
    }

    public String getCanceledNumber() {
        return canceledNumber;
    }

    public void setCanceledNumber(String canceledNumber) {
        this.canceledNumber = canceledNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getExecutionNumber() {
        return executionNumber;
    }

    public void setExecutionNumber(String executionNumber) {
        this.executionNumber = executionNumber;
    }

    public String getExpiration() {
        return expiration;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
