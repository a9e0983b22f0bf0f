/*
 * Lists the account's notification messages under three tabs and opens one on tap. A tab tap sets
 * the mode and then asks for the account's message list after a 550 ms delay. The reply is
 * filtered by isDisplay against the current mode and shown through OshiraseAdapter. An item tap
 * disables the tab and back buttons and requests that message's body; the reply starts
 * NotiReadActivity with the date, title, body and tab label. Both pending requests are kept in
 * fields so cancelRequest can drop them, and onReply ignores any reply whose field is already
 * cleared.
 */
package elnenia.com.fxmobile.others.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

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
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

public class NotificationActivity extends ModalBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AsyncReplyHandler {

    //UIコンポーネント
    private NotificationMode mode;
  	private Button backBt;
    private Button elneniaButton;
    private TextView exchangeButton;
    private TextView systemButton;
  	private OshiraseAdapter oshiraseAdapter;
    /**
     * Backing list for oshiraseAdapter. It is cleared at each list request and filled in onReply,
     * and item taps index into it by position.
     */
    private final ArrayList<OshiraseBean> oshiraseData = new ArrayList<>();
    private LinearLayout progressLayout;
    private TextView typeTextView;

    //その他の内部変数
    private ClientAgent clientAgent;
    /**
     * Handle of the pending list request. It is set when the delayed send runs and cleared on
     * reply, cancel or reset; while it is null, onReply drops list replies.
     */
    private AsyncRequestOperation custInformationRequest = null;
    /**
     * Handle of the pending body request; it follows the same rule as the list handle.
     */
    private AsyncRequestOperation comInfoMessageRequest = null;
    /**
     * Generation counter, raised by every list request. A delayed send or a cancel callback acts
     * only if the value it captured still equals this one.
     */
    private int switchingCount = 0;
    /**
     * Built on each item tap and read in onReply to launch NotiReadActivity.
     */
    private Intent intent;

    //画面モード
    private enum NotificationMode {
        /**
         * The selected tab; isDisplay keeps only the message types that belong to it.
         */
        ELNENIA, EXCHANGE, SYSTEM
    }

