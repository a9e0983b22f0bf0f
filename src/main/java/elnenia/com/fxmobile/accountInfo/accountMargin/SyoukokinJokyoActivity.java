/*
 * Shows the account's margin figures as a list of name/value rows, fetched from the server with
 * the "reference/GetAccountMargin" request. Each resume, and each tap on the update button, goes
 * through loadData. loadData locks input, shows the progress overlay and sends the request 550 ms
 * later. onReply turns the reply fields into DetailInfo rows, and the reply, cancel, error and
 * timeout callbacks all unlock the screen. kouzaRequest and canAction are the state shared between
 * these steps. Loading and pausing run only when hasEnoughMem is true, matching onCreate, which
 * sets up the views only in that case.
 */
package elnenia.com.fxmobile.accountInfo.accountMargin;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.AccountCommon;
import elnenia.com.fxmobile.accountInfo.DetailInfo;
import elnenia.com.fxmobile.accountInfo.DetailInfoAdapter;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

public class SyoukokinJokyoActivity extends ModalBaseActivity implements AsyncReplyHandler, View.OnClickListener
{
    /**
     * Set false in loadData and back to true in releaseControl; while false, onClick ignores every
     * view except the back button.
     */
    private boolean canAction = true;
    private ImageButton btnUpdate;
    private LinearLayout progressBar;
    private DetailInfoAdapter kouzaListAdapter;
    private final List<DetailInfo> kouzaInfo = new ArrayList<>();

