/*
 * Shows the account's relay orders as a list, fetched page by page through the client agent and
 * filtered by the criteria the search screen returns. Each onResume, or a tap on the update
 * button, runs loadData. loadData clears the previous result and schedules the first page request
 * 550 ms later. The reply for page 0 carries totalCount, and the remaining page requests are
 * chained from it one at a time. Replies are stored by page number in dataArray and copied into
 * dataList, the list the adapter shares, only after every expected page has arrived. While a load
 * runs, canAction, the progress bar and the disabled update button block taps; an error, timeout
 * or cancel resets that state and drops the remaining requests.
 */
package elnenia.com.fxmobile.accountInfo.relayOrder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import sinfo.common.util.StringUtil;

/**
 * 
 * リレー注文 一覧
 */
public class RelayOrderListActivity extends ModalBaseActivity implements View.OnClickListener, AsyncReplyHandler, AdapterView.OnItemClickListener {

    // リレー注文 一覧アダプター
    private RelayOrderListAdapter adapter;
    // 進捗バー
    private LinearLayout progressBar;

    // 検索ボタン
    private Button searchButton;
    // 更新ボタン
    private ImageButton updateButton;

    // 表示項目
    private final List<RelayOrderListItem> dataList = new ArrayList<RelayOrderListItem>();
    // データのList
    private final SparseArray<List<RelayOrderListItem>> dataArray = new SparseArray<List<RelayOrderListItem>>();

    // 通信保存用
    private final SparseArray<AsyncRequestOperation> requestArray = new SparseArray<AsyncRequestOperation>();
    // 遅延要求用
    private final Handler delayHandler = new Handler();

    // 全ページのカウント
    private int totalPageCount = 0;
    // 現時点要求されたページ数
    private int requestPageNo = 0;
    // timeout処理済みフラグ
    private boolean isError = false;
    // 全要求フラグ
    private boolean isAllRequest;

    // 検索の条件
    // 注文ID
    private String searchRelayOrderId;
    // 通貨
    private String searchProductId;
    // 注文状況
    private String searchOrderStatusType;
    // 売買区分
    private String searchBuySellType;

    // ページカウント
    private int pageCount;

    // 注文ID
    private final ArrayList<String> relayOrderIdList = new ArrayList<String>();

    // 操作可能フラグ
    private boolean canAction = true;

