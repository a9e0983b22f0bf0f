/*
 * Runs a JPY withdrawal screen: on each resume, unless a child screen has just returned, it asks
 * the server for the withdrawable limit and then for pending withdrawals on the date that reply
 * gives. It then shows either an amount entry form or, when a pending record with status 0 exists,
 * that record for cancelling. The two async operations are chained through onReply, and their
 * fields double as still-wanted flags that guard every callback. The clickable and canBack flags,
 * set by enableComponent, gate taps and the back key while requests or child screens are in
 * progress. Amount entry goes to NumberInputActivity with request code 1, and the confirm or
 * cancel step goes to SyukinConfirmActivity with request code 2.
 */
package elnenia.com.fxmobile.others.syukin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;
import elnenia.com.fxmobile.util.NumberInputActivity;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;

//出金
public class SyukinActivity extends ModalBaseActivity implements View.OnClickListener , AsyncReplyHandler, DialogInterface.OnClickListener {
	//出金出来る額
	private TextView canSyukinTv;
	
	//出金額入力パネル
	private LinearLayout syukinGakuInputLayout;
	
	//出金額
	private TextView syukinGakuInputTv;	
	/**
	 * Its label switches between the confirm and cancel texts, depending on whether a pending
	 * withdrawal was found.
	 */
	private Button btnExecute;

	//出金しない
	private Button btnBack;
	
	//出金日附
	private TextView syukinDateTv;

	// 出金取消し済文言
	private TextView cancelConfirmTv; 
	
	// 出金取消し情報
	private  LinearLayout forCancelLayout;
	
	/**
	 * Filled only in cancel mode, from the pending record.
	 */
	private TextView syukinNoTv; 
	private TextView syukinGakuTv; 

	// 出金予定日
	private TextView transferDateTv;
	// 受付時間
	private TextView syukinAcceptDateTimeTv;
	
	// プログレスバー
	private LinearLayout progressBarLayout;

	//出金出来る
	private LinearLayout canSyukinLayout;

	// 出金額変更OK
	private boolean  clickable = true;
	// 出金自動戻りOK
	private boolean canBack = true;
	// 出金可能額リクエスト
	private AsyncRequestOperation canSyukinGakuRequestOperation;

	/**
	 * Pending GetWithdrawalList call; it is non-null only between sending the request and handling
	 * its reply.
	 */
	private AsyncRequestOperation syukinReferenceRequestOperation;

	// 出金予定日
	private String withdrawDuePlusDate;

	//出金情報が有り場合ture, なし場合false
	private boolean isSyukinCancel = false;
	// 出金ID
	private String withdrawalId;
	// 出金日
	private String withdrawalExpectYmdDate;
	// 出金種類
	private String withdrawalType;
	
