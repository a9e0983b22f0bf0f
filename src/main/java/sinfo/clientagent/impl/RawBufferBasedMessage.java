/*
 * Pairs a record whose fields are read from a raw byte buffer with a separate header object. The
 * header is held apart from the buffer; when none is given, an empty map-based header is created.
 */
package sinfo.clientagent.impl;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;

public class RawBufferBasedMessage extends RawBufferBasedRecordData implements
		ClientAgentMessage {

	private static final long serialVersionUID = -6568778414982791740L;
	private ClientAgentMessageHeader header;


	public RawBufferBasedMessage(String charSet, SimpleObjectCache cache) {
		super(charSet, cache);
		this.header = new MappedMessageHeader();
	}

	public RawBufferBasedMessage(String charSet, SimpleObjectCache cache,
			ClientAgentMessageHeader header) {
		super(charSet, cache);
		this.header = header;
	}

	public ClientAgentMessageHeader getHeader() {
		return header;
	}

	public void setHeader(ClientAgentMessageHeader header) {
		this.header = header;
	}
}
