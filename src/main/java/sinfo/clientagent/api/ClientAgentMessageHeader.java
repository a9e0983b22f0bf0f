/*
 * Header record of a message: its type id, request id and message kind, each readable and
 * settable.
 */
package sinfo.clientagent.api;

public interface ClientAgentMessageHeader extends RecordData {
	String getMessageTypeId();
	String getRequestId();
	MessageKindEnum getMessageKind();
	void setMessageTypeId(String messageTypeId);
	void setRequestId(String requestId);
	void setMessageKind(MessageKindEnum messageType);
}
