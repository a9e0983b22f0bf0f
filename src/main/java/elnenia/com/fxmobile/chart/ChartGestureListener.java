/*
 * Consumes down, fling, scroll and single-tap events without acting on them, and on a double tap
 * asks the callback to open trading for the chart index it was given.
 */
package elnenia.com.fxmobile.chart;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class ChartGestureListener extends GestureDetector.SimpleOnGestureListener{
	private ChartManagerCallBack chartManagerCallBack;

	private int chartIndex;

	public ChartGestureListener(){

	}

	public void setEvent(ChartManagerCallBack chartManagerCallBack){
		this.chartManagerCallBack = chartManagerCallBack;
	}

	public void setChartIndex(int chartIndex){
		this.chartIndex = chartIndex;
	}


	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {

	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e) {

	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		// setEvent must be called first, as the callback is used without a null check; chartIndex
		// is 0 if never set.
		chartManagerCallBack.moveToTrade(chartIndex);
		return true;
	}
}
