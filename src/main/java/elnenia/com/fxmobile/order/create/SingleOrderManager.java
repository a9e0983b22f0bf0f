/*
 * Manages the input form for a single FX order: it wires the form's buttons, spinners and value
 * fields, keeps them consistent with each other, validates them and writes the result into a
 * ChumonTorokuData and a ClientAgentMessage. The constructor looks up every view once; init() then
 * resets the form for either a position-close entry or a new-order entry. The execution-condition
 * spinner (market, limit, stop, IFD limit-or-stop by index 0 to 3) drives which price fields,
 * expiry choices and trail buttons are usable. Value fields are edited on a separate input screen,
 * whose result comes back through setInputResult(), and check() is expected to pass before
 * createRequestData() builds the request.
 */
package elnenia.com.fxmobile.order.create;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.AutoShrinkTextView;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.order.common.ChumonTorokuData;
import elnenia.com.fxmobile.order.common.OnOrderDateSetListener;
import elnenia.com.fxmobile.order.common.OnOrderTimeSetListener;
import elnenia.com.fxmobile.order.common.OrderUtil;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgentMessage;

/**
 * 単一注文の入力管理
 */
public class SingleOrderManager implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Supplies the activity, the form layout, the previous expiry, the trade unit and the source
     * of the order, and opens the shared input screen.
     */
    private final OrderInputManager orderInputManager;
    private final Activity activity;

    /** 執行条件(Selected) */
    private Spinner shikkoCndSpinner;
    /** 有効期限(Selected) */
    private Spinner yukoKigenSpinner;

    /** 有効期限が前回選択されたインデックス */
    private int selectedYukoKigen = -1;
    /** 執行条件が前回選択されたインデックス */
    private int selectedShikkoCnd = -1;

    private Button btnNew;
    private Button btnPay;
    private Button btnBuy;
    private Button btnSell;
    private Button btnDate;
    private Button btnTime;
    private Button btnTrailOn;
    private Button btnTrailOff;
    private AutoShrinkTextView triggerPriceTv;
    private AutoShrinkTextView kakakuTextV;
    private AutoShrinkTextView orderNumTextV;
    private AutoShrinkTextView triggerNehabaTextV;

    /**
     * New or close flag; in the F-user branch of init() it is not assigned, so it keeps its prior
     * value, or null on first use.
     */
    private FXConstCommon.ShinkiKessaiKbnEnum shinkiKessaiKbn;
    private FXConstCommon.BaibaiKbnEnum baibaiKbn;

    /**
     * Id of the value field last tapped, so setInputResult() knows which field receives the input
     * screen's result; while it is still 0 no field matches and results are ignored.
     */
    private int clickedTextViewId;

    /**
     * Both listeners are built in initComponent() bound to btnDate and btnTime, so a picked date
     * or time is written straight onto those buttons.
     */
    private OnOrderDateSetListener dateListener;
    private OnOrderTimeSetListener timeListener;
    /**
     * Set by enableComponent(); while false, onClick() ignores every tap.
     */
    private boolean clickEnable = true;

    /**
     * Views must exist in the layout returned by getSingleLayout() before this runs, because
     * initComponent() looks them all up here.
     */
    public SingleOrderManager(OrderInputManager orderTorihikiData) {
        orderInputManager = orderTorihikiData;

        activity = orderTorihikiData.getActivity();
        initComponent();
    }

    /**
     * Clears the remembered expiry index first; the real value is restored from the previous order
     * at the end, after the condition spinner is reset to market.
     */
    public void init() {

        selectedYukoKigen = -1;
        orderNumTextV.setText(orderInputManager.getNum());

        // For an order placed from an existing position the form is locked to closing, and the
        // side is the opposite of the position's side: a BUY position gives SELL with the sell
        // background, anything else gives BUY.
        if (orderInputManager.getFromKbn() == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
            //建玉発注のとき

            if (((GlobalInfo)activity.getApplication()).isAutonetUserFCached()) {
                return;
            }

            shinkiKessaiKbn = FXConstCommon.ShinkiKessaiKbnEnum.KESSAI;
            btnNew.setSelected(false);
            btnPay.setSelected(true);
            btnNew.setEnabled(false);
            btnPay.setEnabled(false);
            btnBuy.setEnabled(false);
            btnSell.setEnabled(false);

            if (orderInputManager.getKessaiBaibaiKbn() == FXConstCommon.BaibaiKbnEnum.BUY) {
                btnBuy.setSelected(false);
                btnSell.setSelected(true);
                orderInputManager.getSingleLayout().setBackgroundResource(R.drawable.order_sell_bg);
                baibaiKbn = FXConstCommon.BaibaiKbnEnum.SELL;
            } else {
                btnBuy.setSelected(true);
                btnSell.setSelected(false);
                orderInputManager.getSingleLayout().setBackgroundResource(R.drawable.order_buy_bg);
                baibaiKbn = FXConstCommon.BaibaiKbnEnum.BUY;
            }
            //建玉の数量を変更させない
            orderNumTextV.setEnabled(false);

        } else {
            //新規約定画面のとき

            TextView tv = (TextView) activity.findViewById(R.id.single_shinkessai_hyphen);
            if (((GlobalInfo)activity.getApplication()).isAutonetUserFCached()) {
                tv.setVisibility(View.VISIBLE);
                btnNew.setVisibility(View.GONE);
                btnPay.setVisibility(View.GONE);

            } else {
                tv.setVisibility(View.GONE);
                btnNew.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.VISIBLE);

                shinkiKessaiKbn = FXConstCommon.ShinkiKessaiKbnEnum.SHINKI;
                onShinkiKessaiChanged();
            }

            //デフォルトは買にする
            baibaiKbn = FXConstCommon.BaibaiKbnEnum.BUY;
            onBaibaiChanged();
            //建玉の数量は変更できる
            orderNumTextV.setEnabled(true);
        }

        shikkoCndSpinner.setSelection(0);
        // Only remembered here; the expiry spinner applies it when initYukokigenSpinner() rebuilds
        // it with a non-market condition.
        selectedYukoKigen = OrderUtil.getYukokigenSelectedIndex(orderInputManager.getPreYukokigen());

    }

    /**
     * Returns false after showing the first error found, in this order: trigger price, limit
     * price, quantity, trail width, expiry date, expiry time. Both missing date and missing time
     * use the same message key.
     */
    public boolean check() {

        int shikkoCndSelectedIndex = shikkoCndSpinner.getSelectedItemPosition();

        // Stop (2) and IFD (3) need a trigger price; limit (1) and IFD (3) need a limit price.
        if (shikkoCndSelectedIndex == 2 || shikkoCndSelectedIndex == 3) {
            if (triggerPriceTv.getText().toString().equals("")) {
                String errorMsg = FXCommonUtil.getShowMessage(activity, "not_input_trigger_price");
                FXCommonUtil.showDialog(null, errorMsg, null, null, activity, null, null);
                return false;
            }
        }

        if (shikkoCndSelectedIndex == 1 || shikkoCndSelectedIndex == 3) {
            if (kakakuTextV.getText().toString().equals("")) {
                String errorMsg = FXCommonUtil.getShowMessage(activity, "not_input_price");
                FXCommonUtil.showDialog(null, errorMsg, null, null, activity, null, null);
                return false;
            }
        }

        if (orderNumTextV.getText().toString().equals("")) {
            String errorMsg = FXCommonUtil.getShowMessage(activity, "not_input_num");
            FXCommonUtil.showDialog(null, errorMsg, null, null, activity, null, null);
            return false;
        }

        //逆指値発注
        if (shikkoCndSelectedIndex == 2) {
            if (btnTrailOn.isSelected()) {
                if (triggerNehabaTextV.getText().toString().equals("")) {
                    String errorMsg = FXCommonUtil.getShowMessage(activity, "not_input_tail_nehaba");
                    FXCommonUtil.showDialog(null, errorMsg, null, null, activity, null, null);
                    return false;
                }
            }
        }

        // Position 3 of the expiry spinner is the time-specified entry that enables the date and
        // time buttons.
        if (yukoKigenSpinner.getSelectedItemPosition() == 3) {
            if (btnDate.getText().toString().equals("")) {
                String errorMsg = FXCommonUtil.getShowMessage(activity, "not_input_date");
                FXCommonUtil.showDialog(null, errorMsg, null, null, activity, null, null);
                return false;
            }

            if (btnTime.getText().toString().equals("")) {
                String errorMsg = FXCommonUtil.getShowMessage(activity, "not_input_date");
                FXCommonUtil.showDialog(null, errorMsg, null, null, activity, null, null);
                return false;
            }
        }

        return true;
    }

    /**
     * Fills a price field from a price tapped elsewhere, but only when the tap's side matches the
     * chosen side: isSellReverse true applies only to SELL, false only to BUY. Market orders
     * ignore it. For limit the value goes to the limit price field, for stop or IFD to the trigger
     * price; for example IFD with SELL and isSellReverse true sets the trigger price.
     */
    public void setKakaku(String kakaku, boolean isSellReverse) {

        int shikkoSelectedIndex = shikkoCndSpinner.getSelectedItemPosition();
        if (shikkoSelectedIndex == 0) {
            return;
        }

        if (isSellReverse) {

            if (baibaiKbn != FXConstCommon.BaibaiKbnEnum.SELL) return;
            if (shikkoSelectedIndex == 1) {
                kakakuTextV.setText(kakaku);
            } else {
                triggerPriceTv.setText(kakaku);
            }

        } else {

            if (baibaiKbn != FXConstCommon.BaibaiKbnEnum.BUY) return;
            if (shikkoSelectedIndex == 1) {
                kakakuTextV.setText(kakaku);
            } else {
                triggerPriceTv.setText(kakaku);
            }
        }
    }

    /**
     * Routes the input screen's result to the field recorded in clickedTextViewId by onClick().
     */
    public void setInputResult(String str) {

        if (clickedTextViewId == R.id.single_num) {
            orderNumTextV.setText(str);

        } else if (clickedTextViewId == R.id.single_kakaku) {
            kakakuTextV.setText(str);

        } else if (clickedTextViewId == R.id.trigger_nehaba) {
            triggerNehabaTextV.setText(str);

        } else if (clickedTextViewId == R.id.single_trigger_price) {
            triggerPriceTv.setText(str);
        }
    }

    public void setNum(String str) {
        orderNumTextV.setText(str);
    }

    /**
     * 注文電文作成
     *
     * @param chumonTorokuData 内部注文登録データ作成
     */
    public void createRequestData(ChumonTorokuData chumonTorokuData, ClientAgentMessage msg) {

        chumonTorokuData.setChumonSyuhoKbn(FXConstCommon.ChumonShuhoKbnEnum.SINGLE);

        int shikkoCndSelectedIndex = shikkoCndSpinner.getSelectedItemPosition();
        // Maps the condition spinner index 0 to 3 to market, limit, stop and IFD limit-or-stop.
        switch (shikkoCndSelectedIndex) {
            case 0:
                chumonTorokuData.setShikkoCnd1(FXConstCommon.ShikkoCndEnum.MARKET_PRICE);
                break;
            case 1:
                chumonTorokuData.setShikkoCnd1(FXConstCommon.ShikkoCndEnum.LIMIT);
                break;
            case 2:
                chumonTorokuData.setShikkoCnd1(FXConstCommon.ShikkoCndEnum.TRIGGLE);
                break;
            case 3:
                chumonTorokuData.setShikkoCnd1(FXConstCommon.ShikkoCndEnum.TRIGGLE_PRICE);
                break;
        }

        //逆指値の場合
        if (shikkoCndSelectedIndex == 2) {
            if (btnTrailOn.isSelected()) {
                chumonTorokuData.setTrailChumonUmuFlg(FXConstCommon.TrailChumonUmuFlgEnum.YES);
                String nehabaKin = triggerNehabaTextV.getText().toString();
                chumonTorokuData.setTrailNehabaKin(nehabaKin);
                msg.setFieldValue("trailDistance", nehabaKin);

            } else {
                //トレイルなしの場合
                chumonTorokuData.setTrailChumonUmuFlg(FXConstCommon.TrailChumonUmuFlgEnum.NO);
            }
            msg.setFieldValue("trailFlg", chumonTorokuData.getTrailChumonUmuFlg().getCode());
        }

        msg.setFieldValue("orderType", chumonTorokuData.getShikkoCnd1().getCode());

        //執行条件に従って、値を設定する
        if (shikkoCndSelectedIndex == 2 || shikkoCndSelectedIndex == 3) {
            String triggerPrice = triggerPriceTv.getText().toString();
            chumonTorokuData.setTriggerKakakuKin1(triggerPrice);
            msg.setFieldValue("triggerPrice", triggerPrice);
        }

        if (shikkoCndSelectedIndex == 1 || shikkoCndSelectedIndex == 3) {
            String chumonKakakuKin = kakakuTextV.getText().toString();
            msg.setFieldValue("orderPrice", chumonKakakuKin);
            chumonTorokuData.setChumonKakakuKin1(chumonKakakuKin);
        }

        chumonTorokuData.setBaibaiKbn1(baibaiKbn);
        msg.setFieldValue("buySellType", baibaiKbn.getCode());

        String orderNumStr = orderNumTextV.getText().toString();
        chumonTorokuData.setChumonNum1(orderNumStr);

        // Order amount is trade unit times quantity, e.g. a unit of 1000 and quantity "5" give
        // "5000"; with no trade unit it stays null and no orderAmount field is sent.
        BigDecimal orderAmount = null;
        BigDecimal tradeUnit = orderInputManager.getTradeUnit();
        if (tradeUnit != null) {
            orderAmount = tradeUnit.multiply(new BigDecimal(orderNumStr));
        }

        chumonTorokuData.setShinkiKessaiKbn1(shinkiKessaiKbn);


        // F-users always send a new-order message with the amount; others send a new order only
        // for SHINKI and otherwise a close order without orderAmount.
        if (((GlobalInfo)activity.getApplication()).isAutonetUserFCached()) {
            msg.getHeader().setMessageTypeId("order/neworder/NewOrderSingle");
            if (orderAmount != null) {
                msg.setFieldValue("orderAmount", orderAmount.toPlainString());
            }

        } else {
            if (shinkiKessaiKbn == FXConstCommon.ShinkiKessaiKbnEnum.SHINKI) {
                msg.getHeader().setMessageTypeId("order/neworder/NewOrderSingle");
                if (orderAmount != null) {
                    msg.setFieldValue("orderAmount", orderAmount.toPlainString());
                }
            } else {
                msg.getHeader().setMessageTypeId("order/close/CloseOrderSingle");
            }
        }

        // Returns null when no expiry applies, in which case no expiry fields are set.
        FXConstCommon.ChumonYukoKigenKbnEnum yukokigen = OrderUtil.getYukoKigen(activity, yukoKigenSpinner);

        if (yukokigen != null) {

            chumonTorokuData.setChumonYukoKigenKbn1(yukokigen);
            msg.setFieldValue("expirationType", yukokigen.getCode());

            if (yukokigen == FXConstCommon.ChumonYukoKigenKbnEnum.SPECIFY_TIME) {
                // 時間指定
                String yukoKigenDate = btnDate.getText().toString();
                chumonTorokuData.setYukoKigenDate1(yukoKigenDate);


                String yukoKigenTime = btnTime.getText().toString();
                chumonTorokuData.setYukoKigenTime1(yukoKigenTime);

                // Separators are stripped for the message, e.g. a time of "12:30" is sent as
                // "1230"; the internal data keeps the displayed text.
                msg.setFieldValue("expirationYmd", yukoKigenDate.replaceAll("/", ""));
                msg.setFieldValue("expirationHm", yukoKigenTime.replaceAll(":", ""));
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Both spinners share this listener, so the parent's id tells them apart.
        final int viewId = parent.getId();
        if (viewId == R.id.single_shikko) {
            onShikkoCndChanged();

        } else if (viewId == R.id.single_yukokigen) {

            //時間指定のボタンを変更
            int selectedItemPosition = yukoKigenSpinner.getSelectedItemPosition();
            // Leaving the time-specified entry disables and clears the date and time buttons so
            // stale values are not sent.
            if (selectedItemPosition == 3) {
                btnDate.setEnabled(true);
                btnTime.setEnabled(true);

            } else {
                btnDate.setEnabled(false);
                btnTime.setEnabled(false);
                btnDate.setText("");
                btnTime.setText("");
            }
            // While the condition is market, the expiry is forced to the first entry; skipping the
            // record then keeps the user's earlier choice for when a priced condition is selected
            // again. The initial -1 also counts as not market.
            if (selectedShikkoCnd != 0) {
                selectedYukoKigen = selectedItemPosition;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Enables the fields each condition uses and clears those it does not, then rebuilds the
     * expiry spinner when its list or enabled state must change; selectedShikkoCnd still holds the
     * previous condition until the last line.
     */
    private void onShikkoCndChanged() {

        int shikkoCndSelectedIndex = shikkoCndSpinner.getSelectedItemPosition();

        if (shikkoCndSelectedIndex == 0) { // 成行
            triggerPriceTv.setEnabled(false);
            triggerPriceTv.setText("");
            kakakuTextV.setText("");
            kakakuTextV.setEnabled(false);
        } else if (shikkoCndSelectedIndex == 1) { // 指値
            triggerPriceTv.setEnabled(false);
            triggerPriceTv.setText("");
            kakakuTextV.setEnabled(true);
        } else if (shikkoCndSelectedIndex == 2) {
            // 逆指値
            triggerPriceTv.setEnabled(true);
            kakakuTextV.setText("");
            kakakuTextV.setEnabled(false);
        } else { //IFD指値or逆指値
            triggerPriceTv.setEnabled(true);
            kakakuTextV.setEnabled(true);
        }

        //執行条件が「成行」の場合、有効期限を先頭に戻して選択不可にする
        if (shikkoCndSelectedIndex == 0) {
            initYukokigenSpinner(false);

        } else if(shikkoCndSelectedIndex == 3){

            //「IFD指値or逆指値」の場合、有効期限の選択項目を変更する
            initYukokigenSpinner(true);

        } else if (selectedShikkoCnd == 3) {
            //前回の選択が「IFD指値or逆指値」の場合、有効期限の選択項目を変更する
            initYukokigenSpinner(true);

        } else {

            if (!yukoKigenSpinner.isEnabled()) {
                initYukokigenSpinner(true);
            }
        }

        initTrailInfo();
        // Recorded last because the branch above compares against the previous condition.
        selectedShikkoCnd = shikkoCndSelectedIndex;
    }

    /**
     * Replaces the expiry spinner's adapter with the list for the current condition, selects the
     * remembered index when active or the first entry otherwise, and sets the enabled state.
     */
    private void initYukokigenSpinner(final boolean actived) {

        //スピナー表示を選択可能状態、不可状態変更する
        Resources res = activity.getResources();
        String[] yukoKigen = res.getStringArray(R.array.array_yukokigen);

        int selectedItemPosition = shikkoCndSpinner.getSelectedItemPosition();

        if (selectedItemPosition == 3) {
            yukoKigen = res.getStringArray(R.array.array_yukokigen_trigger_price);
        }

        ArrayAdapter<String> yukokigenAdapter = new ArrayAdapter<String>(activity,
                R.layout.layout_spinner_center_gravity, yukoKigen);
        yukokigenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yukoKigenSpinner.setAdapter(yukokigenAdapter);
        if (actived) {

            // IFD's list has fewer entries, so a remembered index of 2 or more falls back to 0;
            // e.g. time-specified (3) chosen under limit becomes 0 after switching to IFD.
            if (selectedItemPosition == 3 && selectedYukoKigen >= 2) {
                //「IFD指値or逆指値」用の選択肢に無いインデックスは先頭に戻す
                selectedYukoKigen = 0;
            }
            yukoKigenSpinner.setSelection(selectedYukoKigen);
        } else {
            yukoKigenSpinner.setSelection(0);
        }
        // The enabled state is posted to the spinner's message queue, so it is applied after this
        // call returns rather than immediately.
        yukoKigenSpinner.post(new Runnable() {
            @Override
            public void run() {
                yukoKigenSpinner.setEnabled(actived);
            }
        });
    }

    /**
     * Trail buttons are usable only for stop orders, where the form starts with trailing off; in
     * every case the trail width is cleared.
     */
    private void initTrailInfo() {
        //逆指値以外である場合
        if (shikkoCndSpinner.getSelectedItemPosition() != 2) {

            //無条件トレイルボタンを選択不可に
            btnTrailOn.setEnabled(false);
            btnTrailOff.setEnabled(false);

            //無条件トレイルボタンを非選択状態に
            btnTrailOn.setSelected(false);
            btnTrailOff.setSelected(false);

            //値幅を非活動化
            triggerNehabaTextV.setEnabled(false);

        } else {

            //無条件トレイルボタンを選択可能に
            btnTrailOn.setEnabled(true);
            btnTrailOff.setEnabled(true);

            // 無条件トレイルボタンを初期化
            onTrailChanged(false);
        }

        //値幅をクリア
        triggerNehabaTextV.setText("");
    }

    /**
     * Selecting trailing on enables the width field; selecting off clears and disables it, so no
     * stale width is sent.
     */
    private void onTrailChanged(boolean isYes) {
        if (isYes) {
            //無条件トレイルボタンを選択状態に
            btnTrailOn.setSelected(true);
            btnTrailOff.setSelected(false);

            //値幅を活動化
            triggerNehabaTextV.setEnabled(true);

        } else {
            //無条件トレイルボタンを非選択状態に
            btnTrailOn.setSelected(false);
            btnTrailOff.setSelected(true);

            //値幅を非活動化
            triggerNehabaTextV.setText("");
            triggerNehabaTextV.setEnabled(false);
        }
    }

    /**
     * Only updates button highlight; the flag must be set by the caller first.
     */
    private void onShinkiKessaiChanged() {

        if (shinkiKessaiKbn == FXConstCommon.ShinkiKessaiKbnEnum.SHINKI) {
            btnNew.setSelected(true);
            btnPay.setSelected(false);
        } else {
            btnNew.setSelected(false);
            btnPay.setSelected(true);
        }
    }

    /**
     * Highlights the chosen side and swaps the form background to the buy or sell drawable.
     */
    private void onBaibaiChanged() {
        if (baibaiKbn == FXConstCommon.BaibaiKbnEnum.BUY) {
            btnBuy.setSelected(true);
            btnSell.setSelected(false);
            orderInputManager.getSingleLayout().setBackgroundResource(R.drawable.order_buy_bg);
        } else {
            btnBuy.setSelected(false);
            btnSell.setSelected(true);
            orderInputManager.getSingleLayout().setBackgroundResource(R.drawable.order_sell_bg);
        }
    }

    /**
     * Side and new/close taps update the flags; value-field taps record which field was tapped and
     * open the shared input screen with its current text.
     */
    @Override
    public void onClick(View v) {

        //クリック無効の場合は何もしない
        if(!clickEnable) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_single_new) {
            shinkiKessaiKbn = FXConstCommon.ShinkiKessaiKbnEnum.SHINKI;
            onShinkiKessaiChanged();
        } else if (id == R.id.btn_single_pay) {
            shinkiKessaiKbn = FXConstCommon.ShinkiKessaiKbnEnum.KESSAI;
            onShinkiKessaiChanged();
        } else if (id == R.id.btn_single_buy) {
            baibaiKbn = FXConstCommon.BaibaiKbnEnum.BUY;
            onBaibaiChanged();
        } else if (id == R.id.btn_single_sell) {
            baibaiKbn = FXConstCommon.BaibaiKbnEnum.SELL;
            onBaibaiChanged();
        } else if (id == R.id.btn_trail_on) {
            onTrailChanged(true);
        } else if (id == R.id.btn_trail_off) {
            onTrailChanged(false);
        } else if (id == R.id.single_trigger_price) {

            //トリガー価格のタッチ
            clickedTextViewId = R.id.single_trigger_price;
            // The trigger price input always receives whether the side is SELL.
            orderInputManager.startInputScreen(FXConstCommon.InputScreenKbnEnum.KAKAKU,
                    triggerPriceTv.getText().toString(),
                    baibaiKbn == FXConstCommon.BaibaiKbnEnum.SELL, false);

        } else if (id == R.id.single_kakaku) {

            //価格のタッチ
            clickedTextViewId = R.id.single_kakaku;

            // Only a limit price passes the side to the input screen; for IFD the side argument is
            // null.
            if (shikkoCndSpinner.getSelectedItemPosition() == 1) {
                //「指値」の場合、売買区分を渡す
                orderInputManager.startInputScreen(FXConstCommon.InputScreenKbnEnum.KAKAKU,
                        kakakuTextV.getText().toString(),
                        baibaiKbn == FXConstCommon.BaibaiKbnEnum.SELL, false);
            } else {
                //それ以外の場合、売買区分を渡さない
                orderInputManager.startInputScreen(FXConstCommon.InputScreenKbnEnum.KAKAKU,
                        kakakuTextV.getText().toString(),
                        null, false);
            }

        } else if (id == R.id.trigger_nehaba) {

            clickedTextViewId = R.id.trigger_nehaba;
            //数値のタッチ、共通入力を行う
            orderInputManager.startInputScreen(FXConstCommon.InputScreenKbnEnum.TRAIL_NEHABA,
                    triggerNehabaTextV.getText().toString(), null, false);

        } else if (id == R.id.single_num) {

            clickedTextViewId = R.id.single_num;
            //数値のタッチ、共通入力を行う
            orderInputManager.startInputScreen(FXConstCommon.InputScreenKbnEnum.NUM,
                    orderNumTextV.getText().toString(), null, false);

        } else if (id == R.id.btn_single_date) {

            //日付選択
            OrderUtil.showDatePickerDialog(activity, dateListener, btnDate.getText().toString());

        } else if (id == R.id.btn_single_time) {

            //時間選択
            OrderUtil.showTimePickerDialog(activity, timeListener, btnTime.getText().toString());
        }
    }

    /**
     * コンポーネント状態変更
     *
     * @param actived 活動化する、true　非活動化、false
     */
    public void enableComponent(boolean actived) {

        // Restoring with true re-enables only the controls the current state allows, so locked
        // position-close buttons and unused fields stay disabled.
        clickEnable = actived;

        //新規/決済選択ボタンを変更
        if(btnNew.getVisibility() == View.VISIBLE && orderInputManager.getFromKbn() != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU
                && !((GlobalInfo)activity.getApplication()).isAutonetUserFCached()){
            btnNew.setEnabled(actived);
            btnPay.setEnabled(actived);
        }

        //買/売選択ボタンを変更
        if(btnBuy.getVisibility() == View.VISIBLE && orderInputManager.getFromKbn() != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU){
            btnBuy.setEnabled(actived);
            btnSell.setEnabled(actived);
        }

        //執行条件を変更
        shikkoCndSpinner.setEnabled(actived);

        //トリガー価格スイッチを変更
        if(selectedShikkoCnd == 2 || selectedShikkoCnd == 3){
            triggerPriceTv.setEnabled(actived);
        }

        //価格スイッチを変更
        if(selectedShikkoCnd == 1 || selectedShikkoCnd == 3){
            kakakuTextV.setEnabled(actived);
        }

        //数量スイッチを変更
        if(orderInputManager.getFromKbn() != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
            orderNumTextV.setEnabled(actived);
        }

        //トレイル注文有無を変更
        if(selectedShikkoCnd == 2){
            btnTrailOn.setEnabled(actived);
            btnTrailOff.setEnabled(actived);
            // Width field follows only when trailing is on; with trailing off it stays disabled.
            if(btnTrailOn.isSelected()) {
                //値幅スイッチを変更
                triggerNehabaTextV.setEnabled(actived);
            }
        }

        //有効期限を変更
        if(selectedShikkoCnd != 0) {
            yukoKigenSpinner.setEnabled(actived);
        }

        //有効期限時間指定スイッチを変更
        if((selectedShikkoCnd == 1 || selectedShikkoCnd == 2) && yukoKigenSpinner.getSelectedItemPosition() == 3){
            btnDate.setEnabled(actived);
            btnTime.setEnabled(actived);
        }
    }

    /**
     * Looks up every view in the single-order layout and registers this object as click and
     * selection listener; both spinners start with their normal lists.
     */
    private void initComponent() {

        Resources res = activity.getResources();
        LinearLayout singleLayout = orderInputManager.getSingleLayout();
        btnNew = (Button) singleLayout.findViewById(R.id.btn_single_new);
        btnNew.setOnClickListener(this);
        btnPay = (Button) singleLayout.findViewById(R.id.btn_single_pay);
        btnPay.setOnClickListener(this);
        btnBuy = (Button) singleLayout.findViewById(R.id.btn_single_buy);
        btnBuy.setOnClickListener(this);
        btnSell = (Button) singleLayout.findViewById(R.id.btn_single_sell);
        btnSell.setOnClickListener(this);
        shikkoCndSpinner = (Spinner) singleLayout.findViewById(R.id.single_shikko);

        String[] shikkocnd = res.getStringArray(R.array.array_single_shikkocnd);
        ArrayAdapter<String> shikkoCndAdapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_center_gravity, shikkocnd);
        shikkoCndAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shikkoCndSpinner.setAdapter(shikkoCndAdapter);
        shikkoCndSpinner.setOnItemSelectedListener(this);

        yukoKigenSpinner = (Spinner) singleLayout.findViewById(R.id.single_yukokigen);

        String[] yukoKigen = res.getStringArray(R.array.array_yukokigen);
        ArrayAdapter<String> yukokigenAdapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_center_gravity, yukoKigen);
        yukokigenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        yukoKigenSpinner.setAdapter(yukokigenAdapter);
        yukoKigenSpinner.setOnItemSelectedListener(this);

        btnDate = (Button) singleLayout.findViewById(R.id.btn_single_date);
        btnDate.setOnClickListener(this);
        btnTime = (Button) singleLayout.findViewById(R.id.btn_single_time);
        btnTime.setOnClickListener(this);
        triggerPriceTv = (AutoShrinkTextView) singleLayout.findViewById(R.id.single_trigger_price);
        triggerPriceTv.setOnClickListener(this);
        btnTrailOn = (Button) singleLayout.findViewById(R.id.btn_trail_on);
        btnTrailOn.setOnClickListener(this);
        btnTrailOff = (Button) singleLayout.findViewById(R.id.btn_trail_off);
        btnTrailOff.setOnClickListener(this);
        triggerNehabaTextV = (AutoShrinkTextView) singleLayout.findViewById(R.id.trigger_nehaba);
        triggerNehabaTextV.setOnClickListener(this);
        kakakuTextV = (AutoShrinkTextView) singleLayout.findViewById(R.id.single_kakaku);
        kakakuTextV.setOnClickListener(this);
        orderNumTextV = (AutoShrinkTextView) singleLayout.findViewById(R.id.single_num);
        orderNumTextV.setOnClickListener(this);

        dateListener = new OnOrderDateSetListener(btnDate);
        timeListener = new OnOrderTimeSetListener(btnTime);

    }

    public FXConstCommon.BaibaiKbnEnum getBaibaiKbn() {
        return baibaiKbn;
    }

    /**
     * Reads the quantity straight from its field, so it reflects edits made through
     * setInputResult() or setNum().
     */
    public String getNum() {
        return orderNumTextV.getText().toString();
    }

    public FXConstCommon.ShinkiKessaiKbnEnum getShinkiKessaiKbn() {
        return shinkiKessaiKbn;
    }
}
