/*
 * Describes one adjustable setting of a technical indicator: a display name, a float value and the
 * key of the sub-indicator it belongs to. Because it is Serializable, it can be placed in Intent
 * extras or bundles.
 */
package elnenia.com.fxmobile.chart.techSetting;

import java.io.Serializable;

/**
 * One editable parameter of a technical indicator.
 */
public class Param implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 表示名 */
	private String paramName;
	/** 値 */
	private float paramValue;
	/** サブテクニカル名(TechInfoのキー) */
	private String subTechName;

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public float getParamValue() {
		return paramValue;
	}

	public void setParamValue(float paramValue) {
		this.paramValue = paramValue;
	}

	public String getSubTechName() {
		return subTechName;
	}

	public void setSubTechName(String subTechName) {
		this.subTechName = subTechName;
	}
}
