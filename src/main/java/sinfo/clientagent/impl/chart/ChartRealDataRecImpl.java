/*
 * Holds one real-time chart update: the same price, volume, date and time strings as a historical
 * bar, plus a message type, a sequence number and a trade date. All of them are kept exactly as
 * the setters receive them. Extra named values live in a map that is created only on the first
 * setField call, and getField, hasField and getFieldNames each check it for null before reading.
 */
package sinfo.clientagent.impl.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.api.chart.ExchangeCodeEnum;
import sinfo.clientagent.api.chart.PriceKindEnum;
import sinfo.clientagent.api.chart.RealDataRec;

public class ChartRealDataRecImpl implements RealDataRec {

	private String closePrice;

	private String currVolume;

	private String dataDate;

	private String dataTime;

	private ExchangeCodeEnum exchangeCode;

	private String highPrice;

	/**
	 * Null until setField first runs; a record with no extra values never allocates it.
	 */
	private Map<String, Object> items;

	private String lowPrice;

	private String messageType;

	private String openPrice;

	private String periodType;

	private PriceKindEnum priceKind;

	private String sequenceNum;

	private String symbolCode;

	/**
	 * Stored apart from dataDate; the two are set independently and nothing here relates them.
	 */
	private String tradeDate;

	private String volume;

	public String getClosePrice() {
		return closePrice;
	}

	public String getCurrVolume() {
		return currVolume;
	}

	public String getDataDate() {
		return dataDate;
	}

	public String getDataTime() {
		return dataTime;
	}

	public ExchangeCodeEnum getExchangeCode() {
		return exchangeCode;
	}

	/**
	 * Null means either that no such name exists or that the name was stored with a null value;
	 * hasField answers which.
	 */
	public Object getField(String name) {
		if (items != null && items.containsKey(name)) {
			return items.get(name);
		} else {
			return null;
		}
	}

	public String getHighPrice() {
		return highPrice;
	}

	public String getLowPrice() {
		return lowPrice;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getOpenPrice() {
		return openPrice;
	}

	public String getPeriodType() {
		return periodType;
	}

	public PriceKindEnum getPriceKind() {
		return priceKind;
	}

	public String getSequenceNum() {
		return sequenceNum;
	}

	public String getSymbolCode() {
		return symbolCode;
	}

	public String getVolume() {
		return volume;
	}

	/**
	 * True once setField has stored this name, even if the stored value was null.
	 */
	public boolean hasField(String name) {
		if (items != null && items.containsKey(name)) {
			return true;
		} else {
			return false;
		}
	}

	public void setSequenceNum(String sequenceNum) {
		this.sequenceNum = sequenceNum;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public void setSymbolCode(String symbolCode) {
		this.symbolCode = symbolCode;
	}

	public void setExchangeCode(ExchangeCodeEnum exchangeCode) {
		this.exchangeCode = exchangeCode;
	}

	public void setPriceKind(PriceKindEnum priceKind) {
		this.priceKind = priceKind;
	}

	public void setPeriodType(String periodType) {
		this.periodType = periodType;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public void setDataTime(String dataTime) {
		this.dataTime = dataTime;
	}

	public void setOpenPrice(String openPrice) {
		this.openPrice = openPrice;
	}

	public void setClosePrice(String closePrice) {
		this.closePrice = closePrice;
	}

	public void setHighPrice(String highPrice) {
		this.highPrice = highPrice;
	}

	public void setLowPrice(String lowPrice) {
		this.lowPrice = lowPrice;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public void setCurrVolume(String currVolume) {
		this.currVolume = currVolume;
	}

	/**
	 * Creates the map on first use. A repeated name overwrites the earlier value.
	 */
	public void setField(String fieldName, Object fieldValue) {
		if (items == null) {
			items = new HashMap<String, Object>();
		}

		items.put(fieldName, fieldValue);
	}

	public String getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(String tradeDate) {
		this.tradeDate = tradeDate;
	}

	/**
	 * Returns a new list on each call, so later setField calls do not change a list already handed
	 * out. It is empty when nothing was stored, and its order is not fixed.
	 */
	public List<String> getFieldNames() {
		if (items == null) {
			return new ArrayList<String>();
		}
		List<String> fieldNames = new ArrayList<String>(items.keySet());
		return fieldNames;
	}
}
