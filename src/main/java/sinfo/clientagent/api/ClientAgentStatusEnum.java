/*
 * Connection and login states of the client agent, each with an English name, a Japanese name and
 * a string code used by valueFromCode.
 */
package sinfo.clientagent.api;

import sinfo.common.EnumValue;

public enum ClientAgentStatusEnum implements EnumValue {
	DISCONNECTED("disconnected", "未接続", "0"),
	CONNECTING("connecting", "接続中", "1"),
	CONNECTED("connected", "接続済み", "2"),
	/**
	 * Codes do not follow declaration order: DURING_LOGIN is "5" and LOGIN is "4". No constant has
	 * "3", so valueFromCode("3") returns null.
	 */
	DURING_LOGIN("during login", "ログイン中", "5"),
	LOGIN("login", "ログイン済み", "4");
	
	private String name, nameJa;
	private String code;
	
	ClientAgentStatusEnum(String name, String nameJa, String code) {
		this.name = name;
		this.nameJa = nameJa;
		this.code = code;
	}
	
	public static ClientAgentStatusEnum valueFromCode(String code) {
		ClientAgentStatusEnum[] cases = ClientAgentStatusEnum.values();
		for (int i=0 ; i<cases.length ; i++) {
			if (cases[i].getCode().equals(code)) return cases[i];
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
