/*
 * Read-only view of one real-time chart update. Beyond the historical fields it adds message type,
 * sequence number and trade date, all as strings, plus lookup of any field by name.
 */
package sinfo.clientagent.api.chart;

import java.util.List;

public interface RealDataRec {
	
	public String getSymbolCode();
	
	public ExchangeCodeEnum getExchangeCode();
	
	public String getMessageType();
	
	public String getSequenceNum();
	
	public String getTradeDate();
	
	public PriceKindEnum getPriceKind();
	
	public String getPeriodType();
	
	public String getDataDate();
	
	public String getDataTime();
	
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
