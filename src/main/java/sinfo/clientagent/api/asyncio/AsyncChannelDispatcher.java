/*
 * Runs one background thread that waits on a shared NIO selector and hands ready keys to the
 * AsyncChannel attached to each key. After every wakeup the thread also runs work that other
 * threads queued with asyncInvoke, so channel work and queued work happen on the same thread. The
 * running flag and the invocation queue are shared state guarded by syncObj. The selector is
 * opened in the constructor, start launches the loop, and shutdown clears running and wakes the
 * selector so the loop exits at its next check.
 */
package sinfo.clientagent.api.asyncio;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import sinfo.common.exceptions.SystemException;

public class AsyncChannelDispatcher {
	
	public static final String ASYNC_CHANNEL_TIMER = "asyncChannel.Timer";

	private AsyncChannelDispatcherListener listener;
	private Selector selector;
	private Thread thread;
	/**
	 * Lock for running and invocationQueue; getSyncObject exposes it so callers can hold the same
	 * lock.
	 */
	private Object syncObj = new Object();
	private boolean running = false;
	/**
	 * Filled by asyncInvoke on any thread, then drained and run on the I/O thread by
	 * processInvocations.
	 */
	private List<AsyncInvocationInfo> invocationQueue = new ArrayList<AsyncInvocationInfo>();
	/**
	 * Passed into each SystemException built here. initSelector runs in the constructor before
	 * setComponentCode can be called, so selector-creation errors always carry 0.
	 */
	protected int componentCode = 0;

	public AsyncChannelDispatcher() throws SystemException {
		super();
		this.initSelector();
	}
	
	/**
	 * Any failure, checked or unchecked, is wrapped in a SystemException with code 16, so the
	 * constructor only throws SystemException.
	 */
	private void initSelector() throws SystemException  {
		try {
			this.selector = Selector.open();
		} catch (IOException e) {
			throw new SystemException(this.componentCode, 
					"jp.co.sinfo.ClientAgent.ErrorDomain", 
					16, 
					"faield to create selector", 
					e);
		} catch (Throwable e) {
			throw new SystemException(this.componentCode, 
					"jp.co.sinfo.ClientAgent.ErrorDomain", 
					16, 
					"faield to create selector", 
					e);
		} 
	}

	/**
	 * Does nothing if already running. After shutdown, running is false again, so a later call
	 * starts a new thread on the same selector.
	 */
	public void start() {
		synchronized (this.getSyncObject()) {
			if (this.running) {
				return;
			}
			this.running = true;

			this.thread = new Thread(new Runnable() {
				public void run() {
					System.out.append("[").append(Thread.currentThread().getName()).append("]entering ioLoop...").println();
					ioLoop();
					System.out.append("[").append(Thread.currentThread().getName()).append("]exited ioLoop...").println();
				}
			});
			this.thread.setName("asyn-channel");
			this.thread.start();
		}
	}

	/**
	 * The NoAsyncIO property is read once on loop entry. With "1", select waits at most 500 ms and
	 * each empty timeout polls every channel for reads; otherwise it waits up to 30 s.
	 * CancelledKeyException from select is ignored. Any other failure clears running and goes to
	 * the listener, or to stderr if none is set, and the loop ends at its next check.
	 */
	private void ioLoop() {
		boolean noAsyncIo = "1".equals( System.getProperty("jp.co.sinfo.NoAsyncIO"));
		while (this.running) {
			int readyChannels = 0;
			try {
				readyChannels = this.selector.select(noAsyncIo ? 500L : 30000L); // timeout is 500ms when "no-async-io" is set
			} catch (CancelledKeyException e) {

			} catch (ClosedSelectorException e) {
				this.running = false;
				AsyncChannelDispatcherListener aDispatcherListener = this.listener;
				if (aDispatcherListener != null) {
					aDispatcherListener.onException(this, e);
				} else {
					e.printStackTrace();
				}
			} catch (IOException e) {
				this.running = false;
				AsyncChannelDispatcherListener aDispatcherListener = this.listener;
				if (aDispatcherListener != null) {
					aDispatcherListener.onException(this, e);
				} else {
					e.printStackTrace();
				}
			} catch (Exception e) {
				this.running = false;
				AsyncChannelDispatcherListener aDispatcherListener = this.listener;
				if (aDispatcherListener != null) {
					aDispatcherListener.onException(this, e);
				} else {
					e.printStackTrace();
				}
			}

			if (readyChannels > 0) {
				Iterator<SelectionKey> keys = this.selector.selectedKeys().iterator();
				while (keys.hasNext()) {
					SelectionKey key = (SelectionKey) keys.next();
					// Removing the key from the selected set stops the selector from reporting it
					// again on the next pass.
					keys.remove();
					// Keys whose attachment is not an AsyncChannel are skipped and left
					// registered.
					if (!(key.attachment() instanceof AsyncChannel)) {
						continue;
					}
					if (!key.isValid()) {
						key.cancel();
						continue;
					}
					AsyncChannel srcChannel = (AsyncChannel) key.attachment();
					try {
						// Accept and connect are exclusive. Read and write can both fire in one
						// pass, with read handled first.
						if (key.isAcceptable()) {
							srcChannel.handleChannelAcceptable(this, key);
						} else if (key.isConnectable()) {
							srcChannel.handleChannelConnectable(this, key);
						}
						if (key.isReadable()) {
							srcChannel.handleChannelReadable(this, key);
						}

						if (key.isWritable()) {
							srcChannel.handleChannelWritable(this, key);
						}
					} catch (SystemException e) {
						srcChannel.handleChannelException(e);
					} catch (CancelledKeyException e) {
						
					} catch (Throwable e) {
						SystemException se = new SystemException(this.componentCode, 
								"jp.co.sinfo.ClientAgent.ErrorDomain", 
								16, 
								"caught unexpected exception", 
								e);
						se.setComponentCode(1);
						srcChannel.handleChannelException(se);
					} 
				}
			} else if (readyChannels == 0 && noAsyncIo) { // select timed out with no ready channels
				// depend on no-async-io: poll every registered channel for reading
				HashSet<SelectionKey> selectedKeys = new HashSet<SelectionKey>(this.selector.keys());
				for (SelectionKey key : selectedKeys) {
					if (!(key.attachment() instanceof AsyncChannel)) {
						continue;
					}
					if (!key.isValid()) {
						key.cancel();
						continue;
					}

					AsyncChannel srcChannel = (AsyncChannel) key.attachment();
					try {
						// Called whether or not data is ready; NotYetConnectedException is ignored
						// so channels still connecting are skipped quietly.
						srcChannel.handleChannelReadable(this, key);
					} catch (SystemException e) {
						srcChannel.handleChannelException(e);
					} catch (CancelledKeyException e) {

					} catch (NotYetConnectedException e) {

					} catch (Throwable e) {
						SystemException se = new SystemException(this.componentCode, 
								"jp.co.sinfo.ClientAgent.ErrorDomain", 
								16, 
								"caught unexpected exception", 
								e);
						se.setComponentCode(1);
						srcChannel.handleChannelException(se);
					} 
				} // end(for)
			} // end(if) 

			// Runs after every select return, including wakeups caused by asyncInvoke or shutdown.
			this.processInvocations();
		} // end(while)
	}

