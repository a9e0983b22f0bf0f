/*
 * Shows the account's open positions with their live valuation and lets the user settle them. Each
 * refresh cancels pending work, waits 550 ms, and then sends a paged position-list request (1000
 * per page) alongside one latest-price request. The replies can arrive in either order. Only when
 * both flags are set does the code map prices per currency pair, subscribe to live feeds for those
 * pairs, recompute valuation profit/loss and draw the totals. Later price notices update the
 * shared per-pair price map and repeat that recomputation. Buttons open settlement, netting,
 * all-settlement or a search filter, and the next resume applies the filter.
 */
package elnenia.com.fxmobile.accountInfo.positionList;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ItemsForCalcHyokaSoneki;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.common.PositionInfoList;
import elnenia.com.fxmobile.common.ProductsInfo;
import elnenia.com.fxmobile.order.create.OrderInputActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentNoticeMessageHandler;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * 建玉一覧画面
 */
public class PositionListActivity extends ModalBaseActivity implements View.OnClickListener, AsyncReplyHandler, ClientAgentNoticeMessageHandler {
    /**
     * 建玉一覧のリクエスト（ページ番号ごと）
     */
    private final SparseArray<AsyncRequestOperation> positionRequestOperationArray = new SparseArray<>();
    /**
     * Replies keyed by page number. editPositionInfo reads them back by key 0, 1, 2… so the list
     * keeps server page order no matter when each reply arrived.
     */
    private final SparseArray<ClientAgentMessage> positionMsgArray = new SparseArray<>(); // 受信した建玉一覧のメッセージ
    // 通貨リスト（配信更新用）
    private final List<String> currencyPairList = new ArrayList<>();
    // 現在情報
    private AsyncRequestOperation rateRequestOperation = null; // 現在情報の送信
    /**
     * Non-null only while an all-settlement order is pending. onAllKessaiReply uses it to drop a
     * reply that arrives after onDestroy cancelled the operation.
     */
    private AsyncRequestOperation allKessaiRequestOperation = null; // 一括決済の送信
    // 受信判定フラグ
    private boolean rateReplied = false; // 現在情報の受信フラグ
    /**
     * Set only once every page has been merged into positionList. Together with rateReplied it
     * gates the recompute block in onReply.
     */
    private boolean positionReplied = false; // 建玉の受信フラグ
    //　リアル配信登録用に設定したフラグ（true：登録した false:登録解除した）
    private boolean isSubScribed = false;
    // 建玉一覧
    private final List<PositionInfo> positionList = new ArrayList<>();
    // 評価損益計算に用いる現在情報（評価損益計算）
    private final HashMap<String, ItemsForCalcHyokaSoneki> forCalcMap = new HashMap<>();
    /**
     * Blocks repeated taps. Every action handler returns early while this is false, and request()
     * clears it until both replies are processed.
     */
    private boolean canAction = true; // 操作可能フラグ
    /**
     * Kept apart from canAction so a load in progress can still be left via back or search. A
     * settlement or netting flow in progress blocks both.
     */
    private boolean canCloseScreen = true;
    /**
     * Index of the buy/sell filter choice. It is only passed to and from the search screen so that
     * screen can restore its selection.
     */
    private int searchBaibaiIndex = 0;
    private String shohinCdForSearch = ""; // 商品コード　全商品
    private String baibaiKbnForSearch = ""; // 売買区分　全売買
    /**
     * Wraps positionList itself, so notifyDataSetChanged after any change to that list or its
     * items is enough to redraw.
     */
    private PositionListAdapter positionListAdapter;
    /**
     * Price records held from the rate reply until the position reply has filled currencyPairList,
     * which setRateInfo needs in order to filter them.
     */
    private List<MappedRecordData> rateReplyRecords;
    // [Control]
    private LinearLayout progressBar;
    private TextView numSumTv;// 合計
    private TextView buyPriceTv;// 買の平均単価
    private TextView sellPriceTv;// 売の平均単価
    private TextView sonekiSumTv;// 評価損益合計
    private TextView swapSumTv;// スワップ合計
    private Button btnAllKessai;
    private Button btnKessai;
    private Button btnTategyokuSeiri;
    private Button btnSelect;
    private ImageButton btnUpdate;
    private Button btnSearch;
    private Button btnBack;
    /**
     * Makes sure a burst of failures across several pages shows one error or timeout dialog per
     * refresh. request() resets it.
     */
    private boolean errorShowed;
    // 未受信のページ数
    private int replyPageCount;
    // 問い合わせの総ページ数
    private int requestPageCount;
    // 次に問い合わせるページ番号
    private int requestPageNo;
    // 遅延ローディング用
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // hasEnoughMem comes from the base class. When it is false, no layout or controls are set
        // up, so every later step that touches views is guarded by the same flag.
        super.onCreate(savedInstanceState);
        if (hasEnoughMem) {
            setContentView(R.layout.layout_position_main);
            initComponent();
        }
    }

    @Override
    protected void onResume() {
        // onActivityResult runs before onResume, so a filter chosen on the search screen is
        // already stored when this reload starts.
        super.onResume();
        reRequest();
    }

    @Override
    public void reRequest() {
        if (hasEnoughMem) {
            request();
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen cancels every request and unsubscribes the live feeds. Replies that
        // still arrive then fail the guards in the reply handlers.
        super.onPause();
        if (hasEnoughMem) {
            cancelRequest();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancelRequest leaves the all-settlement operation alone so it can finish across pauses.
        // Only destruction cancels it.
        if (allKessaiRequestOperation != null) {
            allKessaiRequestOperation.cancel();
            allKessaiRequestOperation = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 210 is the request code used in search(). A missing extra leaves the filter as the
        // search screen returned it.
        if (resultCode == 210 && data != null) {
            shohinCdForSearch = data.getStringExtra("position_search_shohin");
            baibaiKbnForSearch = data.getStringExtra("position_search_baibai");
            searchBaibaiIndex = data.getIntExtra("position_search_baibai_index", 0);
        }
    }

    /**
     * 全リクエストを取り消す
     */
    private void cancelRequest() {
        // Page operations are stored with keys 0..n-1, so get(i) by key reaches each of them. The
        // scheduled next-page and load runnables are removed as well, so no new page goes out
        // after cancellation.
        for (int i = 0; i < positionRequestOperationArray.size(); i++) {
            AsyncRequestOperation ro = positionRequestOperationArray.get(i);
            if (ro != null) {
                ro.cancel();
            }
        }
        positionRequestOperationArray.clear();
        handler.removeCallbacksAndMessages(null);

        if (rateRequestOperation != null) {
            rateRequestOperation.cancel();
            rateRequestOperation = null;
        }
        // Unsubscribing here keeps currencyPairList intact until request() clears it, so exactly
        // the pairs that were subscribed get unsubscribed.
        controlReal(false);

        // Always re-enables, so a cancelled load never leaves the spinner showing or the buttons
        // locked.
        enableComponent(true, true);
    }

    /**
     * コントロールの押下可否を切り替える、主に下記用
     * ・データロード中
     * ・自分で変更中
     *
     * @param enabled           true:操作可能
     * @param enableCloseScreen true:画面を閉じる操作が可能
     */
    private void enableComponent(boolean enabled, boolean enableCloseScreen) {
        // Both flags are stored first because the click handlers check them, not only the enabled
        // state of each button.
        canAction = enabled;
        canCloseScreen = enableCloseScreen;
        if (enabled) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

        // 押下可能にセット
        btnKessai.setEnabled(enabled);
        btnAllKessai.setEnabled(enabled);
        btnTategyokuSeiri.setEnabled(enabled);
        btnSelect.setEnabled(enabled);
        btnUpdate.setEnabled(enabled);
        btnBack.setEnabled(enableCloseScreen);
        btnSearch.setEnabled(enableCloseScreen);

        // After the plain toggle, these rules override it. An empty list leaves nothing to act on,
        // and for the user type flagged in GlobalInfo only all-settlement stays enabled.
        if (enabled) {
            if (positionList.isEmpty()) {
                btnKessai.setEnabled(false);
                btnTategyokuSeiri.setEnabled(false);
                btnSelect.setEnabled(false);
                btnAllKessai.setEnabled(false);
            } else {
                // 自走トレードユーザの場合、一括決済のみ可能にする。
                if (((GlobalInfo) getApplication()).isAutonetUserFCached()) {
                    btnKessai.setEnabled(false);
                    btnTategyokuSeiri.setEnabled(false);
                    btnSelect.setEnabled(false);
                    btnAllKessai.setEnabled(true);
                }
            }
        }
    }

    /**
     * リクエストを送信する
     */
    private void request() {
        // Cancelling first also unsubscribes using the old pair list, before that list is cleared
        // below.
        cancelRequest();
        enableComponent(false, true);
        errorShowed = false;
        positionRequestOperationArray.clear();
        positionMsgArray.clear();
        currencyPairList.clear();
        forCalcMap.clear();
        rateReplyRecords = null;

        // Both flags must go false so the recompute in onReply waits for fresh replies from this
        // cycle. requestPageCount of 0 keeps requestPosition from chaining pages until page 0
        // reports the total.
        positionReplied = false;
        rateReplied = false;
        requestPageCount = 0;
        replyPageCount = 0;
        requestPageNo = 0;

        // 遅らせてローディング
        handler.postDelayed(new Runnable() {
            public void run() {
                loadData();
            }
        }, 550);
    }

    /**
     * 建玉一覧と現在情報を送信する
     */
    private void loadData() {
        // Clears earlier network-failure state so the requests below are not judged by an old
        // error.
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        // 建玉一覧の送信
        requestPosition();

        // 現在情報のリクエストの送信
        ClientAgentMessage reqMsg = new MappedMessage();
        // A single SPOT_ALL entry asks for every product at once. setRateInfo later strips the
        // "SPOT_" prefix from each returned productId to match currency pairs.
        reqMsg.getHeader().setMessageTypeId("price/GetLatestPrice");
        List<RecordData> productList = new ArrayList<>();
        RecordData rd = new MappedRecordData();
        productList.add(rd);
        rd.setFieldValue("productId", "SPOT_ALL");
        reqMsg.setFieldValue("productIdList", productList);
        ClientAgent ca = ClientAgentContainer.getInstance().getDefaultClientAgent();
        // The tag is the message type string. canContinue recognises it to tell rate errors apart
        // from page errors.
        rateRequestOperation = ca.asyncRequest(reqMsg, this, "price/GetLatestPrice");
    }

    /**
     * Paces follow-up pages 550 ms apart. Each one schedules the next through requestPosition
     * until requestPageCount is reached.
     */
    private void delayRequestPositionInfo() {
        // 遅らせてローディング
        handler.postDelayed(new Runnable() {
            public void run() {
                requestPosition();
            }
        }, 550);
    }

    private void requestPosition() {
        // リクエストの送信
        ClientAgentMessage reqMsg = new MappedMessage();
        reqMsg.getHeader().setMessageTypeId("reference/GetOpenContractList");
        // Fixed page size of 1000. It must match the divisor used in onPositionReply to turn
        // totalCount into a page count.
        reqMsg.setFieldValue("pageSize", "1000");
        reqMsg.setFieldValue("pageNo", String.valueOf(requestPageNo));

        // 商品コード
        reqMsg.setFieldValue("productId", FXCommonUtil.getRequestProductId(shohinCdForSearch));
        // 売買区分 rec[buySellType]
        String requestBaibaiKbnCode = FXConstCommon.BaibaiKbnEnum.getCode(this.baibaiKbnForSearch);
        // The code for the "all" choice is never sent, so an unfiltered search leaves buySellType
        // out of the request.
        if (!requestBaibaiKbnCode.equals(FXConstCommon.BaibaiKbnEnum.ALL.getCode())) {
            reqMsg.setFieldValue("buySellType", requestBaibaiKbnCode);
        }

        ClientAgent ca = ClientAgentContainer.getInstance().getDefaultClientAgent();
        // The page number is the tag, and onPositionReply uses it to store the reply in the right
        // slot.
        AsyncRequestOperation op = ca.asyncRequest(reqMsg, this, requestPageNo);
        positionRequestOperationArray.put(requestPageNo, op);

        // Example: with 3 pages, page 0's reply schedules page 1. After sending page 1 the counter
        // is 2, which is below 3, so page 2 is scheduled. After page 2 the counter is 3 and the
        // chain stops.
        requestPageNo++;
        if (requestPageNo < requestPageCount) {
            delayRequestPositionInfo();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.kessai) {
            kessai(); // 選中の建玉の決済ボタン
        } else if (id == R.id.all_kessai) {
            confirmAllKessai();// 一括決済ボタン
        } else if (id == R.id.tategyoku_seiri) {
            tategyokuSeiri(); // 建玉整理
        } else if (id == R.id.btn_select || id == R.id.layout_select_or_not) {
            allSelectOrNot(); // 一括選択解除ボタン
        } else if (id == R.id.btn_back) {
            // Back stays usable during a plain load but not while a settlement or netting flow
            // holds the screen.
            if (canCloseScreen) {
                finish();
            }
        } else if (id == R.id.tategyoku_search) {
            search();// 検索条件ボタン
        } else if (id == R.id.button_update) {
            if (canAction) {
                request(); // 更新ボタン
            }
        }
    }

    /**
     * 一括選択解除ボタン処理
     */
    private void allSelectOrNot() {
        if (!canAction) {
            return;
        }

        if (positionList.isEmpty()) {
            return;
        }

        // 自走トレードユーザの場合、不可にする。
        if (((GlobalInfo) getApplication()).isAutonetUserFCached()) {
            return;
        }

        // The next state is the opposite of the button's selected state, so repeated taps
        // alternate between selecting all and clearing all.
        boolean isSelectAll = !btnSelect.isSelected();
        resetBtnSelect(isSelectAll);
        // 建玉の処理
        for (PositionInfo position : positionList) {
            // 決済可能数がある建玉のみ
            if (position.getKessaiKanoNum() > 0) {
                position.setSelected(isSelectAll);
            }
        }
        positionListAdapter.notifyDataSetChanged();
    }


    /**
     * 一括選択解除ボタンを更新する
     *
     * @param isSelectAll 一括選択済
     */
    public void resetBtnSelect(boolean isSelectAll) {
        // Also called from onReply with false after every reload, so the button shows not-selected
        // once the list is rebuilt.
        if (isSelectAll) {
            btnSelect.setBackgroundResource(R.drawable.is_selected);
        } else {
            btnSelect.setBackgroundResource(R.drawable.not_selected);
        }
        btnSelect.setSelected(isSelectAll);
    }

    /**
     * 検索条件ボタンイベント
     */
    private void search() {
        if (!canCloseScreen) {
            return;
        }
        // Stops loading and feeds before the search screen opens. onResume reloads when the screen
        // comes back.
        cancelRequest();

        Intent intent = new Intent(PositionListActivity.this, PositionSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // パラメータ
        intent.putExtra("position_search_shohin", shohinCdForSearch);
        intent.putExtra("position_search_baibai", baibaiKbnForSearch);
        intent.putExtra("position_search_baibai_index", searchBaibaiIndex);

        startActivityForResult(intent, 210);
    }

    /**
     * 建玉整理
     */
    private void tategyokuSeiri() {
        // 連打禁止
        if (!canAction) {
            return;
        }
        // Close is disabled as well. Every error path below calls enableComponent(true, true)
        // again before returning.
        enableComponent(false, false);
        //　選中の買建玉と売建玉のリスト
        List<PositionInfo> buyPositionList = new ArrayList<>();
        List<PositionInfo> sellPositionList = new ArrayList<>();
        String firstShohinCode = null;

        for (PositionInfo p : positionList) {
            // 選中の場合
            if (p.isSelected()) {
                // Every selected position must share the product of the first selected one,
                // otherwise netting is refused.
                if (firstShohinCode == null) {
                    firstShohinCode = p.getShohinCd();
                } else {
                    if (!StringUtil.equals(firstShohinCode, p.getShohinCd())) {
                        FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "plural_shohin_err"), null, null, this, null, null);
                        enableComponent(true, true);
                        return;
                    }
                }
                // Anything not BUY is grouped with sells.
                if (p.getBaibaiKbn() == FXConstCommon.BaibaiKbnEnum.BUY) {
                    buyPositionList.add(p);
                } else {
                    sellPositionList.add(p);
                }
            }
        }

        // 整理対象が存在していない場合、画面出力
        int selectedBuyCount = buyPositionList.size();
        int selectedSellCount = sellPositionList.size();
        // Netting needs at least one position on each side.
        if (selectedBuyCount == 0 || selectedSellCount == 0) {
            // メッセージ：整理対象となる建玉がありません。
            FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "no_seiri_position"), null, null, this, null, null);
            enableComponent(true, true);
            return;
        }

        // チェック：複数の売建玉と複数の買建玉を選択する場合、可能にしない
        if (selectedBuyCount > 1 && selectedSellCount > 1) {
            // メッセージ：多数の売建玉と多数の買建玉を一緒に選択しないで下さい。
            FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "plural_buy_sell_position"), null, null, this, null, null);
            enableComponent(true, true);
            return;
        }

        // 遷移
        Intent intent = new Intent(PositionListActivity.this, TategyokuSeiriActivity.class);
        intent.putExtra("buy_position_list", new PositionInfoList(buyPositionList));
        intent.putExtra("sell_position_list", new PositionInfoList(sellPositionList));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 207 is not handled in onActivityResult. The reload in onResume re-enables
        // the controls on return.
        startActivityForResult(intent, 207);
    }

    /**
     * 決済ボタン、決済したい建玉は選択してください。
     */
    private void kessai() {
        // 連打禁止
        if (!canAction) {
            return;
        }
        // Controls stay disabled after the order screen starts. The reload in onResume on return
        // re-enables them.
        enableComponent(false, false);

        // 選択済の建玉リスト作成
        List<PositionInfo> selectedList = new ArrayList<>();
        String commonShohinCode = null;
        FXConstCommon.BaibaiKbnEnum commonBaibaiKbn = null;
        for (PositionInfo p : positionList) {
            if (p.isSelected()) {
                // 商品と売買区分は同じ
                if (commonShohinCode == null) {
                    commonShohinCode = p.getShohinCd();
                    commonBaibaiKbn = p.getBaibaiKbn();
                } else {
                    // A mismatch in either product or side refuses the whole selection, so one
                    // order input covers a single product and direction.
                    if (!StringUtil.equals(commonShohinCode, p.getShohinCd())
                            || commonBaibaiKbn != p.getBaibaiKbn()) {
                        // 複数の商品・売買区分を選択しないで下さい
                        FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "plural_shohin_baibai"), null, null, this, null, null);
                        enableComponent(true, true);
                        return;
                    }
                }
                selectedList.add(p);
            }
        }

        // 選中リスト空判定
        if (selectedList.isEmpty()) {
            FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "no_kessai_position"), null, null, this, null, null);
            enableComponent(true, true);
            return;
        }

        Intent intent = new Intent(PositionListActivity.this, OrderInputActivity.class);
        intent.putExtra("from_kbn", FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU);
        intent.putExtra("shohin_code", commonShohinCode);
        intent.putExtra("position_list", new PositionInfoList(selectedList));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * 確認ダイアログを表示する
     */
    private void confirmAllKessai() {
        if (!canAction) {
            return;
        }
        enableComponent(false, false);

        // The dialog's positive button triggers the order. Dismissal by any path re-enables the
        // controls through DialogOnDismissListener.
        AlertDialog alertDialog = FXCommonUtil.showDialog(null, getString(R.string.all_settlement_order), getString(R.string.all_kessai), getString(R.string.no),
                this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        allKessai();
                    }
                },
                null);
        if (alertDialog != null) {
            alertDialog.setOnDismissListener(new DialogOnDismissListener());
        }
    }

    /**
     * 一括決済
     */
    private void allKessai() {
        ClientAgent asyncRequester = ClientAgentContainer.getInstance().getDefaultClientAgent();
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        // リクエストの作成
        ClientAgentMessage reqMsg = new MappedMessage();
        reqMsg.getHeader().setMessageTypeId("order/DoAllSettlementOrder");
        // A null tag makes canContinue treat errors for this request as always current.
        allKessaiRequestOperation = asyncRequester.asyncRequest(reqMsg, this, null);
    }

    /**
     * 決済する
     *
     * @param target 決済したい建玉
     */
    public void kessai(PositionInfo target) {
        // 自走トレードユーザの場合、不可にする。
        if (((GlobalInfo) getApplication()).isAutonetUserFCached()) {
            return;
        }

        if (target.getKessaiKanoNum() > 0) {
            enableComponent(false, false);
            Intent intent = new Intent(PositionListActivity.this, OrderInputActivity.class);
            intent.putExtra("from_kbn", FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU);
            intent.putExtra("shohin_code", target.getShohinCd());
            // 選択済の建玉リスト作成
            List<PositionInfo> selectedPositionList = new ArrayList<>();
            selectedPositionList.add(target);
            intent.putExtra("position_list", new PositionInfoList(selectedPositionList));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onReply(ClientAgentMessage message, ClientAgentMessage requestMessage, Object tag) {
        // Each reply is first routed by message type. The shared block below then runs only once
        // both the position and the rate flags are set, whichever of them arrives last.
        final String messageId = message.getHeader().getMessageTypeId();
        if (StringUtil.equals(messageId, "reference/GetOpenContractList")) {
            onPositionReply(message, tag);
        } else if (StringUtil.equals(messageId, "price/GetLatestPrice")) {
            onRateReply(message);
        } else if (StringUtil.equals(messageId, "order/DoAllSettlementOrder")) {
            onAllKessaiReply(message);
        }

        // チェック＆計算＆Adapter再設定
        if ((StringUtil.equals(messageId, "reference/GetOpenContractList") ||
                StringUtil.equals(messageId, "price/GetLatestPrice"))
                && positionReplied && rateReplied) {
            // 現在値
            setRateInfo();
            // リアル配信の登録
            controlReal(true);
            // 評価損益に設定
            calcSoneki();
            // 合計表示
            displaySumInfo();
            // ボタン
            enableComponent(true, true);
            resetBtnSelect(false);
            // 更新
            positionListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 建玉一覧リプライを捉まえる
     */
    private void onPositionReply(ClientAgentMessage reply, Object tag) {
        // RequestListが無効の場合（クリアされた場合）、処理しない
        if (positionRequestOperationArray.size() == 0) {
            return;
        }

        if (tag == null) {
            return;
        }

        final int oriPageNo = (Integer) tag;

        // エラーハンドリング処理
        FXConstCommon.ReplyResultEnum res = FXCommonUtil.isReplyOk(this, reply, null);
        // An error on any page cancels the whole load, so a partial list is never shown.
        if (res == FXConstCommon.ReplyResultEnum.HAS_ERR) {
            cancelRequest();
            return;
        }

        // データを保存
        positionMsgArray.put(oriPageNo, reply);
        if (oriPageNo == 0) {
            // Only page 0 reports the total. Pages after it are requested only after this reply,
            // so page 0 always arrives first.
            String totalCountStr = (String) reply.getFieldValue("totalCount");
            // ページ数を計算
            int totalPageCount = new BigDecimal(totalCountStr)
                    .divide(new BigDecimal("1000"), 0, RoundingMode.UP)
                    .intValue();
            // Example: totalCount 2500 divided by 1000 and rounded up gives 3 pages. If totalCount
            // is 0 the page count is 0, the decrement below gives -1, and an empty list is built
            // at once.
            requestPageCount = totalPageCount;
            replyPageCount = totalPageCount;

            if (requestPageCount > 1) {
                delayRequestPositionInfo();
            }
        }

        // Page 0 starts the countdown at the total, and each page reply then removes one. With 3
        // pages, page 0 leaves 2 and pages 1 and 2 bring it to 0.
        --replyPageCount;
        if (replyPageCount <= 0) {
            editPositionInfo();

            // Clearing marks the load as done, so canContinue then treats later page errors as
            // stale.
            positionRequestOperationArray.clear();

            positionReplied = true;
        }
    }

    /**
     * 受信結果から建玉一覧情報を編集する
     */
    private void editPositionInfo() {
        // Rebuilt from scratch from all stored pages. Pages with no openContractList are skipped.
        positionList.clear();
        currencyPairList.clear();

        for (int i = 0; i < positionMsgArray.size(); i++) {
            ClientAgentMessage reply = positionMsgArray.get(i);
            if (reply != null && reply.getFieldValue("openContractList") != null) {
                @SuppressWarnings("unchecked")
                List<MappedRecordData> rspTradeList = (List<MappedRecordData>) reply.getFieldValue("openContractList");

                PositionInfo p;
                for (MappedRecordData rd : rspTradeList) {
                    p = new PositionInfo();

                    // 約定成立番号
                    p.setYakujoSeritsuNo((String) rd.getFieldValue("cContractId"));
                    // 約定成立枝番
                    p.setYakujoSeritsuNoSeq(Integer.parseInt((String) rd.getFieldValue("cSubNo")));
                    // 建玉の商品コード
                    String shohinCode = (String) rd.getFieldValue("currencyPair");
                    p.setShohinCd(shohinCode);

                    // 配信登録用の通貨ペア（クロス通貨の場合は決済通貨も）
                    if (!currencyPairList.contains(shohinCode)) {
                        currencyPairList.add(shohinCode);

                        if (FXCommonUtil.isCrossCurrency(shohinCode)) {
                            currencyPairList.add(FXCommonUtil.getKessaiCurrency(shohinCode));
                        }
                    }
                    // 建玉の売買区分
                    String baibaiKbnStr = (String) rd.getFieldValue("buySellType");
                    FXConstCommon.BaibaiKbnEnum baibaiKbn = FXConstCommon.BaibaiKbnEnum
                            .getEnum(baibaiKbnStr);
                    p.setBaibaiKbn(baibaiKbn);

                    // 未決済数量
                    String positionNumStr = (String) rd.getFieldValue("noSettledAmount");
                    String goodsAmount = (String) rd.getFieldValue("possibleOrderAmount"); // 注文可能数量

                    // 商品の取引単位
                    BigDecimal tradeUnit = ProductsInfo.getInstance().getTradeUnit(shohinCode);
                    // Amounts are shown in trading units, rounded down. For example, 25000 with a
                    // unit of 10000 shows 2. Without a known unit these counts are left unset.
                    if (tradeUnit != null) {
                        p.setPositionNum(new BigDecimal(positionNumStr).divide(tradeUnit, 0, RoundingMode.DOWN).toPlainString());
                        p.setKessaiKanoNum(new BigDecimal(goodsAmount).divide(tradeUnit, 0, RoundingMode.DOWN).intValue());
                        // The settlement quantity starts out as the whole settleable amount.
                        p.setKessaiShikkoNum(String.valueOf(p.getKessaiKanoNum()));
                    }

                    // 約定価格
                    int scale = FXCommonUtil.getScale(this, shohinCode);
                    // The price is floored to the product's decimal scale for display, and
                    // displaySumInfo later parses it for the averages.
                    p.setYakujoKakakuKin(FXCommonUtil.getDoubleDisplayString(
                            (String) rd.getFieldValue("executionPrice"),
                            scale,
                            RoundingMode.FLOOR));
                    // 約定日時
                    long execTime = DateTimeUtil.stringToMiliSec((String) rd.getFieldValue("executionDateTime"));
                    String yakujoSeritsuDt = DateTimeUtil.formatDisplaySimpleDateTime2(execTime);
                    p.setYakujoSeritsuDt(yakujoSeritsuDt);
                    // スワップ金
                    p.setSpKin((String) rd.getFieldValue("baseSwapInterest"));
                    //　評価損益
                    p.setHyokaSonekiKin((String) rd.getFieldValue("baseSpotPl"));
                    //　version
                    p.setVersion((String) rd.getFieldValue("version"));

                    // 一覧に追加
                    positionList.add(p);
                }
            }
        }
    }

    /**
     * 配信を登録する
     *
     * @param needSubscribe true:配信登録したい false:配信解除したい
     */
    private void controlReal(boolean needSubscribe) {
        ClientAgent ca = ClientAgentContainer.getInstance().getDefaultClientAgent();
        // isSubScribed prevents a double subscription when several recompute passes run. It is set
        // only after every pair has been subscribed.
        if (needSubscribe && !isSubScribed) {
            // 既に登録した場合再登録しない
            ca.addMessageHandler("price", this);
            ca.addMessageHandler("tradeprice", this);
            try {
                for (String currencyPari : currencyPairList) {
                    ca.subscribe("price", currencyPari);
                    ca.subscribe("tradeprice", currencyPari);
                }

                isSubScribed = true;
            } catch (SystemException ignore) {
            }
        } else if (!needSubscribe && isSubScribed) {
            // Handlers are removed before unsubscribing, and the flag is cleared, so
            // onNoticeMessage drops any notice already in flight.
            ca.removeMessageHandler("price", this);
            ca.removeMessageHandler("tradeprice", this);
            for (String currencyPari : currencyPairList) {
                ca.unsubscribe("price", currencyPari);
                ca.unsubscribe("tradeprice", currencyPari);
            }

            isSubScribed = false;
        }
    }

    @Override
    public void onNoticeMessage(ClientAgentMessage message) {
        if (!isSubScribed) {
            // 配信解除済なのに配信を受信する場合、ものを捨てる
            return;
        }
        final String messageId = message.getHeader().getMessageTypeId();
        if (StringUtil.equals(messageId, "price")) { //「price」
            String currencyPair = (String) message.getFieldValue("symbolCode"); // 商品コード
            // Only pairs that came back in the rate reply have an entry. Notices for other pairs
            // are ignored.
            if (forCalcMap.containsKey(currencyPair)) {
                String askPrice = (String) message.getFieldValue("askPrice");// Ask値
                String bidPrice = (String) message.getFieldValue("bidPrice");// Bid値

                //最新状態かどうかを判定
                boolean needCalc = false;
                ItemsForCalcHyokaSoneki oldRateInfo = forCalcMap.get(currencyPair);
                if (oldRateInfo != null) {
                    // "-" means no price and never overwrites a stored value. Ask updates the
                    // sell-side field and bid updates the buy-side field. Unchanged values skip
                    // the recompute, which avoids redrawing on every tick.
                    if (!askPrice.equals("-") && !StringUtil.equals(askPrice, oldRateInfo.getSellSairyoKehai())) {
                        oldRateInfo.setSellSairyoKehai(askPrice);
                        needCalc = true;
                    }
                    if (!bidPrice.equals("-") && !StringUtil.equals(bidPrice, oldRateInfo.getBuySairyoKehai())) {
                        oldRateInfo.setBuySairyoKehai(bidPrice);
                        needCalc = true;
                    }
                }
                if (needCalc) {
                    calcSoneki();
                    displaySumInfo();
                    positionListAdapter.notifyDataSetChanged();
                }
            }
        } else if (StringUtil.equals(messageId, "tradeprice")) { //「tradeprice」
            String currencyPair = (String) message.getFieldValue("symbolCode"); // 商品コード
            if (forCalcMap.containsKey(currencyPair)) {
                ItemsForCalcHyokaSoneki oldRateInfo = forCalcMap.get(currencyPair);
                String latestPrice = (String) message.getFieldValue("lastPrice"); // 直近のレート値
                String settlementPrice = (String) message.getFieldValue("prevSettPrice"); // 精算値

                //最新状態かどうかを判定
                boolean needCalc = false;
                if (oldRateInfo != null) {
                    // The same rule applies to the last trade and settlement prices: "-" is
                    // ignored, and a recompute runs only if something changed.
                    if (!latestPrice.equals("-") && !StringUtil.equals(latestPrice, oldRateInfo.getTradePrice())) {
                        oldRateInfo.setTradePrice(latestPrice);
                        needCalc = true;
                    }
                    if (!settlementPrice.equals("-") && !StringUtil.equals(settlementPrice, oldRateInfo.getSettlementPrice())) {
                        oldRateInfo.setSettlementPrice(settlementPrice);
                        needCalc = true;
                    }
                }
                if (needCalc) {
                    calcSoneki();
                    displaySumInfo();
                    positionListAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 一括決済に対するリプライを処理する
     */
    private void onAllKessaiReply(ClientAgentMessage rspMsg) {
        if (allKessaiRequestOperation == null) {
            return;
        }
        // Cleared first, so a repeated reply for the same order is ignored.
        allKessaiRequestOperation = null;

        // チェック：エラーハンドリング処理
        FXConstCommon.ReplyResultEnum res = FXCommonUtil.isReplyOk(this, rspMsg, null);
        // On success the list may have changed, so a full reload follows. That reload disables and
        // later re-enables the controls.
        if (res != FXConstCommon.ReplyResultEnum.HAS_ERR) {
            FXCommonUtil.showDialog(null, getString(R.string.all_kessai_uketuke), null, null, this, null, null);
            // 一括決済後、一覧リストが異動可能性があり、更新リクエスト送信
            request();
            return;
        }

        enableComponent(true, true);
    }

    /**
     * 現在情報を受信する
     */
    @SuppressWarnings("unchecked")
    private void onRateReply(ClientAgentMessage reply) {
        if (rateRequestOperation == null) {
            return;
        }
        // rateReplied is set even when the reply has an error, so the position list is still
        // shown. rateReplyRecords then stays null, and setRateInfo adds no prices.
        rateRequestOperation = null;
        rateReplied = true;

        // チェック：エラーハンドリング処理
        FXConstCommon.ReplyResultEnum res = FXCommonUtil.isReplyOk(this, reply, null);
        if (res == FXConstCommon.ReplyResultEnum.HAS_ERR) {
            return;
        }
        if (reply.getFieldValue("priceList") != null) {
            rateReplyRecords = (List<MappedRecordData>) reply.getFieldValue("priceList");
        }
    }

    private void setRateInfo() {
        if (rateReplyRecords != null) {
            for (MappedRecordData rd : rateReplyRecords) {
                // Removes the "SPOT_" prefix used in the request, so the productId matches the
                // currency pair codes collected from positions.
                String currencyPair = ((String) rd.getFieldValue("productId")).replaceAll("SPOT_", "");
                if (currencyPairList.contains(currencyPair)) {
                    // Each matched pair gets a fresh entry. A "-" field is simply not set, which
                    // leaves that value at whatever the new object holds.
                    ItemsForCalcHyokaSoneki info = new ItemsForCalcHyokaSoneki();
                    // Ask現在値
                    String askStreamingPrice = (String) rd.getFieldValue("askStreamingPrice");
                    if (!StringUtil.equals(askStreamingPrice, "-")) {
                        info.setSellSairyoKehai(askStreamingPrice);
                    }
                    // Bid現在値
                    String bidStreamingPrice = (String) rd.getFieldValue("bidStreamingPrice");
                    if (!StringUtil.equals(bidStreamingPrice, "-")) {
                        info.setBuySairyoKehai(bidStreamingPrice);
                    }
                    // 取引価格
                    String tradePrice = (String) rd.getFieldValue("tradePrice");
                    if (!StringUtil.equals(tradePrice, "-")) {
                        info.setTradePrice(tradePrice);
                    }
                    // 精算値
                    String settlementPrice = (String) rd.getFieldValue("settlementPrice");
                    if (!StringUtil.equals(settlementPrice, "-")) {
                        info.setSettlementPrice(settlementPrice);
                    }
                    forCalcMap.put(currencyPair, info);
                }
            }
        }
    }

    /**
     * 評価損益の再計算
     */
    private void calcSoneki() {
        // Each position is valued against the shared per-pair price map. This is rerun on every
        // price change that matters.
        for (PositionInfo info : positionList) {
            FXCommonUtil.calcHyokaSoneki(info, forCalcMap, false);
        }
    }

    /**
     * 合計を表示する
     */
    private void displaySumInfo() {
        // An empty list shows zeros instead of "-" for every total, including the average prices.
        if (positionList.isEmpty()) {
            numSumTv.setText("0");
            sonekiSumTv.setText("0");
            swapSumTv.setText("0");
            buyPriceTv.setText("0");
            sellPriceTv.setText("0");

            sonekiSumTv.setTextColor(Color.WHITE);
            swapSumTv.setTextColor(Color.WHITE);
            return;
        }

        // 合計
        BigDecimal buyNumSum = BigDecimal.ZERO; // 建玉数合計
        BigDecimal buyKingakuSum = BigDecimal.ZERO; // 買建玉
        BigDecimal sellKingakuSum = BigDecimal.ZERO; // 売建玉
        BigDecimal ssSum = BigDecimal.ZERO; // 評価損益合計
        BigDecimal spSum = BigDecimal.ZERO; // スワップ合計
        BigDecimal tmp;
        String firstShohinCode = "";
        // Stays true only while every position has the same product as the first. displaySumInfo
        // uses it to decide whether an average price means anything.
        boolean isEqualShohinCode = true; // 商品は同じ
        int buyCount = 0, sellCount = 0;

        for (PositionInfo p : positionList) {
            if (isEqualShohinCode) {
                if (StringUtil.isEmptyIgnoreNull(firstShohinCode)) {
                    firstShohinCode = p.getShohinCd();
                } else {
                    if (!StringUtil.equals(firstShohinCode, p.getShohinCd())) {
                        isEqualShohinCode = false;
                    }
                }
            }

            String positionNumStr = p.getPositionNum();
            buyNumSum = buyNumSum.add(new BigDecimal(positionNumStr)); // 合計

            // 評価損益
            tmp = new BigDecimal(p.getHyokaSonekiKin());
            ssSum = ssSum.add(tmp);

            // スワップ金
            String swapStr = p.getSpKin().replaceAll(",", "");
            tmp = new BigDecimal(swapStr);
            spSum = spSum.add(tmp);

            // 約定価格もある
            String str = p.getYakujoKakakuKin();
            // Only positions with a price count toward an average. Each price is weighted by the
            // position count, so the average is the sum of price times count divided by total
            // count.
            if (!StringUtil.isEmptyIgnoreNull(str)) {
                tmp = new BigDecimal(str).multiply(new BigDecimal(p.getPositionNum()));
                // 買い建て
                if (p.getBaibaiKbn() == FXConstCommon.BaibaiKbnEnum.BUY) {
                    buyKingakuSum = buyKingakuSum.add(tmp);
                    buyCount += Integer.parseInt(p.getPositionNum());
                } else if (p.getBaibaiKbn() == FXConstCommon.BaibaiKbnEnum.SELL) {
                    sellKingakuSum = sellKingakuSum.add(tmp);
                    sellCount += Integer.parseInt(p.getPositionNum());
                }
            }
        }
        numSumTv.setText(FXCommonUtil.getIntegerDisplayString(buyNumSum.toString()));
        sonekiSumTv.setText(FXCommonUtil.getIntegerDisplayString(ssSum.toPlainString()));
        if (ssSum.compareTo(BigDecimal.ZERO) < 0) {
            sonekiSumTv.setTextColor(Color.RED);
        } else {
            sonekiSumTv.setTextColor(Color.WHITE);
        }
        swapSumTv.setText(FXCommonUtil.getIntegerDisplayString(spSum.toPlainString()));
        if (spSum.compareTo(BigDecimal.ZERO) < 0) {
            swapSumTv.setTextColor(Color.RED);
        } else {
            swapSumTv.setTextColor(Color.WHITE);
        }

        // [全商品検索で複数商品がある場合]、画面下部の平均単価を「－」、と表示する
        if (StringUtil.isEmptyIgnoreNull(shohinCdForSearch) && !isEqualShohinCode) {
            buyPriceTv.setText("-");
            sellPriceTv.setText("-");
        } else {
            // 買平均単価
            if (buyCount == 0 || buyKingakuSum.compareTo(BigDecimal.ZERO) == 0) {
                buyPriceTv.setText(getString(R.string.hyphen));
            } else {
                // Example: buys of 2 at 100.50 and 1 at 101.00 give (201.00 + 101.00) / 3. At
                // scale 2, rounded down, that shows 100.66. The first product's scale applies
                // because all rows share that product here.
                BigDecimal buyAvgPriceValue = buyKingakuSum.divide(new BigDecimal(buyCount),
                        FXCommonUtil.getScale(this, firstShohinCode), RoundingMode.DOWN);
                buyPriceTv.setText(String.format("%s", buyAvgPriceValue.toString()));
            }

            // 売平均単価
            if (sellCount == 0 || sellKingakuSum.compareTo(BigDecimal.ZERO) == 0) {
                sellPriceTv.setText(getString(R.string.hyphen));
            } else {
                BigDecimal sellAvgPriceValue = sellKingakuSum.divide(new BigDecimal(sellCount),
                        FXCommonUtil.getScale(this, firstShohinCode), RoundingMode.DOWN);
                sellPriceTv.setText(String.format("%s", sellAvgPriceValue.toString()));
            }
        }
    }

    private void initComponent() {
        // The adapter is given the activity, so rows can call kessai(PositionInfo) and
        // canAction().
        positionListAdapter = new PositionListAdapter(getApplicationContext(), positionList, this);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        ListView positions = (ListView) findViewById(R.id.position_list);
        positions.setAdapter(positionListAdapter);

        // 一括決済
        btnAllKessai = (Button) findViewById(R.id.all_kessai);
        btnAllKessai.setOnClickListener(this);
        // 決済
        btnKessai = (Button) findViewById(R.id.kessai);
        btnKessai.setOnClickListener(this);
        // 建玉整理
        btnTategyokuSeiri = (Button) findViewById(R.id.tategyoku_seiri);
        btnTategyokuSeiri.setOnClickListener(this);

        btnSelect = (Button) findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);
        btnSelect.setSelected(false);
        LinearLayout layoutBtnSelect = (LinearLayout) findViewById(R.id.layout_select_or_not);
        layoutBtnSelect.setOnClickListener(this);

        if (((GlobalInfo) getApplication()).isAutonetUserFCached()) {
            // 自走トレードユーザの場合、不可にする。
            btnSelect.setVisibility(View.INVISIBLE);
        }

        btnUpdate = (ImageButton) findViewById(R.id.button_update);
        btnUpdate.setOnClickListener(this);
        btnSearch = (Button) findViewById(R.id.tategyoku_search);
        btnSearch.setOnClickListener(this);

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        // The back button's label is set in code rather than taken from the layout.
        btnBack.setText(R.string.reference);

        numSumTv = (TextView) findViewById(R.id.sum_position);
        buyPriceTv = (TextView) findViewById(R.id.buy_avgprice);
        sellPriceTv = (TextView) findViewById(R.id.sell_avgprice);
        sonekiSumTv = (TextView) findViewById(R.id.sum_soneki);
        swapSumTv = (TextView) findViewById(R.id.sum_swap);
    }

    @Override
    public void onCanceled(ClientAgentMessage arg0, Object tag) {
        // A cancelled request cancels the whole load and re-enables the controls.
        cancelRequest();
    }

    @Override
    public void onError(SystemException errorReason, Object tag) {
        // Stale failures from cancelled requests are ignored. The first current failure cancels
        // everything and shows one dialog for this refresh.
        if (canContinue(tag)) {
            if (!errorShowed) {
                cancelRequest();
                // 例外処理
                FXCommonUtil.onErrorShowError(this, errorReason);
                errorShowed = true;
            }
        }
    }

    @Override
    public void onTimeout(ClientAgentMessage arg0, Object tag) {
        if (canContinue(tag)) {
            if (!errorShowed) {
                cancelRequest();

                FXCommonUtil.onTimeoutShow(this, false, null);
                errorShowed = true;
            }
        }
    }

    /**
     * @param tag リクエストのタグ
     * @return true: 対象のリクエストが有効 false: 既に取り消し済み
     */
    private boolean canContinue(Object tag) {
        // The rate request counts as current while its operation is set. Any other non-null tag is
        // a page number and counts as current while page operations remain. A null tag, as used by
        // the all-settlement order, always counts.
        if (tag != null) {
            if (tag instanceof String && StringUtil.equals((String) tag, "price/GetLatestPrice")) {
                return rateRequestOperation != null;
            }
            if (positionRequestOperationArray.size() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lets the adapter's row actions check whether the screen currently accepts input.
     */
    public boolean canAction() {
        return canAction;
    }

    class DialogOnDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Re-enables the controls however the all-settlement confirmation closes. After
            // confirming, this runs while the order is still pending.
            enableComponent(true, true);
        }
    }
}
