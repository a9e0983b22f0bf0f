/*
 * Shows a change screen for one existing FX order and sends the change to the server.
 * initComponent reads the RelatedChumonInfos extra, and showOrderInfo fills the read-only fields
 * and uses the execution condition to decide whether trigger price, price and expiry can be
 * edited. The screen switches between input mode and confirm mode through displayUpdateItems. In
 * input mode, tapping a value opens NumberInputActivity and onActivityResult writes the result
 * back by the remembered view id. In confirm mode, the "old value" views are overwritten with the
 * changed values, and updateOrder later reads its request fields from those views. The
 * AsyncReplyHandler callbacks clear the pending request, then either finish with result 204 or
 * re-enable the controls.
 */
package elnenia.com.fxmobile.order.change;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.AccountUtil;
import elnenia.com.fxmobile.accountInfo.orderList.ChumonJoho;
import elnenia.com.fxmobile.accountInfo.orderList.RelatedChumonInfos;
import elnenia.com.fxmobile.accountInfo.positionList.PositionInfo;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.FXConstCommon.ChumonStatusKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.InputScreenKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ReplyResultEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ShinkiKessaiKbnEnum;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.common.ProductsInfo;
import elnenia.com.fxmobile.order.common.OnOrderDateSetListener;
import elnenia.com.fxmobile.order.common.OnOrderTimeSetListener;
import elnenia.com.fxmobile.order.common.OrderUtil;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;
import elnenia.com.fxmobile.util.NumberInputActivity;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * 注文変更Activityクラス。
 */
