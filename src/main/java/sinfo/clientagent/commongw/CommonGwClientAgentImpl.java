/*
 * Sends request messages to an HTTP service API and receives real-time notices through a
 * WebRichChannel, while per-product simulators run alongside. Each outgoing request first passes
 * through preprocessOutgoingMessage, which stamps the current login state into its header, and is
 * then registered and run as an AsyncRequestOperationImpl. internalRequest performs one HTTP
 * exchange and turns transport or status failures into SystemException. A successful login reply
 * is read by preprocessReplyMessage, which stores the account ids and starts the real channel.
 * Listener and reply-handler callbacks are looked up by index in a reflective Method table and
 * handed to the container's InvocationHandler. The running flag, the serial number, the account
 * ids and the pending request list are all guarded by syncObject.
 */
package sinfo.clientagent.commongw;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgentConfig;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorManager;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentListener;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentMessageHeader;
import sinfo.clientagent.api.ClientAgentNoticeMessageHandler;
import sinfo.clientagent.api.InvocationHandler;
import sinfo.clientagent.api.InvocationOriginator;
import sinfo.clientagent.api.LogoutRequiredClientAgentListener;
import sinfo.clientagent.api.MessageKindEnum;
import sinfo.clientagent.commongw.api.MessageConverter;
import sinfo.clientagent.impl.AbstractClientAgent;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StreamUtil;
import sinfo.common.util.StringUtil;
import sinfo.messagedef.FieldDef;

/**
 * クライアントに提供するアプリケーションインターフェース用classのひとつで、CommonGw環境でのClientAgentclassです。
 * 
 */
public class CommonGwClientAgentImpl extends AbstractClientAgent implements InvocationOriginator {
	/**
	 * Sizes the methods table; only indices 0 through 9 are filled, so the remaining slots stay
	 * null.
	 */
	private static final int CALLBACK_COUNT = 20;
	/**
	 * Each IDX_ constant is a slot in methods and is passed as methodIndex to
	 * invokeCallbackOnMainThread, which hands it back to invocationCompleted as pin. A new
	 * callback needs a fresh index below CALLBACK_COUNT and a matching lookup in
	 * initInvocationInfo.
	 */
	protected static final int IDX_fireOnError = 0;
	protected static final int IDX_fireOnStopped = 1;
	private static final int IDX_fireDispatchNoticeMessage = 2;
	protected static final int IDX_fireReplyHandlerOnReply = 3;
	protected static final int IDX_fireReplyHandlerOnTimeout = 4;
	protected static final int IDX_fireReplyHandlerOnCanceled = 5;
	protected static final int IDX_fireReplyHandlerOnError = 6;
	protected static final int IDX_handleClientAgentError = 7;
	protected static final int IDX_fireOnLogoutRequired = 8;

	protected static final int IDX_fireOnConnected = 9;

	/** メッセージコンバータです。 */
	private MessageConverter msgConverter;

	/** ログイン時に生成したリクエストの通番です。 */
	private String serialNo;

	/** 起動中か否かを表すフラグです。 */
	private boolean running;

	/**
	 * Set to the accountId from an OK login reply, cleared when a new login request is sent, and
	 * copied into every non-login request header.
	 */
	private String fxAccountId;

	/**
	 * Account id from the last OK login reply; it is null between sending a login request and
	 * receiving its OK reply.
	 */
	private String accountId;

	/**
	 * Login id echoed by the last OK login reply; it is null until then and is copied into every
	 * later request header.
	 */
	private String loginId;

	/** service API接続先のURL root部分です。 */
	private String serviceBaseUrl;

	/**
	 * Base URL for the real channel; it is reapplied on every first start in doStart and reread by
	 * fireConfigChanged.
	 */
	private String webRichBaseUrl;

	/** 共用の同期オブジェクトです。 */
	private Object syncObject = new Object();

	/**
	 * Real-time notice channel, created in the constructor with this agent attached. It is started
	 * only while running is true and a login request has given it a user id.
	 */
	private WebRichChannel realChannel;

	/** 詳細ログの必要度を表すフラグです。 */
	private int verbose = 0;

	/**
	 * Log level handed to realChannel; a value above zero also enables the "already running"
	 * message in doStart.
	 */
	private int realVerbose = 0;

	/** リアルサービスのデフォルトのシミュレーション更新間隔です。 */
	private int defaultRefreshInterval;

	/** 発行中のリクエストを表すObjectPoolです。 */
	private List<AsyncRequestOperation> asyncRequests = new ArrayList<AsyncRequestOperation>();

	/** 銘柄別のリアルサービスのシミュレーション更新間隔を格納する変数です。 */
	private Map<String, Integer> realSimulationRefreshIntervals;

	/** 現在有効な銘柄別のリアルサービスシミュレータです。 */
	private Map<String, RealSimulatorImpl> realSimulators;

	/**
	 * Reflective callback table indexed by the IDX_ constants, filled once by initInvocationInfo.
	 */
	private Method[] methods;

	/**
	 * Taken from ClientAgentContainer during initialize unless setErrorManager supplied one
	 * earlier. internalRequest clears network failures through it, so it must be set before any
	 * request succeeds.
	 */
	private ClientAgentErrorManager errorManager;

