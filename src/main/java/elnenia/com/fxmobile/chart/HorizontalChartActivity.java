/*
 * Shows one chart full-screen in landscape, built from the tech settings passed in the launching
 * intent, and closes when the device is turned to portrait. onCreate fills the shared
 * ScreenSizeConfig, inflates the layout, and wires the spinners, bid/trade buttons and chart views
 * to one ChartController. onResume starts the chart service and requests data, and onPause stops
 * both. Each user change (symbol, interval or side) stops data receipt, updates techSettingInfo,
 * saves it under the preferences file for chartIndex and requests again. The progress overlay
 * stays up until onReplyReceived, and the isGone flag stops rotation handling once the screen is
 * finishing.
 */
package elnenia.com.fxmobile.chart;

import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.ParameterManager;
import elnenia.com.fxmobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.fxmobile.chart.dataManager.TechSettingInfo;
import elnenia.com.fxmobile.chart.dataManager.Utility;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;
import elnenia.com.fxmobile.util.SymbolSpinnerAdapter;
import elnenia.com.fxmobile.util.SymbolSpinnerUtil;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.chart.ChartService;
import sinfo.common.exceptions.SystemException;

public class HorizontalChartActivity extends ModalBaseActivity implements
		ChartManagerCallBack, AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Created once in setChart1Layout and set as the event target of the chart view and data view,
	 * so all touch and data handling goes through it.
	 */
	private ChartController chartController;

	/**
	 * Settings of the chart on screen. They are read from the intent in onCreate and changed in
	 * place by the spinners and bid/trade buttons before each save and request.
	 */
	private TechSettingInfo techSettingInfo;
	private ChartData chartData;

	private SymbolSpinnerAdapter symbolSpinnerAdapter;

	private LinearLayout progressLayout;

	/**
	 * Set in backToMainChart and cleared in onResume. While it is true, orientation and
	 * configuration changes are ignored, so a finishing screen is not sent back again.
	 */
	private boolean isGone;

	private OrientationEventListener mOrientationListener;

	/**
	 * Height in dp taken off the screen height in resetChartSize, scaled by the display density.
	 */
	private final static int SYSTEM_TITLE_HEIGHT = 27;
	private Button btnBid;
	private Button btnTrade;
	/**
	 * Which chart this screen shows (1 to 4, default 1). It picks the preferences file and is
	 * passed to Utility for the stored bid/trade side.
	 */
	private int chartIndex;

	private ChartService chartService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		Intent intent = getIntent();
		techSettingInfo = (TechSettingInfo) intent
				.getSerializableExtra("chart_main_tech_setting_info");
		chartIndex = intent.getIntExtra("chart_index", 1);

		// The screen size must be stored before resetChartSize, which derives the chart area from
		// it.
		ScreenSizeConfig sizeConfig = ScreenSizeConfig.getInstance();
		sizeConfig.screenWidth = getResources().getDisplayMetrics().widthPixels;
		sizeConfig.screenHeight = getResources().getDisplayMetrics().heightPixels;
		resetChartSize();

		// Creates the views and the controller, so it must run before any chartController call
		// below.
		setLayoutByOneChartHorizontal();

		if (chartData != null) {
			chartController.setHorizontalChart(true);
			chartController.setBasicData(chartData);
		} else {
			progressLayout.setVisibility(View.VISIBLE);
		}
		chartController.setTechSettingInfo(techSettingInfo);

		// Active only between onResume and onPause. Each sensor change re-applies the requested
		// orientation, so the device can turn to portrait, and leave through
		// onConfigurationChanged, only when auto-rotate is on and Utility allows rotation.
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {

				if (!isGone) {
					try {
						// follow the sensor only when auto-rotation is on and allowed, otherwise stay landscape
						if (android.provider.Settings.System.getInt(
								getContentResolver(),
								Settings.System.ACCELEROMETER_ROTATION) != 0
								&& Utility.canRotation(HorizontalChartActivity.this)) {
							HorizontalChartActivity.this
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
						} else {
							HorizontalChartActivity.this
									.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						}
					} catch (Settings.SettingNotFoundException e) {
					}

				}

			}
		};
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Turning to portrait ends this screen. The isGone check avoids a second finish while the
		// screen is already leaving.
		if (!isGone && (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)) {
			backToMainChart();
		}
		super.onConfigurationChanged(newConfig);
	}

	public void resetScreenSize() {
		ScreenSizeConfig sizeConfig = ScreenSizeConfig.getInstance();
		sizeConfig.screenWidth = getResources().getDisplayMetrics().widthPixels;
		sizeConfig.screenHeight = getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Derives the chart area from the stored screen size: full width, and the height less the
	 * title bar and another 40 dp. For example, a height of 800 px at density 2.0 gives 800 - 54 -
	 * 80 = 666 px. drawWidth is the chart width less the x interval from ScreenSizeConfig.
	 */
	public void resetChartSize() {
		float density = getResources().getDisplayMetrics().density;
		ScreenSizeConfig sizeConfig = ScreenSizeConfig.getInstance();
		sizeConfig.chartWidth = sizeConfig.screenWidth;
		sizeConfig.chartHeight = sizeConfig.screenHeight
				- (int) (SYSTEM_TITLE_HEIGHT * density);
		sizeConfig.chartHeight = (int) (sizeConfig.chartHeight
				- 40.0F * density);
		sizeConfig.drawWidth = sizeConfig.chartWidth
				- sizeConfig.getXInterval();
	}

	private void setLayoutByOneChartHorizontal() {

		setContentView(R.layout.layout_chart_main_horizontal);

		((LinearLayout) findViewById(R.id.selector_layout))
				.setVisibility(View.VISIBLE);

		setCurrencyPairSpinner();

		setCandleIntervalSpinner();

		btnBid = (Button) findViewById(R.id.btn_bid);
		btnBid.setOnClickListener(this);
		btnTrade = (Button) findViewById(R.id.btn_trade);
		btnTrade.setOnClickListener(this);
		Utility.setBidTrade(this,btnBid, btnTrade, chartIndex);

		setChart1Layout();
		chartController.setChartCategoryEnum(Common.ChartCategoryEnum.ONE_CHART);
	}

	private void setCurrencyPairSpinner() {

		symbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(
				HorizontalChartActivity.this,
				SymbolSpinnerUtil.getDefaultList(HorizontalChartActivity.this,false));

		Spinner currencyPairSpinner = (Spinner) findViewById(R.id.currency_pair_spinner);
		currencyPairSpinner.setAdapter(symbolSpinnerAdapter);
		// Position of the stored symbol in the list. The listener is attached only after this
		// selection is applied.
		int itemIndex = FXCommonUtil.getSymbolIndex(
				HorizontalChartActivity.this, techSettingInfo.getSymbolName(),false);

		currencyPairSpinner.setSelection(itemIndex, false);
		SymbolSpinnerUtil.resetCheckImage(HorizontalChartActivity.this,
				symbolSpinnerAdapter, itemIndex);

		currencyPairSpinner.setOnItemSelectedListener(this);
	}

	private void setCandleIntervalSpinner() {

		ArrayAdapter<String> timeAdapter = null;

		if (techSettingInfo.isTimeTech()) {
			String[] timeArray = getResources().getStringArray(
					R.array.time_chart_type);
			timeAdapter = new ArrayAdapter<String>(this,
					R.layout.layout_spinner_center_gravity, timeArray);
		} else {

			String[] timeArray = getResources().getStringArray(
					R.array.no_time_chart_type);
			timeAdapter = new ArrayAdapter<String>(this,
					R.layout.layout_spinner_center_gravity, timeArray);
		}
		timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		Spinner candleIntervalSpinner = (Spinner) findViewById(R.id.candle_interval_spinner);
		candleIntervalSpinner.setAdapter(timeAdapter);
		// non-time chart types are the last three entries of the enum
		int index = techSettingInfo.isTimeTech() ? techSettingInfo
				.getChartType().ordinal() : techSettingInfo.getChartType()
				.ordinal()
				- (Common.ChartTypeEnum
						.values().length - 3 );
		// For a time chart the ordinal is the position. For a non-time type at the enum's last
		// ordinal (values().length - 1), the index is 2, the last of the three non-time entries.
		candleIntervalSpinner.setSelection(index, false);
		candleIntervalSpinner.setOnItemSelectedListener(this);
	}

	private void setChart1Layout() {
		progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
		// The controller is created only once, so any later layout setup reuses it and its state.
		if (chartController == null) {
			chartController = new ChartController(this);
			chartController.setActivity(this);
		}

		DispDataView dispDataView = (DispDataView) findViewById(R.id.dispDataView1);
		chartController.setDispDataView(dispDataView);
		dispDataView = (DispDataView) findViewById(R.id.dispDataView1);
		dispDataView.setSupportMultiTouch(true);
		dispDataView.createTouchEventInfo();
		// The data view, chart view and scroll view are linked to the controller and to each
		// other, so touch, scroll and redraw reach all three.
		dispDataView.setEvent(chartController);
		dispDataView.setManagerEvent(this);

		ChartScrollView scrollView = (ChartScrollView) findViewById(R.id.chartScrollView1);
		dispDataView.setScrollView(scrollView);
		chartController.setScrollView(scrollView);

		FrameLayout chartViewLayout = (FrameLayout) findViewById(R.id.chartViewLayout1);
		chartController.setLayout(chartViewLayout);
		ChartView chartView = (ChartView) findViewById(R.id.chartView1);
		chartView.setEvent(chartController);
		chartController.setChartView(chartView);

		dispDataView.setChartView(chartView);
		scrollView.setDispDataView(dispDataView);
		scrollView.setChartView(chartView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-armed here because backToMainChart or onPause may have turned rotation handling off.
		isGone = false;
		mOrientationListener.enable();

		// onPause stops the service, so each resume restarts it and then requests fresh data.
		startChartService();
		doRequest();
	}

	private void startChartService(){
		if(chartService == null){
			chartService = ClientAgentContainer.getInstance().getDefaultChartService();
		}
		
		// Earlier network failures are cleared before every start attempt, even when the service
		// is already running.
		ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
		
		// A service that is already running and connected is reused without a restart.
		if(chartService.running() && chartService.connected())
			return;
		
		try {
			chartService.start();
		} catch (SystemException e) {
			// A failed start is reported through the error manager rather than thrown, and
			// onResume still sends its request.
			ClientAgentContainer.getInstance().getErrorManager().showError(e, false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mOrientationListener.disable();
		((GlobalInfo) getApplication()).setChartData(null);
		chartController.stopDataReceive();
		if(chartService != null){
			chartService.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The chart service is shared, so it would keep this screen's listener after the screen.
		chartController.removeChartListener();
	}

	private void backToMainChart() {
		// When rotation is not allowed the screen stays, so isGone stays false and the listener
		// keeps running.
		if (!Utility.canRotation(this)) {
			return;
		}

		isGone = true;
		mOrientationListener.disable();
		// RESULT_OK with an empty intent tells the launching activity only that this screen closed
		// normally.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// the back key is ignored; this screen is left by rotating to portrait
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void reRequest() {
		doRequest();
	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View view,
			int position, long id) {

		// Stops data receipt before the settings change. doRequest at the end starts it again.
		chartController.stopDataReceive();

		if (parentView.getId() == R.id.currency_pair_spinner) {

			List<?> currencyList = FXCommonUtil.getCurrencyList(
					HorizontalChartActivity.this,false);

			// The position is looked up in FXCommonUtil's currency list, so that list must be in
			// the same order as the spinner's entries.
			techSettingInfo.setSymbolName((String) currencyList.get(position));
			SymbolSpinnerUtil.resetCheckImage(HorizontalChartActivity.this,
					symbolSpinnerAdapter, position);

		} else if (parentView.getId() == R.id.candle_interval_spinner) {
			TextView tv = (TextView) view;
			// The chart type comes from the visible label of the selected row, not from its
			// position.
			techSettingInfo.setChartType(Utility.getChartTypeByStr(tv.getText()
					.toString()));
		}

		// Chart index 1, and any index outside 2 to 4, saves to chart_1_param_new.
		// needToSaveTechInfo differs here: it saves nothing for an unknown index.
		String preferenceName = "chart_1_param_new";
		if (chartIndex == 2) {
			preferenceName = "chart_2_param_new";
		} else if (chartIndex == 3) {
			preferenceName = "chart_3_param_new";
		} else if (chartIndex == 4) {
			preferenceName = "chart_4_param_new";
		}
		SharedPreferences pref = this.getSharedPreferences(preferenceName, 0);
		ParameterManager.saveInfoByOneChart(pref, techSettingInfo);

		doRequest();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parentView) {
	}

	@Override
	public void onReplyReceived() {
		showProgressLayout(false);
	}

	private void doRequest() {
		// The overlay stays visible until onReplyReceived hides it.
		showProgressLayout(true);
		chartController.doRequest();
	}

	public void showProgressLayout(boolean isShow) {
		if (isShow) {
			progressLayout.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void needToSaveTechInfo() {
		SharedPreferences pref = null;
		switch (chartIndex) {
		case 1:
			pref = this.getSharedPreferences("chart_1_param_new", 0);
			break;
		case 2:
			pref = this.getSharedPreferences("chart_2_param_new", 0);
			break;
		case 3:
			pref = this.getSharedPreferences("chart_3_param_new", 0);
			break;
		case 4:
			pref = this.getSharedPreferences("chart_4_param_new", 0);
			break;
		default:
			return;
		}
		ParameterManager.saveInfoByOneChart(pref, techSettingInfo);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_trade) {
			// Tapping the side that is already selected does nothing, so no new request is made.
			if (btnTrade.isSelected()) {
				return;
			} else {
				saveBidAsk("Trade");
			}

		} else if (id == R.id.btn_bid) {
			if (btnBid.isSelected()) {
				return;
			} else {
				saveBidAsk("Bid");
			}
		}
	}

	@Override
	public void moveToTrade(int position) {
	}

	/**
	 * Stops data receipt, stores the chosen side ("Bid" or "Trade") for this chart index and in
	 * techSettingInfo, then requests data for that side.
	 */
	private void saveBidAsk(String value) {

		chartController.stopDataReceive();
		Utility.saveBidTrade(this,btnBid, btnTrade, value, chartIndex);

		techSettingInfo.setSide(value);
		doRequest();
	}

	@Override
	public void doSubChartSelected(int position) {

	}

	@Override
	public Activity getCurrentActivity() {
		return this;
	}
}
