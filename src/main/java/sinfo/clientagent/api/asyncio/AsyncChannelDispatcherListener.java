/*
 * Receives exceptions the dispatcher hits while selecting or running queued invocations.
 */
package sinfo.clientagent.api.asyncio;

public interface AsyncChannelDispatcherListener {
	public void onException(AsyncChannelDispatcher aDispatcher, Exception e);
}
