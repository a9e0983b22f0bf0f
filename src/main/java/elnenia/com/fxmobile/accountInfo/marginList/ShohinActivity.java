/*
 * Shows a table of currency pairs with trade unit, tick price and required margin, built from four
 * asynchronous client-agent requests. loadData sends the product list, current front date and
 * leverage course requests, and the front-date reply then sends the margin product list request
 * for that date. Each reply handler fills ShohinInfo rows shared through infoMap and keyed by
 * currency pair. Margin amounts are applied once both the leverage and the margin replies are in.
 * A request field set to null marks that reply as handled or canceled, and three replied flags
 * decide when the list is refreshed and the controls are released. Any failed reply, cancel, error
 * or timeout empties the table through reset.
 */
package elnenia.com.fxmobile.accountInfo.marginList;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.fxmobile.R;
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
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

public class ShohinActivity extends ModalBaseActivity implements AsyncReplyHandler, View.OnClickListener {

    /**
     * Rows backing the adapter, in the order their pairs were first seen; kept in step with
     * infoMap and emptied only by reset, so later loads update existing rows in place.
     */
    private final List<ShohinInfo> dataList = new ArrayList<ShohinInfo>();

    /**
     * Pending request handles. Each is nulled when its reply is handled or the request is
     * canceled, and a reply arriving while its field is null is dropped by its handler.
     */
    private AsyncRequestOperation shohinRequest = null;
    private AsyncRequestOperation shokokinJohoRequest = null;             // 証拠金に関する情報
    private AsyncRequestOperation leverageCourseListRequest = null;
    private AsyncRequestOperation frontDateRequest = null;          //業務日付取得

    /**
     * Margin group id of the leverage course whose isSelected is "1"; it picks which
     * requiredMarginAmount(...) field is read from the margin list.
     */
    private String selectedMarginGroupId = "";
    private ImageButton updateButton;
    private LinearLayout progressBar;

    private ShohinAdapter shohinAdapter;
    private TextView leverageTv;
    /**
     * Margin list reply held until the leverage reply has set selectedMarginGroupId.
     */
    private ClientAgentMessage marginMsg = null;
    /**
     * Set by the product, margin and leverage handlers; a load completes when all three are true.
     * The front-date reply has no flag.
     */
    private boolean shohinReplied;
    private boolean shokokinJohoReplied;
    private boolean leverageCourseReplied;
    /**
     * False while a load is running; onClick ignores the update button until it is true again.
     */
    private boolean canAction = true;
    /**
     * Maps a currency pair to its row, so product and margin data land on the same ShohinInfo
     * whichever reply arrives first.
     */
    private final Map<String, ShohinInfo> infoMap = new HashMap<String, ShohinInfo>();
    /**
     * Pairs skipped in both the product list and the margin list; replaced in initComponent.
     */
    private List<String> exclusion = new ArrayList<String>();       //証拠金取得時に回避される通貨ペア


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasEnoughMem comes from the base class. When it is false, no layout is set and
        // initComponent is skipped, so the view fields stay null; onPause and reRequest check the
        // same flag before touching them.
        if (hasEnoughMem)
            setContentView(R.layout.layout_shohin);
        else
            return;

