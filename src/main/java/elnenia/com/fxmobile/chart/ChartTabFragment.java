/*
 * Hosts the chart tab: it loads the saved list of technical settings, builds a one-, two- or
 * four-panel layout, and wires each panel's ChartController to its DispDataView, ChartScrollView
 * and ChartView. Data then comes from the shared ChartService through a ChartManagerListenerImpl
 * that calls back into this fragment. The main path runs in onResume: resetScreenSize, load the
 * settings, resetChartSize, drawChart, then reRequest, which starts the service and calls
 * doRequest. A progress overlay stays up until each panel has replied once. While enabled, the
 * orientation listener hands the selected panel to a landscape activity when the device turns
 * sideways. In one-chart mode, the symbol and interval spinners edit the first setting and save
 * it.
 */
package elnenia.com.fxmobile.chart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.ParameterManager;
import elnenia.com.fxmobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.fxmobile.chart.dataManager.TechSettingInfo;
import elnenia.com.fxmobile.chart.dataManager.TechSettingInfoList;
import elnenia.com.fxmobile.chart.dataManager.Utility;
import elnenia.com.fxmobile.chart.techSetting.MultiChartSettingActivity;
import elnenia.com.fxmobile.common.BaseFragment;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;
import elnenia.com.fxmobile.util.SymbolSpinnerAdapter;
import elnenia.com.fxmobile.util.SymbolSpinnerEntity;
import elnenia.com.fxmobile.util.SymbolSpinnerUtil;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.chart.ChartService;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

public class ChartTabFragment extends BaseFragment implements View.OnClickListener, ChartManagerCallBack, AdapterView.OnItemSelectedListener {

    /**
     * Bundle key for a symbol code. It is read from the fragment arguments or from a reRequest
     * bundle, and it is written when moving to the trade tab.
     */
    public static final String SHOHIN_CODE = "shohin_code";
    private View view;
    private ViewGroup chartContainer;
    private Activity mActivity;
    private ChartController chartController1;
    private ChartController chartController2;
    private ChartController chartController3;
    private ChartController chartController4;
    private TechSettingInfoList techSettingInfoList;
    private Spinner currencyPairSpinner;
    private SymbolSpinnerAdapter symbolSpinnerAdapter;
    private Button btnBid;
    private Button btnTrade;
    private LinearLayout progressLayout;
    /**
     * 1-based index of the panel that moveToHorizontal hands over. doSubChartSelected changes it,
     * and it falls back to 1 when a panel is deselected.
     */
    private int selectedChartIndex;
    /**
     * Set once the landscape activity has been launched, so the orientation listener stops
     * reacting. onResume clears it again.
     */
    private boolean isGoneHorizontal;
    private OrientationEventListener mOrientationListener;
    /**
     * Mirrors the enabled state of mOrientationListener. onConfigurationChanged also checks it, so
     * that landscape only triggers moveToHorizontal while the tab is actively requesting data.
     */
    private boolean isOrientationEnable;
    private Intent intent;

    /**
     * Converts density-independent sizes to pixels for the shared ScreenSizeConfig. For example,
     * density 2 gives a 100px X interval, a 40px Y interval and 24px fonts. The tab content height
     * is the measured content view height minus half the Y interval, so 1600 - 20 = 1580.
     */
    private void setFontSize(){
        ScreenSizeConfig config = ScreenSizeConfig.getInstance();
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        config.density = dm.density;
        config.setXInterval(50 * dm.density);
        config.setYInterval(20 * dm.density);
        config.setAxisFontSize(12 * dm.density);
        config.setTechInfoFontSize(12 * dm.density);

        View contentView = mActivity.getWindow().getDecorView().findViewById(R.id.content);
        config.setTabContentViewHeight(contentView.getMeasuredHeight() - config.getYInterval() * 0.5f);
    }

