/*
 * Turns chart-service callbacks into chart updates for one chart controller. Historical replies
 * owned by the controller are converted into ChartData and passed to onReply. One-minute replies
 * come as numbered files and are held until the controller reports no files pending, then merged.
 * After a non-null conversion, real-time data is requested, either once or on a timer whose period
 * in seconds is read from shared preferences. Real records whose period type matches the
 * controller's chart type are merged into the converter's data and passed to onReal. Dialogs,
 * progress and size resets go to the tab fragment if one is set, otherwise to the horizontal
 * activity.
 */
package elnenia.com.fxmobile.chart;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import elnenia.com.fxmobile.chart.converter.ConverterFactory;
import elnenia.com.fxmobile.chart.converter.DataConverter;
import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.Common.ChartTypeEnum;
import elnenia.com.fxmobile.chart.dataManager.Utility;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.chart.AsyncChartRequestOperation;
import sinfo.clientagent.api.chart.ChartListener;
import sinfo.clientagent.api.chart.ChartNoticeMessageListener;
import sinfo.clientagent.api.chart.ChartService;
import sinfo.clientagent.api.chart.HistoricalDataRec;
import sinfo.clientagent.api.chart.RealDataRec;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.SystemUtil;

public class ChartControllerListenerImpl implements ChartListener, ChartNoticeMessageListener{
	private final Activity ac;
	private ChartTabFragment chartTabFragment;
	private ChartController chartController;
	private HorizontalChartActivity activity;
	private final ConverterFactory factory;
	
	//チャート用Service
	private final ChartService chartService;
	/**
	 * Seconds between timed real requests, re-read on every doRealRequest; 0 means no timer, and
	 * stopRealReceive uses the last value read to pick the listener flag.
	 */
	private int realUpdateInterval;
	/**
	 * Converts the interval from seconds to the timer period in milliseconds.
	 */
	private static final long ONE_MILLION_SECOND = 1000;
	/**
	 * Gate for doRealRequest: false after construction and after stopRealReceive, true only
	 * through setCanReceiveReal.
	 */
	private boolean canReceiveReal;
	/**
	 * Task scheduled by setupRealUpdateTimer; cancelRealUpdateTimer cancels it and sets it back to
	 * null.
	 */
	private TimerTask task;
	
	//１分足過去データ応答保存
	private final List<HistoricalDataRec> oneMinReplyList;
	/**
	 * Buffers for one-minute replies with file index 1, 2 and 3; each is replaced by the incoming
	 * list and cleared after a merge.
	 */
	private List<HistoricalDataRec> oneMinReplyList1;
	private List<HistoricalDataRec> oneMinReplyList2;
	private List<HistoricalDataRec> oneMinReplyList3;
	
	public void setCanReceiveReal(boolean canReceiveReal){
		this.canReceiveReal = canReceiveReal;
	}

	public void setChartController(ChartController chartController){
		this.chartController = chartController;
	}

	/**
	 * Controller, fragment and activity are not set here and must be given through the setters
	 * before callbacks arrive.
	 */
	public ChartControllerListenerImpl(Activity ac){
		this.ac = ac;
		oneMinReplyList = new ArrayList<HistoricalDataRec>();
		this.oneMinReplyList1 = new ArrayList<HistoricalDataRec>();
		this.oneMinReplyList2 = new ArrayList<HistoricalDataRec>();
		this.oneMinReplyList3 = new ArrayList<HistoricalDataRec>();
		this.factory = new ConverterFactory(ac);
		this.chartService = ClientAgentContainer.getInstance().getDefaultChartService();
		this.canReceiveReal = false;
	}

	@Override
	public void onChartServiceStarted(ChartService service,
			ClientAgentMessage message) {
		
	}

	@Override
	public void onChartServiceStopped(ChartService service, SystemException e) {
		
	}

	@Override
	public void onServerNotice(ChartService service, ClientAgentMessage message) {
		
	}
	

	/**
	 * Shows a dialog on whichever screen is available and hides progress; for component code 4
	 * network failures on a running, connected service, it restarts the service and shows progress
	 * again.
	 */
	@Override
	public void onChartError(ChartService service, SystemException e) {
		Activity activity = null;
		if(chartTabFragment != null){
			activity = chartTabFragment.getActivity();
		}else if (this.activity != null){
			activity = this.activity;
		}
		if(activity != null){
			String showMessage = FXCommonUtil.getShowMessage(activity, "chart_error");
			FXCommonUtil.showDialog(null, showMessage , null, null, activity, null, null);
		}
		showProgressLayout(false);
		Integer componentCode = e.getComponentCode();
		if (componentCode == 4 && this.chartController != null){
			if (ClientAgentContainer.getInstance().getErrorManager().isNetworkFailure(e)) {
				if(chartService.running()){
					//通信エラーが発生した際に、接続が正常に保持しているかどうかを判断して、接続を再確立する
					if (chartService.connected()) {
						// The service is stopped before start so a new connection is made; if
						// start throws, the error is shown and progress stays hidden.
						chartService.stop();
						try {
							chartService.start();
							showProgressLayout(true);
						} catch (SystemException ex) {
							ClientAgentContainer.getInstance().getErrorManager().showError(ex, false);
						}
					}
				}
			}
		}
	}


