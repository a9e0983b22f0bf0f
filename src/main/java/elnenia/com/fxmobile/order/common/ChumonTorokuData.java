/*
 * Holds the input for one order registration as a serializable bean: a product code, an
 * order-method kind, and two parallel groups of fields for order 1 and order 2. Each group has an
 * execution condition, buy/sell kind, price, quantity, expiry kind, trigger price, expiry date and
 * expiry time. It also holds new/settle kinds, a trail flag, a trail width and a parent order
 * receipt number. Every field is reached only through plain getter/setter pairs with no checks or
 * derived values, so the object keeps exactly what callers set, including null.
 */
package elnenia.com.fxmobile.order.common;

import java.io.Serializable;

import elnenia.com.fxmobile.common.FXConstCommon.BaibaiKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ChumonShuhoKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ShinkiKessaiKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.TrailChumonUmuFlgEnum;

/**
 * Implements Serializable so the whole order input can be saved or passed as one object, which
 * requires every field type to be serializable as well.
 */
public class ChumonTorokuData implements Serializable {

    /**
     * A fixed version id keeps older serialized copies readable after compatible edits to the
     * class; changing it makes previously stored instances fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = -4806737359602855919L;

    /** 商品コード */
    private String shohinCd;
    /** 注文手法区分 */
    private ChumonShuhoKbnEnum chumonSyuhoKbn;
    // 注文1
    /** 注文1　執行条件 */
    private ShikkoCndEnum shikkoCnd1;
    /** 注文1　売買区分 */
    private BaibaiKbnEnum baibaiKbn1;
    /** 注文1　注文価格金額 */
    private String chumonKakakuKin1;
    /** 注文1　注文数量 */
    private String chumonNum1;
    /** 注文1　注文有効期限区分 */
    private ChumonYukoKigenKbnEnum chumonYukoKigenKbn1;
    // 注文2
    /** 注文2　執行条件 */
    private ShikkoCndEnum shikkoCnd2 = null;
    /** 注文2　売買区分 */
    private BaibaiKbnEnum baibaiKbn2 = null;
    /** 注文2　注文価格金額 */
    private String chumonKakakuKin2;
    /** 注文2　注文数量 */
    private String chumonNum2;
    /** 注文2　注文有効期限区分 */
    private ChumonYukoKigenKbnEnum chumonYukoKigenKbn2 = null;
    // トレールIFD注文
    private ShinkiKessaiKbnEnum shinkiKessaiKbn1 = null;
    /** 新規決済区分（注文2） */
    private ShinkiKessaiKbnEnum shinkiKessaiKbn2 = null;

    /**
     * Trail flag for the order, left null until a caller sets it, like the other order-2 and
     * new/settle fields that are explicitly initialized to null.
     */
    private TrailChumonUmuFlgEnum trailChumonUmuFlg = null;
    /** トレールネハバ金額 */
    private String trailNehabaKin;
    /** 親注文受付番号 */
    private String oyachumonUketsukeNo;

    /**
     * Trigger price for order 1, kept as a String like the other amounts. It pairs with
     * triggerKakakuKin2 for order 2.
     */
    private String triggerKakakuKin1;
    /** 注文1　有効期限日 */
    private String yukoKigenDate1;
    /** 注文1　有効期限時間 */
    private String yukoKigenTime1;
    /** 注文2　トリガー価格金額 */
    private String triggerKakakuKin2;
    /** 注文2　有効期限日 */
    private String yukoKigenDate2;
    /** 注文2　有効期限時間 */
    private String yukoKigenTime2;

    public String getShohinCd() {
        return shohinCd;
    }

    public void setShohinCd(String shohinCd) {
        this.shohinCd = shohinCd;
    }

    public ChumonShuhoKbnEnum getChumonSyuhoKbn() {
        return chumonSyuhoKbn;
    }

    public void setChumonSyuhoKbn(ChumonShuhoKbnEnum chumonSyuhoKbn) {
        this.chumonSyuhoKbn = chumonSyuhoKbn;
    }

    public ShikkoCndEnum getShikkoCnd1() {
        return shikkoCnd1;
    }

    public void setShikkoCnd1(ShikkoCndEnum shikkoCnd1) {
        this.shikkoCnd1 = shikkoCnd1;
    }

    public BaibaiKbnEnum getBaibaiKbn1() {
        return baibaiKbn1;
    }

    public void setBaibaiKbn1(BaibaiKbnEnum baibaiKbn1) {
        this.baibaiKbn1 = baibaiKbn1;
    }

    /**
     * Amounts and quantities are stored and returned as the raw strings callers supply; nothing
     * here parses them, so format errors surface only where they are converted.
     */
    public String getChumonKakakuKin1() {
        return chumonKakakuKin1;
    }

    public void setChumonKakakuKin1(String chumonKakakuKin1) {
        this.chumonKakakuKin1 = chumonKakakuKin1;
    }

    public String getChumonNum1() {
        return chumonNum1;
    }

