/*
 * Two error kinds, each with an English name, a Japanese name and a string code; valueFromCode
 * maps a code back to its constant.
 */
package sinfo.clientagent.api;

import sinfo.common.EnumValue;

public enum ClientAgentErrorTypeEnum implements EnumValue {
	NETWORK_FAILURE("NetworkFailure", "ネットワークエラー", "0"),
	SYSTEM_ERROR("SystemError", "システムエラー", "1");
	
	private String name, nameJa;
	private String code;
	
	ClientAgentErrorTypeEnum(String name, String nameJa, String code) {
		this.name = name;
		this.nameJa = nameJa;
		this.code = code;
	}
	
	/**
	 * 引数で渡されたコードに対応するインスタンスを返す
	 * 
	 * @param code コード
	 * 
	 * @return ClientAgentErrorTypeEnum コードに対応するインスタンス。該当なければnull
	 */
	public static ClientAgentErrorTypeEnum valueFromCode(String code) {
		// Linear scan by code string. "1" returns SYSTEM_ERROR; an unknown code such as "2"
		// returns null, and so does a null argument, because equals(null) is false.
		ClientAgentErrorTypeEnum[] caets = ClientAgentErrorTypeEnum.values();
		for (int i=0 ; i<caets.length ; i++) {
			if (caets[i].getCode().equals(code)) return caets[i];
		}
		return null;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNameJa() {
		return nameJa;
	}
	
	@Override
	public String getCode() {
		return code;
	}
}
