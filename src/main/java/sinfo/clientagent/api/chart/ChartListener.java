package sinfo.clientagent.api.chart;

import java.util.List;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.common.exceptions.SystemException;

/**
 * The listener interface for receiving API calling events.
 */
public interface ChartListener {
	
	/**
	 * 
	 * @param aService
	 * @param aServiceStatusInfo
	 */
	public void onChartServiceStarted(ChartService aService, ClientAgentMessage aServiceStatusInfo);

	/**
	 * 
	 * @param aService
	 * @param aServiceStatusInfo
	 */
	public void onChartServiceStopped(ChartService aService, SystemException aServiceStatusInfo);

	/**
	 * 
	 * @param aService
	 * @param aResult
	 * @param aUserObj
	 * @param aChartEvent
	 * @param excText
	 */
	public void onHistoricalDataReceived(ChartService aService, List<HistoricalDataRec> aResult,
			Object aUserObj, String aChartEvent, String... excText);

	/**
	 * 
	 * @param aService
	 * @param asyncOp
	 * @param aUserObj
	 * @param aChartEvent
	 * @param excText
	 */
	public void onHistoricalDataRequestCanceled(ChartService aService, AsyncChartRequestOperation asyncOp,
			Object aUserObj, String aChartEvent, String... excText);
	
	/**
	 * Reports service-level errors that are not tied to a single historical request.
	 */
	public void onChartError(ChartService aService, SystemException excInfo);
}
