/*
 * Static helpers for the gateway client. They build preconfigured HTTP connections for API, login,
 * channel and request calls, create TLS contexts with or without a keystore and trust wrapping,
 * and hash serial numbers. The connection factories never connect: they return a URLConnection
 * with timeouts, headers and method already set, and the caller writes and reads. Failures are
 * raised as SystemException, with component code 1 for API and SSL setup and 2 for the web-rich
 * connections.
 */
package sinfo.clientagent.commongw;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

public final class CommonGwClientAgentUtil {
	/**
	 * Shared SHA1PRNG generator. It stays null if the algorithm is unavailable, and
	 * generateSerialNo then leaves out the random part.
	 */
	private static SecureRandom rand;
	static {
		try {
			rand = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			// 取得できない場合、シリアル番号に乱数を含めない
		}
	}

	private CommonGwClientAgentUtil() {
	}

	/**
	 * Case-insensitive match on 1, true, y or yes. Everything else, including null, gives false:
	 * "TRUE" and "Yes" are true, "on" and "0" are false.
	 */
	public static boolean parseBooleanValue(String s) {
		return "1".equalsIgnoreCase(s) || "true".equalsIgnoreCase(s)
				|| "y".equalsIgnoreCase(s) || "yes".equalsIgnoreCase(s);
	}

