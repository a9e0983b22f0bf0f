/*
 * Fetches news XML files (a master index, per-line header indexes and detail files) asynchronously
 * from a configured base URL and hands results to one NewsListener. Each request builds a URL
 * loader and an OvalNewsRequestOperation, registers the operation in a pending list guarded by
 * this object's lock, and then starts the load. The fire* methods forward to the listener and are
 * reached reflectively through invokeCallbackOnMainThread, using Method objects looked up once at
 * construction and indexed by the IDX_ constants. invocationCompleted receives the outcome of each
 * such dispatched call. initialize or the setters must supply the base URL, timeout and flags
 * before requests are made.
 */
package sinfo.clientagent.ovalnews.impl;

import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorManager;
import sinfo.clientagent.api.InvocationHandler;
import sinfo.clientagent.api.InvocationOriginator;
import sinfo.clientagent.api.PropertySet;
import sinfo.clientagent.helper.AsyncUrlLoaderImpl;
import sinfo.clientagent.ovalnews.AsyncNewsRequestOperation;
import sinfo.clientagent.ovalnews.NewsListener;
import sinfo.clientagent.ovalnews.NewsService;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.common.exceptions.SystemException;
import sinfo.common.fastxml.XmlDocument;
import sinfo.common.util.StringUtil;

/**
 * NewsServiceの実装
 */
public class OvalNewsService implements NewsService, InvocationOriginator {

	/**
	 * Slot indexes into methods; each must stay below CALLBACK_COUNT, and each is also sent as the
	 * response id of a dispatched call.
	 */
	protected static final int IDX_fireOnNewsMasterIndexReceived = 0;
	protected static final int IDX_fireOnNewsHeaderLineReceived = 1;
	protected static final int IDX_fireOnNewsDetailReceived = 2;
	protected static final int IDX_fireOnNewsError = 3;
	protected static final int IDX_fireOnNewsRequestCanceled = 4;
	/**
	 * Filled by initInvocationInfo; a slot stays null if its lookup failed.
	 */
	private Method[] methods;
	/**
	 * Must equal the number of IDX_ constants, which run from 0 to 4.
	 */
	private static final int CALLBACK_COUNT = 5;

	private NewsListener listener;
	private String baseURL;
	private int timeout;
	private String userName;
	private String password;
	private int verbose;
	private ClientAgentErrorManager errorManager;

	/**
	 * Set by initialize; picks asyncLoadXml with Shift_JIS instead of plain asyncLoad.
	 */
	private boolean xmlStreaming;
	/**
	 * Operations registered by internalAsyncRequestNewsFile and not yet removed; every access
	 * synchronizes on this.
	 */
	private List<AsyncNewsRequestOperation> asyncRequests;

	public OvalNewsService() {
		init();
	}

	private void init() {
		asyncRequests = new ArrayList<AsyncNewsRequestOperation>();
		initInvocationInfo();
	}