    /**
     * hasEnoughMem comes from the base class; when it is false no layout or views are created,
     * which is why onPause and reRequest check it again before touching any view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hasEnoughMem) {
            return;
        }

        // レイアウト
        setContentView(R.layout.layout_relay_order_list);
        initComponent();
    }

    /**
     * Reloads the whole list on every return to the screen, including after the search screen
     * closes. Android delivers onActivityResult before onResume, so the new criteria are already
     * stored when loadData builds the first request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        reRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!hasEnoughMem) {
            return;
        }
        // 通信をキャンセルする
        cancelRequest();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void reRequest() {
        if (!hasEnoughMem) {
            return;
        }
        // dataLoading処理
        loadData();
    }

    private void initComponent() {
        // リレー注文 一覧アダプター
        adapter = new RelayOrderListAdapter(this, dataList);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        ListView listView = (ListView) findViewById(R.id.order_relay_list);
        // プログレスバーをクリック出来ないように
        progressBar.setOnClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // 戻るボタン
        Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setText(getString(R.string.reference));
        btnBack.setOnClickListener(this);
        // 検索ボタン
        searchButton = (Button) findViewById(R.id.btn_search);
        searchButton.setOnClickListener(this);
        // 更新ボタン
        updateButton = (ImageButton) findViewById(R.id.button_update);
        updateButton.setOnClickListener(this);

        // 検索の条件リセット：初回
        searchRelayOrderId = "";
        searchProductId = "";
        searchOrderStatusType = "";
        searchBuySellType = "";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // 遷移元画面ボタン
            this.finish();
        } else if (id == R.id.btn_search) {
            // 検索ボタン
            search();
        } else if ((id == R.id.button_update) && canAction) {
            // 更新ボタン
            loadData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignored during a load, because dataList is then being emptied and refilled. The tapped
        // RelayOrderListItem is passed whole in the intent, which works because it is
        // Serializable.
        if ((parent.getId() == R.id.order_relay_list) && canAction) {
            Intent intent = new Intent(this, RelayOrderDetailActivity.class);
            intent.putExtra("relay_order_detail_item", dataList.get(position));
            // Activity起動
            startActivity(intent);
        }
    }

    private void search() {
        // 通信をキャンセルする
        cancelRequest();
        Intent intent = new Intent(this, RelayOrderSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("relay_order_search_id", searchRelayOrderId);
        intent.putExtra("relay_order_search_status", searchOrderStatusType);
        intent.putExtra("relay_order_search_currency", searchProductId);
        intent.putExtra("relay_order_search_buy_sell", searchBuySellType);
        intent.putStringArrayListExtra("relay_order_search_id_list", relayOrderIdList);
        // Activity起動
        startActivityForResult(intent, 214);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches on the result code, not the request code. Only a result of 214 replaces the four
        // criteria; any other result keeps the old ones. The reload in onResume then uses
        // whichever set is current.
        switch (resultCode) {
            case 214:
                searchRelayOrderId = data.getStringExtra("relay_order_search_id");
                searchOrderStatusType = data.getStringExtra("relay_order_search_status");
                searchProductId = data.getStringExtra("relay_order_search_currency");
                searchBuySellType = data.getStringExtra("relay_order_search_buy_sell");
                break;
            default:
                break;
        }
    }

    // リクエスト
    private void loadData() {
        progressBar.setVisibility(View.VISIBLE);
        canAction = false;
        updateButton.setEnabled(false);
        isError = false;
        // requestCancel
        requestArray.clear();
        // 前回内容をクリアする
        dataArray.clear();
        // dataList backs the adapter, so it is cleared and the adapter notified at once; the
        // screen empties before the new pages arrive.
        dataList.clear();
        adapter.notifyDataSetChanged();
        // pageCount初期化
        pageCount = 0;
        totalPageCount = 0;
        // 現時点要求されたページ数
        requestPageNo = 0;

        // With no criteria at all the load is unfiltered. The order ID list is rebuilt from
        // scratch during parsing, and the search button stays disabled until the load completes.
        if (StringUtil.isEmptyIgnoreNull(searchRelayOrderId) && StringUtil.isEmptyIgnoreNull(searchProductId) && StringUtil.isEmptyIgnoreNull(searchOrderStatusType)
                && StringUtil.isEmptyIgnoreNull(searchBuySellType)) {
            // 全要求の場合
            // 検索の注文IDの条件リセット
            relayOrderIdList.clear();
            // 検索ボタンを非活性化にする
            searchButton.setEnabled(false);
            isAllRequest = true;
        } else {
            isAllRequest = false;
        }

        // 通信をキャンセルする
        cancelRequest();

        // エラーメッセージ消す
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        // The first page also waits the 550 ms delay, like every later page.
        delayRequestRelayOrder();
    }

    /**
     * Builds one page request of up to 1000 records for requestPageNo, sends it asynchronously
     * and, once totalPageCount is known, schedules the next page.
     */
    private void requestGetRelayOrderList() {
        // リレー注文 一覧問い合わせ
        final ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        final ClientAgentMessage reqGetRelayOrderList = new MappedMessage();
        reqGetRelayOrderList.getHeader().setMessageTypeId("order/neworder/GetRelayOrderList");
        // 表示ページあたりの最大件数
        reqGetRelayOrderList.setFieldValue("pageSize", "1000");
        // 請求頁No.と表示頁No
        reqGetRelayOrderList.setFieldValue("pageNo", requestPageNo);

        // isAllRequest is recomputed from the criteria actually sent. Each non-empty criterion
        // adds a filter field and marks the load as filtered. The product criterion is converted
        // by getRequestProductId before it is sent.
        isAllRequest = true;
        if (!StringUtil.isEmptyIgnoreNull(searchRelayOrderId)) {
            reqGetRelayOrderList.setFieldValue("searchRelayOrderId", searchRelayOrderId);
            isAllRequest = false;
        }
        if (!StringUtil.isEmptyIgnoreNull(searchProductId)) {
            reqGetRelayOrderList.setFieldValue("searchProductId", FXCommonUtil.getRequestProductId(searchProductId));
            isAllRequest = false;
        }
        if (!StringUtil.isEmptyIgnoreNull(searchOrderStatusType)) {
            reqGetRelayOrderList.setFieldValue("searchOrderStatusType", searchOrderStatusType);
            isAllRequest = false;
        }
        if (!StringUtil.isEmptyIgnoreNull(searchBuySellType)) {
            reqGetRelayOrderList.setFieldValue("searchBuySellType", searchBuySellType);
            isAllRequest = false;
        }

        // 通信保存する
        final AsyncRequestOperation operation = clientAgent.asyncRequest(reqGetRelayOrderList, this, requestPageNo);
        // The page number doubles as the async token. onReply uses it to find this operation and
        // to ignore replies whose entry has been cancelled or cleared.
        requestArray.put(requestPageNo, operation);
        // 現時点要求されたページ数+1
        requestPageNo++;
        // Each send schedules the next page until requestPageNo reaches totalPageCount. Example
        // with 3 pages: page 0's reply schedules page 1, sending page 1 schedules page 2, and
        // sending page 2 makes requestPageNo 3, which ends the chain.
        if (requestPageNo < totalPageCount) {
            // まだデータがある場合
            delayRequestRelayOrder();
        }
    }

