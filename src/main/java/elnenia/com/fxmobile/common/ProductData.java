package elnenia.com.fxmobile.common;

import java.math.BigDecimal;

/**
 * 商品情報返却データ
 */
public class ProductData {

    /** 通貨ペア */
    private String currencyPair;
    /** 商品名 */
    private String productName;
    /** 取引単位 */
    private BigDecimal tradeUnit;

    /**
     * @return the currencyPair
     */
    public String getCurrencyPair() {
        // Used as the key in ProductsInfo; data with a null or empty pair is never stored.
        return currencyPair;
    }

    /**
     * @param currencyPair
     *            the currencyPair to set
     */
    public void setCurrencyPair(String currencyPair) {
        this.currencyPair = currencyPair;
    }

    /**
     * @return the productName
     */
    public String getProductName() {
        return productName;
    }

    /**
     * @param productName
     *            the productName to set
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * @return the tradeUnit
     */
    public BigDecimal getTradeUnit() {
        // May be null when not set; ProductsInfo passes it through as is.
        return tradeUnit;
    }

    /**
     * @param tradeUnit
     *            the tradeUnit to set
     */
    public void setTradeUnit(BigDecimal tradeUnit) {
        this.tradeUnit = tradeUnit;
    }

}
