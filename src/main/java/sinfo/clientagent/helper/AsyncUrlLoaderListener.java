package sinfo.clientagent.helper;

import java.net.URL;
import java.net.URLConnection;

/**
 * URL异步加载器通用监控侦听器
 */
public interface AsyncUrlLoaderListener
{

	/**
	 * HTTP连接已经被连接处理
	 * 
	 * @param loader
	 * @param io
	 */
	void onUrlConnectionCreated(AsyncUrlLoader loader, URLConnection io);

	/**
	 * URL异步加载错误
	 * 
	 * @param loader
	 * @param url
	 * @param conn
	 * @param e
	 */
	void onUrlLoadingFailed(AsyncUrlLoader loader, URL url, URLConnection conn, Exception e);

	/**
	 * URL异步加载完毕
	 * 
	 * @param loader
	 * @param conn
	 */
	void onUrlLoadingFinished(AsyncUrlLoader loader, URLConnection conn);

	/**
	 * URL异步加载被取消
	 * 
	 * @param loader
	 * @param url
	 */
	void onUrlLoadingCanceled(AsyncUrlLoader loader, URL url);
}