	/**
	 * The fragment wins over the activity; with neither set nothing is shown.
	 */
	private void showProgressLayout(boolean show){
		if(chartTabFragment != null){
			chartTabFragment.showProgressLayout(show);
		}else if(activity != null){
			activity.showProgressLayout(show);
		}
	}

	@Override
	public void onHistoricalDataReceived(ChartService chartService, List<HistoricalDataRec> dataList, Object requestOwner, String symbolCode,
			String... params) {
		// Replies for other owners are skipped by identity; the request is marked received even
		// when the reply only buffered a one-minute file.
		if(requestOwner != chartController)return;
		onNormalHisDataReceived(chartService, dataList, symbolCode, params);
		this.chartController.setRequestReceived(true);
	}

	@Override
	public void onHistoricalDataRequestCanceled(ChartService service,
			AsyncChartRequestOperation operation, Object requestOwner, String symbolCode,
			String... params) {
		showProgressLayout(false);
	}
	

	/**
	 * params[0] holds the period and, for one-minute charts, params[1] the file index; a missing
	 * index or files still pending end the call with no reply.
	 */
	private void onNormalHisDataReceived(ChartService chartService, List<HistoricalDataRec> dataList, String symbolCode, String... params){
		Common.ChartTypeEnum chartTypeEnumByPeriod = Utility.getChartTypeEnumByPeriod(params[0]);
		if(chartTypeEnumByPeriod == Common.ChartTypeEnum.MINUTE_1){
			if(params.length <= 1){
				return ;
			}
			String strFileIndex = params[1];
			// The index is removed before buffering so getNormalReplyDataList sees the reduced
			// pending count; a non-numeric index makes parseInt throw.
			chartController.removeRequestFileIndex(strFileIndex);
			dataList = getNormalReplyDataList(dataList, Integer.parseInt(strFileIndex));
			if(dataList == null){
				return ;
			}
		}

		String fullSymbolName = Utility.getSymbolName(symbolCode);
		DataConverter dataConverter = this.factory.getDataConverter(chartTypeEnumByPeriod);
		ChartData chartData =dataConverter.createChartData(dataList,fullSymbolName);
		// Sizes are reset before onReply.
		if(chartTabFragment != null){
			 chartTabFragment.resetScreenSize();
			 chartTabFragment.resetChartSize();
		}else if (this.activity != null){
			this.activity.resetScreenSize();
			this.activity.resetChartSize();
		}
		this.chartController.onReply(chartData);
		// Real data is requested only when conversion produced data.
		if( chartData != null) doRealRequest();
	}


	/**
	 * Stores the list under its index (other indexes are not stored) and returns null until the
	 * pending count is 0. Example: files 1 to 3 requested; file 2 arrives, count 2, null; file 3,
	 * count 1, null; file 1, count 0, result is file 3 + file 2 + file 1.
	 */
	private List<HistoricalDataRec> getNormalReplyDataList(List<HistoricalDataRec> dataList, int fileIndex){
		if (fileIndex == 1) this.oneMinReplyList1	= dataList;
		else if(fileIndex == 2) this.oneMinReplyList2 = dataList;
		else if(fileIndex == 3) this.oneMinReplyList3 = dataList;

		int requestFileCount = this.chartController.getRequestFileCount();
		if(requestFileCount != 0) return null;

		// The same list object is returned on every merge and cleared at the start of the next
		// one.
		if(!this.oneMinReplyList.isEmpty()) this.oneMinReplyList.clear();

		//全ファイル受信後、3→2→1の順に結合する
		if(this.oneMinReplyList3 != null){
			this.oneMinReplyList.addAll(this.oneMinReplyList3);
			// The buffer is the list passed in by the service, so clear() empties that list
			// itself.
			this.oneMinReplyList3.clear();
		}
		if(this.oneMinReplyList2 != null){
			this.oneMinReplyList.addAll(this.oneMinReplyList2);
			this.oneMinReplyList2.clear();
		}
		if(this.oneMinReplyList1 != null){
			this.oneMinReplyList.addAll(this.oneMinReplyList1);
			this.oneMinReplyList1.clear();
		}

		return this.oneMinReplyList;
		
	}

	public void doRealRequest(){
		if(this.canReceiveReal == false) return;

		SharedPreferences setting = ac.getSharedPreferences(  "global_save_parameter_key", 0);
		realUpdateInterval = setting.getInt("chart_real_update_interval" , 0);

		// 0 is also the default when the preference is missing, giving a single untimed request.
		if(realUpdateInterval == 0){
			doNormalRealRequest(false, chartController.getTechSettingInfo().getSymbolName());
		}else{
			setupRealUpdateTimer();
		}
	}


