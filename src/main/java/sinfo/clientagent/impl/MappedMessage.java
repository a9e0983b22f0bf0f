/*
 * Pairs the map-based record of MappedRecordData with a ClientAgentMessageHeader to form a
 * ClientAgentMessage. The copy constructor and clone build a new MappedMessageHeader from the
 * source header instead of sharing its header object, while the header-taking constructor and
 * setHeader keep the given reference.
 */
package sinfo.clientagent.impl;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;

public class MappedMessage extends MappedRecordData implements
		ClientAgentMessage {
	private static final long serialVersionUID = 5913169542822864938L;

	private ClientAgentMessageHeader header;

	public MappedMessage() {
		this.header = new MappedMessageHeader();
	}

	public MappedMessage(ClientAgentMessageHeader header) {
		this.header = header;
	}

	public MappedMessage(ClientAgentMessage other) {
		super(other);
		this.header = new MappedMessageHeader(other.getHeader());
	}

	@Override
	public ClientAgentMessageHeader getHeader() {
		return header;
	}

	@Override
	public void setHeader(ClientAgentMessageHeader header) {
		this.header = header;
	}

	@Override
	public MappedMessage clone() {
		MappedMessage cloned = (MappedMessage) super.clone();
		// Gives the clone its own header built from this one, so the two messages do not share a
		// header object.
		cloned.header = new MappedMessageHeader(header);
		
		return cloned;
	}
}
