/*
 * Keeps polling the agent with one fixed request while running. init builds the request from type
 * and additionalData, and start issues the first asynchronous request with this object as its
 * reply handler. Each reply, timeout or error callback first forwards the result through the
 * agent, then arms a one-shot task that sends the same request again after refreshInterval. So the
 * cycle is request, callback, timer, request. stop clears running and cancels both the pending
 * operation and the armed task, which breaks that cycle. init must run before start, because start
 * sends requestMsg.
 */
package sinfo.clientagent.commongw;

import java.util.TimerTask;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.MessageKindEnum;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.SystemUtil;

/**
 * 真时模拟器
 */
public class RealSimulatorImpl implements AsyncReplyHandler
{
	/**
	 * Tags the reply header with additionalData under a fixed field name and dispatches it as a
	 * notice; the next poll is timed from this reply, not from when the request was sent.
	 */
	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object context)
	{
		if (running)
		{
			reply.getHeader().setFieldValue("<realkey>", additionalData);
			agent.dispatchNoticeMessage(reply);
		}

		// Rearming only while running means that once stop() has run, no new task is created and
		// the polling cycle ends.
		if (running)
			resetRefreshTimer();
	}

	/**
	 * Reports a SystemException with the message "type/additionalData: request timeout", where a
	 * null additionalData prints as empty; for example, type "Q" with null data gives "Q/: request
	 * timeout". Polling then continues after a timeout.
	 */
	@Override
	public void onTimeout(ClientAgentMessage request, Object context)
	{
		if (running)
		{
			String erroMsg = String.format("%s/%s: request timeout", type, (additionalData == null ? "" : additionalData));
			SystemException e = new SystemException(3, "jp.co.sinfo.java", 9, erroMsg, null);

			agent.fireOnError(e);
		}

		if (running)
			resetRefreshTimer();

	}

	/**
	 * Does nothing and does not rearm the timer, so a canceled request leaves no follow-up poll
	 * unless start() issues a new one.
	 */
	@Override
	public void onCanceled(ClientAgentMessage request, Object context)
	{

	}

	/**
	 * Errors are forwarded to the agent and, like timeouts, do not stop the polling cycle.
	 */
	@Override
	public void onError(SystemException error, Object context)
	{
		if (running)
			agent.fireOnError(error);

		if (running)
			resetRefreshTimer();

	}

	public RealSimulatorImpl(CommonGwClientAgentImpl agent)
	{
		this.agent = agent;
		this.timer = null;

		this.pendingRequestOp = null;
		this.requestMsg = null;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	public CommonGwClientAgentImpl getAgent()
	{
		return agent;
	}

	public String getType()
	{
		return type;
	}

	public String getAdditionalData()
	{
		return additionalData;
	}

	public int getRefreshInterval()
	{
		return refreshInterval;
	}

	public int getTimeout()
	{
		return timeout;
	}

	public AsyncRequestOperation getPendingRequestOp()
	{
		return pendingRequestOp;
	}

	public ClientAgentMessage getRequestMsg()
	{
		return requestMsg;
	}

	public TimerTask getTimer()
	{
		return timer;
	}

	/**
	 * Only prepares state: it builds a REQUEST message whose type id is type and whose raw body
	 * field holds additionalData. It does not start polling.
	 */
	public void init(String type, String additionalData, int refreshInterval)
	{
		ClientAgentMessage tmpRequest = new MappedMessage();
		tmpRequest.getHeader().setMessageTypeId(type);
		tmpRequest.getHeader().setMessageKind(MessageKindEnum.REQUEST);

		tmpRequest.getHeader().setFieldValue("<raw_request_body>", additionalData);

		this.type = type;
		this.additionalData = additionalData;
		this.requestMsg = tmpRequest;
		this.refreshInterval = refreshInterval;
	}

	/**
	 * Restarts so the new interval applies at once: stop cancels the armed task, start sends an
	 * immediate request, and the waits that follow use newInterval.
	 */
	public void resetRefreshInterval(int newInterval)
	{
		stop();
		this.refreshInterval = newInterval;
		start();
	}

	public void start()
	{
		if (agent.getVerbose() > 0)
		{
			System.out.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("]");
			System.out.append("starting real service simulator for ").append(type).append("/").append(additionalData).println();
		}

		// Canceling first keeps at most one request from this simulator outstanding when start is
		// called again.
		if (pendingRequestOp != null)
			pendingRequestOp.cancel();

		// Set before the request goes out, so a fast callback already sees running as true and
		// handles the result.
		running = true;

		pendingRequestOp = agent.internalAsyncRequest(requestMsg, timeout, this, null, true);
	}

	public void stop()
	{
		if (agent.getVerbose() > 0)
		{
			System.out.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("]");
			System.out.append("stopping real service simulator for ").append(type).append("/").append(additionalData).println();
		}

		if (pendingRequestOp != null)
			pendingRequestOp.cancel();

		running = false;
		if (timer != null)
			timer.cancel();
	}

	/**
	 * Cancels any armed task and schedules a fresh one-shot task. The new operation it creates
	 * replaces pendingRequestOp, so stop() can still cancel it.
	 */
	private void resetRefreshTimer()
	{
		if (timer != null)
			timer.cancel();

		timer = new TimerTask()
		{
			@Override
			public void run()
			{
				// Re-checked when the task fires, because stop() may have run after the task was
				// scheduled.
				if (running)
					pendingRequestOp = agent.internalAsyncRequest(requestMsg, timeout, RealSimulatorImpl.this, null, true);
			}
		};

		SystemUtil.getTimerScheduler("realSimulator.Timer").schedule(timer, refreshInterval);
	}

	private CommonGwClientAgentImpl agent;

	private String type;
	private String additionalData;
	private int refreshInterval;

	/**
	 * Gates every callback and the timer task; it is false until start() and again after stop().
	 */
	private boolean running = false;
	private int timeout = 60000;

	private TimerTask timer;
	private AsyncRequestOperation pendingRequestOp;
	private ClientAgentMessage requestMsg;

}