	/**
	 * The queue is copied and cleared under the lock, and the tasks then run outside it. Other
	 * threads can keep enqueuing, and anything queued while a task runs waits for the next pass. A
	 * Runnable is preferred; otherwise the method is invoked by reflection, and its failures reach
	 * the listener.
	 */
	private void processInvocations() {
		AsyncInvocationInfo[] invocations;
		synchronized (this.getSyncObject()) {
			invocations = this.invocationQueue.toArray(new AsyncInvocationInfo[0]);
			this.invocationQueue.clear();
		}

		for (AsyncInvocationInfo info : invocations) {
			try {
				if (info.task != null) {
					info.task.run();
				} else {
					info.method.invoke(info.receiver, info.args);
				}
			} catch (CancelledKeyException e) {

			} catch (Exception e) {
				AsyncChannelDispatcherListener aDispatcherListener = this.listener;
				if (aDispatcherListener != null) {
					aDispatcherListener.onException(this, e);
				} else {
					e.printStackTrace();
				}
			}
		} // end(for)
	}

	/**
	 * Queued invocations are discarded without running. The selector is woken but not closed.
	 */
	public void shutdown() {
		synchronized (this.getSyncObject()) {
			this.running = false;
			this.invocationQueue.clear();
			this.selector.wakeup(); // wake up the thread blocked in the selector
		}
	}

	public boolean isRunning() {
		synchronized (this.getSyncObject()) {
			return this.running;
		}
	}

	/**
	 * Waking the selector makes the task run promptly instead of after the select timeout, which
	 * can be up to 30 s.
	 */
	public void asyncInvoke(Runnable task) {
		AsyncInvocationInfo info = new AsyncInvocationInfo();
		info.task = task;
		info.receiver = null;
		synchronized (this.getSyncObject()) {
			this.invocationQueue.add(info);
		}
		this.selector.wakeup();
	}

	/**
	 * Same as the Runnable form, but the call is made reflectively on receiver with args.
	 */
	public void asyncInvoke(Object receiver, Method method, Object... args) {
		AsyncInvocationInfo info = new AsyncInvocationInfo();
		info.task = null;
		info.receiver = receiver;
		info.method = method;
		info.args = args;

		synchronized (this.getSyncObject()) {
			this.invocationQueue.add(info);
		}
		this.selector.wakeup();
	}

	/**
	 * Either task is set, or receiver, method and args are; processInvocations checks task first.
	 */
	private static class AsyncInvocationInfo {
		Runnable task;
		Object receiver;
		Method method;
		Object[] args;
	}

	public Object getSyncObject() {
		return syncObj;
	}

	public AsyncChannelDispatcherListener getListener() {
		return listener;
	}

	public void setListener(AsyncChannelDispatcherListener aListener) {
		this.listener = aListener;
	}

	public Selector getSelector() {
		return selector;
	}

	public Thread getAsyncIoThread() {
		return thread;
	}

	public int getComponentCode() {
		return componentCode;
	}

	public void setComponentCode(int aComponentCode) {
		this.componentCode = aComponentCode;
	}

}
