/*
 * Confirms either a new withdrawal request or the cancellation of an existing one, chosen by the
 * boolean extra syukin_kbn, and sends the matching message to the server. initComponent copies the
 * intent extras into fields and fills the screen, and execute builds the request from those
 * fields. The result arrives asynchronously through onReply, onTimeout, onCanceled or onError. The
 * clickable flag and the progress overlay are shared between these methods: execute turns them
 * off, and the timeout, cancel, error and dialog callbacks turn them back on. After a success, the
 * accept dialog's link closes the screen with result code 2.
 */
package elnenia.com.fxmobile.others.syukin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;

public class SyukinConfirmActivity extends ModalBaseActivity implements View.OnClickListener, AsyncReplyHandler, DialogInterface.OnClickListener
{
	private LinearLayout progressBarLayout;
	private Button btnExecute;
	private Button btnBack;
	
	/**
	 * Set from the syukin_kbn extra; it picks both the screen texts and which message type execute
	 * sends.
	 */
	private boolean isSyukinCancel = false; // 出金取消かどうか
	private String withdrawalId;
	private String withdrawalType;
	private String withdrawalAmount;
	private String withdrawalDueplusDate;
	
	/**
	 * Guards the back and execute buttons, and enableComponent keeps it in step with their enabled
	 * state, so taps while a request is pending are ignored.
	 */
	private boolean clickable = true; // 按钮是否能够点击
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When hasEnoughMem is false, no layout is set and initComponent is skipped, so every view
        // field stays null.
        if (hasEnoughMem)
        {
	        // 设定画面模式，使用自定义布局
	    	setContentView(R.layout.layout_syukin_confirm);
	    	
			// 初始化画面项目
			initComponent();
        }
        
    }
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			if (clickable)
			{
				back();
			}
			break;
		
		case R.id.btn_execute:
			if (clickable)
			{
				// 执行
				execute();
			}
			
			break;
		// This is the link inside the accept dialog built in onReply; it is not gated by
		// clickable, and it returns result code 2 to the caller.
		case R.id.to_syukin:
			// 出金先へ（出金画面へ）
			setResult(2);
			finish();
			break;
		}
	}
	
	@Override
	public void reRequest()
	{
		// do nothing
	}
	
	/**
	 * 发送出金请求或出金取消请求
	 */
	private void execute()
	{	
		// Disabling first sets clickable to false and shows the overlay before the request leaves,
		// so repeated taps cannot send a second request.
		enableComponent(false);
		
		// Clears any network-failure error left from an earlier attempt so the new request starts
		// without it.
		ClientAgentContainer.getInstance().getErrorManager()
				.clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
		
		ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();

		ClientAgentMessage reqMessage = new MappedMessage();
		
		if (isSyukinCancel)
		{ // 如果是出金取消的话
			reqMessage.getHeader().setMessageTypeId("asset/CancelFxCWithdrawal");
			
			// withdrawalId is read from the intent only in cancel mode, which is the only time
			// this branch runs.
			reqMessage.setFieldValue("withdrawalId", withdrawalId);
			reqMessage.setFieldValue("withdrawalType", withdrawalType);
		}
		else
		{ // 不是出金取消
			// A new request always sends currency JPY and withdrawalType 1; the syukin_type extra
			// is used only for cancellation.
			reqMessage.getHeader().setMessageTypeId("asset/RequestFxCWithdrawal");
			
			reqMessage.setFieldValue("withdrawalAmount", withdrawalAmount);
			reqMessage.setFieldValue("currency", "JPY");
			reqMessage.setFieldValue("withdrawalExpectYmdDate", withdrawalDueplusDate);
			reqMessage.setFieldValue("withdrawalType", "1");
		}
		
		// The outcome comes back later through onReply, onTimeout, onCanceled or onError on this
		// object, and null is the context those callbacks receive.
		clientAgent.asyncRequest(reqMessage, this, null);
	}
	
	/**
	 * 使各空间失效或能够被点击
	 * @param clickable true = 能够点击， false=失效
	 */
	private void enableComponent(boolean clickable)
	{
		this.clickable = clickable;
		
		if (clickable)
		{
			progressBarLayout.setVisibility(View.GONE);
		}
		else
		{
			progressBarLayout.setVisibility(View.VISIBLE);
		}
		
		btnBack.setEnabled(clickable);
		btnExecute.setEnabled(clickable);
	}

	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request,
			Object context)
	{
		String messageTypeId = reply.getHeader().getMessageTypeId();
		
		// Replies of any other type are ignored, leaving the overlay and the buttons as they are.
		if (messageTypeId.equals("asset/RequestFxCWithdrawal")
				|| messageTypeId.equals("asset/CancelFxCWithdrawal"))
		{ // 出金请求或出金取消的应答
			FXConstCommon.ReplyResultEnum retval = FXCommonUtil.isReplyOk(this, reply, this);
			
			// Any result other than HAS_ERR is treated as accepted and shows the accept dialog.
			if (retval != FXConstCommon.ReplyResultEnum.HAS_ERR)
			{ // 如果成功的话
				
				LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
						.inflate(R.layout.layout_syukin_accept, null);
				TextView comment = (TextView) layout.findViewById(R.id.comment);
				
				if (isSyukinCancel)
				{
					comment.setText(R.string.syukin_cancel_accept_comment);
				}
				else
				{
					comment.setText(R.string.syukin_accept_comment);
				}

				
				TextView toSyukin = (TextView) layout.findViewById(R.id.to_syukin);
				// Sends a tap on the dialog link to onClick(View), case to_syukin.
				toSyukin.setOnClickListener(this);
				
				FXCommonUtil.showCustomDialog(SyukinConfirmActivity.this, layout);
				
			}
			
			// Only the overlay is hidden here; clickable and both buttons stay disabled on both
			// paths until enableComponent(true) runs, as it does in the dialog callback.
			progressBarLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onTimeout(ClientAgentMessage request, Object context)
	{
		// The controls come back before the timeout message so the user can retry with execute.
		enableComponent(true);
		FXCommonUtil.onTimeoutShow(SyukinConfirmActivity.this, false, null);
	}

	@Override
	public void onCanceled(ClientAgentMessage request, Object context)
	{
		enableComponent(true);
	}

	@Override
	public void onError(SystemException e, Object context)
	{
		enableComponent(true);
		FXCommonUtil.onErrorShowError(SyukinConfirmActivity.this, e);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean dealed = false;

		// The hardware back key is consumed and never reaches the base class, so it never closes
		// this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{ // 屏蔽返回键
			dealed = true;
			return dealed;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 画面项目初始化
	 */
	private void initComponent()
	{
		Intent intent = getIntent();
		
		// When syukin_kbn is missing, the screen defaults to a new withdrawal request.
		isSyukinCancel = intent.getBooleanExtra("syukin_kbn", false);
		withdrawalType = intent.getStringExtra("syukin_type");
		withdrawalDueplusDate = intent.getStringExtra("syukin_dueplus_date");
		withdrawalAmount = intent.getStringExtra("syukin_gaku");
		
		// 出金予定日（振り込み予定日）
		TextView syukinDate = (TextView) this.findViewById(R.id.syukin_date);
		syukinDate.setText(DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(withdrawalDueplusDate)));
		
		// 出金額（お預かり）
		TextView syukinGaku = (TextView) this.findViewById(R.id.syukin_gaku);
		// The amount is shown as the integer display string of syukin_gaku followed by 円.
		syukinGaku.setText((String.format("%s円", 
				FXCommonUtil.getIntegerDisplayString(withdrawalAmount))));
		
		// 执行按钮
		btnExecute = (Button) this.findViewById(R.id.btn_execute);
		
		TextView syukinConfirmTitle = (TextView) findViewById(R.id.syukin_confirm_title);
		TextView syukinConfirmComment = (TextView) findViewById(R.id.syukin_confirm_comment);
		
		if (isSyukinCancel)
		{ // 如果是出金取消的话
			btnExecute.setText(R.string.cancel_execute);
			syukinConfirmTitle.setText(R.string.syukin_cancel_confirm);
			syukinConfirmComment.setText(R.string.syukin_cancel_confirm_comment);
			
			
			((LinearLayout) findViewById(R.id.layout_transfer_date)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.layout_syukin_no)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.layout_accept_datetime)).setVisibility(View.VISIBLE);
			
			TextView transferDate = (TextView) this.findViewById(R.id.transfer_date);
			// 振込予定日
			String expectDate = intent.getStringExtra("syukin_expect_date");
			
			// When syukin_expect_date is absent, the transfer date row keeps its layout text; the
			// other cancel-only rows are filled without such a check.
			if(expectDate != null)
			{
				transferDate.setText(DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(expectDate)));
			}
			
			TextView syukinNo = (TextView) this.findViewById(R.id.syukin_no);
			withdrawalId = intent.getStringExtra("syukin_no"); 
			syukinNo.setText(withdrawalId);
			
			TextView syukinAcceptDate = (TextView) this.findViewById(R.id.syukin_accept_date);
			// 出金受付日時
			String acceptDate = intent.getStringExtra("syukin_accept_datetime"); 
			syukinAcceptDate.setText(acceptDate);
		}
		else
		{
			btnExecute.setText(R.string.syukin_execute);
			syukinConfirmTitle.setText(R.string.syukin_confirm);
			syukinConfirmComment.setText(R.string.syukin_confirm_comment);
		}
		
		// 返回
		btnBack = (Button) this.findViewById(R.id.btn_back);
		
		// 绑定 Click事件
		btnBack.setOnClickListener(this);
		btnExecute.setOnClickListener(this);
		
		progressBarLayout = (LinearLayout) this.findViewById(R.id.progress_bar);
		// The overlay registers this activity as its listener, but its id matches no case in
		// onClick, so taps on it do nothing while it is visible.
		progressBarLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// Any dialog button that reports here re-enables the controls and hides the overlay,
		// ending the disabled state that onReply leaves.
		enableComponent(true);
	}
	
	@Override
	public void finish()
	{
		// Passing 0 for both animations right after super.finish closes the screen without a
		// transition.
		super.finish();
		
		// 关闭画面时不使用动画
		this.overridePendingTransition(0, 0);
	}
}