    @Override
    public void reRequest() {
        // Reloads the list for the current tab. It is skipped without enough memory, because
        // onCreate then never builds the views.
        if (hasEnoughMem) {
            requestCustInformation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without enough memory the layout is never set and every view field stays null. Later
        // lifecycle methods check hasEnoughMem before touching them.
        if(!hasEnoughMem) return;
        setContentView(R.layout.layout_notification);
        elneniaButton = findViewById(R.id.notification_elnenia);
        elneniaButton.setOnClickListener(this);
        // setNotificationMode at the end of onCreate makes all tabs clickable again and then
        // disables only the selected one.
        elneniaButton.setClickable(false);
        exchangeButton = findViewById(R.id.notification_exchange);
        exchangeButton.setOnClickListener(this);
        systemButton = findViewById(R.id.notification_system);
        systemButton.setOnClickListener(this);
        backBt = findViewById(R.id.btn_back);
        backBt.setText(getString(R.string.other));
        backBt.setOnClickListener(this);

        final ListView oshiraseList = findViewById(android.R.id.list);
        oshiraseList.setOnItemClickListener(this);
        progressLayout = findViewById(R.id.oshirase_progress);
        // A click listener makes the progress overlay clickable, so it takes taps while shown;
        // onClick has no branch for its id.
        progressLayout.setOnClickListener(this);
        clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        oshiraseAdapter = new OshiraseAdapter(getApplicationContext(), oshiraseData);
        oshiraseList.setAdapter(oshiraseAdapter);
        typeTextView = findViewById(R.id.notification_type);

        // Starts on the elnenia tab; the list itself is loaded by onResume through reRequest.
        setNotificationMode(NotificationMode.ELNENIA);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads the list and re-enables the buttons that an item tap
        // may have left disabled.
        reRequest();
        if (hasEnoughMem) enableComponent(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(hasEnoughMem) {
            // Pending requests are cancelled and their fields cleared, so onReply drops any reply
            // that still arrives for them.
            cancelRequest();
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets every tab to clickable with normal text, then gives the chosen tab the selected color
     * and makes it unclickable, so tapping it again does nothing. It also writes the tab's label
     * to typeTextView, which later goes to the read screen as the type extra.
     */
    private void setNotificationMode(NotificationMode mode) {
        this.mode = mode;
        elneniaButton.setClickable(true);
        exchangeButton.setClickable(true);
        systemButton.setClickable(true);

        final int NORMAL = ContextCompat.getColor(this, R.color.common_white_text_color);
        final int SELECTED = ContextCompat.getColor(this, R.color.news_selected_button_text_color);
        elneniaButton.setTextColor(NORMAL);
        exchangeButton.setTextColor(NORMAL);
        systemButton.setTextColor(NORMAL);
        switch (mode) {
            case EXCHANGE:
                typeTextView.setText(getString(R.string.notification_exchange));
                exchangeButton.setClickable(false);
                exchangeButton.setTextColor(SELECTED);
                break;
            case SYSTEM:
                typeTextView.setText(getString(R.string.notification_system));
                systemButton.setClickable(false);
                systemButton.setTextColor(SELECTED);
                break;
            case ELNENIA:
                typeTextView.setText(getString(R.string.notification_elnenia));
                elneniaButton.setClickable(false);
                elneniaButton.setTextColor(SELECTED);
                break;
            default:
                break;
        }
    }

    /**
     * カスデータの取得。要求を送る。
     */
    private void requestCustInformation() {
        // The overlay stays up until a reply, error, timeout or matching cancel hides it.
        progressLayout.setVisibility(View.VISIBLE);
        oshiraseData.clear();
        // The count is raised before cancelling. If two tabs are tapped within 550 ms, for
        // example, their runnables hold 1 and 2 while switchingCount is 2, so only the second
        // request is sent.
        ++switchingCount;
        cancelRequest();
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        final int count = switchingCount;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (count == switchingCount) {
                    ClientAgentMessage request = new MappedMessage();
                    request.getHeader().setMessageTypeId("info/GetCustInformationForAccountId");
                    // The count is the tag, returned in onCanceled to tell whether the cancelled
                    // request is still the current one.
                    custInformationRequest = clientAgent.asyncRequest(request, NotificationActivity.this, Integer.valueOf(count));
                }
            }
        }, 550);
    }

    /**
     * 内容
     *
     */
    private void requestComInfoMessage(final OshiraseBean item) {
        ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        final Handler handler = new Handler();
        // This delayed send has no generation check and sends whenever it runs.
        handler.postDelayed(new Runnable() {
            public void run() {
                ClientAgentMessage request = new MappedMessage();
                request.getHeader().setMessageTypeId("info/GetComInfoMessage");
                // The tapped item is the tag, so onReply gets its date and title back from it.
                request.setFieldValue("messageId", item.getMessageId());
                comInfoMessageRequest = clientAgent.asyncRequest(request, NotificationActivity.this, item);
            }
        }, 550);
    }

    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object tag) {
        // Replies are routed by message type id. Each branch first checks its pending field; null
        // means the request was cancelled or already answered, so the reply is dropped.
        final String messageTypeId = reply.getHeader().getMessageTypeId();

        if (StringUtil.equals(messageTypeId, "info/GetCustInformationForAccountId")) {
            if (custInformationRequest == null) {
                return;
            }
            custInformationRequest = null;
            // Any result other than HAS_ERR is treated as success.
            if(FXCommonUtil.isReplyOk(this, reply, null) != FXConstCommon.ReplyResultEnum.HAS_ERR){
                final Object identifiers = reply.getFieldValue("custInformationList");
                if (identifiers != null) {
                    // Each record's messageType decides, through isDisplay, whether it belongs on
                    // the current tab; other records are skipped.
                    final List<RecordData> list = (List<RecordData>) identifiers;
                    for (RecordData rc : list) {
                        final String messageTypeStr = (String) rc.getFieldValue("messageType");
                        final boolean display = isDisplay(messageTypeStr);

                        //情報メッセージ種別
                        if (display) {
                            final OshiraseBean bean = new OshiraseBean();
                            bean.setMessageType(messageTypeStr);
                            final String hyodai = (String) rc.getFieldValue("messageTitle");
                            bean.setTsuchiHyodai(hyodai);
                            String date = (String) rc.getFieldValue("messageStartDatetime");
                            // messageStartDatetime is reformatted for display; a null or empty
                            // value is kept as it is.
                            String tsuchidate = formatStringDate(date);
                            bean.setTsuchiDate(tsuchidate);
                            bean.setMessageId((String) rc.getFieldValue("messageId"));

                            oshiraseData.add(bean);
                        }
                    }
                    // Only a success with a non-null list reaches this point and returns. An error
                    // reply or a missing list falls through to reset below.
                    oshiraseAdapter.notifyDataSetChanged();

                    progressLayout.setVisibility(View.GONE);
                    return;
                }
            }
            reset();
            progressLayout.setVisibility(View.GONE);
        } else if (StringUtil.equals(messageTypeId, "info/GetComInfoMessage")) {
            //情報メッセージ通知取得リクエストに対する応答の場合
            if (comInfoMessageRequest == null)
                return;
            comInfoMessageRequest = null;
            if(FXCommonUtil.isReplyOk(this, reply, null) != FXConstCommon.ReplyResultEnum.HAS_ERR){
                // The tag is the OshiraseBean passed in requestComInfoMessage, so this cast
                // matches this message type.
                final OshiraseBean item = (OshiraseBean) tag;
                String tsuchiDate = item.getTsuchiDate();
                String tsuchiHyodai = item.getTsuchiHyodai();
                String tsuchiNaiyo = (String) reply.getFieldValue("messageBody");

                intent.putExtra("date", tsuchiDate);
                intent.putExtra("title", tsuchiHyodai);
                intent.putExtra("body", tsuchiNaiyo);
                // The current tab label goes along as the type shown on the read screen.
                intent.putExtra("type", typeTextView.getText().toString());
                startActivity(intent);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                // On error, the buttons that onItemClick disabled are re-enabled.
                reset();
            }
            progressLayout.setVisibility(View.GONE);
        }
    }
 
