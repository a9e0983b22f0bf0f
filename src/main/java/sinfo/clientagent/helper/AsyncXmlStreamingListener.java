package sinfo.clientagent.helper;

import java.net.URLConnection;

import sinfo.common.fastxml.XmlDocument;

/**
 * Xml请求流化监听侦听器
 */
public interface AsyncXmlStreamingListener extends AsyncUrlLoaderListener
{
	/**
	 * 成功接收并完成解析一个完整的XML对象
	 * 
	 * @param loader
	 * @param srv
	 * @param document 已完整解析的XML对象
	 */
	void onReceivedXmlDocument(AsyncUrlLoader loader, URLConnection srv, XmlDocument document);
}
