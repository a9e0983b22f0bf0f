/*
 * Shows the account's order list: each time the screen resumes, it fetches the previous business
 * day and pages of order records from the client agent, then groups the records into related-order
 * sets for a list adapter. request() resets the shared paging state and posts two delayed tasks on
 * pagingHandler, one for the front-date request and one for page 0. The reply to page 0 gives the
 * total count, which sets how many further pages are then requested one after another. Replies
 * arrive through onReply, onError, onTimeout and onCanceled, and the screen stays disabled until
 * the order pages and the front-date request have finished. Search criteria come back from
 * ChumonSearchActivity through onActivityResult and take effect on the next request, and a chosen
 * group opens OrderDetailActivity.
 */
package elnenia.com.fxmobile.accountInfo.orderList;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.common.ProductsInfo;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * @desc 어카운트 인포 - 주문 맨 처음에 나타나는 화면.
 */
public class ChumonListActivity extends ModalBaseActivity implements AsyncReplyHandler, View.OnClickListener {
    //로딩 화면
    private LinearLayout progressBar;

    /**
     * Pages still awaited before the list is rebuilt; set from the total count in page 0's reply
     * and decremented once for each successful page reply.
     */
    private int replyPageCount;
    /**
     * Total number of pages to request, derived from page 0's total count; it stays 0 until that
     * reply arrives, so the first requestOrderInfo call never chains a second page.
     */
    private int requestPageCount;
    /**
     * Next page number to request; it is also the reply tag and the key in both SparseArrays, so
     * keys run 0, 1, 2 in request order.
     */
    private int requestPageNo;

    /**
     * 前営業日
     */
    private String frontDate;
    /**
     * Pending front-date request, or null once it has replied or been cancelled; display() and the
     * error handlers treat null as not in flight.
     */
    private AsyncRequestOperation frontDateRequestOperation;

    /**
     * 전생단에 에러 발생 했을 경우에 true가 되어 다른 페이지에 에러 처리를 하지 않는다.
     */
    private boolean errorShowed;
    /**
     * Successful page replies keyed by page number; editChumonInfo reads them in page order.
     */
    private final SparseArray<ClientAgentMessage> chumonMsgArray;

    /**
     * 注文リスト
     */
    private final List<RelatedChumonInfos> orderList;

    /**
     * 주문리스트에 구성된 어댑터.
     */
    private OrderListAdapter orderListAdapter;

    /**
     * Disabled together with the progress bar while a load is running.
     */
    private Button btnSearch;

    //주문상태.
    private int searchOrderStatusIndex = 1;
    //통화쌍
    private String searchShohinCd = "";
    //매매구분
    private String searchBaibai = "";
    //매매구분 Index
    private int searchBaibaiIndex = 0;
    //조회개시일.
    private String searchFromDate = "";
    //조회종료일.
    private String searchToDate = "";

    /**
     * In-flight order-page requests keyed by page number; entries are not removed per reply, and
     * the array is emptied only after the last page or on cancel, so a size of 0 means no order
     * load is running.
     */
    private final SparseArray<AsyncRequestOperation> chumonRequestOperationArray;
    /**
     * Main-thread handler for the delayed request tasks; cancelRequest drops any task still queued
     * here.
     */
    private final Handler pagingHandler = new Handler();

    /**
     * 該当画面が活動中なのかどうか
     */
    private boolean canAction;

    /**
     * Builds the empty paging and list containers; canAction starts true.
     */
    public ChumonListActivity(){
        chumonRequestOperationArray = new SparseArray<>();
        chumonMsgArray = new SparseArray<>();
        orderList = new ArrayList<>();
        canAction = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports too little memory, the layout and views are never set up;
        // onPause and reRequest check the same flag, so they never reach the unset progress bar or
        // button.
        if(!hasEnoughMem) {
            return;
        }
        this.setContentView(R.layout.layout_chumon_list_main);
        initComponent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen reloads the list, including the return from the search screen,
        // which comes after onActivityResult has stored new criteria.
        reRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(!hasEnoughMem) {
            return;
        }
        // Stops queued tasks and in-flight requests so that no reply updates the screen while it
        // is paused.
        cancelRequest();
    }

