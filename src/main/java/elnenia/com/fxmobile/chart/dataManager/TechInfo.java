package elnenia.com.fxmobile.chart.dataManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings of one technical indicator in a chart: its data names, graph kind and sub-parameters.
 */
public class TechInfo implements Serializable {
	private static final long serialVersionUID = -8215998250800965365L;

	/**
	 * 段ごとの名前
	 */
	private String blockName = "";
	
	/**
	 * テクニカル名
	 */
	private String techName;
	
	/**
	 * グラフ種類
	 */
	private Common.GraphTypeEnum graphType;

	/**
	 * グラフスタイル
	 */
	private Common.GraphStyleEnum graphStyle;

	/**
	 * カスタム用基準線ID
	 */
	private String[] basicNames;
	
	/**
	 * 表示ID
	 */
	private String[] visibleNames;
	
	/**
	 * 左部分の表示ID
	 */
	private String[] visibleNamesLeft;

	/**
	 * 表示データ名
	 */
	private String[] dispDataNames;

	/**
	 * サブパラメータ
	 */
	private Map<String, TechParam> subTechParams;

	/**
	 * トレンドライン表示フラグ
	 */
	private boolean isDrawTrendLine;

	/**
	 * トレンドライン自動設定フラグ
	 */
	private boolean isTrendLineAutoSetting;

	/**
	 * トレンドライン全足表示フラグ
	 */
	private boolean isTrendLineDrawAll;

	/**
	 * トレンドライントレードフラグ表示フラグ
	 */
	private boolean isTrendLineDrawTradeFlag;

	/**
	 * コンストラクタ
	 * 
	 * @param name
	 *            ID
	 */
	public TechInfo(String name) {
		// A new indicator starts as a candle graph with an empty parameter map, trend line hidden
		// and not auto-set, but drawn over all bars with trade flags once shown.
		this.techName = name;
		this.graphType = Common.GraphTypeEnum.CANDLE;
		this.subTechParams = new HashMap<String, TechParam>();
		this.isDrawTrendLine = false;
		this.isTrendLineAutoSetting = false;
		this.isTrendLineDrawAll = true;
		this.isTrendLineDrawTradeFlag = true;
	}

	/**
	 * Get block name
	 * 
	 * @return block name
	 */
	public String getBlockName() {
		return blockName;
	}

	/**
	 * Set block name
	 * 
	 * @param blockName
	 *            block name
	 */
	public void setBlockName(String blockName) {
		this.blockName = blockName;
	}

	/**
	 * Get tech name
	 * 
	 * @return tech name
	 */
	public String getTechName() {
		return techName;
	}

	/**
	 * Set tech name
	 * 
	 * @param techName
	 *            tech name
	 */
	public void setTechName(String techName) {
		this.techName = techName;
	}

	/**
	 * Get graph type
	 * 
	 * @return graph type
	 */
	public Common.GraphTypeEnum getGraphType() {
		return graphType;
	}

	/**
	 * Set graph type
	 * 
	 * @param graphType
	 *            graph type
	 */
	public void setGraphType(Common.GraphTypeEnum graphType) {
		this.graphType = graphType;
	}

	/**
	 * Get graph style
	 *
	 * @return graph style
	 */
	public Common.GraphStyleEnum getGraphStyle() {
		return graphStyle;
	}

	/**
	 * Set graph style
	 *
	 * @param graphStyle
	 *            graph style
	 */
	public void setGraphStyle(Common.GraphStyleEnum graphStyle) {
		this.graphStyle = graphStyle;
	}

	/**
	 * Get basic names
	 * 
	 * @return basicNames
	 */
	public String[] getBasicNames() {
		return basicNames;
	}

	/**
	 * Set basic names
	 * 
	 * @param basicNames
	 */
	public void setBasicNames(String[] basicNames) {
		this.basicNames = basicNames;
	}

	/**
	 * Get visible names
	 * 
	 * @return visibleNames
	 */
	public String[] getVisibleNames() {
		return visibleNames;
	}

