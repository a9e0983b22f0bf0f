package elnenia.com.fxmobile.chart.techSetting;

import android.graphics.drawable.Drawable;

/**
 * チャート複数画面・行
 */
public class MultiChartSettingRow
{
    /** チャート指標設定のタイトル */
    private String strTitle;

    /** 銘柄名 */
    private String strSymbol;

    /** 商品画像 */
    private Drawable drawableSymbol;

    /** 売買区分 */
    private String strBidAsk;

    /** 足種類 */
    private String strChartType;

    /** テクニカル指標 主 */
    private String strMainTech;

    /** テクニカル指標 補 */
    private String strSubTech;

    /** トレンドライン */
    private String strTrendLine;

    /**
     * チャート指標設定のタイトル getter
     * @return チャート指標設定のタイトル
     */
    public String getStrTitle()
    {
        // Title shown in the row, built as "チャート" plus the 1-based chart number.
        return strTitle;
    }

    /**
     * チャート指標設定のタイトル setter
     * @param strTitle セットするチャート指標設定のタイトル
     */
    public void setStrTitle(String strTitle)
    {
        this.strTitle = strTitle;
    }

    /**
     * 銘柄名 getter
     * @return 銘柄名
     */
    public String getStrSymbol()
    {
        return strSymbol;
    }

    /**
     * 銘柄名 setter
     * @param strSymbol セットする銘柄名
     */
    public void setStrSymbol(String strSymbol)
    {
        this.strSymbol = strSymbol;
    }

    /**
     * 商品画像 getter
     * @return 商品画像
     */
    public Drawable getDrawableSymbol()
    {
        // The symbol image may be null; ImageView then shows no image.
        return drawableSymbol;
    }

    /**
     * 商品画像 setter
     * @param drawableSymbol セットする商品画像
     */
    public void setDrawableSymbol(Drawable drawableSymbol)
    {
        this.drawableSymbol = drawableSymbol;
    }

    /**
     * 売買区分 getter
     * @return 売買区分
     */
    public String getStrBidAsk()
    {
        return strBidAsk;
    }

    /**
     * 売買区分 setter
     * @param strBidAsk セットする売買区分
     */
    public void setStrBidAsk(String strBidAsk)
    {
        this.strBidAsk = strBidAsk;
    }

    /**
     * 足種類 getter
     * @return 足種類
     */
    public String getStrChartType()
    {
        return strChartType;
    }

    /**
     * 足種類 setter
     * @param strChartType セットする足種類
     */
    public void setStrChartType(String strChartType)
    {
        this.strChartType = strChartType;
    }

    /**
     * テクニカル指標 主 getter
     * @return 主
     */
    public String getStrMainTech()
    {
        return strMainTech;
    }

    /**
     * テクニカル指標 主 setter
     * @param strMainTech セットする主
     */
    public void setStrMainTech(String strMainTech)
    {
        this.strMainTech = strMainTech;
    }

    /**
     * テクニカル指標 補 getter
     * @return 補
     */
    public String getStrSubTech()
    {
        // Blank for non time-series charts, and the adapter then shows "なし".
        return strSubTech;
    }

    /**
     * テクニカル指標 補 setter
     * @param strSubTech セットする補
     */
    public void setStrSubTech(String strSubTech)
    {
        this.strSubTech = strSubTech;
    }

    /**
     * トレンドライン getter
     * @return トレンドライン
     */
    public String getStrTrendLine()
    {
        // Holds "表示" or "非表示" for time-series charts and an empty string otherwise, displayed as
        // given.
        return strTrendLine;
    }

    /**
     * トレンドライン setter
     * @param strTrendLine セットするトレンドライン
     */
    public void setStrTrendLine(String strTrendLine)
    {
        this.strTrendLine = strTrendLine;
    }

}
