/*
 * Holds one execution history row as plain strings plus two colour ints, filled through setters
 * and read by YakujoListItemView when the list is drawn. Prices, amounts, counts and dates are all
 * kept as ready-to-show text, so no arithmetic happens here. Both colours start as Color.WHITE
 * until a setter changes them. Because it implements Serializable, a whole row can be put into an
 * Intent or Bundle extra.
 */
package elnenia.com.fxmobile.accountInfo.executionList;

import android.graphics.Color;

import java.io.Serializable;

/**
 * 約定明細情報.
 */
public class YakujoInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps rows serialized earlier readable while the fields stay
	 * compatible; changing field names or types without adjusting it can make deserialization
	 * fail.
	 */
	private static final long serialVersionUID = -7046198011694607745L;
	/**
	 * 約定成立番号
	 */
	private String yakujoSeiritsuNo;
	
	/**
	 * 約定年月日
	 */
	private String yakujoSeritsuDt;

	/**
	 * 約定年月日（一覧表示用）
	 */
	private String yakujoSeritsuDtForList;

	/**
	 * 注文受付日
	 */
	private String chumonUketsukeDt;

	/**
	 * 商品CD
	 */
	private String shohinCD;

	/**
	 * 売買区分
	 */
	private String baibaiKbn;

	/**
	 * 新規決済区分
	 */
	private String shinkiKessaiKbn;

	/**
	 * 約定価格金額
	 */
	private String yakujoKakakuKin;

	/**
	 * 約定数
	 */
	private String yakujyoNum;

	/**
	 * 執行条件
	 */
	private String shikkoCnd;

	/**
	 * 決済相手約定価格
	 */
	private String kessaiAiteYakujoKakaku;

	/**
	 * 評価決済通貨
	 */
	private String hyokaKessaiTsuka;

	/**
	 * 為替損益
	 */
	private String kawaseSoneki;

	/**
	 * 為替損益色
	 */
	private int kawaseSonekiColor = Color.WHITE;

	/**
	 * スワップ金額
	 */
	private String spKin;

	/**
	 * スワップ色
	 */
	private int spColor = Color.WHITE;

	/**
	 * 手数料
	 */
	private String tesuryo;

	public String getYakujoSeiritsuNo() {
		return yakujoSeiritsuNo;
	}

	public void setYakujoSeiritsuNo(String yakujoSeiritsuNo) {
		this.yakujoSeiritsuNo = yakujoSeiritsuNo;
	}

	public String getYakujoSeritsuDt() {
		return yakujoSeritsuDt;
	}

	public void setYakujoSeritsuDt(String yakujoSeritsuDt) {
		this.yakujoSeritsuDt = yakujoSeritsuDt;
	}
	

	/**
	 * The list row shows this display-form date, not the raw yakujoSeritsuDt.
	 */
	public String getYakujoSeritsuDtForList() {
		return yakujoSeritsuDtForList;
	}

	public void setYakujoSeritsuDtForList(String yakujoSeritsuDtForList) {
		this.yakujoSeritsuDtForList = yakujoSeritsuDtForList;
	}

	public String getChumonUketsukeDt() {
		return chumonUketsukeDt;
	}

	public void setChumonUketsukeDt(String chumonUketsukeDt) {
		this.chumonUketsukeDt = chumonUketsukeDt;
	}

	public String getShohinCD() {
		return shohinCD;
	}

	public void setShohinCD(String shohinCD) {
		this.shohinCD = shohinCD;
	}

	public String getBaibaiKbn() {
		return baibaiKbn;
	}

	public void setBaibaiKbn(String baibaiKbn) {
		this.baibaiKbn = baibaiKbn;
	}

	public String getShinkiKessaiKbn() {
		return shinkiKessaiKbn;
	}

	public void setShinkiKessaiKbn(String shinkiKessaiKbn) {
		this.shinkiKessaiKbn = shinkiKessaiKbn;
	}

	public String getYakujoKakakuKin() {
		return yakujoKakakuKin;
	}

	public void setYakujoKakakuKin(String yakujoKakakuKin) {
		this.yakujoKakakuKin = yakujoKakakuKin;
	}

	public String getYakujyoNum() {
		return yakujyoNum;
	}

	public void setYakujyoNum(String yakujyoNum) {
		this.yakujyoNum = yakujyoNum;
	}

	public String getShikkoCnd() {
		return shikkoCnd;
	}

	public void setShikkoCnd(String shikkoCnd) {
		this.shikkoCnd = shikkoCnd;
	}

	public String getKessaiAiteYakujoKakaku() {
		return kessaiAiteYakujoKakaku;
	}

	public void setKessaiAiteYakujoKakaku(String kessaiAiteYakujoKakaku) {
		this.kessaiAiteYakujoKakaku = kessaiAiteYakujoKakaku;
	}

	public String getHyokaKessaiTsuka() {
		return hyokaKessaiTsuka;
	}

	public void setHyokaKessaiTsuka(String hyokaKessaiTsuka) {
		this.hyokaKessaiTsuka = hyokaKessaiTsuka;
	}

	public String getKawaseSoneki() {
		return kawaseSoneki;
	}

	/**
	 * Stores the text as given; its colour is set separately through setKawaseSonekiColor.
	 */
	public void setKawaseSoneki(String kawaseSonekiStr) {
		this.kawaseSoneki = kawaseSonekiStr;
	}

	/**
	 * Returns Color.WHITE unless setKawaseSonekiColor was called; YakujoListItemView applies it as
	 * the text colour of the profit and loss field.
	 */
	public int getKawaseSonekiColor() {
		return kawaseSonekiColor;
	}

	public void setKawaseSonekiColor(int kawaseSonekiColor) {
		this.kawaseSonekiColor = kawaseSonekiColor;
	}

	public String getSpKin() {
		return spKin;
	}

	public void setSpKin(String spKinStr) {
		this.spKin = spKinStr;
	}

	public String getTesuryo() {
		return tesuryo;
	}

	public void setTesuryo(String tesuryo) {
		this.tesuryo = tesuryo;
	}

	/**
	 * Color.WHITE unless setSpColor was called; used as the swap text colour in the list row.
	 */
	public int getSpColor() {
		return spColor;
	}

	public void setSpColor(int spColor) {
		this.spColor = spColor;
	}

}