	private ExecutorService outgoingPool;

	private boolean ignoreCertError;

	/**
	 * コンストラクター
	 */
	public CommonGwClientAgentImpl() {
		// The callback table is built first, so it is complete before any other member of the
		// agent is set up.
		initInvocationInfo();
		msgConverter = new CommonGwMessageConverter();
		realSimulators = new HashMap<String, RealSimulatorImpl>();
		realSimulationRefreshIntervals = new HashMap<String, Integer>();
		// Fixed pool of seven threads, exposed to callers through getOutgoingPool.
		outgoingPool = Executors.newFixedThreadPool(7);
		running = false;
		realChannel = new WebRichChannel();
		realChannel.setAgent(this);
	}

	/**
	 * コールバックを保持する枠組みを初期化する。
	 */
	private void initInvocationInfo() {
		methods = new Method[CALLBACK_COUNT];
		// getClass returns the runtime class, so getMethod also resolves public overrides in
		// subclasses. Every callback must be public and take exactly the listed parameter types.
		Class<?> cla = this.getClass();
		try {
			Method methodfireOnError = cla.getMethod("fireOnError", SystemException.class);
			methods[IDX_fireOnError] = methodfireOnError;

			Method methodfireOnStopped = cla.getMethod("fireOnStopped", SystemException.class);
			methods[IDX_fireOnStopped] = methodfireOnStopped;

			Method methoddispatchNoticeMessage = cla.getMethod("fireDispatchNoticeMessage", ClientAgentMessage.class);
			methods[IDX_fireDispatchNoticeMessage] = methoddispatchNoticeMessage;

			Method methodreplyHandlerOnReply = cla.getMethod("fireReplyHandlerOnReply", AsyncReplyHandler.class, ClientAgentMessage.class,
					ClientAgentMessage.class, Object.class, AsyncRequestOperation.class);
			methods[IDX_fireReplyHandlerOnReply] = methodreplyHandlerOnReply;

			Method methodreplyHandlerOnTimeout = cla.getMethod("fireReplyHandlerOnTimeout", AsyncReplyHandler.class, ClientAgentMessage.class,
					Object.class, AsyncRequestOperation.class);
			methods[IDX_fireReplyHandlerOnTimeout] = methodreplyHandlerOnTimeout;

			Method methodreplyHandlerOnCanceled = cla.getMethod("fireReplyHandlerOnCanceled", AsyncReplyHandler.class, ClientAgentMessage.class,
					Object.class, AsyncRequestOperation.class);
			methods[IDX_fireReplyHandlerOnCanceled] = methodreplyHandlerOnCanceled;

			Method methodreplyHandlerOnError = cla.getMethod("fireReplyHandlerOnError", AsyncReplyHandler.class, SystemException.class,
					Object.class, AsyncRequestOperation.class);
			methods[IDX_fireReplyHandlerOnError] = methodreplyHandlerOnError;

			Method methodfireOnLogoutRequired = cla.getMethod("fireOnLogoutRequired", SystemException.class);
			methods[IDX_fireOnLogoutRequired] = methodfireOnLogoutRequired;

			Method methodHandleClientAgentError = cla.getMethod("handleClientAgentError", SystemException.class);
			methods[IDX_handleClientAgentError] = methodHandleClientAgentError;

			// fireOnConnected takes no parameters, so
			// invokeCallbackOnMainThread(IDX_fireOnConnected) is called with an empty args array.
			Method methodfireOnConnected = cla.getMethod("fireOnConnected");
			methods[IDX_fireOnConnected] = methodfireOnConnected;

		} catch (SecurityException e) {
			// A callback that cannot be found or accessed prints its stack trace and ends the JVM
			// with status 1.
			e.printStackTrace();
			System.exit(1);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	@Override
	public String createSubjectCode(String messageType, String afterClientSubjectCode) {
		StringBuilder bufSubjectCode = new StringBuilder();
		bufSubjectCode.append(messageType);
		if (afterClientSubjectCode != null && afterClientSubjectCode.length() != 0) {
			bufSubjectCode.append(".");
			bufSubjectCode.append(afterClientSubjectCode);
		}

		return bufSubjectCode.toString();
	}

	@Override
	public void initialize(ClientAgentConfig clientAgentConfig) throws SystemException {
		super.initialize(clientAgentConfig);
		// An error manager injected through setErrorManager before initialize is kept; the
		// container's manager is used only when the field is still null.
		if (errorManager == null) {
			errorManager = ClientAgentContainer.getInstance().getErrorManager();
		}
		// Integer.parseInt throws NumberFormatException for a missing or non-numeric value. This
		// makes clientAgent_verbose, real_service_verbose, request_timeout, real_service_timeout
		// and real_service_max_retry_count required properties.
		verbose = Integer.parseInt(clientAgentConfig.getProperty("clientAgent_verbose"));
		realVerbose = Integer.parseInt(clientAgentConfig.getProperty("real_service_verbose"));
		realChannel.setVerbose(realVerbose);

		String strIgnoreCertError = clientAgentConfig.getProperty("ignore_cert_verification_error");
		ignoreCertError = CommonGwClientAgentUtil.parseBooleanValue(strIgnoreCertError);

		if (ignoreCertError) {
			HttpsURLConnection.setDefaultSSLSocketFactory(CommonGwClientAgentUtil.initSslContextWithoutCertificateVerification()
					.getSocketFactory());
			HostnameVerifier allHostsValid = new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					return true;
				}
			};
			HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
			HttpsURLConnection.setFollowRedirects(true);
		}

		serviceBaseUrl = clientAgentConfig.getProperty("service_base_url");
		webRichBaseUrl = clientAgentConfig.getProperty("webrich_service_url");
		realChannel.setBaseUrl(webRichBaseUrl);

		String strRequestTimeout = clientAgentConfig.getProperty("request_timeout");
		// request_timeout is stored in the inherited timeout field.
		timeout = Integer.parseInt(strRequestTimeout);

		String strRealServiceTimeout = clientAgentConfig.getProperty("real_service_timeout");
		realChannel.setTimeout(Integer.parseInt(strRealServiceTimeout));

		String strWebRichChannelTimeout = clientAgentConfig.getProperty("real_channel_lifetime");
		if (strWebRichChannelTimeout != null) {
			realChannel.setTimeout(Integer.parseInt(strWebRichChannelTimeout));
		}

		String strRealServiceMaxRetryCount = clientAgentConfig.getProperty("real_service_max_retry_count");
		realChannel.setMaxRetryCount(Integer.parseInt(strRealServiceMaxRetryCount));

		String userAgentName = clientAgentConfig.getProperty("user_agent_name");
		realChannel.setUserAgent(userAgentName);

		// default_refresh_interval is optional. When it is absent or empty, defaultRefreshInterval
		// keeps its current value, which is 0 on the first call.
		String strDefaultRefreshInterval = clientAgentConfig.getProperty("default_refresh_interval");
		if (!StringUtil.isEmptyIgnoreNull(strDefaultRefreshInterval)) {
			defaultRefreshInterval = Integer.parseInt(strDefaultRefreshInterval);
		}

		// Every property named refresh_interval@<code> sets the interval for that product code.
		// Values below 1 fall back to the default, so refresh_interval@A01=0 with a default of 5
		// stores 5 for A01.
		for (String propName : clientAgentConfig.allProperties().keySet()) {
			if (propName.startsWith("refresh_interval@")) {
				String productCode = propName.substring("refresh_interval@".length());
				String strRefreshInterval = clientAgentConfig.getProperty(propName);
				int iRefreshInterval = Integer.valueOf(strRefreshInterval);
				if (iRefreshInterval < 1) {
					iRefreshInterval = defaultRefreshInterval;
				}

				realSimulationRefreshIntervals.put(productCode, iRefreshInterval);
			}
		}

		List<String> rateItemList = new ArrayList<String>();
		// The field names of the "price" message definition become the rate item list. The cast
		// requires msgConverter to still be a CommonGwMessageConverter at this point.
		for (FieldDef field : ((CommonGwMessageConverter) msgConverter).getMsgMan().getMessageDefByName("price").getFieldDefList()) {
			rateItemList.add(field.getName());
		}
		realChannel.setRateItemList(rateItemList);

		List<String> tradePriceItemList = new ArrayList<String>();
		// The field names of the "tradeprice" message definition become the trade price item list,
		// using the same cast as above.
		for (FieldDef field : ((CommonGwMessageConverter) msgConverter).getMsgMan().getMessageDefByName("tradeprice").getFieldDefList()) {
			tradePriceItemList.add(field.getName());
		}
		realChannel.setTradePriceItemList(tradePriceItemList);
	}

