/*
 * Callbacks a channel makes to its user on readable, acceptable, connected and failure events,
 * each passing the channel and its attached object.
 */
package sinfo.clientagent.api.asyncio;

import sinfo.common.exceptions.SystemException;

public interface AsyncChannelListener {
	
	public int onChannelReadble(AsyncChannel aChannel, Object attachedObject) throws SystemException;
	
	public void onChannelAcceptable(AsyncChannel aChannel, Object attachedObject) throws SystemException;
	
	public void onChannelConnected(AsyncChannel aChannel, Object attachedObject) ;
	
	public void onChannelException(AsyncChannel aChannel, Object attachedObject, SystemException se);
}