    /*
     * 与えられた情報メッセージ種別に対して、表示対象か判定する。
     */
    private boolean isDisplay(String messageType) {
        //  情報メッセージ種別のチェック
        if(StringUtil.isEmptyIgnoreNull(messageType))
            return false;

        final FXConstCommon.InformationMessageTypeEnum typeEnum = FXConstCommon.InformationMessageTypeEnum.getEnum(messageType);

        // A null enum means the type is shown on no tab.
        if(typeEnum == null) {
            return false;
        }

        // TFX goes to the exchange tab, TFX_STSTEM to the system tab, and the alert and margin
        // types to the elnenia tab.
        switch (typeEnum) {
            case TFX:
                return mode == NotificationMode.EXCHANGE;

            case TFX_STSTEM:
                return mode == NotificationMode.SYSTEM;

            case PRE_ALERT:
            case ALERT:
            case MARGIN_CALL:
            case MARGIN_CALL_RESOLV:
            case FORCE_SETTLEMENT:
            case MARGIN_CUT:
            case OTHER:
            case MAIL_DELIVERY_ERROR:
                return mode == NotificationMode.ELNENIA;

            default:
                // Any other enum value is hidden on every tab.
                return false;
        }
    }
    /**
     * Converts a date string to milliseconds with DateTimeUtil and then to the simple display
     * format. Null or empty input is returned unchanged.
     */
    private String formatStringDate(String str){
        String strDate = str;
        if(StringUtil.isEmptyIgnoreNull(str))
            return strDate;
        long date = DateTimeUtil.stringToMiliSec(str);
        strDate = DateTimeUtil.formatDisplaySimpleDateTime(date);

        return strDate;
    }

    /**
     * Cancels both pending requests and re-enables the tab and back buttons. It leaves the
     * progress overlay alone, so each caller decides whether to hide it.
     */
    private void reset() {
        cancelRequest();
        enableComponent(true);
    }

    @Override
    public void onError(SystemException e, Object tag) {
        // Any failure, for either request, resets both requests and shows the common error
        // message.
        reset();
        progressLayout.setVisibility(View.GONE);
        FXCommonUtil.onErrorShowError(this, null);
    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object tag) {
        // Only a list cancellation whose tag equals switchingCount hides the overlay. For example,
        // request 2 cancelled by request 3 has tag 2 against count 3, so the overlay stays up for
        // request 3.
        reset();
        final String messageTypeId = request.getHeader().getMessageTypeId();

        if (StringUtil.equals(messageTypeId, "info/GetCustInformationForAccountId")) {
            if (((Integer) tag).intValue() == switchingCount) {
                progressLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object tag) {
        // Handled like an error, but with the timeout notice.
        reset();
        progressLayout.setVisibility(View.GONE);
        FXCommonUtil.onTimeoutShow(this, false, null);
    }

    public void cancelRequest() {
        //お客様情報通知データ取得リクエスト
        if (custInformationRequest != null) {
            // Each handle is cancelled and then nulled, so a late reply finds the field empty and
            // is dropped.
            custInformationRequest.cancel();
            custInformationRequest = null;
        }
        //情報メッセージ通知リクエスト
        if (comInfoMessageRequest != null) {
            comInfoMessageRequest.cancel();
            comInfoMessageRequest = null;
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Each tab sets the mode before it requests, because isDisplay filters the reply by the
        // mode when the reply arrives.
        if (id == R.id.notification_elnenia) {
            setNotificationMode(NotificationMode.ELNENIA);
            requestCustInformation();
        } else if (id == R.id.notification_exchange) {
            setNotificationMode(NotificationMode.EXCHANGE);
            requestCustInformation();
        } else if (id == R.id.notification_system) {
            setNotificationMode(NotificationMode.SYSTEM);
            requestCustInformation();
        } else if (id == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The list load is cancelled, the buttons are disabled and the overlay is shown while the
        // body is fetched. position indexes oshiraseData, the adapter's backing list.
        cancelRequest();
        enableComponent(false);
        progressLayout.setVisibility(View.VISIBLE);
        requestComInfoMessage(oshiraseData.get(position));
        // The intent that onReply fills is created here, after the delayed body request is queued.
        intent = new Intent(this, NotiReadActivity.class);
    }

    private void enableComponent(boolean enabled) {
        // The back button and all three tabs are toggled together; back() reads the back button's
        // state to decide whether leaving is allowed.
        backBt.setEnabled(enabled);
        elneniaButton.setEnabled(enabled);
        exchangeButton.setEnabled(enabled);
        systemButton.setEnabled(enabled);
    }

    @Override
    protected void back() {
        // Back navigation is refused while onItemClick has backBt disabled. Without enough memory
        // no views exist, and the short-circuit lets it proceed without reading backBt.
        if (!hasEnoughMem || backBt.isEnabled()) {
            super.back();
        }
    }
}
