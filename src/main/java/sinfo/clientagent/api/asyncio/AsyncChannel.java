/*
 * Wraps an NIO selectable channel for a selector-driven dispatcher. It provides a non-blocking
 * connect with a timeout, a queue of outgoing buffers written from its head, and forwarding of
 * readiness events to a listener. Sends are queued under syncObj, and write interest stays set
 * while anything remains queued. Each send's completion, error, cancellation or timeout is
 * reported to that send's callback. Timer expiries and cancellations are handed to the dispatcher
 * with asyncInvoke, partly through Method handles looked up at construction. register (or the
 * dispatcher constructor) must run before sending or changing interests, because selectionKey and
 * dispatcher come from there.
 */
package sinfo.clientagent.api.asyncio;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.AlreadyConnectedException;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ConnectionPendingException;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.NotYetConnectedException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.SystemUtil;

public class AsyncChannel {
	/**
	 * Must be a SocketChannel for asyncConnect and close's socket shutdown, readable for read and
	 * writable for write, since those paths cast it.
	 */
	protected SelectableChannel channel;
	protected AsyncChannelDispatcher dispatcher;
	protected String channelName;
	protected int verbose;
	protected SelectionKey selectionKey;
	/**
	 * Receives readiness, connect and exception events, always together with userObject.
	 */
	protected AsyncChannelListener listener;
	protected Object userObject;
	/**
	 * Pending sends in FIFO order; it is read and changed only while holding syncObj, and only the
	 * head entry is ever written.
	 */
	protected List<OutgoingDataInfo> outgoingQueue;
	protected Object syncObj = new Object();
	/**
	 * Milliseconds; used for the connect timer, each send's timeout timer and the socket
	 * SO_TIMEOUT set in register.
	 */
	protected int timeout = 30 * 1000;
	protected int componentCode = 0;
	/**
	 * Sum in nanoseconds of queue-to-completion time for sends, collected only when verbose is
	 * above 0.
	 */
	protected double delay = 0.0;
	protected long outgoingCount = 0;

	/**
	 * Fires if a pending connect has not finished within timeout; replaced and cancelled only
	 * under the sync object.
	 */
	protected TimerTask connectTimer;

	private final static int IDX_fireOutgoingDataTimeout = 0;
	private final static int IDX_fireOutgoingDataCanceled = 1;
	private final static int ASYNC_CALLBACK_COUNT = 4;

	/**
	 * Slots are filled by initInvocation at the two IDX_ indexes and passed to
	 * dispatcher.asyncInvoke, so the named methods run on the dispatcher's thread.
	 */
	protected Method[] methods;

	/**
	 * Leaves dispatcher null; register must supply it before any send or connect.
	 */
	public AsyncChannel(String channelName, SelectableChannel channel) {
		this.channelName = channelName;
		verbose = 0;
		this.channel = channel;
		this.outgoingQueue = new ArrayList<OutgoingDataInfo>();
		this.selectionKey = null;
		this.timeout = 30 * 1000;
		this.componentCode = 0;
		initInvocation();
	}

	public AsyncChannel(AsyncChannelDispatcher dispatcher, String channelName,
			SelectableChannel channel) {
		this.channelName = channelName;
		verbose = 0;
		this.channel = channel;
		this.outgoingQueue = new ArrayList<OutgoingDataInfo>();
		this.selectionKey = null;
		this.timeout = 30 * 1000;
		this.componentCode = 0;
		initInvocation();
		this.dispatcher = dispatcher;
	}