	/**
	 * Looks up the five fire* methods on the runtime class by exact parameter types, including
	 * int.class for errorCode. getMethod sees only public members, so these methods must stay
	 * public and keep these signatures. On failure the stack trace is printed and the remaining
	 * slots stay null.
	 */
	private void initInvocationInfo() {
		methods = new Method[CALLBACK_COUNT];
		Class cls = this.getClass();
		try {
			Method m = cls.getMethod("fireOnNewsMasterIndexReceived", Object.class, XmlDocument.class);
			methods[IDX_fireOnNewsMasterIndexReceived] = m;
			m = cls.getMethod("fireOnNewsHeaderLineReceived", Object.class, XmlDocument.class, String.class);
			methods[IDX_fireOnNewsHeaderLineReceived] = m;
			m = cls.getMethod("fireOnNewsDetailReceived", Object.class, XmlDocument.class, String.class);
			methods[IDX_fireOnNewsDetailReceived] = m;
			m = cls.getMethod("fireOnNewsError", Object.class, SystemException.class, String.class);
			methods[IDX_fireOnNewsError] = m;
			m = cls.getMethod("fireOnNewsRequestCanceled", Object.class, int.class, String.class, String.class);
			methods[IDX_fireOnNewsRequestCanceled] = m;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each fire* passes this service as the source; the listener must be set before any callback
	 * runs, because it is used without a null check.
	 */
	public void fireOnNewsMasterIndexReceived(Object userObject, XmlDocument xmlDocument) {
		listener.onNewsMasterIndexReceived(this, userObject, xmlDocument);
	}

	public void fireOnNewsHeaderLineReceived(Object userObject, XmlDocument xmlDocument, String date) {
		listener.onNewsHeaderLineReceived(this, userObject, xmlDocument, date);
	}

	public void fireOnNewsDetailReceived(Object userObject, XmlDocument xmlDocument, String name) {
		listener.onNewsDetailReceived(this, userObject, xmlDocument, name);
	}

	public void fireOnNewsError(Object userObject, SystemException se, String name) {
		listener.onNewsError(this, userObject, se, name);
	}

	public void fireOnNewsRequestCanceled(Object userObject, int errorCode, String reason, String urlString) {
		listener.onNewsRequestCanceled(this, userObject, errorCode, reason, urlString);
	}

	/**
	 * メインスレッドでコールバックを呼び出す
	 */
	protected void invokeCallbackOnMainThread(int callbackIndex, Object... args) {
		// The index travels as the response id, which invocationCompleted casts back to Integer;
		// this object is given both as originator and as the target of m.
		InvocationHandler handler = ClientAgentContainer.getInstance().getInvocationHandler();
		Method m = methods[callbackIndex];
		handler.invoke(this, callbackIndex, this, m, args);
	}

	/**
	 * 非同期呼び出しが完了された場合に呼び出される。
	 */
	@Override
	public void invocationCompleted(InvocationHandler handler, Object responseId, Object target, Throwable ex,
			Object method, Object... params) {
		// Nothing is done for a call that completed without an exception.
		if (ex != null) {
			// The cast holds for calls started by invokeCallbackOnMainThread, which always passes
			// the Integer callback index as the response id.
			int callbackIndex = (Integer) responseId;
			if (verbose > 0) {
				System.err.append("newsService failed to invoke callback ")
						.append(String.valueOf(callbackIndex)).println();
				ex.printStackTrace();
			}
			//ユーザエラーコールバックにおける例外は無視
			if (callbackIndex != IDX_fireOnNewsError) {
				if (!(ex instanceof SystemException)) {
					SystemException wrapped = ClientAgentUtil.wrapException(ex);
					wrapped.setComponentCode(5);
				}
			}
		}
	}

	/******************** interface methods ********************/

	@Override
	public void initialize(PropertySet properties) {
		// An error manager supplied through setErrorManager before initialize is kept.
		if (errorManager == null) {
			errorManager = ClientAgentContainer.getInstance().getErrorManager();
		}
		baseURL = properties.getProperty("news_service_url");
		String str = properties.getProperty("news_service_timeout");
		if (!StringUtil.isEmptyIgnoreNull(str)) {
			// A non-numeric value makes Integer.parseInt throw NumberFormatException out of
			// initialize; an absent or empty value falls back to 60.
			timeout = Integer.parseInt(str);
		} else {
			timeout = 60;
		}

		userName = properties.getProperty("news_user_name");
		password = properties.getProperty("news_password");

		str = properties.getProperty("news_verbose");
		if (!StringUtil.isEmptyIgnoreNull(str)) {
			verbose = Integer.parseInt(str);
		} else {
			verbose = 0;
		}

		str = properties.getProperty("news-xml-streaming");
		// Only the exact strings "1" and "true" enable streaming; for example "TRUE" or "yes"
		// leave it false.
		if (str == null || (!"1".equals(str) && !"true".equals(str))) {
			xmlStreaming = false;
		} else {
			xmlStreaming = true;
		}
	}

	@Override
	public AsyncNewsRequestOperation asyncRequestMasterIndex(Object userObject) {
		// The operation receives null as its additional info.
		return internalAsyncRequestNewsFile(IDX_fireOnNewsMasterIndexReceived, null, "index.xml", userObject);
	}

	@Override
	public String getMasterIndexFileName() {
		return "index.xml";
	}

	@Override
	public AsyncNewsRequestOperation asyncRequestHeaderLine(String lineName, Object userObject) {
		// The line name becomes the date part of the file name, so "abc" requests index_abc.xml.
		// It is also handed to the operation as its additional info.
		return internalAsyncRequestNewsFile(IDX_fireOnNewsHeaderLineReceived, lineName,
				getNewsHeaderLineNameForDate(lineName), userObject);
	}

	@Override
	public String getNewsHeaderLineNameForDate(String date) {
		return String.format(Locale.US, "index_%s.xml", date);
	}

	@Override
	public AsyncNewsRequestOperation asyncRequestNewsDetail(String detailName, Object userObject) {
		// The detail name is used verbatim as a file name relative to the base URL.
		return internalAsyncRequestNewsFile(IDX_fireOnNewsDetailReceived, null, detailName, userObject);
	}

	private AsyncNewsRequestOperation internalAsyncRequestNewsFile(int callback, String additionalInfo, String fileName,
			Object userObject) {
		AsyncUrlLoaderImpl loader = new AsyncUrlLoaderImpl();
		loader.setConnectTimeout(timeout);
		loader.setReadTimeout(timeout);
		loader.setUseCaches(false);
		// The caller's userObject goes on the operation, not on the loader.
		loader.setUserObject(null);
		OvalNewsRequestOperation operation = new OvalNewsRequestOperation(this, callback, additionalInfo, fileName,
				loader);
		operation.setUserObject(userObject);
		StringBuilder sb = new StringBuilder();
		// The URL is baseURL + "/" + fileName: a base B with index.xml gives B/index.xml. A null
		// base gives "null/index.xml", which has no protocol and fails in the URL constructor
		// below.
		sb.append(baseURL);
		sb.append("/").append(fileName);
		String url = sb.toString();
		try {
			URL u = new URL(url);
			// Registered before the load starts, so cancelAllPendingAsyncRequests can reach the
			// operation from the moment it is in flight.
			synchronized (this) {
				asyncRequests.add(operation);
			}
			if (xmlStreaming) {
				loader.asyncLoadXml(u, operation, Charset.forName("Shift_JIS"));
			} else {
				loader.asyncLoad(u, operation);
			}
		} catch (MalformedURLException e) {
			// A malformed URL leaves the operation unregistered and never started, yet it is still
			// returned to the caller.
			e.printStackTrace();
		}
		return operation;
	}

	@Override
	public boolean hasPendingAsyncRequests() {
		synchronized (this) {
			return !asyncRequests.isEmpty();
		}
	}

	@Override
	public void cancelAllPendingAsyncRequests() {
		List<AsyncNewsRequestOperation> backup;
		synchronized (this) {
			// Snapshot and clear under the lock, then cancel outside it. An operation that removes
			// itself, or a request started during cancel(), then works on the emptied list rather
			// than the list being iterated.
			backup = new ArrayList<AsyncNewsRequestOperation>(asyncRequests);
			asyncRequests.clear();
		}

		for (AsyncNewsRequestOperation operation : backup) {
			operation.cancel();
		}
	}

	protected void internalRemoveAsyncRequest(AsyncNewsRequestOperation operation) {
		synchronized (this) {
			// Removal uses equals; removing an operation already gone, for example after
			// cancelAllPendingAsyncRequests, does nothing.
			asyncRequests.remove(operation);
		}
	}

	@Override
	public NewsListener getNewsListener() {
		return listener;
	}

	@Override
	public void setNewsListener(NewsListener listener) {
		this.listener = listener;
	}

	/******************** accessors ********************/

	public String getBaseURL() {
		return baseURL;
	}

	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getVerbose() {
		return verbose;
	}

	public void setVerbose(int verbose) {
		this.verbose = verbose;
	}

	/**
	 * Reads and writes the same field as getNewsListener and setNewsListener.
	 */
	public NewsListener getListener() {
		return listener;
	}

	public void setListener(NewsListener listener) {
		this.listener = listener;
	}

	public ClientAgentErrorManager getErrorManager() {
		return errorManager;
	}

	public void setErrorManager(ClientAgentErrorManager errorManager) {
		this.errorManager = errorManager;
	}

}