public class OrderUpdateActivity extends ModalBaseActivity implements
        View.OnClickListener, AsyncReplyHandler, AdapterView.OnItemSelectedListener {

    /**
     * Adapter for the position list in input mode; it is set only when isKessaiOrder becomes true,
     * and it shares positionList with the confirm adapter.
     */
    private KessaiListAdapterForUpdate kessaiAdapter;
    private KessaiListAdapterForUpdateConfirm kessaiAdapterForConfirm;
    /**
     * Positions taken from the intent extra; for a closing order, element 0 receives the new
     * quantity in onActivityResult, so both adapters show it.
     */
    private List<PositionInfo> positionList;

    /**
     * First entry of the composite order list; it supplies every displayed old value and the
     * orderId and version sent in the change request.
     */
    private ChumonJoho singleChumon;
    private LinearLayout kessaiLayout;
    private LinearLayout kessaiLayoutForConfirm;

    /**
     * Both listeners are created only when the standard expiry option array is used; they write
     * the picked value into btnDate or btnTime.
     */
    private OnOrderDateSetListener dateListener;
    private OnOrderTimeSetListener timeListener;

    private Button btnCancel;
    private Button btnUpdate;
    /**
     * btnDate and btnTime are looked up only for orders with editable expiry that are not
     * trigger-limit orders; otherwise they stay null.
     */
    private Button btnDate;
    private Button btnTime;

    // 変更前の値
    private String oldPrice;
    /**
     * Raw quantity string from the order; the confirm screen compares the new quantity against it
     * by plain string equality.
     */
    private String oldNum;
    /**
     * oldTriggerPrice and oldPrice are stored with commas removed so BigDecimal can parse them.
     * oldPrice is replaced by the hyphen string when empty or for TRIGGLE.
     */
    private String oldTriggerPrice;
    private String oldYukokigen;
    private TextView titleTv;
    private TextView confirmTv;
    /**
     * In confirm mode these views are overwritten with any changed value, and updateOrder reads
     * the quantity and prices from them.
     */
    private TextView oldNumTv;
    private TextView oldPriceTv;
    private TextView oldTriggerPriceTv;
    private TextView oldYukokigenTv;
    /**
     * The edit views hold the new values; henkouTriggerKakaku and henkouKakaku are looked up only
     * when the matching canUpdate flag is set.
     */
    private TextView henkouNum;// 変更後
    private TextView henkouKakaku;// 変更後
    private TextView henkouTriggerKakaku;// 変更後
    private Spinner yukoKigenSpinner;
    private LinearLayout progressBarLayout;
    private LinearLayout updateNumLayout;
    private LinearLayout updatePriceLayout;
    private LinearLayout updateTriggerPriceLayout;
    private LinearLayout updateYukokigenLayout;
    private LinearLayout updateAttentionLayout;

    /**
     * Id of the view that opened the number input; onActivityResult uses it to decide which field
     * gets the result.
     */
    private int intputId;

    /**
     * While false, onClick ignores every tap; enableComponent keeps it in step with the enabled
     * state of the controls.
     */
    private boolean clickEnable = true;
    /**
     * True on the input screen, false on the confirm screen; it decides what the cancel and update
     * buttons do.
     */
    private boolean inputMode = true;
    // 変更可能項目は執行条件によって決まる
    private boolean canUpdateTriggerPrice = false;
    private boolean canUpdatePrice = false;
    private boolean canUpdateYukokigen = false;

    /**
     * Set only for a closing order with positions that is not a waiting child order; it gates
     * every use of the position lists.
     */
    private boolean isKessaiOrder = false;

    /**
     * Handle of the in-flight change request; null means none is pending, and onReply drops
     * replies that arrive while it is null.
     */
    private AsyncRequestOperation updateOrderRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initComponent, because initComponent looks up views in it.
        setContentView(R.layout.layout_order_update);
        initComponent();
    }

    @Override
    public void onDestroy() {
        // Cancels an in-flight request and clears the handle, so a later reply fails onReply's
        // null check and is ignored.
        if (updateOrderRequest != null) {
            updateOrderRequest.cancel();
            updateOrderRequest = null;
        }

        progressBarLayout.setVisibility(View.GONE);

        super.onDestroy();
    }

    @Override
    public void reRequest() {
    }

    /**
     * コントロールの有効化・無効化をコントロールします。
     *
     * @param enable 有効、無効状態
     */
    private void enableComponent(boolean enable) {
        // onClick checks clickEnable, so taps are dropped for as long as the progress overlay is
        // shown.
        clickEnable = enable;

        if (enable) {
            progressBarLayout.setVisibility(View.GONE);
        } else {
            progressBarLayout.setVisibility(View.VISIBLE);
        }

        // Input fields change state only in input mode; on the confirm screen, only the two
        // buttons below are toggled. The flag checks also guard edit views that were never looked
        // up.
        if (inputMode) {
            henkouNum.setEnabled(enable);
            if (canUpdateTriggerPrice) {// トリガー価格は変更可能な場合
                henkouTriggerKakaku.setEnabled(enable);
            }
            if (canUpdatePrice) {// 価格は変更可能な場合
                henkouKakaku.setEnabled(enable);
            }
            if (canUpdateYukokigen) {// 有効期限は変更可能な場合
                yukoKigenSpinner.setEnabled(enable);
                // Position 3 of the expiry spinner is the date-and-time option; only then do the
                // date and time buttons follow the enabled state.
                if (yukoKigenSpinner.getSelectedItemPosition() == 3) {// 日時指定
                    btnDate.setEnabled(enable);
                    btnTime.setEnabled(enable);
                }
            }
        }
        btnUpdate.setEnabled(enable);
        btnCancel.setEnabled(enable);
    }

    /**
     * 注文変更処理を実行します。
     */
    private void updateOrder() {
        // Controls stay disabled until onReply, onError, onTimeout or onCanceled runs.
        enableComponent(false);

        /* サーバから動的にデータを取得 */
        ClientAgentContainer clientCont = ClientAgentContainer.getInstance();
        ClientAgent client = clientCont.getDefaultClientAgent();
        // Clears earlier network-failure errors before the new request is sent.
        clientCont.getErrorManager().clearErrorForAllComponents(
                ClientAgentErrorTypeEnum.NETWORK_FAILURE);

        /* 注文変更要求電文の生成 */
        ClientAgentMessage msg = new MappedMessage();
        // onReply matches replies by this same message type id.
        msg.getHeader().setMessageTypeId("order/change/ChangeOrder");

        /* メッセージフィールドの値を設定 */
        msg.setFieldValue("orderId", this.singleChumon.getChumonUketsukeNo());// 注文番号
        msg.setFieldValue("version", this.singleChumon.getVersion());// バージョン
        // The trigger price is sent when it is editable, otherwise the limit price when that is
        // editable, otherwise an empty string. The value comes from the confirm view, which shows
        // the new value when it changed.
        String price = "";
        if (canUpdateTriggerPrice) {
            price = oldTriggerPriceTv.getText().toString();
        } else if (canUpdatePrice) {
            price = oldPriceTv.getText().toString();
        }
        msg.setFieldValue("orderPrice", price);// 発注価格

        // The lot count is multiplied by the product's trade unit. For example, "3" with a unit of
        // 1000 gives "3000". With no unit found, the multiplier stays 1. Non-numeric text makes
        // the BigDecimal constructor throw.
        String ordereAmount = oldNumTv.getText().toString();
        // 注文実数 = 注文数量 * 最小数量
        BigDecimal minAmount = new BigDecimal("1");
        BigDecimal tradeUnit = ProductsInfo.getInstance().getTradeUnit(
                this.singleChumon.getShohinCD());
        if (tradeUnit != null) {
            minAmount = tradeUnit;
        }
        msg.setFieldValue("orderAmount",
                new BigDecimal(ordereAmount).multiply(minAmount)
                        .toPlainString());// 発注数量

        if (canUpdateYukokigen) {// 有効期限
            // The expiry code is looked up from the spinner's visible label text.
            msg.setFieldValue("expirationType", FXConstCommon.ChumonYukoKigenKbnEnum
                    .getCode(yukoKigenSpinner.getSelectedItem().toString()));// 有効期限
            if (yukoKigenSpinner.getSelectedItemPosition() == 3) {// 日時指定
                // Separators are stripped before sending; for example, a time of "12:30" is sent
                // as "1230".
                msg.setFieldValue("expirationYmd", btnDate.getText().toString().replaceAll("/", ""));// 有効期限（年月日）
                msg.setFieldValue("expirationHm", btnTime.getText().toString().replaceAll(":", ""));// 有効期限（時分）
            }
        }

        // The reply arrives asynchronously through the AsyncReplyHandler callbacks; the handle is
        // kept so onDestroy can cancel it.
        updateOrderRequest = client.asyncRequest(msg, this, null);
    }

    /**
     * 注文変更ボタン押下時の入力チェックを行います。
     *
     */
    private void confirmUpdateOrder() {
        // Checks run in this order: quantity, trigger price, price, date, time. The first empty
        // field shows a dialog, re-enables the controls and stops. Missing date and missing time
        // use the same message key.
        enableComponent(false);

        // 入力チェック
        if (henkouNum.getText().toString().equals("")) {
            FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "not_input_num"), null, null,
                    this, null, null);

            // コントロールを有効化
            enableComponent(true);
            return;
        }
        if (canUpdateTriggerPrice) {// トリガー価格は変更可能な場合
            if (henkouTriggerKakaku.getText().toString().equals("")) {
                FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "not_input_trigger_price"),
                        null, null, this, null, null);

                // コントロールを有効化
                enableComponent(true);
                return;
            }
        }
        if (canUpdatePrice) {// 価格は変更可能な場合
            if (henkouKakaku.getText().toString().equals("")) {
                FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "not_input_price"), null,
                        null, this, null, null);

                // コントロールを有効化
                enableComponent(true);
                return;
            }
        }
        if (canUpdateYukokigen) {// 有効期限は変更可能な場合
            if (yukoKigenSpinner.getSelectedItemPosition() == 3) {
                if (btnDate.getText().toString().equals("")) {
                    FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "not_input_date"), null, null,
                            this, null, null);

                    enableComponent(true);
                    return;
                }

                if (btnTime.getText().toString().equals("")) {
                    FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "not_input_date"), null, null,
                            this, null, null);

                    enableComponent(true);
                    return;
                }
            }
        }

        /* 注文確認画面を表示する */
        displayUpdateItems(false);

        // Re-enabled after switching to confirm mode, so the user can either send the change or go
        // back.
        enableComponent(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only result code 1 with data is applied; any other result leaves every field unchanged.
        // The request code is not checked.
        if (resultCode == 1 && data != null) {
            String result = data.getStringExtra("input_result");
            if (intputId == R.id.henkou_trigger_kakaku) {// トリガー価格／スリップ幅
                henkouTriggerKakaku.setText(result);
            } else if (intputId == R.id.henkou_kakaku) {// 価格
                henkouKakaku.setText(result);
            } else if (intputId == R.id.henkou_num) {// 数量
                henkouNum.setText(result);
                // For a closing order, the first position takes the new quantity. The input list
                // is refreshed here, and the confirm list is refreshed when
                // displayUpdateItems(false) runs.
                if (isKessaiOrder) {
                    // 一件決済は変更数量が決済注文の決済ポジ数量となる。
                    final int positionIndex = 0;
                    positionList.get(positionIndex).setPositionNum(result);
                    kessaiAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!clickEnable) {
            return;
        }

        // Edit fields pass their current text as the initial value, and their own id is stored so
        // the result comes back to the same field.
        final int id = v.getId();
        if (id == R.id.henkou_kakaku) {
            startInputScreen(InputScreenKbnEnum.KAKAKU, ((TextView) v).getText().toString(), id);
        } else if (id == R.id.henkou_trigger_kakaku) {
            startInputScreen(InputScreenKbnEnum.KAKAKU, ((TextView) v).getText().toString(), id);
        } else if (id == R.id.henkou_num) {
            startInputScreen(InputScreenKbnEnum.NUM, ((TextView) v).getText().toString(), id);
        } else if (id == R.id.btn_cancel) {
            // Cancel closes the screen in input mode; in confirm mode it returns to input mode
            // instead.
            if (inputMode) {
                finish();
            } else {
                // 入力画面に戻る
                displayUpdateItems(true);
            }
        } else if (id == R.id.btn_update) {
            // Update validates and opens the confirm view in input mode; in confirm mode it sends
            // the request.
            if (inputMode) {
                // 注文確認画面を出す
                confirmUpdateOrder();
            } else {
                // 注文変更実行
                updateOrder();
            }
        } else if (id == R.id.btn_date) {
            // 有効期限日
            OrderUtil.showDatePickerDialog(this, dateListener, btnDate.getText()
                    .toString());
        } else if (id == R.id.btn_time) {
            // 有効期限時間
            OrderUtil.showTimePickerDialog(this, timeListener, btnTime
                    .getText().toString());
        }
    }

    /**
     * 変更項目を表示する
     *
     * @param isInput 入力モード
     */
    private void displayUpdateItems(boolean isInput) {
        // 色
        int color = ContextCompat.getColor(this, R.color.order_item_value_color);
        // The input branch restores the original values in the normal colour. The confirm branch
        // writes each changed value in the highlight colour and hides the edit rows.
        if (isInput) {// 入力項目を表示する
            titleTv.setText(getString(R.string.order_update));
            confirmTv.setVisibility(View.GONE);
            updateAttentionLayout.setVisibility(View.VISIBLE);

            // inputMode is set before enableComponent so that the edit fields get re-enabled too.
            inputMode = true;

            updateNumLayout.setVisibility(LinearLayout.VISIBLE);
            // The raw oldNum is restored here, while showOrderInfo first showed the
            // integer-formatted form.
            oldNumTv.setText(oldNum);
            oldNumTv.setTextColor(color);
            if (canUpdateTriggerPrice) {// トリガー価格は変更可能な場合
                updateTriggerPriceLayout.setVisibility(LinearLayout.VISIBLE);
                oldTriggerPriceTv.setText(oldTriggerPrice);
                oldTriggerPriceTv.setTextColor(color);
            }
            if (canUpdatePrice) {// 価格は変更可能な場合
                updatePriceLayout.setVisibility(LinearLayout.VISIBLE);
                oldPriceTv.setText(oldPrice);
                oldPriceTv.setTextColor(color);
            }
            if (canUpdateYukokigen) {// 有効期限は変更可能な場合
                updateYukokigenLayout.setVisibility(LinearLayout.VISIBLE);
                oldYukokigenTv.setText(oldYukokigen);
                oldYukokigenTv.setTextColor(color);
            }

            // For closing orders, the editable position list is shown and the confirm list is
            // hidden.
            if (isKessaiOrder) {
                kessaiLayout.setVisibility(View.VISIBLE);
                kessaiLayoutForConfirm.setVisibility(View.GONE);
            }

            enableComponent(true);
        } else {// 確認画面を表示する
            inputMode = false;
            titleTv.setText(getString(R.string.update_confirm_title));
            confirmTv.setVisibility(View.VISIBLE);
            updateAttentionLayout.setVisibility(View.GONE);

            // Highlight colour for values that differ from the original.
            color = ContextCompat.getColor(this, R.color.order_updated_item_text_color);
            // 数量
            String updateNum = henkouNum.getText().toString();
            // String comparison: old "10" and new "10" leave the view untouched. The quantity row
            // becomes INVISIBLE and keeps its space, while the other rows become GONE.
            if (!updateNum.equals(oldNum)) {
                oldNumTv.setText(updateNum);
                oldNumTv.setTextColor(color);
            }
            updateNumLayout.setVisibility(LinearLayout.INVISIBLE);

            if (canUpdateTriggerPrice) {// トリガー価格／スリップ幅
                String updateTriggerPriceString = henkouTriggerKakaku.getText().toString();
                // compareTo ignores scale, so "110.50" against "110.5" counts as unchanged and the
                // view keeps its old text. Non-numeric text makes the constructor throw.
                BigDecimal updateTriggerPrice = new BigDecimal(updateTriggerPriceString);
                BigDecimal triggerPrice = new BigDecimal(oldTriggerPrice);
                if (updateTriggerPrice.compareTo(triggerPrice) != 0) {
                    oldTriggerPriceTv.setText(updateTriggerPriceString);
                    oldTriggerPriceTv.setTextColor(color);
                }
                updateTriggerPriceLayout.setVisibility(LinearLayout.GONE);
            }
            if (canUpdatePrice) {// 価格
                String updatePriceString = henkouKakaku.getText().toString();
                BigDecimal updatePrice = new BigDecimal(updatePriceString);
                BigDecimal price = new BigDecimal(oldPrice);
                if (updatePrice.compareTo(price) != 0) {
                    oldPriceTv.setText(updatePriceString);
                    oldPriceTv.setTextColor(color);
                }
                updatePriceLayout.setVisibility(LinearLayout.GONE);
            }

            if (canUpdateYukokigen) {// 有効期限
                String kigenString;
                // For the date-and-time option, date and time are joined with one space, the same
                // layout that showOrderInfo splits at characters 0–10 and 11.
                if (yukoKigenSpinner.getSelectedItemPosition() == 3) {
                    kigenString = btnDate.getText().toString() + " "
                            + btnTime.getText().toString();
                } else {
                    kigenString = yukoKigenSpinner.getSelectedItem().toString();
                }
                if (!kigenString.equals(oldYukokigen)) {
                    oldYukokigenTv.setText(kigenString);
                    oldYukokigenTv.setTextColor(color);
                }
                updateYukokigenLayout.setVisibility(LinearLayout.GONE);
            }
            // Refreshing the confirm list makes it show the quantity copied into the first
            // position.
            if (isKessaiOrder) {
                // 確認する時にリスト内容を更新する。
                kessaiLayout.setVisibility(View.GONE);
                kessaiLayoutForConfirm.setVisibility(View.VISIBLE);
                kessaiAdapterForConfirm.notifyDataSetChanged();
            }
        }
    }

    /**
     * 数字入力画面を表示します。
     *
     * @param kbn 数字入力画面の種別
     * @param displayValue 表示値
     * @param id 入力対象のビューID
     */
    public void startInputScreen(InputScreenKbnEnum kbn, String displayValue,
                                 int id) {
        // The id is stored before launch, because onActivityResult receives only the result code
        // and data.
        intputId = id;
        Intent intent = new Intent(this, NumberInputActivity.class);
        intent.putExtra("input_kbn", kbn);
        intent.putExtra("display_value", displayValue);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1; the result returns through onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object obj) {
        // The screen stays in its current mode and just becomes usable again.
        updateOrderRequest = null;

        enableComponent(true);
    }

    @Override
    public void onError(SystemException error, Object obj) {
        // Controls are re-enabled before the error is shown; the screen stays in confirm mode.
        updateOrderRequest = null;

        enableComponent(true);

        FXCommonUtil.onErrorShowError(this, error);
    }

    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request,
                        Object obj) {
        // Only ChangeOrder replies are handled; other message types are ignored.
        if (StringUtil.equals(reply.getHeader().getMessageTypeId(), "order/change/ChangeOrder")) {
            // A null handle means the request was cancelled or already handled, so the reply is
            // dropped.
            if (updateOrderRequest == null) {// 要求が既に取り消されている
                return;
            }
            updateOrderRequest = null;
            // Any result other than HAS_ERR counts as success: result 204 is returned to the
            // caller and the screen closes. On HAS_ERR the screen goes back to input mode.
            ReplyResultEnum result = FXCommonUtil.isReplyOk(this, reply, null);
            if (result != ReplyResultEnum.HAS_ERR) {
                setResult(204);
                finish();
            } else {
                // 入力画面に戻る
                displayUpdateItems(true);
            }
        }
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object obj) {
        // Clears the handle and re-enables controls before showing the timeout message.
        updateOrderRequest = null;

        enableComponent(true);

        /* タイムアウトエラーを表示する */
        FXCommonUtil.onTimeoutShow(this, true, null);
    }

    private void initComponent() {
        // Without the extra, singleChumon stays null and only the common views below are set up.
        Intent intent = getIntent();
        RelatedChumonInfos chumonInfos = (RelatedChumonInfos) intent
                .getSerializableExtra("order_update");

        if (chumonInfos != null) {
            singleChumon = (ChumonJoho) chumonInfos.getCompositeChumonList().get(0);
            showOrderInfo();
            // Holds for a closing order with at least one position, unless it is a child order
            // whose status is WAITING.
            if (singleChumon.getShinkiKessaiKbn() == ShinkiKessaiKbnEnum.KESSAI
                    && !chumonInfos.getPositionList().isEmpty()) {
                // 決済注文、かつ決済ポジがあり、かつ待機中の子注文でない時
                if (!singleChumon.isChild()
                        || !StringUtil.equals(singleChumon.getChumonJokyo(),
                                ChumonStatusKbnEnum.WAITING.getName())) {

                    isKessaiOrder = true;

                    // kessaiLayout is looked up only here, so it stays null for other orders;
                    // displayUpdateItems reaches it only through isKessaiOrder.
                    kessaiLayout = (LinearLayout) findViewById(R.id.kessai_layout);
                    kessaiLayout.setVisibility(View.VISIBLE);

                    positionList = chumonInfos.getPositionList();

                    // kessaiのリスト内容を更新
                    kessaiAdapter = new KessaiListAdapterForUpdate(
                            getApplicationContext(), positionList);
                    ListView positionListView = (ListView) findViewById(android.R.id.list);
                    positionListView.setAdapter(kessaiAdapter);

                    // kessaiのリスト内容を更新
                    kessaiLayoutForConfirm = (LinearLayout) findViewById(R.id.kessai_confrim_layout);
                    // The confirm adapter wraps the same positionList, so quantity changes reach
                    // both lists.
                    kessaiAdapterForConfirm = new KessaiListAdapterForUpdateConfirm(
                            getApplicationContext(), positionList);
                    ListView positionListViewForConfirm = (ListView) findViewById(R.id.kessai_confrim_listview);
                    positionListViewForConfirm.setAdapter(kessaiAdapterForConfirm);
                }

            }
        }

        titleTv = (TextView) findViewById(R.id.title);
        confirmTv = (TextView) findViewById(R.id.confirm_coment);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
        btnUpdate = (Button) findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);
        progressBarLayout = (LinearLayout) findViewById(R.id.progress_layout);
        // The overlay gets this listener as well; its taps go through onClick's clickEnable check.
        progressBarLayout.setOnClickListener(this);
        updateAttentionLayout = (LinearLayout) findViewById(R.id.layout_update_comment);
    }

    private void showOrderInfo() {
        // Row layouts are looked up first, because the condition checks below make some of them
        // visible.
        updateNumLayout = (LinearLayout) findViewById(R.id.layout_update_num);
        updateTriggerPriceLayout = (LinearLayout) findViewById(R.id.layout_update_trigger_price);
        updatePriceLayout = (LinearLayout) findViewById(R.id.layout_update_price);
        updateYukokigenLayout = (LinearLayout) findViewById(R.id.layout_update_yukokigen);

        // 注番
        ((TextView) findViewById(R.id.chumon_no)).setText(singleChumon.getChumonUketsukeNo());
        // 注文日時
        ((TextView) findViewById(R.id.chumon_dt)).setText(singleChumon.getChumonUketsukeDT());
        // 商品
        ((TextView) findViewById(R.id.shohin)).setText(singleChumon.getShohinCD());
        // 売買
        ((TextView) findViewById(R.id.baibai)).setText(singleChumon.getBaibaiKbn().getName());
        // 数量
        oldNumTv = (TextView) findViewById(R.id.chumon_num);
        oldNum = singleChumon.getChumonNum();
        // The read-only view shows the integer-formatted quantity, while the edit field starts
        // with the raw value.
        oldNumTv.setText(FXCommonUtil.getIntegerDisplayString(oldNum));// 数量
        // 変更後
        henkouNum = (TextView) findViewById(R.id.henkou_num);
        henkouNum.setText(oldNum);
        henkouNum.setOnClickListener(this);

        final String hyphen = getString(R.string.hyphen);
        // 新規決済
        TextView shinkiKessaiTv = (TextView) findViewById(R.id.shinki_kessai);
        // The new/close kind is shown only when known and isAutonetUserFCached returns false;
        // otherwise a hyphen is shown.
        if (singleChumon.getShinkiKessaiKbn() != null
                && !((GlobalInfo) getApplication()).isAutonetUserFCached()) {
            shinkiKessaiTv.setText(singleChumon.getShinkiKessaiKbn().getName());
        } else {
            shinkiKessaiTv.setText(hyphen);
        }

        // 執行条件
        FXConstCommon.ShikkoCndEnum shikkoCndEnum = singleChumon.getShikkoCnd();
        // トレール／値幅
        String trailNehaba = singleChumon.getTrailNehabaKin();
        TextView trailTv = (TextView) findViewById(R.id.trail);
        trailTv.setText(AccountUtil.getDisplayTrail(trailNehaba, shikkoCndEnum));

        TextView trailNehabaTv = (TextView) findViewById(R.id.trail_nehaba);
        if (StringUtil.isEmptyIgnoreNull(trailNehaba)) {
            trailNehabaTv.setText(hyphen);
        } else {
            trailNehabaTv.setText(trailNehaba);
        }

        // 執行条件
        TextView shikkoTv = (TextView) findViewById(R.id.shikko_cnd);
        if (shikkoCndEnum == null) {
            shikkoTv.setText(hyphen);
        } else {
            shikkoTv.setText(shikkoCndEnum.getName());
        }

        // トリガー価格／スリップ幅
        oldTriggerPriceTv = (TextView) findViewById(R.id.trigger_kakaku);
        // TRIGGLE and TRIGGLE_PRICE make the trigger price editable. Commas are stripped so the
        // confirm-screen BigDecimal comparison can parse it.
        if (shikkoCndEnum == ShikkoCndEnum.TRIGGLE
                || shikkoCndEnum == ShikkoCndEnum.TRIGGLE_PRICE) {
            canUpdateTriggerPrice = true;
            updateTriggerPriceLayout.setVisibility(LinearLayout.VISIBLE);
            oldTriggerPrice = singleChumon.getChumonTriggerKakaku().replaceAll(",", "");
            oldTriggerPriceTv.setText(oldTriggerPrice);// トリガー価格

            // 変更後
            henkouTriggerKakaku = (TextView) findViewById(R.id.henkou_trigger_kakaku);
            henkouTriggerKakaku.setOnClickListener(this);
            henkouTriggerKakaku.setText(oldTriggerPrice);// 変更後
        } else {
            oldTriggerPriceTv.setText(hyphen);
        }

        // 価格
        oldPriceTv = (TextView) findViewById(R.id.chumon_kakaku);
        // Commas are stripped only from a non-empty price. Only LIMIT makes the price editable.
        oldPrice = singleChumon.getChumonKakakuKin();
        if (!StringUtil.isEmptyIgnoreNull(oldPrice)) {
            oldPrice = oldPrice.replaceAll(",", "");
        }
        if (StringUtil.isEmptyIgnoreNull(oldPrice)
                || shikkoCndEnum == ShikkoCndEnum.TRIGGLE) {// トリガー指値の指値の内容はトリガー価格を参照する
            oldPrice = hyphen;
        }
        oldPriceTv.setText(oldPrice);
        if (shikkoCndEnum == ShikkoCndEnum.LIMIT) {
            canUpdatePrice = true;
            updatePriceLayout.setVisibility(LinearLayout.VISIBLE);

            // 変更後
            henkouKakaku = (TextView) findViewById(R.id.henkou_kakaku);
            henkouKakaku.setText(oldPrice);// 変更後
            henkouKakaku.setOnClickListener(this);
        }

        // 有効期限
        oldYukokigenTv = (TextView) findViewById(R.id.yuko_kigen);
        // A MARKET_PRICE order has no editable expiry; every other execution condition gets the
        // spinner.
        if (shikkoCndEnum == ShikkoCndEnum.MARKET_PRICE) {// 成行
            oldYukokigenTv.setText(hyphen);
        } else {
            canUpdateYukokigen = true;
            updateYukokigenLayout.setVisibility(LinearLayout.VISIBLE);

            String[] yukokigenArr;
            Resources resource = this.getResources();
            // Trigger-limit orders use their own option array and get no date and time buttons, so
            // btnDate stays null for them.
            if (shikkoCndEnum == ShikkoCndEnum.TRIGGLE_PRICE) {// トリガー指値
                yukokigenArr = resource
                        .getStringArray(R.array.array_yukokigen_trigger_price);
            } else {
                yukokigenArr = resource.getStringArray(R.array.array_yukokigen);

                // 日時追加（取引日、時間）
                btnDate = (Button) findViewById(R.id.btn_date);
                btnDate.setOnClickListener(this);
                btnTime = (Button) findViewById(R.id.btn_time);
                btnTime.setOnClickListener(this);
                dateListener = new OnOrderDateSetListener(btnDate);
                timeListener = new OnOrderTimeSetListener(btnTime);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    R.layout.layout_spinner_center_gravity, yukokigenArr);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            yukoKigenSpinner = (Spinner) findViewById(R.id.yukokigen_spinner);
            yukoKigenSpinner.setAdapter(adapter);
            yukoKigenSpinner.setOnItemSelectedListener(this);
            ChumonYukoKigenKbnEnum yukoKigenEnum = singleChumon.getChumonYukoKigenKbn();// 有効期限
            oldYukokigen = AccountUtil.getDisplayYukoKigen(singleChumon.getChumonYukoKigenDate(), singleChumon.getChumonYukoKigenKbn());
            // For a specified time, the display string is split into characters 0–9 for the date
            // and from index 11 for the time, skipping the separator at index 10.
            if (yukoKigenEnum == ChumonYukoKigenKbnEnum.SPECIFY_TIME) {// 時間指定
                btnDate.setText(oldYukokigen.substring(0, 10));
                btnTime.setText(oldYukokigen.substring(11));
            }
            oldYukokigenTv.setText(oldYukokigen);
            // The selection listener registered above then enables, or disables and clears, the
            // date and time buttons to match.
            yukoKigenSpinner.setSelection(OrderUtil.getYukokigenSelectedIndex(yukoKigenEnum.getCode()));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        int parentId = parent.getId();
        // The null check skips trigger-limit orders, which have no date and time buttons.
        if (parentId == R.id.yukokigen_spinner && btnDate != null) {
            int selectedIndex = yukoKigenSpinner.getSelectedItemPosition();
            // Any option other than index 3 disables and clears both buttons, so the validation
            // and request code read them only when index 3 is selected.
            if (selectedIndex == 3) {
                btnDate.setEnabled(true);
                btnTime.setEnabled(true);
            } else {
                btnDate.setEnabled(false);
                btnTime.setEnabled(false);
                btnDate.setText("");
                btnTime.setText("");
            }
        }
    }

    /**
     * No action when nothing is selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
