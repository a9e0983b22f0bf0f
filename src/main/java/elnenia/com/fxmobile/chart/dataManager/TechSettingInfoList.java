package elnenia.com.fxmobile.chart.dataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * All configured charts and which one was chosen last.
 */
public class TechSettingInfoList implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * チャート数
	 */
	private int chartCount;
	
	/**
	 * 表示チャートリスト
	 */
	private List<TechSettingInfo> list;
	
	/**
	 * 前回選択チャートインデックス
	 */
	private int selectedChartIndex;

	/**
	 * Starts with one chart and no selection, marked by -1.
	 */
	public TechSettingInfoList() {
		chartCount = 1;
		list = new ArrayList<TechSettingInfo>();
		selectedChartIndex = -1;
	}

	/**
	 * Get chart count
	 * 
	 * @return chart count
	 */
	public int getChartCount() {
		return chartCount;
	}

	/**
	 * Set chart count
	 * 
	 * @param chartCount
	 *            chart count
	 */
	public void setChartCount(int chartCount) {
		this.chartCount = chartCount;
	}

	/**
	 * Get tech setting info list
	 * 
	 * @return tech setting info list
	 */
	public List<TechSettingInfo> getList() {
		return list;
	}

	/**
	 * Set tech setting info list
	 * 
	 * @param list
	 *            tech setting info list
	 */
	public void setList(List<TechSettingInfo> list) {
		this.list = list;
	}

	/**
	 * Add tech setting info
	 * 
	 * @param info
	 *            tech setting info
	 */
	public void add(TechSettingInfo info) {
		// Throws if setList was given null.
		this.list.add(info);
	}

	/**
	 * @return the selectedChartIndex
	 */
	public int getSelectedChartIndex() {
		return selectedChartIndex;
	}

	/**
	 * @param selectedChartIndex the selectedChartIndex to set
	 */
	public void setSelectedChartIndex(int selectedChartIndex) {
		this.selectedChartIndex = selectedChartIndex;
	}
}
