package sinfo.clientagent.commongw.api;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.PropertySet;
import sinfo.common.exceptions.SystemException;

/**
 * 消息编解码适配器
 */
public interface MessageConverter
{

	/**
	 * 初始化适配器
	 * 
	 * @param properties
	 * @throws SystemException
	 */
	void initialize(PropertySet properties) throws SystemException;

	/**
	 * 转化一个单个并完整的原始报文到对应的消息对象
	 * 
	 * @param messageAlias 消息别名
	 * @param data 字节缓冲区
	 * @param sourcePos 原始数据的起始位置(readIndex)
	 * @param sourceRead 原始数据可读取的长度(limit)
	 * @param outMsg 成功时填充
	 * @return 解析的字节数(length)或0
	 * @throws SystemException 消息包含的结构非法或不正确
	 */
	int parseRawMessage(String messageAlias, byte[] data, int sourcePos, int sourceRead, ClientAgentMessage[] outMsg)
			throws SystemException;

	/**
	 * 转化一个单个并未完整收到的推送通知原始报文到对应的消息对象
	 * 
	 * @param messageAlias 消息别名
	 * @param data 字节缓冲区
	 * @param sourcePos 原始数据的起始位置(readIndex)
	 * @param sourceRead 原始数据可读取的长度(limit)
	 * @param outMsg 成功时填充
	 * @return 解析的字节数(length)
	 * @throws SystemException 消息包含的结构非法或不正确
	 */
	int parseRawNoticeMessage(String messageAlias, byte[] data, int sourcePos, int sourceRead, ClientAgentMessage[] outMsg)
			throws SystemException;

	/**
	 * 编码对象消息到原始数据报文
	 * 
	 * @param msg 已填充并校验完的消息对象
	 */
	IoBlock objectToRawMessage(ClientAgentMessage msg) throws SystemException;

}
