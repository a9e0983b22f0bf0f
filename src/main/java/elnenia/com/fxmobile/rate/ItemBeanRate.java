/*
 * Holds the display state of one currency pair in the rate list; setters update it in place and
 * the row views read it. Each price is kept pre-split for display into a small leading part, a
 * large part and a last digit, for bid, ask, high and low. Bid and ask are also held as BigDecimal
 * so that changes can be compared numerically. The currency icon text and rate text share one
 * colour, which starts white.
 */
package elnenia.com.fxmobile.rate;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.math.BigDecimal;

/**
 * One currency-pair row of the rate list. Identity equality is kept (rows are found by indexOf).
 */
public class ItemBeanRate {

	private Drawable image;
	private String currency;
	/**
	 * Number of decimal places for this pair; it is only stored, and nothing here rounds with it.
	 */
	private int scale;
	/**
	 * Opening quote text for each side, which the large row shows apart from the live bid and ask.
	 */
	private String startBid;
	private String startAsk;
	/**
	 * smallBid, bid and lastDigitBid are three pieces of one displayed price. The setters do not
	 * keep them consistent with decimalBid, so callers must update all four together.
	 */
	private String smallBid;
	private String bid;
	private String lastDigitBid;
	/**
	 * RateViewLargeListItemView compares the previous and new value of this field to choose an up
	 * or down arrow, so it must change whenever the bid text does; a null value shows no arrow.
	 */
	private BigDecimal decimalBid;
	private String smallAsk;
	private String ask;
	private String lastDigitAsk;
	private BigDecimal decimalAsk;
	/**
	 * The Hl pieces and their last digits feed the three-part high and low labels of
	 * RateViewHiLowListItemView.
	 */
	private String smallhighHl;
	private String highHl;
	private String lastDigitHigh;
	private String high;
	private String smalllowHl;
	private String lowHl;
	private String lastDigitLow;
	private String low;
	private String rate;
	private String currencyIcon;
	/**
	 * Applied to both the currency icon text and the rate text in the row views.
	 */
	private int color = Color.WHITE;
	private String swapBid;
	private String swapAsk;

	public Drawable getImage() {
		return image;
	}

	public void setImage(Drawable image) {
		this.image = image;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public String getStartBid() {
		return startBid;
	}

	public void setStartBid(String startBid) {
		this.startBid = startBid;
	}

	public String getStartAsk() {
		return startAsk;
	}

	public void setStartAsk(String startAsk) {
		this.startAsk = startAsk;
	}

	public String getSmallBid() {
		return smallBid;
	}

	public void setSmallBid(String smallBid) {
		this.smallBid = smallBid;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getLastDigitBid() {
		return lastDigitBid;
	}

	public void setLastDigitBid(String lastDigitBid) {
		this.lastDigitBid = lastDigitBid;
	}

	public BigDecimal getDecimalBid() {
		return decimalBid;
	}

	public void setDecimalBid(BigDecimal decimalBid) {
		this.decimalBid = decimalBid;
	}

	public String getSmallAsk() {
		return smallAsk;
	}

	public void setSmallAsk(String smallAsk) {
		this.smallAsk = smallAsk;
	}

	public String getAsk() {
		return ask;
	}

	public void setAsk(String ask) {
		this.ask = ask;
	}

	public String getLastDigitAsk() {
		return lastDigitAsk;
	}

	public void setLastDigitAsk(String lastDigitAsk) {
		this.lastDigitAsk = lastDigitAsk;
	}

	public BigDecimal getDecimalAsk() {
		return decimalAsk;
	}

	public void setDecimalAsk(BigDecimal decimalAsk) {
		this.decimalAsk = decimalAsk;
	}

	public String getSmallhighHl() {
		return smallhighHl;
	}

	public void setSmallhighHl(String smallhighHl) {
		this.smallhighHl = smallhighHl;
	}

	public String getHighHl() {
		return highHl;
	}

	public void setHighHl(String highHl) {
		this.highHl = highHl;
	}

	public String getLastDigitHigh() {
		return lastDigitHigh;
	}

	public void setLastDigitHigh(String lastDigitHigh) {
		this.lastDigitHigh = lastDigitHigh;
	}

	public String getHigh() {
		return high;
	}

	public void setHigh(String high) {
		this.high = high;
	}

	public String getSmalllowHl() {
		return smalllowHl;
	}

	public void setSmalllowHl(String smalllowHl) {
		this.smalllowHl = smalllowHl;
	}

	public String getLowHl() {
		return lowHl;
	}

	public void setLowHl(String lowHl) {
		this.lowHl = lowHl;
	}

	public String getLastDigitLow() {
		return lastDigitLow;
	}

	public void setLastDigitLow(String lastDigitLow) {
		this.lastDigitLow = lastDigitLow;
	}

	public String getLow() {
		return low;
	}

	public void setLow(String low) {
		this.low = low;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getCurrencyIcon() {
		return currencyIcon;
	}

	public void setCurrencyIcon(String currencyIcon) {
		this.currencyIcon = currencyIcon;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getSwapBid() {
		return swapBid;
	}

	public void setSwapBid(String swapBid) {
		this.swapBid = swapBid;
	}

	public String getSwapAsk() {
		return swapAsk;
	}

	public void setSwapAsk(String swapAsk) {
		this.swapAsk = swapAsk;
	}
}
