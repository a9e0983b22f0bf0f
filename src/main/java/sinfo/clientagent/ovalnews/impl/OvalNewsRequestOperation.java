package sinfo.clientagent.ovalnews.impl;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import org.xml.sax.InputSource;

import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.helper.AsyncUrlLoader;
import sinfo.clientagent.helper.AsyncUrlStreamingListener;
import sinfo.clientagent.helper.AsyncXmlStreamingListener;
import sinfo.clientagent.ovalnews.AsyncNewsRequestOperation;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.common.exceptions.SystemException;
import sinfo.common.fastxml.FastXmlUtil;
import sinfo.common.fastxml.XmlDocument;
import sinfo.common.util.StreamUtil;

/**
 * ニュースサービスのリクエストオペレーション。
 * 
 * 本クラスはAsyncUrlLoaderでラッピングされ、ニュースサービスのリクエストを実現する。
 */
public class OvalNewsRequestOperation implements AsyncNewsRequestOperation, AsyncUrlStreamingListener,
		AsyncXmlStreamingListener {

	/**
	 * ログインアカウント取得用のAuthenticator。
	 */
	private static class NewsServiceAuthenticator extends Authenticator {

		private String baseURL;

		private String userName;

		private String password;

		/**
		 * baseURL is read by getPasswordAuthentication to limit credentials to its host.
		 */
		public NewsServiceAuthenticator(String baseURL, String userName, String pwd) {
			super();
			this.baseURL = baseURL;
			this.userName = userName;
			this.password = pwd;
		}

		/**
		 * Offers the account only when the host asking for credentials equals the host of baseURL,
		 * ignoring case. A malformed baseURL or any other host yields null, so no credentials are
		 * sent.
		 */
		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			String host;
			try {
				host = new URL(baseURL).getHost();
			} catch (MalformedURLException e) {
				return null;
			}
			if (host == null || !host.equalsIgnoreCase(getRequestingHost())) {
				return null;
			}
			return new PasswordAuthentication(userName, password.toCharArray());
		}

	}

	/**
	 * オペレーションにより保存されるURLのローディング処理インスタンス。
	 */
	private AsyncUrlLoader urlLoader;

	/**
	 * オペレーションのタイプ
	 * 
	 * @see OvalNewsConstants
	 */
	private int type;

	/**
	 * オペレーションによるサーバーから返信受けられるレスポンスデータのサイズ。
	 */
	private int replyDataSize;

	/**
	 * オペレーションによるサーバーから返信受けられるレスポンスデータのバッファー。
	 */
	private byte[] replyDataBuffer;

	/**
	 * オペレーションにより保存される日付データ。
	 */
	private String date;

	/**
	 * オペレーションにより保存されるファイルデータ。
	 */
	private String file;

	/**
	 * オペレーションが既にユーザーにキャンセルされたか否かを示すフラグ。
	 */
	private boolean canceled;

	/**
	 * オペレーションにより保存されるユーザーデータ。
	 */
	private Object userObject;

	/**
	 * オペレーションにより保存されるサービスインスタンス。
	 */
	private OvalNewsService service;

	/**
	 * コンストラクタ。
	 * 
	 * @param service オペレーションにより保存されるサービスインスタンス
	 * @param type オペレーションのタイプ
	 * @param date オペレーションにより保存される日付データ
	 * @param file オペレーションにより保存されるファイルデータ
	 * @param urlLoader オペレーションにより保存されるURLのローディング処理インスタンス
	 */
	public OvalNewsRequestOperation(OvalNewsService service, int type, String date, String file,
			AsyncUrlLoader urlLoader) {
		super();
		this.service = service;
		this.type = type;
		this.date = date;
		this.file = file;
		this.urlLoader = urlLoader;
		// Starts the byte count at zero; the buffer itself is allocated on the first data chunk.
		this.replyDataSize = 0;
	}

	/**
	 * Only the first call has any effect. It marks the operation canceled, stops the loader and
	 * posts the cancel notification, so later finish or failure callbacks see canceled and post
	 * nothing.
	 */
	public void cancel() {
		if (!canceled) {
			canceled = true;
			urlLoader.cance();
			// 4: キャンセル通知
			service.invokeCallbackOnMainThread(4, userObject, type, date, file);
		}

	}

	public String getDate() {
		return date;
	}

	public String getFile() {
		return file;
	}

	public int getRequestType() {
		return type;
	}

	public Object getUserObject() {
		return userObject;
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void onReceivedUrlDataChunk(AsyncUrlLoader loader, URLConnection conn, byte[] data, int offset, int length) {
		if (replyDataBuffer == null) {
			replyDataBuffer = new byte[2048];
		}

		// Grows to the larger of the needed size and double the current length. For example, 2000
		// bytes held plus a 100-byte chunk needs 2100 > 2048, giving max(2100, 4096) = 4096; a
		// first chunk of 5000 bytes gives max(5000, 4096) = 5000.
		if (replyDataSize + length > replyDataBuffer.length) {
			byte[] newBuffer = new byte[Math.max(replyDataSize + length, replyDataBuffer.length << 1)];
			System.arraycopy(replyDataBuffer, 0, newBuffer, 0, replyDataSize);
			replyDataBuffer = newBuffer;
		}

		System.arraycopy(data, offset, replyDataBuffer, replyDataSize, length);
		replyDataSize += length;
	}

	public void onUrlConnectionCreated(AsyncUrlLoader loader, URLConnection conn) {
		conn.setAllowUserInteraction(true);
		conn.setUseCaches(false);
		// Authenticator.setDefault replaces the authenticator for the whole JVM. The most recently
		// created connection therefore decides which account and base host apply to every later
		// authentication request.
		Authenticator.setDefault(new NewsServiceAuthenticator(service.getBaseURL(), service.getUserName(), service.getPassword()));

		if (service.getVerbose() >= 4) {
			ClientAgentUtil.dumpRequestInfo("newsRequest", conn, null, 0, 0);
		}
	}

	/**
	 * Nothing is needed here, because cancel() already marked the operation and posted the cancel
	 * notification.
	 */
	public void onUrlLoadingCanceled(AsyncUrlLoader loader, URL url) {

	}

	public void onUrlLoadingFailed(AsyncUrlLoader loader, URL url, URLConnection conn, Exception error) {
		// Removal comes first, so the service stops counting this request as pending even when it
		// was canceled. The error is reported only for a request that is still live, with the file
		// as context.
		service.internalRemoveAsyncRequest(this);
		if (!canceled) {
			SystemException e = new SystemException(5, "jp.co.sinfo.ClientAgent.ErrorDomain",
					-1, error.getLocalizedMessage(), error);
			// 3: エラー通知
			service.invokeCallbackOnMainThread(3, userObject, e, file);
		}
	}

	public void onUrlLoadingFinished(AsyncUrlLoader loader, URLConnection conn) {
		service.internalRemoveAsyncRequest(this);
		if (!canceled) {
			if (service.getVerbose() >= 4) {
				ClientAgentUtil.dumpResponseInfo("newsResponse", conn, replyDataBuffer, 0, replyDataSize);
			}

			// A completed transfer clears any earlier network-failure error before the body is
			// parsed.
			service.getErrorManager().clearErrorOfType(ClientAgentErrorTypeEnum.NETWORK_FAILURE, 5);

			ByteArrayInputStream bais = new ByteArrayInputStream(replyDataBuffer, 0, replyDataSize);
			try {
				// The body is decoded as Shift_JIS regardless of what the response headers
				// declare.
				Reader reader = new InputStreamReader(bais, Charset.forName("Shift_JIS"));
				XmlDocument doc = FastXmlUtil.fastLoadXmlStream(new InputSource(reader), false);

				if (service.getVerbose() > 0) {
					System.out.append("[newsService]parsed response from ").append(conn.getURL().toString()).println();
				}

				if (type == OvalNewsConstants.NEWS_FILE_TYPE_MASTER_INDEX) {
					service.invokeCallbackOnMainThread(0, userObject, doc);
				} else if (type == OvalNewsConstants.NEWS_FILE_TYPE_HEADER_LINE) {
					service.invokeCallbackOnMainThread(1, userObject, doc, date);
				} else if (type == OvalNewsConstants.NEWS_FILE_TYPE_DETAIL) {
					service.invokeCallbackOnMainThread(2, userObject, doc, file);
				}
			} catch (SystemException e) {
				e.setComponentCode(5);
				e.setDomain("jp.co.sinfo.ClientAgent.ErrorDomain");
				e.setErrorCode(4);
				service.invokeCallbackOnMainThread(3, userObject, e, file);
			} catch (Exception e) {
				SystemException exp = new SystemException(5, "jp.co.sinfo.ClientAgent.ErrorDomain",
						16, e.getLocalizedMessage(), e);
				service.invokeCallbackOnMainThread(3, userObject, exp, file);
			} finally {
				// Closes the byte stream on every path out of the try, including when a callback
				// throws.
				StreamUtil.safeCloseStream(bais);
			}
		}
	}

	/**
	 * ユーザーデータを設定する。
	 * 
	 * @param userObject ユーザーデータ
	 */
	public void setUserObject(Object userObject) {
		// Set after construction; until then getUserObject and every callback pass null.
		this.userObject = userObject;
	}

	/**
	 * Receives a document already parsed by the loader, so the reply buffer is not used. The type
	 * picks the same callback codes and arguments as in onUrlLoadingFinished.
	 */
	public void onReceivedXmlDocument(AsyncUrlLoader loader, URLConnection conn, XmlDocument doc) {
		if (service.getVerbose() >= 4) {
			ClientAgentUtil.dumpResponseInfo("newsXmlResponse", conn, null, 0, 0);
		}

		if (type == OvalNewsConstants.NEWS_FILE_TYPE_MASTER_INDEX) {
			service.invokeCallbackOnMainThread(0, userObject, doc);
		} else if (type == OvalNewsConstants.NEWS_FILE_TYPE_HEADER_LINE) {
			service.invokeCallbackOnMainThread(1, userObject, doc, date);
		} else if (type == OvalNewsConstants.NEWS_FILE_TYPE_DETAIL) {
			service.invokeCallbackOnMainThread(2, userObject, doc, file);
		}
	}

}
