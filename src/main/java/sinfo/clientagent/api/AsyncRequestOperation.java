/*
 * Handle for one asynchronous request: its request, reply handler and user object, its status
 * flags, and cancellation.
 */
package sinfo.clientagent.api;

public interface AsyncRequestOperation {
	ClientAgentMessage getRequest();
	AsyncReplyHandler getReplyHandler();
	Object getUserObject();
	boolean isCanceled();
	boolean isPending();
	boolean isFired();
	void setFired(boolean fired);
	void cancel();
}
