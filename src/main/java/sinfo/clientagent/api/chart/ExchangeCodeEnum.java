/*
 * Lists exchanges, each with an English name, a Japanese display name and a one-character code.
 */
package sinfo.clientagent.api.chart;

import sinfo.common.EnumValue;

public enum ExchangeCodeEnum implements EnumValue {
	TSE("TSE", "東証","1"), 
	OSE("OSE", "大証","2"), 
	JASDAQ("JDQ", "JASDAQ", "9"), 
	NSE("NSE", "名証", "3"), 
	FUKUOKA("FUKUOKA", "福証", "6"), 
	SAPPORO("SUPPORO", "札幌", "8"),
	CLICK365("CLICK365", "くりっく365", "C")
	;
	private String name;
	private String nameJa;
	private String code;

	private ExchangeCodeEnum(String name, String ja, String code) {
		this.name = name;
		this.nameJa = ja;
		this.code = code;
	}
	
	/**
	 * Linear scan of values() comparing each stored code with equals, so matching is exact and
	 * case-sensitive. For example, "2" gives OSE, while an unknown code or null gives null.
	 */
	public static ExchangeCodeEnum valueFromCode(String codeValue) {
		ExchangeCodeEnum[] eces = values();
		for (int i = 0; i < eces.length; i++) {
			if (eces[i].getCode().equals(codeValue)) {
				return eces[i];
			}
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public String getNameJa() {
		return nameJa;
	}

	public String getCode() {
		return code;
	}

}
