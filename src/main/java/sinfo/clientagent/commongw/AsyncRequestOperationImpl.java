/*
 * Carries one asynchronous request from submission to a reply-handler notification. asyncExecute
 * schedules a timeout task, then submits doRequest to the agent's outgoing pool, while cancel and
 * handleTimeout can end the operation from other threads. The pending, canceled and completed
 * flags change under the object's lock. Once cancel or the timeout has set completed, doRequest
 * drops its own result. Every outcome is delivered through agent.invokeCallbackOnMainThread or
 * directly through the matching fireReplyHandler method, chosen by invokeCallbackOnMainThread.
 */
package sinfo.clientagent.commongw;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.TimerTask;
import java.util.concurrent.Future;

import sinfo.clientagent.api.AbstractAsyncRequestOperation;
import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.MessageKindEnum;
import sinfo.clientagent.commongw.api.IoBlock;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.SystemUtil;

/**
 * 非同期リクエストの実装です。
 * 
 *
 */
public class AsyncRequestOperationImpl extends AbstractAsyncRequestOperation {
	/**
	 * 非同期タスク
	 */
	private Future<?> asyncTask;
	/**
	 * 入力ストリーム
	 */
	private InputStream is;
	/**
	 * 出力ストリーム
	 */
	private OutputStream os;
	/**
	 * タイムアウトチェック用のTimer
	 */
	private TimerTask timer;
	/**
	 * ClientAgentオブジェクト
	 */
	private CommonGwClientAgentImpl agent;
	
	/**
	 * 実機シミュレーションかどうか。trueの場合、例外発生時のコンポーネントコードを3とする。
	 */
	private boolean realSimulation;
	
	
	
	/**
	 * True, the constructor default, routes results through agent.invokeCallbackOnMainThread with
	 * a numeric kind. False calls the agent's fireReplyHandler methods on the current thread.
	 */
	private boolean invokeCallbackOnMainThread;

	/**
	 * キャンセルまたはタイムアウトが通知済みかどうか
	 */
	private boolean completed;


	public AsyncRequestOperationImpl(CommonGwClientAgentImpl agent,
			ClientAgentMessage request, AsyncReplyHandler replyHandler,
			Object userObject) {
		super(request, replyHandler, userObject);
		this.agent = agent;
		this.realSimulation = false;
		this.invokeCallbackOnMainThread = true;
	}


	public boolean isRealSimulation() {
		return realSimulation;
	}


	public void setRealSimulation(boolean realSimulation) {
		this.realSimulation = realSimulation;
	}
	
	
	public boolean isInvokeCallbackOnMainThread() {
		return invokeCallbackOnMainThread;
	}


	/**
	 * @param invokeCallbackOnMainThread 設定する invokeCallbackOnMainThread
	 */
	public void setInvokeCallbackOnMainThread(boolean invokeCallbackOnMainThread) {
		this.invokeCallbackOnMainThread = invokeCallbackOnMainThread;
	}


	public InputStream getIs() {
		return is;
	}


	public void setIs(InputStream is) {
		this.is = is;
	}


	public OutputStream getOs() {
		return os;
	}


	public void setOs(OutputStream os) {
		this.os = os;
	}


	/**
	 * Marks the operation canceled and completed under the lock, stops the timeout task and stops
	 * the worker with interruption allowed. The handler is notified after the lock is released, so
	 * handler code never runs while this object is locked. asyncTask is checked because it is null
	 * until asyncExecute has submitted the worker.
	 */
	@Override
	public void cancel() {
		agent.removeAsyncRequestInfo(this);
		synchronized (this) {
			pending = false;
			canceled = true;
			completed = true;
			timer.cancel();
			
			if(asyncTask != null){
				asyncTask.cancel(true);
			}
		}
		if(invokeCallbackOnMainThread){
			agent.invokeCallbackOnMainThread(5, replyHandler, request,
					userObject, this);
		} else {
			agent.fireReplyHandlerOnCanceled(replyHandler,
					request, userObject, this);
		}
	}

	/**
	 * Runs on the timer thread when the timeout elapses. Setting completed makes a still-running
	 * doRequest return without notifying, so the handler gets the timeout instead of a late reply.
	 */
	private void handleTimeout() {
		synchronized (this) {
			pending = false;
			completed = true;
			timer.cancel();
			if(asyncTask != null){
				asyncTask.cancel(true);
			}
			
		}
		agent.removeAsyncRequestInfo(this);
		if(invokeCallbackOnMainThread){
			agent.invokeCallbackOnMainThread(4,
				replyHandler, request, userObject, this);
		} else {
			agent.fireReplyHandlerOnTimeout(replyHandler,
					request, userObject, this);
		}
	}

