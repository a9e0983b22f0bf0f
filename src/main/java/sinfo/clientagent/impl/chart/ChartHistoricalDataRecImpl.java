/*
 * Holds one historical chart bar as plain string and enum values, filled through setters and read
 * back unchanged with no parsing or validation. Extra named values go through setField, getField,
 * hasField and getFieldNames, and all four share the lazily created items map.
 */
package sinfo.clientagent.impl.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sinfo.clientagent.api.chart.ExchangeCodeEnum;
import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.PriceKindEnum;

public class ChartHistoricalDataRecImpl implements HistoricalDataRec {

	private String closePrice;

	private String currVolume;

	private String dataDate;

	private String dataTime;

	private ExchangeCodeEnum exchangeCode;

	private String highPrice;

	/**
	 * Stays null until the first setField call, so every reader checks for null first. A record
	 * that never received an extra value carries no map at all.
	 */
	private Map<String, Object> items;

	private String lowPrice;

	private String openPrice;

	private String periodType;

	private  PriceKindEnum priceKind;

	private String symbolCode;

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
	 * Returns null both for an unknown name and for a name stored with a null value; hasField
	 * tells the two apart.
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

	public String getOpenPrice() {
		return openPrice;
	}

	public String getPeriodType() {
		return periodType;
	}

	public PriceKindEnum getPriceKind() {
		return priceKind;
	}

	public String getSymbolCode() {
		return symbolCode;
	}

	public String getVolume() {
		return volume;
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
	 * Creates the map on first use. Storing a name that already exists replaces its value.
	 */
	public void setField(String fieldName, Object fieldValue) {
		if (items == null) {
			items = new HashMap<String, Object>();
		}

		items.put(fieldName, fieldValue);
	}

	public boolean hasField(String fieldName) {
		if (items != null && items.containsKey(fieldName)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns a fresh list on each call, so a caller may change it without touching the record.
	 * With no extra values the list is empty rather than null, and its order follows HashMap
	 * iteration, which is not fixed.
	 */
	public List<String> getFieldNames() {
		if (items == null) {
			return new ArrayList<String>();
		}
		List<String> fieldNames = new ArrayList<String>(items.keySet());
		return fieldNames;
	}

}