    public void setChumonNum1(String chumonNum1) {
        this.chumonNum1 = chumonNum1;
    }

    public ChumonYukoKigenKbnEnum getChumonYukoKigenKbn1() {
        return chumonYukoKigenKbn1;
    }

    public void setChumonYukoKigenKbn1(ChumonYukoKigenKbnEnum chumonYukoKigenKbn1) {
        this.chumonYukoKigenKbn1 = chumonYukoKigenKbn1;
    }

    public ShikkoCndEnum getShikkoCnd2() {
        return shikkoCnd2;
    }

    public void setShikkoCnd2(ShikkoCndEnum shikkoCnd2) {
        this.shikkoCnd2 = shikkoCnd2;
    }

    public BaibaiKbnEnum getBaibaiKbn2() {
        return baibaiKbn2;
    }

    public void setBaibaiKbn2(BaibaiKbnEnum baibaiKbn2) {
        this.baibaiKbn2 = baibaiKbn2;
    }

    public String getChumonKakakuKin2() {
        return chumonKakakuKin2;
    }

    public void setChumonKakakuKin2(String chumonKakakuKin2) {
        this.chumonKakakuKin2 = chumonKakakuKin2;
    }

    public String getChumonNum2() {
        return chumonNum2;
    }

    public void setChumonNum2(String chumonNum2) {
        this.chumonNum2 = chumonNum2;
    }

    public ChumonYukoKigenKbnEnum getChumonYukoKigenKbn2() {
        return chumonYukoKigenKbn2;
    }

    public void setChumonYukoKigenKbn2(ChumonYukoKigenKbnEnum chumonYukoKigenKbn2) {
        this.chumonYukoKigenKbn2 = chumonYukoKigenKbn2;
    }

    /**
     * Returns null when no trail flag was set, so readers must handle a missing value.
     */
    public TrailChumonUmuFlgEnum getTrailChumonUmuFlg() {
        return trailChumonUmuFlg;
    }

    public void setTrailChumonUmuFlg(TrailChumonUmuFlgEnum trailChumonUmuFlg) {
        this.trailChumonUmuFlg = trailChumonUmuFlg;
    }

    public String getTrailNehabaKin() {
        return trailNehabaKin;
    }

    public void setTrailNehabaKin(String trailNehabaKin) {
        this.trailNehabaKin = trailNehabaKin;
    }

    public ShinkiKessaiKbnEnum getShinkiKessaiKbn1() {
        return shinkiKessaiKbn1;
    }

    public void setShinkiKessaiKbn1(ShinkiKessaiKbnEnum shinkiKessaiKbn1) {
        this.shinkiKessaiKbn1 = shinkiKessaiKbn1;
    }

    public ShinkiKessaiKbnEnum getShinkiKessaiKbn2() {
        return shinkiKessaiKbn2;
    }

    public void setShinkiKessaiKbn2(ShinkiKessaiKbnEnum shinkiKessaiKbn2) {
        this.shinkiKessaiKbn2 = shinkiKessaiKbn2;
    }

    /**
     * Parent order receipt number, an opaque string that is never checked here.
     */
    public String getOyachumonUketsukeNo() {
        return oyachumonUketsukeNo;
    }

    public void setOyachumonUketsukeNo(String oyachumonUketsukeNo) {
        this.oyachumonUketsukeNo = oyachumonUketsukeNo;
    }

    public String getTriggerKakakuKin1() {
        return triggerKakakuKin1;
    }

    public void setTriggerKakakuKin1(String triggerKakakuKin1) {
        this.triggerKakakuKin1 = triggerKakakuKin1;
    }

    /**
     * The expiry date and time are separate strings. Elsewhere they use yyyy/MM/dd and HH:mm,
     * which is the text the order date and time listeners write and OrderUtil parses back by fixed
     * character positions.
     */
    public String getYukoKigenDate1() {
        return yukoKigenDate1;
    }

    public void setYukoKigenDate1(String yukoKigenDate1) {
        this.yukoKigenDate1 = yukoKigenDate1;
    }

    public String getYukoKigenTime1() {
        return yukoKigenTime1;
    }

    public void setYukoKigenTime1(String yukoKigenTime1) {
        this.yukoKigenTime1 = yukoKigenTime1;
    }

    public String getTriggerKakakuKin2() {
        return triggerKakakuKin2;
    }

    public void setTriggerKakakuKin2(String triggerKakakuKin2) {
        this.triggerKakakuKin2 = triggerKakakuKin2;
    }

    public String getYukoKigenDate2() {
        return yukoKigenDate2;
    }

    public void setYukoKigenDate2(String yukoKigenDate2) {
        this.yukoKigenDate2 = yukoKigenDate2;
    }

    public String getYukoKigenTime2() {
        return yukoKigenTime2;
    }

    public void setYukoKigenTime2(String yukoKigenTime2) {
        this.yukoKigenTime2 = yukoKigenTime2;
    }

}
