/*
 * Loads a URL on the container's thread service and reports progress through listener callbacks.
 * asyncLoad and asyncLoadXml store the url and listener, reset canceled, and submit a task. That
 * task configures the connection, calls onUrlConnectionCreated, and may write requestBody. It then
 * either streams 2048-byte chunks to the listener or parses the whole response into an
 * XmlDocument. canceled is checked between these stages. cance() sets it, interrupts the task,
 * closes the streams and notifies the listener outside the lock.
 */
package sinfo.clientagent.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.Future;

import org.xml.sax.InputSource;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.common.exceptions.SystemException;
import sinfo.common.fastxml.FastXmlUtil;
import sinfo.common.fastxml.XmlDocument;
import sinfo.common.util.StreamUtil;

/**
 * 异步Url加载器默认实现 基于ClientAgentContainer
 */
public class AsyncUrlLoaderImpl implements AsyncUrlLoader
{

	@Override
	public Object getUserObject()
	{
		return userObject;
	}

	@Override
	public void setUserObject(Object userObject)
	{
		this.userObject = userObject;
	}

	public String getHttpMethod()
	{
		return httpMethod;
	}

	public void setHttpMethod(String httpVerb)
	{
		this.httpMethod = httpVerb;
	}

	public Map<String, String> getHeaderFields()
	{
		return headerFields;
	}

	public void setHeaderFields(Map<String, String> headerFields)
	{
		this.headerFields = headerFields;
	}

	public int getReadTimeout()
	{
		return readTimeout;
	}

	/**
	 * 设置读超时(s)
	 * 
	 * @param readTimeout
	 */
	public void setReadTimeout(int readTimeout)
	{
		this.readTimeout = readTimeout;
	}

	public int getConnectTimeout()
	{
		return connectTimeout;
	}

	/**
	 * 设置连接超时(s)
	 * 
	 * @param connectTimeout
	 */
	public void setConnectTimeout(int connectTimeout)
	{
		this.connectTimeout = connectTimeout;
	}

	public URL getUrl()
	{
		return url;
	}

