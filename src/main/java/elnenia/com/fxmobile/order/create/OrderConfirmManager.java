/*
 * Drives the order confirmation screen inside a view it does not own. init fills the title, the
 * order details and an optional list of kessai positions from an Intent. The execute button sends
 * the order message built by the OrderInputManager as an asynchronous client-agent request, and
 * the results come back to this object's callbacks. A successful reply switches the same view from
 * the confirm buttons to the completed buttons, and IOC orders are shown in that completed state
 * at once. The clickEnable flag and orderRequestOperation are shared by the click handler and the
 * callbacks, to block repeat taps and to drop replies that arrive after the request was given up.
 */
package elnenia.com.fxmobile.order.create;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.positionList.PositionInfo;
import elnenia.com.fxmobile.base.BaseUtil;
import elnenia.com.fxmobile.base.TabScreenActivity;
import elnenia.com.fxmobile.common.FXConstCommon.ChumonShuhoKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ReplyResultEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.fxmobile.common.FXConstCommon.TorihikiFromKbnEnum;
import elnenia.com.fxmobile.common.PositionInfoList;
import elnenia.com.fxmobile.order.common.ChumonTorokuData;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * Serves as the click listener for the five buttons, as the reply handler for its own order
 * request, and as the touch listener for the kessai list.
 */
public class OrderConfirmManager implements View.OnClickListener, AsyncReplyHandler, View.OnTouchListener {
    /**
     * Intent extra keys read by init: ORDER_CONTENT must hold a ChumonTorokuData, and KESSAI_INFO
     * may hold a PositionInfoList or be absent.
     */
    public static final String ORDER_CONTENT = "order_content";
    public static final String KESSAI_INFO = "kessai_info";
    private final OrderInputManager orderInputManager;
    private ChumonTorokuData requestData;
    private final View view;
    private final Activity activity;
    private ScrollView confirmScrollView;
    /**
     * Set only while an order request is in flight: cancel, error and timeout reset it to null,
     * and so does a reply of a handled type. onReply ignores every reply while it is null.
     */
    private AsyncRequestOperation orderRequestOperation;
    private TextView titleTv;
    private TextView attentionTv;
    private LinearLayout confirmButtonsLayout;
    private LinearLayout completedButtonsLayout;
    private TextView shohinCdTv;
    /**
     * Title shown once the order is accepted; init builds it as the order type name followed by
     * the order_uketuke text.
     */
    private String strCompletedTitle;
    private KessaiInfoAdapterForComfirm kessaiAdapter;
    /**
     * The adapter was given this same list instance in initComponent, so the list is cleared and
     * refilled in place, then notifyDataSetChanged is called.
     */
    private final List<PositionInfo> positionList = new ArrayList<>();
    private LinearLayout confirmContentLayout;
    private LinearLayout kessaiLayout;
    /**
     * True when the order was IOC and shown as streaming; this decides which order method the
     * trade button passes on.
     */
    private boolean isStreaming = false;
    private final boolean isTabScreen;
    /**
     * Cleared when execute or a navigation button is pressed. It is set again by init, by the
     * cancel, error and timeout callbacks, and by a reply that is not HAS_ERR.
     */
    private boolean clickEnable = true;//防止双击

    /**
     * Binds views and listeners once; init then refills the screen for each order, and it must run
     * before the trade button is used because it sets requestData.
     */
    public OrderConfirmManager(OrderInputManager orderMg, View view, boolean isTabScreen) {
        orderInputManager = orderMg;
        activity = orderMg.getActivity();
        this.view = view;
        this.isTabScreen = isTabScreen;
        initComponent();
    }

