/*
 * Reports how one queued write ended: sent, canceled, timed out or failed. Each callback receives
 * the channel, the byte array with the offset and length of the slice, and the caller's user
 * object.
 */
package sinfo.clientagent.api.asyncio;

import sinfo.common.exceptions.SystemException;

public interface OutgoingDataCallback {
	
	public void onOutgoingDataSent(AsyncChannel anAsyncChannel, byte[] outgoingData, int offset,
			int len, Object userObj);
	
	public void onOutgoingDataCanceled(AsyncChannel anAsyncChannel, byte[] outgoingData, int offset,
			int len, Object userObj);
	
	public void onOutgoingDataTimeout(AsyncChannel anAsyncChannel, byte[] outgoingData, int offset,
			int len, Object userObj);
	
	public void onOutgoingDataError(AsyncChannel anAsyncChannel, SystemException e, byte[] outgoingData, int offset,
			int len, Object userObj);
	
}
