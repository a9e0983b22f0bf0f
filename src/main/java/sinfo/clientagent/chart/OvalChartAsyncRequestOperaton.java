/*
 * Accumulates the streamed reply of an asynchronous historical chart request and turns it into
 * HistoricalDataRec objects for OvalChartService. The AsyncUrlLoader drives it:
 * onUrlConnectionCreated, then onReceivedUrlDataChunk for each chunk, then either
 * onUrlLoadingFinished or onUrlLoadingFailed, while the caller may call cancel at any point. The
 * reply bytes sit in one growing buffer that the chunk handler fills and the finish handler reads,
 * and they are cut into fixed 103-byte records only once loading ends. Outcomes go through
 * invokeCallbackOnMainThread: 0 with the record list on success, 1 on cancel, 2 with an exception
 * on a parse or load failure.
 */
package sinfo.clientagent.chart;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.chart.AsyncChartRequestOperation;
import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.helper.AsyncUrlLoader;
import sinfo.clientagent.helper.AsyncUrlStreamingListener;
import sinfo.clientagent.util.ClientAgentUtil;
import sinfo.common.exceptions.SystemException;

/**
 * Oval Chart system の履歴データ取得 {@link AsyncChartRequestOperation} 実装クラス。
 *
 */
public class OvalChartAsyncRequestOperaton implements AsyncChartRequestOperation, AsyncUrlStreamingListener
{
	private AsyncUrlLoader urlLoader;
	private OvalChartService chartService;
	
	/**
	 * Holds the raw reply, and only the first replyDataSize bytes are valid; it starts at 32768
	 * bytes (1 << 15) and grows in onReceivedUrlDataChunk.
	 */
	private byte[] replyDataBuffer;
	private int replyDataSize;

	/**
	 * Name the records are parsed against: wireDataToHistoricalDataRec takes the request code from
	 * its first 6 characters and the period type from characters 7–8, and rejects names shorter
	 * than 9.
	 */
	private String file;
	private String requestCode;
	private String info[];

    /**
     * Dump level; at 4 or above the request and response are logged through ClientAgentUtil.
     */
    private int verbose;

	/**
	 * コンストラクタ。
	 *
	 */
	public OvalChartAsyncRequestOperaton(AsyncUrlLoader urlLoader, OvalChartService chartService,
								   String file, String requestCode, String ...info)
	{
		this.urlLoader = urlLoader;
		this.chartService = chartService;
		
        this.replyDataBuffer = new byte[1 << 15];
        this.replyDataSize = 0;
        
        this.file = file;
		
		this.requestCode = requestCode;
		this.info = info;
        this.verbose = 0;
	}

	public void cancel()
	{
		// The canceled() guard means repeated calls notify the service only once. Cancelling the
		// loader first lets the finished and failed handlers, which check loader.canceled(), skip
		// their own callbacks, so the cancel callback is the only report.
		if (!urlLoader.canceled())
		{
			urlLoader.cance();
			chartService.internalRemoveAsyncRequest(this);
			chartService.invokeCallbackOnMainThread(1, this, getUserObject(), requestCode, info);
		}
	}

	public Object getUserObject()
	{
		// The user object is kept by the loader, so it is read from there each time a callback is
		// made.
		return urlLoader.getUserObject();
	}

	/*
	 * (非 Javadoc)
	 * @see sinfo.clientagent.helper.AsyncUrlStreamingListener#onReceivedUrlDataChunk(sinfo.clientagent.helper.AsyncUrlLoader, java.net.URLConnection, byte[], int, int)
	 */
	public void onReceivedUrlDataChunk(AsyncUrlLoader loader, URLConnection conn, byte[] chunk, int offset, int length)
	{
		// Grow only when the chunk does not fit; the new size is the larger of the exact need and
		// double the old capacity. Example: 32,000 bytes held in a 32,768-byte buffer plus a
		// 1,000-byte chunk needs 33,000, so the buffer becomes 65,536; a first chunk of 100,000
		// bytes gives 100,000 instead.
		if (replyDataSize + length > replyDataBuffer.length)
		{
			byte newBuffer[] = new byte[Math.max(replyDataSize + length, replyDataBuffer.length << 1)];
			// Only the valid prefix is copied, since bytes past replyDataSize carry nothing.
			System.arraycopy(replyDataBuffer, 0, newBuffer, 0, replyDataSize);
			replyDataBuffer = newBuffer;
		}
		System.arraycopy(chunk, offset, replyDataBuffer, replyDataSize, length);
		replyDataSize += length;
	}

	/* (非 Javadoc)
	 * @see sinfo.clientagent.helper.AsyncUrlStreamingListener#onUrlConnectionCreated(sinfo.clientagent.helper.AsyncUrlLoader, java.net.URLConnection)
	 */
	public void onUrlConnectionCreated(AsyncUrlLoader loader,
			URLConnection conn)
	{
		if (verbose >= 4)
		{
			ClientAgentUtil.dumpRequestInfo("historicalDataRequest", conn, null, 0, 0);
		}
	}

