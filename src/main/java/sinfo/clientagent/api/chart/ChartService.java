/*
 * Contract for a chart data service. Its life cycle runs through initialize, start and stop, with
 * connected and running reporting state. Historical data is requested asynchronously and returned
 * as a cancellable operation tagged with a user object. Real-time data is requested with
 * requestRealData, delivered to notice listeners registered per message type and symbol code, and
 * stopped per symbol or per symbol and period type.
 */
package sinfo.clientagent.api.chart;

import java.util.List;

import sinfo.clientagent.api.PropertySet;
import sinfo.common.exceptions.SystemException;

public interface ChartService {

	/**
	 * Asynchronous Request of Historical chart data method.
	 * 
	 * @param aUserObject
	 *            UserObject, to discern the response of request data.
	 * @param aSymbolCode
	 *            The subject code by which you request.
	 * @param options
	 *            Additional request options.
	 * @return AsyncChartRequestOperation, a operation for the async request.
	 */
	public AsyncChartRequestOperation asyncRequestHistoricalData(Object aUserObject, String aSymbolCode,
			String... options);

	/**
	 * Notice listeners are keyed by the pair of message type and symbol code. The add, remove, has
	 * and get methods below all take the same pair.
	 */
	public void addChartNoticeListener(ChartNoticeMessageListener aListener, 
			String messageType, String aSymbolCode);

	public void removeAllChartNoticeListeners(ChartNoticeMessageListener aListener,
			String messageType, String aSymbolCode);

	public void removeChartNoticeListener(ChartNoticeMessageListener aListener, 
			String messageType,
			String aSymbolCode);

	public void removeAllChartNoticeListeners();

	public void removeAllChartNoticeListenersForMessage(String messageType, String aSymbolCode);

	public void addChartListener(ChartListener aListener);

	public void removeAllChartListeners();

	public void removeChartListener(ChartListener aListener);

	public boolean hasChartNoticeListenerForMessage(ChartNoticeMessageListener aListener, 
			String messageType, 
			String aSymbolCode);

	public boolean hasChartListener(ChartListener aListener);

	public List<ChartNoticeMessageListener> getChartNoticeListenersForMessage(
			String messageType, String aSymbolCode);

	/**
	 * Combines a symbol code with an exchange and a price kind, both given as enums that carry
	 * code strings.
	 */
	public String getRequestCode(String symbolCode, 
			ExchangeCodeEnum exchCode, 
			PriceKindEnum priceKind);

	/**
	 * Only start and requestRealData declare SystemException; stop and the listener methods report
	 * no checked failure.
	 */
	public void start() throws SystemException ;
	
	public void stop();

	public boolean connected() ;

	public boolean running() ;
	
	public void initialize(PropertySet initProps);
	
	public void cancelAllHistoricalRequests();

	public void requestRealData(String aSymbolListType, 
			String aMessageList, 
			String aTouchValue,
			String aMarketStatus) 
					throws SystemException ;
	
	public void stopRealDataFor(String aSymbol);
	
	public void stopRealDataFor(String aSymbol, String aPeriodType);
}