	/**
	 * Set visible names
	 * 
	 * @param visibleNames
	 *            表示ID
	 */
	public void setVisibleNames(String[] visibleNames) {
		this.visibleNames = visibleNames;
	}

	/**
	 * Get visible names left
	 * 
	 * @return visibleNamesLeft
	 */
	public String[] getVisibleNamesLeft() {
		return visibleNamesLeft;
	}

	/**
	 * Set visible names left
	 * 
	 * @param visibleNamesLeft
	 *            表示ID
	 */
	public void setVisibleNamesLeft(String[] visibleNamesLeft) {
		this.visibleNamesLeft = visibleNamesLeft;
	}

	/**
	 * Get disp data names
	 * 
	 * @return dispDataNames
	 */
	public String[] getDispDataNames() {
		return dispDataNames;
	}

	/**
	 * Set disp data names
	 * 
	 * @param dispDataNames
	 *            表示データID
	 */
	public void setDispDataNames(String[] dispDataNames) {
		this.dispDataNames = dispDataNames;
	}
	
	/**
	 * Get sub tech parameters
	 * 
	 * @return subTechParams
	 */
	public Map<String, TechParam> getSubTechParams() {
		return subTechParams;
	}

	/**
	 * Set sub tech parameters
	 * 
	 * @param subTechParams
	 */
	public void setSubTechParams(Map<String, TechParam> subTechParams) {
		this.subTechParams = subTechParams;
	}

	/**
	 * Add sub tech parameter
	 * 
	 * @param key
	 * @param techParam
	 */
	public void addSubTechParam(String key, TechParam techParam) {
		// A second add under the same key appends its values to the stored parameter's list rather
		// than replacing it; the stored color is kept and the added TechParam is not kept.
		if(!this.subTechParams.containsKey(key)) {
			this.subTechParams.put(key, techParam);
		}else {
			// Throws if the key was stored with a null value.
			subTechParams.get(key).getParamList().addAll(techParam.getParamList());
		}
	}

	/**
	 * Get sub tech parameter
	 * 
	 * @param key
	 * @return sub tech parameter
	 */
	public TechParam getSubTechParam(String key) {
		// Returns null for unknown keys, the same as a plain map lookup.
		if(!this.subTechParams.containsKey(key)) {
			return null;
		}
		return subTechParams.get(key);
	}

	/**
	 * @return the isDrawTrendLine
	 */
	public boolean isDrawTrendLine() {
		return isDrawTrendLine;
	}
	/**
	 * @param isDrawTrendLine the isDrawTrendLine to set
	 */
	public void setDrawTrendLine(boolean isDrawTrendLine) {
		this.isDrawTrendLine = isDrawTrendLine;
	}

	/**
	 * @return the isTrendLineAutoSetting
	 */
	public boolean isTrendLineAutoSetting() {
		return isTrendLineAutoSetting;
	}
	/**
	 * @param isTrendLineAutoSetting the isTrendLineAutoSetting to set
	 */
	public void setTrendLineAutoSetting(boolean isTrendLineAutoSetting) {
		this.isTrendLineAutoSetting = isTrendLineAutoSetting;
	}

	/**
	 * @return the isTrendLineDrawAll
	 */
	public boolean isTrendLineDrawAll() {
		return isTrendLineDrawAll;
	}
	/**
	 * @param isTrendLineDrawAll the isTrendLineDrawAll to set
	 */
	public void setTrendLineDrawAll(boolean isTrendLineDrawAll) {
		this.isTrendLineDrawAll = isTrendLineDrawAll;
	}

	/**
	 * @return the isTrendLineDrawTradeFlag
	 */
	public boolean isTrendLineDrawTradeFlag() {
		return isTrendLineDrawTradeFlag;
	}
	/**
	 * @param isTrendLineDrawTradeFlag the isTrendLineDrawTradeFlag to set
	 */
	public void setTrendLineDrawTradeFlag(boolean isTrendLineDrawTradeFlag) {
		this.isTrendLineDrawTradeFlag = isTrendLineDrawTradeFlag;
	}
}
