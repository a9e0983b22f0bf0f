/*
 * Base class for asynchronous request handles: it keeps the request, reply handler and caller's
 * user object given at construction, and exposes three status flags, leaving cancel() to
 * subclasses. The flags start as not canceled, pending and not fired. Only fired has a setter
 * here, so canceled and pending change only through the protected fields.
 */
package sinfo.clientagent.api;

public abstract class AbstractAsyncRequestOperation implements AsyncRequestOperation {
	protected ClientAgentMessage request;
	protected AsyncReplyHandler replyHandler;
	protected Object userObject;
	/**
	 * volatile makes a flag written on one thread visible to readers on other threads without
	 * locking.
	 */
	protected volatile boolean canceled = false;
	protected volatile boolean pending = true;
	protected volatile boolean fired = false;

	/**
	 * コンストラクタ。
	 * 
	 * @param request リクエストメッセージ。
	 * @param replyHandler 返信ハンドラ。
	 * @param userObject ユーザオブジェクト。
	 */
	public AbstractAsyncRequestOperation(ClientAgentMessage request, AsyncReplyHandler replyHandler, Object userObject) {
		this.request = request;
		this.replyHandler = replyHandler;
		this.userObject = userObject;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ClientAgentMessage getRequest() {
		return request;
	}

	/**
	 * {@inheritDoc}
	 */
	public AsyncReplyHandler getReplyHandler() {
		return replyHandler;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getUserObject() {
		return userObject;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isCanceled() {
		return canceled;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean isPending() {
		return pending;
	}

	/**
     * {@inheritDoc}
     */
	public boolean isFired() {
		return fired;
	}
	
	/**
     * {@inheritDoc}
     */
	public void setFired(boolean fired) {
		this.fired = fired;
	}
}