	/**
	 * Rereads the configuration and resets only the simulators whose interval actually changed.
	 * Unlike initialize, per-product values below 1 are stored as they are rather than replaced by
	 * the default.
	 */
	public void fireConfigChanged() {
		// Both values start at the current default; the new one differs only when a non-empty
		// default_refresh_interval property is present.
		int oldDefaultRefreshInterval = defaultRefreshInterval;
		int newDefaultRefreshInterval = defaultRefreshInterval;
		String strDefaultRefreshInterval = getProperty("default_refresh_interval");
		if (!StringUtil.isEmptyIgnoreNull(strDefaultRefreshInterval)) {
			newDefaultRefreshInterval = Integer.parseInt(strDefaultRefreshInterval);
			defaultRefreshInterval = newDefaultRefreshInterval;
		}

		String realChannelLaifeTime = config.getProperty("real_channel_lifetime");
		if (realChannelLaifeTime != null) {
			realChannel.setTimeout(Integer.parseInt(realChannelLaifeTime));
		}

		serviceBaseUrl = getProperty("service_base_url");
		webRichBaseUrl = getProperty("webrich_service_url");
		realChannel.setBaseUrl(webRichBaseUrl);

		// Collects only product codes whose interval is new or changed. For example, stored 5 with
		// property 5 is skipped, while stored 5 with property 3 adds A01 with 3.
		Map<String, Integer> newRefreshIntervalsMap = new HashMap<String, Integer>();

		for (String propName : allProperties().keySet()) {
			if (propName.startsWith("refresh_interval@")) {
				String productCode = propName.substring("refresh_interval@".length());
				String strRefreshInterval = getProperty(propName);
				int iRefreshInterval = Integer.valueOf(strRefreshInterval);
				Integer oldInterval = realSimulationRefreshIntervals.get(productCode);
				if (oldInterval != null) {
					int oldIntervalVal = oldInterval.intValue();
					if (oldIntervalVal != iRefreshInterval) {
						newRefreshIntervalsMap.put(productCode, Integer.valueOf(iRefreshInterval));
					}
				} else {
					newRefreshIntervalsMap.put(productCode, Integer.valueOf(iRefreshInterval));
				}

				// The stored map is updated for every configured product, changed or not. Entries
				// whose property has disappeared are left in place.
				realSimulationRefreshIntervals.put(productCode, Integer.valueOf(iRefreshInterval));
			}
		}

		// A simulator without its own interval follows the default and is reset only when the
		// default changed. A simulator with its own interval is reset only when that interval is
		// in newRefreshIntervalsMap.
		for (Map.Entry<String, RealSimulatorImpl> entry : realSimulators.entrySet()) {
			String productCode = entry.getKey();
			RealSimulatorImpl realSimulator = entry.getValue();

			if (!realSimulationRefreshIntervals.containsKey(productCode)) {
				if (newDefaultRefreshInterval != oldDefaultRefreshInterval) {
					realSimulator.resetRefreshInterval(newDefaultRefreshInterval);
				}
			} else {
				if (newRefreshIntervalsMap.containsKey(productCode)) {
					realSimulator.resetRefreshInterval(newRefreshIntervalsMap.get(productCode));
				}
			}
		}
	}

