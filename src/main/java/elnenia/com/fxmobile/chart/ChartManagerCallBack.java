/*
 * Callback for chart code to get the current activity, open trading, report sub-chart selection
 * and replies, and ask for technical settings to be saved.
 */
package elnenia.com.fxmobile.chart;

import android.app.Activity;

public interface ChartManagerCallBack {
	/**現在のActivityを返す*/
	public Activity getCurrentActivity();
	/**取引画面に直接に遷移*/
	public void moveToTrade(int mainChartIndex);
	public void doSubChartSelected(int seletedSubChartIndex);

	public void onReplyReceived();
	public void needToSaveTechInfo();
}
