package sinfo.clientagent.api.chart;

import sinfo.clientagent.api.ClientAgentMessage;

/**
 * The listener interface for receiving API callbacks.
 */
public interface ChartNoticeMessageListener {
	
	/**
	 * 
	 * @param aService
	 * @param aNoticeMessage
	 */
	public void onServerNotice(ChartService aService, ClientAgentMessage aNoticeMessage);

	/**
	 * 
	 * @param aService
	 * @param aRealData
	 */
	public void onRealDataReceived(ChartService aService, RealDataRec aRealData);

}