	public void asyncStart() {
		// Runs the whole start sequence on the calling thread.
		doStart();
	}

	private void startRealSimulators() {
		for (Map.Entry<String, RealSimulatorImpl> entry : realSimulators.entrySet()) {
			entry.getValue().start();
		}
	}

	private void stopRealSimulators() {
		for (Map.Entry<String, RealSimulatorImpl> entry : realSimulators.entrySet()) {
			entry.getValue().stop();
		}
	}

	public void doStart() {
		// Simulators are started outside the lock on every call, including calls made while the
		// agent is already running.
		startRealSimulators();

		// ログイン済みであればリアルチャネルも起動する
		synchronized (syncObject) {
			// A first start clears network and system errors for all components before setting
			// running. A repeated start changes nothing and only logs when verbose.
			if (!running) {
				if (errorManager != null) {
					errorManager.clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
					errorManager.clearErrorForAllComponents(ClientAgentErrorTypeEnum.SYSTEM_ERROR);
				}

				running = true;

				// The channel starts here only if a login request has already set a user id.
				// Otherwise preprocessReplyMessage starts it after an OK login reply.
				if (realChannel.getUserId() != null) {
					realChannel.setBaseUrl(webRichBaseUrl);
					realChannel.start();
				}

			} else {
				if (verbose > 0 || realVerbose > 0) {
					StringBuilder sbLog = new StringBuilder();
					sbLog.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("]");
					sbLog.append("[thr ").append(Thread.currentThread().getName()).append("]");
					sbLog.append("ignored client agent start: already running");
					System.err.println(sbLog);
				}
			}
		}
	}

	public void asyncLogin() {
		throw new UnsupportedOperationException("asyncLogin is not supported");
	}

	public void stop() {
		// Simulators stop outside the lock. running and the channel are then changed under
		// syncObject, so they cannot interleave with the running check in preprocessReplyMessage.
		stopRealSimulators();

		synchronized (syncObject) {
			running = false;
			realChannel.stop();
		}
	}

	public void doLogout() {
		throw new UnsupportedOperationException("doLogout is not supported");
	}

	@Override
	public void send(ClientAgentMessage msg) throws SystemException {
		throw new UnsupportedOperationException("send(ClientAgentMessage) is not supported");
	}

	@Override
	public ClientAgentMessage request(ClientAgentMessage req, int timeoutInSeconds) throws SystemException {
		// Builds a blocking request on top of the async path. The false flag keeps callbacks off
		// the main thread, so this thread can wait for the handler.
		ReplyHandlerForSyncRequest replyHandler = new ReplyHandlerForSyncRequest();
		// convert to milliseconds
		internalAsyncRequest(req, timeoutInSeconds * 1000, replyHandler, null, false);

		synchronized (replyHandler) {
			// The 5-second wait rechecks isPending even if a notification is missed. Interrupts
			// are swallowed, so the loop ends only when the handler is no longer pending.
			while (replyHandler.isPending()) {
				try {
					replyHandler.wait(5000);
				} catch (InterruptedException ie) {
					continue;
				}
			}
		}

		// Errors are rethrown to the caller. A timeout does not throw; it is only logged when
		// verbose and then getReply is returned as is.
		if (replyHandler.getException() != null) {
			throw replyHandler.getException();
		}

		if (replyHandler.isRequestTimeout() && verbose > 0) {
			String strFormat = "[%s][ERROR]request %s(%s) timeout";
			String timeStr = DateTimeUtil.formatDisplayDateTime(DateTimeUtil.currentTimeMiliSec());
			String requestId = req.getHeader().getRequestId();
			String messageTypeId = req.getHeader().getMessageTypeId();
			String log = String.format(strFormat, timeStr, requestId, messageTypeId);
			System.out.println(log);
		}

		return replyHandler.getReply();
	}

