/*
 * Holds one FX order's details as a plain serializable bean. Prices, quantities, dates and IDs are
 * strings, sides and condition kinds are FXConstCommon enums, and two booleans record whether the
 * order may be changed or cancelled. No field is validated or converted: each setter stores its
 * argument and each getter returns it unchanged. String fields start as empty strings, enum fields
 * start null and booleans start false, so code reading a partly filled order must handle null
 * enums.
 */
package elnenia.com.fxmobile.accountInfo.orderList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.common.FXConstCommon;


/**
 * FXの注文情報を表す
 *
 */
public class ChumonJoho implements Serializable {
	/**
	 * Serialization stamps instances with this value, and changing it makes streams written under
	 * the old value fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = -6482617016719025024L;
	// 銘柄CD
	private String shohinCD = "";
	// 売買区分
	private FXConstCommon.BaibaiKbnEnum baibaiKbn;
	// 新規決済区分
	private FXConstCommon.ShinkiKessaiKbnEnum shinkiKessaiKbn;
	// 執行条件区分
	private FXConstCommon.ShikkoCndEnum shikkoCnd;
	// 注文価格
	private String chumonKakakuKin = "";
	// 注文数量
	private String chumonNum = "";
	// トレール値幅金額
	private String trailNehabaKin = "";
	// 有効期限日付
	private String chumonYukoKigenDate = "";
	// 注文有効期限区分
	private FXConstCommon.ChumonYukoKigenKbnEnum chumonYukoKigenKbn;
	// 約定数量
	private String yakujyoNum = "";
	// 注文受付時間
	private String chumonUketsukeDT = "";
	// 注文受付番号
	private String chumonUketsukeNo = "";
	// 変更可否区分
	private boolean canUpdate;
	// 取消可否区分
	private boolean canCancel;
	// テーブルバージョン
	private String version = "";
	// 注文トリガー価格
	private String chumonTriggerKakaku = "";
	// 注文複合タイプ
	private FXConstCommon.CompositeTypeEnum compositeType;
	// トレール注文基準値
	private String trailStartPrice = "";
	// 注文種別
	private String chumonShuho = "";
	// 決済方式
	private String fifoFlg = "";
	// 注文状態
	private String chumonJokyo = "";
	// ＯＣＯ注文ＩＤ
	private String ocoOrderId = "";
	// リレー注文ＩＤ
	private String relayOrderId = "";
	// 関連注文ＩＤ
	private List<String> childOrderIdList = new ArrayList<String>();
	// 子注文フラグ
	private boolean isChild = false;

	/**
	 * 注文受付番号を取得する。
	 */
	public String getChumonUketsukeNo() {
		return chumonUketsukeNo;
	}
	public void setChumonUketsukeNo(String chumonUketsukeNo) {
		// Setters accept null, which replaces the empty-string default, so getters can return null
		// after such a call even though a fresh instance never does.
		this.chumonUketsukeNo = chumonUketsukeNo;
	}
	/**
	 * 銘柄CDを取得する。
	 */
	public String getShohinCD() {
		return shohinCD;
	}
	public void setShohinCD(String shohinCD) {
		this.shohinCD = shohinCD;
	}
	/**
	 * 売買区分を取得する。
	 */
	public FXConstCommon.BaibaiKbnEnum getBaibaiKbn() {
		// Returns null until setBaibaiKbn is called, because the field has no initializer;
		// getShinkiKessaiKbn, getShikkoCnd, getChumonYukoKigenKbn and getCompositeType behave the
		// same way.
		return baibaiKbn;
	}
	public void setBaibaiKbn(FXConstCommon.BaibaiKbnEnum baibaiKbn) {
		this.baibaiKbn = baibaiKbn;
	}
	/**
	 * 新規決済区分を取得する。
	 */
	public FXConstCommon.ShinkiKessaiKbnEnum getShinkiKessaiKbn() {
		return shinkiKessaiKbn;
	}
	public void setShinkiKessaiKbn(FXConstCommon.ShinkiKessaiKbnEnum shinkiKessaiKbn) {
		this.shinkiKessaiKbn = shinkiKessaiKbn;
	}
	/**
	 * 執行条件コードを取得する。
	 */
	public FXConstCommon.ShikkoCndEnum getShikkoCnd() {
		return shikkoCnd;
	}
	public void setShikkoCnd(FXConstCommon.ShikkoCndEnum shikkoCnd) {
		this.shikkoCnd = shikkoCnd;
	}
	/**
	 * 注文価格を取得する。
	 */
	public String getChumonKakakuKin() {
		// The price comes back as exactly the text that was set; any numeric parsing, scaling or
		// comparison is left to the caller.
		return chumonKakakuKin;
	}
	public void setChumonKakakuKin(String chumonKakakuKin) {
		this.chumonKakakuKin = chumonKakakuKin;
	}
	/**
	 * 注文数量を取得する。
	 */
	public String getChumonNum() {
		return chumonNum;
	}
	public void setChumonNum(String chumonNum) {
		this.chumonNum = chumonNum;
	}
	/**
	 * トレール値幅金額を取得する。
	 */
	public String getTrailNehabaKin() {
		return trailNehabaKin;
	}
	public void setTrailNehabaKin(String trailNehabaKin) {
		this.trailNehabaKin = trailNehabaKin;
	}
	/**
	 * 注文有効期限日付を取得する。
	 */
	public String getChumonYukoKigenDate() {
		return chumonYukoKigenDate;
	}
	public void setChumonYukoKigenDate(String chumonYukoKigenDate) {
		this.chumonYukoKigenDate = chumonYukoKigenDate;
	}
	/**
	 * 注文有効期限区分を取得する。
	 */
	public FXConstCommon.ChumonYukoKigenKbnEnum getChumonYukoKigenKbn() {
		return chumonYukoKigenKbn;
	}
	public void setChumonYukoKigenKbn(FXConstCommon.ChumonYukoKigenKbnEnum chumonYukoKigenKbn) {
		this.chumonYukoKigenKbn = chumonYukoKigenKbn;
	}
	/**
	 * 約定数量を取得する。
	 */
	public String getYakujyoNum() {
		// The executed quantity and the ordered quantity are independent strings, and nothing here
		// checks one against the other.
		return yakujyoNum;
	}
	public void setYakujyoNum(String yakujyoNum) {
		this.yakujyoNum = yakujyoNum;
	}
	/**
	 * 設定された注文受付日時を取得する。
	 */
	public String getChumonUketsukeDT() {
		return chumonUketsukeDT;
	}
	public void setChumonUketsukeDT(String chumonUketsukeDT) {
		this.chumonUketsukeDT = chumonUketsukeDT;
	}
	public boolean isCanUpdate() {
		// Defaults to false, so an order whose flags were never filled in reads as neither
		// changeable nor cancellable.
		return canUpdate;
	}
	public void setCanUpdate(boolean canUpdate) {
		this.canUpdate = canUpdate;
	}
	public boolean isCanCancel() {
		return canCancel;
	}
	public void setCanCancel(boolean canCancel) {
		this.canCancel = canCancel;
	}
	public String getVersion() {
		// Stored and returned as opaque text; nothing in this class compares or increments it.
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getChumonTriggerKakaku() {
		return chumonTriggerKakaku;
	}
	public void setChumonTriggerKakaku(String chumonTriggerKakaku) {
		this.chumonTriggerKakaku = chumonTriggerKakaku;
	}
	public FXConstCommon.CompositeTypeEnum getCompositeType() {
		return compositeType;
	}
	public void setCompositeType(FXConstCommon.CompositeTypeEnum compositeType) {
		this.compositeType = compositeType;
	}
	public String getTrailStartPrice() {
		return trailStartPrice;
	}
	public void setTrailStartPrice(String trailStartPrice) {
		this.trailStartPrice = trailStartPrice;
	}
	public String getChumonShuho() {
		return chumonShuho;
	}
	public void setChumonShuho(String chumonShuho) {
		this.chumonShuho = chumonShuho;
	}
	public String getFifoFlg() {
		return fifoFlg;
	}
	public void setFifoFlg(String fifoFlg) {
		this.fifoFlg = fifoFlg;
	}
	/**
	 * 注文状態を取得する。
	 */
	public String getChumonJokyo() {
		return chumonJokyo;
	}
	public void setChumonJokyo(String chumonJokyo) {
		this.chumonJokyo = chumonJokyo;
	}

	/**
	 * ＯＣＯ注文ＩＤ
	 */
	public String getOcoOrderId() {
		return ocoOrderId;
	}
	public void setOcoOrderId(String ocoOrderId) {
		this.ocoOrderId = ocoOrderId;
	}

	/**
	 * リレー注文ＩＤ
	 */
	public String getRelayOrderId() {
		return relayOrderId;
	}
	public void setRelayOrderId(String relayOrderId) {
		this.relayOrderId = relayOrderId;
	}

	/**
	 * 関連注文ＩＤ
	 */
	public List<String> getChildOrderIdList() {
		// Returns the list object itself rather than a copy, so adding or removing entries through
		// the result changes this order's state; a fresh instance starts with an empty ArrayList.
		return childOrderIdList;
	}
	public void setChildOrderIdList(List<String> childOrderIdList) {
		// Keeps the caller's list reference directly, so later changes to that list show through
		// this order, and passing null makes the getter return null.
		this.childOrderIdList = childOrderIdList;
	}

	/**
	 * 子注文フラグ
	 */
	public boolean isChild() {
		// The flag is set independently of childOrderIdList and the OCO and relay IDs, and no code
		// here links them.
		return isChild;
	}
	public void setChild(boolean isChild) {
		// JavaBeans introspection pairs isChild with setChild and exposes a boolean property named
		// child.
		this.isChild = isChild;
	}
}
