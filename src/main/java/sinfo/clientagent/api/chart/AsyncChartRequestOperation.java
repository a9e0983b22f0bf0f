package sinfo.clientagent.api.chart;

/**
 * A operation for async chart service request.
 */
public interface AsyncChartRequestOperation {
	/**
	 * cancel this operation.
	 */
	public void cancel();

	/**
	 * Returns the user object given to asyncRequestHistoricalData.
	 */
	public Object getUserObject();
}
