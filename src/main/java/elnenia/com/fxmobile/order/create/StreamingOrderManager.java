/*
 * Runs the streaming order panel: two toggle buttons choose a new order or a closing order, and a
 * quantity field opens the shared input screen. init sets the starting state from two things:
 * whether the screen came from a position (FROM_TATEGYOKU) and whether the user is an autonet
 * user. setKakaku must run before createRequestData, because it supplies the price and the
 * buy/sell side that are written into the request. check validates the quantity, createRequestData
 * fills ChumonTorokuData and ClientAgentMessage, and enableComponent locks or unlocks the panel
 * through the clickEnable flag.
 */
package elnenia.com.fxmobile.order.create;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.AutoShrinkTextView;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.order.common.ChumonTorokuData;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgentMessage;

/**
 * ストリーミング発注管理.
 */
public class StreamingOrderManager implements View.OnClickListener {

    /**
     * Owning manager; it supplies the activity, the streaming layout, the default quantity, the
     * from-kbn, the trade unit, and the input screen.
     */
    private final OrderInputManager orderInputManager;
    private final Activity activity;

    private final Button btnNew;
    private final Button btnPay;
    private final AutoShrinkTextView orderNum;

    /**
     * Price string, null until setKakaku runs; createRequestData copies it unchanged into both the
     * data object and the message.
     */
    private String kakaku;

    /**
     * Buy/sell side, null until setKakaku; createRequestData calls getCode on it, so setKakaku
     * must come first.
     */
    private FXConstCommon.BaibaiKbnEnum baibaiKbn;

    /**
     * Gate checked at the top of onClick; it is changed only by enableComponent.
     */
    private boolean clickEnable = true;

    /**
     * The streaming layout must contain the three ids looked up here; this instance is the click
     * listener for all three views.
     */
    public StreamingOrderManager(OrderInputManager orderInputManager) {
        this.orderInputManager = orderInputManager;
        activity = orderInputManager.getActivity();
        LinearLayout streamingLayout = orderInputManager.getStreamingLayout();
        btnNew = streamingLayout.findViewById(R.id.btn_stream_new);
        btnNew.setOnClickListener(this);
        btnPay = streamingLayout.findViewById(R.id.btn_stream_pay);
        btnPay.setOnClickListener(this);
        orderNum = streamingLayout.findViewById(R.id.stream_num);
        orderNum.setOnClickListener(this);
    }

