/*
 * Callback invoked with one notice message.
 */
package sinfo.clientagent.api;

public interface ClientAgentNoticeMessageHandler {
	void onNoticeMessage(ClientAgentMessage noticeMessage);
}
