package elnenia.com.fxmobile.chart;

import java.util.List;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.chart.AsyncChartRequestOperation;
import sinfo.clientagent.api.chart.ChartListener;
import sinfo.clientagent.api.chart.ChartService;
import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.common.exceptions.SystemException;

public class ChartManagerListenerImpl implements ChartListener {

	private ChartTabFragment chartTabFragment;
	private boolean isConnected = false;


	public void setChartManager(ChartTabFragment chartTabFragment){
		this.chartTabFragment = chartTabFragment;
	}

	

	@Override
	public void onChartError(ChartService service, SystemException e) {
		// setChartManager must have been called before any callback arrives.
		this.chartTabFragment.showProgressLayout(false);
	}

	/**
	 * The first start only marks the service as connected. Later starts, after a stop on an error,
	 * count as reconnects and re-issue the chart request.
	 */
	@Override
	public void onChartServiceStarted(ChartService service, ClientAgentMessage message) {
		if(this.isConnected){
			this.chartTabFragment.doRequest();
		}
		if(!this.isConnected){
			this.isConnected = true;
		}
	}

	@Override
	public void onChartServiceStopped(ChartService service, SystemException e) {
		// A normal stop (e is null) clears it, as the screen that starts the service again sends its
		// own request; after a stop on an error the service reconnects by itself and is asked again.
		if (e == null) {
			this.isConnected = false;
		}
	}

	@Override
	public void onHistoricalDataReceived(ChartService service,
			List<HistoricalDataRec> dataList, Object requestOwner, String symbolCode,
			String... params) {

	}

	@Override
	public void onHistoricalDataRequestCanceled(ChartService service,
			AsyncChartRequestOperation operation, Object requestOwner, String symbolCode,
			String... params) {
		this.chartTabFragment.showProgressLayout(false);
	}





}
