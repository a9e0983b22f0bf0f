package elnenia.com.fxmobile.chart.dataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings of one chart: symbol, side, candle type, update interval and its list of indicators.
 */
public class TechSettingInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 通貨ペア名
	 */
	private String symbolName;
	
	/**
	 * 売買区分
	 */
	private String side;
	
	/**
	 * チャート種類
	 */
	private Common.ChartTypeEnum chartType;
	
	/**
	 * リアルデータ更新間隔
	 */
	private int interval;
	
	/**
	 * テクリスト
	 */
	private List<TechInfo> techInfos;
	
	/**
	 * 時間テク
	 */
	private boolean isTimeTech;
	
	/**
	 * 表示ローソク足本数
	 */
	private int dispCandleCount;
	

	/**
	 * Defaults: time-based chart showing 60 candles; symbol, side and chart type stay null until
	 * set.
	 */
	public TechSettingInfo() {
		this.techInfos = new ArrayList<TechInfo>();
		this.isTimeTech = true;
		this.dispCandleCount = 60;
	}

	/**
	 * Get disp candle count
	 * 
	 * @return disp candle count
	 */
	public int getDispCandleCount() {
		return dispCandleCount;
	}

	/**
	 * Set disp candle count
	 * 
	 * @param dispCandleCount
	 *            disp candle count
	 */
	public void setDispCandleCount(int dispCandleCount) {
		this.dispCandleCount = dispCandleCount;
	}

	/**
	 * Is time tech
	 * 
	 * @return whether time tech
	 */
	public boolean isTimeTech() {
		return isTimeTech;
	}

	/**
	 * Set time tech
	 * 
	 * @param isTimeTech
	 */
	public void setTimeTech(boolean isTimeTech) {
		this.isTimeTech = isTimeTech;
	}

	/**
	 * Get symbol name
	 * 
	 * @return symbol name
	 */
	public String getSymbolName() {
		return symbolName;
	}

	/**
	 * Set symbol name
	 * 
	 * @param symbolName
	 *            symbol name
	 */
	public void setSymbolName(String symbolName) {
		// A null value is ignored, so once set the symbol cannot be cleared through this setter.
		if (null != symbolName) {
			this.symbolName = symbolName;
		}
	}

	/**
	 * Get side
	 * 
	 * @return side
	 */
	public String getSide() {
		return side;
	}

	/**
	 * Set side
	 * 
	 * @param side
	 *            side
	 */
	public void setSide(String side) {
		// A null value is ignored, so once set the side cannot be cleared through this setter.
		if (null != side) {
			this.side = side;
		}
	}

	/**
	 * Get chart type
	 * 
	 * @return chart type
	 */
	public Common.ChartTypeEnum getChartType() {
		return chartType;
	}

	/**
	 * Set chart type
	 * 
	 * @param chartType
	 *            chart type
	 */
	public void setChartType(Common.ChartTypeEnum chartType) {
		this.chartType = chartType;
	}

	/**
	 * Get interval
	 * 
	 * @return interval
	 */
	public int getInterval() {
		return interval;
	}

	/**
	 * Set interval
	 * 
	 * @param interval
	 *            interval
	 */
	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * Get tech infos
	 * 
	 * @return tech infos
	 */
	public List<TechInfo> getTechInfos() {
		return techInfos;
	}

	/**
	 * Set tech infos
	 * 
	 * @param techInfos
	 */
	public void setTechInfos(List<TechInfo> techInfos) {
		this.techInfos = techInfos;
	}

	/**
	 * Add tech info
	 * 
	 * @param techInfo
	 */
	public void addTechInfo(TechInfo techInfo) {
		// Silently drops the item if setTechInfos was given null.
		if (null != this.techInfos) {
			this.techInfos.add(techInfo);
		}
	}

}