        initComponent();
    }

    private void loadData() {

        // プログレスバーを表示
        progressBar.setVisibility(View.VISIBLE);
        // レスポンス確認用フラグの初期化
        canAction = false;
        updateButton.setEnabled(false);
        shohinReplied = false;
        shokokinJohoReplied = false;
        leverageCourseReplied = false;
        // Cleared so a group id from the last load can't pick the margin column, and marginMsg
        // likewise so getSelectedMarginGroup waits for fresh data.
        selectedMarginGroupId = "";
        marginMsg = null;
        // Cancel after resetting state: the nulled request fields make any late reply from the
        // previous load return early in its handler.
        cancelRequest();
        // Network failure errors left from earlier attempts are cleared for every component before
        // new requests go out.
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        //少し待ってからリクエストを送信
        final Handler handler = new Handler();
        // The Handler binds to this thread's looper, so the Runnable and the three request calls
        // run on it 550 ms later. The margin list request is not sent here because it needs the
        // date from the front-date reply.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ClientAgent tratiClientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
                // 商品マスターの取得
                ClientAgentMessage msg;
                msg = new MappedMessage();
                msg.getHeader().setMessageTypeId("util/GetAllProductList");
                // Replies come back through onReply on this activity; the returned handle is kept
                // for cancelRequest and for the early-return checks in the handlers.
                shohinRequest = tratiClientAgent.asyncRequest(msg, ShohinActivity.this, null);

                //業務日付取得
                msg = new MappedMessage();
                msg.getHeader().setMessageTypeId("util/GetCurrentFrontDate");
                frontDateRequest = tratiClientAgent.asyncRequest(msg, ShohinActivity.this, null);

                // レバレッジ設定を取得
                msg = new MappedMessage();
                msg.getHeader().setMessageTypeId("account/GetLeverageCourseList");
                leverageCourseListRequest = tratiClientAgent.asyncRequest(msg, ShohinActivity.this, null);
            }
        }, 550L);
    }

    private void requestFxCMarginProductMasterList(final String frontDate) {
        // A null or empty front date sends nothing, so shokokinJohoReplied stays false and the
        // completion check in onReply does not pass for this load.
        if (!StringUtil.isEmptyIgnoreNull(frontDate)) {
            final ClientAgent tradeClientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
            // 証拠金に関する情報
            final ClientAgentMessage shokokinJohoMsg = new MappedMessage();
            shokokinJohoMsg.getHeader().setMessageTypeId("market/GetFxCMarginProductMasterList");
            // The margin master is requested as of the business date, passing the currentFrontDate
            // string unchanged as searchYmdDate.
            shokokinJohoMsg.setFieldValue("searchYmdDate", frontDate);
            shokokinJohoRequest = tradeClientAgent.asyncRequest(shokokinJohoMsg, this, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume starts a full reload after onPause has canceled whatever was pending.
        reRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasEnoughMem) {
            // Pending replies are ignored from here on; canAction and the update button are left
            // as they are, and the reload started by onResume sets them again.
            cancelRequest();
            // プログレスバーを非表示
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void reRequest() {
        if (hasEnoughMem)
            loadData();
    }

    /**
     * Each non-null handle is canceled and nulled, so a repeated call does nothing for handles
     * already cleared.
     */
    private void cancelRequest() {
        // 商品マスターの取得についてcancel処理を実施
        if (shohinRequest != null) {
            shohinRequest.cancel();
            shohinRequest = null;
        }

        // 証拠金に関する情報についてcancel処理を実施
        if (shokokinJohoRequest != null) {
            shokokinJohoRequest.cancel();
            shokokinJohoRequest = null;
        }

        //業務日付取得
        if (frontDateRequest != null) {
            frontDateRequest.cancel();
            frontDateRequest = null;
        }

        if (leverageCourseListRequest != null) {
            leverageCourseListRequest.cancel();
            leverageCourseListRequest = null;
        }
    }

    @Override
    public void onClick(final View v) {
        // The progress overlay also routes here. Its id matches neither branch, so taps on it do
        // nothing, and the update button is ignored while canAction is false.
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.button_update && canAction) {
            loadData();
        }
    }

    @Override
    public void onReply(final ClientAgentMessage reply, final ClientAgentMessage request, final Object templateId) {
        // Replies are routed by message type id; an unknown type goes straight to the completion
        // check.
        final String messageTypeId = reply.getHeader().getMessageTypeId();

        if (StringUtil.equals(messageTypeId, "util/GetAllProductList")) {
            onShohinReplied(reply);
        } else if (StringUtil.equals(messageTypeId, "market/GetFxCMarginProductMasterList")) {
            onShokokinJohoReplied(reply);
        } else if (StringUtil.equals(messageTypeId, "util/GetCurrentFrontDate")) {
            onFrontDateReplied(reply);
        } else if (StringUtil.equals(messageTypeId, "account/GetLeverageCourseList")) {
            onLeverageCourseListReplied(reply);
        }

        // Runs after every reply, so the list is refreshed and the controls released on whichever
        // of the three flagged replies arrives last.
        if (shohinReplied && shokokinJohoReplied && leverageCourseReplied) {
            // リストの更新
            shohinAdapter.notifyDataSetChanged();
            // プログレスバーを非表示
            releaseControl();
        }
    }

    private boolean isReplyOk(final ClientAgentMessage msg) {
        // Only HAS_ERR counts as failure; every other result from FXCommonUtil.isReplyOk is
        // treated as success.
        return !(FXConstCommon.ReplyResultEnum.HAS_ERR == FXCommonUtil.isReplyOk(this, msg, null));
    }

    private void onFrontDateReplied(final ClientAgentMessage reply) {
        // Null means this request was canceled or its reply was already handled, so the reply is
        // dropped.
        if (frontDateRequest == null) {
            return;
        }
        frontDateRequest = null;

        // Success chains the margin list request for the returned date; failure resets the whole
        // screen.
        if (isReplyOk(reply)) {
            final String currentFrontDate = (String) reply.getFieldValue("currentFrontDate");
            requestFxCMarginProductMasterList(currentFrontDate);
        } else {
            reset();
        }
    }

    private void onLeverageCourseListReplied(final ClientAgentMessage reply) {
        if (leverageCourseListRequest == null) {
            return;
        }
        leverageCourseListRequest = null;
        // Marked as replied before the payload is checked, so a reply with no marginGroupList or
        // no selected course still counts toward completion.
        leverageCourseReplied = true;

        if (isReplyOk(reply)) {
            final List<RecordData> leverageCourseDataList = (List<RecordData>) reply.getFieldValue("marginGroupList");

            if (leverageCourseDataList == null) {
                return;
            }

            for (final RecordData data : leverageCourseDataList) {
                // Only the first course flagged "1" is used. Its name goes to the header, and if
                // the margin reply is already held, the margins are applied now.
                if (StringUtil.equals((String) data.getFieldValue("isSelected"), "1")) {
                    selectedMarginGroupId = (String) data.getFieldValue("marginGroupId");
                    final String marginGroupName = (String) data.getFieldValue("marginGroupName");
                    leverageTv.setText(marginGroupName);
                    getSelectedMarginGroup();
                    break;
                }
            }
        } else {
            reset();
        }
    }

    private void onShokokinJohoReplied(final ClientAgentMessage reply) {
        if (shokokinJohoRequest == null) {
            return;
        }
        shokokinJohoRequest = null;
        // Marked as replied before validation, as with the other flagged handlers.
        shokokinJohoReplied = true;

        if (isReplyOk(reply)) {
            // Held rather than applied at once, because the field key depends on the selected
            // group, which may not be known yet.
            marginMsg = reply;
            getSelectedMarginGroup();
        } else {
            reset();
        }
    }

    private void getSelectedMarginGroup() {
        // Called from both the leverage and the margin handlers; it works only on the second of
        // the two, when both flags are set and the margin reply is held.
        if (shokokinJohoReplied && leverageCourseReplied && marginMsg != null) {
            final List<RecordData> shokokinJohoList = (List<RecordData>) marginMsg.getFieldValue("marginProductMasterList");

            if (shokokinJohoList == null) {
                return;
            }

            // Amounts live in one field per margin group; for example, group id 3 reads
            // requiredMarginAmount(3).
            String key = "requiredMarginAmount" + "(" + selectedMarginGroupId + ")";

            for (final RecordData data : shokokinJohoList) {
                // 通貨ペア
                final String shohinCd = (String) data.getFieldValue("currencyPair");
                // 証拠金取得時に回避される通貨は処理をskip
                if (StringUtil.isEmptyIgnoreNull(shohinCd) || exclusion.contains(shohinCd)) {
                    continue;
                }
                // A pair found only in the margin list still gets a row, with trade unit and tick
                // price left unset.
                final ShohinInfo info = getInfo(shohinCd);

                final String requiredMarginAmount = (String) data.getFieldValue(key);

                if (!StringUtil.isEmptyIgnoreNull(requiredMarginAmount)) {
                    //必要証拠金
                    info.setMarginTransaction(FXCommonUtil.getIntegerDisplayString(requiredMarginAmount));
                } else {
                    // A missing amount shows the hyphen string.
                    info.setMarginTransaction(getString(R.string.hyphen));
                }
            }
        }
    }

    private void onShohinReplied(final ClientAgentMessage reply) {
        if (shohinRequest == null) {
            return;
        }
        shohinRequest = null;
        // Flag set before the payload is checked, so a missing allProductList still counts as
        // replied.
        shohinReplied = true;

        if (isReplyOk(reply)) {
            final List<RecordData> allProductList = (List<RecordData>) reply.getFieldValue("allProductList");
            if (allProductList == null) {
                return;
            }

            for (final RecordData data : allProductList) {
                // 通貨ペア
                final String shohinCd = (String) data.getFieldValue("currencyPair");
                // 証拠金取得時に回避される通貨は処理をskip
                if (StringUtil.isEmptyIgnoreNull(shohinCd) || exclusion.contains(shohinCd)) {
                    continue;
                }
                final ShohinInfo info = getInfo(shohinCd);

                // Raw strings are formatted through FXCommonUtil: integer form for the trade unit,
                // decimal form for the tick price.
                info.setTradeUnit(FXCommonUtil.getIntegerDisplayString((String) data.getFieldValue("tradeRuleTradeUnit")));
                info.setPriceQuotation(FXCommonUtil.getDoubleDisplayString((String) data.getFieldValue("tickPrice")));
            }

        } else {
            reset();
        }
    }

    /**
     * Looks up or creates the row for a pair. A new row is appended to dataList and indexed in
     * infoMap together, so the two stay in step, and the adapter is notified for each new row.
     */
    private ShohinInfo getInfo(final String shohinCd) {
        ShohinInfo info = infoMap.get(shohinCd);
        if (info == null) {
            info = new ShohinInfo();
            dataList.add(info);
            shohinAdapter.notifyDataSetChanged();
            infoMap.put(shohinCd, info);
            info.setShohinCd(shohinCd);
        }

        return info;
    }

    private void initComponent() {
        // The adapter wraps dataList itself, so rows change by editing that list and then calling
        // notifyDataSetChanged.
        shohinAdapter = new ShohinAdapter(this.getApplicationContext(), dataList);

        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        // Setting a click listener makes the overlay clickable, so touches stop at it while it is
        // shown.
        progressBar.setOnClickListener(this);

        final ListView shohinList = (ListView) findViewById(R.id.shohin_list);

        shohinList.setAdapter(shohinAdapter);

        final Button back = (Button) findViewById(R.id.btn_back);
        back.setText(R.string.reference);
        back.setOnClickListener(this);

        updateButton = (ImageButton) findViewById(R.id.button_update);
        updateButton.setOnClickListener(this);

        leverageTv = (TextView) findViewById(R.id.leverage);

        // Loaded once when the activity is created; every later load reuses it.
        exclusion = FXCommonUtil.getExcludedCurrencyList(this);
    }

    @Override
    public void onCanceled(final ClientAgentMessage message, final Object tag) {
        // Cancel, error and timeout all reset first, which clears the table and frees the
        // controls; error and timeout then report through FXCommonUtil.
        reset();
    }

    @Override
    public void onError(final SystemException e, final Object tag) {
        reset();
        FXCommonUtil.onErrorShowError(this, e);
    }

    @Override
    public void onTimeout(final ClientAgentMessage message, final Object tag) {
        reset();
        FXCommonUtil.onTimeoutShow(this, false, null);
    }

    /**
     * One failed or aborted request drops every row, including rows already filled from other
     * replies, and cancels the remaining requests so their replies are ignored.
     */
    private void reset() {
        releaseControl();
        cancelRequest();
        dataList.clear();
        infoMap.clear();
        shohinAdapter.notifyDataSetChanged();
    }

    /**
     * Used both on normal completion and from reset.
     */
    private void releaseControl() {
        // プログレスバーを非表示
        progressBar.setVisibility(View.GONE);
        updateButton.setEnabled(true);
        canAction = true;
    }
}
