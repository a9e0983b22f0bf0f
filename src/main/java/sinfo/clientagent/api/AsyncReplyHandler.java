/*
 * Callbacks for the outcome of one asynchronous request: reply, timeout, cancel or error; onError
 * gets only the exception and user object, not the request.
 */
package sinfo.clientagent.api;

import sinfo.common.exceptions.SystemException;

public interface AsyncReplyHandler {
	void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object userObject);
	void onTimeout(ClientAgentMessage request, Object userObject);
	void onCanceled(ClientAgentMessage request, Object userObject);
	void onError(SystemException e, Object userObject);
}
