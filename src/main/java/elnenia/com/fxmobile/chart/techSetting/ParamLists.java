package elnenia.com.fxmobile.chart.techSetting;

import java.io.Serializable;
import java.util.List;

/**
 * テックエリア、チャートエリア、時系列なしエリアのパラメータリスト
 */
public class ParamLists implements Serializable
{
	/**
	 * Fixed so that serialized instances stay readable as long as the field layout is compatible.
	 */
	private static final long serialVersionUID = -5058578791216715814L;

	/**
	 * The three lists are held by reference and are not copied; for the whole object to serialize,
	 * the list and its entries must be serializable too.
	 */
	private List<ParamEntity> chartAreaList;
	private List<ParamEntity> techAreaList;
	private List<ParamEntity> noTimeAreaList;

	/**
	 * @return the chartAreaList
	 */
	public List<ParamEntity> getChartAreaList()
	{
		return chartAreaList;
	}

	/**
	 * @param chartAreaList
	 *            the chartAreaList to set
	 */
	public void setChartAreaList(List<ParamEntity> chartAreaList)
	{
		this.chartAreaList = chartAreaList;
	}

	/**
	 * @return the techAreaList
	 */
	public List<ParamEntity> getTechAreaList()
	{
		return techAreaList;
	}

	/**
	 * @param techAreaList
	 *            the techAreaList to set
	 */
	public void setTechAreaList(List<ParamEntity> techAreaList)
	{
		this.techAreaList = techAreaList;
	}

	/**
	 * @return the noTimeAreaList
	 */
	public List<ParamEntity> getNoTimeAreaList()
	{
		return noTimeAreaList;
	}

	/**
	 * @param noTimeAreaList 
	 *       the noTimeAreaList to set
	 */
	public void setNoTimeAreaList(List<ParamEntity> noTimeAreaList)
	{
		this.noTimeAreaList = noTimeAreaList;
	}
}
