/*
 * Shows and edits the customer's alert-mail trigger prices for each currency pair, the two
 * notification addresses, and locally stored order presets, then saves the server part and the
 * presets together. onCreate builds the views from SharedPreferences and then fetches the server
 * data after a short delay; the single onReply callback sends each reply to the fetch or the save
 * handler by its message type. Price edits go through NumberInputActivity and come back in
 * onActivityResult, where the pending currency pair and trigger number pick the target. While a
 * request is in flight, enableComponent(false) and the clickable flag block input, and
 * abnormalProcess restores them when the request ends.
 */
package elnenia.com.fxmobile.others.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.common.ProductsInfo;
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
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

// 設定画面
public class SettingActivity extends ModalBaseActivity implements android.view.View.OnClickListener, AsyncReplyHandler,
		AdapterView.OnItemSelectedListener, DialogInterface.OnClickListener {

	// 引数判定用値
	public final static int INPUT_SELL_1 = 0;
	/**
	 * These four values pick which of an item's four prices is edited, in both
	 * startInputActivity(item, which) and onActivityResult; any other value makes
	 * startInputActivity return without opening the input screen.
	 */
	public final static int INPUT_SELL_2 = 1;
	public final static int INPUT_BUY_1 = 2;
	public final static int INPUT_BUY_2 = 3;

	// 値入力画面から受け取るダイアログの入力値入力TextView ID
	private int inputTextViewId = 0;

	/**
	 * Both buttons are disabled while a request is pending; btnBack is disabled only by save(), so
	 * it stays usable during a fetch.
	 */
	private Button allClearButton;
	private Button btnBack;

	// 照会・登録リクエスト
	private AsyncRequestOperation getPriceRequest;
	/**
	 * A non-null request field means that request is still awaited; the reply handlers ignore
	 * replies whose field has already been cleared.
	 */
	private AsyncRequestOperation savePriceRequest;

	// 処理中
	private LinearLayout progressBar;

	// 設定リスト
	private ListView listView;

	// 更新間隔プルダウン
	private Spinner chartUpdateSpinner;

	/**
	 * Chart refresh interval in seconds, one of 0, 5, 10, 30 or 60, kept in step with
	 * chartUpdateSpinner by onItemSelected and written to preferences only after a successful
	 * save.
	 */
	private int second;

	// 注文数量設定
	private TextView kabuSet;
	/**
	 * Raw order-quantity string as returned by the input screen; only its display form goes into
	 * kabuSet.
	 */
	private String presetNum = "";

	// 2番目の通知メールアドレス
	private TextView secondMailAddress;

	// 有効期限プルダウン
	private Spinner yukokigenSpinner;

	// 為替注文方式プルダウン
	private Spinner rateChumonSpinner;
	// チャート注文方式プルダウン
	private Spinner chartChumonSpinner;

	// 設定リスト
	private final List<SettingPriceItem> priceList = new ArrayList<SettingPriceItem>();
	private SettingPriceListAdapter priceAdapter;
	/**
	 * False while a request is pending; onClick then drops every tap except a back tap made while
	 * the fetch request is outstanding.
	 */
	private boolean clickable = true;

	// 1番目の通知メールアドレス
	private TextView firstMailAddress;
	private CheckBox firstMailCheck;

	private CheckBox secondMailCheck;

	/**
	 * Version strings taken from the fetch reply and sent back unchanged in the save request.
	 */
	private String primaryVersion;
	private String secondaryVersion;
	// 除外通貨リスト
	private List<String> exclusion = new ArrayList<String>();

	private ScrollView scrollView;
	private SharedPreferences preference;

	/**
	 * Currency pair and trigger number of the price being edited; set just before the input screen
	 * opens and read when its result returns.
	 */
	private String inputCurrencyPair;

	/**
	 * Stays non-null once a save succeeds, so onResume shows the dialog again when the activity
	 * comes back to the front.
	 */
	private AlertDialog saveCompleteDialog = null;

	// 値入力画面から受け取るダイアログの入力値列
	private int inputTriggerNo;

	// --------------------------------------------------------------------------//

	/************** Activityイベント処理 start **********************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the base class reports too little memory, no layout is set and every view field
		// stays null; onKeyDown and onBackPressed check hasEnoughMem before touching btnBack for
		// this reason.
		if (hasEnoughMem) {
			setContentView(R.layout.layout_setting_activity);
			initComponent();
			// initComponent must run first, because the request uses progressBar and priceAdapter,
			// and the reply handler filters rows against the exclusion list loaded there.
			requestGetTriggerMailPriceInfo();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels whichever request is still pending, so no reply is handled for a destroyed
		// activity.
		cancelRequest();
	}

	/**
	 * Cancels and clears both request fields; clearing them also makes the reply handlers drop any
	 * late reply to a cancelled request.
	 */
	private void cancelRequest() {
		if (getPriceRequest != null) {
			getPriceRequest.cancel();
			getPriceRequest = null;
		}
		if (savePriceRequest != null) {
			savePriceRequest.cancel();
			savePriceRequest = null;
		}
	}

	/************** Activityイベント処理 end **********************/
	// --------------------------------------------------------------------------//

	/************** リクエスト start **********************/
	private void requestGetTriggerMailPriceInfo() {
		// ProgressBarを表示する
		progressBar.setVisibility(View.VISIBLE);
		enableComponent(false);

		// Empties the list before fetching, so the reply rebuilds it from scratch instead of
		// adding duplicate rows.
		priceList.clear();
		priceAdapter.notifyDataSetChanged();

		cancelRequest();
		// Clears earlier network-failure errors so they do not carry over into the new request.
		ClientAgentContainer.getInstance().getErrorManager()
				.clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

		// 少し間隔を置いてから照会を送信する
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
				ClientAgentMessage request = new MappedMessage();
				request.getHeader().setMessageTypeId("account/GetTriggerMailPriceInfoList");

				request.setFieldValue("customerId", ((GlobalInfo) getApplication()).getCustomerCode());

				// 送信
				getPriceRequest = clientAgent.asyncRequest(request, SettingActivity.this, /* timeout */null);
			}
		}, 550);
	}

	/**
	 * Builds a single save request from the mail checkboxes, the stored version strings and one
	 * record per listed or excluded currency pair.
	 */
	private void requestSaveTriggerMailPrice() {
		// ProgressBarを表示する
		progressBar.setVisibility(View.VISIBLE);
		enableComponent(false);

		cancelRequest();
		ClientAgentContainer.getInstance().getErrorManager()
				.clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
		ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
		ClientAgentMessage request = new MappedMessage();
		request.getHeader().setMessageTypeId("account/SaveOrUpdateTriggerMailPrice");

		request.setFieldValue("customerId", ((GlobalInfo) getApplication()).getCustomerCode());

		request.setFieldValue("primaryIsActive", firstMailCheck.isChecked() ? "1" : "0");
		request.setFieldValue("primaryVersion", primaryVersion);

		request.setFieldValue("secondaryIsActive", secondMailCheck.isChecked() ? "1" : "0");
		// The secondary version is sent only when the fetch returned one.
		if (!StringUtil.isEmptyIgnoreNull(secondaryVersion)) {
			request.setFieldValue("secondaryVersion", secondaryVersion);
		}

		List<RecordData> retDatas = new ArrayList<RecordData>();
		for (SettingPriceItem item : priceList) {
			RecordData retData = new MappedRecordData();
			retData.setFieldValue("productId", FXCommonUtil.getRequestProductId(item.getCurrencyPair()));

			String sellPrice1 = item.getSellPrice1();
			// A null price is left out of the record, while an empty string, as set by
			// clearAllPrice, is sent as an empty value.
			if (sellPrice1 != null) {
				retData.setFieldValue("sellPrice1", sellPrice1);
			}
			String sellPrice2 = item.getSellPrice2();
			if (sellPrice2 != null) {
				retData.setFieldValue("sellPrice2", sellPrice2);
			}
			String buyPrice1 = item.getBuyPrice1();
			if (buyPrice1 != null) {
				retData.setFieldValue("buyPrice1", buyPrice1);
			}
			String buyPrice2 = item.getBuyPrice2();
			if (buyPrice2 != null) {
				retData.setFieldValue("buyPrice2", buyPrice2);
			}
			retDatas.add(retData);
		}
		// Excluded pairs are sent with all four prices empty, even though they were never shown in
		// the list.
		for (String exclusionItem : exclusion) {
			RecordData retData = new MappedRecordData();
			retData.setFieldValue("productId", FXCommonUtil.getRequestProductId(exclusionItem));
			retData.setFieldValue("sellPrice1", "");
			retData.setFieldValue("sellPrice2", "");
			retData.setFieldValue("buyPrice1", "");
			retData.setFieldValue("buyPrice2", "");
			retDatas.add(retData);
		}

		// 通貨ペアごとのトリガー価格を設定する
		request.setFieldValue("triggerMailPriceInfoList", retDatas);

		// 送信
		savePriceRequest = clientAgent.asyncRequest(request, SettingActivity.this, /* timeout */null);
	}

	/************** リクエスト end **********************/
	// ------------------------------------------------------------------------//

	// 入力画面からの結果を受け取る
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one startInputActivity uses; the result code is not read, and a
		// null intent is what signals that nothing was entered.
		switch (requestCode) {
		case 1:
			if (data == null) {
				inputTextViewId = 0;
				inputCurrencyPair = "";
				return;
			}
			String inputData = data.getStringExtra("input_result");

			// The label OP lets the price branch leave the whole if/else as soon as the matching
			// item has been updated.
			OP: if (inputTextViewId == R.id.setting_kabu_set) {
				// 注文数量設定の場合
				presetNum = inputData;
				// The quantity is only held in memory here; it reaches preferences in
				// onTourokuReplied after a successful save.
				kabuSet.setText(FXCommonUtil.getIntegerDisplayString(inputData));
			} else {
				if (!StringUtil.isEmptyIgnoreNull(inputCurrencyPair)) {
					// Only the first item whose pair matches inputCurrencyPair is updated; if none
					// matches, the input is discarded.
					for (SettingPriceItem item : priceList) {
						if (StringUtil.equals(inputCurrencyPair, item.getCurrencyPair())) {
							switch (inputTriggerNo) {
							case INPUT_SELL_1: {
								item.setSellPrice1(inputData);
							}
								break;
							case INPUT_SELL_2: {
								item.setSellPrice2(inputData);
							}
								break;
							case INPUT_BUY_1: {
								item.setBuyPrice1(inputData);
							}
								break;
							case INPUT_BUY_2: {
								item.setBuyPrice2(inputData);
							}
								break;
							}

							priceAdapter.notifyDataSetChanged();
							break OP;
						}
					}
				}
			}
			// Resets the routing state so that a later result cannot be applied to the previous
			// target.
			inputTextViewId = 0;
			inputCurrencyPair = "";
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// When controls are disabled, a tap passes only if it is on btn_back and the fetch request
		// is pending; taps during a save, including back, are ignored.
		if (!clickable && (v.getId() != R.id.btn_back || getPriceRequest == null)) {
			return;
		}
		// The progress overlay also sends its clicks here; it has no case, so those clicks are
		// absorbed.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.setting_kabu_set:
			inputTextViewId = R.id.setting_kabu_set;
			startInputActivity(presetNum, FXConstCommon.InputScreenKbnEnum.NUM);
			break;
		case R.id.btn_save:
			save();
			break;
		case R.id.all_clear:
			clearAllPrice();
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the save-complete dialog closes the screen; the validation dialogs from
		// checkTriggerPrice also report to this listener and do nothing.
		if (dialog == saveCompleteDialog) {
			finish();
		}
	}

	private void save() {
		// Validation failure leaves the controls enabled, so the user can correct the prices and
		// try again.
		if (!checkTriggerPrice()) {
			return;
		}
		// 処理中
		progressBar.setVisibility(View.VISIBLE);
		enableComponent(false);
		// btnBack is disabled only here; the back key handlers rely on its state to block leaving
		// during a save.
		btnBack.setEnabled(false);

		requestSaveTriggerMailPrice();
	}

	/**
	 * Rejects equal first and second prices on the same side; BigDecimal.compareTo ignores scale,
	 * so "110.50" and "110.500" are equal and are rejected. The check stops at the first offending
	 * item and shows one dialog.
	 */
	private boolean checkTriggerPrice() {
		for (SettingPriceItem item : priceList) {
			BigDecimal price1 = FXCommonUtil.getBigDecimalFromString(item.getSellPrice1());
			BigDecimal price2 = FXCommonUtil.getBigDecimalFromString(item.getSellPrice2());
			// The check applies only when both prices on a side parse to non-null values.
			if (price1 != null && price2 != null && price1.compareTo(price2) == 0) {
				FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "input_same_sell_price"), null, null,
						this, null, null);
				return false;
			}
			price1 = FXCommonUtil.getBigDecimalFromString(item.getBuyPrice1());
			price2 = FXCommonUtil.getBigDecimalFromString(item.getBuyPrice2());
			if (price1 != null && price2 != null && price1.compareTo(price2) == 0) {
				FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(this, "input_same_buy_price"), null, null,
						this, null, null);
				return false;
			}
		}
		return true;
	}

	// 入力値受け取りActivityへ遷移
	public void startInputActivity(String initInputData, FXConstCommon.InputScreenKbnEnum inputKbn) {
		// Uses request code 1, which onActivityResult expects; CLEAR_TOP reuses an input screen
		// that is already open in the task instead of stacking another.
		Intent intent = new Intent(this, NumberInputActivity.class);
		intent.putExtra("display_value", initInputData);
		intent.putExtra("input_kbn", inputKbn);
		// 既に入力画面が開いている場合はその上のActivityを閉じる
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 1);
	}

	// 値を入力する
	public void startInputActivity(SettingPriceItem item, int which) {
		// Reads the current value of the chosen price so the input screen opens pre-filled; for
		// example, which = INPUT_BUY_2 opens the screen with getBuyPrice2().
		String inputData = "";
		switch (which) {
		case INPUT_SELL_1:
			inputData = item.getSellPrice1();
			break;
		case INPUT_SELL_2:
			inputData = item.getSellPrice2();
			break;
		case INPUT_BUY_1:
			inputData = item.getBuyPrice1();
			break;
		case INPUT_BUY_2:
			inputData = item.getBuyPrice2();
			break;
		default:
			return;
		}
		// The pair and slot are stored on the activity, because the result only carries the
		// entered value.
		inputCurrencyPair = item.getCurrencyPair();
		inputTriggerNo = which;
		startInputActivity(inputData, FXConstCommon.InputScreenKbnEnum.KAKAKU);
	}

	// 全通貨ペアの価格をクリア
	private void clearAllPrice() {
		for (SettingPriceItem item : priceList) {
			// Prices are set to empty strings, not null, so the next save sends explicit empty
			// values for every pair.
			item.setSellPrice1("");
			item.setSellPrice2("");
			item.setBuyPrice1("");
			item.setBuyPrice2("");
		}
		priceAdapter.notifyDataSetChanged();
	}

	// 指定通貨ペアの価格をクリア
	public void clearPrice(String currencyPair) {
		// Clears only the first item whose pair matches; no refresh happens when nothing matches.
		for (SettingPriceItem item : priceList) {
			if (StringUtil.equals(currencyPair, item.getCurrencyPair())) {
				item.setSellPrice1("");
				item.setSellPrice2("");
				item.setBuyPrice1("");
				item.setBuyPrice2("");
				priceAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onCanceled(ClientAgentMessage request, Object token) {
		// A cancelled, failed or timed-out request clears both request fields and re-enables the
		// controls, so the screen stays usable.
		abnormalProcess();
	}

	@Override
	public void onError(SystemException error, Object token) {
		abnormalProcess();
		FXCommonUtil.onErrorShowError(this, error);
	}

	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object token) {
		// Fetch and save share this one callback, so the reply's message type decides which
		// handler runs; any other type is ignored.
		String messageTypeId = reply.getHeader().getMessageTypeId();
		if (StringUtil.equals(messageTypeId, "account/GetTriggerMailPriceInfoList")) {
			onShokaiReplied(reply);
		} else if (StringUtil.equals(messageTypeId, "account/SaveOrUpdateTriggerMailPrice")) {
			onTourokuReplied(reply);
		}
	}

	private void onTourokuReplied(ClientAgentMessage reply) {
		// A reply to a request that has already been cancelled or handled is dropped here.
		if (savePriceRequest == null) {
			return;
		}
		savePriceRequest = null;

		// Any result other than HAS_ERR counts as success, and only then are the local presets
		// written, so a rejected save leaves the stored presets untouched.
		FXConstCommon.ReplyResultEnum ret = FXCommonUtil.isReplyOk(this, reply, null);
		if (ret != FXConstCommon.ReplyResultEnum.HAS_ERR) {
			// 登録に成功した場合
			SharedPreferences.Editor editor = preference.edit();
			editor.putString("preset_chumon_num", presetNum);

			String yukokigenKbn = FXConstCommon.ChumonYukoKigenKbnEnum.getCode(yukokigenSpinner.getSelectedItem()
					.toString());
			editor.putString("preset_chumon_yukokigen", yukokigenKbn);
			// Position 0 of the rate spinner has no order-type code and is stored as "00", the
			// value initComponent maps back to position 0.
			if (rateChumonSpinner.getSelectedItemPosition() == 0) {
				editor.putString("chumon_hosiki_rate", "00");
			} else {
				String buttonKbn = FXConstCommon.ChumonShuhoKbnEnum.getCode(rateChumonSpinner.getSelectedItem()
						.toString());
				editor.putString("chumon_hosiki_rate", buttonKbn);
			}

			String chartKbn = FXConstCommon.ChumonShuhoKbnEnum.getCode(chartChumonSpinner.getSelectedItem().toString());
			editor.putString("chumon_hosiki_chart", chartKbn);

			editor.putInt("chart_real_update_interval", second);

			// commit writes synchronously, so the stored presets are in place before the dialog
			// appears.
			editor.commit();

			// The dialog reports to this activity; its button reaches onClick(DialogInterface),
			// which finishes the screen.
			saveCompleteDialog = FXCommonUtil.showDialog(null, getString(R.string.save_complete), null, null, this,
					SettingActivity.this, null);
		}
		// Runs on success as well as on error, to hide the progress overlay and re-enable the
		// controls.
		abnormalProcess();
	}

	// 照会の成功を受け取った場合(リスポンスを受け取った場合のみ）
	private void onShokaiReplied(ClientAgentMessage reply) {
		// A stale reply after cancelRequest, for example from a later fetch or save, is dropped
		// here.
		if (getPriceRequest == null) {
			return;
		}
		getPriceRequest = null;

		FXConstCommon.ReplyResultEnum ret = FXCommonUtil.isReplyOk(this, reply, null);
		if (ret != FXConstCommon.ReplyResultEnum.HAS_ERR) {
			String firstMail = (String) reply.getFieldValue("primaryMailAddress");
			// A checkbox is enabled only when its address is present; with no address it is forced
			// off, so the save sends "0" for it.
			if (!StringUtil.isEmptyIgnoreNull(firstMail)) {
				firstMailAddress.setText(firstMail);
				firstMailCheck.setEnabled(true);
				String isActive = (String) reply.getFieldValue("primaryIsActive");
				firstMailCheck.setChecked(StringUtil.equals(isActive, "1"));
			} else {
				firstMailCheck.setChecked(false);
				firstMailCheck.setEnabled(false);
			}
			primaryVersion = (String) reply.getFieldValue("primaryVersion");

			String secondMail = (String) reply.getFieldValue("secondaryMailAddress");
			if (!StringUtil.isEmptyIgnoreNull(secondMail)) {
				secondMailAddress.setText(secondMail);
				secondMailCheck.setEnabled(true);
				String isActive = (String) reply.getFieldValue("secondaryIsActive");
				secondMailCheck.setChecked(StringUtil.equals(isActive, "1"));
			} else {
				secondMailCheck.setChecked(false);
				secondMailCheck.setEnabled(false);
			}
			secondaryVersion = (String) reply.getFieldValue("secondaryVersion");

			Object objListData = reply.getFieldValue("triggerMailPriceInfoList");

			if (objListData != null) {
				ArrayList<RecordData> listData = (ArrayList<RecordData>) objListData;
				for (RecordData retData : listData) {
					SettingPriceItem item = new SettingPriceItem();

					String ccPair = (String) retData.getFieldValue("productName");
					// The product name from the server is mapped to a currency pair; rows that map
					// to an empty pair or to an excluded pair are skipped.
					ccPair = ProductsInfo.getInstance().getCurrencyPair(ccPair);
					// 対象の通貨ペアかどうかチェックする。
					if (StringUtil.isEmptyIgnoreNull(ccPair) || exclusion.contains(ccPair)) {
						continue;
					}

					item.setCurrencyPair(ccPair);
					item.setSellPrice1((String) retData.getFieldValue("sellPrice1"));
					item.setSellPrice2((String) retData.getFieldValue("sellPrice2"));
					item.setBuyPrice1((String) retData.getFieldValue("buyPrice1"));
					item.setBuyPrice2((String) retData.getFieldValue("buyPrice2"));
					priceList.add(item);
				}
			}
		}
		// Refreshing the adapter can move the outer ScrollView, so the position is saved first and
		// restored both at once and again after layout through the posted runnable.
		int x = scrollView.getScrollX();
		int y = scrollView.getScrollY();
		priceAdapter.notifyDataSetChanged();
		scrollView.scrollTo(x, y);
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(x, y);
				// The overlay is hidden and the controls re-enabled inside the posted runnable,
				// after the final scroll restore; this also runs when the reply reported an error.
				progressBar.setVisibility(View.GONE);
				enableComponent(true);
			}
		});
	}

	/************** リプライ処理 end **********************/

	@Override
	public void onTimeout(ClientAgentMessage request, Object token) {
		abnormalProcess();
		FXCommonUtil.onTimeoutShow(this, false, null);
	}

	/** 異常時の処理 */
	private void abnormalProcess() {
		// Clears both request fields, so any late reply is dropped by the reply handlers.
		cancelRequest();
		progressBar.setVisibility(View.GONE);
		enableComponent(true);
	}

	/********************** キー押下処理 start **************************/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while a save is in progress, because btnBack is disabled
		// only then; the search key is always consumed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 戻ろうとした時
			if (hasEnoughMem && !btnBack.isEnabled()) {
				// 処理中に前の画面に戻ろうとした場合
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Leaves only when not saving; with too little memory, btnBack was never found, so the
		// screen just finishes.
		if (!hasEnoughMem || btnBack.isEnabled()) {
			finish();
		}
	}

	/********************** キー押下処理 end **************************/
	// ------------------------------------------------------------------------//

	private void enableComponent(boolean enabled) {
		// Sets the flag onClick checks, then disables each control and every visible list row, so
		// row views handled by the adapter stop taking input.
		clickable = enabled;

		kabuSet.setEnabled(enabled);
		yukokigenSpinner.setEnabled(enabled);
		rateChumonSpinner.setEnabled(enabled);
		chartChumonSpinner.setEnabled(enabled);
		chartUpdateSpinner.setEnabled(enabled);
		allClearButton.setEnabled(enabled);
		listView.setEnabled(enabled);
		int count = listView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = listView.getChildAt(i);
			child.setEnabled(enabled);
		}
		// btnBack is switched back on here but never switched off, so fetching leaves it usable.
		if (enabled) {
			btnBack.setEnabled(true);
		}
	}

	private void initComponent() {
		// 注文数量設定
		kabuSet = (TextView) findViewById(R.id.setting_kabu_set);
		kabuSet.setOnClickListener(this);

		// Every preset on this screen is read from and written to this one private preferences
		// file.
		preference = getSharedPreferences("global_save_parameter_key", MODE_PRIVATE);
		// プリセットの注文数量
		presetNum = preference.getString("preset_chumon_num", null);
		kabuSet.setText(FXCommonUtil.getIntegerDisplayString(presetNum));

		// 有効期限
		yukokigenSpinner = (Spinner) findViewById(R.id.yukokigen_spin);
		String[] strYukokigen = getResources().getStringArray(R.array.array_yukokigen);
		ArrayAdapter<String> yukokigenAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_center_gravity,
				strYukokigen);
		yukokigenAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yukokigenSpinner.setAdapter(yukokigenAdapter);
		yukokigenSpinner.setOnItemSelectedListener(this);

		String yukokigenKbn = preference.getString("preset_chumon_yukokigen", "");
		// The stored code is converted before lookup, and the spinner index comes from OrderUtil,
		// so the saved code and the spinner order stay in step.
		yukokigenKbn = FXCommonUtil.convertPresetYukokigen(preference, yukokigenKbn);
		yukokigenSpinner.setSelection(OrderUtil.getYukokigenSelectedIndex(yukokigenKbn));

		TextView tradeSet = (TextView) findViewById(R.id.setting_trade_set);
		if (((GlobalInfo) getApplication()).isAutonetUserFCached()) {
			// オートネットユーザーFの場合
			tradeSet.setText(getString(R.string.target_contract_impossible));
		} else {
			tradeSet.setText(getString(R.string.target_contract_possible));
		}

		// 為替注文方式
		rateChumonSpinner = (Spinner) findViewById(R.id.rate_chumon_spin);
		String[] strRateChumonItem = getResources().getStringArray(R.array.array_rate_order_kind);
		ArrayAdapter<String> rateChumonAdapter = new ArrayAdapter<String>(this,
				R.layout.layout_spinner_center_gravity, strRateChumonItem);
		rateChumonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		rateChumonSpinner.setAdapter(rateChumonAdapter);

		// チャート注文方式
		chartChumonSpinner = (Spinner) findViewById(R.id.chart_chumon_spin);
		String[] strChartChumonItem = getResources().getStringArray(R.array.array_order_kind);
		ArrayAdapter<String> chartChumonAdapter = new ArrayAdapter<String>(this,
				R.layout.layout_spinner_center_gravity, strChartChumonItem);
		chartChumonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chartChumonSpinner.setAdapter(chartChumonAdapter);

		rateChumonSpinner.setOnItemSelectedListener(this);
		chartChumonSpinner.setOnItemSelectedListener(this);

		String chumonKbn = preference.getString("chumon_hosiki_rate", "00");
		// Rate spinner positions: "00" is 0, then SINGLE, IFD, OCO, IFO and STREAMING are 1 to 5;
		// an unknown code leaves the default selection.
		if (StringUtil.equals(chumonKbn, "00")) {
			rateChumonSpinner.setSelection(0);
		} else if (StringUtil.equals(chumonKbn, FXConstCommon.ChumonShuhoKbnEnum.SINGLE.getCode())) {
			rateChumonSpinner.setSelection(1);
		} else if (StringUtil.equals(chumonKbn, FXConstCommon.ChumonShuhoKbnEnum.IFD.getCode())) {
			rateChumonSpinner.setSelection(2);
		} else if (StringUtil.equals(chumonKbn, FXConstCommon.ChumonShuhoKbnEnum.OCO.getCode())) {
			rateChumonSpinner.setSelection(3);
		} else if (StringUtil.equals(chumonKbn, FXConstCommon.ChumonShuhoKbnEnum.IFO.getCode())) {
			rateChumonSpinner.setSelection(4);
		} else if (StringUtil.equals(chumonKbn, FXConstCommon.ChumonShuhoKbnEnum.STREAMING.getCode())) {
			rateChumonSpinner.setSelection(5);
		}

		chumonKbn = preference.getString("chumon_hosiki_chart", FXConstCommon.ChumonShuhoKbnEnum.SINGLE.getCode());
		// The chart spinner has no "00" entry, so its positions are shifted by one from the rate
		// spinner: SINGLE is 0 and STREAMING is 4.
		if (StringUtil.equals(chumonKbn, FXConstCommon.ChumonShuhoKbnEnum.SINGLE.getCode())) {
			chartChumonSpinner.setSelection(0);
		} else if (StringUtil.equals(chumonKbn, FXConstCommon.ChumonShuhoKbnEnum.IFD.getCode())) {
			chartChumonSpinner.setSelection(1);
		} else if (StringUtil.equals(chumonKbn, FXConstCommon.ChumonShuhoKbnEnum.OCO.getCode())) {
			chartChumonSpinner.setSelection(2);
		} else if (StringUtil.equals(chumonKbn, FXConstCommon.ChumonShuhoKbnEnum.IFO.getCode())) {
			chartChumonSpinner.setSelection(3);
		} else if (StringUtil.equals(chumonKbn, FXConstCommon.ChumonShuhoKbnEnum.STREAMING.getCode())) {
			chartChumonSpinner.setSelection(4);
		}

		// アラーム通知設定
		firstMailAddress = (TextView) findViewById(R.id.first_mail_address);
		secondMailAddress = (TextView) findViewById(R.id.second_mail_address);

		firstMailCheck = (CheckBox) findViewById(R.id.first_mail_check);
		secondMailCheck = (CheckBox) findViewById(R.id.second_mail_check);

		listView = (ListView) findViewById(R.id.trigger_mail_price_list);
		// The adapter holds the same list instance, so changing priceList and calling
		// notifyDataSetChanged refreshes the rows.
		priceAdapter = new SettingPriceListAdapter(this, priceList);
		listView.setAdapter(priceAdapter);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					/* 親ScrollViewにタッチイベントを奪われないようにする */
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				// The event is passed to the list by hand and always reported as handled, so the
				// list still scrolls and takes taps.
				v.onTouchEvent(event);
				return true;
			}
		});

		// 画面更新間隔
		chartUpdateSpinner = (Spinner) findViewById(R.id.chart_update_spin);
		String[] chartUpdateItem = getResources().getStringArray(R.array.array_chart_update);
		ArrayAdapter<String> chartUpdateAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_center_gravity,
				chartUpdateItem);
		chartUpdateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chartUpdateSpinner.setAdapter(chartUpdateAdapter);
		chartUpdateSpinner.setOnItemSelectedListener(this);

		// A missing interval is stored as 0, so the value read next, and later saved, always
		// exists.
		if (!preference.contains("chart_real_update_interval")) {
			SharedPreferences.Editor editor = preference.edit();
			editor.putInt("chart_real_update_interval", 0);
			editor.commit();
		}
		second = preference.getInt("chart_real_update_interval", 0);
		// Seconds map to positions as 0→0, 5→1, 10→2, 30→3 and 60→4, the reverse of
		// onItemSelected; the animated setSelection also calls onItemSelected.
		if (second == 0) {
			chartUpdateSpinner.setSelection(0, true);
		} else if (second == 5) {
			chartUpdateSpinner.setSelection(1, true);
		} else if (second == 10) {
			chartUpdateSpinner.setSelection(2, true);
		} else if (second == 30) {
			chartUpdateSpinner.setSelection(3, true);
		} else if (second == 60) {
			chartUpdateSpinner.setSelection(4, true);
		}

		Button btnOk = (Button) findViewById(R.id.btn_save);
		btnOk.setOnClickListener(this);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setText(getString(R.string.other));
		btnBack.setOnClickListener(this);

		allClearButton = (Button) findViewById(R.id.all_clear);
		allClearButton.setOnClickListener(this);

		progressBar = (LinearLayout) findViewById(R.id.progress_bar);
		// 処理中は背面へのタッチを受け付けない
		progressBar.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.setting_scroll);
		// Loaded last, before the fetch is sent; the fetch reply and the save request both read
		// this list.
		exclusion = FXCommonUtil.getExcludedCurrencyList(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Three spinners share this listener, but only the chart update spinner is read, so any
		// selection recomputes second from it; the other spinners are read only when the save
		// reply arrives.
		switch (chartUpdateSpinner.getSelectedItemPosition()) {
		case 0:
			second = 0;
			break;
		case 1:
			second = 5;
			break;
		case 2:
			second = 10;
			break;
		case 3:
			second = 30;
			break;
		case 4:
			second = 60;
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the completion dialog again after the activity returns to the front, until its
		// button finishes the screen.
		if (saveCompleteDialog != null) {
			saveCompleteDialog.show();
		}
	}

	@Override
	public void reRequest() {
		// no implementation
	}
}
