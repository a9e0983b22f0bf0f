/*
 * Serves chart data in two ways: historical data through asynchronous HTTP loads of files under
 * baseURL, and real-time data over a TCP socket kept open by a background thread. The thread
 * connects, sends a CON logon, then reads length-prefixed frames and dispatches them by message
 * type. Listener callbacks are not called directly. invokeCallbackOnMainThread hands a reflected
 * Method from the methods table to the container's InvocationHandler, and invocationCompleted
 * turns failed callbacks into chart errors. initialize must run before start or any request,
 * because it sets the URL, the server address and the timeouts. Connection flags, the socket and
 * the heartbeat timer are guarded by locking this instance; internalStopOnError drops the
 * connection so the loop reconnects, while stop ends the loop for good.
 */
package sinfo.clientagent.chart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorManager;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.InvocationHandler;
import sinfo.clientagent.api.InvocationOriginator;
import sinfo.clientagent.api.PropertySet;
import sinfo.clientagent.api.chart.AsyncChartRequestOperation;
import sinfo.clientagent.api.chart.ChartListener;
import sinfo.clientagent.api.chart.ChartNoticeMessageListener;
import sinfo.clientagent.api.chart.ChartService;
import sinfo.clientagent.api.chart.ExchangeCodeEnum;
import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.PriceKindEnum;
import sinfo.clientagent.api.chart.RealDataRec;
import sinfo.clientagent.helper.AsyncUrlLoaderImpl;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StreamUtil;
import sinfo.common.util.StringUtil;
import sinfo.common.util.SystemUtil;

/**
 * HTTPでパックのリアルタイム/分足/日足データを提供するチャートAPIです。
 */
public class OvalChartService implements ChartService, InvocationOriginator {
	/**
	 * Sent in the CON logon message and in every real-data request and stop message.
	 */
	private String userId;
	/**
	 * Historical requests are built as baseURL + "/" + file name, so this should not end with a
	 * slash.
	 */
	private String baseURL;
	/**
	 * Each fire method walks a copy of this list, so a listener may add or remove listeners during
	 * its own callback.
	 */
	private List<ChartListener> listeners;
	/**
	 * One entry per (requestCode, periodType) pair, holding a reference count; the whole list is
	 * cleared whenever the connection stops.
	 */
	private List<SubscriptionInfo> subscriptions;
	/**
	 * Keyed by the subject code from getSubjectCode; the dispatch methods also look up the key "*"
	 * and "*-" + requestCode as wildcards.
	 */
	private Map<String, List<ChartNoticeMessageListener>> realDataListeners;
	/**
	 * Pending HTTP operations; every access is made while holding the lock on this instance.
	 */
	private List<OvalChartAsyncRequestOperaton> asyncRequests;

	/**
	 * Set lazily in initialize unless setErrorManager supplied one first; cleared of
	 * network-failure errors when an ACP notice arrives.
	 */
	private ClientAgentErrorManager errorManager;

	private String realServer;
	private int portNum;

	private int verbose;

	/**
	 * Passed unchanged to the HTTP loader as both connect and read timeout; defaults to 60 in
	 * initialize.
	 */
	private int timeout;
	/**
	 * Seconds between heartbeat checks, and also the longest allowed silence from the server;
	 * multiplied by 1000 where used.
	 */
	private int heartbeatInterval;
	/**
	 * Seconds allowed for the TCP connect.
	 */
	private int realServiceTimeout;
	/**
	 * Seconds the comm loop waits before reconnecting after an error.
	 */
	private int retryInterval;

	/**
	 * Volatile because the comm thread, the heartbeat timer thread and API callers all read these
	 * flags. connected is set once the socket connects, logon once ACP arrives, running between
	 * start and a normal stop.
	 */
	private volatile boolean connected;
	private volatile boolean logon;
	private volatile boolean running;
	/**
	 * When true, the next commLoop pass waits retryInterval seconds before opening a new socket.
	 */
	private volatile boolean restartingOnError;
	private Thread commThread;
	private Socket sock;
	private TimerTask heartbeatTimer;
	/**
	 * Time of the last frame received, compared against heartbeatInterval by onHeartbeatTimer.
	 */
	private long lastRecvTime;

	/**
	 * Must equal the number of IDX_ constants below (0 to 6), since they index the methods array.
	 */
	private static final int CALLBACK_COUNT = 7;
	/**
	 * Filled by initInvocationInfo; looked up from getClass(), so a subclass override is the one
	 * invoked.
	 */
	private Method[] methods;

	protected static final int IDX_fireOnHistoricalDataReceived = 0;
	protected static final int IDX_fireOnHistoricalDataRequestCanceled = 1;
	protected static final int IDX_fireOnChartError = 2;
	private static final int IDX_fireOnChartServiceStarted = 3;
	private static final int IDX_fireOnChartServiceStopped = 4;
	private static final int IDX_fireOnRealDataReceived = 5;
	private static final int IDX_fireOnServerNotice = 6;

	/**
	* インスタンスを生成します。
	*/
	public OvalChartService() {
		init();
	}

	private void init() {
		listeners = new ArrayList<ChartListener>();
		subscriptions = new ArrayList<SubscriptionInfo>();
		realDataListeners = new HashMap<String, List<ChartNoticeMessageListener>>();
		asyncRequests = new ArrayList<OvalChartAsyncRequestOperaton>();

		connected = false;
		logon = false;
		running = false;

		initInvocationInfo();
	}

