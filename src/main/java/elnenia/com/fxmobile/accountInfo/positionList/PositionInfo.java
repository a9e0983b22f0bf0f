/*
 * Holds one open FX position row as the position-list screens use it, and is passed between
 * activities through intents and cloned because it is Serializable and Cloneable. Amounts, rates
 * and dates are kept as display or parse strings, while the settlement sequence number and the
 * closable quantity are plain ints. The adapters and the netting screen write the per-row
 * selection flag and the netting input quantity straight onto the instance, so every holder of the
 * same object sees those changes.
 */
package elnenia.com.fxmobile.accountInfo.positionList;

import java.io.Serializable;

import elnenia.com.fxmobile.common.FXConstCommon;

public class PositionInfo implements Serializable, Cloneable
{

    /**
     * Fixed serial ID so that serialized instances passed in intent extras can be read back by the
     * same class.
     */
    private static final long serialVersionUID = 8825218889879551798L;

    /** 約定成立番号 */
    private String yakujoSeritsuNo;

    /** 約定成立通番 */
    private int yakujoSeritsuNoSeq;

    /** 約定成立日時 */
    private String yakujoSeritsuDt;

    /** 商品コード */
    private String shohinCd;
    /** 売買区分 */
    private FXConstCommon.BaibaiKbnEnum baibaiKbn;

    /** 建玉数量 */
    private String positionNum;

    /** 決済可能数量 */
    private int kessaiKanoNum;

    /** 約定価格 */
    private String yakujoKakakuKin;

    /** 決済レート */
    private String kessaiRate;

    /** 評価損益金額 */
    private String hyokaSonekiKin;

    /** SP */
    private String spKin;

    /** 選択状態 */
    private boolean isSelected = false;

    public String getYakujoSeritsuNo()
    {
        return yakujoSeritsuNo;
    }

    public void setYakujoSeritsuNo(String yakujoSeritsuNo)
    {
        this.yakujoSeritsuNo = yakujoSeritsuNo;
    }

    /**
     * Settlement sequence number; the netting screen sends it as the contract sub-number next to
     * the settlement number.
     */
    public int getYakujoSeritsuNoSeq()
    {
        return yakujoSeritsuNoSeq;
    }

    public void setYakujoSeritsuNoSeq(int yakujoSeritsuNoSeq)
    {
        this.yakujoSeritsuNoSeq = yakujoSeritsuNoSeq;
    }

    public String getYakujoSeritsuDt()
    {
        return yakujoSeritsuDt;
    }

    public void setYakujoSeritsuDt(String yakujoSeritsuDt)
    {
        this.yakujoSeritsuDt = yakujoSeritsuDt;
    }

    public String getShohinCd()
    {
        return shohinCd;
    }

    public void setShohinCd(String shohinCd)
    {
        this.shohinCd = shohinCd;
    }

    public FXConstCommon.BaibaiKbnEnum getBaibaiKbn()
    {
        return baibaiKbn;
    }

    public void setBaibaiKbn(FXConstCommon.BaibaiKbnEnum baibaiKbn)
    {
        this.baibaiKbn = baibaiKbn;
    }

    public String getPositionNum()
    {
        return positionNum;
    }

    public void setPositionNum(String positionNum)
    {
        this.positionNum = positionNum;
    }

    /**
     * Closable quantity as an int. The list adapter hides the select button when it is zero or
     * below, and the netting screen uses it as the upper bound for the quantity the user enters.
     */
    public int getKessaiKanoNum()
    {
        return kessaiKanoNum;
    }

    public void setKessaiKanoNum(int kessaiKanoNum)
    {
        this.kessaiKanoNum = kessaiKanoNum;
    }

    public String getYakujoKakakuKin()
    {
        return yakujoKakakuKin;
    }

    public void setYakujoKakakuKin(String yakujoKakakuKin)
    {
        this.yakujoKakakuKin = yakujoKakakuKin;
    }

    public String getKessaiRate()
    {
        return kessaiRate;
    }

    public void setKessaiRate(String kessaiRate)
    {
        this.kessaiRate = kessaiRate;
    }

    public String getHyokaSonekiKin()
    {
        return hyokaSonekiKin;
    }

    public void setHyokaSonekiKin(String hyokaSonekiKin)
    {
        this.hyokaSonekiKin = hyokaSonekiKin;
    }

    public String getSpKin()
    {
        return spKin;
    }

    public void setSpKin(String spKin)
    {
        this.spKin = spKin;
    }

    /**
     * Selection flag for the list checkbox; it starts false and is flipped by the adapter's select
     * handler.
     */
    public boolean isSelected()
    {
        return isSelected;
    }

    public void setSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }

    /**
     * 決済執行数量の設定先
     */
    private String kessaiShikkoNum;

    /**
     * Netting quantity as the user typed it. Null or empty means the row is left out of the
     * netting request, and a non-empty value must parse as a BigDecimal.
     */
    public String getKessaiShikkoNum()
    {
        return kessaiShikkoNum;
    }

    public void setKessaiShikkoNum(String kessaiShikkoNum)
    {
        this.kessaiShikkoNum = kessaiShikkoNum;
    }

    /**
     * Shallow copy through Object.clone: the String and enum fields are shared references and the
     * primitives are copied.
     */
    @Override
    public PositionInfo clone()
    {
        try
        {
            return (PositionInfo) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Cannot be reached while the class implements Cloneable; if it were reached, a blank
            // instance would come back instead of a copy.
            return new PositionInfo();
        }
    }

    /**
     * Version string, only stored and returned by the accessors below.
     */
    private String version;

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

}
