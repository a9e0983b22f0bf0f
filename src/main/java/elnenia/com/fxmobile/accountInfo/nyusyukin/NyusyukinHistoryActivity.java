/*
 * Shows the yen cash movement history for a date range and subject filter, together with the total
 * deposits, total withdrawals and their difference. On each resume or refresh, request() resets
 * all state and, after a 550 ms delay, does one of two things. With no range set, it first asks
 * for the current business date and derives the range from it; otherwise it asks directly for page
 * 0 of the history. The reply to page 0 carries totalCount, which fixes how many 1000-record pages
 * are needed; the remaining pages are posted 550 ms apart through pagingHandler. Replies are
 * stored by page number, and only when every page has answered does editNyusyukinInfo merge them
 * into nyusyukinDataList, the list the adapter displays.
 */
package elnenia.com.fxmobile.accountInfo.nyusyukin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.AccountUtil;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ModalBaseActivity;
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
 * 账户信息->入金出金历史活动
 */
public class NyusyukinHistoryActivity extends ModalBaseActivity
        implements AsyncReplyHandler, View.OnClickListener {

    /**
     * Pending page requests keyed by page number. It is emptied when all pages have replied or on
     * cancel, and an empty map makes onReply, onTimeout and onError ignore late callbacks.
     */
    private final SparseArray<AsyncRequestOperation> nyusyukinRequestOpArray = new SparseArray<>();
    /**
     * Successful replies keyed by page number; editNyusyukinInfo reads them back from key 0
     * upward.
     */
    private final SparseArray<ClientAgentMessage> nyusyukinMsgArray = new SparseArray<>();
    /**
     * The same list instance is handed to the adapter in initComponent, so it is only cleared and
     * refilled in place, never replaced.
     */
    private final List<NyusyukinData> nyusyukinDataList = new ArrayList<>();
    /**
     * Carries the delayed first request and each later page request; cancelRequest drops any that
     * have not run yet.
     */
    private final Handler pagingHandler = new Handler();
    private TextView updateTimeTv;
    /**
     * False while a load is running; search and refresh clicks are ignored until it turns true
     * again.
     */
    private boolean canAction = true;
    private Button btnSearch;
    private LinearLayout progressBar;
    private TextView nyukinGakuTv;
    private TextView syukinGakuTv;
    private TextView balanceGakuTv;

    /**
     * Next page number to send; it also serves as the callback object that onReply uses to key the
     * reply.
     */
    private int requestPageNo;
    /**
     * Total pages to request. It stays 0 until page 0 replies with totalCount.
     */
    private int requestPageCount;
    /**
     * Pages still awaited. It counts down once per good reply, and reaching 0 or below triggers
     * the merge.
     */
    private int replyPageCount;

    private NyusyukinListAdapter nyusyukinListAdapter;
    private AsyncRequestOperation frontDateRequestOperation;
    // 表示項目
    private String strCurrent;
    /**
     * Slash-free dates from the search screen. An empty from date means no range has been chosen
     * yet, which makes request() fetch the business date first.
     */
    private String searchFromDate = "", searchToDate = "";
    /**
     * Set when totalCount is above MAX_DETAIL_SIZE; after the merge it makes editNyusyukinInfo
     * show the over-size dialog.
     */
    private boolean isOverSize;
    /**
     * Makes sure only one timeout or error dialog appears per load, and stops any queued page
     * requests from being sent.
     */
    private boolean errorShowed;
    /**
     * Spinner position returned by the search screen. 0 sends an empty cashflowTypeList.
     */
    private int searchSubjectIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When hasEnoughMem is false no views are created, and onResume, reRequest and onPause
        // check the same flag before touching them.
        if (hasEnoughMem) {
            setContentView(R.layout.layout_nyusyukin_history);
            initComponent();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume reloads. Android delivers onActivityResult before onResume, so a filter
        // just chosen on the search screen is used by this reload.
        reRequest();
    }

    @Override
    public void reRequest() {
        if (hasEnoughMem) {
            request();
        }
    }

    /**
     * 请求入金出金历史信息
     */
    private void request() {
        // Cancels any earlier load so its late replies are dropped. Because cancelRequest
        // re-enables the UI, the disable on the next line must come after it.
        cancelRequest();

        enableComponent(false);

        // Resets all paging counters; requestPageCount must be 0 so that the first call to
        // requestNyusyukinInfo sends only page 0.
        errorShowed = false;
        requestPageCount = 0;
        replyPageCount = 0;
        requestPageNo = 0;
        isOverSize = false;
        nyukinGakuTv.setText("");
        syukinGakuTv.setText("");
        balanceGakuTv.setText("");

        nyusyukinMsgArray.clear();
        nyusyukinRequestOpArray.clear();

        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(
                ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        // Running through pagingHandler means a cancel during the 550 ms wait removes this first
        // request as well.
        pagingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (StringUtil.isEmptyIgnoreNull(searchFromDate)) {
                    requestFrontDate();
                } else {
                    requestNyusyukinInfo();
                }
            }
        }, 550L);

    }

    /**
     * 検索期間を決めるために、まず、現在の営業日を要求する
     */
    private void requestFrontDate() {
        // The callback object is the message type string, but onReply tells replies apart by the
        // reply header's type instead.
        ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        ClientAgentMessage requestMessage = new MappedMessage();
        requestMessage.getHeader().setMessageTypeId("util/GetCurrentFrontDate");
        frontDateRequestOperation = clientAgent.asyncRequest(requestMessage, this, "util/GetCurrentFrontDate");

    }

    /**
     * 検索期間の入出金履歴リストを要求する
     */
    private void requestNyusyukinInfo() {
        // After a timeout or error has been shown, queued page posts end here without sending.
        if (errorShowed) {
            return;
        }

        ClientAgentMessage requestMessage = new MappedMessage();
        requestMessage.getHeader().setMessageTypeId("asset/GetCashBalanceInfoList");
        // The page size 1000 must match the divisor used for the page count in onReply; if only
        // one is changed, pages would be skipped or requested twice.
        requestMessage.setFieldValue("pageSize", "1000");
        requestMessage.setFieldValue("pageNo", requestPageNo);
        requestMessage.setFieldValue("fromEventYmdDate", searchFromDate);
        requestMessage.setFieldValue("toEventYmdDate", searchToDate);
        requestMessage.setFieldValue("currency", "JPY");

        List<RecordData> cashflowTypeList = new ArrayList<>();
        // The index is the position in R.array.cash_flow_types on the search screen. Cases 3, 4
        // and 5 send two type codes (the base type and its adjustment), while cases 1, 2 and 6
        // send one.
        if (searchSubjectIndex != 0) {
            RecordData typeRecord = new MappedRecordData();
            cashflowTypeList.add(typeRecord);
            switch (searchSubjectIndex) {
                case 1:
                    typeRecord.setFieldValue("cashflowType", FXConstCommon.CashFlowTypeEnum.TRANSFER_PAYMENT.getCode());
                    break;
                case 2:
                    typeRecord.setFieldValue("cashflowType", FXConstCommon.CashFlowTypeEnum.TRANSFER_WITHDRAWAL.getCode());
                    break;
                case 3:
                    typeRecord.setFieldValue("cashflowType", FXConstCommon.CashFlowTypeEnum.TRADE_PROFIT_LOSS.getCode());
                    RecordData typeRecord2 = new MappedRecordData();
                    typeRecord2.setFieldValue("cashflowType", FXConstCommon.CashFlowTypeEnum.TRADE_PROFIT_LOSS_ADJUST.getCode());
                    cashflowTypeList.add(typeRecord2);
                    break;
                case 4:
                    typeRecord.setFieldValue("cashflowType", FXConstCommon.CashFlowTypeEnum.KINRI_PROFIT_LOSS.getCode());
                    RecordData typeRecord3 = new MappedRecordData();
                    typeRecord3.setFieldValue("cashflowType", FXConstCommon.CashFlowTypeEnum.KINRI_PROFIT_LOSS_ADJUST.getCode());
                    cashflowTypeList.add(typeRecord3);
                    break;
                case 5:
                    typeRecord.setFieldValue("cashflowType", FXConstCommon.CashFlowTypeEnum.TRADE_FEE.getCode());
                    RecordData typeRecord4 = new MappedRecordData();
                    typeRecord4.setFieldValue("cashflowType", FXConstCommon.CashFlowTypeEnum.TRADE_FEE_ADJUST.getCode());
                    cashflowTypeList.add(typeRecord4);
                    break;
                case 6:
                    typeRecord.setFieldValue("cashflowType", FXConstCommon.CashFlowTypeEnum.OTHERS.getCode());
                    break;
            }
        }
        requestMessage.setFieldValue("cashflowTypeList", cashflowTypeList);

        // The page number is passed as the callback object so each reply can be stored under its
        // own page.
        AsyncRequestOperation requestOperation = ClientAgentContainer.getInstance().getDefaultClientAgent()
                .asyncRequest(requestMessage, this, requestPageNo);
        nyusyukinRequestOpArray.put(requestPageNo, requestOperation);
        // Example with 3 pages: page 0 is sent first while requestPageCount is still 0. Its reply
        // sets the count to 3 and calls pagingRequest, which sends page 1; since 2 < 3, page 2
        // follows 550 ms later, and then 3 < 3 fails and the chain ends.
        requestPageNo++;
        if (requestPageNo < requestPageCount) {
            pagingRequest();
        }
    }

    /**
     * 複数ページの要求をする
     */
    private void pagingRequest() {
        pagingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestNyusyukinInfo();
            }
        }, 550L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (hasEnoughMem) {
            cancelRequest();
        }
    }

    private void cancelRequest() {
        // Removes every pending runnable on this handler, including the delayed first request and
        // any page still queued.
        pagingHandler.removeCallbacksAndMessages(null);
        if (frontDateRequestOperation != null) {
            frontDateRequestOperation.cancel();
            frontDateRequestOperation = null;
        }
        // SparseArray.get(i) looks up key i, and the keys are page numbers sent in order from 0,
        // so this visits every stored request.
        for (int i = 0; i < nyusyukinRequestOpArray.size(); i++) {
            AsyncRequestOperation requestOperation = nyusyukinRequestOpArray.get(i);
            if (requestOperation != null) {
                requestOperation.cancel();
            }
        }
        nyusyukinRequestOpArray.clear();

        // Re-enables the UI even when the cancel is only the start of a new request, which then
        // disables it again.
        enableComponent(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_search) {
            if (canAction) {
                search();
            }

        } else if (id == R.id.btn_back) {
            finish();

        } else if (id == R.id.button_update) {
            if (canAction) {
                request();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 215 is the result code the search screen sets on confirm; the request code is not
        // checked. The new values take effect at the reload in onResume.
        if (resultCode == 215 && data != null) {
            searchSubjectIndex = data.getIntExtra("nyusyukin_search_subject_index", 0);
            searchFromDate = data.getStringExtra("nyusyukin_search_from_date");
            searchToDate = data.getStringExtra("nyusyukin_search_to_date");
        }
    }

    /**
     * 検索
     */
    private void search() {
        cancelRequest();

        Intent intent = new Intent(this, NyusyukinHistorySearchActivity.class);
        // Passes the current filter so the search screen opens pre-filled.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("nyusyukin_search_subject_index", searchSubjectIndex);
        intent.putExtra("nyusyukin_search_from_date", searchFromDate);
        intent.putExtra("nyusyukin_search_to_date", searchToDate);
        startActivityForResult(intent, 215);

    }

    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage requestMessage, Object callbackObject) {
        String messageTypeID = reply.getHeader().getMessageTypeId();
        if (StringUtil.equals(messageTypeID, "util/GetCurrentFrontDate")) {
            // A null field means the load was cancelled while this reply was in flight, so the
            // reply is dropped.
            if (frontDateRequestOperation == null) {
                return;
            }
            frontDateRequestOperation = null;
            if (FXCommonUtil.isReplyOk(this, reply, null)
                    != FXConstCommon.ReplyResultEnum.HAS_ERR) {
                // Any result other than HAS_ERR counts as success.
                searchToDate = (String) reply.getFieldValue("currentFrontDate");
                if (!StringUtil.isEmptyIgnoreNull(searchToDate)) {
                    // The from date is derived from the business date by passing 8 to
                    // AccountUtil.getPreNDate.
                    searchFromDate = AccountUtil.getPreNDate(searchToDate, 8);
                    this.requestNyusyukinInfo();
                }
            } else {
                enableComponent(true);
            }
            return;
        }

        // Drops replies of other types, replies that arrive after all pages are done or the load
        // was cancelled, and replies without a page number.
        if (!StringUtil.equals(messageTypeID, "asset/GetCashBalanceInfoList")
                || nyusyukinRequestOpArray.size() == 0
                || callbackObject == null) {
            return;
        }
        int callbackInt = (int) callbackObject;
        if (FXCommonUtil.isReplyOk(this, reply, null) != FXConstCommon.ReplyResultEnum.HAS_ERR) {
            nyusyukinMsgArray.put(callbackInt, reply);
            // Only page 0 carries totalCount, so the page count is fixed from this reply alone.
            if (callbackInt == 0) {
                /*
                最初のページの応答の中に、検索された全部の情報件数が取得できます。
                総件数が上限を超えたら、上限まで表示し、メッセージを表示します。
                 */
                String totalData = (String) reply.getFieldValue("totalCount");
                BigDecimal total = FXCommonUtil.getBigDecimalFromString(totalData);
                if (total != null) {
                    // The total is capped before the page count is computed, so pages beyond
                    // MAX_DETAIL_SIZE are never requested.
                    if (total.compareTo(FXConstCommon.MAX_DETAIL_SIZE) > 0) {
                        isOverSize = true;
                        total = FXConstCommon.MAX_DETAIL_SIZE;
                    }
                    // Rounds up: a totalCount of 2500 gives 2500 / 1000, which rounds up to 3
                    // pages. A total of 0 gives 0 pages; the decrement below then takes
                    // replyPageCount to -1, which still triggers the merge.
                    int pageCount = total.divide(new BigDecimal(1000),
                            0, RoundingMode.UP).intValue();
                    requestPageCount = pageCount;
                    replyPageCount = pageCount;
                    // Page 0 is already in, so further requests are needed only when there is more
                    // than one page.
                    if (requestPageCount > 1) {
                        pagingRequest();
                    }
                }
                //更新時刻を表示します。
                //response date timeは　照会の応答の時、ヘッダーの中に取得できます。
                Long responseMiliSec = DateTimeUtil.stringToMiliSec((String)
                        reply.getHeader().getFieldValue("responseDateTime"));
                String displayDateTime = DateTimeUtil.formatDisplaySimpleDateTime2(responseMiliSec);

                String updateDateTime = displayDateTime + " " + strCurrent;
                updateTimeTv.setText(updateDateTime);
            }

            // Page 0's own reply is counted here after the count was set, so with 3 pages the
            // third good reply brings this to 0.
            replyPageCount--;
            if (replyPageCount <= 0) {
                this.editNyusyukinInfo();
                // Clearing the map makes any late callbacks for this load be ignored.
                nyusyukinRequestOpArray.clear();
            }
        } else {
            // One failed page cancels all the other pending pages.
            cancelRequest();
        }
    }

    /**
     * 各応答の明細リストを繋ぐ、必要な合計を計算する
     */
    private void editNyusyukinInfo() {
        // Builds the rows and the totals from the stored pages in page order, stopping once
        // MAX_DETAIL_SIZE rows have been added across all pages.
        BigDecimal sumNyukin = BigDecimal.ZERO;
        BigDecimal sumSyukin = BigDecimal.ZERO;

        nyusyukinDataList.clear();
        for (int i = 0; (i < nyusyukinMsgArray.size()) && (nyusyukinDataList.size() < FXConstCommon.MAX_DETAIL_SIZE.intValue()); i++) {
            ClientAgentMessage reply = nyusyukinMsgArray.get(i);
            if (reply != null && reply.getFieldValue("cashBalanceInfoList") != null) {
                List<MappedRecordData> records = (List<MappedRecordData>) reply.getFieldValue("cashBalanceInfoList");

                for (MappedRecordData record : records) {
                    //明細リストの件数が上限に達したら終了
                    if (nyusyukinDataList.size() >= FXConstCommon.MAX_DETAIL_SIZE.intValue()) {
                        break;
                    }
                    NyusyukinData nyuyushukinData = new NyusyukinData();
                    nyuyushukinData.setNyusyukinDateTime(DateTimeUtil
                            .formatDisplaySimpleDateTime2(DateTimeUtil
                                    .stringToMiliSec((String) record.getFieldValue("eventDatetime"))));
                    nyuyushukinData.setValueYmdDate(DateTimeUtil
                            .formatDisplayDate(DateTimeUtil
                                    .stringToMiliSec((String) record.getFieldValue("valueYmdDate"))));
                    nyuyushukinData.setSubject((String) record.getFieldValue("cashflowType"));
                    String isPaymentSide = (String) record.getFieldValue("isPaymentSide");
                    nyuyushukinData.setPaymentSide(isPaymentSide);
                    String tempValue = (String) record.getFieldValue("cashflowAmount");
                    // Strips every '-' character, so "-1500" becomes "1500"; whether the amount is
                    // a deposit or a withdrawal comes only from isPaymentSide.
                    tempValue = tempValue.replaceAll("-", "");
                    nyuyushukinData.setNyusyukinGaku(tempValue);
                    // A row with an empty amount is still listed but added to neither total. A row
                    // whose side matches neither code is also listed but not summed.
                    if (!tempValue.equals("")) {
                        if (isPaymentSide.equals(FXConstCommon.PaymentSideEnum.PAYMENT.getCode())) {
                            //入金の場合の時に、合計入金updateされます。
                            sumNyukin = sumNyukin.add(new BigDecimal(tempValue));

                        } else if (isPaymentSide.equals(FXConstCommon.PaymentSideEnum.WITHDRAWAL.getCode())) {
                            //出金の場合の時に、合計出金updateされます。
                            sumSyukin = sumSyukin.add(new BigDecimal(tempValue));

                        }
                    }

                    nyusyukinDataList.add(nyuyushukinData);
                }
            }
        }

        nyukinGakuTv.setText(FXCommonUtil.getIntegerDisplayString(sumNyukin.toPlainString()));
        syukinGakuTv.setText(FXCommonUtil.getIntegerDisplayString(sumSyukin.toPlainString()));
        // Balance is deposits minus withdrawals: for example 10000 in and 12500 out gives -2500,
        // which is shown in red.
        BigDecimal sumGetLoss = sumNyukin.subtract(sumSyukin);
        balanceGakuTv.setText(FXCommonUtil.getIntegerDisplayString(sumGetLoss.toPlainString()));
        //合計「赤字」の場合の時に、赤文字表示されます。
        if (sumGetLoss.compareTo(BigDecimal.ZERO) < 0) {
            balanceGakuTv.setTextColor(Color.RED);
        } else {
            balanceGakuTv.setTextColor(Color.WHITE);
        }
        nyusyukinListAdapter.notifyDataSetChanged();
        //総件数が上限を超えた場合、メッセージを表示します。
        if (isOverSize) {
            FXCommonUtil.showDialog(
                    null,
                    MessageFormat.format(FXCommonUtil.getShowMessage(this, "over_size"),
                            FXConstCommon.MAX_DETAIL_SIZE.toString()),
                    null, null, this, null, null);
        }
        enableComponent(true);
    }

    @Override
    public void onTimeout(ClientAgentMessage requestMessage, Object callbackObject) {
        // Ignores a timeout that arrives after the load has finished or been cancelled, when no
        // request is pending.
        if (nyusyukinRequestOpArray.size() == 0 && frontDateRequestOperation == null) {
            return;
        }
        cancelRequest();
        if (!errorShowed) {
            FXCommonUtil.onTimeoutShow(this, false, null);
            errorShowed = true;
        }
    }

    @Override
    public void onCanceled(ClientAgentMessage requestMessage, Object callbackObject) {
        cancelRequest();
    }

    @Override
    public void onError(SystemException systemException, Object callbackObject) {
        if (nyusyukinRequestOpArray.size() == 0 && frontDateRequestOperation == null) {
            return;
        }
        cancelRequest();
        if (!errorShowed) {
            FXCommonUtil.onErrorShowError(this, systemException);
            errorShowed = true;
        }
    }

    /**
     * Only the search button is disabled; the refresh and back buttons stay clickable, and refresh
     * is blocked by canAction instead.
     */
    private void enableComponent(boolean enabled) {
        if (enabled) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        canAction = enabled;
        btnSearch.setEnabled(enabled);
    }

    private void initComponent() {
        strCurrent = getResources().getString(R.string.current);
        updateTimeTv = findViewById(R.id.update_time);

        btnSearch = findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(this);

        Button btnToolbar = findViewById(R.id.btn_back);
        btnToolbar.setOnClickListener(this);
        btnToolbar.setText(getString(R.string.reference));
        ((ImageButton) findViewById(R.id.button_update)).setOnClickListener(this);

        nyukinGakuTv = findViewById(R.id.sum_nyukin);
        syukinGakuTv = findViewById(R.id.sum_syukin);
        balanceGakuTv = findViewById(R.id.balance_nyusyukin);
        progressBar = findViewById(R.id.progress_bar);
        // The adapter is given the same nyusyukinDataList instance that editNyusyukinInfo refills
        // in place.
        nyusyukinListAdapter = new NyusyukinListAdapter(getApplicationContext(), nyusyukinDataList);
        ListView lvNyushokin = findViewById(R.id.nyusyukin_list);
        lvNyushokin.setAdapter(nyusyukinListAdapter);
    }
}