	/**
	 * getMethod finds only public methods with exactly these parameter types; a String...
	 * parameter is matched as String[].class. If a lookup fails, the stack trace is printed and
	 * that slot and all later slots stay null.
	 */
	private void initInvocationInfo() {
		methods = new Method[CALLBACK_COUNT];
		Class<?> c = getClass();
		try {
			Method m;

			m = c.getMethod("fireOnHistoricalDataReceived",
					List.class, Object.class,
					String.class, String[].class);
			methods[IDX_fireOnHistoricalDataReceived] = m;
			m = c.getMethod("fireOnHistoricalDataRequestCanceled",
					AsyncChartRequestOperation.class, Object.class,
					String.class, String[].class);
			methods[IDX_fireOnHistoricalDataRequestCanceled] = m;
			m = c.getMethod("fireOnChartError",
					SystemException.class);
			methods[IDX_fireOnChartError] = m;
			m = c.getMethod("fireOnChartServiceStarted",
					ClientAgentMessage.class);
			methods[IDX_fireOnChartServiceStarted] = m;
			m = c.getMethod("fireOnChartServiceStopped",
					SystemException.class);
			methods[IDX_fireOnChartServiceStopped] = m;
			m = c.getMethod("fireOnRealDataReceived",
					RealDataRec.class);
			methods[IDX_fireOnRealDataReceived] = m;
			m = c.getMethod("fireOnServerNotice",
					ClientAgentMessage.class);
			methods[IDX_fireOnServerNotice] = m;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	* HTTPでパックのデータを取得したことを通知するリスナーを追加します。
	* @param listener リスナー
	*/
	public void addChartListener(ChartListener listener) {
		listeners.add(listener);
	}

	/**
	 * Builds the key used in realDataListeners. For example ("211", "ABC") gives "211-ABC", and
	 * ("*", null) gives "*".
	 */
	public String getSubjectCode(
			String messageTypeId,
			String requestCode) {
		return (requestCode != null) ?
				(messageTypeId + "-" + requestCode) : messageTypeId;
	}

	/**
	* リアルデータ・分足・日足に対するサーバーからの通知を受信するリスナーを追加します。
	* @param listener
	* @param messageTypeId
	* @param requestCode
	*/
	public void addChartNoticeListener(
			ChartNoticeMessageListener listener,
			String messageTypeId,
			String requestCode) {
		String subjectCode = getSubjectCode(messageTypeId, requestCode);
		List<ChartNoticeMessageListener> list = realDataListeners.get(subjectCode);
		// The list for a subject is created on first registration; the same listener added twice
		// is stored twice.
		if (list == null) {
			list = new ArrayList<ChartNoticeMessageListener>();
			realDataListeners.put(subjectCode, list);
		}
		list.add(listener);
	}

	/**
	* 分足・日足データの取得を非同期的に要求します。<p/>
	* リスナーは登録されているすべてのChartListenerです。<br/>
	* 要求後の結果を受け取るコールバックは
	* ChartListener.onHistoricalDataReceived()またはChartListener.onHistoricalDataRequestCanceled()となります。<br/>
	* 要求をキャンセルするときはAsyncChartRequestOperation.cancel()を呼び出して下さい。
	* @param userObject コールバック時に渡されるユーザー任意のオブジェクト
	* @param requestCode 要求コード
	* @return <tt>HTTP</tt>要求オペレーションを返します
	*/
	public AsyncChartRequestOperation asyncRequestHistoricalData(
			Object userObject,
			String requestCode,
			String... options) {
		// The loader receives the operation as its handler, so results flow back through the
		// operation object and not through this method.
		AsyncUrlLoaderImpl loader = new AsyncUrlLoaderImpl();
		loader.setConnectTimeout(timeout);
		loader.setReadTimeout(timeout);
		loader.setUseCaches(false);
		loader.setUserObject(userObject);

		String fileName = OvalChartMessageUtil.getHistoricalFileName(
				requestCode,
				options);
		OvalChartAsyncRequestOperaton op = new OvalChartAsyncRequestOperaton(
				loader,
				this,
				fileName,
				requestCode,
				options);
		op.setVerbose(verbose);
		// Locked because cancelAllHistoricalRequests may copy and clear the list from another
		// thread, for example during internalNormalStop.
		synchronized (this) {
			asyncRequests.add(op);
		}

		String fullURL = baseURL + "/" + fileName;
		URL u = null;
		try {
			u = new URL(fullURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		loader.asyncLoad(u, op);
		return op;
	}

	/**
	* サービス上の通過要求をすべてキャンセルします。
	*/
	public void cancelAllHistoricalRequests() {
		List<AsyncChartRequestOperation> ops;
		synchronized (this) {
			// The list is copied and cleared under the lock, and cancel is then called without
			// holding it, so cancel callbacks run outside this lock.
			ops = new ArrayList<AsyncChartRequestOperation>(asyncRequests);
			asyncRequests.clear();
		}
		for (AsyncChartRequestOperation op : ops) {
			op.cancel();
		}
	}

	/**
	 * Removes one operation from the pending list under the same lock that
	 * asyncRequestHistoricalData and cancelAllHistoricalRequests use.
	 */
	protected void internalRemoveAsyncRequest(
			OvalChartAsyncRequestOperaton op) {
		synchronized (this) {
			asyncRequests.remove(op);
		}
	}

	/**
	* 登録されているリアルデータ・分足・日足に対するサーバーからの通知を受信するリスナーを取得します。
	* @param messageTypeId
	* @param requestCode
	* @return 該当する<tt>ChartNoticeListener</tt>がない場合は空リストを返します
	*/
	public List<ChartNoticeMessageListener> getChartNoticeListenersForMessage(
			String messageTypeId,
			String requestCode) {
		String subjectCode = getSubjectCode(messageTypeId, requestCode);
		List<ChartNoticeMessageListener> list = realDataListeners.get(subjectCode);
		// Returns a fresh copy in both cases, so callers can iterate while listeners are added or
		// removed.
		return (list == null) ?
				new ArrayList<ChartNoticeMessageListener>() :
				new ArrayList<ChartNoticeMessageListener>(list);
	}

	/**
	* 分足・日足要求IDを生成します。
	* @param symbolCode 銘柄コード
	* @param exchangeCode 取引所コード。このチャートサービスでは使用されない引数です
	* @param priceKind 価格種別
	* @return 要求IDを返します
	*/
	public String getRequestCode(
			String symbolCode,
			ExchangeCodeEnum exchangeCode,
			PriceKindEnum priceKind) {
		// exchangeCode is ignored; the code depends only on symbol and price kind, and
		// fireOnRealDataReceived rebuilds it the same way to match subscriptions.
		return OvalChartMessageUtil.getRequestCode(
				symbolCode,
				priceKind);
	}

	/**
	* 指定されたリスナーが登録されているかチェックします。
	* @param listener
	* @return 登録されているか否か
	*/
	public boolean hasChartListener(ChartListener listener) {
		// Compares by identity (==), whereas removeChartListener relies on List.remove, which uses
		// equals.
		for (ChartListener l : listeners) {
			if (l == listener) {
				return true;
			}
		}
		return false;
	}

	/**
	* 指定されたリスナーがChartService内部に存在するかチェックします。
	* @param listener リスナー
	* @param messageTypeId
	* @param requestCode
	* @return 登録されているか否か
	*/
	public boolean hasChartNoticeListenerForMessage(
			ChartNoticeMessageListener listener,
			String messageTypeId,
			String requestCode) {
		String subjectCode = getSubjectCode(messageTypeId, requestCode);
		List<ChartNoticeMessageListener> list = realDataListeners.get(subjectCode);
		if (list == null) {
			return false;
		}
		for (ChartNoticeMessageListener l : list) {
			if (l == listener) {
				return true;
			}
		}
		return false;
	}

	/**
	* ChartServiceオブジェクトを初期化します。
	* @param propertySet プロパティー
	*/
	public void initialize(PropertySet propertySet) {
		// A manager already given through setErrorManager is kept.
		if (errorManager == null) {
			errorManager = ClientAgentContainer.getInstance().getErrorManager();
		}

		userId = propertySet.getProperty("chart_user_id");
		baseURL = propertySet.getProperty("chart_request_base_url");
		String timeout_s = propertySet.getProperty("chart_request_timeout");
		if (StringUtil.isEmptyIgnoreNull(timeout_s)) {
			timeout = 60;
		} else {
			// A non-numeric property makes Integer.parseInt throw NumberFormatException, and
			// initialize stops there.
			timeout = Integer.parseInt(timeout_s);
		}

		realServer = propertySet.getProperty("chart_real_server");
		// Unlike the other numeric settings, the port has no default; a missing value makes
		// Integer.parseInt throw NumberFormatException.
		portNum = Integer.parseInt(propertySet.getProperty("chart_real_port"));
		String heartbeat_s = propertySet.getProperty("chart_real_heartbeat_interval");
		if (StringUtil.isEmptyIgnoreNull(heartbeat_s)) {
			heartbeatInterval = 90;
		} else {
			heartbeatInterval = Integer.parseInt(heartbeat_s);
		}

		String timeout2_s = propertySet.getProperty("chart_real_timeout");
		if (StringUtil.isEmptyIgnoreNull(timeout2_s)) {
			realServiceTimeout = 30;
		} else {
			realServiceTimeout = Integer.parseInt(timeout2_s);
		}

		String retryInterval_s = propertySet.getProperty("chart_retry_interval");
		if (StringUtil.isEmptyIgnoreNull(retryInterval_s)) {
			retryInterval = 30;
		} else {
			retryInterval = Integer.parseInt(retryInterval_s);
		}

		// verbose above 0 enables status logging, 4 or more adds raw wire dumps, and above 4 also
		// logs ignored real data.
		String verbose_s = propertySet.getProperty("chart_service_verbose");
		if (StringUtil.isEmptyIgnoreNull(verbose_s)) {
			verbose = 0;
		} else {
			verbose = Integer.parseInt(verbose_s);
		}
	}

	/**
	* HTTPでのデータ取得通知のリスナーを一括削除します。
	*/
	public void removeAllChartListeners() {
		listeners.clear();
	}

	/**
	* リアルデータ・分足・日足に対するサーバーからの様々な通知のリスナーを解除します。
	* @param listener
	* @param messageTypeId
	* @param requestCode
	*/
	public void removeAllChartNoticeListeners(
			ChartNoticeMessageListener listener,
			String messageTypeId,
			String requestCode) {
		String subjectCode = getSubjectCode(messageTypeId, requestCode);
		List<ChartNoticeMessageListener> list = realDataListeners.get(subjectCode);
		if (list != null) {
			// Removes every occurrence of the listener by identity, whereas
			// removeChartNoticeListener removes only the first equal entry.
			Iterator<ChartNoticeMessageListener> iter = list.iterator();
			while (iter.hasNext()) {
				ChartNoticeMessageListener l = iter.next();
				if (l == listener) {
					iter.remove();
				}
			}
		}
	}

	/**
	* リアルデータ・分足・日足に対するサーバーからの様々な通知のリスナーをすべて解除します。
	*/
	public void removeAllChartNoticeListeners() {
		realDataListeners.clear();
	}

	/**
	* リアルデータ・分足・日足に対するサーバーからの様々な通知のリスナーをすべて解除します。
	* @param messageTypeId
	* @param requestCode
	*/
	public void removeAllChartNoticeListenersForMessage(
			String messageTypeId,
			String requestCode) {
		String subjectCode = getSubjectCode(messageTypeId, requestCode);
		// Drops the whole subject entry, including every listener registered under it.
		realDataListeners.remove(subjectCode);
	}

	/**
	* HTTPでのデータ取得通知のリスナーを個別に解除します。
	* @param listener リスナー
	*/
	public void removeChartListener(ChartListener listener) {
		listeners.remove(listener);
	}

	/**
	* リアルデータ・分足・日足に対するサーバーからの様々な通知のリスナーを個別に解除します。
	* @param listener
	* @param messageTypeId
	* @param requestCode
	*/
	public void removeChartNoticeListener(
			ChartNoticeMessageListener listener,
			String messageTypeId,
			String requestCode) {
		String subjectCode = getSubjectCode(messageTypeId, requestCode);
		List<ChartNoticeMessageListener> list = realDataListeners.get(subjectCode);
		if (list != null) {
			list.remove(listener);
		}
	}

	/**
	* リアルデータの提供を要求します。<br/>
	* リアルデータはサーバーから通知されるたびにコールバック<tt>ChartNoticeListener.onRealDataReceived()</tt>が
	* 発生し、<tt>RealDataRec</tt>が取得できます。<br/>
	* @param requestCode 要求ID
	* @param priceKind 価格種別
	* @param option1 オプション
	* @param option2 オプション
	* @throws SystemException 要求データの生成に失敗した場合
	*/
	public void requestRealData(
			String requestCode,
			String priceKind,
			String option1,
			String option2) throws SystemException {
		// Subscriptions are reference-counted: asking again for a pair already subscribed only
		// bumps its count and sends nothing. Two calls for ("X", "D") send one request and leave
		// count 2.
		for (SubscriptionInfo info : subscriptions) {
			if (info.requestCode.equals(requestCode) &&
					info.periodType.equals(priceKind)) {
				++info.count;
				return;
			}
		}

		// Checks only connected, not logon. Nothing is recorded here, so the caller has to request
		// again once the service is connected.
		if (!connected) {
			if (verbose > 0) {
				System.out.append("[chartService]real data not subscribed, not connected: ")
				.append(requestCode)
				.append("-")
				.append(priceKind)
				.println();
			}
			return;
		}

		// The entry is recorded before the write is queued, so incoming frames for this pair pass
		// the filter in fireOnRealDataReceived as soon as they arrive.
		SubscriptionInfo info = new SubscriptionInfo();
		info.requestCode = requestCode;
		info.periodType = priceKind;
		info.count = 1;
		subscriptions.add(info);

		asyncWrite(OvalChartMessageUtil.getRealDataRequestWireData(
				userId,
				requestCode,
				priceKind,
				option1,
				option2));
		if (verbose > 0) {
			System.out.append("[chartService]subscribed real data ")
			.append(requestCode)
			.append("-")
			.append(priceKind)
			.println();
		}
	}

	/**
	* HTTPでパックのデータ提供サービスを起動します。<br/>
	* このメソッドが呼び出されるとリアルタイム受信用のTCP接続を非同期的にサーバーと確立します。
	* ただし、HTTP要求は接続の完了をチェックせずにいつでも行うことが可能です。
	*/
	public void start() {
		// The check and the thread creation happen under one lock, so concurrent start calls
		// create at most one comm thread.
		synchronized (this) {
			if (!running) {
				if (verbose > 0) {
					System.out.println("[chartService]starting chart service");
				}
				running = true;
				commThread = new Thread(new Runnable() {
					public void run() {
						if (verbose > 0) {
							System.out.println("[chartService]entered chart real service thread");
						}
						commLoop();
						if (verbose > 0) {
							System.out.println("[chartService]exited chart real service thread");
						}
					}
				});
				commThread.setName("chartService");
				commThread.start();
			} else {
				if (verbose > 0) {
					System.err.println("[chartService]chart service already started");
				}
			}
		}
	}

	/**
	* HTTP接続でパックのデータ提供サービスを停止します。<br/>
	* このメソッドが呼び出されるとリアルタイム受信用のTCP接続がクローズされます。
	*/
	public void stop() {
		internalNormalStop();
	}

	/**
	 * Reads sock once into a local, so a concurrent replacement does not switch sockets midway.
	 * shutdownInput wakes a read blocked on the comm thread, and each step ignores its own
	 * IOException so that close still runs.
	 */
	private void safeCloseSocket() {
		Socket s = sock;
		if (s != null) {
			try {
				s.shutdownInput();
			} catch (IOException ignore) {
			}
			try {
				s.shutdownOutput();
			} catch (IOException ignore) {
			}
			try {
				s.close();
			} catch (IOException ignore) {
			}
		}
	}

	/**
	 * Outer loop: connect, log on, then read frames until connected drops; it repeats while
	 * running is true. A new Socket is created on every pass, because a closed socket cannot be
	 * reconnected.
	 */
	private void commLoop() {
		while (running) {
			InetSocketAddress addr = new InetSocketAddress(
					realServer,
					portNum);

			synchronized (this) {
				if (restartingOnError) {
					try {
						// With retryInterval 30 this waits 30000 ms; the interrupt sent by
						// internalNormalStop cuts it short, and the running check below then
						// leaves the loop.
						wait(retryInterval * 1000);
					} catch (InterruptedException e) {
						// ignore
					}
				}

				sock = new Socket();
				if (!running) {
					break;
				}
			}

			try {
				if (!connected) {
					// The connect timeout is in milliseconds, so realServiceTimeout 30 gives
					// 30000. A read timeout of 0 lets reads block without limit; the heartbeat
					// timer is what detects a silent server.
					sock.connect(addr, realServiceTimeout * 1000);
					sock.setSoTimeout(0);
					connected = true;
					restartingOnError = false;
				}
			} catch (IOException e) {
				// The error code is 1000, which is not 5 or 8, so internalStopOnError sets
				// restartingOnError and the next pass waits before retrying.
				handleIOException(e, 1, true);
				continue;
			}

			InputStream is;
			OutputStream os;
			try {
				is = sock.getInputStream();
				os = sock.getOutputStream();
			} catch (IOException e) {
				handleIOException(e, 1, true);
				continue;
			}

			if (verbose > 0) {
				System.out.append("[chartService]connected to remote server ")
				.append(realServer)
				.append(":")
				.append(String.valueOf(portNum))
				.println();
			}

			try {
				// The ACP reply to this logon is what sets logon and fires onChartServiceStarted
				// in internalProcessNoticeMessage.
				ClientAgentMessage message = new MappedMessage();
				message.getHeader().setMessageTypeId("CON");
				message.setFieldValue("userId", userId);
				ByteBuffer data = OvalChartMessageUtil.getGenericMessageWireData(
						message);
				if (verbose >= 4) {
					String text = new String(
							data.array(),
							data.arrayOffset(),
							data.limit());
					System.out.append("[chartService]")
					.append("[sendraw ")
					.append(String.valueOf(text.length()))
					.append("B]<")
					.append(text)
					.append(">")
					.println();
				}
				os.write(data.array(), data.arrayOffset(), data.limit());

				// The timer starts only after the logon is written, so heartbeat checks cover only
				// a live session.
				setupHeartbeatTimer();
				if (verbose > 0) {
					System.out.println("[chartService]created heartbeat timer");
				}
			} catch (IOException e) {
				handleIOException(e, 1, true);
				continue;
			}

			// Starts at 1024 bytes and grows for larger frames; it is reused for each frame that
			// follows.
			byte[] buf = new byte[1024];
			String msgSizeText = "";
			// Reads one frame per pass. Any stop path sets connected to false, and that ends this
			// loop.
			for ( ; connected ; ) {
				int offset = 0;
				try {
					// 先頭4バイトはメッセージ全体のサイズ
					int read = StreamUtil.readExactly(is, buf, 0, 4);
					if (read != 4) {
						if (verbose > 0) {
							System.out.println("[chartService]read EOF, connection closed by remote peer?");
						}
						handleSystemException(new SystemException(
										6,
										"jp.co.sinfo.ClientAgent.ErrorDomain",
										10,
										"connection closed by remote peer",
										null),
								true);
						break;
					}
					// Any received frame, not only a heartbeat, counts as a sign of life for
					// onHeartbeatTimer.
					lastRecvTime = System.currentTimeMillis();
					offset += read;

					// The four prefix bytes are decoded as text and trimmed, so "0120" or " 120"
					// gives 120. The size counts the prefix itself.
					msgSizeText = new String(buf, 0, read);
					int msgSize = Integer.parseInt(msgSizeText.trim());
					if (msgSize > buf.length) {
						// Grows to the larger of msgSize and twice the current length: with a
						// 1024-byte buffer, a 1500-byte frame gets 2048 bytes and a 5000-byte
						// frame gets 5000. Only the 4 prefix bytes read so far need copying.
						byte[] newBuf = new byte[Math.max(msgSize, buf.length << 1)];
						System.arraycopy(buf, 0, newBuf, 0, offset);
						buf = newBuf;
					}

					// A frame must hold at least the 4-byte prefix plus the 3-byte type that
					// internalProcessNoticeMessage reads at offset 4, so any size below 7 is
					// rejected.
					if (msgSize < offset + 3) {
						SystemException e = new SystemException(
								6,
								"jp.co.sinfo.ClientAgent.ErrorDomain",
								2,
								"invalid message size " + msgSizeText,
								null);
						invokeCallbackOnMainThread(
								IDX_fireOnChartError,
								e);
						internalStopOnError(e);
						if (verbose > 0) {
							System.out.println("message size check error...");
						}
						break;
					}

					// For msgSize 120 this reads the remaining 116 bytes after the prefix.
					int msgBodySize = msgSize - offset;
					read = StreamUtil.readExactly(is, buf, offset, msgBodySize);
					if (read > 0) {
						lastRecvTime = System.currentTimeMillis();
					}
					offset += read;

					if (read != msgBodySize) {
						if (verbose > 0) {
							System.out.println("[chartService]read EOF, connection closed by remote peer?");
						}
						handleSystemException(new SystemException(
										6,
										"jp.co.sinfo.ClientAgent.ErrorDomain",
										10,
										"connection closed by remote peer",
										null),
								true);
						break;
					}

					// The whole frame, prefix included, is passed on, and parsing starts at offset
					// 0.
					internalProcessNoticeMessage(buf, 0, msgSize);
				} catch (IOException e) {
					// When running is true this ends in internalStopOnError, which clears
					// connected so the frame loop exits; after a normal stop nothing is reported.
					handleIOException(e, 1000, true);
				} catch (NumberFormatException e1) {
					// Thrown when the prefix is not a number. The error code is 2, so
					// internalStopOnError arranges a delayed reconnect.
					SystemException e2 = new SystemException(
							6,
							"jp.co.sinfo.ClientAgent.ErrorDomain",
							2,
							"invalid message size " + msgSizeText,
							e1);
					invokeCallbackOnMainThread(
							IDX_fireOnChartError,
							e2);
					internalStopOnError(e2);
				}
			}

			if (verbose > 0) {
				if (running) {
					System.out.println("[chartService]trying to create a new socket...");
				}
			}
		}
	}

	private void internalProcessNoticeMessage(
			byte[] wireData,
			int ofs,
			int len) {
		if (verbose >= 4) {
			String data = new String(
					wireData,
					ofs,
					len);
			System.out.append("[chartService]")
			.append("[rawMsg ")
			.append(String.valueOf(len))
			.append("B]<")
			.append(data)
			.append(">")
			.println();
		}

		// The message type is the 3 bytes right after the 4-byte size prefix.
		String messageTypeId = new String(
				wireData,
				ofs + 4,
				3);

		try {
			// Real-data frames are decoded into a RealDataRec; every other type is decoded as a
			// generic message and then handled by its type id.
			if (OvalChartMessageUtil.isRealDataNotice(messageTypeId)) {
				RealDataRec rec = OvalChartMessageUtil.wireDataToRealDataNotice(
						wireData,
						ofs,
						len);
				invokeCallbackOnMainThread(
						IDX_fireOnRealDataReceived,
						rec);
			} else {
				ClientAgentMessage message = OvalChartMessageUtil.wireDataToGenericMessage(
						wireData,
						ofs,
						len);
				if ("ACP".equals(messageTypeId)) {
					// ACP completes logon: it clears network-failure errors for component 6, then
					// fires the server notice before the started callback.
					logon = true;

					errorManager.clearErrorOfType(
							ClientAgentErrorTypeEnum.NETWORK_FAILURE,
							6);
					invokeCallbackOnMainThread(
							IDX_fireOnServerNotice,
							message);
					invokeCallbackOnMainThread(
							IDX_fireOnChartServiceStarted,
							message);
				} else if ("HEL".equals(messageTypeId)) {
					if (verbose > 0) {
						System.out.println("[chartService]got heartbeat");
					}

					// 受信したハートビートをそのまま送り返す
					byte[] data = new byte[len];
					// Copies from index 0, which equals ofs because commLoop passes 0. A copy is
					// needed because buf is overwritten by the next read while the write runs on
					// another thread.
					System.arraycopy(wireData, 0, data, 0, len);
					asyncWrite(ByteBuffer.wrap(data));
				} else if ("CLS".equals(messageTypeId)) {
					invokeCallbackOnMainThread(
							IDX_fireOnServerNotice,
							message);
					// Decoding again gives a separate object, so changing its type to TRM does not
					// alter the message already handed to listeners; that copy is then sent back
					// to the server.
					message = OvalChartMessageUtil.wireDataToGenericMessage(
							wireData,
							ofs,
							len);
					message.getHeader().setMessageTypeId("TRM");
					asyncWrite(OvalChartMessageUtil.getGenericMessageWireData(
							message));
				} else if ("TRM".equals(messageTypeId)) {
					invokeCallbackOnMainThread(
							IDX_fireOnServerNotice,
							message);
					// This runs on the comm thread, so internalNormalStop skips joining it, and
					// the loop ends because running becomes false.
					internalNormalStop();
				} else if ("ERR".equals(messageTypeId)) {
					if (verbose > 0) {
						String data = new String(
								wireData,
								ofs,
								len);
						System.out.append("[chartService]")
						.append("ERROR notice: <")
						.append(data)
						.append(">")
						.println();
					}
					invokeCallbackOnMainThread(
							IDX_fireOnServerNotice,
							message);
				} else {
					if (verbose >= 4) {
						String data = new String(
								wireData,
								ofs,
								len);
						System.out.append("[chartService]")
						.append("ignored unknown notice from real server: ")
						.append(data)
						.println();
					}
				}
			}
		} catch (SystemException e) {
			// A decode failure is reported as a chart error but leaves the connection up.
			invokeCallbackOnMainThread(
					IDX_fireOnChartError,
					e);
		}
	}

	private void setupHeartbeatTimer() {
		synchronized (this) {
			// Resetting lastRecvTime here makes the first check count from the moment the session
			// starts, not from the previous connection.
			lastRecvTime = System.currentTimeMillis();

			heartbeatTimer = new TimerTask() {
				public void run() {
					onHeartbeatTimer();
				}
			};
			// The first check runs one full interval after scheduling and then repeats at the same
			// period; the task is cancelled by cancelHeartbeatTimer on any stop.
			getTimerScheduler().schedule(
					heartbeatTimer,
					heartbeatInterval * 1000,
					heartbeatInterval * 1000);
		}
	}

	private void cancelHeartbeatTimer() {
		synchronized (this) {
			if (heartbeatTimer != null) {
				heartbeatTimer.cancel();
				heartbeatTimer = null;
			}
		}
	}

	/**
	 * Fails when nothing has arrived for longer than heartbeatInterval. With 90 seconds and a last
	 * frame 1 s after scheduling, the check at 90 s passes (90000 is not more than 91000) and the
	 * check at 180 s fails, so detection can take almost two intervals.
	 */
	private void onHeartbeatTimer() {
		long now = System.currentTimeMillis();
		boolean timeout = false;
		synchronized (this) {
			if (now > lastRecvTime + heartbeatInterval * 1000) {
				timeout = true;
			}
		}
		if (timeout) {
			// Error code 12 is not 5 or 8, so this stop leads to a reconnect after retryInterval.
			internalStopOnError(new SystemException(
					6,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					12,
					"heart beat check failed",
					null));
		}
	}

	/**
	 * Drops the current connection but leaves running true, so commLoop opens a new socket.
	 * Subscriptions are cleared, and the stopped callback receives the error.
	 */
	private void internalStopOnError(SystemException e) {
		if (verbose > 0) {
			System.err.println("[chartService]stopping chart real service due to an exception occurred: ");
			e.printStackTrace();
		}

		synchronized (this) {
			// エラーコード5・8以外のエラーでは再接続を試みる
			if (e != null &&
					!("jp.co.sinfo.ClientAgent.ErrorDomain".equals(e.getDomain()) &&
					e.getErrorCode() == 5) &&
					!("jp.co.sinfo.ClientAgent.ErrorDomain".equals(e.getDomain()) &&
					e.getErrorCode() == 8)) {
				restartingOnError = true;
			} else {
				restartingOnError = false;
			}

			connected = false;
			logon = false;
			// Closing the socket wakes the comm thread's blocked read; because connected is
			// already false, its frame loop exits after that read fails.
			safeCloseSocket();
			cancelHeartbeatTimer();
			subscriptions.clear();

			invokeCallbackOnMainThread(
					IDX_fireOnChartServiceStopped,
					e);
		}
	}

	/**
	 * Clears state under the lock but joins the comm thread only after releasing it, because the
	 * comm thread locks this instance itself and joining while holding the lock could block both
	 * threads forever.
	 */
	private void internalNormalStop() {
		Thread t = null;

		synchronized (this) {
			if (running) {
				if (verbose > 0) {
					System.out.println("[chartService]normal stopped");
				}
				running = false;
				connected = false;
				restartingOnError = false;
				logon = false;
				safeCloseSocket();
				cancelHeartbeatTimer();

				t = commThread;
				commThread = null;

				// Re-enters the lock on this instance, which Java allows because monitors are
				// reentrant.
				cancelAllHistoricalRequests();
				subscriptions.clear();
				// A null exception marks the stop as a normal one for onChartServiceStopped
				// listeners.
				invokeCallbackOnMainThread(
						IDX_fireOnChartServiceStopped,
						(SystemException)null);
			} else {
				if (verbose > 0) {
					System.out.println("[chartService]chart service is already stopped");
				}
			}
		}

		// Skips the join when called from the comm thread itself (the TRM path), since a thread
		// joining itself would never return.
		if (t != null && t != Thread.currentThread()) {
			// The interrupt wakes the comm thread if it is in the retry wait in commLoop.
			t.interrupt();
			try {
				t.join();
			} catch (InterruptedException ignore) {
			}
		}
	}

	private Timer getTimerScheduler() {
		// Gets the timer named "real-heartbeat" from SystemUtil; heartbeat tasks are scheduled on
		// it.
		return SystemUtil.getTimerScheduler("real-heartbeat");
	}

	/**
	* リアルデータを停止します。<br/>
	* 全部の登録をキャンセルするとサーバーにリアルデータ停止命令を送信します。
	* @param requestCode 要求ID
	* @param priceKind 価格種別
	*/
	public void stopRealDataFor(String requestCode, String priceKind) {
		// Decrements the count for the exact pair and removes it at zero. The stop message goes
		// out only when no subscription for requestCode remains for any period type. With
		// ("X","D") and ("X","M") subscribed, stopping D sends nothing because M is still alive.
		boolean exists = false;
		for (int i = 0; i < subscriptions.size(); ++i) {
			SubscriptionInfo info = subscriptions.get(i);
			if (info.requestCode.equals(requestCode) &&
					info.periodType.equals(priceKind)) {
				exists = true;
				--info.count;
				if (info.count == 0) {
					subscriptions.remove(i);
				}
				break;
			}
		}

		if (!exists) {
			if (verbose > 0) {
				System.out.append("[chartService]")
				.append("real data ")
				.append(requestCode)
				.append("-")
				.append(priceKind)
				.append(" was not subscribed")
				.println();
			}
			return;
		}

		// If the count is still above zero, the decremented entry itself is found here, so no stop
		// message is sent.
		for (SubscriptionInfo info : subscriptions) {
			if (info.requestCode.equals(requestCode)) {
				if (verbose > 0) {
					System.out.append("[chartService]")
					.append("does NOT stop real data for ")
					.append(requestCode)
					.append(", subscription ")
					.append(requestCode)
					.append("-")
					.append(priceKind)
					.append(" still alive")
					.println();
				}
				return;
			}
		}

		internalStopRealData(requestCode);
	}

	/**
	* リアルデータ要求IDを使ってリアルデータをサービスから停止します。
	* @param requestCode リアルデータ登録した要求ID
	*/
	public void stopRealDataFor(String requestCode) {
		// Removes every period-type subscription for the request code, whatever its count, and
		// sends a single stop message.
		boolean exists = false;
		for (Iterator<SubscriptionInfo> iter = subscriptions.iterator();
				iter.hasNext(); ) {
			SubscriptionInfo info = iter.next();
			if (info.requestCode.equals(requestCode)) {
				exists = true;
				iter.remove();
			}
		}

		if (!exists) {
			if (verbose > 0) {
				System.out.append("[chartService]")
				.append("no subscription for real data ")
				.append(requestCode)
				.println();
			}
			return;
		}
		internalStopRealData(requestCode);
	}

	private void internalStopRealData(String requestCode) {
		if (verbose > 0) {
			System.out.append("[chartService]")
			.append("stopping real data for ")
			.append(requestCode)
			.println();
		}
		asyncWrite(OvalChartMessageUtil.getRealDataStopWireData(
				userId,
				requestCode));
	}

	/**
	 * Runs the write on the container's thread service, so the caller (often the comm thread) does
	 * not block on the socket.
	 */
	protected void asyncWrite(final ByteBuffer dataBuf) {
		ClientAgentContainer.getInstance().getThreadService().submit(
				new Runnable() {
					public void run() {
						writeData(dataBuf);
					}
				});
	}

	protected void writeData(ByteBuffer data) {
		try {
			// Uses whatever socket sock refers to when the task runs, which may differ from the
			// one open when the write was queued.
			OutputStream os = sock.getOutputStream();
			if (verbose >= 4) {
				String text = new String(
						data.array(),
						data.arrayOffset(), data.limit());
				System.out.append("[chartService]")
						.append("[sendraw ")
						.append(String.valueOf(text.length()))
						.append("B]<")
						.append(text)
						.append(">")
						.println();
			}
			os.write(data.array(), data.arrayOffset(), data.limit());
		} catch (IOException e) {
			// Reports the failure only while connected, so writes that fail after a stop raise no
			// second error.
			synchronized (this) {
				if (connected) {
					handleIOException(e, 1000, true);
				}
			}
		}
	}

	/**
	 * Wraps the I/O error as code 1000 for component 6 and does nothing once running is false, so
	 * errors after a normal stop stay silent.
	 */
	private void handleIOException(
			IOException e,
			int retryInterval,
			boolean stopOnErr) {
		synchronized (this) {
			if (running) {
				SystemException e2 = new SystemException(
						6,
						"jp.co.sinfo.ClientAgent.ErrorDomain",
						1000,
						e.getLocalizedMessage(),
						e);
				invokeCallbackOnMainThread(
						IDX_fireOnChartError,
						e2);
				if (stopOnErr) {
					internalStopOnError(e2);
				}
			}
		}
	}

	/**
	 * Same as handleIOException for errors that are already SystemExceptions, such as the
	 * closed-by-peer case.
	 */
	private void handleSystemException(
			SystemException e,
			boolean stopOnErr) {
		synchronized (this) {
			if (running) {
				invokeCallbackOnMainThread(
						IDX_fireOnChartError,
						e);
				if (stopOnErr) {
					internalStopOnError(e);
				}
			}
		}
	}

	/** 接続済みか否か。 */
	public boolean connected() {
		// True only once the socket is connected and the server has answered the logon with ACP.
		return connected && logon;
	}

	/** サービスが起動済みか否か。 */
	public boolean running() {
		return running;
	}

	/**
	 * The fire methods are public because initInvocationInfo finds them with getMethod, which sees
	 * only public methods.
	 */
	public void fireOnHistoricalDataReceived(
			List<HistoricalDataRec> result,
			Object userObject,
			String requestCode,
			String... options) {
		for (ChartListener listener : new ArrayList<ChartListener>(listeners)) {
			listener.onHistoricalDataReceived(
					this,
					result,
					userObject,
					requestCode,
					options);
		}
	}

	public void fireOnHistoricalDataRequestCanceled(
			AsyncChartRequestOperation op,
			Object userObject,
			String requestCode,
			String... options) {
		for (ChartListener listener : new ArrayList<ChartListener>(listeners)) {
			listener.onHistoricalDataRequestCanceled(
					this,
					op,
					userObject,
					requestCode,
					options);
		}
	}

	public void fireOnChartError(SystemException e) {
		for (ChartListener listener : new ArrayList<ChartListener>(listeners)) {
			listener.onChartError(this, e);
		}
	}

	public void fireOnChartServiceStarted(ClientAgentMessage message) {
		for (ChartListener listener : new ArrayList<ChartListener>(listeners)) {
			listener.onChartServiceStarted(this, message);
		}
	}

	public void fireOnChartServiceStopped(SystemException e) {
		for (ChartListener listener : new ArrayList<ChartListener>(listeners)) {
			listener.onChartServiceStopped(this, e);
		}
	}

	/**
	 * Passes a frame on only if a matching subscription exists. Type "211" matches any period type
	 * for the request code, while other types also need the period type to match. Matching frames
	 * go to listeners under the exact subject, then under "*-" + code, then under "*"; a listener
	 * registered under several of these keys is called once per key.
	 */
	public void fireOnRealDataReceived(RealDataRec message) {
		String messageTypeId = message.getMessageType();
		boolean fireForAllPriceKind = "211".equals(messageTypeId);
		// Rebuilt from the record's symbol and price kind, so it matches only if requestRealData
		// was called with a code built the same way.
		String requestCode = OvalChartMessageUtil.getRequestCode(
				message.getSymbolCode(),
				message.getPriceKind());
		String periodType = message.getPeriodType();

		boolean willFire = false;
		for (SubscriptionInfo info : subscriptions) {
			if (fireForAllPriceKind) {
				if (info.requestCode.equals(requestCode)) {
					willFire = true;
					break;
				}
			} else {
				if (info.requestCode.equals(requestCode) &&
						info.periodType.equals(periodType)) {
					willFire = true;
					break;
				}
			}
		}

		if (willFire) {
			for (ChartNoticeMessageListener listener :
					getChartNoticeListenersForMessage(messageTypeId, requestCode)) {
				listener.onRealDataReceived(this, message);
			}
			for (ChartNoticeMessageListener listener :
					getChartNoticeListenersForMessage("*", requestCode)) {
				listener.onRealDataReceived(this, message);
			}
			for (ChartNoticeMessageListener listener :
					getChartNoticeListenersForMessage("*", null)) {
				listener.onRealDataReceived(this, message);
			}
		} else {
			if (verbose > 4) {
				System.out.append("[chartService]")
				.append("ignored real data for ")
				.append(requestCode)
				.append("-")
				.append(periodType)
				.append(", msgType=")
				.append(messageTypeId)
				.println();
			}
		}
	}

	/**
	 * Server notices reach listeners registered for the message type with a null request code, and
	 * then wildcard "*" listeners.
	 */
	public void fireOnServerNotice(ClientAgentMessage message) {
		for (ChartNoticeMessageListener listener :
			getChartNoticeListenersForMessage(
					message.getHeader().getMessageTypeId(),
					null)) {
			listener.onServerNotice(this, message);
		}
		for (ChartNoticeMessageListener listener :
			getChartNoticeListenersForMessage("*", null)) {
			listener.onServerNotice(this, message);
		}
	}

	/**
	 * The handler gets this instance as both originator and target, with the index boxed as its
	 * data; invocationCompleted casts that data back to find which callback failed.
	 */
	protected void invokeCallbackOnMainThread(int index, Object... args) {
		InvocationHandler handler = ClientAgentContainer.getInstance().getInvocationHandler();
		Method m = methods[index];
		handler.invoke(
				this,
				Integer.valueOf(index),
				this,
				m,
				args);
	}

	public void invocationCompleted(
			InvocationHandler handler,
			Object data,
			Object originator,
			Throwable exception,
			Object result,
			Object... args) {
		// A failure inside fireOnChartError itself is not reported again, which prevents an error
		// loop. Other failures call fireOnChartError directly instead of going through the
		// handler, using component 4 for historical callbacks and 6 for the rest.
		if (exception != null) {
			int callbackIndex = (Integer)data;
			if (verbose > 0) {
				System.err.append("chartService failed to invoke callback ")
				.append(String.valueOf(callbackIndex))
				.println();
				exception.printStackTrace();
			}
			if (callbackIndex != IDX_fireOnChartError) {
				if (exception instanceof SystemException) {
					fireOnChartError((SystemException)exception);
				} else {
					SystemException e = ClientAgentUtil.wrapException(
							exception);
					e.setComponentCode(
							isHistoricalCallback(callbackIndex) ?
							4 :
							6);
					fireOnChartError(e);
				}
			}
		}
	}

	/**
	* 屈指エラーマネージャーを返します。
	*/
	public ClientAgentErrorManager getErrorManager() {
		return errorManager;
	}

	/**
	* 屈指エラーマネージャーをセットします。
	*/
	public void setErrorManager(ClientAgentErrorManager errorManager) {
		this.errorManager = errorManager;
	}

	/**
	 * Returns the index of the real-data callback in the methods table.
	 */
	public static int getIdxFireonrealdatareceived() {
		return IDX_fireOnRealDataReceived;
	}

	private boolean isHistoricalCallback(int callbackIndex) {
		return callbackIndex == IDX_fireOnHistoricalDataReceived ||
				callbackIndex == IDX_fireOnHistoricalDataRequestCanceled;
	}

	/**
	 * count is the number of requestRealData calls for this pair that have not yet been matched by
	 * stopRealDataFor(requestCode, priceKind).
	 */
	private static class SubscriptionInfo {
		private String requestCode;
		private String periodType;
		private int count;
	}
}
