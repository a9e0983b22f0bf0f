package sinfo.clientagent.helper;

import java.net.URL;
import java.nio.charset.Charset;

/**
 * 异步URL加载器
 */
public interface AsyncUrlLoader
{
	/**
	 * 尝试异步发起url请求
	 * 
	 * @param url
	 * @param listener
	 */
	void asyncLoad(URL url, AsyncUrlStreamingListener listener);

	/**
	 * 尝试异步发起XML url流化加载请求
	 * 
	 * @param url
	 * @param listener
	 */
	void asyncLoadXml(URL url, AsyncXmlStreamingListener listener);

	/**
	 * 尝试异步发起XML url流化加载请求,使用指定的字符集
	 * 
	 * @param url
	 * @param listener
	 * @param xmlFileCharset
	 * @see {@link java.nio.charset.Charset.forName}
	 */
	void asyncLoadXml(URL url, AsyncXmlStreamingListener listener, Charset xmlFileCharset);

	/**
	 * 尝试取消当前的挂起操作
	 */
	void cance();

	/**
	 * 是否当前加载任务已取消
	 */
	boolean canceled();

	/**
	 * 是否当前正在加载远程文件
	 */
	boolean loading();

	/**
	 * Holds a free caller object; the loader itself never reads it.
	 */
	public Object getUserObject();

	/**
	 * Replaces the caller object; any value, including null, is accepted.
	 */
	public void setUserObject(Object userObj);
}
