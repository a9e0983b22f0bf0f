/*
 * Calls ChartController implements for first-draw setup, scroll position, showing, moving and
 * hiding the data overlay, pinch zoom, and volume-by-price calculation.
 */
package elnenia.com.fxmobile.chart;

import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;

public interface ChartControllerCallBack {

    void firstOnDraw();

    int getScrollXpos();

    void drawDispView(float x, float y);

    void moveDispView(float x, float y);

    void removeDispView();

    void setTouchOff();

    void doPinchOnOff(int dispCount);

    void calcVolumeByPrice(ChartData basicData, TechInfo techInfo);
}
