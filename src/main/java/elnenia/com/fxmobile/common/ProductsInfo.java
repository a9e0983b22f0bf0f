/*
 * Keeps one lazily created, process-wide map from currency pair to ProductData. addData fills it,
 * getTradeUnit looks a pair up directly, getCurrencyPair scans the entries by product name, and
 * clear empties it.
 */
package elnenia.com.fxmobile.common;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import sinfo.common.util.StringUtil;

public class ProductsInfo {

    private static ProductsInfo instance;

    private final Map<String, ProductData> dataMap = new HashMap<>();

    private ProductsInfo() {
    }

    public static ProductsInfo getInstance() {
        if (instance == null) {
            instance = new ProductsInfo();
        }
        return instance;
    }

    /**
     * @param currencyPair
     *            通貨ペア
     * @return the tradeUnit
     */
    public BigDecimal getTradeUnit(String currencyPair) {
        // A pair rejected by isEmptyIgnoreNull and an unknown pair both give null.
        if (StringUtil.isEmptyIgnoreNull(currencyPair)) {
        	return null;
        }

        if (dataMap.containsKey(currencyPair)) {
            return dataMap.get(currencyPair).getTradeUnit();
        }
        return null;
    }

    /**
     * @param productName
     *            商品名
     * @return 通貨ペア
     */
    public String getCurrencyPair(String productName) {
        if (StringUtil.isEmptyIgnoreNull(productName)) {
            return "";
        }
        // Linear scan comparing the trimmed input with the stored name as is; with duplicate
        // names, HashMap iteration order decides which pair is returned, and no match gives ""
        // rather than null.
        for (String currencyPair : dataMap.keySet()) {
            ProductData data = dataMap.get(currencyPair);
            if (data != null && StringUtil.equals(productName.trim(), data.getProductName())) {
                return data.getCurrencyPair();
            }
        }

        return "";
    }

    /**
     * 商品情報データを追加
     *
     * @param data
     *            商品情報データ
     */
    public void addData(ProductData data) {
        // Records without a currency pair are dropped; a repeated pair replaces the earlier
        // record.
        if (data != null && !StringUtil.isEmptyIgnoreNull(data.getCurrencyPair())) {
            dataMap.put(data.getCurrencyPair(), data);
        }
    }

    /**
     * 商品情報をクリアする
     */
    public void clear(){
        dataMap.clear();
    }
}