    public void showProgressLayout(boolean doProgress){
        if(doProgress){
            progressLayout.setVisibility(View.VISIBLE);
        }else{
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The progress overlay gets this fragment as its click listener, which makes it clickable
        // so it absorbs touches while visible. onClick has no branch for its id, so those clicks
        // do nothing.
        view = inflater.inflate(R.layout.layout_tab_chart, container, false);

        progressLayout = (LinearLayout)view.findViewById(R.id.progress_layout);
        progressLayout.setOnClickListener(this);
        chartContainer = (ViewGroup)view.findViewById(R.id.chartContainer);
        // initComponent needs mActivity from onAttach. Sizes are set after the layout is inflated
        // because setFontSize reads the window's content view.
        initComponent();
        setFontSize();
        return view;
    }

    /**
     * Copies the caller's extras into a fresh Bundle, so clearing the arguments later
     * (setCurrencyPairSpinner, reRequest) empties only this fragment's copy. A null args gives an
     * empty bundle.
     */
    public static ChartTabFragment newInstance(Bundle args) {
        ChartTabFragment f = new ChartTabFragment();
        Bundle bundle = new Bundle();
        if(args != null){
            bundle.putAll(args);
        }
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mActivity stays null if the fragment is attached to a non-Activity context. Most methods
        // here dereference it.
        if (context instanceof Activity){
            mActivity = (Activity) context;
        }
    }

    private ChartManagerListenerImpl impl;

    private void initComponent(){
        // Bridge registered with ChartService in startChartService. It routes service callbacks
        // back to this fragment.
        impl = new ChartManagerListenerImpl();
        impl.setChartManager(this);
        mOrientationListener = new OrientationEventListener(mActivity) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Ignored while requests are stopped, or after the landscape activity has already
                // been started.
                if (!isOrientationEnable || isGoneHorizontal) {
                    return;
                }
                // Tab index 1 is the chart tab (the same check appears in onResume and reRequest).
                // Rotation is only managed while it is showing.
                int currentTab = ((GlobalInfo) mActivity.getApplication()).getTabScreenActivity().getCurrentTab();
                if (currentTab != 1)
                    return;
                try {
                    boolean enable = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) != 0;
                    // If system auto-rotate is on and Utility allows rotation, the sensor decides
                    // the orientation. A landscape result then reaches onConfigurationChanged,
                    // which opens the horizontal chart. Otherwise the screen is pinned to
                    // portrait.
                    if (enable && Utility.canRotation(mActivity)) {
                        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        return;
                    }
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Settings.SettingNotFoundException e) {
                }
            }
        };

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only acts while the listener is enabled, that is, between reRequest/saveBidAsk and
        // stopRequest.
        if(isOrientationEnable && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
           moveToHorizontal();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Does nothing before initComponent has created the listener, so the flag is also left
     * unchanged in that case.
     */
    private void enableOrientationListener(boolean enable){
        if(mOrientationListener != null){
            isOrientationEnable = enable;
            if(isOrientationEnable){
                mOrientationListener.enable();
            }else{
                mOrientationListener.disable();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The setting button gets this listener in setChartTitleLayout. The bid and trade buttons
        // get it in setLayoutByOneChart, so they only exist in one-chart mode.
        if(v.getId() == R.id.setting_button){
            intent = new Intent(mActivity, MultiChartSettingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else if(v.getId() == R.id.btn_bid){
            // Tapping the side that is already selected does not restart the request.
            if(!btnBid.isSelected()){
                saveBidAsk("Bid");
            }
        }else if(v.getId() == R.id.btn_trade){
            if(!btnTrade.isSelected()){
                saveBidAsk("Trade");
            }
        }
    }

    /**
     * Stops current reception before switching the price side. The choice is persisted through
     * Utility for chart 1, copied into the first setting, and then data is requested again with
     * the new side.
     */
    private void saveBidAsk(String bidOrTrade)
    {
        stopDataReceive();
        Utility.saveBidTrade(mActivity, btnBid, btnTrade, bidOrTrade, 1);

        TechSettingInfo techSetInfo = techSettingInfoList.getList().get(0);
        techSetInfo.setSide(bidOrTrade);
        doRequest();
        enableOrientationListener(true);
    }

    private void setChartTitleLayout(){
        ((Button)view.findViewById(R.id.setting_button)).setOnClickListener(this);

    }

    private void setChart1Layout(){
        // The controller survives layout rebuilds. The views are looked up again because each
        // setLayoutBy* call removes them and inflates fresh ones.
        if(chartController1 == null) {
            chartController1 = new ChartController(this);
            chartController1.setChartTabFragment(this);
        }
        chartController1.setDispDataView((DispDataView)view.findViewById(R.id.dispDataView1));

        DispDataView chart1DispDataView1 = (DispDataView)view.findViewById(R.id.dispDataView1);
        chart1DispDataView1.setSupportMultiTouch(true);
        chart1DispDataView1.createTouchEventInfo();
        chart1DispDataView1.setEvent(chartController1);
        chart1DispDataView1.setManagerEvent(this);
        // Panel number for this DispDataView. ChartTabFragment is also registered as its manager
        // event target, receiving doSubChartSelected and moveToTrade with a chart index.
        chart1DispDataView1.setChartIndex(1);

        // The DispDataView, the controller and the scroll view all need references to each other
        // and to the ChartView, so that scrolling and touch on one panel stay in sync.
        ChartScrollView chart1ScrollView = (ChartScrollView)view.findViewById(R.id.chartScrollView1);
        chart1DispDataView1.setScrollView(chart1ScrollView);
        chartController1.setScrollView(chart1ScrollView);

        chartController1.setLayout((FrameLayout)view.findViewById(R.id.chartViewLayout1));
        ChartView chart1ChartView = (ChartView)view.findViewById(R.id.chartView1);
        chart1ChartView.setEvent(chartController1);
        chartController1.setChartView(chart1ChartView);
        chart1DispDataView1.setChartView(chart1ChartView);

        chart1ScrollView.setDispDataView(chart1DispDataView1);
        chart1ScrollView.setChartView(chart1ChartView);
    }

    /**
     * Same wiring as panel 1, for the second panel's views and controller, with chart index 2.
     */
    private void setChart2Layout(){
        if(chartController2 == null) {
            chartController2 = new ChartController(this);
            chartController2.setChartTabFragment(this);
        }
        chartController2.setDispDataView((DispDataView)view.findViewById(R.id.dispDataView2));

        DispDataView chart2DispDataView2 = (DispDataView)view.findViewById(R.id.dispDataView2);
        chart2DispDataView2.setSupportMultiTouch(true);
        chart2DispDataView2.createTouchEventInfo();
        chart2DispDataView2.setEvent(chartController2);
        chart2DispDataView2.setManagerEvent(this);
        chart2DispDataView2.setChartIndex(2);

        ChartScrollView chart2ScrollView = (ChartScrollView)view.findViewById(R.id.chartScrollView2);
        chart2DispDataView2.setScrollView(chart2ScrollView);
        chartController2.setScrollView(chart2ScrollView);

        chartController2.setLayout((FrameLayout)view.findViewById(R.id.chartViewLayout2));
        ChartView chart2ChartView = (ChartView)view.findViewById(R.id.chartView2);
        chart2ChartView.setEvent(chartController2);
        chartController2.setChartView(chart2ChartView);
        chart2DispDataView2.setChartView(chart2ChartView);

        chart2ScrollView.setDispDataView(chart2DispDataView2);
        chart2ScrollView.setChartView(chart2ChartView);
    }

    /**
     * Same wiring as panel 1, for the third panel, with chart index 3. It is only called from the
     * four-chart layout.
     */
    private void setChart3Layout(){
        if(chartController3 == null) {
            chartController3 = new ChartController(this);
            chartController3.setChartTabFragment(this);
        }
        chartController3.setDispDataView((DispDataView)view.findViewById(R.id.dispDataView3));

        DispDataView chart3DispDataView3 = (DispDataView)view.findViewById(R.id.dispDataView3);
        chart3DispDataView3.setSupportMultiTouch(true);
        chart3DispDataView3.createTouchEventInfo();
        chart3DispDataView3.setEvent(chartController3);
        chart3DispDataView3.setManagerEvent(this);
        chart3DispDataView3.setChartIndex(3);

        ChartScrollView chart3ScrollView = (ChartScrollView)view.findViewById(R.id.chartScrollView3);
        chart3DispDataView3.setScrollView(chart3ScrollView);
        chartController3.setScrollView(chart3ScrollView);

        chartController3.setLayout((FrameLayout)view.findViewById(R.id.chartViewLayout3));
        ChartView chart3ChartView = (ChartView)view.findViewById(R.id.chartView3);
        chart3ChartView.setEvent(chartController3);
        chartController3.setChartView(chart3ChartView);
        chart3DispDataView3.setChartView(chart3ChartView);

        chart3ScrollView.setDispDataView(chart3DispDataView3);
        chart3ScrollView.setChartView(chart3ChartView);
    }

    /**
     * Same wiring as panel 1, for the fourth panel, with chart index 4. It is only called from the
     * four-chart layout.
     */
    private void setChart4Layout(){
        if(chartController4 == null) {
            chartController4 = new ChartController(this);
            chartController4.setChartTabFragment(this);
        }
        chartController4.setDispDataView((DispDataView)view.findViewById(R.id.dispDataView4));

        DispDataView chart4DispDataView4 = (DispDataView)view.findViewById(R.id.dispDataView4);
        chart4DispDataView4.setSupportMultiTouch(true);
        chart4DispDataView4.createTouchEventInfo();
        chart4DispDataView4.setEvent(chartController4);
        chart4DispDataView4.setManagerEvent(this);
        chart4DispDataView4.setChartIndex(4);

        ChartScrollView chart4ScrollView = (ChartScrollView)view.findViewById(R.id.chartScrollView4);
        chart4DispDataView4.setScrollView(chart4ScrollView);
        chartController4.setScrollView(chart4ScrollView);

        chartController4.setLayout((FrameLayout)view.findViewById(R.id.chartViewLayout4));
        ChartView chart4ChartView = (ChartView)view.findViewById(R.id.chartView4);
        chart4ChartView.setEvent(chartController4);
        chartController4.setChartView(chart4ChartView);
        chart4DispDataView4.setChartView(chart4ChartView);

        chart4ScrollView.setDispDataView(chart4DispDataView4);
        chart4ScrollView.setChartView(chart4ChartView);

    }

    private void setLayoutByOneChart(){
        // Existing panels are discarded before inflating the one-chart layout into the container.
        chartContainer.removeAllViews();
        View layout_chart_main = mActivity.getLayoutInflater().inflate(R.layout.layout_chart_main, chartContainer);
        // The buttons are looked up from the fragment root view, because the inflated layout is
        // now part of it.
        btnBid = (Button)view.findViewById(R.id.btn_bid);
        btnBid.setOnClickListener(this);
        btnTrade = (Button)view.findViewById(R.id.btn_trade);
        btnTrade.setOnClickListener(this);
        LinearLayout selector_layout = (LinearLayout)layout_chart_main.findViewById(R.id.selector_layout);
        selector_layout.setVisibility(View.VISIBLE);
        // The spinners read techSettingInfoList, so this must run after onResume has loaded the
        // settings. setChart1Layout must run before the category is set on chartController1.
        setCurrencyPairSpinner();
        setCandleIntervalSpinner();
        Utility.setBidTrade(mActivity, btnBid, btnTrade, 1);
        setChartTitleLayout();
        setChart1Layout();
        chartController1.setChartCategoryEnum(Common.ChartCategoryEnum.ONE_CHART);

    }

    /**
     * Fills the symbol spinner and selects the first setting's symbol. In one-chart mode, a
     * non-empty symbol passed in the arguments replaces the saved symbol and is persisted.
     */
    private void setCurrencyPairSpinner(){
        List<SymbolSpinnerEntity> list = SymbolSpinnerUtil.getDefaultList(mActivity, false);
        symbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(mActivity, list);
        currencyPairSpinner = (Spinner)view.findViewById(R.id.currency_pair_spinner);
        currencyPairSpinner.setAdapter(symbolSpinnerAdapter);
        TechSettingInfo techSettingInfo = techSettingInfoList.getList().get(0);
        String symbolName = techSettingInfo.getSymbolName();
        if(techSettingInfoList.getChartCount() == 1){
            Bundle bundle = getArguments();
            if(bundle != null){
                String shohinCode = bundle.getString(SHOHIN_CODE);
                if(!StringUtil.isEmptyIgnoreNull(shohinCode)){
                    symbolName = shohinCode;
                    techSettingInfo.setSymbolName(symbolName);
                    SharedPreferences sharedPreferences = mActivity.getSharedPreferences("chart_1_param_new", Context.MODE_PRIVATE);
                    ParameterManager.saveInfoByOneChart(sharedPreferences, techSettingInfo);
                }
                // The arguments are cleared once consumed, whether or not a symbol was present. A
                // later onResume therefore keeps the user's current symbol instead of reapplying
                // the passed one.
                getArguments().clear();
            }
        }
        int idx = FXCommonUtil.getSymbolIndex(mActivity, symbolName, false);
        currencyPairSpinner.setSelection(idx, false);
        SymbolSpinnerUtil.resetCheckImage(mActivity, symbolSpinnerAdapter, idx);
        // The listener is attached only after the initial selection has been set.
        currencyPairSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Chooses between the time-based and non-time interval lists depending on the first setting's
     * type, then selects the current chart type in that list.
     */
    private void setCandleIntervalSpinner(){
        TechSettingInfo techSettingInfo = techSettingInfoList.getList().get(0);
        ArrayAdapter<String> adapter;
        if(techSettingInfo.isTimeTech()){
            String[] stringItems = getResources().getStringArray(R.array.time_chart_type);
            adapter = new ArrayAdapter<String>(mActivity, R.layout.layout_spinner_center_gravity, stringItems);
        }else{
            String[] stringItems = getResources().getStringArray(R.array.no_time_chart_type);
            adapter = new ArrayAdapter<String>(mActivity, R.layout.layout_spinner_center_gravity, stringItems);
        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner)view.findViewById(R.id.candle_interval_spinner);
        spinner.setAdapter(adapter);
        int selectIndex;
        if(techSettingInfo.isTimeTech()){
            selectIndex = techSettingInfo.getChartType().ordinal();
        }else{
            // Non-time types map onto indexes counted from the last three enum constants. For
            // example, with 10 constants, ordinal 8 gives 8 - 7 = 1.
            selectIndex = techSettingInfo.getChartType().ordinal() - (Common.ChartTypeEnum.values().length - 3);
        }
        spinner.setSelection(selectIndex, false);
        spinner.setOnItemSelectedListener(this);
    }

    /**
     * Two stacked panels with no selector row. Both controllers are tagged TWO_CHART after their
     * views are wired.
     */
    private void setLayoutByTwoChart(){
        chartContainer.removeAllViews();
        mActivity.getLayoutInflater().inflate(R.layout.layout_chart_main_2, chartContainer);
        setChartTitleLayout();
        setChart1Layout();
        setChart2Layout();
        chartController1.setChartCategoryEnum(Common.ChartCategoryEnum.TWO_CHART);
        chartController2.setChartCategoryEnum(Common.ChartCategoryEnum.TWO_CHART);
    }

    /**
     * Four-panel layout. All four controllers are built or rewired and then tagged FOUR_CHART.
     */
    private void setLayoutByFourChart(){
        chartContainer.removeAllViews();
        mActivity.getLayoutInflater().inflate(R.layout.layout_chart_main_4, chartContainer);
        setChartTitleLayout();
        setChart1Layout();
        setChart2Layout();
        setChart3Layout();
        setChart4Layout();
        chartController1.setChartCategoryEnum(Common.ChartCategoryEnum.FOUR_CHART);
        chartController2.setChartCategoryEnum(Common.ChartCategoryEnum.FOUR_CHART);
        chartController3.setChartCategoryEnum(Common.ChartCategoryEnum.FOUR_CHART);
        chartController4.setChartCategoryEnum(Common.ChartCategoryEnum.FOUR_CHART);
    }

    /**
     * Derives panel sizes from the shared screen config. With screenWidth 1080, density 2 and tab
     * height 1580: one chart is 1080 wide and (1580-100)-80 = 1400 high; two charts are 1080 by
     * 740; four charts are 540 by 740. In every case drawWidth is chartWidth minus the X interval,
     * for example 1080-100 = 980. Other counts leave the width and height unchanged.
     */
    private void resetChartSize(int defaultChartNum){
        float density = mActivity.getResources().getDisplayMetrics().density;
        ScreenSizeConfig config = ScreenSizeConfig.getInstance();
        if(defaultChartNum == 1 || defaultChartNum == 2){
            config.chartWidth = config.screenWidth;
        }else if(defaultChartNum == 4){
            config.chartWidth = config.screenWidth / 2;
        }

        if(defaultChartNum == 1){
            config.chartHeight = (int)(config.getTabContentViewHeight() - 50 * density);
            config.chartHeight -= 40 * density;
        }else if(defaultChartNum == 2 || defaultChartNum == 4){
            config.chartHeight = (int)(config.getTabContentViewHeight() - 50 * density) / 2;
        }
        config.drawWidth = config.chartWidth - config.getXInterval();
    }

    /**
     * Same calculation, but it takes the count from the loaded list. It returns without change
     * before onResume has loaded the list.
     */
    public void resetChartSize(){

        if(techSettingInfoList == null)
        {
            return;
        }

        int defaultChartNum = techSettingInfoList.getChartCount();
        float density = mActivity.getResources().getDisplayMetrics().density;
        ScreenSizeConfig config = ScreenSizeConfig.getInstance();
        if(defaultChartNum == 1 || defaultChartNum == 2){
            config.chartWidth = config.screenWidth;
        }else if(defaultChartNum == 4){
            config.chartWidth = config.screenWidth / 2;
        }

        if(defaultChartNum == 1){
            config.chartHeight = (int)(config.getTabContentViewHeight() - 50 * density);
            config.chartHeight -= 40 * density;

        }else if(defaultChartNum == 2 || defaultChartNum == 4){
            config.chartHeight = (int)(config.getTabContentViewHeight() - 50 * density) / 2;
        }
        config.drawWidth = config.chartWidth - config.getXInterval();
    }



    /**
     * Builds the layout for the saved chart count and gives list entry i to controller i+1. A
     * count other than 1, 2 or 4 builds nothing.
     */
    private void drawChart(){
        if(techSettingInfoList.getChartCount() == 1){
            setLayoutByOneChart();
            chartController1.setTechSettingInfo(techSettingInfoList.getList().get(0));
        }else if(techSettingInfoList.getChartCount() == 2){
            setLayoutByTwoChart();
            chartController1.setTechSettingInfo(techSettingInfoList.getList().get(0));
            chartController2.setTechSettingInfo(techSettingInfoList.getList().get(1));
        }else if(techSettingInfoList.getChartCount() == 4){
            setLayoutByFourChart();
            chartController1.setTechSettingInfo(techSettingInfoList.getList().get(0));
            chartController2.setTechSettingInfo(techSettingInfoList.getList().get(1));
            chartController3.setTechSettingInfo(techSettingInfoList.getList().get(2));
            chartController4.setTechSettingInfo(techSettingInfoList.getList().get(3));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isGoneHorizontal = false;
        int currentTab = ((GlobalInfo) mActivity.getApplication()).getTabScreenActivity().getCurrentTab();
        // Everything below runs only when the chart tab is current.
        if(currentTab != 1){ return; }

        // Screen size must be refreshed before resetChartSize uses it. The settings are reloaded
        // on every resume, so changes made in MultiChartSettingActivity are picked up.
        resetScreenSize();
        selectedChartIndex = 1;
        techSettingInfoList = ParameterManager.loadAllTechSettingInfo(mActivity);
        resetChartSize(techSettingInfoList.getChartCount());
        drawChart();
        // Called after drawChart because doRequest needs the controllers that drawChart creates.
        reRequest(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The chart service is shared, so it would keep this tab's listeners after the tab.
        ClientAgentContainer.getInstance().getDefaultChartService().removeChartListener(impl);
        // Array order matches panels 1–4. Controllers never created for the current layout are
        // still null and are skipped.
        for (ChartController chartController : new ChartController[]{chartController1, chartController2, chartController3, chartController4}) {
            if (chartController != null) {
                chartController.removeChartListener();
            }
        }
    }

    /**
     * Opens HorizontalChartActivity for the selected panel. The panel's setting and its 1-based
     * index travel in the intent. Its loaded ChartData is handed over through the GlobalInfo
     * application object.
     */
    private void moveToHorizontal(){
        if(!Utility.canRotation(mActivity)){
            return;
        }

        // Set before launching, so the orientation listener stops reacting until onResume clears
        // it.
        isGoneHorizontal = true;
        intent = new Intent(mActivity, HorizontalChartActivity.class);
        intent.putExtra("chart_main_tech_setting_info", techSettingInfoList.getList().get(selectedChartIndex - 1));
        intent.putExtra("chart_index", selectedChartIndex);
        ChartData chartData = null;
        if(selectedChartIndex == 1){
            chartData = chartController1.getBasicData();
        }else if(selectedChartIndex == 2){
            chartData = chartController2.getBasicData();
        }else if(selectedChartIndex == 3){
            chartData = chartController3.getBasicData();
        }else if(selectedChartIndex == 4){
            chartData = chartController4.getBasicData();
        }
        ((GlobalInfo)mActivity.getApplication()).setChartData(chartData);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 105);
    }

    /**
     * Stores the current display size in pixels. resetChartSize derives the panel widths from it.
     */
    public void resetScreenSize(){
        ScreenSizeConfig config = ScreenSizeConfig.getInstance();
        config.screenWidth = getResources().getDisplayMetrics().widthPixels;
        config.screenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public void doSubChartSelected(int chartIndex) {
        ChartController chartController = null;
        switch (chartIndex){
            case 1:
                selectedChartIndex = 1;
                chartController = chartController1;
                if(chartController2 != null) {
                    chartController2.setChartSelected(false);
                    chartController2.getDispDataView().invalidate();
                }
                if(chartController3 != null) {
                    chartController3.setChartSelected(false);
                    chartController4.setChartSelected(false);
                    chartController3.getDispDataView().invalidate();
                    chartController4.getDispDataView().invalidate();
                }
                break;
            case 2:
                selectedChartIndex = 2;
                chartController = chartController2;
                chartController1.setChartSelected(false);
                chartController1.getDispDataView().invalidate();
                if(chartController3 != null) {
                    chartController3.setChartSelected(false);
                    chartController4.setChartSelected(false);
                    chartController3.getDispDataView().invalidate();
                    chartController4.getDispDataView().invalidate();
                }
                break;
            case 3:
                selectedChartIndex = 3;
                chartController = chartController3;
                chartController1.setChartSelected(false);
                chartController2.setChartSelected(false);
                chartController4.setChartSelected(false);
                chartController1.getDispDataView().invalidate();
                chartController2.getDispDataView().invalidate();
                chartController4.getDispDataView().invalidate();
                break;
            case 4:
                selectedChartIndex = 4;
                chartController = chartController4;
                chartController1.setChartSelected(false);
                chartController2.setChartSelected(false);
                chartController3.setChartSelected(false);
                chartController1.getDispDataView().invalidate();
                chartController2.getDispDataView().invalidate();
                chartController3.getDispDataView().invalidate();
                break;
            default:
                return;
        }
        // When the tapped panel was not selected, it becomes selected and its index from the
        // switch is kept.
        if(chartController.isChartSelected()){
            chartController.setChartSelected(false);
            selectedChartIndex = 1;
        }else{
            chartController.setChartSelected(true);
        }
        chartController.getDispDataView().invalidate();

    }

    @Override
    public void moveToTrade(int chartIndex) {
        String symbolName = techSettingInfoList.getList().get(0).getSymbolName();
        if(chartIndex == 2){
            symbolName = techSettingInfoList.getList().get(1).getSymbolName();
        }else if(chartIndex == 3){
            symbolName = techSettingInfoList.getList().get(2).getSymbolName();
        }else if(chartIndex == 4){
            symbolName = techSettingInfoList.getList().get(3).getSymbolName();
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("from_kbn", FXConstCommon.TorihikiFromKbnEnum.FROM_CHART);
        bundle.putString(SHOHIN_CODE, symbolName);

        ((GlobalInfo) mActivity.getApplication()).getTabScreenActivity().setCurrentTab(2, bundle, false);
    }

    // ChartService
    private ChartService chartService;

    /**
     * The default service is fetched lazily. The listener is added only if not already registered,
     * so repeated reRequest calls do not produce duplicate callbacks.
     */
    private void startChartService(){
        if(chartService == null){
            chartService = ClientAgentContainer.getInstance().getDefaultChartService();

        }
        if(!chartService.hasChartListener(impl)){
            chartService.addChartListener(impl);
        }
        // エラーメッセージ
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(
                ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        // ChartServiceを実行
        if(!chartService.running() || !chartService.connected()){
            // Only started when it is not running or not connected. A start failure is reported
            // through the error manager instead of being thrown.
            try {
                chartService.start();
            } catch (SystemException e) {
                // Service実行失敗の場合、エラーメッセージを表示
                ClientAgentContainer.getInstance().getErrorManager().showError(e, false);
            }
        }
    }

    /**
     * Replies still expected before the progress overlay hides. doRequest sets it and
     * onReplyReceived decrements it.
     */
    private int requestCount;

    /**
     * Shows the overlay and asks each active panel for data. The counter is set to the chart
     * count, so for 4 panels the overlay hides after the fourth reply.
     */
    public void doRequest(){

        showProgressLayout(true);
        chartController1.doRequest();
        requestCount = techSettingInfoList.getChartCount();

        //複数チャート対策.
        if(techSettingInfoList.getChartCount() >= 2){
            chartController2.doRequest();
        }


        if(techSettingInfoList.getChartCount() > 2){
            chartController3.doRequest();
            chartController4.doRequest();
        }
    }

    /**
     * Clears the received flag on every active panel: 1, 1–2, or all four depending on the chart
     * count.
     */
    public void stopDraw(){
        chartController1.setRequestReceived(false);
        if(techSettingInfoList.getChartCount() >= 2){
            chartController2.setRequestReceived(false);
        }
        if(techSettingInfoList.getChartCount() > 2){
            chartController3.setRequestReceived(false);
            chartController4.setRequestReceived(false);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        TechSettingInfo techSettingInfo = techSettingInfoList.getList().get(0);
        chartController1.stopDataReceive();
        if(parent.getId() == R.id.currency_pair_spinner){
            // The spinner position indexes the same currency list used to build the adapter.
            techSettingInfo.setSymbolName(FXCommonUtil.getCurrencyList(mActivity, false).get(position));
            SymbolSpinnerUtil.resetCheckImage(mActivity, symbolSpinnerAdapter, position);
        }else if(parent.getId() == R.id.candle_interval_spinner){
            // For the interval spinner, the chosen row's text is converted back to a chart type.
            techSettingInfo.setChartType(Utility.getChartTypeByStr(((TextView)view).getText().toString()));
        }
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("chart_1_param_new", Context.MODE_PRIVATE);
        ParameterManager.saveInfoByOneChart(sharedPreferences, techSettingInfo);
        doRequest();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onReplyReceived() {
        requestCount--;
        if(requestCount <= 0){
            showProgressLayout(false);
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return mActivity;
    }

    @Override
    public void reRequest(Bundle bundle) {
        super.reRequest(bundle);
        int currentTab = ((GlobalInfo) mActivity.getApplication()).getTabScreenActivity().getCurrentTab();
        if(currentTab != 1) {
            return;
        }
        String shohinCode = null;
        boolean doReq = false;
        if(bundle != null && techSettingInfoList.getChartCount() == 1){
            shohinCode = bundle.getString(SHOHIN_CODE);
        }

        if(bundle != null){
            if(getArguments() != null){
                getArguments().clear();
            }
        }

        startChartService();


        // With no new symbol, or the same one, data is requested directly. For a different symbol,
        // the spinner and the first setting switch to it and doRequest is skipped here.
        if(StringUtil.isEmptyIgnoreNull(shohinCode) || techSettingInfoList.getList().get(0).getSymbolName().equals(shohinCode)){
            doReq = true;
        }else{
            TechSettingInfo info = techSettingInfoList.getList().get(0);
            int idx = FXCommonUtil.getSymbolIndex(mActivity, shohinCode, false);
            currencyPairSpinner.setSelection(idx, false);
            SymbolSpinnerUtil.resetCheckImage(mActivity, symbolSpinnerAdapter, idx);
            info.setSymbolName(shohinCode);
        }
        if(doReq){
            doRequest();
        }
        // Rotation handling is enabled once requests are running. stopRequest disables it again.
        enableOrientationListener(true);
    }

    @Override
    public void stopRequest() {
        super.stopRequest();
        enableOrientationListener(false);
        if(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        stopDataReceive();
        if(chartService != null){
            chartService.stop();
        }
    }

    /**
     * Returns early before the first load, when no controller or setting list exists yet.
     * Otherwise it stops each active panel and hides the overlay.
     */
    private void stopDataReceive(){
        if(chartController1 == null || techSettingInfoList == null){
            return;
        }
        chartController1.stopDataReceive();
        if(techSettingInfoList.getChartCount() >= 2){
            chartController2.stopDataReceive();
        }
        if(techSettingInfoList.getChartCount() > 2){
            chartController3.stopDataReceive();
            chartController4.stopDataReceive();
        }
        showProgressLayout(false);
    }

    @Override
    public void needToSaveTechInfo(){
        ParameterManager.saveAllSettingParam(mActivity, techSettingInfoList);
    }
}
