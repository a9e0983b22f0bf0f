/*
 * A mutable holder of four String values, sellSairyoKehai, buySairyoKehai, a trade price and a
 * settlement price, with one getter and one setter each.
 */
package elnenia.com.fxmobile.common;

public class ItemsForCalcHyokaSoneki {

    private String sellSairyoKehai;
    private String buySairyoKehai;
    
    /**
     * The prices are kept as text; nothing here parses or checks them, so null or any format
     * passes through.
     */
    private String tradePrice;
    private String settlementPrice;

    public String getSellSairyoKehai() {
        return sellSairyoKehai;
    }
    public void setSellSairyoKehai(String sellSairyoKehai) {
        this.sellSairyoKehai = sellSairyoKehai;
    }
    public String getBuySairyoKehai() {
        return buySairyoKehai;
    }
    public void setBuySairyoKehai(String buySairyoKehai) {
        this.buySairyoKehai = buySairyoKehai;
    }
    public String getTradePrice() {
        return tradePrice;
    }
    public void setTradePrice(String tradePrice) {
        this.tradePrice = tradePrice;
    }
    public String getSettlementPrice() {
        return settlementPrice;
    }
    public void setSettlementPrice(String settlementPrice) {
        this.settlementPrice = settlementPrice;
    }
    
}
