package elnenia.com.fxmobile.accountInfo.swap;

/**
 * Data object for swap information list.
 *
 */
public class SwappointData {
    /**
     * Every field defaults to an empty string, so getters never return null unless a setter stores
     * one.
     */
    private String tradeDate = "";
    private String kessaiDate = "";
    private String dayCount = "";
    private String swap = "";
    /**
     * True only for the row whose basis date equals the current front date; the adapter gives that
     * row its highlight color.
     */
    private boolean isFrontDate = false;

    /**
     * Get tradeDate.
     * @return String tradeDate
     */
    public String getTradeDate() {
        return tradeDate;
    }

    /**
     * Set tradeDate value.
     * @param tradeDate
     */
    public void setTradeDate(final String tradeDate) {
        // Holds the MM/dd form followed by the weekday marker, e.g. "03/15(金)".
        this.tradeDate = tradeDate;
    }

    /**
     * Get kessaiDate.
     * @return kessaiDate
     */
    public String getKessaiDate() {
        return kessaiDate;
    }

    /**
     * Set kessaiDate value.
     * @param kessaiDate
     */
    public void setKessaiDate(final String kessaiDate) {
        // The MM/dd settlement date, or "-" when the server sent none.
        this.kessaiDate = kessaiDate;
    }

    /**
     * Get dayCount.
     * @return String dayCount
     */
    public String getDayCount() {
        return dayCount;
    }

    /**
     * Set dayCount value.
     * @param dayCount
     */
    public void setDayCount(final String dayCount) {
        this.dayCount = dayCount;
    }

    /**
     * Get swap.
     * @return String swap.
     */
    public String getSwap() {
        return swap;
    }

    /**
     * Set swap value.
     * @param swap
     */
    public void setSwap(final String swap) {
        this.swap = swap;
    }

    /**
     * Get isFrontDate.
     * @return boolean isFrontDate.
     */
    public boolean isFrontDate() {
        return isFrontDate;
    }

    /**
     * Set isFrontDate value.
     * @param isFrontDate
     */
    public void setFrontDate(final boolean isFrontDate) {
        this.isFrontDate = isFrontDate;
    }
}