	/* (非 Javadoc)
	 * @see sinfo.clientagent.helper.AsyncUrlStreamingListener#onUrlLoadingCanceled(sinfo.clientagent.helper.AsyncUrlLoader, java.net.URL)
	 */
	public void onUrlLoadingCanceled(AsyncUrlLoader loader, URL url)
	{
	}

	/*
	 * (非 Javadoc)
	 * @see sinfo.clientagent.helper.AsyncUrlStreamingListener#onUrlLoadingFinished(sinfo.clientagent.helper.AsyncUrlLoader, java.net.URLConnection)
	 */
	public void onUrlLoadingFinished(AsyncUrlLoader loader, URLConnection conn)
	{
		// The network-failure error is cleared before the cancel check, so any completed load
		// clears it, even a cancelled one.
		chartService.getErrorManager().clearErrorOfType(ClientAgentErrorTypeEnum.NETWORK_FAILURE, 4);

		// A cancelled load was already removed and reported by cancel(), so nothing more is done
		// here.
		if (loader.canceled())
			return;
		
		if (verbose >= 4)
		{
			ClientAgentUtil.dumpResponseInfo("historicalDataResponse", conn, replyDataBuffer, 0, replyDataSize);
		}
		
		// Removed before parsing so the service stops tracking this operation whichever callback
		// follows.
		chartService.internalRemoveAsyncRequest(this);
		
		List<HistoricalDataRec> recList = new ArrayList<HistoricalDataRec>(256);
		// Only whole 103-byte records are read and a trailing partial one is ignored. Example: 250
		// bytes give records at 0 and 103, then 206 + 103 = 309 > 250 ends the loop and drops 44
		// bytes. An empty reply gives an empty list and a success callback.
		for (int i = 0; i + OvalChartConstants.MSG_SIZE_HISTORICAL_DATA_REC <= replyDataSize; i += OvalChartConstants.MSG_SIZE_HISTORICAL_DATA_REC)
		{
			try
			{
				HistoricalDataRec rec =
					OvalChartMessageUtil.wireDataToHistoricalDataRec(file, replyDataBuffer, i, OvalChartConstants.MSG_SIZE_HISTORICAL_DATA_REC);
				recList.add(rec);
			}
			catch (SystemException e)
			{
				// The first bad record aborts the whole reply, and no partial list is delivered.
				chartService.invokeCallbackOnMainThread(2, e);
				return;
			}
			catch (Throwable e)
			{
				// Any other failure while decoding a record is wrapped, so this callback also
				// receives a SystemException.
				SystemException ex = new SystemException(4,
						"jp.co.sinfo.ClientAgent.ErrorDomain",
						16,
						e.getLocalizedMessage(), e);
				chartService.invokeCallbackOnMainThread(2, ex);
				return;
			}
		}
		
		chartService.invokeCallbackOnMainThread(0, recList, getUserObject(), requestCode, info);
	}

	/* (非 Javadoc)
	 * @see sinfo.clientagent.helper.AsyncUrlStreamingListener#onUrlLoadingFailed(sinfo.clientagent.helper.AsyncUrlLoader, java.net.URL, java.net.URLConnection, java.lang.Exception)
	 */
	public void onUrlLoadingFailed(AsyncUrlLoader loader, URL url, URLConnection conn, Exception exception)
	{
		// Removal comes before the cancel check, unlike onUrlLoadingFinished, so the service drops
		// this operation even if it was cancelled.
		chartService.internalRemoveAsyncRequest(this);

		if (loader.canceled())
			return;
		
		SystemException ex = ClientAgentUtil.wrapException(exception);
		ex.setComponentCode(4);
		
		// Failures the error manager classes as network failures get error code 1000; the null
		// check lets this run without an error manager.
		if (chartService.getErrorManager() != null && chartService.getErrorManager().isNetworkFailure(ex))
			ex.setErrorCode(1000);
		
		chartService.invokeCallbackOnMainThread(2, ex);
	}

	public String getFile()
	{
		return file;
	}

	public void setFile(String file)
	{
		// Changes the name used to parse records; it only affects a reply whose
		// onUrlLoadingFinished has not yet run.
		this.file = file;
	}

	public int getVerbose()
	{
		return verbose;
	}

	public void setVerbose(int verbose)
	{
		this.verbose = verbose;
	}

	/**
	 * @return the requestCode
	 */
	public String getRequestCode()
	{
		return this.requestCode;
	}

	/**
	 * @param requestCode the requestCode to set
	 */
	public void setRequestCode(String requestCode)
	{
		this.requestCode = requestCode;
	}
	
	/**
	 * @return the info
	 */
	public String[] getInfo()
	{
		// Returns the same array that is passed to the callbacks, so changes made by the caller
		// show up there.
		return this.info;
	}

	/**
	 * @param info the info to set
	 */
	public void setInfo(String[] info)
	{
		this.info = info;
	}
}