	@Override
	public AsyncRequestOperation asyncRequest(ClientAgentMessage req, int timeoutInSeconds, AsyncReplyHandler replyHandler, Object userContext) {
		// Seconds become milliseconds, so 30 becomes 30000. Values above 2147483 seconds overflow
		// int.
		return internalAsyncRequest(req, timeoutInSeconds * 1000, // convert
																	// to
																	// milliseconds
				replyHandler, userContext, true);
	}

	protected AsyncRequestOperation internalAsyncRequest(ClientAgentMessage req, int timeoutInMSeconds, AsyncReplyHandler replyHandler,
			Object userContext, boolean doInvokeCallbackOnMainThread) {
		AsyncRequestOperationImpl asyncOp = new AsyncRequestOperationImpl(this, req, replyHandler, userContext);

		asyncOp.setInvokeCallbackOnMainThread(doInvokeCallbackOnMainThread);

		// Headers are stamped before the operation is registered and run, so the request leaves
		// with the current serial number and account ids.
		preprocessOutgoingMessage(req);

		synchronized (getSyncObject()) {
			// Registered under the shared lock; removeAsyncRequestInfo removes the entry under the
			// same lock.
			asyncRequests.add(asyncOp);
		}
		asyncOp.asyncExecute(timeoutInMSeconds);

		return asyncOp;
	}

	/**
	 *
	 * 指定された種別のリアルサービスのsubscriptionを解除します。
	 *
	 * {@inheritDoc}
	 *
	 * @see sinfo.clientagent.impl.AbstractClientAgent#unsubscribe(java.lang.String, java.lang.String)
	 */
	@Override
	public void unsubscribe(String messageType, String productCode) {
		// Reads the subscription count for the subject under the lock. A count of exactly 0 leads
		// to doUnsubscribe, which runs outside the lock. A negative count is logged as an error,
		// and a positive count leaves the channel subscription untouched.
		String subjectCode = createSubjectCode(messageType, productCode);
		boolean doRealUnsubscribe = false;
		synchronized (getSyncObject()) {
			SubscriptionInfo subsc = subscriptions.get(subjectCode);
			if (subsc != null) {
				if (subsc.getCount() == 0) {
					doRealUnsubscribe = true;
				} else if (subsc.getCount() < 0) {
					System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("]");
					System.err.append("[ERROR]unexpected unsubscribe for <").append(subjectCode).append(">");
					System.err.append(": already unsubscribed, current subscription count is ");
					System.err.append(String.valueOf(subsc.getCount())).println();
				}
			}
		}
		if (doRealUnsubscribe) {
			doUnsubscribe(messageType, productCode);
		}
	}

	@Override
	protected void doSubscribe(String messageType, String afterClientSubjectCode) {
		// Subscriptions are keyed on the real channel by the joined subject code, such as
		// "price.A01".
		String subjectCode = createSubjectCode(messageType, afterClientSubjectCode);
		realChannel.subscribe(subjectCode);
		if (verbose > 0) {
			System.out.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("]");
			System.out.append("created subscription for ").append(subjectCode).println();
		}
	}

	@Override
	protected void doUnsubscribe(String messageType, String afterClientSubjectCode) {
		String subjectCode = createSubjectCode(messageType, afterClientSubjectCode);
		realChannel.unsubscribe(subjectCode);
		if (verbose > 0) {
			System.out.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("]");
			System.out.append("removed subscription for ").append(subjectCode).println();
		}
	}

	/**
	 * Prints the stack trace when verbose, then reports the error to every listener.
	 */
	public void handleClientAgentError(SystemException exception) {
		if (verbose > 0) {
			exception.printStackTrace();
		}

		fireOnError(exception);
	}

	public void fireOnError(SystemException exception) {
		for (ClientAgentListener listener : getClientAgentListeners()) {
			listener.onError(this, exception);
		}
	}

	/**
	 * onConnectedコールバックをメインスレッド上で発行します。
	 */
	public void fireOnConnected() {
		// rebuild subscriptions
		for (Map.Entry<String, SubscriptionInfo> entry : subscriptions.entrySet()) {
			SubscriptionInfo subscription = entry.getValue();
			// After each connection, every subject with a positive count is subscribed again
			// before listeners receive onConnected.
			if (subscription.getCount() > 0) {
				doSubscribe(subscription.getType(), subscription.getAdditionalData());
			}
		}

		for (ClientAgentListener listener : getClientAgentListeners()) {
			listener.onConnected(this);
		}
	}

	public void fireOnStopped(SystemException cause) {
		for (ClientAgentListener listener : getClientAgentListeners()) {
			listener.onStopped(this, cause);
		}
	}

	public void fireDispatchNoticeMessage(ClientAgentMessage notice) {
		dispatchNoticeMessage(notice);
	}