	/**
	 * getMethod finds only public methods, including those of subclasses through getClass(). If
	 * lookup fails, only the stack trace is printed and the slot stays null.
	 */
	private void initInvocation() {
		methods = new Method[ASYNC_CALLBACK_COUNT];
		Class c = this.getClass();
		try {
			Method method = c.getMethod("fireOutgoingDataTimeout",
					OutgoingDataInfo.class);
			method.setAccessible(true);
			methods[IDX_fireOutgoingDataTimeout] = method;
			method = c.getMethod("fireOutgoingDataCanceled", List.class);
			method.setAccessible(true);
			methods[IDX_fireOutgoingDataCanceled] = method;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	public void setChannelListener(AsyncChannelListener listener,
			Object userObject) {
		this.listener = listener;
		this.userObject = userObject;
	}

	public AsyncChannelListener getChannelListener() {
		return listener;
	}

	public Object getUserObject() {
		return userObject;
	}

	/**
	 * Forwards the exception to the listener together with the user object set in
	 * setChannelListener.
	 */
	public void handleChannelException(SystemException e) {
		listener.onChannelException(this, userObject, e);
	}

	/**
	 * Returns the channel's byte count (-1 at end of stream) and 0 if not yet connected. An
	 * IOException becomes a SystemException with error code 1000 and a network-failure type hint.
	 */
	public int read(ByteBuffer buffer) throws SystemException {
		try {
			int count = ((ReadableByteChannel) channel).read(buffer);
			return count;
		} catch (NotYetConnectedException e) {
			// ignore
			return 0;
		} catch (IOException e) {
			SystemException e1 = ClientAgentUtil.wrapException(e);
			e1.setComponentCode(this.componentCode);
			e1.setErrorCode(1000);
			e1.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint",
					ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
			throw e1;
		}
	}

	/**
	 * OP_WRITE is kept only while data is queued, so the selector does not keep reporting an idle
	 * writable socket.
	 */
	protected void prepareWriteInterests() {
		if (this.outgoingQueue.isEmpty()) {
			registerInterests(true, false);
		} else {
			registerInterests(true, true);
		}
	}

	/**
	 * Same contract as read: it may write fewer bytes than remain and advances the buffer position
	 * by the count returned.
	 */
	public int write(ByteBuffer buffer) throws SystemException {
		try {
			int count = ((WritableByteChannel) channel).write(buffer);
			return count;
		} catch (NotYetConnectedException e) {
			// ignore
			return 0;
		} catch (IOException e) {
			SystemException e1 = ClientAgentUtil.wrapException(e);
			e1.setComponentCode(this.componentCode);
			e1.setErrorCode(1000);
			e1.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint",
					ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
			throw e1;
		}
	}

	public void registerInterests(boolean readInterest, boolean writeInterest) {
		setSelectorInterests(this.selectionKey, readInterest, writeInterest);
	}

	/**
	 * Builds the full interest set each time, because interestOps replaces rather than adds. For
	 * example, read plus a pending connect plus write gives OP_READ|OP_CONNECT|OP_WRITE. A
	 * cancelled key is ignored, which leaves the interests unchanged.
	 */
	protected void setSelectorInterests(SelectionKey key, boolean readInterest,
			boolean writeInterest) {
		int ops = readInterest ? SelectionKey.OP_READ : 0;
		try {
			if (key.channel() != null && key.channel() instanceof SocketChannel) {
				SocketChannel channel = (SocketChannel) key.channel();

				// Keeps OP_CONNECT while the connect is still in progress, so changing read or
				// write interest does not drop the connect notification.
				if ((!channel.isConnected()) && channel.isConnectionPending()) {
					ops |= SelectionKey.OP_CONNECT;
				}
			}
			if (writeInterest) {
				ops |= SelectionKey.OP_WRITE;
				if (verbose >= 6) {
					System.err.println("+++### added write interest");
				}
			} else {
				if (verbose >= 6) {
					System.err.println("---### removed write interest");
				}
			}
			key.interestOps(ops);
		} catch (CancelledKeyException e1) {
		}
	}

	/**
	 * Starts a non-blocking connect. If it completes at once, the connected handling is posted to
	 * the dispatcher. Otherwise a timer reports a network failure after timeout ms unless
	 * onChannelConnectable cancels it first. An already-connected or already-pending channel is
	 * silently ignored.
	 */
	public void asyncConnect(SocketAddress address) throws SystemException {
		SocketChannel channel = (SocketChannel) this.channel;
		try {
			if (verbose > 0) {
				System.out.append("[")
						.append(DateTimeUtil.formatDisplayDateTime(System
								.currentTimeMillis()))
						.append("]")
						.append("[" + this.channelName + "]")
						.append("connecting " + address.toString())
						.println();
			}
			// With a null selectionKey (not yet registered), the posted handler would set
			// interests on a null key; register first.
			if (channel.connect(address)) {
				dispatcher.asyncInvoke(new Runnable() {
					public void run() {
						try {
							handleChannelConnectable(dispatcher, selectionKey);
						} catch (SystemException e) {
							listener.onChannelException(AsyncChannel.this,
									userObject, e);
						}
					}
				});
			} else {
				synchronized (this.getSyncObject()) {
					// Cancels any earlier timer so a repeated connect attempt cannot report two
					// timeouts.
					if (this.connectTimer != null) {
						this.connectTimer.cancel();
					}
					this.connectTimer = new TimerTask() {

						@Override
						public void run() {
							// The timer thread does not call the listener itself; the report is
							// queued on the dispatcher like other channel events.
							dispatcher.asyncInvoke(new Runnable() {
								public void run() {
									SystemException e1 = new SystemException(
											componentCode,
											"jp.co.sinfo.ClientAgent.ErrorDomain",
											1,
											"failed to create connection in time", 
											null);
									e1.setUserInfo(
											"jp.co.sinfo.ClientAgent.ErrorTypeHint",
											ClientAgentErrorTypeEnum.NETWORK_FAILURE
													.getCode());
									listener.onChannelException(
											AsyncChannel.this, userObject, e1);
								}
							});
						}

					};
					SystemUtil.getTimerScheduler("asyncChannel.Timer")
							.schedule(this.connectTimer, this.timeout);
				}
			}
		} catch (AlreadyConnectedException e) {
		} catch (ConnectionPendingException e) {
		} catch (IOException e) {
			SystemException e1 = new SystemException(componentCode,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					16,
					"failed to async connect " + address.toString(), e);
			e1.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint",
					ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
			throw e1;
		}

	}

	/**
	 * At verbose 4 or more it logs the payload decoded as UTF-8 text, falling back to the platform
	 * charset.
	 */
	public void asyncSend(final byte data[], final int offset,
			final int count, final OutgoingDataCallback callback,
			final Object userObject) {
		if (this.verbose >= 4) {
			String hex = "";
			try {
				hex = new String(data, offset, count, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				hex = new String(data, offset, count);
			}
			System.out
					.append("[")
					.append(DateTimeUtil.formatDisplayDateTime(System
							.currentTimeMillis()))
					.append("]")
					.append("[" + this.channelName + "]")
					.append("[sending " + String.valueOf(count) + " B]")
					.append(userObject != null ? userObject.toString() : "")
					.append("<" + hex + ">").println();
		}
		doAsyncSend(data, offset, count, callback, userObject);
	}

	/**
	 * Queues the bytes and starts a write on the dispatcher's I/O thread. ByteBuffer.wrap shares
	 * the caller's array instead of copying it, so the array must stay unchanged until the
	 * callback reports an outcome.
	 */
	protected void doAsyncSend(final byte data[], final int offset,
			final int count, final OutgoingDataCallback callback,
			final Object userObject) {

		OutgoingDataInfo odi = new OutgoingDataInfo();
		odi.setData(ByteBuffer.wrap(data, offset, count));
		odi.setCallback(callback);
		odi.setUserObject(userObject);
		odi.setStartTime(System.nanoTime());
		// A timeout timer is armed only when there is a callback to notify, which is why
		// fireOutgoingDataTimeout can assume one.
		if (callback != null) {
			odi.setTimer(new OutgoingTimerTask(odi));
		}
		if (odi.getTimer() != null) {
			SystemUtil.getTimerScheduler("asyncChannel.Timer").schedule(
					odi.getTimer(), this.timeout);
		}
		synchronized (this.syncObj) {
			this.outgoingQueue.add(odi);
		}

		// Writes happen only on the dispatcher's I/O thread; other threads post the write there.
		// This requires dispatcher to be set.
		if (Thread.currentThread() == this.dispatcher.getAsyncIoThread()) {
			writeAppOutgoingData();
		} else {
			this.dispatcher.asyncInvoke(new Runnable() {
				public void run() {
					writeAppOutgoingData();
				}
			});
		}
	}

	/**
	 * Calls internalWriteAppOutgoingData until it reports nothing written, then sets OP_WRITE from
	 * whether the queue is still non-empty. internalWriteAppOutgoingData returns 0 on every path,
	 * so one call touches at most the head entry. Later entries are sent on later writable events.
	 */
	public int writeAppOutgoingData() {
		int totalCount = 0;
		for (;;) {
			int result = internalWriteAppOutgoingData();
			if (result <= 0)
				break;
			totalCount += result;
		}
		prepareWriteInterests();
		return totalCount;
	}

	/**
	 * Writes the head entry once. A partial write leaves the entry at the head with its position
	 * advanced, and a drained entry is removed. Callbacks for completion run after the lock is
	 * released.
	 */
	protected int internalWriteAppOutgoingData() {
		OutgoingDataInfo odi = null;
		OutgoingDataInfo lastOdi = null;
		try {
			synchronized (this.syncObj) {
				if (!this.outgoingQueue.isEmpty()) {
					odi = this.outgoingQueue.get(0);
					lastOdi = odi;
					write(odi.getData());
					if (odi.getData().remaining() == 0) { // completed
						this.outgoingQueue.remove(0);
						if (this.verbose > 0) {
							this.outgoingCount++;
							// For example, 1000 sends totalling 2.5e9 ns print "total delay:
							// 2500.0 ms, average delay: 2.5 ms".
							this.delay += (System.nanoTime() - odi
									.getStartTime());
							if (this.verbose > 0) {
								if (this.outgoingCount > 0) {
									if (this.outgoingCount % 1000 == 0) {
										System.out
										.append("[")
										.append(DateTimeUtil
												.formatDisplayDateTime(System
														.currentTimeMillis()))
										.append("]")
										.append("[" + this.channelName + "]")
										.append("sent " + String.valueOf(this.outgoingCount) + " messages, total delay: " + String.valueOf(this.delay/1.0e+6) + " ms, average delay: " + String.valueOf(this.delay/this.outgoingCount/1.0e+6) + " ms")
										.println();
									}
								}
							}
						}
						if (this.verbose >= 6) {
							String hex = new String(odi.getData().array(), odi
									.getData().arrayOffset(), odi.getData()
									.limit());
							System.out
									.append("[")
									.append(DateTimeUtil
											.formatDisplayDateTime(System
													.currentTimeMillis()))
									.append("]")
									.append("[" + this.channelName + "]")
									.append("[###sentraw###"
											+ " "
											+ String.valueOf(odi.getData()
													.limit()) + " B]")
									.append("<" + hex + ">").println();
						}
					}
				}
			}
			if (odi != null) {
				// The entry's timer is cancelled here; otherwise it would still fire but find
				// nothing to remove.
				if (odi.getData().remaining() == 0) { // completed
					if (odi.getTimer() != null) {
						odi.getTimer().cancel();
					}
					if (this.verbose >= 4) {
						int dataLen = odi.getData().limit()
								- odi.getData().arrayOffset();
						String hex;
						try {
							hex = new String(odi.getData().array(), odi
									.getData().arrayOffset(), dataLen, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							hex = new String(odi.getData().array(), odi
									.getData().arrayOffset(), dataLen);
						}

						System.out
								.append("[")
								.append(DateTimeUtil
										.formatDisplayDateTime(System
												.currentTimeMillis()))
								.append("]")
								.append("[" + this.channelName + "]")
								.append("[sent " + String.valueOf(dataLen)
										+ " B]")
								.append(
										odi.getUserObject() != null ? odi
												.getUserObject().toString() : "")
								.append("<" + hex + ">").println();
					}
					if (odi.getCallback() != null) {
						odi.getCallback().onOutgoingDataSent(this,
								odi.getData().array(), odi.getData()
										.arrayOffset(), odi.getData().limit(),
								odi.getUserObject());
						return 0;
					}
				}
			}
		} catch (CancelledKeyException e) {
			if (odi != null) {
				if (odi.getTimer() != null) {
					odi.getTimer().cancel();
				}
			}
			synchronized (this.syncObj) {
				cancelAllPendingOutgoingData();
				if (this.selectionKey != null && this.selectionKey.isValid()
						&& odi != null) {
					if (odi.getCallback() != null) {
						odi.getCallback().onOutgoingDataCanceled(this,
								odi.getData().array(),
								odi.getData().arrayOffset(),
								odi.getData().limit(), odi.getUserObject());
					}
				}
			}
		} catch (SystemException e) {
			if (lastOdi != null) {
				if (lastOdi.getTimer() != null) {
					lastOdi.getTimer().cancel();
				}
			}
			synchronized (this.syncObj) {
				if (this.selectionKey != null && this.selectionKey.isValid()) {
					if (lastOdi != null && lastOdi.getCallback() != null) {
						lastOdi.getCallback().onOutgoingDataError(this, e,
								lastOdi.getData().array(),
								lastOdi.getData().arrayOffset(),
								lastOdi.getData().limit(),
								lastOdi.getUserObject());
					} else {
						if (this.verbose > 0) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Called by the dispatcher when the selector reports OP_WRITE; it drains queued data the same
	 * way a send does.
	 */
	public int handleChannelWritable(AsyncChannelDispatcher dispatcher,
			SelectionKey key) {
		return writeAppOutgoingData();
	}

	public int handleChannelReadable(AsyncChannelDispatcher dispatcher,
			SelectionKey key) throws SystemException {
		// The listener performs the read itself, typically through read(ByteBuffer), and its
		// return value is passed back.
		return listener.onChannelReadble(this, userObject);
	}

	/**
	 * finishConnect may return false while the handshake is still in progress; in that case
	 * nothing changes and the timer keeps running.
	 */
	private void onChannelConnectable(AsyncChannelDispatcher dispatcher,
			SelectionKey key) throws SystemException {
		SocketChannel channel = (SocketChannel) this.channel;
		try {
			boolean result = channel.finishConnect();
			if (result) {
				synchronized (this.getSyncObject()) {
					if (this.connectTimer != null) {
						this.connectTimer.cancel();
					}
					this.connectTimer = null;
					// Write interest is restored only if sends were queued while the connection
					// was still being made.
					if (this.outgoingQueue.isEmpty()) {
						registerInterests(true, false);
					} else {
						registerInterests(true, true);
					}
				}
				listener.onChannelConnected(this, userObject);
			}
		} catch (NoConnectionPendingException e) {
			if(this.verbose > 0) {
				e.printStackTrace();
			}
		} catch (IOException e) {
			SystemException e1 = new SystemException(componentCode,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					1,
					"failed to create connection for " + this.getChannelName(), e);
			e1.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint",
					ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
			throw e1;
		}
	}

	public void handleChannelConnectable(AsyncChannelDispatcher dispatcher,
			SelectionKey key) throws SystemException {
		onChannelConnectable(dispatcher, key);
	}

	public void handleChannelAcceptable(AsyncChannelDispatcher dispatcher,
			SelectionKey key) throws SystemException {
		listener.onChannelAcceptable(this, userObject);
	}

	public SelectableChannel getChannel() {
		return channel;
	}

	public boolean isRegistered() {
		return this.selectionKey != null;
	}

	/**
	 * Non-blocking mode is required before registering with a selector. wakeup is called first
	 * because register can block while another thread is in select on the same selector. The
	 * attachment is this channel, which lets the dispatcher route each key back here.
	 */
	public void register(AsyncChannelDispatcher dispatcher, int ops)
			throws SystemException {
		try {
			this.channel.configureBlocking(false);
			if (this.channel instanceof SocketChannel) {
				((SocketChannel) this.channel).socket().setSoTimeout(
						this.timeout);
			}
			synchronized (this.syncObj) {
				this.dispatcher = dispatcher;
				dispatcher.getSelector().wakeup();
				this.selectionKey = (SelectionKey) this.channel.register(
						dispatcher.getSelector(), ops, this);
			}
		} catch (ClosedChannelException e) {
			SystemException e1 = new SystemException(componentCode,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					16,
					"closed channel", e);
			e1.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint",
					ClientAgentErrorTypeEnum.SYSTEM_ERROR.getCode());
			throw e1;
		} catch (IOException e) {
			SystemException e1 = new SystemException(componentCode,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					16,
					"faield to configure non-blocking IO", e);
			e1.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint",
					ClientAgentErrorTypeEnum.SYSTEM_ERROR.getCode());
			throw e1;
		}
	}

	/**
	 * After this, dispatcher is null, so cancelAllPendingOutgoingData drops pending entries
	 * without calling their callbacks.
	 */
	public void unregister() {
		synchronized (this.syncObj) {
			if (this.selectionKey != null) {
				this.selectionKey.cancel();
			}
			this.selectionKey = null;
			this.dispatcher = null;
		}
	}

	/**
	 * Shuts down both directions and closes the socket, then the channel, ignoring errors at each
	 * step so all steps run. It then stops the connect timer and cancels queued sends.
	 */
	public void close() {
		if (this.channel instanceof SocketChannel) {
			try {
				((SocketChannel) this.channel).socket().shutdownInput();
			} catch (Throwable e) {
			}
			try {
				((SocketChannel) this.channel).socket().shutdownOutput();
			} catch (Throwable e) {
			}
			try {
				((SocketChannel) this.channel).socket().close();
			} catch (Throwable e) {
			}
		}
		try {
			this.channel.close();
		} catch (IOException e) {
		}
		synchronized (this.getSyncObject()) {
			if (this.connectTimer != null) {
				this.connectTimer.cancel();
				this.connectTimer = null;
			}
		}
		cancelAllPendingOutgoingData();
	}

	/**
	 * Takes a snapshot before clearing, so the callbacks delivered later on the dispatcher thread
	 * see exactly the entries that were removed.
	 */
	public void cancelAllPendingOutgoingData() {
		synchronized (this.syncObj) {
			List<OutgoingDataInfo> cancels = new ArrayList<OutgoingDataInfo>(
					this.outgoingQueue);
			this.outgoingQueue.clear();
			if(this.dispatcher != null) {
				this.dispatcher.asyncInvoke(this,
						methods[IDX_fireOutgoingDataCanceled], cancels);
			}
		}
	}

	/**
	 * Invoked reflectively by the dispatcher. Entries without a callback are skipped.
	 */
	public void fireOutgoingDataCanceled(List<OutgoingDataInfo> cancels) {
		for (OutgoingDataInfo c : cancels) {
			if (c.getCallback() != null) {
				c.getCallback().onOutgoingDataCanceled(this,
						c.getData().array(),
						c.getData().arrayOffset(), c.getData().limit(),
						c.getUserObject());
			}
		}
	}

	public Object getSyncObject() {
		return this.syncObj;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Runs on the timer thread. It removes the entry under the lock and leaves the callback to the
	 * dispatcher thread.
	 */
	private void onOutgoingDataTimeout(OutgoingDataInfo odi) {
		boolean removed = false;
		synchronized (this.syncObj) {
			// Searches by identity from the tail; an entry that already left the queue is not
			// found, so a send that completed or was cancelled never also reports a timeout.
			// The head entry may be partly written, so it is left in place to finish.
			for (int i = this.outgoingQueue.size(); i > 1; i--) {
				if (this.outgoingQueue.get(i - 1) == odi) {
					this.outgoingQueue.remove(i - 1);
					removed = true;
					break;
				}
			}
			if(removed) {
				if(this.dispatcher != null) {
					this.dispatcher.asyncInvoke(this,
							methods[IDX_fireOutgoingDataTimeout], odi);
				}
			}
		}
	}

	/**
	 * Invoked reflectively by the dispatcher. The callback is non-null because doAsyncSend arms a
	 * timer only for sends that have one.
	 */
	public void fireOutgoingDataTimeout(OutgoingDataInfo odi) {
		odi.getCallback().onOutgoingDataTimeout(this, odi.getData().array(),
				odi.getData().arrayOffset(), odi.getData().limit(),
				odi.getUserObject());
	}

	/**
	 * One task per send; it keeps a reference to its entry so the timeout can find that exact
	 * object in the queue.
	 */
	private class OutgoingTimerTask extends TimerTask {

		private OutgoingDataInfo odi;

		public OutgoingTimerTask(OutgoingDataInfo odi) {
			this.odi = odi;
		}

		@Override
		public void run() {
			onOutgoingDataTimeout(odi);
		}

	}

	public int getVerbose() {
		return verbose;
	}

	public void setVerbose(int verbose) {
		this.verbose = verbose;
	}

	public AsyncChannelDispatcher getDispatcher() {
		return this.dispatcher;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public SelectionKey getSelectionKey() {
		return selectionKey;
	}

	public int getComponentCode() {
		return this.componentCode;
	}

	public void setComponentCode(int componentCode) {
		this.componentCode = componentCode;
	}

}