    // 0.55秒後にリレー注文 一覧問い合わせ
    private void delayRequestRelayOrder() {
        // The screen's Handler on the main thread; the delay spaces requests 550 ms apart.
        delayHandler.postDelayed(() -> requestGetRelayOrderList(), 550);
    }

    /**
     * Collects one page per reply and publishes the whole list once the last expected page is in.
     */
    @Override
    public void onReply(final ClientAgentMessage reply, final ClientAgentMessage request, Object token) {
        if (StringUtil.equals(reply.getHeader().getMessageTypeId(), "order/neworder/GetRelayOrderList")) {
            // リレー注文一覧
            int index = (Integer) token;
            AsyncRequestOperation operation = requestArray.get(index);
            // No stored operation means cancelRequest or a new load removed it, so this late reply
            // is dropped.
            if (operation == null) {
                return;
            }
            // 通信が成功実行済みとして対象をリクエストリストから削除する
            requestArray.remove(index);
            /*
             * 異常終了ステータス表示
             */
            FXConstCommon.ReplyResultEnum replyResult = FXCommonUtil.isReplyOk(this, reply, null);
            // On a server error, or when orderList is missing, the load is abandoned. Controls are
            // released and the remaining pages cancelled, and pages already stored in dataArray
            // are never shown.
            if (replyResult == FXConstCommon.ReplyResultEnum.HAS_ERR) {
                reset();
                return;
            }
            // データ取得
            Object data = reply.getFieldValue("orderList");
            if (data == null) {
                reset();
                return;
            }
            // Only page 0 is used to read totalCount.
            if (index == 0) {
                BigDecimal totalCount = FXCommonUtil.getBigDecimalFromString((String) reply.getFieldValue("totalCount"));
                if (totalCount != null) {
                    // Pages hold 1000 records, rounded up: a totalCount of 2500 gives 3 pages,
                    // 1000 gives 1 and 0 gives 0.
                    totalPageCount = totalCount.divide(new BigDecimal("1000"), 0, BigDecimal.ROUND_UP).intValue();
                    pageCount = totalPageCount;
                    // Page 1 is requested only from here; requestGetRelayOrderList chains the
                    // pages after it.
                    if (pageCount > 1) {
                        // 0.55秒後にリレー注文 一覧問い合わせ
                        delayRequestRelayOrder();
                    }
                }
            }
            List<RelayOrderListItem> list = getRelayOrderList((List<RecordData>) data);
            // Stored under the page number. SparseArray iterates keys in ascending order, so the
            // merge below keeps page order whatever order the replies arrive in.
            dataArray.put(index, list);

            // 取得したページカウント-1
            pageCount--;
            // pageCount reaches 0 after the last expected reply. If page 0 had no totalCount, or a
            // count of 0, pageCount drops from 0 to -1 and the list finishes with page 0 alone.
            if (pageCount <= 0) {
                // 必要なページを取得完了したら
                for (int i = 0; i < dataArray.size(); i++) {
                    list = dataArray.valueAt(i);
                    dataList.addAll(list);
                }
                // アダプター情報更新して、リレー注文 一覧を描く
                adapter.notifyDataSetChanged();
                // 検索ボタンを活性化にする
                searchButton.setEnabled(true);

                releaseControl();
            }
        }
    }