    /**
     * Shows the owner's quantity, then sets selection, enabling and visibility; an autonet user
     * coming from a position gets only the quantity text.
     */
    public void init() {
        orderNum.setText(orderInputManager.getNum());

        GlobalInfo gi = (GlobalInfo) activity.getApplication();
        // 建玉からの場合
        if (orderInputManager.getFromKbn() == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
            // autonet/FXONE自動両建ユーザの場合、何もしない
            if (gi.isAutonetUserFCached()) {
                // Returning here leaves the buttons in their layout defaults, with no selection or
                // enabling change.
                return;
            }

            // autonet/FXONE自動両建ユーザ以外、初期表示時「支払」選択となる
            btnNew.setSelected(false);
            // The panel is fixed on "pay" and disabled, so a position can only be closed;
            // enableComponent keeps these disabled later too.
            btnPay.setSelected(true);

            btnNew.setEnabled(false);
            btnPay.setEnabled(false);
            orderNum.setEnabled(false);

            // The background is the opposite of the close-side value: BUY gives the sell
            // background, and anything else gives the buy background.
            if (orderInputManager.getKessaiBaibaiKbn() == FXConstCommon.BaibaiKbnEnum.BUY) {
                orderInputManager.getStreamingLayout().setBackgroundResource(R.drawable.order_sell_bg);
            } else {
                orderInputManager.getStreamingLayout().setBackgroundResource(R.drawable.order_buy_bg);
            }
        } else {
            // Looked up from the whole activity, not from the streaming layout.
            TextView stream_shinkessai_hyphen = activity.findViewById(R.id.streaming_shinkessai_hyphen);
            // autonet/FXONE自動両建ユーザの場合
            if (gi.isAutonetUserFCached()) {
                // The hyphen replaces both buttons; because the buttons are GONE,
                // enableComponent's visibility test skips them.
                stream_shinkessai_hyphen.setVisibility(View.VISIBLE);
                btnNew.setVisibility(View.GONE);
                btnPay.setVisibility(View.GONE);
            } else {
                stream_shinkessai_hyphen.setVisibility(View.GONE);
                btnNew.setVisibility(View.VISIBLE);
                btnPay.setVisibility(View.VISIBLE);
                btnNew.setSelected(true);
                btnPay.setSelected(false);
            }
            // The quantity is editable on every path except from a position.
            orderNum.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        // While disabled, every click is ignored, including the quantity field.
        if (!clickEnable) {
            return;
        }

        int id = v.getId();
        if (id == R.id.stream_num) {
            // The current text is passed as the starting value; setInputResult is the setter that
            // writes a quantity back into this field.
            orderInputManager.startInputScreen(FXConstCommon.InputScreenKbnEnum.NUM, orderNum.getText().toString(), null, false);
        } else if (id == R.id.btn_stream_new) {
            // The two branches keep exactly one button selected, which getShinkiKessaiKbn and
            // createRequestData rely on.
            btnNew.setSelected(true);
            btnPay.setSelected(false);
        } else if (id == R.id.btn_stream_pay) {
            btnNew.setSelected(false);
            btnPay.setSelected(true);
        }
    }

    public void setInputResult(String stream) {
        orderNum.setText(stream);
    }

    /**
     * Only the empty string fails; text such as "0" passes and later reaches new BigDecimal.
     */
    public boolean check() {
        // 数量の未入力チェック
        if (orderNum.getText().toString().equals("")) {
            FXCommonUtil
                    .showDialog(null, FXCommonUtil.getShowMessage(activity, "not_input_num"), null, null, activity, null,
                            null);
            return false;
        }

        return true;
    }

    /**
     * true gives SELL and false gives BUY; the price is stored as given.
     */
    public void setKakaku(String kakaku, boolean isdefaultkessai) {
        this.kakaku = kakaku;
        if (isdefaultkessai) {
            baibaiKbn = FXConstCommon.BaibaiKbnEnum.SELL;
        } else {
            baibaiKbn = FXConstCommon.BaibaiKbnEnum.BUY;
        }
    }

    /**
     * Fills a single-leg IOC order valid for today. Example: trade unit 1000 and quantity "3" give
     * orderAmount "3000". Non-numeric quantity text makes new BigDecimal throw
     * NumberFormatException.
     */
    public void createRequestData(ChumonTorokuData data, ClientAgentMessage clientAgentMessage) {
        data.setChumonSyuhoKbn(FXConstCommon.ChumonShuhoKbnEnum.SINGLE);

        data.setShikkoCnd1(FXConstCommon.ShikkoCndEnum.IOC);
        data.setBaibaiKbn1(this.baibaiKbn);
        clientAgentMessage.setFieldValue("buySellType", this.baibaiKbn.getCode());

        data.setChumonKakakuKin1(this.kakaku);
        clientAgentMessage.setFieldValue("orderPrice", this.kakaku);

        data.setChumonYukoKigenKbn1(FXConstCommon.ChumonYukoKigenKbnEnum.TODAY);

        String num = orderNum.getText().toString();
        data.setChumonNum1(num);

        // decNum stays null when the owner has no trade unit, and then no orderAmount field is
        // sent.
        BigDecimal decNum = null;
        BigDecimal tradeUnit = orderInputManager.getTradeUnit();
        if (tradeUnit != null) {
            decNum = tradeUnit.multiply(new BigDecimal(num));
        }

        // Autonet users always send a new-order message with an amount, and no ShinkiKessaiKbn is
        // set on the data.
        GlobalInfo gi = (GlobalInfo) activity.getApplication();
        // autonet/FXONE自動両建ユーザの場合
        if (gi.isAutonetUserFCached()) {
            clientAgentMessage.getHeader()
                    .setMessageTypeId("order/neworder/NewOrderStreaming");
            // 金額予定額を設定
            if (decNum != null) {
                clientAgentMessage.setFieldValue("orderAmount", decNum.toPlainString());
            }
            return;
        }

        // Otherwise the selected button decides: new sends orderAmount, and close sends only the
        // close message type, with no amount.
        if (btnNew.isSelected()) {
            data.setShinkiKessaiKbn1(FXConstCommon.ShinkiKessaiKbnEnum.SHINKI);
            clientAgentMessage.getHeader()
                    .setMessageTypeId("order/neworder/NewOrderStreaming");
            // 金額予定額を設定
            if (decNum != null) {
                clientAgentMessage.setFieldValue("orderAmount", decNum.toPlainString());
            }
        } else {
            data.setShinkiKessaiKbn1(FXConstCommon.ShinkiKessaiKbnEnum.KESSAI);
            clientAgentMessage.getHeader().setMessageTypeId("order/close/CloseOrderStreaming");
        }
    }

    /**
     * Stores the click gate, then toggles only the views the current mode allows.
     */
    public void enableComponent(boolean enabled) {
        this.clickEnable = enabled;

        // 「新規」「支払」ボタンのクリック可能・不可能設定。
        // 建玉からの発注画面以外、且つ、autonet/FXONE自動両建ユーザ以外の場合,変更可とする
        if (btnNew.getVisibility() == View.VISIBLE && orderInputManager.getFromKbn() != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU
                && !((GlobalInfo) activity.getApplication()).isAutonetUserFCached()) {
            btnNew.setEnabled(enabled);
            btnPay.setEnabled(enabled);
        }

        //数量のクリック可能・不可能設定
        //建玉からの場合クリックさせない
        if (orderInputManager.getFromKbn() != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
            orderNum.setEnabled(enabled);
        }
    }

    /**
     * Null until setKakaku has been called.
     */
    public FXConstCommon.BaibaiKbnEnum getBaibaiKbn() {
        return baibaiKbn;
    }

    public String getNum() {
        return orderNum.getText().toString();
    }

    /**
     * Returns null for autonet users; otherwise it uses the same selection rule as
     * createRequestData.
     */
    public FXConstCommon.ShinkiKessaiKbnEnum getShinkiKessaiKbn() {
        GlobalInfo gi = (GlobalInfo) activity.getApplication();
        // autonet/FXONE自動両建ユーザの場合
        if (gi.isAutonetUserFCached()) {
            return null;
        }

        if (btnNew.isSelected()) {
            return FXConstCommon.ShinkiKessaiKbnEnum.SHINKI;
        } else {
            return FXConstCommon.ShinkiKessaiKbnEnum.KESSAI;
        }
    }
}
