/*
 * Drives one chart: it requests historical data from the shared chart service, turns each reply or
 * real-time update into per-block chart data, and sizes and scrolls the chart views. A reply goes
 * through onReply, which stores basicData, rebuilds blockList in initTechAndData and draws with
 * OP_RESET; a real-time update goes through onReal, which keeps the blocks and recalculates with
 * OP_UPDATE. basicData, blockList and techSettingInfo are shared by all these paths. The view,
 * layout and scroll setters must be called before execute, setTechSettingInfo or any draw, because
 * those paths use the views without null checks. It also implements ChartControllerCallBack, so
 * touch, pinch and first-draw events come back here.
 */
package elnenia.com.fxmobile.chart;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.fxmobile.chart.calculator.CalcFactory;
import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.ScreenSizeConfig;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechInfoManager;
import elnenia.com.fxmobile.chart.dataManager.TechSettingInfo;
import elnenia.com.fxmobile.chart.dataManager.Utility;

import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.chart.AsyncChartRequestOperation;
import sinfo.clientagent.api.chart.ChartService;

public class ChartController implements ChartControllerCallBack {


    private ChartView chartView;
    private DispDataView dispDataView;
    private ChartScrollView scrollView;
    private FrameLayout layout;

    private TechSettingInfo techSettingInfo;

    /**
     * True while a scroll runnable posted by resizeChartView is still pending, so at most one is
     * queued.
     */
    private boolean isPost = false;
    /**
     * Scroll offset computed by resizeChartView and read again by the posted runnable.
     */
    private double left;

    /**
     * File indexes "1" to "4" of the minute-chart requests still outstanding;
     * removeRequestFileIndex drops each one and getRequestFileCount reports how many remain.
     */
    private final List<String> requestMinFileIndexList = new ArrayList<>();
    /**
     * Total width and data count from the previous resetScroll, used to tell whether the view was
     * scrolled to its right end. lastDataSize starts at -1, so the first real count always differs
     * from it.
     */
    private double lastDrawWidth;
    private int lastDataSize = -1;

    private final ChartService chartService = ClientAgentContainer.getInstance().getDefaultChartService();
    // クライアントエージェント・チャートイベント共通受信インターフェース
    private final ChartControllerListenerImpl chartCommImpl;

    private final TechInfoManager techInfoManager;
    private final List<Block> blockList;

    private Map<String, List<TechInfo>> blockInfos;
    private ChartData basicData;
    private final CalcFactory calcFactory;

    private final ScreenSizeConfig ssc;
    /**
     * Most recent request; for MINUTE_1 this is the fourth of the four requests.
     */
    private AsyncChartRequestOperation chartReqOperation;
    private final List<AsyncChartRequestOperation> minFileReqOperationList = new ArrayList<>();

    private boolean isHorizontalChart;

    private final ChartManagerCallBack chartManagerCallBack;

    /**
     * Only true is passed on to chartView; passing false updates this flag and leaves the view
     * unchanged.
     */
    public void setHorizontalChart(boolean isHorizontalCharts) {
        this.isHorizontalChart = isHorizontalCharts;

        if (isHorizontalCharts) {
            chartView.setRequestReceived(true);
            chartView.setHorizontalChart(isHorizontalCharts);
        }
    }

    public ChartData getBasicData() {
        return basicData;
    }

    public void setBasicData(ChartData basicData) {
        this.basicData = basicData;
    }

    public DispDataView getDispDataView() {
        return dispDataView;
    }

    public void setDispDataView(DispDataView dispDataView) {
        this.dispDataView = dispDataView;
    }