    private void cancelRequest(){
        // Removing all callbacks drops front-date and page tasks that were posted but have not run
        // yet.
        pagingHandler.removeCallbacksAndMessages(null);
        if(frontDateRequestOperation != null) {
            frontDateRequestOperation.cancel();
            frontDateRequestOperation = null;
        }

        // get(i) looks up by key, not by position; because keys are page numbers put from 0
        // upward, the first size() keys cover every stored operation.
        for(int i = 0; i < chumonRequestOperationArray.size(); i++) {
            final AsyncRequestOperation op = chumonRequestOperationArray.get(i);
            if(op != null) {
                op.cancel();
            }
        }
        // With the array empty, onChumonInfoReplied ignores any reply that still arrives for a
        // cancelled page.
        chumonRequestOperationArray.clear();
        // Re-enables the screen; request() disables it again right after calling this.
        enableComponent(true);
    }

    @Override
    public void reRequest() {
        if(!hasEnoughMem) {
            return;
        }
        request();
    }

    private void request(){
        // Cancels leftovers first so that replies from an earlier load cannot mix with this one.
        cancelRequest();
        enableComponent(false);
        // Reset so that one error or timeout dialog can show again during this load.
        errorShowed = false;
        // With the counters at zero, the first requestOrderInfo fetches only page 0 until its
        // reply reports the total.
        requestPageCount = 0;
        replyPageCount = 0;
        requestPageNo = 0;
        chumonMsgArray.clear();
        chumonRequestOperationArray.clear();
        frontDate = "";

        // Clears network-failure errors recorded earlier for all components before new requests go
        // out.
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        // The front-date task and the page-0 task are posted with the same 550 ms delay through
        // pagingHandler, so cancelRequest can still drop either one before it runs.
        pagingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestFrontDate();
            }
        }, 550L);

        loadChumonData();
    }

    /**
     * 前営業日を取る
     */
    private void requestFrontDate(){
        ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        ClientAgentMessage msgOut = new MappedMessage();
        msgOut.getHeader().setMessageTypeId("util/GetCurrentFrontDate");
        // The tag is a string, but onReply routes this reply by its message type id and never
        // reads the tag.
        frontDateRequestOperation = clientAgent.asyncRequest(msgOut, this, "util/GetCurrentFrontDate");
    }

    private void loadChumonData() {
        // Each page request is scheduled through the handler, so chained pages go out 550 ms
        // apart.
        pagingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestOrderInfo();
            }
        }, 550L);
    }



    private void requestOrderInfo(){
        ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        ClientAgentMessage msg = new MappedMessage();
        msg.getHeader().setMessageTypeId("reference/GetOrderList");
        // A page holds up to 1000 records; onChumonInfoReplied divides by the same 1000 to count
        // pages, so the two values must change together.
        msg.setFieldValue("pageSize", "1000");	// ページサイズ
        msg.setFieldValue("pageNo",String.valueOf(requestPageNo));	// ページNo

        List<RecordData> listOrderStatus = new ArrayList<>();
        // Index 1, the field's default, asks for the five open states, 2 for filled orders and 3
        // for cancelled ones; any other value, including the 0 that onActivityResult falls back
        // to, asks for ALL.
        if (searchOrderStatusIndex == 1) {
            //有効 + 執行中 + 取消中 + 訂正中 + 注文中
            RecordData recordData = new MappedRecordData();
            recordData.setFieldValue("orderStatusType",FXConstCommon.OrderStatusTypeEnum.WAITING.getCode());
            listOrderStatus.add(recordData);

            recordData = new MappedRecordData();
            recordData.setFieldValue("orderStatusType",FXConstCommon.OrderStatusTypeEnum.WORKING.getCode());
            listOrderStatus.add(recordData);

            recordData = new MappedRecordData();
            recordData.setFieldValue("orderStatusType",FXConstCommon.OrderStatusTypeEnum.CANCELLING.getCode());
            listOrderStatus.add(recordData);

            recordData = new MappedRecordData();
            recordData.setFieldValue("orderStatusType",FXConstCommon.OrderStatusTypeEnum.CHANGING.getCode());
            listOrderStatus.add(recordData);

            recordData = new MappedRecordData();
            recordData.setFieldValue("orderStatusType",FXConstCommon.OrderStatusTypeEnum.ORDERING.getCode());
            listOrderStatus.add(recordData);
        }else if (searchOrderStatusIndex == 2) {
            //約定済み
            RecordData recordData = new MappedRecordData();
            recordData.setFieldValue("orderStatusType",FXConstCommon.OrderStatusTypeEnum.FILLED.getCode());
            listOrderStatus.add(recordData);
        }else if (searchOrderStatusIndex == 3) {
            //取消済
            RecordData recordData = new MappedRecordData();
            recordData.setFieldValue("orderStatusType",FXConstCommon.OrderStatusTypeEnum.CANCELLED.getCode());
            listOrderStatus.add(recordData);
        }else {
            //全て
            RecordData recordData = new MappedRecordData();
            recordData.setFieldValue("orderStatusType",FXConstCommon.OrderStatusTypeEnum.ALL.getCode());
            listOrderStatus.add(recordData);
        }
        msg.setFieldValue("orderStatusTypeList",listOrderStatus);	// 状態

        // The currency-pair filter is mapped through FXCommonUtil from the chosen product code.
        msg.setFieldValue("productId", FXCommonUtil.getRequestProductId(searchShohinCd));	// 通貨ペア

        // Buy/sell type is sent only when a side was chosen and its code is not ALL; otherwise the
        // field is left out.
        if (!searchBaibai.equals("")) {
            String strBaibai = FXConstCommon.BaibaiKbnEnum.getCode(searchBaibai);
            if (!strBaibai.equals(FXConstCommon.BaibaiKbnEnum.ALL.getCode())) {
                //全て以外の場合
                msg.setFieldValue("buySellType",strBaibai);	// 売買区分
            }
        }

        // The criteria keep slashes for display, and removing them turns a yyyy/MM/dd value into
        // yyyyMMdd.
        msg.setFieldValue("fromOrderYmdDate",searchFromDate.replaceAll("/", ""));	// 注文日付(From)
        msg.setFieldValue("toOrderYmdDate",searchToDate.replaceAll("/", ""));	// 注文日付(To)

        msg.setFieldValue("trailStatusTypeList", Collections.emptyList());  // トレール状態
        // The page number is boxed as the tag, and onChumonInfoReplied casts it back to Integer to
        // file the reply.
        final AsyncRequestOperation operation = clientAgent.asyncRequest(msg, this, requestPageNo);
        chumonRequestOperationArray.put(requestPageNo, operation);

        requestPageNo++;
        // Chains the next page until requestPageCount is reached; with 3 pages, page 0 goes alone,
        // its reply triggers page 1, and the call for page 1 schedules page 2.
        if(requestPageNo < requestPageCount) {
            loadChumonData();
        }
    }

    @Override
    public void onReply(ClientAgentMessage replyMsg, ClientAgentMessage request,
                        Object tag) {
        // Replies are routed by message type id; the tag matters only for order pages.
        final String outMsg = replyMsg.getHeader().getMessageTypeId();
        if(StringUtil.equals(outMsg, "reference/GetOrderList")) {
            onChumonInfoReplied(replyMsg, tag);

        } else if(StringUtil.equals(outMsg, "util/GetCurrentFrontDate")) {
            // Cleared whatever the result, so later display() calls no longer wait on the front
            // date.
            frontDateRequestOperation = null;

            final FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(this, replyMsg, null);
            //返信成功する場合
            if(result != FXConstCommon.ReplyResultEnum.HAS_ERR) {
                // Kept for the search screen, which receives it as chumon_current_front_date.
                frontDate = (String) replyMsg.getFieldValue("currentFrontDate");
                // Enables the screen only if the order pages have already finished.
                display();
            }
        }
    }

    private void display() {
        // Both loads must be done: the order-page array is emptied after the last page, and no
        // front-date operation is pending.
        if(chumonRequestOperationArray.size() == 0 && frontDateRequestOperation == null) {
            enableComponent(true);
        }
    }

    /**
     * canAction gates the refresh, search and detail actions, so they are ignored while loading.
     */
    private void enableComponent(final boolean able) {
        if(able) {
            this.progressBar.setVisibility(View.GONE);
        } else {
            this.progressBar.setVisibility(View.VISIBLE);
        }

        this.canAction = able;

        this.btnSearch.setEnabled(able);
    }

    private void onChumonInfoReplied(final ClientAgentMessage replyMsg,
                                     final Object tag) {
        // An empty array means the load was cancelled or has already completed, so a late reply is
        // dropped.
        if(chumonRequestOperationArray.size() == 0) {
            return;
        }

        if(tag == null) {
            return;
        }

        // The tag is the page number set in requestOrderInfo.
        int index = (Integer) tag;

        final FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(this, replyMsg, null);
        if(result == FXConstCommon.ReplyResultEnum.HAS_ERR) {
            //エラーの場合
            cancelRequest();
            return;
        }

        //返信成功の場合
        this.chumonMsgArray.put(index, replyMsg);

        // Only page 0's reply fixes the page count; later pages rely on it.
        if(index == 0) {
            String totalCnt = (String) replyMsg.getFieldValue("totalCount");// 総合件数
            BigDecimal totalCntBigD = new BigDecimal(totalCnt);

            BigDecimal pageSize = new BigDecimal("1000");
            // Rounds up: a totalCount of 2345 gives 3 pages, 1000 gives 1 and 0 gives 0.
            int divide = totalCntBigD.divide(pageSize, 0, RoundingMode.UP).intValue();
            this.replyPageCount = divide;
            this.requestPageCount = divide;

            // Page 0 is already fetched, so the next page is requested only when more than one
            // page exists; requestPageNo is 1 at this point.
            if(requestPageCount > 1) {
                loadChumonData();
            }
        }

        // Counts this reply; with 3 pages the counter goes from 3 to 2 on page 0, then to 1 and 0,
        // and the rebuild happens on the last reply. With totalCount 0 it drops to -1 on page 0,
        // which still triggers the rebuild.
        this.replyPageCount--;

        if(this.replyPageCount <= 0) {
            editChumonInfo();
            // Clearing marks the order load as complete for display() and makes later replies be
            // ignored.
            chumonRequestOperationArray.clear();
            display();
        }
    }

    /**
     * 注文一覧を編集する。同時に親子関係にする。
     */
    private void editChumonInfo(){
        // Rebuilt from scratch on each completed load; the adapter holds this same list instance.
        this.orderList.clear();

        // Keys from the different grouping rules share one map, so an IFD record stored under its
        // own cOrderId and a THEN record whose parentOrderId equals that id land in the same
        // group, whichever comes first.
        Map<String, RelatedChumonInfos> oneCancelsOtherMap = new HashMap<>();
        int index;

        // get(index) is a key lookup; page keys run from 0 in order, so this walks the pages in
        // page order.
        for (index = 0; index < this.chumonMsgArray.size(); index++) {
            final ClientAgentMessage replyMsg = chumonMsgArray.get(index);
            // A page without an orderList field adds nothing.
            if (replyMsg == null || replyMsg.getFieldValue("orderList") == null) {
                continue;
            }

            //注文一覧
            List<MappedRecordData> listdata = (List<MappedRecordData>)replyMsg.getFieldValue("orderList");
            for(final MappedRecordData data : listdata){
                ChumonJoho chumonJoho = new ChumonJoho();

                String cOrderId = (String)data.getFieldValue("cOrderId"); // クライアント注文ＩＤ
                chumonJoho.setChumonUketsukeNo(cOrderId );
                final String orderDatetime = (String)data.getFieldValue("orderDatetime"); // 注文日時
                // The server date-time string is converted to milliseconds and reformatted for
                // display.
                chumonJoho.setChumonUketsukeDT(DateTimeUtil.formatDisplaySimpleDateTime2(DateTimeUtil.stringToMiliSec(orderDatetime)));	// 注文受付日時

                //特殊約定種別
                FXConstCommon.SpecialExecutionOrderTypeEnum specialExecutionOrderKbn = FXConstCommon.SpecialExecutionOrderTypeEnum.getEnum((String)data.getFieldValue("specialExecutionOrderType"));

                // The execution condition is set only for normal orders; special execution orders
                // leave it unset.
                if(specialExecutionOrderKbn == FXConstCommon.SpecialExecutionOrderTypeEnum.NORMAL){
                    String orderType = (String)data.getFieldValue("orderType");	// 執行条件
                    FXConstCommon.ShikkoCndEnum shikkoCndEnum = FXConstCommon.ShikkoCndEnum.getEnum(orderType);
                    chumonJoho.setShikkoCnd(shikkoCndEnum);
                }

                //注文状態
                String orderStatusType = (String)data.getFieldValue("orderStatusType");
                FXConstCommon.ChumonStatusKbnEnum tmpChumonJyokyoEnum = FXConstCommon.ChumonStatusKbnEnum.getEnum(orderStatusType);
                // The status label defaults to the order status name and is overridden below for
                // trailing and cancelled orders.
                chumonJoho.setChumonJokyo(tmpChumonJyokyoEnum.getName());

                if(tmpChumonJyokyoEnum == FXConstCommon.ChumonStatusKbnEnum.WAITING){
                    //トレール状態
                    String trailStatusType = (String)data.getFieldValue("trailStatusType");
                    FXConstCommon.TrailStatusKbnEnum trailStatusKbnEnum =  FXConstCommon.TrailStatusKbnEnum.getEnum(trailStatusType);
                    // A waiting order that is trailing shows the trail status name instead.
                    if(trailStatusKbnEnum == FXConstCommon.TrailStatusKbnEnum.TRAILING){
                        chumonJoho.setChumonJokyo(trailStatusKbnEnum.getName());
                    }
                }else if(tmpChumonJyokyoEnum == FXConstCommon.ChumonStatusKbnEnum.CANCELLED){
                    //取消事由種別
                    String cancelReasonType = (String)data.getFieldValue("cancelReasonType");
                    FXConstCommon.CancelReasonKbnEnum cancelReasonEnum = FXConstCommon.CancelReasonKbnEnum.getEnum(cancelReasonType);
                    // An unknown cancel reason keeps the plain cancelled label.
                    if(cancelReasonEnum != null){
                        chumonJoho.setChumonJokyo(cancelReasonEnum.getName());
                    }

                }

                //複合注文種類
                FXConstCommon.CompositeTypeEnum compositeTypeEnum = FXConstCommon.CompositeTypeEnum.getEnum((String)data.getFieldValue("compositeType"));
                chumonJoho.setCompositeType(compositeTypeEnum);

                //トレール種別
                String trailType = (String)data.getFieldValue("trailType");
                // Order method label: without a trail type, normal orders show the composite type
                // name and special orders their special type name, or nothing if that type is
                // unknown; any trail type shows the trail label.
                if(trailType.equals("")){
                    if(specialExecutionOrderKbn == FXConstCommon.SpecialExecutionOrderTypeEnum.NORMAL){
                        chumonJoho.setChumonShuho(compositeTypeEnum.getName());
                    }else{
                        if(specialExecutionOrderKbn != null){
                            chumonJoho.setChumonShuho(specialExecutionOrderKbn.getName());
                        }
                    }
                }else{
                    chumonJoho.setChumonShuho(this.getString(R.string.update_trail_flg));
                }


                String currencyPair = (String)data.getFieldValue("currencyPair");
                chumonJoho.setShohinCD(currencyPair); // 通貨ペア(Prod ID)
                FXConstCommon.BaibaiKbnEnum baibaiKbnEnum = FXConstCommon.BaibaiKbnEnum.getEnum((String)data.getFieldValue("buySellType"));	// 売買区分
                chumonJoho.setBaibaiKbn(baibaiKbnEnum);

                chumonJoho.setFifoFlg((String)data.getFieldValue("isFifo"));	// FIFO区分
                //新規・決済区分
                String isCloseOrder = (String)data.getFieldValue("isCloseOrder");	// 決済フラグ 0:新規注文、1:決済注文
                chumonJoho.setShinkiKessaiKbn(FXConstCommon.ShinkiKessaiKbnEnum.getEnum(isCloseOrder));


                //注文数量
                final String orderAmount = (String)data.getFieldValue("orderAmount"); // 注文数量
                final String executionAmount = (String)data.getFieldValue("executionAmount"); // 約定数量
                // Amounts are shown in trade units, rounded down; an orderAmount of 25000 with a
                // unit of 10000 gives 2. When the pair has no trade unit, both amounts stay unset.
                BigDecimal tradeUnitBigD = ProductsInfo.getInstance().getTradeUnit(currencyPair); // 取引単位
                if(tradeUnitBigD != null){

                    BigDecimal orderAmountBigD = new BigDecimal(orderAmount);
                    orderAmountBigD = orderAmountBigD.divide(tradeUnitBigD,0,RoundingMode.DOWN);
                    chumonJoho.setChumonNum(orderAmountBigD.toPlainString());// 注文数量

                    // An empty execution amount leaves the filled quantity unset.
                    if(!executionAmount.equals("")){
                        final BigDecimal executionAmountBigD = new BigDecimal(executionAmount);

                        chumonJoho.setYakujyoNum(executionAmountBigD.divide(tradeUnitBigD, 0, RoundingMode.DOWN).toPlainString());																// 約定数量
                    }
                }

                String trailDistance = (String)data.getFieldValue("trailDistance");
                // One scale per currency pair is used for the trail distance and the trail start,
                // order and trigger prices, each floored to that many decimals.
                int scale = FXCommonUtil.getScale(this,currencyPair);
                String trailDistance_display = FXCommonUtil.getDoubleDisplayString(trailDistance, scale,RoundingMode.FLOOR);
                chumonJoho.setTrailNehabaKin(trailDistance_display);	// トレール幅


                String trailStartPrice = (String)data.getFieldValue("trailStartPrice");
                String trailStartPrice_display = FXCommonUtil.getDoubleDisplayString( trailStartPrice ,scale,RoundingMode.FLOOR);
                chumonJoho.setTrailStartPrice(trailStartPrice_display);	// トレール開始価格

                String orderPrice = (String)data.getFieldValue("orderPrice");
                String orderPrice_display = FXCommonUtil.getDoubleDisplayString( orderPrice ,scale,RoundingMode.FLOOR);
                chumonJoho.setChumonKakakuKin(orderPrice_display);

                String triggerPrice = (String)data.getFieldValue("triggerPrice");
                String triggerPrice_display = FXCommonUtil.getDoubleDisplayString( triggerPrice ,scale,RoundingMode.FLOOR);
                chumonJoho.setChumonTriggerKakaku(triggerPrice_display);


                //有効期限区分
                String expirationType = (String)data.getFieldValue("expirationType");
                chumonJoho.setChumonYukoKigenKbn(FXConstCommon.ChumonYukoKigenKbnEnum.getEnum(expirationType));
                chumonJoho.setChumonYukoKigenDate((String)data.getFieldValue("expirationDatetime"));	// 有効期限日時

                //変更可能か
                String isChangeable = (String)data.getFieldValue("isChangeable");
                // Only the string "1" counts as true, here and for the cancelable flag below.
                chumonJoho.setCanUpdate(isChangeable.equals("1"));	// 変更可否区分

                //取消可能か
                String isCancelable = (String)data.getFieldValue("isCancelable");
                chumonJoho.setCanCancel(isCancelable.equals("1"));	// 取消可否区分



                chumonJoho.setRelayOrderId((String)data.getFieldValue("cRelayOrderId")); // リレー注文ID
                chumonJoho.setVersion((String)data.getFieldValue("version"));		// バージョン

                //親注文にセット(親子関係保持)
                String parentOrderId = (String)data.getFieldValue("parentOrderId"); // 親注文ID
                String oneCancelsOtherOrderId = (String)data.getFieldValue("ocoOrderId"); // OCO注文ID
                chumonJoho.setOcoOrderId(oneCancelsOtherOrderId);

                RelatedChumonInfos chumonInfos = null;

                // A SINGLE record always starts its own group and is never looked up in the map.
                if(compositeTypeEnum == FXConstCommon.CompositeTypeEnum.SINGLE){
                    //ST：新規注文に該当し、子注文なし
                    chumonInfos = new RelatedChumonInfos();
                    this.orderList.add(chumonInfos);
                }else if(compositeTypeEnum == FXConstCommon.CompositeTypeEnum.IFD
                        || compositeTypeEnum == FXConstCommon.CompositeTypeEnum.IFO){
                    //IFD:新規+IFD + IFO:新規+IFO

                    if (oneCancelsOtherMap.containsKey(cOrderId)) {
                        chumonInfos = oneCancelsOtherMap.get(cOrderId);
                    }else {
                        chumonInfos = new RelatedChumonInfos();
                        oneCancelsOtherMap.put(cOrderId, chumonInfos);
                        this.orderList.add(chumonInfos);
                    }
                }else if(compositeTypeEnum == FXConstCommon.CompositeTypeEnum.THEN
                        || compositeTypeEnum == FXConstCommon.CompositeTypeEnum.THEN_OCO1
                        || compositeTypeEnum == FXConstCommon.CompositeTypeEnum.THEN_OCO2){
                    //親注文IDでまとめる

                        if (oneCancelsOtherMap.containsKey(parentOrderId)) {
                            chumonInfos = oneCancelsOtherMap.get(parentOrderId);
                        } else {
                            chumonInfos = new RelatedChumonInfos();
                            oneCancelsOtherMap.put(parentOrderId, chumonInfos);
                            this.orderList.add(chumonInfos);
                        }


                }else if(compositeTypeEnum == FXConstCommon.CompositeTypeEnum.OCO1){

                        // OCO1 is keyed by its own id, so a record in the branch below whose
                        // ocoOrderId equals that id joins this group.
                        if (oneCancelsOtherMap.containsKey(cOrderId)) {
                            chumonInfos = oneCancelsOtherMap.get(cOrderId);
                        } else {
                            chumonInfos = new RelatedChumonInfos();
                            oneCancelsOtherMap.put(cOrderId, chumonInfos);
                            this.orderList.add(chumonInfos);
                        }


                }else{
                    //その他：OCO注文IDでまとめる

                        if (oneCancelsOtherMap.containsKey(oneCancelsOtherOrderId)) {
                            chumonInfos = oneCancelsOtherMap.get(oneCancelsOtherOrderId);
                        } else {
                            chumonInfos = new RelatedChumonInfos();
                            oneCancelsOtherMap.put(oneCancelsOtherOrderId, chumonInfos);
                            this.orderList.add(chumonInfos);
                        }

                }

                if(chumonInfos != null){

                    // Each record's id and details are appended to its group in arrival order.
                    chumonInfos.getOrderIdList().add(cOrderId);
                    chumonInfos.getCompositeChumonList().add(chumonJoho);

                }
            }
        }

        // Groups with more than one order are sorted by composite type code, which gives their
        // entries a fixed sequence.
        for (RelatedChumonInfos chumonInfos : this.orderList) {

            List<ChumonJoho> chumonInfoList = chumonInfos.getCompositeChumonList();
            if (chumonInfoList.size() > 1){

                Collections.sort(chumonInfoList,new CompositeTypeSortComparator());

            }

        }
        // Tells the list view that the shared orderList changed.
        orderListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // Refresh and search are ignored while a load is running; back always works.
        switch (view.getId()) {
            case R.id.button_update:
                //再読込
                if (canAction) {
                    request();
                }
                break;
            case R.id.btn_search:

                //検索
                if(canAction) {
                    search();
                }
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 209 updates the criteria, and search() uses 209 as its request code
        // too; any other result leaves the criteria unchanged, and the reload in onResume still
        // runs.
        if(resultCode == 209){
            if (data != null) {
                //検索条件設定
                //通貨ペア
                searchShohinCd = data.getStringExtra("chumon_search_shohin");
                //注文状態
                searchOrderStatusIndex = data.getIntExtra("chumon_search_order_status_index",0);
                //売買区分
                searchBaibai = data.getStringExtra("chumon_search_baibai");
                //売買区分
                searchBaibaiIndex = data.getIntExtra("chumon_search_baibai_index",0);
                //調査開始日
                searchFromDate = data.getStringExtra("chumon_search_from_date");
                //調査終了日
                searchToDate= data.getStringExtra("chumon_search_to_date");
            }
        }
    }

    private void search(){
        // Stops the current load before leaving; the list reloads in onResume when this screen
        // comes back.
        cancelRequest();
        Intent it = new Intent(this, ChumonSearchActivity.class);
        // Passes the current criteria and the front date so that the search screen can fill in its
        // fields.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //通货ペア
        it.putExtra("chumon_search_shohin",searchShohinCd);
        //注文状態
        it.putExtra("chumon_search_order_status_index",searchOrderStatusIndex);
        //売買区分
        it.putExtra("chumon_search_baibai_index",searchBaibaiIndex);
        //前営業日
        it.putExtra("chumon_current_front_date", frontDate);
        //調査開始日・終了日
        it.putExtra("chumon_search_from_date",searchFromDate);
        it.putExtra("chumon_search_to_date", searchToDate);
        startActivityForResult(it, 209);
    }

    /**
     * Called from the adapter, which gets this activity in initComponent; ignored while a load is
     * running.
     */
    public void showOrderDetail(RelatedChumonInfos chumonInfos) {
        if(!canAction) {
            return;
        }
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("order_detail", chumonInfos);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void initComponent(){
        // The adapter shares the orderList instance that editChumonInfo refills.
        orderListAdapter = new OrderListAdapter(getApplicationContext(), orderList, this);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        ListView chumonListView = (ListView) findViewById(R.id.order_list);
        chumonListView.setAdapter(orderListAdapter);

        btnSearch = (Button) findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        Button btn = (Button) findViewById(R.id.btn_back);
        btn.setOnClickListener(this);
        btn.setText(getString(R.string.reference));

        ImageButton updateButton = (ImageButton) findViewById(R.id.button_update);
        updateButton.setOnClickListener(this);

    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object arg1) {
        // Any cancelled request ends the whole load.
        cancelRequest();
    }

    @Override
    public void onError(SystemException e, Object arg1) {
        // With nothing in flight, this load has already ended or been cancelled, so the error is
        // dropped.
        if(chumonRequestOperationArray.size() == 0 && frontDateRequestOperation == null) {
            return;
        }

        cancelRequest();

        // Shows at most one dialog per load even if several requests fail; request() resets the
        // flag.
        if(!errorShowed) {
            FXCommonUtil.onErrorShowError(this, e);
            errorShowed = true;
        }
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object arg1) {
        // Same rule as onError: a timeout after the load ended is ignored, and otherwise it
        // cancels everything and shows at most one notice.
        if(chumonRequestOperationArray.size() == 0 && frontDateRequestOperation == null) {
            return;
        }
        cancelRequest();
        if(!errorShowed) {
            FXCommonUtil.onTimeoutShow(this, false,null);
            errorShowed = true;
        }
    }

    /**
     * 注文詳細による対象注文複合注文種類のソート用Comparator
     *
     */
    private static class CompositeTypeSortComparator implements Comparator<ChumonJoho> {
        /**
         *
         * @param ori_obj 対象(比較元)注文
         * @param cmp_obj 判断(比較先)注文
         * @return 比較結果
         */
        @Override
        public int compare(ChumonJoho ori_obj, ChumonJoho cmp_obj) {
            // Compares the composite type code strings lexicographically, so the sort follows
            // string order, not numeric order.
            return ori_obj.getCompositeType().getCode().compareTo(cmp_obj.getCompositeType().getCode());
        }
    }
}
