/*
 * Lets a caller wait for one asynchronous request. Each callback stores its outcome (reply,
 * timeout flag or exception), clears pending, and calls notify() on this object. A thread waiting
 * on this monitor then wakes and reads the result through the getters.
 */
package sinfo.clientagent.commongw;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.common.exceptions.SystemException;

/**
 * 同步通讯消息响应处理器
 */
public class ReplyHandlerForSyncRequest implements AsyncReplyHandler
{

	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object userObj)
	{
		// The result is stored before the volatile pending is cleared, so a reader who sees
		// pending false also sees the reply.
		this.reply = reply;
		this.pending = false;
		synchronized (this)
		{

			notify();
		}
	}

	@Override
	public void onTimeout(ClientAgentMessage reply, Object userObj)
	{
		this.requestTimeout = true;
		this.pending = false;
		synchronized (this)
		{

			notify();
		}
	}

	@Override
	public void onError(SystemException e, Object userObj)
	{
		this.exception = e;
		this.pending = false;
		synchronized (this)
		{

			notify();
		}
	}

	@Override
	public void onCanceled(ClientAgentMessage message, Object userObj)
	{
		this.pending = false;
		synchronized (this)
		{

			notify();
		}
	}

	public boolean isPending()
	{
		return pending;
	}

	public ClientAgentMessage getReply()
	{
		return reply;
	}

	public SystemException getException()
	{
		return exception;
	}

	public boolean isRequestTimeout()
	{
		return requestTimeout;
	}

	/**
	 * Stays true until the first callback of any kind arrives; onCanceled clears it without
	 * setting any result.
	 */
	private volatile boolean pending = true;
	private volatile boolean requestTimeout = false;
	private ClientAgentMessage reply = null;
	private SystemException exception = null;
}