    public void setScrollView(ChartScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public void setLayout(FrameLayout layout) {
        this.layout = layout;
    }

    public void setChartView(ChartView chartView) {
        this.chartView = chartView;
        this.chartView.setActivity(chartManagerCallBack.getCurrentActivity());
    }

    public TechSettingInfo getTechSettingInfo() {
        return techSettingInfo;
    }

    // 技術設定情報を保持し、表示本数をビューへ反映する
    public void setTechSettingInfo(TechSettingInfo techSettingInfo) {
        this.techSettingInfo = techSettingInfo;
        chartView.setDispDataCount(techSettingInfo.getDispCandleCount());
        // endIndex is inclusive: with startIndex 100 and 50 candles it becomes 149.
        chartView.endIndex = chartView.startIndex + techSettingInfo.getDispCandleCount() - 1;
        dispDataView.setDispDataCount(techSettingInfo.getDispCandleCount());
    }

    public void setChartCategoryEnum(Common.ChartCategoryEnum chartCategoryEnum) {
        dispDataView.setChartCategoryEnum(chartCategoryEnum);
        chartView.setChartCategoryEnum(chartCategoryEnum);
    }

    public boolean isChartSelected() {
        return dispDataView.isChartSelected();
    }

    public void setChartSelected(boolean isSelected) {
        dispDataView.setChartSelected(isSelected);
    }


    /**
     * Registers the listener with the shared chart service; removeChartListener undoes this when
     * the screen is destroyed.
     */
    public ChartController(ChartManagerCallBack chartManagerCallBack) {
        chartCommImpl = new ChartControllerListenerImpl(chartManagerCallBack.getCurrentActivity());
        chartService.addChartListener(chartCommImpl);
        techInfoManager = new TechInfoManager();
        blockList = new ArrayList<>();
        blockInfos = new HashMap<>();
        calcFactory = new CalcFactory();
        ssc = ScreenSizeConfig.getInstance();
        isHorizontalChart = false;
        this.chartManagerCallBack = chartManagerCallBack;
    }

    /**
     * techSettingInfo is stored before initTechAndData because initBlockTech, calcBlockHeight and
     * calcData all read the field, not the argument.
     */
    public void execute(TechSettingInfo techSettingInfo, boolean isPinchOnOff) {
        // 時価・固定表示の設定
        chartView.setTimeTech(techSettingInfo.isTimeTech());
        // 技術情報の設定
        dispDataView.setTechSettingInfo(techSettingInfo);

        this.techSettingInfo = techSettingInfo;

        // リセット場合の技術情報、データ情報の初期化
        initTechAndData(this.basicData, Common.OpTypeEnum.OP_RESET);
        // 画面描写
        chartView.setOpType(Common.OpTypeEnum.OP_RESET);
        draw(Common.OpTypeEnum.OP_RESET);

    }


    /**
     * Rebuilds every block from scratch: it clears the old blocks, creates one Block per name in
     * the manager's block order, computes the heights and then the data. That order also sets the
     * top-to-bottom stacking in calcBlockHeight. Data is computed only when chartData is non-null.
     */
    public void initTechAndData(final ChartData chartData, final Common.OpTypeEnum opType) {

        blockList.clear();
        techInfoManager.clearBlockInfos();
        techInfoManager.initBlockTech(techSettingInfo);

        blockInfos = techInfoManager.getBlockInfos();

        Map<String, List<TechInfo>> blockInfos = techInfoManager.getBlockInfos();


        for (String blockName : techInfoManager.getBlockList()) {

            List<TechInfo> techInfos = blockInfos.get(blockName);

            Block block = new Block(chartManagerCallBack.getCurrentActivity(), blockName);
            block.setTechInfos(techInfos);

            blockList.add(block);
        }

        // The display view gets the same list object that draw later hands to chartView.
        dispDataView.setBlockList(blockList);

        basicData = chartData;
        // The factory keeps this op type for the calcAnalData calls that follow in calcData.
        calcFactory.setOpType(opType);

        calcBlockHeight();

        if (basicData != null) {
            calcData();
        }
    }

    /**
     * Keeps the existing blocks and tech lists; it only swaps in the new data and reruns the
     * calculation in update mode.
     */
    private void updateData(ChartData chartData) {
        basicData = chartData;
        calcFactory.setOpType(Common.OpTypeEnum.OP_UPDATE);
        calcData();
    }

    /**
     * For each block it copies the basic series each tech needs from basicData into the block's
     * ChartData, then runs that tech's conversion. A basic name missing from basicData is skipped,
     * so any earlier value under that name stays.
     */
    private void calcData() {


        for (Block block : blockList) {

            ChartData chartData = block.getChartData();

            // 表示対象本数のデータを取得できる開始IndexをDataクラスへ保持させる
            chartData.startIndex = basicData.getLength() - techSettingInfo.getDispCandleCount();
            chartData.chartType = techSettingInfo.getChartType();

            chartData.setSymbolName(techSettingInfo.getSymbolName());

            String blockName = block.getBlockName();

            for (TechInfo techInfo : blockInfos.get(blockName)) {

                /*
                テクニカルチャートが基本データ項目を持つ場合はここで取出してチャートデータ（value）へ設定する
                すでにセットされている場合もあるが（帳尻計算など）、そのまま再セットで問題はない
                 */
                for (String basicName : techInfo.getBasicNames()) {

                    DataValue dataValue = basicData.getData(basicName);

                    if (dataValue != null) {
                        chartData.setData(basicName, dataValue);
                    }
                }

                // 価格別出来高は別途計算するので飛ばす
                if (techInfo.getTechName().equals("tech_name_total_volume_by _price")) {
                    // Volume by price is computed later through calcVolumeByPrice, which calls the
                    // same factory.
                    continue;
                }

                // テクニカルチャート用変換クラスによる変換処理
                calcFactory.calcAnalData(chartData, techInfo);
            }
            block.setChartData(chartData);
        }
    }

    /*チャートのサイズを再計算してスクロールを再配置(ズームなし)
    * */
    private void resetScroll(Common.OpTypeEnum opType) {

        int dataSize = getDataSize(chartView.isTimeTech());

        // 表示データ数を取得
        int dispCount = techSettingInfo.getDispCandleCount();

        double width = (double) dataSize / (double) dispCount * (double) ssc.drawWidth;
        width = Math.ceil(width);

        width += ssc.getXInterval();

        if (width < ssc.chartWidth) {
            width = ssc.chartWidth;
        }

        // The container and the chart are stretched to the same width, so the scroll view can
        // cover all the data.
        layout.layout(0, 0, (int) width, layout.getHeight());
        chartView.layout(0, 0, (int) width, layout.getHeight());

        // pos is the right edge of the visible area. When it equals the previous total width, the
        // user was viewing the newest bars.
        float pos = scrollView.getScrollX() + ssc.drawWidth + ssc.getXInterval();
        if (opType == Common.OpTypeEnum.OP_RESET || (dataSize != lastDataSize && (int) pos == (int) lastDrawWidth)) {
            // Jumps to the right end on reset, or when the data count changed while the view sat
            // at the previous right end; otherwise the user's scroll position is kept.
            scrollView.scrollTo((int) (width - ssc.chartWidth + ssc.getXInterval()), 0);
        }

        chartView.invalidate();
        dispDataView.invalidate();

        // Remembered for the right-end check on the next call.
        lastDrawWidth = width;
        lastDataSize = dataSize;
    }

    /**
     * Uses the same width formula as resetScroll but without the chartWidth minimum, and saves the
     * new visible count into techSettingInfo. The scroll offset scales startIndex to the new
     * width: startIndex 120, width 5020 and 300 bars give left 2008.
     */
    private void resizeChartView(int dispCount) {

        int dataSize = getDataSize(chartView.isTimeTech());

        // 表示データ数を変数に保存.
        techSettingInfo.setDispCandleCount(dispCount);
        double width = (double) dataSize / (double) dispCount * (double) ssc.drawWidth;
        width = Math.ceil(width);

        width += ssc.getXInterval();

        left = (double) chartView.startIndex * width / (double) dataSize;
        left = Math.ceil(left);

        layout.layout(0, 0, (int) width, layout.getHeight());
        chartView.layout(0, 0, (int) width, layout.getHeight());

        chartView.setResetIndex(false);
        scrollView.scrollTo((int) left, 0);

        // The same scroll is repeated from the scroll view's message queue, after the current
        // event has finished. It reads left when it runs, so it uses the latest value.
        if (!isPost) {
            isPost = true;
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    chartView.setResetIndex(false);
                    scrollView.scrollTo((int) left, 0);
                    isPost = false;
                }
            });
        }
    }

    /**
     * A null reply does not rebuild the chart, but the request is still marked received and the
     * manager is still notified.
     */
    public void onReply(ChartData chartData) {
        if (chartData != null) {

            basicData = chartData;
            initTechAndData(basicData, Common.OpTypeEnum.OP_RESET);
            chartView.setOpType(Common.OpTypeEnum.OP_RESET);
            draw(Common.OpTypeEnum.OP_RESET);
        }

        chartView.setRequestReceived(true);
        chartManagerCallBack.onReplyReceived();
    }

    /**
     * Unlike onReply, there is no null check here, and the existing blocks and tech lists are
     * reused.
     */
    public void onReal(ChartData chartData) {
        basicData = chartData;
        chartView.setOpType(Common.OpTypeEnum.OP_UPDATE);
        //実値更新
        updateData(basicData);
        //描画
        draw(Common.OpTypeEnum.OP_UPDATE);

    }

    /**
     * chartView needs the current block list before resetScroll invalidates it.
     */
    private void draw(final Common.OpTypeEnum opType) {

        chartView.setBlockList(blockList);
        resetScroll(opType);
    }

    @Override
    public void firstOnDraw() {
        // 技術・期間等から、チャートを再初期化
        execute(techSettingInfo, !isHorizontalChart);
    }

    @Override
    public int getScrollXpos() {
        int scrollX = 0;
        if (scrollView != null) {
            scrollX = scrollView.getScrollX();
        }

        return scrollX;
    }

    /**
     * Turns the data overlay on at the touch point. The overlay's range follows the chart's
     * startIndex, with an inclusive end as in setTechSettingInfo.
     */
    @Override
    public void drawDispView(float x, float y) {

        dispDataView.setDraw(true);
        dispDataView.x = x;
        dispDataView.y = y;
        dispDataView.setBlockList(blockList);
        dispDataView.startIndex = chartView.startIndex;
        dispDataView.endIndex = chartView.startIndex + techSettingInfo.getDispCandleCount() - 1;
        dispDataView.invalidate();
    }

    /**
     * Same as drawDispView except that it does not change the overlay's draw flag.
     */
    @Override
    public void moveDispView(float x, float y) {
        dispDataView.x = x;
        dispDataView.y = y;
        dispDataView.setBlockList(blockList);
        dispDataView.startIndex = chartView.startIndex;
        dispDataView.endIndex = chartView.startIndex + techSettingInfo.getDispCandleCount() - 1;
        dispDataView.invalidate();
    }

    @Override
    public void removeDispView() {
        dispDataView.setDraw(false);
        dispDataView.invalidate();
    }

    @Override
    public void setTouchOff() {
        dispDataView.setTouchOff();
    }

    /**
     * Splits chartHeight into blockNum + 1 equal parts; the price block takes two parts and the
     * others one, stacked from the top. E.g. height 800 with a price block and two others gives
     * 200 each: price from 0+font to 400-font, then 400 to 600-font, then 600 to 800-font. When
     * not in time mode, only the first block is sized, with two parts.
     */
    private void calcBlockHeight() {

        int blockNum = blockList.size();

        ScreenSizeConfig ssc = ScreenSizeConfig.getInstance();
        double calenderHeight = ssc.chartHeight;
        double eachHeight = calenderHeight / (blockNum + 1);

        double yCoordinate = 0.0;

        if (techSettingInfo.isTimeTech()) {

            for (int i = 0; i < blockNum; i++) {
                Block block = blockList.get(i);

                // 価格を表示する場合は2倍サイズ設定
                if (block.getBlockName().equals("block_name_price")) {
                    //y軸の描写場所変更。
                    block.setyMinCoordinate(yCoordinate + ssc.getAxisFontSize());
                    yCoordinate += eachHeight * 2.0;
                    block.setyMaxCoordinate(yCoordinate - ssc.getAxisFontSize());

                } else {
                    //y軸の描写場所変更。
                    block.setyMinCoordinate(yCoordinate);
                    block.setyMaxCoordinate(yCoordinate + eachHeight - ssc.getAxisFontSize());
                    yCoordinate += eachHeight;
                }
            }

        } else {

            if (blockList.size() > 0) {
                Block block = blockList.get(0);
                block.setyMinCoordinate(yCoordinate + ssc.getAxisFontSize());
                block.setyMaxCoordinate(yCoordinate + eachHeight * 2.0 - ssc.getAxisFontSize());
            }
        }
    }


    /**
     * The visible count is capped at the data count: with 300 bars, a pinch to 400 becomes 300.
     * The indexes are adjusted before resizing because resizeChartView reads chartView.startIndex.
     */
    @Override
    public void doPinchOnOff(int dispCount) {

        int dataSize = getDataSize(chartView.isTimeTech());

        // データ数より表示データ数が多い場合はデータ数に合わせる
        if (dataSize < dispCount) {
            dispCount = dataSize;
        }

        dispDataView.setDispDataCount(dispCount);

        chartView.adjustStartEndIndex(dispCount);

        resizeChartView(dispCount);

        chartManagerCallBack.needToSaveTechInfo();

    }

    /**
     * Runs with whichever op type the factory last received.
     */
    @Override
    public void calcVolumeByPrice(ChartData chartData, TechInfo techInfo) {
        calcFactory.calcAnalData(chartData, techInfo);
    }

    /**
     * チャートのデータ本数を返す
     */
    private int getDataSize(boolean isTimeTech) {
        int dataSize = 0;

        // Time mode uses the longest block's length; otherwise it uses the first block's minimum
        // length. With no blocks the result is 0.
        if (isTimeTech) {
            // 一番大きい本数に合わせる
            for (Block block : blockList) {
                ChartData chartData = block.getChartData();

                dataSize = Math.max(chartData.getLength(), dataSize);
            }

        } else {
            // 一番小さい本数に合わせる
            if (blockList.size() > 0) {
                Block block = blockList.get(0);

                ChartData chartData = block.getChartData();

                dataSize = chartData.getMinLength();
            }
        }
        return dataSize;
    }


    /**
     * Any previous requests and the real-time feed are stopped first. stopDataReceive detaches
     * this controller from the listener, so it is attached again right after.
     */
    public void doRequest() {

        //受信停止処理を先におこなう。
        stopDataReceive();

        chartCommImpl.setCanReceiveReal(true);
        chartCommImpl.setChartController(this);

        setRequestReceived(false);
        requestMinFileIndexList.clear();

        String symbolName = techSettingInfo.getSymbolName();
        doNormalChartRequest(symbolName);
    }

    public void setRequestReceived(boolean isRequestReceived) {
        chartView.setRequestReceived(isRequestReceived);
    }


    /**
     * The request code comes from symbol and side, and the period from the chart type. Only
     * MINUTE_1 sends four requests, with file indexes "1" to "4"; any other type sends a single
     * request.
     */
    private void doNormalChartRequest(String symbolName) {

        String requestCode =
                Utility.getRequestCode(symbolName, techSettingInfo.getSide());

        Common.ChartTypeEnum chartType = techSettingInfo.getChartType();

        String period = Utility.getPeriodTypeByEnum(chartType);

        if (chartType == Common.ChartTypeEnum.MINUTE_1) {

            //1分足だけは４本分受けないといけない。
            for (int i = 1; i <= 4; i++) {

                String fileIndex = String.valueOf(i);
                // Every operation is kept, so stopDataReceive cancels all four.
                chartReqOperation = chartService.asyncRequestHistoricalData(this, requestCode, period, fileIndex);
                minFileReqOperationList.add(chartReqOperation);
                requestMinFileIndexList.add(fileIndex);
            }
        } else {
            chartReqOperation = chartService.asyncRequestHistoricalData(this, requestCode, period);
        }
    }


    /**
     * Removes the first equal string; an index not in the list leaves it unchanged.
     */
    public void removeRequestFileIndex(String fileIndex) {
        requestMinFileIndexList.remove(fileIndex);
    }

    public int getRequestFileCount() {
        return requestMinFileIndexList.size();
    }


    /**
     * The latest operation is cancelled first, and the loop skips it so it is not cancelled twice.
     * The list is cleared afterward, so the next doRequest starts empty.
     */
    public void stopDataReceive() {
        if (chartReqOperation != null) {
            chartReqOperation.cancel();
        }
        for (AsyncChartRequestOperation operation : minFileReqOperationList) {
            if (operation != null && operation != chartReqOperation) {
                operation.cancel();
            }
        }
        minFileReqOperationList.clear();
        stopRealReceive();

        chartCommImpl.setChartController(null);
    }

    /**
     * Stops real-time data for the symbol, side and chart type currently in techSettingInfo, then
     * removes all notice listeners from the default chart service.
     */
    private void stopRealReceive() {
        //stop real data
        chartCommImpl.stopRealReceive(
                techSettingInfo.getSymbolName(),
                techSettingInfo.getSide(),
                techSettingInfo.getChartType(), true);

        ClientAgentContainer.getInstance().getDefaultChartService().removeAllChartNoticeListeners();
    }

    // 共有のチャートサービスから受信リスナーを外す（画面破棄時）
    public void removeChartListener() {
        chartService.removeChartListener(chartCommImpl);
    }

    public void setChartTabFragment(ChartTabFragment chartTabFragment) {
        chartCommImpl.setChartTabFragment(chartTabFragment);
    }

    public void setActivity(HorizontalChartActivity activity) {
        chartCommImpl.setActivity(activity);
    }
}