	public void fireReplyHandlerOnReply(AsyncReplyHandler replyHandler, ClientAgentMessage reply, ClientAgentMessage request, Object userContext,
			AsyncRequestOperation asyncOperation) {
		// Only the first of reply, timeout, error or cancel fires for an operation, tracked by the
		// fired flag. Unlike the other outcomes, reply does not notify syncObject.
		if (!asyncOperation.isCanceled() && !asyncOperation.isFired()) {
			asyncOperation.setFired(true);
			replyHandler.onReply(reply, request, userContext);
		}
	}

	public void fireReplyHandlerOnTimeout(AsyncReplyHandler replyHandler, ClientAgentMessage request, Object userContext,
			AsyncRequestOperation asyncOperation) {
		if (!asyncOperation.isCanceled() && !asyncOperation.isFired()) {
			asyncOperation.setFired(true);
			// Wakes every thread waiting on the shared lock before the handler runs.
			synchronized (getSyncObject()) {
				getSyncObject().notifyAll();
			}
			replyHandler.onTimeout(request, userContext);
		}
	}

	public void fireReplyHandlerOnCanceled(AsyncReplyHandler replyHandler, ClientAgentMessage request, Object userContext,
			AsyncRequestOperation asyncOperation) {
		// Cancellation skips the isCanceled check, so it fires even though the operation is
		// already marked canceled.
		if (!asyncOperation.isFired()) {
			asyncOperation.setFired(true);
			synchronized (getSyncObject()) {
				getSyncObject().notifyAll();
			}
			replyHandler.onCanceled(request, userContext);
		}
	}

	public void fireReplyHandlerOnError(AsyncReplyHandler replyHandler, SystemException exception, Object userContext,
			AsyncRequestOperation asyncOperation) {
		if (!asyncOperation.isCanceled() && !asyncOperation.isFired()) {
			asyncOperation.setFired(true);
			synchronized (getSyncObject()) {
				getSyncObject().notifyAll();
			}
			replyHandler.onError(exception, userContext);
		}
	}

	public void fireOnLogoutRequired(SystemException cause) {
		for (ClientAgentListener listener : getClientAgentListeners()) {
			// Only listeners that implement LogoutRequiredClientAgentListener are told; all others
			// are skipped.
			if (listener instanceof LogoutRequiredClientAgentListener) {
				((LogoutRequiredClientAgentListener) listener).onLogoutRequired(this, cause);
			}
		}
	}

	/**
	 * 指定されたコールバック操作をメインスレッド上で発行します。
	 * 
	 * @param methodIndex
	 * @param args
	 */
	protected void invokeCallbackOnMainThread(int methodIndex, Object... args) {
		// The boxed methodIndex is the pin that invocationCompleted receives back, and this agent
		// is both the originator and the target.
		InvocationHandler invoker = ClientAgentContainer.getInstance().getInvocationHandler();
		Method method = methods[methodIndex];
		invoker.invoke(this, methodIndex, this, method, args);
	}

	public void invocationCompleted(InvocationHandler handler, Object pin, Object pout, Throwable exception, Object target, Object... args) {
		if (exception != null) {
			// pin is always the Integer index that invokeCallbackOnMainThread passed in.
			int methodIndex = ((Integer) pin).intValue();
			if (verbose > 0) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(DateTimeUtil.currentTimeMiliSec())).append("]");
				System.err.append("clientAgent failed to invoke callback ").append(String.valueOf(methodIndex)).println();
				exception.printStackTrace();
			}

