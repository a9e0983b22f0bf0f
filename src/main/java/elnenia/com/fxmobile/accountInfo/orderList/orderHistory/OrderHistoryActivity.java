/*
 * Shows the state history of one order, whose id and currency pair arrive as intent extras. Each
 * resume or update tap runs loadData, which clears the list, shows the progress bar, disables the
 * update button and, 550 ms later, sends a GetOrderStateHistory request. onReply keeps only the
 * records for this order id, turns each into an OrderHistoryInfo of display strings using the
 * trade unit and decimal scale read in initComponent, and refreshes the adapter. The
 * chumonRirekiRequest field marks the one pending request: onPause cancels it, and the cancel,
 * error and timeout callbacks reset the screen so it can be reloaded.
 */
package elnenia.com.fxmobile.accountInfo.orderList.orderHistory;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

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
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

public class OrderHistoryActivity extends ModalBaseActivity implements
        View.OnClickListener, AsyncReplyHandler {
    // 実行中の注文履歴リクエスト
    private AsyncRequestOperation chumonRirekiRequest;
    // 注文状態履歴リスト
    private final List<OrderHistoryInfo> orderHistoryList = new ArrayList<OrderHistoryInfo>();
    private OrderHistoryListAdapter orderHistoryAdapter;
    private LinearLayout progressBar;
    private ImageButton btnUpdate;
    /**
     * False from loadData until releaseControl, so update taps are ignored while a load is
     * running.
     */
    private boolean canAction = true;
    /** 注文ID */
    private String orderId = "";

    /**
     * 通貨ペア別の最小発注単位
     */
    private BigDecimal tradeUnit;
    /**
     * 小数点以下桁数
     */
    private int scale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When hasEnoughMem is false, no layout is set and the view fields stay null, so every
        // later use of them is guarded by the same flag.
        if (hasEnoughMem) {
            setContentView(R.layout.layout_chumon_history);
            initComponent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so the history is always
        // reloaded when the screen becomes visible.
        reRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (hasEnoughMem) {
            // Cancelling clears the request field, so a reply that still arrives after the pause
            // falls into the empty branch in onReply.
            cancelRequest();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void reRequest() {
        if (hasEnoughMem) {
            loadData();
        }
    }

    private void cancelRequest() {
        if (chumonRirekiRequest != null) {
            // The field is cleared after cancel so that a second cancel does nothing and later
            // replies are ignored.
            chumonRirekiRequest.cancel();
            chumonRirekiRequest = null;
        }
    }

    private void loadData() {
        canAction = false;
        btnUpdate.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // Old rows are removed before the new request, so the list stays empty until a successful
        // reply fills it.
        orderHistoryList.clear();
        orderHistoryAdapter.notifyDataSetChanged();
        // Any earlier request is dropped first, so only the newest one can fill the list.
        cancelRequest();
        // Clears network-failure errors recorded for all components before the new attempt.
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        Handler updateHandler = new Handler();
        // The request is posted 550 ms later on this thread's looper; cancelRequest only affects a
        // request that has already been sent.
        updateHandler.postDelayed(new Runnable() {
            public void run() {
                requestOrderStateHistory();
            }
        }, 550);
    }

    /**
     * GetOrderStateHistory、注文状態履歴リストの取得
     */
    private void requestOrderStateHistory() {
        ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();

        ClientAgentMessage message = new MappedMessage();
        message.getHeader().setMessageTypeId("reference/GetOrderStateHistory");
        message.setFieldValue("COrderId", orderId);

        // The returned operation is kept so the reply can be matched and the request cancelled;
        // this activity receives the callbacks.
        chumonRirekiRequest = clientAgent.asyncRequest(message, this, null);
    }

    /**
     * onReply
     *
     * @param response    返信ClientAgentMessage
     * @param request     ClientAgentMessage
     * @param requestData 状態情報
     */
    @Override
    public void onReply(final ClientAgentMessage response,
                        final ClientAgentMessage request, final Object requestData) {

        String mtypeStr = response.getHeader().getMessageTypeId();

        // Replies of any other message type are ignored.
        if (StringUtil.equals(mtypeStr, "reference/GetOrderStateHistory")) {

            if (null == chumonRirekiRequest) {

            } else {
                chumonRirekiRequest = null;
                // On an error reply the list stays empty and only the controls are restored.
                if (FXCommonUtil.isReplyOk(this, response, null) == FXConstCommon.ReplyResultEnum.HAS_ERR) {
                    reset();
                } else {
                    Object oRiReki = response.getFieldValue("orderStatusHistList");
                    if (null != oRiReki) {
                        List<RecordData> list = (List<RecordData>) oRiReki;
                        String hyphen = getString(R.string.hyphen);

                        for (RecordData map : list) {
                            String cOrderId = (String) map.getFieldValue("COrderId");
                            // Records for other orders are skipped, so the list holds only entries
                            // whose COrderId equals the intent's order id.
                            if (!StringUtil.equals(orderId, cOrderId)) {
                                continue;
                            }
                            OrderHistoryInfo orderHistItem = new OrderHistoryInfo();
                            // 更新日時
                            String lastUpdateDatetime = (String) map.getFieldValue("lastUpdateDatetime");
                            orderHistItem.setUpdateDatetime(DateTimeUtil.formatDisplaySimpleDateTime2(DateTimeUtil.stringToMiliSec(lastUpdateDatetime)));
                            // イベント
                            orderHistItem.setEvent((String) map.getFieldValue("event"));
                            // 状態
                            String orderStatusTypeStr = (String) map.getFieldValue("orderStatusType");
                            String cancelReasonTypeStr = (String) map.getFieldValue("cancelReasonType");
                            // The status text is built from both the status type and the cancel
                            // reason type.
                            String chumonTcJokyo = FXCommonUtil.getChumonJokyo(orderStatusTypeStr, cancelReasonTypeStr, null);
                            orderHistItem.setOrderStatus(chumonTcJokyo);
                            // レート
                            String price = (String) map.getFieldValue("price");
                            // The order price is formatted at the pair's scale with FLOOR, while
                            // the execution price below uses HALF_UP.
                            orderHistItem.setPrice(FXCommonUtil.getDoubleDisplayString(price, scale, RoundingMode.FLOOR));
                            // 約定レート
                            String executionPrice = (String) map.getFieldValue("executionPrice");
                            orderHistItem.setExecutionPrice(FXCommonUtil.getDoubleDisplayString(executionPrice, scale, RoundingMode.HALF_UP));
                            // 取消枚数
                            BigDecimal canceledAmount = FXCommonUtil.getBigDecimalFromString((String) map.getFieldValue("canceledAmount"));
                            // Amounts become unit counts by dividing by the trade unit and
                            // rounding half up to zero decimals, e.g. 25000 / 10000 = 2.5 gives 3
                            // and 14999 / 10000 gives 1; without an amount or a trade unit a
                            // hyphen is shown.
                            if ((canceledAmount != null)&&(tradeUnit != null)) {
                                // 小数点以下は四捨五入
                                orderHistItem.setCanceledNumber(FXCommonUtil.getIntegerDisplayString(canceledAmount.divide(tradeUnit, 0, BigDecimal.ROUND_HALF_UP).toPlainString()));
                            } else {
                                orderHistItem.setCanceledNumber(getString(R.string.hyphen));
                            }
                            // 注文枚数
                            BigDecimal orderAmount = FXCommonUtil.getBigDecimalFromString((String) map.getFieldValue("orderAmount"));
                            if ((orderAmount != null)&&(tradeUnit != null)) {
                                // 小数点以下は四捨五入
                                orderHistItem.setOrderNumber(FXCommonUtil.getIntegerDisplayString(orderAmount.divide(tradeUnit, 0, BigDecimal.ROUND_HALF_UP).toPlainString()));
                            } else {
                                orderHistItem.setOrderNumber(hyphen);
                            }
                            // 約定枚数
                            BigDecimal executionAmount = FXCommonUtil.getBigDecimalFromString((String) map.getFieldValue("executionAmount"));
                            if ((executionAmount != null)&&(tradeUnit != null)) {
                                // 小数点以下は四捨五入
                                orderHistItem.setExecutionNumber(FXCommonUtil.getIntegerDisplayString(executionAmount.divide(tradeUnit, 0, BigDecimal.ROUND_HALF_UP).toPlainString()));
                            } else {
                                orderHistItem.setExecutionNumber(hyphen);
                            }
                            // 有効期限
                            String expirationType = (String) map.getFieldValue("expirationType");
                            // A specified-time expiry shows its formatted date and time; any other
                            // type shows its display name, or a hyphen when that name is empty.
                            if (StringUtil.equals(expirationType, FXConstCommon.ChumonYukoKigenKbnEnum.SPECIFY_TIME.getCode())) {
                                String expirationDatetime = (String) map.getFieldValue("expirationDatetime");
                                orderHistItem.setExpiration(DateTimeUtil.formatDisplaySimpleDateTime2(DateTimeUtil.stringToMiliSec(expirationDatetime)));
                            } else {
                                String expirationTypeDisplay = FXConstCommon.ChumonYukoKigenKbnEnum.getName(expirationType);
                                String expiration = StringUtil.isEmptyIgnoreNull(expirationTypeDisplay) ? hyphen : expirationTypeDisplay;
                                orderHistItem.setExpiration(expiration);
                            }

                            // メモ
                            String memo = (String) map.getFieldValue("memo");
                            orderHistItem.setMemo(memo);

                            orderHistoryList.add(orderHistItem);
                        }
                        // The adapter is notified once after the whole loop, not per record.
                        orderHistoryAdapter.notifyDataSetChanged();
                        // Controls are restored only here and in reset, so every reply path ends
                        // with the update button enabled again.
                        releaseControl();
                    } else {
                        // A reply without the history list is treated like an error and leaves the
                        // list empty.
                        reset();
                    }
                }
            }
        }
    }

    private void releaseControl() {
        progressBar.setVisibility(View.GONE);
        btnUpdate.setEnabled(true);
        canAction = true;
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.button_update) {
            // While a load is running, taps on update do nothing.
            if (canAction) {
                loadData();
            }
        }
    }

    private void initComponent() {
        orderHistoryAdapter = new OrderHistoryListAdapter(getApplicationContext(),
                orderHistoryList);

        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        // Registering a listener makes the progress overlay clickable, so taps on it are consumed;
        // onClick has no branch for its id, so they have no effect.
        progressBar.setOnClickListener(this);

        final ListView listView = (ListView) findViewById(R.id.order_history_list);
        listView.setAdapter(orderHistoryAdapter);

        btnUpdate = (ImageButton) findViewById(R.id.button_update);
        btnUpdate.setOnClickListener(this);

        Button btn = (Button) findViewById(R.id.btn_back);
        btn.setText(getString(R.string.order_detail));
        btn.setOnClickListener(this);

        // 注文IDの表示
        Intent intent = getIntent();
        orderId = intent.getStringExtra("chumon_history_order_id");
        TextView viewById = (TextView) findViewById(R.id.order_id);
        // If the extra is missing or empty, the order id label keeps the text from its layout.
        if (!StringUtil.isEmptyIgnoreNull(orderId)) {
            viewById.setText(String.format("%s%s", getString(R.string.order_id_subject), orderId));
        }
        // 当該画面は個別の注文を対象とした注文照会だが、
        // 約定枚数を表示するために最小発注単位が必要なので、取得しておく。
        // また、同時にscaleも保持
        String payCurrencyPair = intent.getStringExtra("chumon_history_currency_pair");
        // The trade unit may be null; onReply then shows hyphens for all three count columns.
        tradeUnit = ProductsInfo.getInstance().getTradeUnit(payCurrencyPair);
        scale = FXCommonUtil.getScale(this, payCurrencyPair);
    }

    /**
     * Shared by the error-reply, cancel, error and timeout paths: it restores the controls and
     * forgets the pending request without touching the list.
     */
    private void reset() {
        releaseControl();
        chumonRirekiRequest = null;
    }

    @Override
    public void onCanceled(ClientAgentMessage clientAgentMessage, Object o) {
        reset();
    }

    @Override
    public void onError(SystemException e, Object o) {
        reset();
        // The screen is reset before the error is shown, so the user can retry with the update
        // button.
        FXCommonUtil.onErrorShowError(this, e);
    }

    @Override
    public void onTimeout(ClientAgentMessage clientAgentMessage, Object o) {
        reset();
        FXCommonUtil.onTimeoutShow(this, false, null);
    }
}