    /**
     * Turns each server record into display strings. The currency pair, its trade unit and its
     * price scale are looked up per record from ProductsInfo.
     */
    private List<RelayOrderListItem> getRelayOrderList(List<RecordData> dataList) {
        List<RelayOrderListItem> list = new ArrayList<RelayOrderListItem>();
        for (RecordData record: dataList) {
            RelayOrderListItem item;

            String productName = (String) record.getFieldValue("productName");
            String currencyPair = ProductsInfo.getInstance().getCurrencyPair(productName);
            BigDecimal tradeUnit = ProductsInfo.getInstance().getTradeUnit(currencyPair);
            int scale = FXCommonUtil.getScale(this, currencyPair);

            item = new RelayOrderListItem();
            // 通貨ペア
            item.setCurrencyPair(currencyPair);
            // 注文種別：
            String trailFlg = (String) record.getFieldValue("trailType");
            // Any non-empty trailType shows the update-trail label in place of the mapped
            // compositeType name.
            if (!StringUtil.isEmptyIgnoreNull(trailFlg)) {
                // 更新トレールの場合、
                item.setCompositeType(getString(R.string.update_trail_flg));
            } else {
                item.setCompositeType(FXConstCommon.CompositeTypeEnum.getEnum((String) record.getFieldValue("compositeType")).getName());
            }
            // Fifo
            String isFifo = (String) record.getFieldValue("isFifo");
            item.setIsFifo(isFifo);
            // For FIFO orders, where isFifo equals "1", the open/close column shows a hyphen
            // instead of the mapped name.
            if (!StringUtil.equals(isFifo, "1")) {
                // 新規決済区分
                String isCloseOrder =
                        FXConstCommon.ShinkiKessaiKbnEnum.getName((String) record.getFieldValue("isCloseOrder"));
                item.setIsCloseOrder(isCloseOrder);
            } else {
                item.setIsCloseOrder(getString(R.string.hyphen));
            }
            // 注文状況区分
            String orderStatusType = (String) record.getFieldValue("orderStatusType");
            item.setOrderStatus(FXConstCommon.ChumonStatusKbnEnum.getName(orderStatusType));
            // 売買区分
            item.setBuySellType(FXConstCommon.BaibaiKbnEnum.getName((String) record.getFieldValue("buySellType")));
            // 執行条件
            String orderType = (String) record.getFieldValue("orderType");
            orderType = FXConstCommon.ShikkoCndEnum.getName(orderType);
            if (!StringUtil.isEmptyIgnoreNull(orderStatusType)) {
                item.setOrderType(orderType);
            } else {
                item.setOrderType(getString(R.string.hyphen));
            }
            // 注文価格
            String orderPrice = (String) record.getFieldValue("orderPrice");
            // The price is cut to the pair's scale, rounding down (FLOOR).
            item.setOrderPrice(FXCommonUtil.getDoubleDisplayString(orderPrice, scale, RoundingMode.FLOOR));
            // 注文数量
            String orderAmount = (String) record.getFieldValue("orderAmount");
            BigDecimal tmpAmount = FXCommonUtil.getBigDecimalFromString(orderAmount);
            // Amounts are shown in trade units, rounded half up to a whole number. An orderAmount
            // of 15000 with a trade unit of 10000 gives 1.5, shown as 2. If the amount does not
            // parse or the pair has no trade unit, the raw string is shown.
            if (tmpAmount != null && tradeUnit != null) {
                item.setOrderNumber(FXCommonUtil.getIntegerDisplayString((tmpAmount.divide(tradeUnit, 0, BigDecimal.ROUND_HALF_UP)).toPlainString()));
            } else {
                item.setOrderNumber(orderAmount);
            }

            // 約定数量
            String executionAmount = (String) record.getFieldValue("executionAmount");
            BigDecimal tmpExecutionAmount = FXCommonUtil.getBigDecimalFromString(executionAmount);
            // Same conversion as the order amount, with the same fallback to the raw string.
            if (tmpExecutionAmount != null && tradeUnit != null) {
                item.setExecutionNumber(
                        FXCommonUtil.getIntegerDisplayString((tmpExecutionAmount.divide(tradeUnit, 0, BigDecimal.ROUND_HALF_UP)).toPlainString()));
            } else {
                item.setExecutionNumber(executionAmount);
            }

            // 注文ID
            String orderId = (String) record.getFieldValue("cOrderId");
            item.setOrderId(orderId);

            // 全要求の場合
            if (isAllRequest) {
                // Only unfiltered loads collect IDs. Each distinct searchRelayOrderId that is
                // neither empty nor a hyphen is added once, and search() later hands the list to
                // the search screen.
                String tempId = (String) record.getFieldValue("searchRelayOrderId");
                // 注文ID
                if (!StringUtil.isEmptyIgnoreNull(tempId) && !StringUtil.isHyphen(tempId) && !relayOrderIdList.contains(tempId)) {
                    relayOrderIdList.add(tempId);
                }
            }
            list.add(item);
        }

        return list;
    }

