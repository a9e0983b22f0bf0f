/*
 * Holds a message header as a map of named fields plus three dedicated values: the message kind,
 * the message type id and the request id. It can be built empty and filled through setters, or
 * copied from any other header.
 */
package sinfo.clientagent.impl;

import sinfo.clientagent.api.ClientAgentMessageHeader;
import sinfo.clientagent.api.MessageKindEnum;

public class MappedMessageHeader extends MappedRecordData implements
		ClientAgentMessageHeader {

	private static final long serialVersionUID = -5559229493186551851L;

	private MessageKindEnum kind;
	private String messageTypeId;
	private String requestId;

	public MappedMessageHeader() {

	}

	/**
	 * Copies the other header's record fields through the map-based parent constructor, then takes
	 * its three header values.
	 */
	public MappedMessageHeader(ClientAgentMessageHeader header) {
		super(header);
		this.kind = header.getMessageKind();
		this.messageTypeId = header.getMessageTypeId();
		this.requestId = header.getRequestId();
	}

	public MessageKindEnum getMessageKind() {
		return kind;
	}

	public String getMessageTypeId() {
		return messageTypeId;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setMessageTypeId(String messageTypeId) {
		this.messageTypeId = messageTypeId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setMessageKind(MessageKindEnum kind) {
		this.kind = kind;
	}

	@Override
	public MappedMessageHeader clone() {
		return (MappedMessageHeader) super.clone();
	}
}
