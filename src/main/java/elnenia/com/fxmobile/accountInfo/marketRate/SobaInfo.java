/*
 * Holds one market table row as ready-to-show strings plus a swap color; getDailyBarData in
 * SobaActivity fills it, and SobaItemView.setData copies each field into its own TextView.
 */
package elnenia.com.fxmobile.accountInfo.marketRate;

/**
 * 相場表のListViewデータ格納クラス
 */
public class SobaInfo {

	//商品
	private String shohinCd;

	//約定価格	
	private String yakujyoKakaku;

	//清算価格
	private String seisanKakaku;

	//SWAP
	private String swap;	
	
	//SWAPカラー
	private int swapColor;
	
	//売買単位
	private String tradeUnit;

	//表示用
	public String getShohinCd() {
		return shohinCd;
	}
	public void setShohinCd(String shohinCd) {
		this.shohinCd = shohinCd;
	}
	public String getYakujyoKakaku() {
		return yakujyoKakaku;
	}
	public void setYakujyoKakaku(String yakujyoKakaku) {
		this.yakujyoKakaku = yakujyoKakaku;
	}
	public String getSeisanKakaku() {
		return seisanKakaku;
	}
	public void setSeisanKakaku(String seisanKakaku) {
		this.seisanKakaku = seisanKakaku;
	}
	public String getSwap() {
		return swap;
	}
	public void setSwap(String swap) {
		this.swap = swap;
	}
	public int getSwapColor() {
		return swapColor;
	}
	public void setSwapColor(int swapColor) {
		// An ARGB color int: Color.RED for a negative swap, otherwise the resolved common white
		// text color, applied as the swap text color.
		this.swapColor = swapColor;
	}
	public String getTradeUnit() {
		return tradeUnit;
	}
	public void setTradeUnit(String tradeUnit) {
		this.tradeUnit = tradeUnit;
	}
}
