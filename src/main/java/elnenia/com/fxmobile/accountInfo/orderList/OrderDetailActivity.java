/*
 * Shows the details of one order or of a group of linked orders passed in the intent, opens the
 * change, cancel and history screens, and fetches order-state history for some of the orders.
 * initComponent collects the order numbers to query, builds one detail block per order and then
 * starts the queries; requests are sent one at a time with a delay, and each reply is handled in
 * onReply. Two lists track progress: one holds numbers not yet sent, the other numbers not yet
 * answered. Only when the second list empties are child order ids, child flags and the settlement
 * list written to the screen and to the order data. The list of pending operations also acts as a
 * guard: once completion, timeout, error or destroy clears it, later callbacks are ignored.
 */
package elnenia.com.fxmobile.accountInfo.orderList;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.AccountUtil;
import elnenia.com.fxmobile.accountInfo.orderList.orderHistory.OrderHistoryActivity;
import elnenia.com.fxmobile.accountInfo.positionList.PositionInfo;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.common.ProductsInfo;
import elnenia.com.fxmobile.order.cancel.OrderCancelActivity;
import elnenia.com.fxmobile.order.change.OrderUpdateActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * 注文詳細
 * 
 */
public class OrderDetailActivity extends ModalBaseActivity implements View.OnClickListener,
		View.OnTouchListener,
		AsyncReplyHandler {
	
	/**
	 * Both buttons stay null unless initComponent makes them visible, and enableComponent relies
	 * on that.
	 */
	private Button btnOrderUpdate;
	private Button btnOrderCancel;
	
	/**
	 * Set in initComponent and used by editSingleOrder to inflate each order's detail block.
	 */
	private LayoutInflater mInflater;
	
	/** 「注文詳細」ビューの格納用 */
	private ScrollView scrollView;
	
	/** クリック可否フラグ */
	private boolean clickable = true;
	/** プログレスバ */
	private LinearLayout progressBar;
	
	/** 注文履歴情報 */
	private final List<AsyncRequestOperation> orderHistoryRequestOpList = new ArrayList<>();
	/** キー:注文受付番号（親注文ID）、値:子注文IDリスト */
	private final Map<String, List<String>> childOrderIdMap = new HashMap<>();
	/** 注文履歴の応答待ち注文IDリスト */
	private final List<String> requestOrderIdList = new ArrayList<>();
	/**
	 * Order numbers still to be sent. requestOrderHistory removes each one as it sends it, while
	 * requestOrderIdList loses entries only as replies arrive.
	 */
	private final List<String> requestOrderIdListForRequest = new ArrayList<>();
	/** 決済注文有無 */
	private boolean isKessaiOrder = false;
	/** 子注文ID TextView格納用 キー:注文受付番号（親注文ID）、値:TextView */
	private final Map<String, TextView> childTextViewMap = new HashMap<>();

	/** 子注文である注文IDリスト */
	private final List<String> isChildOrderList = new ArrayList<>();
	
	/** エラー表示済みフラグ */
	private boolean errorShowed;

	/** 画面遷移用の注文詳細 */
	private RelatedChumonInfos chumonInfos;
	
	/** 注文数量 */
	private String orderNum;
	
	/** 通貨ペア */
	private String currencyPair;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and initialisation are skipped entirely when the base class reports too little
		// memory.
		if (hasEnoughMem) {
			setContentView(R.layout.layout_order_detail);
			initComponent();
		}
	}
	
	/**
	 * 個別注文の詳細ビューを編集する。
	 */
	private View editSingleOrder(final ChumonJoho chumon) {
		String hyphen;
		final String chumonUketsukeNo;
		
		// Inflated without a parent; the caller adds it to the order detail layout.
		final View view = mInflater.inflate(R.layout.layout_order_detail_single, null);

		// 注文タイプ
		final TextView type = (TextView) view.findViewById(R.id.order_type);
		type.setText(chumon.getCompositeType().getName());

		// 約定リプレイ注文
		final TextView oco = (TextView) view.findViewById(R.id.replay_order_id);
		String ocoId = chumon.getRelayOrderId();
		hyphen = getString(R.string.hyphen);
		ocoId = StringUtil.isEmptyIgnoreNull(ocoId) ? hyphen : ocoId;
		oco.setText(ocoId);

		// 商品
		final TextView shohin = (TextView) view.findViewById(R.id.shohin);
		final String shohinCD = chumon.getShohinCD();
		shohin.setText(shohinCD);

		// 売買区分
		final TextView baibai = (TextView) view.findViewById(R.id.baibai);
		baibai.setText(chumon.getBaibaiKbn().getName());

		// トリガー価格
		final TextView istrigger = (TextView) view.findViewById(R.id.trigger_price);
		istrigger.setText(FXCommonUtil.getHyphenWhenInvalid(chumon.getChumonTriggerKakaku()));

		// 注文価格
		final TextView kakaku = (TextView) view.findViewById(R.id.price);
		final FXConstCommon.ShikkoCndEnum shikkoCndEnum = chumon.getShikkoCnd();
		// For the trigger execution condition the order price is shown as a hyphen and the price
		// amount is not used.
		if (shikkoCndEnum == FXConstCommon.ShikkoCndEnum.TRIGGLE) {
			kakaku.setText(hyphen);
		} else {
			final String kakakuText = chumon.getChumonKakakuKin();
			kakaku.setText(FXCommonUtil.getHyphenWhenInvalid(kakakuText));
		}

		// トレール基準価格
		final TextView kijunKakaku = (TextView) view.findViewById(R.id.shiko_base_price);

		// トレール値幅
		final TextView trailKakaku = (TextView) view.findViewById(R.id.trail_nehaba);

		// 注文数量
		final TextView chumonNum = (TextView) view.findViewById(R.id.ordering_num);
		chumonNum.setText(FXCommonUtil.getIntegerDisplayString(chumon.getChumonNum()));

		// 注文状況
		final TextView chumonJokyo = (TextView) view.findViewById(R.id.chumon_jokyo);
		chumonJokyo.setText(chumon.getChumonJokyo());

		// 新規/決済
		final TextView shinkiketsuk = (TextView) view.findViewById(R.id.shinki_kessai);
		// New/settle is shown only when the kind is set and the FIFO flag is not "1"; otherwise a
		// hyphen is shown.
		if (chumon.getShinkiKessaiKbn() != null
				&& !StringUtil.equals(chumon.getFifoFlg(), "1")) {
			shinkiketsuk.setText(chumon.getShinkiKessaiKbn().getName());
		} else {
			shinkiketsuk.setText(hyphen);
		}

		// 執行条件
		final TextView shikocnd = (TextView) view.findViewById(R.id.shikko_cnd);
		if (shikkoCndEnum == null) {
			shikocnd.setText(hyphen);
		} else {
			shikocnd.setText(shikkoCndEnum.getName());
		}

		// 약정수량
		final TextView yakujyoNum = (TextView) view.findViewById(R.id.yakujo_num);
		String yakujyoNumValue = chumon.getYakujyoNum();
		if (StringUtil.isEmptyIgnoreNull(yakujyoNumValue)) {
			yakujyoNum.setText(hyphen);
		} else {
			yakujyoNum.setText(FXCommonUtil.getIntegerDisplayString(yakujyoNumValue));
		}

		// 注文受付番号
		final TextView chumonNo = (TextView) view.findViewById(R.id.chumon_no);
		chumonUketsukeNo = chumon.getChumonUketsukeNo();
		chumonNo.setText(chumonUketsukeNo);

		// 注文受付日時
		final TextView chumonDT = (TextView) view.findViewById(R.id.chumon_dt);
		chumonDT.setText(chumon.getChumonUketsukeDT());

		// 注文手法
		final TextView chumonShuho = (TextView) view.findViewById(R.id.chumon_shuhou);
		chumonShuho.setText(chumon.getChumonShuho());

		String kijunKakakuValue = chumon.getTrailStartPrice();
		String trailKakakuValue = chumon.getTrailNehabaKin();
		// An empty trail base price shows a hyphen and any other value is shown unchanged, while
		// the trail width goes through the hyphen-when-invalid helper.
		if (kijunKakakuValue.equals("")) {
			kijunKakaku.setText(hyphen);
		} else {
			kijunKakaku.setText(kijunKakakuValue);
		}
		trailKakaku.setText(FXCommonUtil.getHyphenWhenInvalid(trailKakakuValue));

		// 有効期限種別
		final TextView yukoKigen = (TextView) view.findViewById(R.id.kigen);
		yukoKigen.setText(AccountUtil.getDisplayYukoKigen(chumon.getChumonYukoKigenDate(), chumon.getChumonYukoKigenKbn()));

		final TextView childOrderId = (TextView) view.findViewById(R.id.child_order_id);
		// When history requests are queued, the child-order-id field is left as it is and
		// registered under the order number so onReply can fill it once all replies arrive;
		// otherwise it shows a hyphen at once. This depends on initComponent filling
		// requestOrderIdListForRequest before it builds the views.
		if (requestOrderIdListForRequest.isEmpty()) {
			childOrderId.setText(hyphen);
		} else {
			childTextViewMap.put(chumonUketsukeNo, childOrderId);
		}

		final Button btnOrderHistory = (Button) view.findViewById(R.id.btn_order_history);
		btnOrderHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// Taps are ignored while history requests are in flight, because
				// enableComponent(false, ...) clears clickable.
				if (clickable) {
					startOrderHistoryActivity(chumon.getChumonUketsukeNo(), shohinCD);
				}
			}
		});

		return view;
	}
	
	/**
	 * 注文履歴画面へ遷移
	 * 
	 * @param orderId 注文受付番号
	 * @param currencyPair 通貨ペア
	 */
	private void startOrderHistoryActivity(final String orderId,
			final String currencyPair) {

		// The history screen reads the order number and currency pair from these two extras.
		final Intent intent = new Intent(this, OrderHistoryActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("chumon_history_order_id", orderId);
		intent.putExtra("chumon_history_currency_pair", currencyPair);
		startActivity(intent);
	}
	
	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		Intent intent;
		if (id == R.id.btn_back) {
			// Clears clickable and disables the visible buttons without touching the progress bar,
			// then closes the screen.
			enableComponent(false, false);
			finish();
		} else if (id == R.id.btn_update_order) {
			// The change and cancel screens both receive the whole order group under different
			// extra keys, including any child ids and settlement positions that onReply filled in;
			// 204 and 206 are the request codes.
			intent = new Intent(this, OrderUpdateActivity.class);
			intent.putExtra("order_update", chumonInfos);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 204);
		} else if (id == R.id.btn_cancel_order) {
			intent = new Intent(this, OrderCancelActivity.class);
			intent.putExtra("order_delete", chumonInfos);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, 206);
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// This checks the result code, not the request code: the screen closes only when the child
		// screen returns 204 or 206 as its result.
		if (resultCode == 204 || resultCode == 206) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels outstanding history requests and empties the operation list, so any later
		// callback returns early.
		cancelRequests();
	}

	/**
	 * 未完了の注文履歴を全てキャンセルする。
	 */
	private void cancelRequests() {
		// Null operations are skipped. Emptying the list afterwards is what makes onReply,
		// onTimeout and onError ignore late callbacks.
		for (
				final AsyncRequestOperation op : orderHistoryRequestOpList) {
			if (op != null) {
				op.cancel();
			}
		}
		orderHistoryRequestOpList.clear();
	}

	/**
	 * 画面部品を初期化する。
	 */
	private void initComponent() {
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		this.progressBar = (LinearLayout) findViewById(R.id.progress_bar);

		chumonInfos = (RelatedChumonInfos) getIntent().getSerializableExtra("order_detail");
		// If the extra is missing, nothing else is set up, not even the back button listener.
		if (chumonInfos == null) {
			return;
		}
		final List<ChumonJoho> compositeChumonList = chumonInfos.getCompositeChumonList();

		// Assumes the group holds at least one order. Its quantity and currency pair are used
		// later in onReply to compute settlement quantities.
		final ChumonJoho chumonFirst = compositeChumonList.get(0);

		// 注文数量
		orderNum = chumonFirst.getChumonNum();

		// 通貨ペア
		currencyPair = chumonFirst.getShohinCD();
		
		// 変更ボタンを表示するかのフラグ
		boolean isShowBtnOrderUpdate;
		
		// 取消ボタンを表示するかのフラグ
		boolean isShowBtnOrderCancel;
		
		// 注文タイプ
		final FXConstCommon.CompositeTypeEnum compositeType = chumonFirst.getCompositeType();
		
		// Change is offered only for a lone plain single order that allows updating; cancel is
		// offered if any order in the group allows cancelling.
		if (compositeChumonList.size() == 1 &&
				compositeType == FXConstCommon.CompositeTypeEnum.SINGLE && chumonFirst.isCanUpdate()) {
			
			isShowBtnOrderUpdate = true;
		} else {
			isShowBtnOrderUpdate = false;
		}
		
		isShowBtnOrderCancel = false;
		for (ChumonJoho chumonJoho : compositeChumonList) {
			if (chumonJoho.isCanCancel()) {
				isShowBtnOrderCancel = true;
			}
			// リプレイ注文
			final String relayOrderId = chumonJoho.getRelayOrderId();
			// Each order with a relay order id is queued for a history query, and the group is
			// flagged as needing relay information.
			if (!StringUtil.isEmptyIgnoreNull(relayOrderId)) {
				// リプレイ注文
				requestOrderIdList.add(chumonJoho.getChumonUketsukeNo());
				chumonInfos.setNeedRequesRelayInfo(true);
			}
		}
		
		Button btnOrderBack;
		
		btnOrderBack = (Button) findViewById(R.id.btn_back);
		btnOrderBack.setOnClickListener(this);
		btnOrderBack.setText(getString(R.string.order_list));
		
		if (isShowBtnOrderUpdate || isShowBtnOrderCancel) {
			LinearLayout layoutButtons = (LinearLayout) findViewById(R.id.layout_buttons);
			layoutButtons.setVisibility(View.VISIBLE);
			if (isShowBtnOrderUpdate) {
				btnOrderUpdate = (Button) findViewById(R.id.btn_update_order);
				btnOrderUpdate.setVisibility(View.VISIBLE);
				btnOrderUpdate.setOnClickListener(this);
			}
			if (isShowBtnOrderCancel) {
				btnOrderCancel = (Button) findViewById(R.id.btn_cancel_order);
				btnOrderCancel.setVisibility(View.VISIBLE);
				btnOrderCancel.setOnClickListener(this);
			}
		}
		
		// For a settling single or OCO order, history is needed to build the executions list. The
		// first order is queued only if no relay order was queued, so this adds at most one
		// request.
		if (compositeType == FXConstCommon.CompositeTypeEnum.SINGLE
				|| compositeType == FXConstCommon.CompositeTypeEnum.OCO1
				|| compositeType == FXConstCommon.CompositeTypeEnum.OCO2) {
			// 決済注文の場合は、約定一覧情報を保持する
			final FXConstCommon.ShinkiKessaiKbnEnum shinkiKessaiKbnEnum = chumonFirst.getShinkiKessaiKbn();
			if (shinkiKessaiKbnEnum == FXConstCommon.ShinkiKessaiKbnEnum.KESSAI) {
				isKessaiOrder = true;
				if (requestOrderIdList.isEmpty()) {
					requestOrderIdList.add(chumonFirst.getChumonUketsukeNo());
				}
			}
		}
		// Copied before the views are built, because editSingleOrder checks this list to decide
		// whether the child-id field must wait for replies.
		requestOrderIdListForRequest.addAll(requestOrderIdList);

		for (ChumonJoho chumonJoho : chumonInfos.getCompositeChumonList()) {
			// 注文詳細編集（個別注文部品）
			final View itemView = editSingleOrder(chumonJoho);

			final LinearLayout itemLayout = (LinearLayout) findViewById(R.id.layout_order_detail);
			itemLayout.addView(itemView);
		}

		// Buttons stay disabled and the progress bar stays shown until every reply arrives or a
		// timeout or error occurs.
		if (!requestOrderIdListForRequest.isEmpty()) {
			// 注文履歴を取得
			enableComponent(false, true);
			loadOrderHistoryInfo();
		}
	}

	/**
	 * 注文履歴の取得
	 */
	private void loadOrderHistoryInfo() {
		// Sends are spaced 550 ms apart: each scheduled run sends the head of the queue, and
		// requestOrderHistory calls back here to schedule the next one. For example, three queued
		// ids go out about 550, 1100 and 1650 ms after the first call, and the chain stops once
		// the queue is empty.
		if (requestOrderIdListForRequest.isEmpty()) {
			return;
		}
		// A Handler built with no arguments posts to the calling thread's looper, so each send
		// runs on the same thread as initComponent.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				requestOrderHistory(requestOrderIdListForRequest.get(0));
			}
		}, 550);
	}

	/**
	 * 注文履歴の取得リクエストを送信
	 * 
	 * @param orderId 注文受付番号
	 */
	private void requestOrderHistory(String orderId) {
		final ClientAgent client = ClientAgentContainer.getInstance()
				.getDefaultClientAgent();
		// Earlier network-failure errors are cleared for all components before each request.
		ClientAgentContainer.getInstance()
				.getErrorManager()
				.clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

		ClientAgentMessage message = new MappedMessage();
		message.getHeader().setMessageTypeId("reference/GetOrderStateHistory"); // 注文詳細情報取得
		message.setFieldValue("COrderId", orderId);

		// The order number is passed as the tag, and onReply uses it to match the reply to its
		// order.
		final AsyncRequestOperation op = client.asyncRequest(message,
				this, orderId);
		orderHistoryRequestOpList.add(op);

		// Removed only after the request is issued, so the next scheduled run picks the following
		// id.
		requestOrderIdListForRequest.remove(orderId);
		
		loadOrderHistoryInfo();
	}

	/**
	 * 画面部品の表示及び使用制御をする。
	 * 
	 * @param clickable クリック可否
	 * @param showProgress プログレスバ
	 */
	private void enableComponent(final boolean clickable, final boolean showProgress) {
		// The progress bar is hidden when clickable, shown when not clickable and showProgress is
		// true, and left unchanged otherwise.
		this.clickable = clickable;
		if (clickable) {
			progressBar.setVisibility(View.GONE);
		} else if (showProgress) {
			progressBar.setVisibility(View.VISIBLE);
		}

		// Only buttons that initComponent found and made visible are toggled.
		if (btnOrderUpdate != null && btnOrderUpdate.getVisibility() == View.VISIBLE) {
			btnOrderUpdate.setEnabled(clickable);
		}
		if (btnOrderCancel != null && btnOrderCancel.getVisibility() == View.VISIBLE) {
			btnOrderCancel.setEnabled(clickable);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		// While a finger is down on the settlement list, the enclosing ScrollView is told not to
		// intercept, so the nested list can scroll; release or cancel hands scrolling back.
		// Returning false lets the list handle the event itself.
		switch(view.getId()) {
			case R.id.kessai_list:
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						scrollView.requestDisallowInterceptTouchEvent(true);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						scrollView.requestDisallowInterceptTouchEvent(false);
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}

		return false;
	}
	
	@Override
	public void onCanceled(final ClientAgentMessage requestMessage, final Object tag) {
	
	}
	
	@Override
	public void onReply(final ClientAgentMessage message, final ClientAgentMessage requestMessage, final Object tag) {

		// Returns early once completion, timeout, error or destroy has emptied the operation list,
		// and for replies not tagged with an order number.
		if (orderHistoryRequestOpList.isEmpty() || !(tag instanceof String)) {
			return;
		}

		if (!message.getHeader().getMessageTypeId()
				.equals("reference/GetOrderStateHistory")) {
			return;
		}

		// 応答済みの注文IDを削除
		final String tagKey = (String) tag;
		// Removed before the error check, so an error reply also counts as answered.
		requestOrderIdList.remove(tagKey);

		final FXConstCommon.ReplyResultEnum errResult = FXCommonUtil.isReplyOk(OrderDetailActivity.this, message, null);
		// On an error reply the progress bar is hidden and the buttons are enabled again.
		if (errResult == FXConstCommon.ReplyResultEnum.HAS_ERR) {
			enableComponent(true, false);
			return;
		}

		final LinearLayout kessaiLayout = (LinearLayout) findViewById(R.id.layout_keissai);
		// 約定履歴
		if (isKessaiOrder
				&& chumonInfos.getPositionList().isEmpty()
				&& message.getFieldValue("contractList") != null) {
			// Executions are collected only for a settling order and only while the position list
			// is still empty. The first reply that carries a contract list fills it, and later
			// replies add nothing. Prices use the currency pair's scale and are rounded down.
			final List<MappedRecordData> contractListData = (List<MappedRecordData>)
					message.getFieldValue("contractList");
			final int scale = FXCommonUtil.getScale(OrderDetailActivity.this,
					chumonInfos.getCompositeChumonList().get(0).getShohinCD());
			for (final MappedRecordData contractData : contractListData) {
				final String fxCContractPK =
						(String) contractData.getFieldValue("fxCContractPK");
				if (fxCContractPK.equals("DUMMY-0")) {
					continue;
				}
				final PositionInfo kessaiJoho = new PositionInfo();
				// 約定日時
				String yakujoDt = (String) contractData.getFieldValue("executionDateTime");
				yakujoDt = DateTimeUtil.formatDisplaySimpleDateTime2(DateTimeUtil.stringToMiliSec(yakujoDt));
				kessaiJoho.setYakujoSeritsuDt(yakujoDt);
				// 売買区分
				String baibaiKbn = (String) contractData.getFieldValue("buySellType");
				kessaiJoho.setBaibaiKbn(FXConstCommon.BaibaiKbnEnum.getEnum(baibaiKbn));
				// 約定価格
				String yakujoKakaku = (String) contractData.getFieldValue("executionPrice");
				kessaiJoho.setYakujoKakakuKin(FXCommonUtil.getDoubleDisplayString(yakujoKakaku, scale, RoundingMode.FLOOR));
				// 建玉番号
				kessaiJoho.setPositionNum(orderNum);
				// 決済執行数量
				String possibleOrderAmount = (String) contractData.getFieldValue("possibleOrderAmount");
				// The possible order amount is divided by the pair's trade unit, truncated, and
				// then the order quantity is added; with no trade unit the raw amount is used. For
				// example, amount 30000, trade unit 10000 and order quantity 2 give 3 + 2 = "5".
				BigDecimal bdKessaiShikkoNum = new BigDecimal(possibleOrderAmount);
				BigDecimal tradeUnit = ProductsInfo.getInstance().getTradeUnit(currencyPair);
				if (tradeUnit != null) {
					bdKessaiShikkoNum = bdKessaiShikkoNum.divide(tradeUnit, 0, RoundingMode.DOWN);
				}
				// 約定数量
				BigDecimal bdYakujyoNum = new BigDecimal(orderNum);
				String kessaiShikkoNum = bdYakujyoNum.add(bdKessaiShikkoNum).toPlainString();
				kessaiJoho.setKessaiShikkoNum(kessaiShikkoNum);
				
				chumonInfos.getPositionList().add(kessaiJoho);
			}
		}
		// 親注文が存在する場合、子注文として記録する。
		if (message.getFieldValue("parentOrderList") != null) {
			// A non-empty parent list marks this order as a child. The flag is applied to the
			// order data once all replies are in.
			final List<?> parentOrderList = (List<?>) message.getFieldValue("parentOrderList");
			if (parentOrderList.size() >= 1) {
				this.isChildOrderList.add(tagKey);
			}
		}
		
		// Child order ids are kept in reply order under the queried order number, replacing any
		// earlier list for that number.
		if (message.getFieldValue("childrenOrderList") != null) {
			final List<?> childrenOrderList = (List<?>) message.getFieldValue("childrenOrderList");
			final List<String> childOrderIdList = new ArrayList<>();
			for (Object childOrderObj : childrenOrderList) {
				MappedRecordData childOrder = (MappedRecordData) childOrderObj;
				childOrderIdList.add((String) childOrder.getFieldValue("cOrderId"));
			}
			childOrderIdMap.put(tagKey, childOrderIdList);
		}

		// Only the reply that empties the pending list writes results; earlier replies just
		// accumulate data.
		if (requestOrderIdList.isEmpty()) {
			// 注文詳細情報へ注文履歴を設定
			final String hSplit = getString(R.string.hyphen);
			for (
					final Map.Entry<String, TextView> entry : childTextViewMap.entrySet()) {
				final String orderId = entry.getKey();
				final TextView childOrderId = entry.getValue();
				List<String> childOrderIdList = childOrderIdMap.get(orderId);
				// Ids are shown one per line, so two children give "id1\nid2". An order with no
				// children shows the hyphen.
				if (childOrderIdList == null || childOrderIdList.isEmpty()) {
					childOrderId.setText(hSplit);
				} else {
					final StringBuilder stringBuilder = new StringBuilder();
					for (
							final String childId : childOrderIdList) {
						if (stringBuilder.length() != 0) {
							stringBuilder.append("\n");
						}
						stringBuilder.append(childId);
					}
					childOrderId.setText(stringBuilder.toString());
				}
			}
			
			// The shared order data is updated as well, so the change and cancel screens receive
			// the child ids and child flags. An order with no entry in the map gets a null child
			// list.
			for (ChumonJoho chumonJoho : chumonInfos.getCompositeChumonList()) {
				String key = chumonJoho.getChumonUketsukeNo();
				chumonJoho.setChildOrderIdList(childOrderIdMap.get(key));
				if (this.isChildOrderList.contains(key)) {
					chumonJoho.setChild(true);
				}
			}

			// The settlement list is shown only if positions exist, whether they were filled from
			// a reply or already present in the intent's order group.
			if (!chumonInfos.getPositionList().isEmpty()) {
				kessaiLayout.setVisibility(View.VISIBLE);

				KessaiListAdapter keissaiAdapter = new KessaiListAdapter(getApplicationContext(), chumonInfos.getPositionList());
				final ListView kessaiList = (ListView) findViewById(R.id.kessai_list);
				kessaiList.setAdapter(keissaiAdapter);

				kessaiList.setOnTouchListener(OrderDetailActivity.this);
			}
			enableComponent(true, false);
			// Clearing marks the sequence as finished, so any later callback is ignored.
			orderHistoryRequestOpList.clear();
		}
	}
	
	@Override
	public void onTimeout(final ClientAgentMessage requestMessage, final Object tag) {
		// Handled only while requests are outstanding: the progress bar is hidden and every
		// remaining request is cancelled.
		if (orderHistoryRequestOpList.isEmpty()) {
			return;
		}
		
		// プログレスバを隠す
		progressBar.setVisibility(View.GONE);
		
		cancelRequests();
		// エラーコード表示
		if (!errorShowed) {
			FXCommonUtil.onTimeoutShow(OrderDetailActivity.this, false, null);
			this.errorShowed = true;
		}
		
	}
	
	@Override
	public void reRequest() {
	
	}
	
	@Override
	public void onError(final SystemException ex, final Object tag) {
		// Handled the same way as onTimeout, except that the error dialog is built from the
		// exception.
		if (orderHistoryRequestOpList.isEmpty()) {
			return;
		}
		
		// プログレスバを隠す
		progressBar.setVisibility(View.GONE);
		
		cancelRequests();
		// エラーコード表示
		if (!errorShowed) {
			FXCommonUtil.onErrorShowError(OrderDetailActivity.this, ex);
			this.errorShowed = true;
		}
		
	}
	
}
