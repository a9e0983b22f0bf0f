/*
 * Holds one currency pair's four stop prices, two sell and two buy, as the raw strings set on it,
 * plus a display string for each. Each price setter computes its display string at once through
 * FXCommonUtil.getDoubleDisplayString, so raw and display values stay paired as long as prices
 * change only through the setters. The list row reads the display getters, while the raw getters
 * return exactly what was set.
 */
package elnenia.com.fxmobile.others.setting;

import elnenia.com.fxmobile.util.FXCommonUtil;

public class SettingPriceItem {

    //通貨ペア
    private String currencyPair;

    //ｽﾄｯﾌﾟ(売1)
    private String sellPrice1;

    //ｽﾄｯﾌﾟ(売2)
    private String sellPrice2;

    //ｽﾄｯﾌﾟ(買1)
    private String buyPrice1;

    //ｽﾄｯﾌﾟ(買2)
    private String buyPrice2;

    /**
     * Display form of sellPrice1. Only setSellPrice1 writes it and it has no setter of its own, so
     * it stays null until that setter runs; the other three display fields follow the same rule.
     */
    private String displaySellPrice1;

    private String displaySellPrice2;

    private String displayBuyPrice1;

    private String displayBuyPrice2;
    
    /**
     * The currency pair has no display copy; the row view formats it itself.
     */
    public void setCurrencyPair(String currencyPair) {
    	this.currencyPair = currencyPair;
    }
    
    public void setSellPrice1(String sellPrice1) {
    	this.sellPrice1 = sellPrice1;
    	displaySellPrice1 = FXCommonUtil.getDoubleDisplayString(sellPrice1);
    }

    public void setSellPrice2(String sellPrice2) {
    	this.sellPrice2 = sellPrice2;
    	displaySellPrice2 = FXCommonUtil.getDoubleDisplayString(sellPrice2);
    }

    public void setBuyPrice1(String buyPrice1) {
    	this.buyPrice1 = buyPrice1;
    	displayBuyPrice1 = FXCommonUtil.getDoubleDisplayString(buyPrice1);
    }

    public void setBuyPrice2(String buyPrice2) {
    	this.buyPrice2 = buyPrice2;
    	displayBuyPrice2 = FXCommonUtil.getDoubleDisplayString(buyPrice2);
    }

    public String getCurrencyPair() {
        return currencyPair;
    }

    public String getSellPrice1() {
        return sellPrice1;
    }

    public String getSellPrice2() {
        return sellPrice2;
    }

    public String getBuyPrice1() {
        return buyPrice1;
    }

    public String getBuyPrice2() {
        return buyPrice2;
    }
    
    public String getDisplaySellPrice1() {
        return displaySellPrice1;
    }

    public String getDisplaySellPrice2() {
        return displaySellPrice2;
    }
    
    public String getDisplayBuyPrice1() {
        return displayBuyPrice1;
    }

    public String getDisplayBuyPrice2() {
        return displayBuyPrice2;
    }
}
