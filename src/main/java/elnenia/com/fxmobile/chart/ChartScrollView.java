/*
 * Horizontal scroll view that doubles fling velocity and, when the horizontal offset changes,
 * redraws the attached chart and data views; either view may be left unset.
 */
package elnenia.com.fxmobile.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class ChartScrollView extends HorizontalScrollView{
	private ChartView chartView;
	private DispDataView dispDataView;

	public ChartScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void fling(int velocityX) {
		super.fling(velocityX*2);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Changes only in the vertical offset cause no redraw.
		if(l != oldl){
			if(this.chartView != null) this.chartView.invalidate();
			if(this.dispDataView != null) this.dispDataView.invalidate();
		}
	}

	public void setChartView(ChartView chartView){
		this.chartView = chartView;
	}

	public void setDispDataView(DispDataView dispDataView){
		this.dispDataView = dispDataView;
	}
}