	//通常モード要求送信時に、rsvFlagは"*"
	//自動更新要求の場合、rsvFlagを"241"にセット
	private void doNormalRealRequest(boolean timingTrigger, String symbolName) {
		// The flag is also the message code the listener is registered under, so stopRealReceive
		// must pick the same flag to remove it.
		String rsvFlag = "*";
		if (timingTrigger) {
			rsvFlag = "241";
		}
		String side = chartController.getTechSettingInfo().getSide();
		String requestCode = Utility.getRequestCode(symbolName, side);
		String messageCodeForWildcardRegister = rsvFlag;
		this.chartService.addChartNoticeListener(this, messageCodeForWildcardRegister, requestCode);
		String periodType = Utility.getPeriodTypeByEnum(this.chartController.getTechSettingInfo().getChartType());
		ChartData basicData = this.chartController.getBasicData();
		// The real request starts from the date and time held in the controller's basic data.
		String realReqDate = basicData.getRealReqDate();
		String realReqTime = basicData.getRealReqTime();

		try {
			this.chartService.requestRealData(requestCode, periodType,realReqDate ,realReqTime);
			
		} catch (SystemException e) {
			// A failed request is only printed; the notice listener stays registered.
			e.printStackTrace();
		}
	}

	@Override
	public void onRealDataReceived(ChartService chartService, RealDataRec rec) {
		// Records arriving before a controller is set are dropped.
		if(this.chartController == null) return ;
		onNormalRealDataReceived(chartService, rec);
	}
	
	private void onNormalRealDataReceived(ChartService chartService, RealDataRec rec){
		ChartTypeEnum chartTypeEnum = this.chartController.getTechSettingInfo().getChartType();
		// Records whose period type differs from the current chart type are ignored.
		if(!rec.getPeriodType().equals(Utility.getPeriodTypeByEnum(chartTypeEnum))) return;
		DataConverter dataConverter = factory.getDataConverter(chartTypeEnum);
		// An empty converter is seeded with the controller's basic data so the record updates a
		// full series.
		if(dataConverter.getChartData().getDataValueCount() == 0) dataConverter.setChartData(this.chartController.getBasicData());
		ChartData updateChartData = dataConverter.updateChartData(rec);
		this.chartController.onReal(updateChartData);
	}
	
	
	/**
	 * The timer is cancelled only when timingTrigger is true; the timer's own tick passes false so
	 * it keeps running.
	 */
	public void stopRealReceive(String symbolName, String side, ChartTypeEnum chartTypeEnum,  boolean timingTrigger){
		this.canReceiveReal = false;
		boolean hasRealUpdateTimer = (this.realUpdateInterval != 0);
		String rsvFlag = hasRealUpdateTimer?"241":"*";
		if(hasRealUpdateTimer){
			if(timingTrigger) cancelRealUpdateTimer();
		}
		String requestCode = Utility.getRequestCode(symbolName, side);
		// The listener is removed only if it is registered under this flag and request code.
		boolean hasChartNoticeListener = this.chartService.hasChartNoticeListenerForMessage(this, rsvFlag, requestCode);
		if(hasChartNoticeListener){
			this.chartService.removeChartNoticeListener(this, rsvFlag, requestCode);
		}
		stopRealData(requestCode, chartTypeEnum);
	}

	private void stopRealData(String requestCode, ChartTypeEnum chartTypeEnum){
		String periodType = Utility.getPeriodTypeByEnum(chartTypeEnum);
		this.chartService.stopRealDataFor(requestCode, periodType);
	}
	
	/**
	 * Synchronized with setupRealUpdateTimer; stops the shared "defaultTimer" scheduler, then
	 * cancels the task.
	 */
	private synchronized void cancelRealUpdateTimer(){
		SystemUtil.stopTimerScheduler("defaultTimer");
		if(this.task != null){
			this.task.cancel();
			this.task = null;
		}
	}
	
	
	/**
	 * The first run is immediate, then one per interval; each run stops the current real
	 * subscription and requests again with timingTrigger true, which does not check
	 * canReceiveReal, so ticks go on after the stop.
	 */
	private synchronized void setupRealUpdateTimer(){
		this.task = new TimerTask(){
			@Override
			public void run() {
				
				stopRealReceive(
						ChartControllerListenerImpl.this.chartController.getTechSettingInfo().getSymbolName(),
						ChartControllerListenerImpl.this.chartController.getTechSettingInfo().getSide(),
						ChartControllerListenerImpl.this.chartController.getTechSettingInfo().getChartType(),
						false);

				doNormalRealRequest(true,ChartControllerListenerImpl.this.chartController.getTechSettingInfo().getSymbolName());
			}};
		// Example: an interval of 10 gives a period of 10 * 1000 = 10000 ms.
		SystemUtil.getTimerScheduler("defaultTimer").schedule(this.task, 0, ONE_MILLION_SECOND*this.realUpdateInterval);
	}
	
	
	public void setChartTabFragment(ChartTabFragment chartTabFragment){
		this.chartTabFragment = chartTabFragment;
	}

	public void setActivity(HorizontalChartActivity activity){
		this.activity = activity;
	}
	


}
