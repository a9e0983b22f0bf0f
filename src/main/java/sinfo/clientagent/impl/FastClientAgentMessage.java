/*
 * Makes the array-backed record of FastRecordDataImpl usable as a ClientAgentMessage by adding a
 * header. Both constructors give each message its own new MappedMessageHeader, and setHeader
 * replaces the reference without copying.
 */
package sinfo.clientagent.impl;

import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;

public class FastClientAgentMessage extends FastRecordDataImpl
		implements ClientAgentMessage {

	private static final long serialVersionUID = 3415027483086213983L;

	private ClientAgentMessageHeader header;

	public FastClientAgentMessage(RecordTypeDef recDef, Object[] fieldValues) {
		super(recDef, fieldValues);

		this.header = new MappedMessageHeader();
	}

	public FastClientAgentMessage(RecordTypeDef recDef) {
		super(recDef);

		this.header = new MappedMessageHeader();
	}

	@Override
	public ClientAgentMessageHeader getHeader() {
		return header;
	}

	@Override
	public void setHeader(ClientAgentMessageHeader header) {
		this.header = header;
	}

}