	//画面に戻った場合、再リクエストの必要があるか
	private boolean needRequest = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When memory is short, the layout is never set and the view fields stay null; onResume
		// returns early for the same reason.
		if (!hasEnoughMem) {
			return;
		}
		setContentView(R.layout.layout_others_syukin);
		initComponent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!hasEnoughMem) {
			return;
		}
		// needRequest is false when a child screen has just returned with data worth keeping. One
		// reload is skipped and the flag is re-armed so the next resume reloads, because
		// requestCanSyukinGaku would clear the entered amount.
		if (!needRequest) {
			needRequest = true;
			return;
		}
		reRequest();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request 1 is the amount input. A null intent leaves the shown amount as it was.
			if (requestCode == 1 ) {
				if ( data != null ) {
					String amount = data.getStringExtra("input_result");
					syukinGakuInputTv.setText(FXCommonUtil
							.getIntegerDisplayString(amount));
					needRequest = false;
				}
			}
			else if (requestCode == 2 ) {
				// Request 2 is the confirm screen: result 0 returns to editing with the current
				// data kept, 1 closes this screen, and 2 re-enables the controls and reloads the
				// limit.
				if (resultCode == 0) {
					enableComponent(true,true);
					needRequest = false;
				}
				else if (resultCode == 1) {
					finish();
				}
				else if (resultCode == 2) {
					enableComponent(true,true);
					requestCanSyukinGaku();
				}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling and nulling the operations makes any late reply, timeout or error hit the
		// null guards and do nothing.
		if (this.canSyukinGakuRequestOperation != null) {
			this.canSyukinGakuRequestOperation.cancel();
			this.canSyukinGakuRequestOperation = null;
		}
		if (this.syukinReferenceRequestOperation != null) {
			this.syukinReferenceRequestOperation.cancel();
			this.syukinReferenceRequestOperation = null;
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		
		// While clickable is false, because a request is in flight or the confirm screen is
		// pending, the amount panel and the confirm button ignore taps. In cancel mode the amount
		// panel is locked entirely.
		switch(viewId) {
		//出金額入力パネル
		case R.id.input_syukin_gaku:
			// 出金情報が有りの場合と画面制御不可の場合
			if (isSyukinCancel || !clickable){
				return;
			}
			startInputScreen();
			break;
		//出金確認
		case R.id.btn_confirm:
			// 画面制御不可の場合
			if (!clickable){
				return;
			}
			startSyukinConfirmScreen();
			break;
		//　他メニューへ
		case R.id.btn_back:
			if (canBack){
				back();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 出金実行画面へ
	 */
	private void startSyukinConfirmScreen() {
		// Locks taps and back and shows progress until the confirm screen returns or validation
		// fails.
		enableComponent(false,false);

		String syukinGaku = syukinGakuInputTv.getText().toString();

     	// 出金金額が入力されない場合
		if (!isSyukinCancel && syukinGaku.equals("")) {
			FXCommonUtil.showDialog(
					null,
					FXCommonUtil.getShowMessage(this,
							"not_input_syukin_gaku"),
							null,
							null,
							this, null,null);
			//出金額入力パネル可
			enableComponent(true,true);
			return ;
		}

		Intent intent = new Intent(this, SyukinConfirmActivity.class);		
		intent.putExtra("syukin_kbn",isSyukinCancel);
		intent.putExtra("syukin_dueplus_date",withdrawDuePlusDate);	
		// 出金情報が有りの場合
		if ( isSyukinCancel ) {
			String hoseiGaku = syukinGakuTv.getText().toString();
			// Commas are stripped, e.g. 1,000,000 is sent as 1000000.
			intent.putExtra("syukin_gaku",hoseiGaku.replaceAll(",",""));
			intent.putExtra("syukin_expect_date",this.withdrawalExpectYmdDate);
			intent.putExtra("syukin_no",this.withdrawalId);
			intent.putExtra("syukin_type",this.withdrawalType);
			intent.putExtra("syukin_accept_datetime",syukinAcceptDateTimeTv.getText().toString());
		}else {
			intent.putExtra("syukin_gaku",syukinGakuInputTv.getText().toString().replaceAll(",",""));		
		}
		
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent,2);
		// Progress is hidden at once, but clickable and canBack stay false until onActivityResult
		// re-enables them.
		progressBarLayout.setVisibility(View.GONE);
	}

	/**
	 * 出金金額入力画面へ
	 */
	private void startInputScreen() {
		Intent intent = new Intent(this,NumberInputActivity.class);
    	intent.putExtra("input_kbn", FXConstCommon.InputScreenKbnEnum.SYUKIN_GAKU);
    	// The current amount is passed without commas, so the input screen starts from plain
    	// digits.
    	intent.putExtra("display_value",syukinGakuInputTv.getText().toString().replaceAll(",",""));
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivityForResult(intent, 1);
	}

	/**
	 * 画面間可制御
	 * @param clickEnable 出金金額入力パネル
	 * @param canBackEnabel  出金自動戻り
	 */
	private void enableComponent(boolean clickEnable,boolean canBackEnabel) {
		// 出金額変更OK
		this.clickable = clickEnable;
		// 出金戻りOK
		this.canBack = canBackEnabel;
		// プログレスバー
		if(clickEnable){
			// Progress shows whenever input is disabled; requestCanSyukinGaku calls
			// enableComponent(false,true), which shows progress yet still allows back.
			progressBarLayout.setVisibility(View.GONE);
		}else{
			progressBarLayout.setVisibility(View.VISIBLE);
		}

		//　出金が無い場合
		if (!isSyukinCancel ) {
			// In cancel mode the input panel is hidden and its enabled state is left alone.
			syukinGakuInputTv.setEnabled(clickEnable);
		}
		// 取消情報や画面間可制御
		btnBack.setEnabled(canBackEnabel);
		btnExecute.setEnabled(clickEnable);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so the system default never runs; back() runs only when
		// canBack is true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (canBack) {
				back();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 *　出金可能額リクエスト
	 */
	private void requestCanSyukinGaku() {
		// Input is locked but back is allowed while loading.
		enableComponent(false,true);
		ClientAgentContainer
				.getInstance()
				.getErrorManager()
				.clearErrorForAllComponents(
						ClientAgentErrorTypeEnum.NETWORK_FAILURE);
		final ClientAgent defaultClientAgent = ClientAgentContainer
				.getInstance().getDefaultClientAgent();
		// The old input is cleared because each limit reload starts a fresh entry, which is why
		// onResume skips the reload after the input screen returns.
		syukinGakuInputTv.setText("");
		ClientAgentMessage requestMessage = new MappedMessage();
		requestMessage.getHeader().setMessageTypeId(
				"asset/GetWithdrawalLimit");
		// This activity is the reply handler; keeping the operation lets onReply tell whether the
		// reply is still wanted.
		this.canSyukinGakuRequestOperation = defaultClientAgent
				.asyncRequest(requestMessage, this, null);
	}

	private void requestSyukinReferenceInfo() {
		// Cancel mode is reset before each lookup, so if no pending record comes back the screen
		// returns to entry mode.
		this.isSyukinCancel = false;
		ClientAgentMessage requestMessage = new MappedMessage();
		requestMessage.getHeader().setMessageTypeId(
				"asset/GetWithdrawalList");
		requestMessage.setFieldValue("currency", "JPY"
				);
		// Uses the date taken from the limit reply, so this request can only follow that reply.
		requestMessage.setFieldValue("withdrawalExpectYmdDate", this.withdrawDuePlusDate);
		List<RecordData> withdrawalStatusTypeList = new ArrayList<RecordData>();
		RecordData withdrawalStatusType = new MappedRecordData();
		// Only status 0 records are requested, and the reply loop checks for the same value.
		withdrawalStatusType.setFieldValue("withdrawalStatusType","0");
		withdrawalStatusTypeList.add(withdrawalStatusType);
		requestMessage.setFieldValue("withdrawalStatusTypeList",withdrawalStatusTypeList);
		this.syukinReferenceRequestOperation = ClientAgentContainer
				.getInstance().getDefaultClientAgent()
				.asyncRequest(requestMessage, this, null);
	}

	@Override
	public void onReply(ClientAgentMessage replyMessage,
			ClientAgentMessage originalMessage, Object asyncContext) {
		String msgId = replyMessage.getHeader().getMessageTypeId();
		// Each branch drops the reply if its operation was already cleared by onDestroy or an
		// earlier reply, then clears the operation so a duplicate reply is ignored.
		if (msgId.equals("asset/GetWithdrawalLimit")) {
			if (this.canSyukinGakuRequestOperation == null) {
				return;
			}
			this.canSyukinGakuRequestOperation = null;
			FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(this,
					replyMessage, this);
			// On HAS_ERR the chain stops here and the screen stays locked, with clickable false.
			if (result == FXConstCommon.ReplyResultEnum.HAS_ERR) {
				return;
			}

			String withdrawableLimit = (String) replyMessage
					.getFieldValue("withdrawableLimit");
			canSyukinTv.setText(FXCommonUtil
					.getIntegerDisplayString(withdrawableLimit));
			// 出金日附
			withdrawDuePlusDate = (String) replyMessage.getFieldValue("withdrawalExpectYmdDate");
			// The saved date drives both the list request and the extra passed to the confirm
			// screen.
			syukinDateTv.setText(DateTimeUtil
					.formatDisplayDate(DateTimeUtil
							.stringToMiliSec(withdrawDuePlusDate)));
			// 出金情報を取得
			requestSyukinReferenceInfo();
		} else if (msgId.equals("asset/GetWithdrawalList")) {
			if (this.syukinReferenceRequestOperation == null) {
				return;
			}
			this.syukinReferenceRequestOperation = null;
			FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(this,
					replyMessage, this);
			if (result == FXConstCommon.ReplyResultEnum.HAS_ERR) {
				return;
			}
			onSyukinReferenceReplied(replyMessage);
		}
	}

	/**
	 *内容更新
	 * @param replyMessage 返信メーセン
	 */
	@SuppressWarnings("unchecked")
	private void onSyukinReferenceReplied(ClientAgentMessage replyMessage) {
		if (replyMessage.getFieldValue("withdrawalList") != null) {
			List<MappedRecordData> withdrawalList = (List<MappedRecordData>) replyMessage
					.getFieldValue("withdrawalList");
			for (MappedRecordData data : withdrawalList) {
				// The first record with status 0 wins; the break leaves later records unread.
				String withdrawalTypeFix = (String) data.getFieldValue("withdrawalStatusType");
				if ( withdrawalTypeFix.equals("0") ) {				
					// 出金情報がある場合
					this.isSyukinCancel = true;
					// 出金取消済文言
					cancelConfirmTv.setVisibility(View.VISIBLE);
					forCancelLayout.setVisibility(View.VISIBLE);	
					withdrawalId = (String) data.getFieldValue("withdrawalId");
					// 出金ID
					syukinNoTv.setText(withdrawalId);
					String syukinGaku  = (String) data.getFieldValue("withdrawalAmount");
					// 出金額
					syukinGakuTv.setText(FXCommonUtil.getIntegerDisplayString(syukinGaku.replaceAll("-","")));
					// 出金種類
					withdrawalType = (String) data.getFieldValue("withdrawalType");
					// 出金日
					withdrawalExpectYmdDate  = (String) data.getFieldValue("withdrawalExpectYmdDate");
					transferDateTv.setText(DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(withdrawalExpectYmdDate)));
					// 受付時間
					String acceptDatetime  = (String) data.getFieldValue("withdrawalAcceptDatetime");
					syukinAcceptDateTimeTv.setText(DateTimeUtil.formatDisplaySimpleDateTime2(DateTimeUtil.stringToMiliSec(acceptDatetime)));
					break;
				}
			}
		}

		//　取消もしくは出金額変更判断
		if ( this.isSyukinCancel ){	
			// Cancel mode hides the limit and entry panels and relabels the button; the else
			// branch restores entry mode and hides the cancel views.
			canSyukinLayout.setVisibility(View.GONE);
			syukinGakuInputLayout.setVisibility(View.GONE);
			btnExecute.setText(R.string.syukin_cancel);
		} else {
			cancelConfirmTv.setVisibility(View.GONE);
			canSyukinLayout.setVisibility(View.VISIBLE);
			syukinGakuInputLayout.setVisibility(View.VISIBLE);
			btnExecute.setText(R.string.confirm);
			forCancelLayout.setVisibility(View.GONE);
		}
		// Both requests are done, so taps and back are unlocked and progress is hidden.
		enableComponent(true,true);
	}

	@Override
	public void onTimeout(ClientAgentMessage originalMessage, Object asyncContext) {
		// Callbacks act only while at least one request is outstanding; otherwise the activity was
		// destroyed or both replies were already handled.
		if (this.canSyukinGakuRequestOperation == null
				&& this.syukinReferenceRequestOperation == null) {
			return;
		}
		// No retry is made here; the timeout is reported through FXCommonUtil with this activity
		// passed in.
		FXCommonUtil.onTimeoutShow(this, false, this);
		return;
	}

	@Override
	public void onCanceled(ClientAgentMessage originalMessage, Object asyncContext) {
		if (this.canSyukinGakuRequestOperation == null
				&& this.syukinReferenceRequestOperation == null) {
			return;
		}
		// A cancelled request while waiting leaves the screen through back().
		back();
	}

	@Override
	public void onError(SystemException e, Object asyncContext) {
		if (this.canSyukinGakuRequestOperation == null
				&& this.syukinReferenceRequestOperation == null) {
			return;
		}
		back();
		// The error is shown on the tab screen activity taken from the application object, after
		// back() has run.
		FXCommonUtil.onErrorShowError(
				((GlobalInfo) getApplication()).getTabScreenActivity(), e);
	}

	/**
	 * 初期化
	 */
	private void initComponent() {
		// 未取消し書
		cancelConfirmTv = (TextView) findViewById(R.id.cancel_confrim_comment);
		// 出金実行日
		syukinDateTv = (TextView) findViewById(R.id.syukin_date);
		//　出金可能額
		canSyukinLayout = (LinearLayout) findViewById(R.id.layout_kano_gaku);
		//　出金可能額額
		canSyukinTv = (TextView) findViewById(R.id.can_syukin_gaku);
		// 指定出金額
		syukinGakuInputLayout = (LinearLayout) findViewById(R.id.layout_syukin_gaku_input);
		// 出金額
		syukinGakuInputTv = (TextView) findViewById(R.id.input_syukin_gaku);
		syukinGakuInputTv.setOnClickListener(this);
		// 出金取消し書類
		forCancelLayout = (LinearLayout) findViewById(R.id.layout_for_cancel);
		//　出金予定日　
		transferDateTv = (TextView) findViewById(R.id.transfer_date);		 
		// 出金取消し単番号
		syukinNoTv = (TextView) findViewById(R.id.syukin_no);		
		// 出金取消し出金額
		syukinGakuTv = (TextView) findViewById(R.id.syukin_gaku);	
		// 受付時間
		syukinAcceptDateTimeTv = (TextView) findViewById(R.id.accept_date);						
		//　他メニューへ
		btnBack = (Button) findViewById(R.id.btn_back);
		// The back button is labelled with the other-menu string.
		btnBack.setText(getString(R.string.other));
		btnBack.setOnClickListener(this);	
		//出金実行
		btnExecute = (Button) findViewById(R.id.btn_confirm);
		btnExecute.setOnClickListener(this);
		// プログレスバー
		progressBarLayout = (LinearLayout) findViewById(R.id.syukin_progress);
	}

	@Override
	public void reRequest() {
		//　再リクエスト出金可能額
		requestCanSyukinGaku();
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any dialog click routed to this listener hides progress and leaves the screen through
		// back(), whichever button was pressed.
		progressBarLayout.setVisibility(View.GONE);
		 back();
	}
	
}
