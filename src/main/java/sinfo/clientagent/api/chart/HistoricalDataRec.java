/*
 * Read-only view of one historical chart record. It gives symbol, exchange, price kind, period,
 * date and time, with prices and volumes as strings, plus lookup of any field by name.
 */
package sinfo.clientagent.api.chart;

import java.util.List;

public interface HistoricalDataRec {
	
	public PriceKindEnum getPriceKind();
	
	public String getSymbolCode();
	
	public ExchangeCodeEnum getExchangeCode();
	
	public String getPeriodType();
	
	public String getDataTime();
	
	public String getDataDate();
	
	public String getCurrVolume();
	
	public String getVolume();
	
	public String getOpenPrice();
	
	public String getHighPrice();
	
	public String getLowPrice();
	
	public String getClosePrice();
	
	public boolean hasField(String fieldName);
	
	public Object getField(String fieldName);
	
	public List<String> getFieldNames();
	
}