	/**
	 * The URL is plain concatenation with no separator added, so baseUrl must already end where
	 * apiGroup begins, for example with a trailing slash.
	 */
	public static URLConnection createApiConnection(String baseUrl,
			String apiGroup, int timeoutSec, String userAgent) throws SystemException{
		String urlStr = baseUrl + apiGroup;
		URL url = null;
		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			throw new SystemException(1,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					1, "malformed URL: " + urlStr, e);
		}
		try {
			URLConnection conn = url.openConnection();
			// Seconds become milliseconds for both the connect and read timeouts: 30 gives 30000
			// ms, and 0 means no limit for URLConnection.
			int mSec = timeoutSec * 1000;
			conn.setConnectTimeout(mSec);
			conn.setReadTimeout(mSec);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.addRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.addRequestProperty("Cache-Control", "no-cache");
			// The cast assumes an http or https URL; any other scheme fails with
			// ClassCastException, which the IOException handler does not catch.
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("POST");
			httpConn.setInstanceFollowRedirects(true);
			if(userAgent != null){
				httpConn.setRequestProperty("User-Agent", userAgent);
			}
			return conn;
		} catch (IOException e) {
			throw new SystemException(1,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					1, e.getLocalizedMessage(), e);
		}
	}
	public static void setConnectionCookies(URLConnection connection,
			String cookies) {
		connection.addRequestProperty("Cookie", cookies);
	}
	/**
	 * Builds name-time-random and returns the hex form of its SHA-1 digest. For name "A" and time
	 * 1000 the hashed text is "A-1000-" plus the random long. Without a generator it is just
	 * "A-1000-", so equal inputs then give equal serials.
	 */
	public static String generateSerialNo(String name, long timeMills) {
		StringBuilder sb = new StringBuilder();
		sb.append(name);
		sb.append("-");
		sb.append(String.valueOf(timeMills));
		sb.append("-");
		if (rand != null) {
			sb.append(String.valueOf(rand.nextLong()));
		}
		try {
			MessageDigest dgst = MessageDigest.getInstance("SHA-1");
			String s = sb.toString();
			// getBytes uses the platform default charset, so non-ASCII names can hash differently
			// on different platforms.
			dgst.update(s.getBytes());
			return StringUtil.byteArrayToHexString(dgst.digest());
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}

	/**
	 * Builds a TLSv1 context whose only trust manager never throws for server chains: it only
	 * removes the key-usage OID from each certificate's critical extension set. It advertises no
	 * issuers and accepts client chains unchecked.
	 */
	public static SSLContext initSslContextWithoutCertificateVerification()
			throws SystemException {
		try {
			// サーバ証明書を検証しないSSLContextを生成する
			SSLContext context = SSLContext.getInstance("TLSv1");
			TrustManager[] trustmanagers = new TrustManager[1];
			trustmanagers[0] = new X509TrustManager() {
				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
					// キー使用法(2.5.29.15)をクリティカル拡張から除く
					for (X509Certificate x : chain) {
						if (x.getCriticalExtensionOIDs() != null) {
							x.getCriticalExtensionOIDs().remove("2.5.29.15");
						}
					}
				}

				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return new X509Certificate[0];
				}
			};
			// Null key managers and a null SecureRandom make the context use the provider
			// defaults.
			context.init(null, trustmanagers, null);
			return context;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			SystemException ex = ClientAgentUtil.wrapException(e);
			ex.setComponentCode(1);
			throw ex;
		} catch (KeyManagementException e) {
			e.printStackTrace();
			SystemException ex = ClientAgentUtil.wrapException(e);
			ex.setComponentCode(1);
			throw ex;
		}
	}

	/**
	 * With verifyCertificates true, trust comes from the keystore, or from the default trust store
	 * when none is loaded, and each X509 trust manager is wrapped in Bugfix12955TrustManager. With
	 * false, the keystore feeds the key managers and trust managers are left to the provider
	 * default.
	 */
	public static SSLContext initSslContext(boolean verifyCertificates,
			String keystorePath, String password) throws SystemException {
		KeyStore ks = null;
		try {
			// A null or empty path leaves ks null. password must be non-null whenever a path is
			// given, and always when verifyCertificates is false.
			if (keystorePath != null && !keystorePath.equals("")) {
				ks = KeyStore.getInstance("JKS");
				char[] passwd = password.toCharArray();
				ks.load(new FileInputStream(keystorePath), passwd);
			}
			SSLContext context = SSLContext.getInstance("TLSv1");
			if (verifyCertificates == true) {
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(TrustManagerFactory
								.getDefaultAlgorithm());
				tmf.init(ks);
				TrustManager[] origTms = tmf.getTrustManagers();
				List<TrustManager> tms = new ArrayList<TrustManager>();
				// Trust managers that are not X509TrustManager are dropped, not passed through.
				for (int i = 0; i < origTms.length; i++) {
					if (origTms[i] instanceof X509TrustManager) {
						tms.add(new Bugfix12955TrustManager(
								(X509TrustManager) origTms[i]));
					}
				}
				context.init(null, tms.toArray(new TrustManager[0]), null);
			} else {
				KeyManagerFactory kmf = KeyManagerFactory
						.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				kmf.init(ks, password.toCharArray());
				context.init(kmf.getKeyManagers(), null, null);
			}
			return context;
		} catch (IOException e) {
			// Each checked failure is wrapped by ClientAgentUtil.wrapException and tagged with
			// component code 1. All except IOException also print a stack trace.
			SystemException ex = ClientAgentUtil.wrapException(e);
			ex.setComponentCode(1);
			throw ex;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			SystemException ex = ClientAgentUtil.wrapException(e);
			ex.setComponentCode(1);
			throw ex;
		} catch (CertificateException e) {
			e.printStackTrace();
			SystemException ex = ClientAgentUtil.wrapException(e);
			ex.setComponentCode(1);
			throw ex;
		} catch (KeyStoreException e) {
			e.printStackTrace();
			SystemException ex = ClientAgentUtil.wrapException(e);
			ex.setComponentCode(1);
			throw ex;
		} catch (KeyManagementException e) {
			e.printStackTrace();
			SystemException ex = ClientAgentUtil.wrapException(e);
			ex.setComponentCode(1);
			throw ex;
		} catch (UnrecoverableKeyException e) {
			e.printStackTrace();
			SystemException ex = ClientAgentUtil.wrapException(e);
			ex.setComponentCode(1);
			throw ex;
		}
	}

	/**
	 * Same settings as createApiConnection, but it takes the full URL and reports failures with
	 * component code 2.
	 */
	public static URLConnection createWebRichLoginConnection(String serverUrl,
			int timeoutSec, String userAgent) throws SystemException {
		URL url = null;
		try {
			url = new URL(serverUrl);
		} catch (MalformedURLException e) {
			throw new SystemException(2,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					1, "malformed URL: " + serverUrl, e);
		}
		try {
			URLConnection conn = url.openConnection();
			final int mSec = timeoutSec * 1000;
			conn.setConnectTimeout(mSec);
			conn.setReadTimeout(mSec);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.addRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.addRequestProperty("Cache-Control", "no-cache");
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("POST");
			httpConn.setInstanceFollowRedirects(true);
			if(userAgent != null){
				httpConn.setRequestProperty("User-Agent", userAgent);
			}
			return conn;
		} catch (IOException e) {
			throw new SystemException(2,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					1, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Long-lived GET connection: both timeouts are 0, meaning unlimited, Keep-Alive is requested,
	 * and each cookie string is sent as its own Cookie header. No Content-Type is set.
	 */
	public static URLConnection createWebRichChannelConnection(
			String serverUrl, String userAgent, List<String> cookies) throws SystemException {
		URL url = null;
		try {
			url = new URL(serverUrl);
		} catch (MalformedURLException e) {
			throw new SystemException(2,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					1, "malformed URL: " + serverUrl, e);
		}
		try {
			URLConnection conn = url.openConnection();
			// タイムアウトなし
			conn.setConnectTimeout(0);
			conn.setReadTimeout(0);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.addRequestProperty("Cache-Control", "no-cache");
			conn.addRequestProperty("Connection", "Keep-Alive");
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("GET");
			httpConn.setInstanceFollowRedirects(true);
			if(cookies != null){
				for(String cookie: cookies){
					conn.addRequestProperty("Cookie", cookie);
				}
			}
			if(userAgent != null){
				httpConn.setRequestProperty("User-Agent", userAgent);
			}
			return conn;
		} catch (IOException e) {
			throw new SystemException(2,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					1, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * POST with a text/plain body and the caller's timeout in seconds. Cookies are added as in the
	 * channel connection, and a null list sends none.
	 */
	public static URLConnection createWebRichRequestConnection(
			String serverUrl, int timeoutSec, String userAgent, List<String> cookies)
					throws SystemException{
		URL url = null;
		try {
			url = new URL(serverUrl);
		} catch (MalformedURLException e) {
			throw new SystemException(2,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					1, "malformed URL: " + serverUrl, e);
		}
		try {
			URLConnection conn = url.openConnection();
			final int mSec = timeoutSec * 1000;
			conn.setConnectTimeout(mSec);
			conn.setReadTimeout(mSec);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setAllowUserInteraction(false);
			conn.addRequestProperty("Content-Type", "text/plain");
			conn.addRequestProperty("Cache-Control", "no-cache");
			if(cookies != null){
				for(String cookie: cookies){
					conn.addRequestProperty("Cookie", cookie);
				}
			}
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setRequestMethod("POST");
			httpConn.setInstanceFollowRedirects(true);
			if(userAgent != null){
				httpConn.setRequestProperty("User-Agent", userAgent);
			}
			return conn;
		} catch (IOException e) {
			throw new SystemException(2,
					"jp.co.sinfo.ClientAgent.ErrorDomain",
					1, e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Null-tolerant close that swallows IOException, for cleanup paths.
	 */
	public static void safeCloseSocket(Socket sock) {
		if (sock != null) {
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
	}

	// キー使用法(2.5.29.15)をクリティカル拡張から除いてから、元のトラストマネージャで検証する
	private static class Bugfix12955TrustManager implements X509TrustManager {

		/**
		 * Delegate trust manager that does the actual checks.
		 */
		private X509TrustManager ref;

		public Bugfix12955TrustManager(X509TrustManager man) {
			this.ref = man;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			ref.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			// Only server checks remove the OID; client checks and accepted issuers go to the
			// delegate unchanged.
			for (X509Certificate c : chain) {
				if (c.getCriticalExtensionOIDs() != null) {
					c.getCriticalExtensionOIDs().remove("2.5.29.15");
				}
			}
			ref.checkServerTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return ref.getAcceptedIssuers();
		}

	}

}