    /**
     * Passing null to removeCallbacksAndMessages removes every pending delayed page request, so no
     * further page is sent. Each in-flight operation is then cancelled and its slot emptied, and
     * the cleared map makes onReply ignore any late reply.
     */
    private void cancelRequest() {
        // 予約済みの要求を取り消す
        delayHandler.removeCallbacksAndMessages(null);
        // 前回内容をCancelする
        for (int i = 0; i < requestArray.size(); i++) {
            final AsyncRequestOperation operation = requestArray.valueAt(i);
            if (operation != null) {
                operation.cancel();
                requestArray.setValueAt(i, null);
            }
        }
        requestArray.clear();
    }

    // リセット
    private void reset() {
        // Shared by every failure path: it ends the busy state and stops the rest of the page
        // chain.
        releaseControl();
        cancelRequest();
    }

    /**
     * Ends the busy state started in loadData. The search button is re-enabled separately, only in
     * onReply when a load completes.
     */
    private void releaseControl() {
        progressBar.setVisibility(View.GONE);
        updateButton.setEnabled(true);
        canAction = true;
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object token) {
        // Several pages of one load can time out. isError, which loadData clears, lets only the
        // first one show a message.
        reset();
        // timeout処理済みフラグ
        if (!isError) {
            // タイムアウトを通知する
            FXCommonUtil.onTimeoutShow(this, false, null);

            isError = true;
        }
    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object token) {
        reset();
    }

    @Override
    public void onError(SystemException e, Object token) {
        // As with timeouts, only the first error of a load is shown.
        reset();
        // error処理済みフラグ
        if (!isError) {
            // エラーを表示する
            FXCommonUtil.onErrorShowError(this, e);

            isError = true;
        }
    }
}
