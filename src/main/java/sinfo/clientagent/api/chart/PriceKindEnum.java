/*
 * Lists price kinds, each with an English name, a Japanese display name and a one-character code.
 */
package sinfo.clientagent.api.chart;

import sinfo.common.EnumValue;

public enum PriceKindEnum implements EnumValue {
	TRADE_PRICE("tradePrice", "約定値", "0"),
	BID_PRICE("askPrice", "買い気配値", "1"),
	ASK_PRICE("bidPrice", "売り気配値", "2");
	
	private String name;
	private String nameJa;
	private String code;
	
	private PriceKindEnum(String name, String ja, String code) {
		this.name = name;
		this.nameJa = ja;
		this.code = code;
	}
	
	/**
	 * Linear scan with an exact equals on the code. For example, "0" gives TRADE_PRICE, while null
	 * or an unmatched code returns null.
	 */
	public static PriceKindEnum valueFromCode(String codeValue) {
		PriceKindEnum[] pkes = values();
		for (int i = 0; i < pkes.length; i++) {
			if (pkes[i].getCode().equals(codeValue)) {
				return pkes[i];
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
