/*
 * A message is record data plus a header that can be read and replaced.
 */
package sinfo.clientagent.api;

public interface ClientAgentMessage extends RecordData {
	ClientAgentMessageHeader getHeader();
	void setHeader(ClientAgentMessageHeader header);
}