	public void asyncExecute(final int timeout) {
		
		// The timer is created and scheduled before the worker is submitted, so timer is already
		// set when doRequest reaches timer.cancel().
		timer = new TimerTask() {
			
			@Override
			public void run() {
				handleTimeout();
			}
		};
		// schedule takes milliseconds, so a timeout of 30000 fires handleTimeout after 30 seconds;
		// the same value is passed on to internalRequest.
		SystemUtil.getTimerScheduler("requester.Timer").schedule(timer, timeout);		

		this.asyncTask = this.agent.getOutgoingPool().submit(new Runnable() {
			public void run() {
				doRequest(timeout);
			}
		});
	}
	
	private void doRequest(int timeout) {
		ClientAgentMessage reply = null;
		SystemException error = null;
		boolean isTimeout = false;
		try {
			IoBlock iob = agent.getMsgConverter().objectToRawMessage(
					this.request);
			String messageType = this.request.getHeader().getMessageTypeId();
			if (agent.getVerbose() > 2) {
				ClientAgentUtil.dumpMessage(this.request,
						MessageKindEnum.REQUEST.getName(), System.out);
			}
			ByteBuffer responseData = agent.internalRequest(messageType,
					iob.buf, iob.start, iob.len, timeout, this);
			// This message type skips decoding: the raw response buffer is stored unparsed as the
			// pdfRawData field of a newly built reply.
			if("login/GetAgreementDocumentPdf".equals(request.getHeader().getMessageTypeId())) {
				reply = new MappedMessage();
				reply.getHeader().setMessageKind(MessageKindEnum.REPLY);
				reply.getHeader().setMessageTypeId(
						this.request.getHeader().getMessageTypeId());
				reply.setFieldValue("pdfRawData", responseData);
			} else {
				ClientAgentMessage[] replies = new ClientAgentMessage[1];
				String replyStr;
				try {
					// Other replies read the buffer's remaining bytes from its array offset, build
					// a String with the platform charset, and URL-decode it as UTF-8.
					replyStr = URLDecoder.decode(new String(responseData
							.array(), responseData.arrayOffset(), responseData
							.remaining()), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw (SystemException) ClientAgentUtil
							.wrapException(e);
				}

				// The body must start with the 18-character prefix responseParameter=. It is
				// re-encoded as UTF-8 and parsed from byte 18, so a 25-byte string gives 7 bytes
				// of payload. Any other format throws IllegalStateException, which the Throwable
				// branch reports as an error.
				if (replyStr.startsWith("responseParameter=")) {
					byte[] replyData = replyStr.getBytes(Charset.forName("UTF-8"));
					agent.getMsgConverter().parseRawMessage(messageType,
							replyData, 18, replyData.length - 18, replies);
					reply = replies[0];
					reply.getHeader().setMessageKind(MessageKindEnum.REPLY);
				} else {
					throw new IllegalStateException("unexpected reply format");
				}
			}
			agent.preprocessReplyMessage(reply);
			if (agent.getVerbose() > 2) {
				ClientAgentUtil.dumpMessage(reply,
						MessageKindEnum.REPLY.getName(), System.out);
			}
		} catch (SystemException se) {
			error = se;
			// Counts as a timeout only when the cause is a SocketTimeoutException.
			isTimeout = (se.getCause() !=null && se.getCause() instanceof SocketTimeoutException);
			if (realSimulation) {
				error.setComponentCode(3);
			}
		} catch (Throwable tb) {
			// Any other throwable, including runtime errors and the format check above, is wrapped
			// with component code 3 or 1. An OutOfMemoryError also gets error code 29.
			if (realSimulation) {
				error = new SystemException(3,
						"jp.co.sinfo.java", -1, tb.getLocalizedMessage(), tb);
			} else {
				error = new SystemException(1,
						"jp.co.sinfo.java", -1, tb.getLocalizedMessage(), tb);
			}
			
			if(tb instanceof OutOfMemoryError) {
				error.setErrorCode(29);
			}
		} finally {
			// 通信完了なのでローカルのリクエスト情報を削除する。
			this.agent.removeAsyncRequestInfo(this);
		}
		// If cancel or handleTimeout already set completed, they have already notified the
		// handler, so this result is discarded.
		synchronized (this) {
			if (this.completed) {
				return;
			}
			this.pending = false;
			this.timer.cancel();
			

		}
		// 結果をリプライハンドラへ通知する。
		if(isTimeout){
			if(invokeCallbackOnMainThread){
				agent.invokeCallbackOnMainThread(4,
					replyHandler, request, userObject, this);
			} else {
				agent.fireReplyHandlerOnTimeout(replyHandler,
						request, userObject, this);
			}
		} else {
			if (error != null) {
				if(invokeCallbackOnMainThread){
					agent.invokeCallbackOnMainThread(6,
						replyHandler, error, userObject, this);
				} else {
					agent.fireReplyHandlerOnError(replyHandler,
							error, userObject, this);
				}
			} else {
				if(invokeCallbackOnMainThread){
					agent.invokeCallbackOnMainThread(3,
						replyHandler, reply, request, userObject, this);
				} else {
					agent.fireReplyHandlerOnReply(replyHandler, reply,
							request, userObject, this);
				}
			}
		}
	}
}
