/*
 * Lists the message kinds, each with an English name, a Japanese name (empty for the bridge and
 * ordergw kinds) and a code from "0" to "6".
 */
package sinfo.clientagent.api;

import sinfo.common.EnumValue;

public enum MessageKindEnum implements EnumValue
{
	REQUEST("request", "リクエスト", "0"),
	REPLY("reply", "リプライ", "1"),
	NOTICE("notice", "一方通知", "2"),
	BRIDGE_REQUEST("bridge-request", "", "3"),
	BRIDGE_REPLY("bridge-reply", "", "4"),
	ORDERGW_REQUEST("ordergw-request", "", "5"),
	ORDERGW_REPLY("ordergw-reply", "", "6");
	
	private String name;
	private String nameJa;
	private String code;
	
	private MessageKindEnum(String name, String nameJa, String code)
	{
		this.name = name;
		this.nameJa = nameJa;
		this.code = code;
	}
	
	/**
	 * Scans the values in declaration order and returns the first whose code equals the argument.
	 * An unknown or null code returns null, for example "9" gives null.
	 */
	public static MessageKindEnum valueFromCode(String code)
	{
		MessageKindEnum[] values = values();
		for (int i=0; i<values.length; i++)
		{
			if (values[i].getCode().equals(code))
			{
				return values[i];
			}
		}
		return null;
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public String getNameJa()
	{
		return nameJa;
	}
	
	@Override
	public String getCode()
	{
		return code;
	}

}