	/**
	 * Synchronized with cance(), so asyncTask is assigned before a cancel can read it. The loader
	 * holds one url, listener and task at a time, and a second call overwrites them.
	 */
	@Override
	public void asyncLoad(URL url, AsyncUrlStreamingListener listener)
	{
		synchronized (this)
		{
			this.url = url;
			this.listener = listener;
			this.canceled = false;

			// 利用通用线程服务处理耗时的url请求
			asyncTask = ClientAgentContainer.getInstance().getThreadService().submit(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						doUrlRequest();
					}
					finally
					{
						// 支持在回调事件中进行cance()操作
						if (is != null)
							StreamUtil.safeCloseStream(is);
						if (os != null)
							StreamUtil.safeCloseStream(os);
					}
				}
			});
		}
	}

	/**
	 * 实际处理url请求POST/GET
	 */
	private void doUrlRequest()
	{
		URLConnection conn = null;
		try
		{
			conn = url.openConnection();
			conn.setDoInput(true);
		}
		catch (IOException e)
		{
			// The connection is passed as null because none was opened.
			listener.onUrlLoadingFailed(this, url, null, e);

			return;
		}

		if (conn instanceof HttpURLConnection)
		{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			// A null httpMethod keeps the connection's default method, and connections that are
			// not HTTP skip this step.
			if (httpMethod != null)
				try
				{
					httpConn.setRequestMethod(httpMethod);
				}
				catch (ProtocolException e)
				{
					listener.onUrlLoadingFailed(this, url, null, e);

					return;
				}
		}

		if (headerFields != null)
			for (Map.Entry<String, String> hdr : headerFields.entrySet())
				conn.setRequestProperty(hdr.getKey(), hdr.getValue());
		// The fields hold seconds; the default 60 becomes 60000 ms, and 0 means no timeout for
		// URLConnection.
		conn.setConnectTimeout(connectTimeout * 1000);
		conn.setReadTimeout(readTimeout * 1000);
		conn.setUseCaches(useCaches);

		// Runs before any stream is opened, so the listener can still change connection properties
		// or call cance().
		listener.onUrlConnectionCreated(this, conn);

		if (!canceled)
			if (requestBody != null && requestBody.hasRemaining())
			{
				conn.setDoOutput(true);
				try
				{
					os = conn.getOutputStream();
					os.write(requestBody.array(), requestBody.arrayOffset() + requestBody.position(), requestBody.remaining());
					os.flush();
				}
				catch (IOException e)
				{
					e.printStackTrace();

					listener.onUrlLoadingFailed(this, url, conn, e);

					return;
				}
			}

		if (!canceled)
		{
			try
			{
				is = conn.getInputStream();
			}
			catch (IOException e)
			{
				e.printStackTrace();

				listener.onUrlLoadingFailed(this, url, conn, e);

				return;
			}

			// The same buffer is reused for each read, so the listener must copy a chunk before
			// returning.
			byte[] buf = new byte[2048];
			while (!canceled)
			{
				int read;
				try
				{
					read = is.read(buf, 0, buf.length);

					// EOS
					if (read < 0)
					{
						listener.onUrlLoadingFinished(this, conn);

						break;
					}
					else if (read > 0)
						((AsyncUrlStreamingListener) listener).onReceivedUrlDataChunk(this, conn, buf, 0, read);
				}
				catch (IOException e)
				{
					listener.onUrlLoadingFailed(this, url, conn, e);

					return;
				}
				catch (Exception e)
				{
					listener.onUrlLoadingFailed(this, url, conn, e);

					return;
				}
			}
		}
	}

	/**
	 * The canceled check turns repeat calls into no-ops, so onUrlLoadingCanceled fires at most
	 * once per load. Interrupting the task and closing the streams can end a read that is blocked.
	 */
	@Override
	public void cance()
	{
		boolean trigger = false;
		synchronized (this)
		{
			if (!canceled)
			{
				canceled = true;
				trigger = true;

				asyncTask.cancel(/* mayInterruptIfRunning */true);

				if (is != null)
					StreamUtil.safeCloseStream(is);
				if (os != null)
					StreamUtil.safeCloseStream(os);
			}
		}

		// 回调事件尽量不要持有锁
		if (trigger)
			listener.onUrlLoadingCanceled(this, url);
	}

	@Override
	public boolean canceled()
	{
		return canceled;
	}

	@Override
	public boolean loading()
	{
		return loading;
	}

	public boolean isUseCaches()
	{
		return useCaches;
	}

	public void setUseCaches(boolean useCaches)
	{
		this.useCaches = useCaches;
	}

	public ByteBuffer getRequestBody()
	{
		return requestBody;
	}

	public void setRequestBody(ByteBuffer requestBody)
	{
		this.requestBody = requestBody;
	}

	/**
	 * These fields are volatile because the caller's thread and the worker thread both read and
	 * write them.
	 */
	private volatile OutputStream os;
	private volatile InputStream is;
	private volatile AsyncUrlLoaderListener listener;
	private volatile boolean loading;
	private volatile Future<?> asyncTask;
	private URL url;
	private Object userObject;
	/**
	 * Both timeouts are in seconds and are multiplied by 1000 when the connection is set up.
	 */
	private int readTimeout = 60;
	private int connectTimeout = 60;
	private String httpMethod = "GET";
	private boolean useCaches = false;
	private Map<String, String> headerFields;
	private ByteBuffer requestBody;
	private volatile boolean canceled;

	/**
	 * Same setup as asyncLoad, but it also stores the charset that the worker uses to decode the
	 * response.
	 */
	@Override
	public void asyncLoadXml(URL url, AsyncXmlStreamingListener listener, Charset xmlFileCharset)
	{
		synchronized (this)
		{
			this.url = url;
			this.listener = listener;
			this.xmlCharset = xmlFileCharset;

			this.canceled = false;

			// 利用通用线程服务处理耗时的url请求
			asyncTask = ClientAgentContainer.getInstance().getThreadService().submit(new Runnable()
			{

				@Override
				public void run()
				{
					try
					{
						doXmlUrlRequest();
					}
					finally
					{
						// 支持在回调事件中进行cance()操作
						if (is != null)
							StreamUtil.safeCloseStream(is);
						if (os != null)
							StreamUtil.safeCloseStream(os);
					}
				}
			});
		}
	}

	/**
	 * A null value makes the parser read raw bytes through InputSource and find the encoding
	 * itself.
	 */
	private Charset xmlCharset;

	@Override
	public void asyncLoadXml(URL url, AsyncXmlStreamingListener listener)
	{

	}

	/**
	 * Configures the connection exactly as doUrlRequest does. Instead of streaming chunks, it
	 * parses the whole response in one blocking call and hands one XmlDocument to
	 * onReceivedXmlDocument. onUrlLoadingFinished is not called on this path.
	 */
	private void doXmlUrlRequest()
	{

		URLConnection conn = null;
		try
		{
			conn = url.openConnection();
			conn.setDoInput(true);
		}
		catch (IOException e)
		{
			listener.onUrlLoadingFailed(this, url, null, e);

			return;
		}

		if (conn instanceof HttpURLConnection)
		{
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			if (httpMethod != null)
				try
				{
					httpConn.setRequestMethod(httpMethod);
				}
				catch (ProtocolException e)
				{
					listener.onUrlLoadingFailed(this, url, null, e);

					return;
				}
		}

		if (headerFields != null)
			for (Map.Entry<String, String> hdr : headerFields.entrySet())
				conn.setRequestProperty(hdr.getKey(), hdr.getValue());
		conn.setConnectTimeout(connectTimeout * 1000);
		conn.setReadTimeout(readTimeout * 1000);
		conn.setUseCaches(useCaches);

		listener.onUrlConnectionCreated(this, conn);

		if (!canceled)
			if (requestBody != null && requestBody.hasRemaining())
			{
				conn.setDoOutput(true);
				try
				{
					os = conn.getOutputStream();
					os.write(requestBody.array(), requestBody.arrayOffset() + requestBody.position(), requestBody.remaining());
					os.flush();
				}
				catch (IOException e)
				{
					e.printStackTrace();

					listener.onUrlLoadingFailed(this, url, conn, e);

					return;
				}
			}

		if (!canceled)
		{
			try
			{
				is = conn.getInputStream();
			}
			catch (IOException e)
			{
				e.printStackTrace();

				listener.onUrlLoadingFailed(this, url, conn, e);

				return;
			}

			// Checked again because a cancel can land while the input stream is opening. Past this
			// point, only closing the stream can cut the parse short.
			if (!canceled) // 直接解析远程XML流
				try
				{
					InputSource source = null;
					if (xmlCharset != null)
					{
						InputStreamReader rd = new InputStreamReader(is, xmlCharset);

						source = new InputSource(rd);
					}
					else
						// 使用默认字符集
						source = new InputSource(is);

					// 完整加载XML文档对象
					XmlDocument xmlDoc = FastXmlUtil.fastLoadXmlStream(source, true);
					((AsyncXmlStreamingListener) listener).onReceivedXmlDocument(this, conn, xmlDoc);
				}
				catch (SystemException e)
				{
					listener.onUrlLoadingFailed(this, url, conn, e);

					return;
				}
				catch (Exception e)
				{
					listener.onUrlLoadingFailed(this, url, conn, e);

					return;
				}
		}
	}

}