			// A failure inside fireOnError is not reported again, which avoids a loop. A component
			// code of 0 becomes 1, and exceptions of other types are wrapped and given code 1.
			if (methodIndex != IDX_fireOnError) {
				if (exception instanceof SystemException) {
					SystemException se = (SystemException) exception;
					if (se.getComponentCode() == 0) {
						se.setComponentCode(1);
					}
					fireOnError(se);
				} else {
					SystemException se = ClientAgentUtil.wrapException(exception);
					se.setComponentCode(1);
					fireOnError(se);
				}
			}
		}
	}

	public void dispatchNoticeMessage(ClientAgentMessage notice) {
		// Handlers are called in this order: those for the notice's realkey, then those with a
		// null key, then those with key "*" for the type, and last those for "*","*". A handler
		// registered under more than one of these receives the notice more than once.
		String messageTypeId = notice.getHeader().getMessageTypeId();
		String correlationKey = null;
		// The realkey lookup runs only when the header carries the field and its value is
		// non-empty.
		if (notice.getHeader().hasField("<realkey>")) {
			correlationKey = (String) notice.getHeader().getFieldValue("<realkey>");
		}
		if (correlationKey != null && correlationKey.length() > 0) {
			for (ClientAgentNoticeMessageHandler handler : getMessageHandlers(messageTypeId, correlationKey)) {
				handler.onNoticeMessage(notice);
			}
		}

		for (ClientAgentNoticeMessageHandler handler : getMessageHandlers(messageTypeId, null)) {
			handler.onNoticeMessage(notice);
		}

		for (ClientAgentNoticeMessageHandler handler : getMessageHandlers(messageTypeId, "*")) {
			handler.onNoticeMessage(notice);
		}

		for (ClientAgentNoticeMessageHandler handler : getMessageHandlers("*", "*")) {
			handler.onNoticeMessage(notice);
		}
	}

	public int getVerbose() {
		return verbose;
	}

	public void setVerbose(int verbose) {
		this.verbose = verbose;
	}

	/**
	 * realServiceのverboseレベルを取得します。
	 * 
	 * @return realServiceのverboseレベル
	 */
	public int getRealVerbose() {
		return realVerbose;
	}

	/**
	 * realServiceのverboseレベルを設定します。
	 * 
	 * @param realVerbose
	 *            realServiceのverboseレベル
	 */
	public void setRealVerbose(int realVerbose) {
		this.realVerbose = realVerbose;
	}

	public ExecutorService getOutgoingPool() {
		return outgoingPool;
	}

	public MessageConverter getMsgConverter() {
		return msgConverter;
	}

	public void setMsgConverter(MessageConverter msgConverter) {
		this.msgConverter = msgConverter;
	}

	public Object getSyncObject() {
		return syncObject;
	}

	protected void removeAsyncRequestInfo(AsyncRequestOperation asyncOp) {
		synchronized (getSyncObject()) {
			asyncRequests.remove(asyncOp);
		}
	}

	/**
	 * HTTPステータスが200以外の場合、SystemExceptionを送出します。
	 * 
	 * @param connection
	 * @param componentCode
	 * @throws SystemException
	 */
	private void checkHttpStatusError(HttpURLConnection connection, int componentCode) throws SystemException {
		// statusCode stays 0 only when getResponseCode throws, and that path exits through the
		// catch.
		int statusCode = 0;
		try {
			statusCode = connection.getResponseCode();
		} catch (IOException e) {
			if (verbose >= 1) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}

			// A failure to read the status becomes error code 1000 for the given component.
			throw new SystemException(componentCode, "jp.co.sinfo.ClientAgent.ErrorDomain", 1000, e.getLocalizedMessage(), e);
		}

		// Only 200 counts as success. Every other code, including 204, becomes error code 3, with
		// the code stored as statusCode user info.
		if (statusCode == HttpURLConnection.HTTP_OK/**
		 * 200
		 */
		) {
			return;

		} else {
			String errMsg = String.format("failed to request %s, statusCode=%d", connection.getURL(), statusCode);
			SystemException exception = new SystemException(componentCode, "jp.co.sinfo.ClientAgent.ErrorDomain", 3, errMsg, null);

			exception.setUserInfo("statusCode", String.valueOf(statusCode));

			// A 3xx response is hinted as a system error and keeps its location header when
			// present. Any other status, for example 404 or 500, is hinted as a network failure.
			if (statusCode >= 300/**
			 * multi-choice
			 */
			&& statusCode < 400) {
				String redirectLocation = connection.getHeaderField("location");
				exception.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", ClientAgentErrorTypeEnum.SYSTEM_ERROR.getCode());
				if (redirectLocation != null) {
					exception.setUserInfo("redirect-location", redirectLocation);
				}
			} else {
				exception.setUserInfo("jp.co.sinfo.ClientAgent.ErrorTypeHint", ClientAgentErrorTypeEnum.NETWORK_FAILURE.getCode());
			}
			throw exception;
		}

	}

	/**
	 * service APIにHTTPリクエストを送信し、レスポンスを取得します。
	 * 
	 * @param subPath
	 * @param requestData
	 * @param offset
	 * @param length
	 * @param timeout
	 * @param op
	 * @return ByteBuffer responseData
	 * @throws SystemException
	 */
	protected ByteBuffer internalRequest(String subPath, byte[] requestData, int offset, int length, int timeout,
			AsyncRequestOperationImpl op)

			throws SystemException {

		String userAgentName = getProperty("user_agent_name");
		// Each call opens a new connection to serviceBaseUrl plus subPath, sending the
		// user_agent_name property.
		URLConnection connection = CommonGwClientAgentUtil.createApiConnection(serviceBaseUrl, subPath, timeout, userAgentName);

		// 1: 通常のリクエスト, 3: リアルサービスのシミュレーション
		int componentCode = 1;

		// Simulation operations report under component 3; all other requests, including those
		// without an op, report under component 1.
		if (op != null && op.isRealSimulation()) {

			componentCode = 3;
		}

		// Level 4 dumps normal requests only, while level 5 also dumps simulation requests; the
		// same rule applies to the response dump.
		if (verbose >= 5 || (componentCode != 3 && verbose >= 4)) {
			ClientAgentUtil.dumpRequestInfo(subPath, connection, requestData, offset, length);
		}

		OutputStream os = null;
		InputStream is = null;
		try {
			os = connection.getOutputStream();

			if (op != null) {
				// The operation is given the output stream before the request bytes are written.
				op.setOs(os);
			}

			os.write(requestData, offset, length);

		} catch (IOException e) {
			if (verbose >= 1) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}

			throw new SystemException(componentCode, "jp.co.sinfo.ClientAgent.ErrorDomain", 1000, e.getLocalizedMessage(), e);
		}

		ByteBuffer responseData = null;

		try {
			is = connection.getInputStream();

			if (op != null) {
				op.setIs(is);
			}

			responseData = StreamUtil.readStreamDataUntillEOF(is, 8192);

			if (verbose >= 5 || (componentCode != 3 && verbose >= 4)) {
				ClientAgentUtil.dumpResponseInfo(subPath, connection, responseData.array(), responseData.arrayOffset(), responseData.remaining());
			}
		} catch (IOException e) {
			if (verbose >= 1) {
				System.err.append("[").append(DateTimeUtil.formatDisplayDateTime(System.currentTimeMillis())).append("]");
				System.err.println(ClientAgentUtil.getStatckTraceString(e));
			}

			throw new SystemException(componentCode, "jp.co.sinfo.ClientAgent.ErrorDomain", 1000, e.getLocalizedMessage(), e);
		} finally {
			// Runs in finally, so a non-200 status is reported even when reading failed. An
			// exception thrown here replaces the one raised by the catch block.
			checkHttpStatusError((HttpURLConnection) connection, componentCode);

			StreamUtil.safeCloseStream(os);
			StreamUtil.safeCloseStream(is);
		}

		// Network failures for this component are cleared only after a 200 response has been read
		// fully.
		errorManager.clearErrorOfType(ClientAgentErrorTypeEnum.NETWORK_FAILURE, componentCode);

		return responseData;
	}

	private void preprocessOutgoingMessage(ClientAgentMessage message) {
		ClientAgentMessageHeader header = message.getHeader();
		// Every outgoing message is marked as a request.
		header.setMessageKind(MessageKindEnum.REQUEST);

		// A login request gets a fresh serial number built from loginId and the current time. The
		// stored ids are cleared so that no later request carries the previous account.
		if ("login/Login".equals(header.getMessageTypeId())) {
			String loginId = (String) (message.getFieldValue("loginId"));
			String newSerialNo = CommonGwClientAgentUtil.generateSerialNo(loginId, DateTimeUtil.currentTimeMiliSec());

			synchronized (getSyncObject()) {
				serialNo = newSerialNo;
				fxAccountId = null;
				accountId = null;
				this.loginId = null;
			}
			header.setFieldValue("serialNo", newSerialNo);
			String requestTime = DateTimeUtil.formatFullDateTime(DateTimeUtil.currentTimeMiliSec());
			header.setFieldValue("requestDateTime", requestTime);

			// Login credentials go to the real channel; the non-null user id then lets doStart
			// start the channel.
			realChannel.setUserId(loginId);
			String password = (String) (message.getFieldValue("password"));
			realChannel.setPassword(password);

		} else {
			String requestTime = DateTimeUtil.formatFullDateTime(DateTimeUtil.currentTimeMiliSec());
			// All five header values are read under one lock, so they belong to the same login.
			// Before the first login they are all null.
			synchronized (getSyncObject()) {
				header.setFieldValue("requestDateTime", requestTime);
				header.setFieldValue("serialNo", serialNo);
				header.setFieldValue("fxAccountId", fxAccountId);
				header.setFieldValue("accountId", accountId);
				header.setFieldValue("loginId", loginId);
			}
		}
	}

	protected void preprocessReplyMessage(ClientAgentMessage message) {
		ClientAgentMessageHeader header = message.getHeader();
		// Only an OK login reply changes state; fxAccountId and accountId both take the reply's
		// accountId.
		if ("login/Login".equals(header.getMessageTypeId())) {
			String status = (String) header.getFieldValue("status");
			if ("OK".equals(status)) {
				String accountId = (String) (message.getFieldValue("accountId"));
				String loginId = (String) (message.getFieldValue("loginId"));
				synchronized (getSyncObject()) {
					this.accountId = accountId;
					this.loginId = loginId;
					fxAccountId = accountId;

					// The channel starts only while running; if the agent is stopped, the next
					// doStart starts it because the user id is already set.
					if (running) {
						realChannel.start();
					}
				}
			}
		}
	}

	protected void handleRealServiceConnected() {
		// Four fixed subjects are subscribed first. The fireOnConnected callback then
		// re-subscribes every counted subject and tells listeners.
		realChannel.subscribe("order");
		realChannel.subscribe("execution");
		realChannel.subscribe("notification");
		realChannel.subscribe("reloadContract");
		invokeCallbackOnMainThread(IDX_fireOnConnected);
	}

	protected void handleRealServiceStopped(SystemException exception) {
		synchronized (syncObject) {
			// Clearing running lets the next doStart perform a full start again. fireOnError
			// precedes fireOnStopped when there is a cause, and a normal stop passes a null cause.
			running = false;
		}
		if (exception != null) {
			invokeCallbackOnMainThread(IDX_fireOnError, exception);
		}
		invokeCallbackOnMainThread(IDX_fireOnStopped, exception);
	}

	protected void handleRealNotice(ClientAgentMessage realNotice) {
		// Notices are dispatched through the invocation handler rather than on the channel's
		// thread.
		invokeCallbackOnMainThread(IDX_fireDispatchNoticeMessage, realNotice);
	}

	public ClientAgentErrorManager getErrorManager() {
		return errorManager;
	}

	public void setErrorManager(ClientAgentErrorManager errorManager) {
		this.errorManager = errorManager;
	}
}
