/*
 * Holds the display strings for one currency pair row: code, trade unit, tick price and required
 * margin. ShohinActivity fills it from separate replies, so any field except the code may still be
 * null when the row is drawn; ShohinItemView reads it to render the row.
 */
package elnenia.com.fxmobile.accountInfo.marginList;

/**
 * InfoClass
 */
public class ShohinInfo {
    //商品コード
    private String shohinCd;
    //取引単位
    private String tradeUnit;
    //気配値段
    private String priceQuotation;
    //必要証拠金
    private String marginTransaction;

    public String getShohinCd() {
        return shohinCd;
    }

    public void setShohinCd(final String shohinCd) {
        this.shohinCd = shohinCd;
    }

    public String getTradeUnit() {
        return tradeUnit;
    }

    public void setTradeUnit(final String tradeUnit) {
        this.tradeUnit = tradeUnit;
    }

    public String getPriceQuotation() {
        return priceQuotation;
    }

    public void setPriceQuotation(final String priceQuotation) {
        this.priceQuotation = priceQuotation;
    }

    public String getMarginTransaction() {
        return marginTransaction;
    }

    public void setMarginTransaction(final String marginTransaction) {
        this.marginTransaction = marginTransaction;
    }
}