    /**
     * The pending margin request, or null when none is outstanding; onReply ignores any reply that
     * arrives while this is null, so clearing it also drops a late reply.
     */
    private AsyncRequestOperation kouzaRequest;//口座情報api

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Views are inflated only here, so btnUpdate and progressBar stay null otherwise;
        // reRequest and onPause check the same flag before touching them.
        if (hasEnoughMem)
        {
            setContentView(R.layout.layout_shoukokin_jokyo);
            initComponent();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloads on every return to the screen, including the first display right after onCreate.
        reRequest();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (hasEnoughMem)
        {
            // Cancelling clears kouzaRequest, so a reply after the pause is ignored; input stays
            // locked until the next load started from onResume finishes.
            cancelRequest();
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void reRequest()
    {
        if (hasEnoughMem)
        {
            loadData();
        }
    }

    private void cancelRequest()
    {
        // Does nothing when no request is pending; otherwise it cancels the request and clears the
        // field so onReply will not process its reply.
        if (kouzaRequest != null)
        {
            kouzaRequest.cancel();
            kouzaRequest = null;
        }
    }

    private void loadData()
    {
        //lock control
        canAction = false;
        // Input stays locked until releaseControl runs, either from onReply or through reset in
        // the cancel, error and timeout callbacks.
        btnUpdate.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        // Drops any earlier request so that only the newest one's reply passes the check in
        // onReply.
        cancelRequest();//キャンセル前の処理

        //エラーメッセージのクリア
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        //API実行
        Handler handle = new Handler();
        // The send is posted to a Handler on the current thread with a 550 ms delay; kouzaRequest
        // is assigned only when the Runnable runs.
        handle.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                requestAccountMargin();
            }
        }, 550L);
    }

    private void requestAccountMargin()
    {
        ClientAgent cleintAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        ClientAgentMessage msg = new MappedMessage();
        msg.getHeader().setMessageTypeId("reference/GetAccountMargin");
        // Results come back to this activity through onReply, onCanceled, onError or onTimeout; no
        // user data is attached.
        kouzaRequest = cleintAgent.asyncRequest(msg, this, null);
    }

    @Override
    public void onClick(final View v)
    {
        // Back still works during a load. The progress overlay is also registered with this
        // listener but has no case below, so taps on it do nothing.
        if (!canAction && v.getId() != R.id.btn_back) return;
        switch(v.getId())
        {
            case R.id.btn_back://戻るボタン押下時処理
                finish();
                break;
            case R.id.button_update:
                loadData();
                break;
        }
    }

    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object userData) {
        final String requestMID = reply.getHeader().getMessageTypeId();
        // Accepts only a reply to the pending margin request; clearing kouzaRequest first marks it
        // as handled.
        if (kouzaRequest != null && StringUtil.equals(requestMID, "reference/GetAccountMargin")) {
            kouzaRequest = null;
            //業務エラー、システムエラー有無を判断
            FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(this, reply, null);

            // On HAS_ERR the rows already shown are left unchanged, but input is still released
            // below.
            if (result != FXConstCommon.ReplyResultEnum.HAS_ERR)
            {
                // Rows are collected here and copied into kouzaInfo only after every row is built.
                final List<DetailInfo> tempList = new ArrayList<>();
                DetailInfo di;
                /*純資産維持率*/
                di = new DetailInfo();
                di.setName(getString(R.string.net_asset_ratio));
                String netAssetRatio = (String)reply.getFieldValue("netAssetRatio");
                BigDecimal positionRequiredMargin;
                // A value that cannot be parsed is shown exactly as received, with the default
                // colour; a value equal to zero shows a hyphen instead.
                if ((positionRequiredMargin = FXCommonUtil.getBigDecimalFromString(netAssetRatio)) != null) {
                    if (BigDecimal.ZERO.compareTo(positionRequiredMargin) == 0) {
                        di.setValue(getString(R.string.hyphen));
                    } else {
                        // Multiplying by 100 and keeping the original number of decimals: "0.1234"
                        // has scale 4, times 100 gives 12.3400, and setScale(2, HALF_UP) gives
                        // 12.34, shown as "12.34%". The colour is taken from the number without
                        // the "%".
                        int scale = positionRequiredMargin.scale();
                        positionRequiredMargin = positionRequiredMargin.multiply(BigDecimal.valueOf(100));
                        positionRequiredMargin = positionRequiredMargin.setScale(scale-2, RoundingMode.HALF_UP);
                        String netAssetRatioStr = positionRequiredMargin.toPlainString();
                        netAssetRatio = FXCommonUtil.getDoubleDisplayString(netAssetRatioStr) + "%";
                        di.setValue(netAssetRatio);
                        di.setValueColor(getColor(netAssetRatioStr));
                    }
                } else {
                    di.setValue(netAssetRatio);
                }
                tempList.add(di);

                /*受入証拠金*/
                di = new DetailInfo();
                di.setName(getString(R.string.received_margin));
                String receivedMargin = (String)reply.getFieldValue("receivedMargin");
                // This and the following amount rows share one pattern: the raw field is formatted
                // as an integer for display and coloured red when it parses to a negative number,
                // white otherwise.
                String receivedMarginV = FXCommonUtil.getIntegerDisplayString(receivedMargin);
                di.setValue(receivedMarginV);
                di.setValueColor(getColor(receivedMargin));
                tempList.add(di);

                /*有効証拠金*/
                di = new DetailInfo();
                di.setName(getString(R.string.effective_margin));
                String effectiveMargin = (String)reply.getFieldValue("effectiveMargin");
                String effectiveMarginV = FXCommonUtil.getIntegerDisplayString(effectiveMargin);
                di.setValue(effectiveMarginV);
                di.setValueColor(getColor(effectiveMargin));
                tempList.add(di);

                /*証拠金余力*/
                di = new DetailInfo();
                di.setName(getString(R.string.margin_buying_power));
                String marginBuyingPower = (String)reply.getFieldValue("marginBuyingPower");
                String marginBuyingPowerV = FXCommonUtil.getIntegerDisplayString(marginBuyingPower);
                di.setValue(marginBuyingPowerV);
                di.setValueColor(getColor(marginBuyingPower));
                tempList.add(di);

                /*建玉必要証拠金*/
                di = new DetailInfo();
                di.setName(getString(R.string.position_required_margin));
                String positionRequiredMargin1 = (String)reply.getFieldValue("positionRequiredMargin");
                String positionRequiredMarginV = FXCommonUtil.getIntegerDisplayString(positionRequiredMargin1);
                di.setValue(positionRequiredMarginV);
                di.setValueColor(getColor(positionRequiredMargin1));
                tempList.add(di);

                /*注文必要証拠金*/
                di = new DetailInfo();
                di.setName(getString(R.string.ordering_required_margin));
                String orderingRequiredMargin = (String)reply.getFieldValue("orderingRequiredMargin");
                String orderingRequiredMarginV = FXCommonUtil.getIntegerDisplayString(orderingRequiredMargin);
                di.setValue(orderingRequiredMarginV);
                di.setValueColor(getColor(orderingRequiredMargin));
                tempList.add(di);

                /*未決済損益額*/
                di = new DetailInfo();
                di.setName(getString(R.string.unsettled_pl));
                String unsettledPL = (String)reply.getFieldValue("unsettledPL");
                String unsettledPLV = FXCommonUtil.getIntegerDisplayString(unsettledPL);
                di.setValue(unsettledPLV);
                di.setValueColor(getColor(unsettledPL));
                tempList.add(di);

                /*未決済スワップ*/
                di = new DetailInfo();
                di.setName(getString(R.string.unsettled_swap));
                String unsettledSwap = (String)reply.getFieldValue("unsettledSwap");
                String unsettledSwapV = FXCommonUtil.getIntegerDisplayString(unsettledSwap);
                di.setValue(unsettledSwapV);
                di.setValueColor(getColor(unsettledSwap));
                tempList.add(di);

                /*ＰＬ含み資金実現額*/
                di = new DetailInfo();
                di.setName(getString(R.string.pl_unrealized_cashflow_value));
                String unrealizedCashFlowValue = (String)reply.getFieldValue("plUnrealizedCashflowValue");
                String unrealizedCashFlowValueV = FXCommonUtil.getIntegerDisplayString(unrealizedCashFlowValue);
                di.setValue(unrealizedCashFlowValueV);
                di.setValueColor(getColor(unrealizedCashFlowValue));
                tempList.add(di);

                /*建玉分委託損料(今週)*/
                di = new DetailInfo();
                di.setName(getString(R.string.unrealized_commission));
                String unrealizedCommission = (String)reply.getFieldValue("unrealizedCommission");
                BigDecimal unrealizedCommissionNew = FXCommonUtil.getBigDecimalFromString(unrealizedCommission);
                if (unrealizedCommissionNew != null) {
                    // The sign is dropped for display, so a parsed value is shown as non-negative
                    // and getColor then returns white; an unparseable value is passed on
                    // unchanged.
                    unrealizedCommission = unrealizedCommissionNew.abs().toPlainString();
                }
                di.setValue(FXCommonUtil.getIntegerDisplayString(unrealizedCommission));
                di.setValueColor(getColor(unrealizedCommission));
                tempList.add(di);

                /*証拠金過不足(前日)*/
                di = new DetailInfo();
                di.setName(getString(R.string.previous_addtional_margin));
                String previousAddtionalMargin = (String)reply.getFieldValue("previousAddtionalMargin");
                String previousAddtionalMarginV = FXCommonUtil.getIntegerDisplayString(previousAddtionalMargin);
                di.setValue(previousAddtionalMarginV);
                di.setValueColor(getColor(previousAddtionalMargin));
                tempList.add(di);

                /*保留預り金（口座開設前）*/
                di = new DetailInfo();
                di.setName(getString(R.string.reserved_deposit));
                String reservedDeposit = (String)reply.getFieldValue("reservedDeposit");
                String reservedDepositV = FXCommonUtil.getIntegerDisplayString(reservedDeposit);
                di.setValue(reservedDepositV);
                di.setValueColor(getColor(reservedDeposit));
                tempList.add(di);

                /*出金限度額１日*/
                di = new DetailInfo();
                di.setName(getString(R.string.withdrawal_limit));
                String withdrawalLimit = (String)reply.getFieldValue("withdrawalLimit");
                String withdrawalLimitV = FXCommonUtil.getIntegerDisplayString(withdrawalLimit);
                di.setValue(withdrawalLimitV);
                di.setValueColor(getColor(withdrawalLimit));
                tempList.add(di);

                /*登録出金額*/
                di = new DetailInfo();
                di.setName(getString(R.string.registered_cash_out));
                String registeredCashOut = (String)reply.getFieldValue("registeredCashOut");
                BigDecimal registeredCashOutNew = FXCommonUtil.getBigDecimalFromString(registeredCashOut);
                if (registeredCashOutNew != null) {
                    // Same sign handling as the commission row: a parsed value is shown without
                    // its sign.
                    registeredCashOut = registeredCashOutNew.abs().toPlainString();
                }
                di.setValue(FXCommonUtil.getIntegerDisplayString(registeredCashOut));
                di.setValueColor(getColor(registeredCashOut));
                tempList.add(di);

                // kouzaInfo is the list given to the adapter in initComponent, so it is refilled
                // in place and the adapter is then notified.
                kouzaInfo.clear();
                kouzaInfo.addAll(tempList);
                kouzaListAdapter.notifyDataSetChanged();
            }
            // Runs for both successful and HAS_ERR replies, unlocking the screen either way.
            releaseControl();
        }

    }

    /**
     * Null or unparseable input yields white, and only a value below zero yields red: "-500" gives
     * red, while "0" and "120" give white.
     */
    private int getColor(String str) {
        BigDecimal big = FXCommonUtil.getBigDecimalFromString(str);
        if (big != null && big.compareTo(BigDecimal.ZERO) < 0) {
            return Color.RED;
        } else {
            return Color.WHITE;
        }
    }

    private void releaseControl()
    {
        progressBar.setVisibility(View.GONE);
        btnUpdate.setEnabled(true);
        canAction = true;
    }

    /**
     * Called by the cancel, error and timeout callbacks so that the screen does not stay locked
     * after a request ends without a reply.
     */
    private void reset()
    {
        releaseControl();
        cancelRequest();
    }

    private void initComponent()
    {
        // kouzaInfo is passed here and later refilled by onReply before notifyDataSetChanged.
        kouzaListAdapter = new DetailInfoAdapter(getApplicationContext(), kouzaInfo, AccountCommon.DetailKbnEnum.KOUZA_INFO);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        // Registering a click listener makes the overlay consume taps while it is visible; onClick
        // has no case for it.
        progressBar.setOnClickListener(this);
        ListView list = (ListView) findViewById(R.id.kouza_list);
        list.setAdapter(kouzaListAdapter);
        btnUpdate = (ImageButton) findViewById(R.id.button_update);
        btnUpdate.setOnClickListener(this);

        //「戻る」ボタンの押下処理追加
        Button btnBack = (Button) findViewById(R.id.btn_back);
        // The back button's label is set here in code.
        btnBack.setText(getString(R.string.reference));
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object userData) {
        reset();
    }

    @Override
    public void onError(SystemException e, Object userData) {
        reset();
        // reset runs before the error is shown, so the request is dropped and input is unlocked
        // first.
        FXCommonUtil.onErrorShowError(this, e);
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object userData) {
        reset();
        FXCommonUtil.onTimeoutShow(this, false, null);
    }
}
