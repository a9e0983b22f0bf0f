/*
 * Shares screen and chart sizing across the process through a lazily created singleton. It holds
 * pixel sizes, density and a scaling ratio for lines and text. Callers write the public size
 * fields and should set density before calling calcFontSizeRate, because the ratio is multiplied
 * by it. Only getInstance is synchronized; the fields are read and written without locking.
 */
package elnenia.com.fxmobile.chart.dataManager;

public class ScreenSizeConfig {
    public int screenHeight;
    public int screenWidth;
    public int chartHeight;
    public int chartWidth;
    public float density;
    public float drawWidth;

    private float ratio;
    /**
     * Starts at 0 and is not derived from defaultAxisFontSize; it holds only what setAxisFontSize
     * stores.
     */
    private float axisFontSize;

    public final float defaultAxisFontSize = 12;
    /**
     * デフォルトのテクニカル情報のフォントサイズ
     */
    public final float defaultTechInfoFontSize = 12;
    /**
     * テクニカル情報のフォントサイズ
     */
    private float techInfoFontSize;

    private float xInterval;
    private float yInterval;
    private float tabButtonHeight;
    private float tabContentViewHeight;

    private static ScreenSizeConfig instance;
    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static ScreenSizeConfig getInstance() {
        if(null==instance) {
            instance = new ScreenSizeConfig();
        }
        return instance;
    }

    /**
     * Defaults to a 320x480 screen at density 1 until real measurements are written into the
     * public fields.
     */
    private ScreenSizeConfig() {

        screenHeight = 480;
        screenWidth = 320;
        chartHeight = screenHeight;
        chartWidth = screenWidth;
        drawWidth = (float) screenWidth;
        density = 1.0f;
        ratio = 1;

        // -1 marks these values as not yet set.
        xInterval = -1;
        yInterval = -1;
        tabButtonHeight = -1;
        tabContentViewHeight = -1;
    }

    /**
     * 線の太さ、文字のサイズ調整用
     * @param width
     * @param height
     */
    public void calcFontSizeRate(float width , float height) {
        //Density
        ratio = Math.max(Math.min(width,height)/720, Math.max(width, height)/1280) * density;

        // The ratio is the larger of short side/720 and long side/1280, times density, clamped to
        // 1.3..3. Example: 1080x1920 at density 1 gives 1.5, and 720x1280 gives 1.0, which is
        // raised to 1.3. At density 2, 1080x1920 gives 3.0.
        if (ratio < 1.3f)
            ratio = 1.3f;
        else if(ratio > 3.0f)
            ratio = 3;
    }

    public float getAxisFontSize() {
        return axisFontSize;
    }

    public void setAxisFontSize(float axisFontSize) {
        this.axisFontSize = axisFontSize;
    }

    public float getTechInfoFontSize() {
        return techInfoFontSize;
    }

    public void setTechInfoFontSize(float techInfoFontSize) {
        this.techInfoFontSize = techInfoFontSize;
    }

    public float getXInterval() {
        return xInterval;
    }

    public void setXInterval(float xInterval) {
        this.xInterval = xInterval;
    }

    public float getYInterval() {
        return yInterval;
    }

    public void setYInterval(float yInterval) {
        this.yInterval = yInterval;
    }

    public float getTabButtonHeight() {
        return tabButtonHeight;
    }

    public void setTabButtonHeight(float tabButtonHeight) {
        this.tabButtonHeight = tabButtonHeight;
    }

    public float getTabContentViewHeight() {
        return tabContentViewHeight;
    }

    public void setTabContentViewHeight(float tabContentViewHeight) {
        this.tabContentViewHeight = tabContentViewHeight;
    }
}
