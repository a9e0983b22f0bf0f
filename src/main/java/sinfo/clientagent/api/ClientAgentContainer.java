/*
 * Process-wide registry of shared client agent parts. One container instance, created on the first
 * getInstance call, holds the default agent, chart service, thread pool, invocation handler,
 * message definition manager and error manager, plus a concurrent map for other shared objects.
 * Each part is stored and returned exactly as set, so a getter returns null until its setter has
 * run. The static create methods build an agent or chart service from a class name by reflection
 * and turn each failure into a SystemException.
 */
package sinfo.clientagent.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sinfo.clientagent.api.chart.ChartService;
import sinfo.common.exceptions.SystemException;
import sinfo.messagedef.MessageDefManager;

public final class ClientAgentContainer {
	/**
	 * ConcurrentHashMap rejects null keys and values, so putting null throws NullPointerException.
	 */
	private Map<String, Object> map = new ConcurrentHashMap<String, Object>();

	private ClientAgent agent;
	private ExecutorService threadService;
	private ChartService chartService;
	private InvocationHandler invocationHandler;
	private MessageDefManager messageDefManager;
	private ClientAgentErrorManager errorManager;
	private static ClientAgentContainer instance;

	private ClientAgentContainer() {
	}

	public static ClientAgentContainer getInstance() {
		// Creation is lazy: the first call builds the container, and later calls return that same
		// object.
		if (instance == null) {
			instance = new ClientAgentContainer();
		}
		return instance;
	}

	public Map<String, Object> getMap() {
		return map;
	}

	public ClientAgent getDefaultClientAgent() {
		return agent;
	}

	public void setDefaultClientAgent(ClientAgent agent) {
		this.agent = agent;
	}

	public static ClientAgent createClientAgent(String clientAgentClassName)
			throws SystemException {
		try {
			// newInstance needs an accessible no-argument constructor. A class that exists but
			// does not implement ClientAgent fails at the cast with ClassCastException.
			return (ClientAgent) Class.forName(clientAgentClassName)
					.newInstance();
		} catch (ClassNotFoundException e) {
			// All four failures become the same SystemException, built from 0, a fixed domain
			// string and -1, with the cause and its message; callers can tell them apart only
			// through the cause.
			throw new SystemException(0,
					"jp.co.sinfo.java",
					-1, e.getLocalizedMessage(), e);
		} catch (InstantiationException e) {
			throw new SystemException(0,
					"jp.co.sinfo.java",
					-1, e.getLocalizedMessage(), e);
		} catch (IllegalAccessException e) {
			throw new SystemException(0,
					"jp.co.sinfo.java",
					-1, e.getLocalizedMessage(), e);
		} catch (ClassCastException e) {
			throw new SystemException(0,
					"jp.co.sinfo.java",
					-1, e.getLocalizedMessage(), e);
		}
	}

	public ChartService getDefaultChartService() {
		return chartService;
	}

	public void setDefaultChartService(ChartService chartService) {
		this.chartService = chartService;
	}

	public static ChartService createChartService(String chartServiceClassName)
			throws SystemException {
		try {
			Class<?> chartServiceClass = Class.forName(chartServiceClassName);
			return (ChartService) chartServiceClass.newInstance();
		} catch (ClassNotFoundException e) {
			throw new SystemException(0,
					"jp.co.sinfo.java",
					-1, e.getLocalizedMessage(), e);
		} catch (InstantiationException e) {
			throw new SystemException(0,
					"jp.co.sinfo.java",
					-1, e.getLocalizedMessage(), e);
		} catch (IllegalAccessException e) {
			throw new SystemException(0,
					"jp.co.sinfo.java",
					-1, e.getLocalizedMessage(), e);
		} catch (ClassCastException e) {
			throw new SystemException(0,
					"jp.co.sinfo.java",
					-1, e.getLocalizedMessage(), e);
		}
	}

	public ExecutorService getThreadService() {
		return threadService;
	}

	public void setThreadService(ExecutorService threadService) {
		this.threadService = threadService;
	}

	public ClientAgentErrorManager getErrorManager() {
		return errorManager;
	}

	public void setErrorManager(ClientAgentErrorManager errorManager) {
		this.errorManager = errorManager;
	}

	public static ExecutorService createThreadService(int max) {
		// The pool keeps max threads; a max of zero or less makes newFixedThreadPool throw
		// IllegalArgumentException.
		return Executors.newFixedThreadPool(max);
	}

	public InvocationHandler getInvocationHandler() {
		return invocationHandler;
	}

	public void setInvocationHandler(InvocationHandler invocationHandler) {
	    this.invocationHandler = invocationHandler;
	}

	public MessageDefManager getMessageDefManager() {
		return messageDefManager;
	}

	public void setMessageDefManager(MessageDefManager messageDefManager) {
		this.messageDefManager = messageDefManager;
	}

}