    /**
     * Runs each time the screen is shown, because the same view and manager are reused across
     * orders, so the flags and the content area are reset first.
     */
    public void init(Intent intent) {
        if (isTabScreen) {
            ((GlobalInfo) activity.getApplication()).getTabScreenActivity()
                    .controlClick(false);
        }
        orderInputManager.displayProgressBar(false);
        clickEnable = true;
        isStreaming = false;
        // The rest of init dereferences requestData, so the ORDER_CONTENT extra is assumed to be
        // present.
        requestData = (ChumonTorokuData) intent.getSerializableExtra(ORDER_CONTENT);
        confirmContentLayout.removeAllViews();
        confirmButtonsLayout.setVisibility(View.VISIBLE);
        completedButtonsLayout.setVisibility(View.GONE);
        attentionTv.setText(activity.getString(R.string.order_confirm_content));
        shohinCdTv.setText(requestData.getShohinCd());
        String orderType;
        String orderConfirm = activity.getString(R.string.order_confirm);
        strCompletedTitle = activity.getString(R.string.order_uketuke);

        // IOC orders skip the confirm step on screen: the details use the streaming layout, the
        // completed buttons and accepted text show immediately, and the scroll view is hidden.
        if (requestData.getShikkoCnd1() == ShikkoCndEnum.IOC) {
            SingleConfirmManager singleCmMg = new SingleConfirmManager(activity,
                    requestData, true);
            confirmContentLayout.addView(singleCmMg.getLayout());
            isStreaming = true;
            // For IOC the title is the STREAMING name plus the accepted text, while
            // strCompletedTitle stays as the accepted text alone.
            orderType = ChumonShuhoKbnEnum.STREAMING.getName() + strCompletedTitle;
            confirmButtonsLayout.setVisibility(View.GONE);
            completedButtonsLayout.setVisibility(View.VISIBLE);
            attentionTv.setText(activity.getString(R.string.order_uketuke_content));
            confirmScrollView.setVisibility(View.GONE);

        } else {
            confirmScrollView.setVisibility(View.VISIBLE);
            ChumonShuhoKbnEnum chumonSyuhoEnum = requestData.getChumonSyuhoKbn();

            // Each order method builds its own detail layout. An unmatched method adds no content
            // and leaves orderType empty, so the title is only the confirm text.
            if (chumonSyuhoEnum == ChumonShuhoKbnEnum.SINGLE) {
                SingleConfirmManager singleCMg = new SingleConfirmManager(activity,
                        requestData, false);
                confirmContentLayout.addView(singleCMg.getLayout());
                orderType = ChumonShuhoKbnEnum.SINGLE.getName();

            } else if (chumonSyuhoEnum == ChumonShuhoKbnEnum.OCO) {
                OcoConfirmManager OcoCmMg = new OcoConfirmManager(activity,
                        requestData);
                orderType = ChumonShuhoKbnEnum.OCO.getName();
                confirmContentLayout.addView(OcoCmMg.getLayout());

            } else if (chumonSyuhoEnum == ChumonShuhoKbnEnum.IFD) {
                IfdConfirmManager ifdCmMg = new IfdConfirmManager(activity,
                        requestData);
                orderType = ChumonShuhoKbnEnum.IFD.getName();
                confirmContentLayout.addView(ifdCmMg.getLayout());

            } else if (chumonSyuhoEnum == ChumonShuhoKbnEnum.IFO) {
                IfoConfirmManager ifoCmMg = new IfoConfirmManager(activity,
                        requestData);
                orderType = ChumonShuhoKbnEnum.IFO.getName();
                confirmContentLayout.addView(ifoCmMg.getLayout());

            } else {
                orderType = "";
            }

            // Example: for OCO the title becomes the OCO name plus the order_confirm text, and
            // strCompletedTitle becomes the OCO name plus the order_uketuke text, which onReply
            // shows later.
            strCompletedTitle = orderType + strCompletedTitle;
            orderType += orderConfirm;

        }
        titleTv.setText(orderType);

        // The kessai panel is shown only for a non-empty list, and only entries with a non-empty
        // getKessaiShikkoNum value are copied into positionList.
        if (intent.getSerializableExtra(KESSAI_INFO) != null) {
            PositionInfoList listPositionInfo = (PositionInfoList) intent.getSerializableExtra(KESSAI_INFO);
            if (listPositionInfo != null && listPositionInfo.getPositionList().size() > 0) {
                positionList.clear();
                List<PositionInfo> pList = listPositionInfo.getPositionList();
                for (PositionInfo positionInfo : pList) {
                    if (!StringUtil.isEmptyIgnoreNull(positionInfo.getKessaiShikkoNum())) {
                        positionList.add(positionInfo);
                    }
                }
                kessaiLayout.setVisibility(View.VISIBLE);
                kessaiAdapter.notifyDataSetChanged();
            } else {
                kessaiLayout.setVisibility(View.GONE);
            }

        } else {
            kessaiLayout.setVisibility(View.GONE);
        }

        // Posted rather than run directly, so the scroll to the top runs on a later pass of the UI
        // thread, after the content just added has been laid out.
        confirmScrollView.post(new Runnable() {
            public void run() {
                confirmScrollView.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ignores taps while a request is running or after a navigation button has already been
        // pressed.
        if (!clickEnable) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.btn_back) {
            orderInputManager.backFromConfirmScreen(false);

        } else if (viewId == R.id.btn_execute) {// 「注文実行」ボタン
            // Clicks stay blocked and the progress bar stays up until one of the reply callbacks
            // runs.
            clickEnable = false;
            orderInputManager.displayProgressBar(true);
            ClientAgentContainer cp = ClientAgentContainer.getInstance();
            // エラー管理機構の初期化処理（クライアントエージェント提供ライブラリの使用方法）
            cp.getErrorManager().clearErrorForAllComponents(
                    ClientAgentErrorTypeEnum.NETWORK_FAILURE);

            ClientAgentMessage request = orderInputManager.getOrderRequestMsg();
            // The reply, error, cancel and timeout come back through this object's
            // AsyncReplyHandler methods. The returned operation is kept so onReply can tell that
            // the request is still wanted.
            orderRequestOperation = cp.getDefaultClientAgent().asyncRequest(request, this, null);

        } else if (viewId == R.id.btn_to_trade) {
            clickEnable = false;
            TabScreenActivity tabMainActivity = ((GlobalInfo) activity
                    .getApplication()).getTabScreenActivity();

            // In the tab screen the input manager is reset and the view goes back to input in
            // place. Otherwise the tab host switches to tab 2 with a bundle holding the origin,
            // the product code and the order method.
            if (isTabScreen) {
                orderInputManager.init();
                tabMainActivity.controlClick(true);
                orderInputManager.backFromConfirmScreen(true);

            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("from_kbn",
                        TorihikiFromKbnEnum.FROM_ORDER_COMPLETED);
                bundle.putString("shohin_code", requestData.getShohinCd());
                // IOC orders were shown as streaming in init, so STREAMING is passed here instead
                // of requestData's order method.
                if (isStreaming) {
                    bundle.putSerializable("chumon_syuhou",
                            ChumonShuhoKbnEnum.STREAMING);

                } else {
                    bundle.putSerializable("chumon_syuhou",
                            requestData.getChumonSyuhoKbn());
                }

                BaseUtil.closeModalAndDialog(tabMainActivity);
                tabMainActivity.setCurrentTab(2, bundle, true);
            }

        } else if (viewId == R.id.btn_to_order_list || viewId == R.id.btn_to_position_list) {
            // Both list buttons switch to tab 3 and, in the tab screen, reset the input side, then
            // open the chosen list activity from the tab host.
            clickEnable = false;
            TabScreenActivity tabMainActivity = ((GlobalInfo) activity
                    .getApplication()).getTabScreenActivity();

            BaseUtil.closeModalAndDialog(tabMainActivity);

            tabMainActivity.setCurrentTab(3, null, true);
            if (isTabScreen) {
                orderInputManager.init();
                orderInputManager.backFromConfirmScreen(false);
                tabMainActivity.controlClick(true);
            }

            if (viewId == R.id.btn_to_order_list) {// 注文一覧
                FXCommonUtil.startChumonListActivity(tabMainActivity);

            } else {// ポジション一覧
                FXCommonUtil.startPositionListActivity(tabMainActivity);
            }
        }
    }

    /**
     * Cancel, error and timeout all hide the progress bar, drop the operation and re-enable
     * clicks, so execute can be pressed again.
     */
    @Override
    public void onCanceled(ClientAgentMessage request, Object tag) {
        orderInputManager.displayProgressBar(false);
        orderRequestOperation = null;
        clickEnable = true;
    }

    @Override
    public void onError(SystemException exception, Object tag) {
        orderInputManager.displayProgressBar(false);
        orderRequestOperation = null;
        clickEnable = true;
        FXCommonUtil.onErrorShowError(activity, exception);
    }

    @Override
    public void onReply(ClientAgentMessage response, ClientAgentMessage request,
                        Object tag) {
        // A null operation means the request was cancelled, failed or timed out, or a handled
        // reply has already arrived, so this reply is ignored.
        if (orderRequestOperation == null) {
            return;
        }
        String messageTypeId = response.getHeader().getMessageTypeId();
        // Only these six order message types are handled; any other reply is ignored and leaves
        // the operation set.
        if (messageTypeId.equals("order/neworder/NewOrderSingle")
                || messageTypeId.equals("order/close/CloseOrderSingle")
                || messageTypeId.equals("order/neworder/NewOrderOco")
                || messageTypeId.equals("order/close/CloseOrderOco")
                || messageTypeId.equals("order/neworder/NewOrderIfd")
                || messageTypeId.equals("order/neworder/NewOrderIfdOco")) {

            orderRequestOperation = null;
            ReplyResultEnum replyResultEnum = FXCommonUtil.isReplyOk(activity,
                    response, null);

            // Any result other than HAS_ERR counts as accepted and turns the same view into the
            // completed state under strCompletedTitle. HAS_ERR sends the screen back to the input
            // side.
            if (replyResultEnum != ReplyResultEnum.HAS_ERR) {
                clickEnable = true;
                orderInputManager.displayProgressBar(false);
                confirmButtonsLayout.setVisibility(View.GONE);
                completedButtonsLayout.setVisibility(View.VISIBLE);
                titleTv.setText(strCompletedTitle);
                attentionTv.setText(activity.getString(R.string.order_uketuke_content));
                confirmScrollView.setVisibility(View.GONE);

            } else {
                orderInputManager.backFromConfirmScreen(true);
            }

            // Runs on both branches, so the progress bar is also hidden after HAS_ERR.
            orderInputManager.displayProgressBar(false);
        }
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object tag) {
        orderInputManager.displayProgressBar(false);
        orderRequestOperation = null;
        clickEnable = true;
        FXCommonUtil.onTimeoutShow(activity, true, null);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The list sits inside the scroll view. On touch-down the scroll view is told not to
        // intercept, so drags scroll the list, and on up or cancel interception is restored.
        // Returning false still lets the list handle the event.
        if (v.getId() == R.id.confirm_kessai_list) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    confirmScrollView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    confirmScrollView.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return false;
    }

    /**
     * Looks up all views once from the given root and attaches this object as the listener.
     */
    private void initComponent() {
        confirmScrollView = (ScrollView) view
                .findViewById(R.id.confirm_scroll_view);
        titleTv = (TextView) view.findViewById(R.id.order_title);
        attentionTv = (TextView) view.findViewById(R.id.order_attention);

        Button backBtn = (Button) view.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
        Button executeBtn = (Button) view.findViewById(R.id.btn_execute);
        executeBtn.setOnClickListener(this);
        Button toTradeBtn = (Button) view.findViewById(R.id.btn_to_trade);
        toTradeBtn.setOnClickListener(this);
        Button toOrderListBtn = (Button) view.findViewById(R.id.btn_to_order_list);
        toOrderListBtn.setOnClickListener(this);
        Button toPositionListBtn = (Button) view.findViewById(R.id.btn_to_position_list);
        toPositionListBtn.setOnClickListener(this);

        confirmContentLayout = (LinearLayout) view
                .findViewById(R.id.confirm_content_layout);
        confirmButtonsLayout = (LinearLayout) view
                .findViewById(R.id.order_confirm_buttons);
        completedButtonsLayout = (LinearLayout) view
                .findViewById(R.id.order_completed_buttons);
        shohinCdTv = (TextView) view.findViewById(R.id.shohin_cd);
        kessaiLayout = (LinearLayout) view.findViewById(R.id.kessai_layout);

        ListView kessaiListView = (ListView) view.findViewById(R.id.confirm_kessai_list);
        kessaiAdapter = new KessaiInfoAdapterForComfirm(activity.getApplicationContext(), positionList);
        kessaiListView.setAdapter(kessaiAdapter);
        kessaiListView.setOnTouchListener(this);

    }

    /**
     * Null when no order request is in flight; lets callers check for the running request.
     */
    public AsyncRequestOperation getOrderRequestOperation() {
        return orderRequestOperation;
    }
}
