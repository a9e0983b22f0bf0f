package sinfo.clientagent.helper;

import java.net.URLConnection;

/**
 * URL异步加载器流化监控侦听器
 */
public interface AsyncUrlStreamingListener extends AsyncUrlLoaderListener
{
	/**
	 * 流化加载URL数据
	 * 
	 * @param loader
	 * @param srv
	 * @param buffer
	 * @param start
	 * @param len
	 */
	void onReceivedUrlDataChunk(AsyncUrlLoader loader, URLConnection srv, byte[] buffer, int start, int len);

}
