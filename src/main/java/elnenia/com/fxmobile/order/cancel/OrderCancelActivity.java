/*
 * Shows a confirmation screen for cancelling the orders passed in the intent extra "order_delete",
 * sends the cancel request, and lists the follow-on (relay) orders that hang under the passed
 * orders. onCreate copies the cancellable orders and picks a single, double or triple layout from
 * the first order's composite type. When the passed orders carry relay ids and child ids,
 * GetRelayOrderList pages are queued and sent one every 550 ms. The replies are counted down per
 * relay id, and once every id is complete they are parsed into a parent-child map and reduced to
 * the descendants of the passed orders. The reply callbacks tell the two request kinds apart by
 * their context object: Boolean.TRUE marks the cancel request and an Integer page number marks a
 * relay page. requestOperationList and cancelRequest act as "still in flight" markers, so
 * callbacks that arrive after cancelRequest() are dropped.
 */
package elnenia.com.fxmobile.order.cancel;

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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.AccountUtil;
import elnenia.com.fxmobile.accountInfo.orderList.ChumonJoho;
import elnenia.com.fxmobile.accountInfo.orderList.RelatedChumonInfos;
import elnenia.com.fxmobile.accountInfo.positionList.PositionInfo;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.FXConstCommon.BaibaiKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.CompositeTypeEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ReplyResultEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ShinkiKessaiKbnEnum;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.common.ProductsInfo;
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
import sinfo.common.util.StringUtil;

/**
 * 订单删除相关activity
 */
public class OrderCancelActivity extends ModalBaseActivity implements
        View.OnClickListener, AsyncReplyHandler, View.OnTouchListener {

	/**
	 * One pending relay-list page request: a relay order id and its zero-based page number. Items
	 * wait in requestCndList and are sent head-first by requestRelayOrderInfo.
	 */
	private static class RelayOrderRequestItem {
		private final String relayOrderId;
		private final int pageNo;

		public RelayOrderRequestItem(String relayOrderId, int pageNo) {
			this.relayOrderId = relayOrderId;
			this.pageNo = pageNo;
		}

		public String getRelayOrderId() {
			return relayOrderId;
		}

		public int getPageNo() {
			return pageNo;
		}

	}

	/**
	 * Sorts the displayed follow-on orders by the natural compareTo of their reception numbers, so
	 * relayOrderList shows in that order after editRelayOrderInfo.
	 */
	private static class SortComparator implements Comparator<ChumonJoho> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
		 */
		public int compare(ChumonJoho joho1, ChumonJoho joho2) {
			return joho1.getChumonUketsukeNo().compareTo(
			        joho2.getChumonUketsukeNo());
		}

	}

	// 可取消的订单信息
	private final RelatedChumonInfos chumonInfos = new RelatedChumonInfos();

	// 按钮Click事件标志
	private boolean clickEnable = true;

	// 进度条
	private LinearLayout progressBarLayout;

	// 返回按钮
	private Button btnCancel;
	/**
	 * Delete button; a press runs orderCancel() through onClick while clickEnable is true.
	 */
	private Button btnExecute;
	/**
	 * Panel holding the follow-on order list. It is looked up only when relay ids exist and is
	 * made visible only when at least one descendant order survives filtering.
	 */
	private LinearLayout relayInfoLayout;
	private ListView relayOrderListView;

	/**
	 * Operation of the in-flight CancelOrder request. A non-null value means a cancel is pending.
	 * onReply checks for null so that a reply arriving after cancelRequest() cleared it is
	 * ignored.
	 */
	private AsyncRequestOperation cancelRequest;
	/**
	 * Set by the first relay-page error or timeout so that the other pages failing the same way do
	 * not show the error a second time. Nothing in this class clears it.
	 */
	private boolean errorShowed;

	/**
	 * Pages still awaited per relay id. Every id starts at 0, which keeps its key present until
	 * its page 0 reply sets the real total. Each reply then counts it down, and the key is removed
	 * at zero or below. An empty map means all ids are complete.
	 */
	private final Map<String, Integer> replyPageCountMap = new HashMap<String, Integer>();
	/**
	 * Holds the page total per relay id as set from the page 0 reply. Unlike replyPageCountMap it
	 * is not counted down.
	 */
	private final Map<String, Integer> requestPageCountMap = new HashMap<String, Integer>();
	/**
	 * Successful relay-list replies in arrival order, kept until every page is in and then parsed
	 * together by editRelayOrderInfo.
	 */
	private final List<ClientAgentMessage> relayOrderReplyList = new ArrayList<ClientAgentMessage>();
	/**
	 * Every relay-list operation sent so far. cancelRequest() cancels and clears them. The reply,
	 * error and timeout handlers treat an empty list as "relay loading stopped" and drop late
	 * callbacks.
	 */
	private final List<AsyncRequestOperation> requestOperationList = new ArrayList<AsyncRequestOperation>();

	/**
	 * Adapter over relayOrderList; it is created only when relay ids exist and is told to refresh
	 * after editRelayOrderInfo fills the list.
	 */
	private RelayOrderListAdapter relayOrderListAdapter;

	/**
	 * Backing list of the follow-on ListView, filled only once, after all relay pages have
	 * arrived.
	 */
	private final List<ChumonJoho> relayOrderList = new ArrayList<ChumonJoho>();

	/**
	 * Distinct, non-empty relay ids of the passed orders that have child orders. One page 0
	 * request is queued per id.
	 */
	private final List<String> relayOrderIdList = new ArrayList<String>();

	/**
	 * FIFO queue of page requests not yet sent. onCreate seeds it with page 0 per relay id, and
	 * onRelayOrderReply appends pages 1..n-1 once a total is known.
	 */
	private final List<RelayOrderRequestItem> requestCndList = new ArrayList<RelayOrderRequestItem>();

	/**
	 * Child order ids of every passed order. These are the roots whose descendants are kept;
	 * duplicates are not filtered here.
	 */
	private final List<String> childOrderIdList = new ArrayList<String>();

	/**
	 * Parent order id to distinct child ids, built from all relay reply rows that name a parent.
	 */
	private final Map<String, List<String>> parentChildMap = new HashMap<String, List<String>>();

	/**
	 * The direct child ids plus every deeper descendant reached through parentChildMap. Only relay
	 * orders whose id is in this list are displayed.
	 */
	private final List<String> descendantOrderIdList = new ArrayList<String>();

	/**
	 * Outer scroll view; onTouch stops it from intercepting gestures meant for the follow-on list.
	 */
	private ScrollView scrollView;

	/*
	 * (non-Javadoc)
	 * 
	 * @see elnenia.com.fxmobile.common.ModalBaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class must run first; the layout below supplies every view looked up later.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_order_cancel);

		// The extra holds the composite order's members and related positions. If it is absent,
		// nothing is copied and the lists stay empty.
		RelatedChumonInfos orgChumonInfos = (RelatedChumonInfos) this
		        .getIntent().getSerializableExtra("order_delete");
		if (orgChumonInfos != null) {
			List<ChumonJoho> orgChumonInfoList = orgChumonInfos
			        .getCompositeChumonList();
			// Every passed order is visited, but only cancellable ones are kept for display and
			// cancellation. Relay ids and child ids are still gathered from all of them, including
			// orders that cannot be cancelled.
			for (ChumonJoho joho : orgChumonInfoList) {
				// 取消不可能订单，去除
				if (joho.isCanCancel()) {
					this.chumonInfos.getCompositeChumonList().add(joho);
				}

				String relayOrderId = joho.getRelayOrderId();
				List<String> childOrderList = joho.getChildOrderIdList();
				// Orders without child orders contribute no relay id, so a relay id is only
				// requested when something can hang under it.
				if (childOrderList == null || childOrderList.isEmpty()) {
					continue;
				}
				// Duplicate relay ids would queue the same page twice and overwrite the per-id
				// counters, so each id is added once.
				if (!StringUtil.isEmptyIgnoreNull(relayOrderId)
				        && !this.relayOrderIdList.contains(relayOrderId)) {
					this.relayOrderIdList.add(relayOrderId);
				}
				this.childOrderIdList.addAll(childOrderList);
			}
			// Positions are copied as-is; the single and double views show them only for close
			// orders.
			this.chumonInfos.getPositionList().addAll(
			        orgChumonInfos.getPositionList());
		}

		// 进度条
		this.progressBarLayout = (LinearLayout) findViewById(R.id.progress_layout);
		// Giving the progress overlay a click listener makes it clickable, so it absorbs taps
		// meant for the views behind it. onClick matches neither button id for it and does
		// nothing.
		this.progressBarLayout.setOnClickListener(this);

		// 返回按钮
		this.btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);

		// 注文取消
		this.btnExecute = (Button) findViewById(R.id.btn_delete);
		this.btnExecute.setOnClickListener(this);

		// Needed by onTouch, which can fire as soon as the list view gets its touch listener.
		scrollView = (ScrollView) findViewById(R.id.order_cancel_scrollview);

		// 订单详细
		displayOrders();

		// 显示后继订单
		if (!this.relayOrderIdList.isEmpty()) {
			// 初始禁用控件
			enableComponent(false);

			// These views are looked up only on this path; in the no-relay case relayInfoLayout,
			// relayOrderListView and the adapter stay null.
			this.relayInfoLayout = (LinearLayout) findViewById(R.id.layout_posterity_info);
			this.relayOrderListView = (ListView) findViewById(R.id.posterity_listview);
			// The list sits inside the scroll view, so touches on it are routed through onTouch to
			// keep the outer view from taking them.
			relayOrderListView.setOnTouchListener(this);
			this.relayOrderListAdapter = new RelayOrderListAdapter(this,
			        this.relayOrderList);
			relayOrderListView.setAdapter(relayOrderListAdapter);

			// 清网络异常错误，连接时画面显示错误信息。
			ClientAgentContainer.getInstance().getErrorManager()
			        .clearErrorForAllComponents(
			                ClientAgentErrorTypeEnum.NETWORK_FAILURE);

			// 初始化
			for (String relayOrderId : relayOrderIdList) {
				// Zero counts mark each id as unfinished until its page 0 reply supplies the real
				// total. Only page 0 is queued here because the total is unknown until it answers.
				this.replyPageCountMap.put(relayOrderId, 0);
				this.requestPageCountMap.put(relayOrderId, 0);
				this.requestCndList.add(new RelayOrderRequestItem(relayOrderId,
				        0));
			}
			// 加载后继订单请求
			loadRelayOrderInfo();
		}
	}

	/**
	 * Schedules one send 550 ms from now on a Handler bound to the calling thread's looper.
	 * requestRelayOrderInfo calls back here after each send, so the queue drains at one request
	 * per 550 ms. Example with relay ids A and B: page 0 of A goes at 550 ms and page 0 of B at
	 * 1100 ms, then the empty queue ends the chain.
	 */
	private void loadRelayOrderInfo() {
		if (this.requestCndList.isEmpty()) {
			return;
		}

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 请求后继订单
				requestRelayOrderInfo();
			}
		}, 550L);
	}

	/**
	 * Sends the head of requestCndList as a GetRelayOrderList request, records the operation,
	 * removes the item, and re-arms the timer for the next one. An empty queue returns without
	 * sending.
	 */
	private void requestRelayOrderInfo() {
		if (this.requestCndList.isEmpty()) {
			return;
		}

		// 取得客户端Agent
		ClientAgent clientAgent = ClientAgentContainer.getInstance()
		        .getDefaultClientAgent();
		// 生成请求电文
		ClientAgentMessage request = new MappedMessage();
		// onReply dispatches on this message type to reach onRelayOrderReply.
		request.getHeader().setMessageTypeId("order/neworder/GetRelayOrderList");
		// The page size must match the divisor used in onRelayOrderReply to turn totalCount into a
		// page count.
		request.setFieldValue("pageSize", "1000");

		// Only the head is sent per tick, and the item is removed after the send, so the queue
		// order is the send order.
		RelayOrderRequestItem requestItem = requestCndList.get(0);

		String relayOrderId = requestItem.getRelayOrderId();
		int pageNo = requestItem.getPageNo();

		// The server uses pageNo and searchRelayOrderId to pick the slice. onRelayOrderReply reads
		// searchRelayOrderId back from the request to know which counter to update.
		request.setFieldValue("pageNo", String.valueOf(pageNo));
		request.setFieldValue("searchRelayOrderId", relayOrderId);

		// The page number is passed as context so it comes back to onRelayOrderReply,
		// onError and onTimeout.
		AsyncRequestOperation operation = clientAgent.asyncRequest(request,
		        this, pageNo);
		// 保存这一次执行的请求Operation
		requestOperationList.add(operation);

		// 删除已发送请求
		this.requestCndList.remove(requestItem);

		// 加载后继订单请求
		loadRelayOrderInfo();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// 取消请求
		cancelRequest();

		super.onDestroy();
	}

	/**
	 * Cancels every relay-list operation and the pending cancel operation, then hides the progress
	 * overlay. It runs on destroy, on a cancelled request, and on any error or timeout. It does
	 * not re-enable the buttons; callers do that with enableComponent(true) where needed.
	 */
	private void cancelRequest() {
		for (AsyncRequestOperation operation : requestOperationList) {
			if (operation != null) {
				operation.cancel();
			}
		}
		// Clearing the list is what makes the relay handlers ignore replies, errors and timeouts
		// that arrive afterwards.
		requestOperationList.clear();

		// Nulling the field makes onReply discard a CancelOrder reply that still arrives after the
		// cancellation.
		if (cancelRequest != null) {
			cancelRequest.cancel();
			cancelRequest = null;
		}

		// progressBarLayout must already be set, which onCreate does before any request can start.
		this.progressBarLayout.setVisibility(View.GONE);
	}

	/**
	 * Disables the screen and sends one CancelOrder request. It carries the id and version of only
	 * the first order in chumonInfos' composite list. The result comes back through onReply,
	 * onError or onTimeout with context Boolean.TRUE.
	 */
	private void orderCancel() {
		// 禁用控件
		enableComponent(false);

		// 订单信息取得
		ChumonJoho chumonJoho = (ChumonJoho) chumonInfos
		        .getCompositeChumonList().get(0);

		// 取得客户端Agent
		ClientAgent clientAgent = ClientAgentContainer.getInstance()
		        .getDefaultClientAgent();

		// 清网络异常错误，连接时画面显示错误信息。
		ClientAgentContainer.getInstance().getErrorManager()
		        .clearErrorForAllComponents(
		                ClientAgentErrorTypeEnum.NETWORK_FAILURE);

		// 生成请求电文
		ClientAgentMessage request = new MappedMessage();
		// onReply matches this type to handle the cancel result.
		request.getHeader().setMessageTypeId("order/cancel/CancelOrder");
		List<MappedRecordData> recordList = new ArrayList<MappedRecordData>();
		MappedRecordData recordData = new MappedRecordData();
		// The version goes along with the order id in the record sent to the server.
		recordData.setFieldValue("orderId", chumonJoho.getChumonUketsukeNo());
		recordData.setFieldValue("version", chumonJoho.getVersion());
		recordList.add(recordData);
		request.setFieldValue("orderList", recordList);
		// Boolean.TRUE is the context that onError and onTimeout compare by identity to recognise
		// the cancel request; relay requests pass an Integer page number instead.
		this.cancelRequest = clientAgent.asyncRequest(request, this,
		        Boolean.TRUE);
	}

	/**
	 * Switches the screen between busy and idle. Idle hides the overlay and enables both buttons
	 * and clicks; busy does the opposite.
	 */
	private void enableComponent(boolean enable) {
		// onClick reads this flag, so clicks are ignored even where a disabled button would not
		// block them.
		this.clickEnable = enable;
		if (enable) {
			// 进度条
			progressBarLayout.setVisibility(View.GONE);
		} else {
			// 进度条
			progressBarLayout.setVisibility(View.VISIBLE);
		}

		// 返回按钮
		this.btnCancel.setEnabled(enable);

		// 注文取消按钮
		this.btnExecute.setEnabled(enable);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see elnenia.com.fxmobile.common.ModalBaseActivity#back()
	 */
	@Override
	protected void back() {
		// Closes the screen without setting a result.
		finish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public void onClick(View v) {
		// Stops both actions while a relay load or a cancel request is in progress.
		if (!clickEnable) {
			return;
		}
		// Only the two buttons act; any other view routed here, such as the progress overlay,
		// falls through.
		if (v.getId() == R.id.btn_delete) {
			orderCancel();
		} else if (v.getId() == R.id.btn_cancel) {
			back();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sinfo.clientagent.api.AsyncReplyHandler#onCanceled(sinfo.clientagent.api.ClientAgentMessage, java.lang.Object)
	 */
	public void onCanceled(ClientAgentMessage request, Object context) {
		// キャンセル後、異常処理
		cancelRequest();

		// 画面控件可用
		enableComponent(true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sinfo.clientagent.api.AsyncReplyHandler#onError(sinfo.common.exceptions.SystemException, java.lang.Object)
	 */
	public void onError(SystemException exception, Object context) {
		// Identity comparison works because orderCancel passes the Boolean.TRUE constant, while
		// relay requests pass Integer page numbers that never match.
		boolean isCancel = (context == Boolean.TRUE);
		if (!isCancel) {
			// For relay pages, nothing happens if loading was already stopped, and only the first
			// failure is shown. A cancel-request error always goes on to be shown.
			if (requestOperationList.isEmpty() || errorShowed) {
				return;
			}
			errorShowed = true;
		}
		// 取消请求
		cancelRequest();

		// 画面控件可用
		enableComponent(true);

		// Shown after cleanup so the buttons are usable again behind the error.
		FXCommonUtil.onErrorShowError(this, exception);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sinfo.clientagent.api.AsyncReplyHandler#onReply(sinfo.clientagent.api.ClientAgentMessage, sinfo.clientagent.api.ClientAgentMessage, java.lang.Object)
	 */
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request,
	        Object context) {
		// 检查是否是预期响应
		String typeId = reply.getHeader().getMessageTypeId();
		// Replies are routed by message type, because the cancel reply and the relay replies share
		// this handler.
		if (StringUtil.equals(typeId, "order/cancel/CancelOrder")) {
			// A null field means cancelRequest() already ran, so this reply is stale and must not
			// close the screen.
			if (cancelRequest == null) {
				return;
			}
			// Cleared before the result check so that a duplicate reply is ignored.
			cancelRequest = null;

			// Any result other than HAS_ERR counts as success here.
			if (FXCommonUtil.isReplyOk(this, reply, null) != ReplyResultEnum.HAS_ERR) {
				// 取消成功后，设置结果并关闭画面
				setResult(206);

				// 进度条消失
				progressBarLayout.setVisibility(View.GONE);
				// The result code 206 set above is what the caller receives when the screen
				// closes.
				finish();
			} else {
				// エラーあり場合、ボタンを再活性化する
				enableComponent(true);
			}
		} else if (StringUtil
		        .equals(typeId, "order/neworder/GetRelayOrderList")) {
			// The request is passed along because it holds the relay id that the reply does not
			// carry.
			onRelayOrderReply(reply, request, context);
		}
	}

	private void onRelayOrderReply(ClientAgentMessage reply,
	        ClientAgentMessage request, Object context) {
		// context is the object given to asyncRequest. Relay list requests pass their Integer
		// page number, so a null here means the reply does not belong to a relay request. An empty
		// operation list means cancelRequest() already ran, so late replies are dropped.
		if (requestOperationList.isEmpty() || (context == null)) {
			return;
		}

		// Safe to unbox after the null check above, since relay requests pass their page number as
		// the context.
		int pageNo = (Integer) context;
		// The relay id comes from the request, not the reply, and keys both page counters.
		String relayOrderId = (String) request
		        .getFieldValue("searchRelayOrderId");

		// An error on any page stops all relay loading and leaves the list unbuilt, while the
		// cancel button becomes usable again.
		if (FXCommonUtil.isReplyOk(this, reply, null) == ReplyResultEnum.HAS_ERR) {
			cancelRequest();

			// 画面控件可用
			enableComponent(true);
			return;
		}

		// Replies are kept unparsed until every page of every relay id is in.
		this.relayOrderReplyList.add(reply);
		// Only page 0 fixes the page total and queues the remaining pages.
		if (pageNo == 0) {
			// 根据总件数计算页数
			String totalCountStr = (String) reply.getFieldValue("totalCount");
			// Pages are rounded up. For example, totalCount "2500" / 1000 gives 3, so pages 1 and
			// 2 are queued. "1000" gives 1 and queues nothing. "0" gives 0, and the count-down
			// below then removes the id at -1.
			BigDecimal originnal = new BigDecimal(totalCountStr);
			int requestCount = originnal.divide(new BigDecimal("1000"), 0,
			        RoundingMode.UP).intValue();
			this.replyPageCountMap.put(relayOrderId, requestCount);
			this.requestPageCountMap.put(relayOrderId, requestCount);

			// An empty queue means the send chain has already stopped, so it has to be restarted.
			// Otherwise the running chain picks up the new items.
			boolean isFirst = requestCndList.isEmpty();
			if (requestCount > 1) {
				for (int i = 1; i < requestCount; i++) {
					requestCndList.add(new RelayOrderRequestItem(relayOrderId,
					        i));
				}
				if (isFirst) {
					loadRelayOrderInfo();
				}
			}
		}

		// 返されるページカウントは必ず１ページ
		int resultPageCount = replyPageCountMap.get(relayOrderId) - 1;
		// Each reply counts its relay id down by one. With 3 pages: page 0 sets 3 and leaves 2,
		// page 1 leaves 1, and page 2 leaves 0, so the id is removed. Keys are removed rather than
		// kept at zero so that isEmpty below can mean "all done".
		replyPageCountMap.put(relayOrderId, resultPageCount);
		if (resultPageCount <= 0) {
			replyPageCountMap.remove(relayOrderId);
		}

		// Only when every relay id has finished is the list built and the screen released. Until
		// then the buttons stay disabled.
		if (this.replyPageCountMap.isEmpty()) {
			// 编辑订单
			editRelayOrderInfo();

			// 画面控件可用
			enableComponent(true);
		}
	}

	/**
	 * Turns every stored relay row into a ChumonJoho and records parent-to-child links. It then
	 * collects all descendants of the passed orders' children, keeps only those rows, sorts them
	 * and shows the panel. It is called once, after the last relay page arrives.
	 */
	private void editRelayOrderInfo() {
		// 所有后继订单
		List<ChumonJoho> relatedJohoList = new ArrayList<ChumonJoho>();
		// 后继订单父子关系
		for (ClientAgentMessage replyMessage : this.relayOrderReplyList) {
			// Replies without an orderList contribute nothing.
			if (replyMessage == null
			        || replyMessage.getFieldValue("orderList") == null) {
				continue;
			}
			// 遍历一页后继订单详细
			@SuppressWarnings("unchecked")
			List<MappedRecordData> orderInfoList = (List<MappedRecordData>) replyMessage
			        .getFieldValue("orderList");
			// Rows from all pages and relay ids are flattened into one list; the same order id may
			// appear more than once.
			for (MappedRecordData orderInfo : orderInfoList) {
				// 订单受注番号
				String chumonUketsukeNo = (String) orderInfo
				        .getFieldValue("cOrderId");

				// 创建订单信息
				ChumonJoho joho = new ChumonJoho();
				// The reception number is the key that both the parent map and the descendant
				// filter compare against.
				joho.setChumonUketsukeNo(chumonUketsukeNo);

				// 商品名称
				String productName = (String) orderInfo
				        .getFieldValue("productName");
				// The product name is mapped to the currency-pair code. That code selects the
				// price scale and the trade unit below.
				String margin = ProductsInfo.getInstance().getCurrencyPair(
				        productName);
				joho.setShohinCD(margin);

				// 注文分類区分
				String shinkiKessaiKbnStr = (String) orderInfo
				        .getFieldValue("isCloseOrder");
				// The server flag is mapped to the new-or-close enum the list displays.
				joho.setShinkiKessaiKbn(ShinkiKessaiKbnEnum
				        .getEnum(shinkiKessaiKbnStr));

				// トレール種類
				String trailType = (String) orderInfo
				        .getFieldValue("trailType");
				// 注文種類
				String compositeTypeStr = (String) orderInfo
				        .getFieldValue("compositeType");
				CompositeTypeEnum compositeType = CompositeTypeEnum
				        .getEnum(compositeTypeStr);
				// Rows with an empty trail type show their composite type name. Any other value
				// shows the fixed trail label resource.
				if (trailType.equals("")) {
					// 注文種類名称
					joho.setChumonShuho(compositeType.getName());
				} else {
					joho.setChumonShuho(getString(R.string.update_trail_flg));
				}

				// 売買区分
				String baibaiKbnStr = (String) orderInfo
				        .getFieldValue("buySellType");
				// The server's buy/sell value is mapped to the enum shown in the list.
				joho.setBaibaiKbn(BaibaiKbnEnum.getEnum(baibaiKbnStr));

				// 執行条件
				String shikkoCndStr = (String) orderInfo
				        .getFieldValue("orderType");
				// The server's order type is mapped to the execution condition enum shown in the
				// list.
				joho.setShikkoCnd(ShikkoCndEnum.getEnum(shikkoCndStr));

				// 注文価格金額
				String orderPrice = (String) orderInfo
				        .getFieldValue("orderPrice");
				// The price is cut to the pair's display scale, rounding toward negative infinity.
				orderPrice = FXCommonUtil.getDoubleDisplayString(orderPrice,
				        FXCommonUtil.getScale(this, margin), RoundingMode.FLOOR);
				joho.setChumonKakakuKin(orderPrice);

				// 注文数量
				String orderAmount = (String) orderInfo
				        .getFieldValue("orderAmount");
				// The amount is shown in trade units, rounded down. For example, 25000 with a unit
				// of 10000 shows 2. If no unit is known, the quantity is left unset.
				BigDecimal faceValue = ProductsInfo.getInstance()
				        .getTradeUnit(margin);
				if (faceValue != null) {
					BigDecimal nor = new BigDecimal(orderAmount);
					orderAmount = nor.divide(faceValue, 0, RoundingMode.DOWN)
					        .toPlainString();
					joho.setChumonNum(orderAmount);
				}

				// 添加到订单集合
				relatedJohoList.add(joho);

				// 创建子订单列表
				String parentOrderId = (String) orderInfo
				        .getFieldValue("parentOrderId");
				// Top-level rows have no parent link to record, but they have already been added
				// to relatedJohoList.
				if (parentOrderId.equals("")) {
					continue;
				}
				// 父订单已存在
				if (this.parentChildMap.containsKey(parentOrderId)) {
					List<String> childList = this.parentChildMap
					        .get(parentOrderId);
					// 同样的受注番号，不重复add
					if (!childList.contains(chumonUketsukeNo)) {
						// The duplicate check matters because the same row can arrive in more than
						// one reply.
						childList.add(chumonUketsukeNo);
					}
				} else {
					// 父订单不存在
					List<String> childList = new ArrayList<String>();
					childList.add(chumonUketsukeNo);
					// The first child seen for a parent creates that parent's list.
					this.parentChildMap.put(parentOrderId, childList);
				}
			}

		}

		// The direct children are seeded first; the recursive call adds every deeper generation.
		this.descendantOrderIdList.addAll(this.childOrderIdList);
		// 取所有子代
		getDescendantOrderIdList(childOrderIdList);

		// 只保留子孙订单
		for (ChumonJoho joho : relatedJohoList) {
			// Rows that are not descendants of the passed orders are dropped, even though the
			// server returned them.
			if (descendantOrderIdList.contains(joho.getChumonUketsukeNo())) {
				this.relayOrderList.add(joho);
			}
		}
		// Sorting happens after filtering, so only the kept rows are reordered.
		Collections.sort(this.relayOrderList, new SortComparator());
		// 通知
		this.relayOrderListAdapter.notifyDataSetChanged();
		// The panel stays hidden when no descendant matched, although the adapter is still
		// notified.
		if (!this.relayOrderList.isEmpty()) {
			this.relayInfoLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Walks parentChildMap depth-first from the given ids and appends each child list before
	 * descending into it. Example: with roots [C1], C1 mapping to [G1] and G1 mapping to [H1], the
	 * result after seeding is [C1, G1, H1]. Ids with no entry end that branch.
	 */
	private void getDescendantOrderIdList(List<String> currenParentList) {
		for (String curParentOrderId : currenParentList) {
			List<String> childOrderList = this.parentChildMap
			        .get(curParentOrderId);
			if (childOrderList != null && !childOrderList.isEmpty()) {
				this.descendantOrderIdList.addAll(childOrderList);
				getDescendantOrderIdList(childOrderList);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see sinfo.clientagent.api.AsyncReplyHandler#onTimeout(sinfo.clientagent.api.ClientAgentMessage, java.lang.Object)
	 */
	public void onTimeout(ClientAgentMessage request, Object context) {
		// This follows the same gate as onError: relay timeouts are shown once and only while
		// loading is active, and a cancel timeout always goes through.
		boolean isCancel = (context == Boolean.TRUE);
		if (!isCancel) {
			if (requestOperationList.isEmpty() || errorShowed) {
				return;
			}
			// isCancel is also passed to onTimeoutShow so the message can tell a cancel timeout
			// from a list timeout.
			errorShowed = true;
		}
		// 取消请求
		cancelRequest();

		// 画面控件可用
		enableComponent(true);

		// TimeOut提示
		FXCommonUtil.onTimeoutShow(this, isCancel, null);
	}

	/**
	 * Picks the confirmation layout from the first order's composite type: SINGLE, OCO1 or OCO2,
	 * IFD or THEN, and every other type falls to the three-order layout. It fills that layout and
	 * adds it to layout_order_info. The composite list must hold at least one order.
	 */
	private void displayOrders() {
		List<ChumonJoho> chumonJohoList = this.chumonInfos
		        .getCompositeChumonList();

		LayoutInflater inflater = LayoutInflater.from(this);
		// 注文種類
		CompositeTypeEnum typeEnum = chumonJohoList.get(0).getCompositeType();
		View orderCancelLayout = null;
		if (typeEnum == CompositeTypeEnum.SINGLE) {
			orderCancelLayout = inflater.inflate(
			        R.layout.layout_order_single_cancel_confirm, null);
			editSingle(orderCancelLayout, chumonJohoList);
		} else if (typeEnum == CompositeTypeEnum.OCO1
		        || typeEnum == CompositeTypeEnum.OCO2) {
			orderCancelLayout = inflater.inflate(
			        R.layout.layout_order_oco_cancel_confirm, null);
			editDouble(orderCancelLayout, chumonJohoList);
		} else if (typeEnum == CompositeTypeEnum.IFD
		        || typeEnum == CompositeTypeEnum.THEN) {
			orderCancelLayout = inflater.inflate(
			        R.layout.layout_order_ifd_cancel_confirm, null);
			editDouble(orderCancelLayout, chumonJohoList);
		} else {
			orderCancelLayout = inflater.inflate(
			        R.layout.layout_order_triple_cancel_confirm, null);
			editTriple(orderCancelLayout, chumonJohoList);
		}

		LinearLayout layoutOrderInfo = (LinearLayout) findViewById(R.id.layout_order_info);
		// The inflated layout has no parent until it is added here, so it appears in the screen
		// only from this point.
		layoutOrderInfo.addView(orderCancelLayout);
	}

	/**
	 * Fills the single-order layout from the first order. A missing trigger price or limit price
	 * shows as a hyphen. The settlement block is shown only for a close order that has positions.
	 */
	private void editSingle(View orderCancelLayout,
	        List<ChumonJoho> chumonJohoList) {
		// 订单信息
		ChumonJoho joho = chumonJohoList.get(0);

		// 受注番号
		TextView chumonNo = (TextView) orderCancelLayout
		        .findViewById(R.id.chumon_no);
		chumonNo.setText(joho.getChumonUketsukeNo());

		// 受注日日
		TextView chumonDt = (TextView) orderCancelLayout
		        .findViewById(R.id.chumon_dt);
		chumonDt.setText(joho.getChumonUketsukeDT());

		// 通貨ペア
		TextView shohinCD = (TextView) orderCancelLayout
		        .findViewById(R.id.shohin);
		shohinCD.setText(joho.getShohinCD());

		// 売買区分
		TextView baibai = (TextView) orderCancelLayout
		        .findViewById(R.id.baibai);
		baibai.setText(joho.getBaibaiKbn().getName());

		// 注文数量
		TextView chumonNum = (TextView) orderCancelLayout
		        .findViewById(R.id.chumon_num);
		String displayChumonNum = FXCommonUtil.getIntegerDisplayString(joho
		        .getChumonNum());
		// The unit suffix is appended after the number has been formatted.
		displayChumonNum = String.format("%s 枚", displayChumonNum);
		chumonNum.setText(displayChumonNum);

		// トリガー価格
		String chumonTriggerKakaku = joho.getChumonTriggerKakaku();
		TextView shimeMsg = (TextView) orderCancelLayout
		        .findViewById(R.id.trigger_price);
		String shimeMsgCont = FXCommonUtil
		        .getHyphenWhenInvalid(chumonTriggerKakaku);
		shimeMsg.setText(shimeMsgCont);

		TextView kakaku = (TextView) orderCancelLayout
		        .findViewById(R.id.chumon_kakaku);
		String hyphen = getString(R.string.hyphen);
		// 注文価格金額
		ShikkoCndEnum shikkoCndEnum = joho.getShikkoCnd();
		// Orders with the TRIGGLE condition show a hyphen for the order price instead of the
		// stored amount.
		if (shikkoCndEnum == ShikkoCndEnum.TRIGGLE) {
			kakaku.setText(hyphen);
		} else {
			String chumonKakakuKin = FXCommonUtil.getHyphenWhenInvalid(joho
			        .getChumonKakakuKin());
			kakaku.setText(chumonKakakuKin);
		}

		// 新規決済区分
		TextView shinkiKessai = (TextView) orderCancelLayout
		        .findViewById(R.id.shinki_kessai);
		// A missing new/close kind, or a fifo flag of "1", hides the kind behind a hyphen.
		if (joho.getShinkiKessaiKbn() == null
		        || StringUtil.equals(joho.getFifoFlg(), "1")) {
			shinkiKessai.setText(hyphen);
		} else {
			shinkiKessai.setText(joho.getShinkiKessaiKbn().getName());
		}

		// 執行条件
		TextView shikkoCnd = (TextView) orderCancelLayout
		        .findViewById(R.id.shikko_cnd);
		if (shikkoCndEnum == null) {
			shikkoCnd.setText(hyphen);
		} else {
			shikkoCnd.setText(shikkoCndEnum.getName());
		}

		// トレール
		String trailNehabaKin = joho.getTrailNehabaKin();
		TextView trail = (TextView) orderCancelLayout.findViewById(R.id.trail);
		// AccountUtil decides the trail text from both the trail width and the execution
		// condition.
		trail.setText(AccountUtil.getDisplayTrail(trailNehabaKin, shikkoCndEnum));

		// トレール値幅
		TextView trailNkessai = (TextView) orderCancelLayout
		        .findViewById(R.id.trail_nehaba);
		// The raw trail width is shown as-is when present; an empty or null width shows a hyphen.
		if (StringUtil.isEmptyIgnoreNull(trailNehabaKin)) {
			trailNkessai.setText(hyphen);
		} else {
			trailNkessai.setText(trailNehabaKin);
		}

		// 有効期限
		TextView yukoKigen = (TextView) orderCancelLayout
		        .findViewById(R.id.yuko_kigen);
		String yukoKigenStr = AccountUtil.getDisplayYukoKigen(
		        joho.getChumonYukoKigenDate(), joho.getChumonYukoKigenKbn());
		yukoKigen.setText(yukoKigenStr);

		// Positions are listed only when this is a close order and the intent supplied positions.
		if (joho.getShinkiKessaiKbn() == ShinkiKessaiKbnEnum.KESSAI
		        && !chumonInfos.getPositionList().isEmpty()) {
			// 显示决済情报
			LinearLayout kessaiLayout = (LinearLayout) orderCancelLayout
			        .findViewById(R.id.kessai_layout);
			// 决済画面可见
			kessaiLayout.setVisibility(View.VISIBLE);
			showKessaiInfo(orderCancelLayout);
		}
	}

	/**
	 * Adds one inflated row per position, with its contract date, quantity and contract price.
	 * With no positions it returns and adds nothing.
	 */
	private void showKessaiInfo(View orderCancelLayout) {
		List<PositionInfo> positionInfoList = chumonInfos.getPositionList();
		if (positionInfoList == null || positionInfoList.isEmpty()) {
			return;
		}

		LayoutInflater inflater = LayoutInflater.from(OrderCancelActivity.this);
		LinearLayout kessaiRowLayout = (LinearLayout) orderCancelLayout
		        .findViewById(R.id.kessai_row_layout);
		for (PositionInfo positionInfo : positionInfoList) {
			LinearLayout kessaiLayout = (LinearLayout) inflater.inflate(
			        R.layout.layout_kessai_detail_for_update_confirm, null);

			// 約定日
			TextView kessaiYakujoDt = (TextView) kessaiLayout
			        .findViewById(R.id.kessai_yakujo_dt);
			kessaiYakujoDt.setText(positionInfo.getYakujoSeritsuDt());

			// 玉数
			TextView kessaiNum = (TextView) kessaiLayout
			        .findViewById(R.id.kessai_num);
			String displayPositionNum = FXCommonUtil
			        .getIntegerDisplayString(positionInfo.getPositionNum());
			kessaiNum.setText(displayPositionNum);

			// 約定価格
			TextView kessaiYakujoKakaku = (TextView) kessaiLayout
			        .findViewById(R.id.kessai_yakujo_kakaku);
			kessaiYakujoKakaku.setText(positionInfo.getYakujoKakakuKin());

			// Rows are added in the position list's order.
			kessaiRowLayout.addView(kessaiLayout);
		}
	}

	/**
	 * Fills the two-slot layout used for OCO, IFD and THEN orders. Slot 1 takes its title from the
	 * first order's composite type, while slot 2 uses its own order's type. An unused slot is
	 * hidden.
	 */
	private void editDouble(View orderCancelLayout,
	        List<ChumonJoho> chumonJohoList) {
		ChumonJoho joho1 = null;
		ChumonJoho joho2 = null;

		// 订单信息
		ChumonJoho joho = chumonJohoList.get(0);
		// 通貨ペア
		TextView shohinCD = (TextView) orderCancelLayout
		        .findViewById(R.id.shohin);
		shohinCD.setText(joho.getShohinCD());

		// 注文种类
		CompositeTypeEnum chumonShuho = joho.getCompositeType();

		// 新规决済区分
		ShinkiKessaiKbnEnum shinkiKessai = joho.getShinkiKessaiKbn();

		int size = chumonJohoList.size();
		// Two orders fill both slots in list order. A single order goes to slot 2 for OCO2 or
		// THEN, and to slot 1 for any other type.
		if (size == 2) {
			joho1 = joho;
			joho2 = chumonJohoList.get(1);
		} else {
			if (chumonShuho == CompositeTypeEnum.OCO2
			        || chumonShuho == CompositeTypeEnum.THEN) {
				joho2 = joho;
			} else {
				joho1 = joho;
			}
		}

		String hyphen = getString(R.string.hyphen);

		// 子订单1
		if (joho1 == null) {
			// 订单信息消失
			LinearLayout chumon1Layout = (LinearLayout) orderCancelLayout
			        .findViewById(R.id.layout_chumon1);
			chumon1Layout.setVisibility(View.GONE);
		} else {
			// 注文种類
			TextView smallTitle1 = (TextView) orderCancelLayout
			        .findViewById(R.id.small_title1);
			// Slot 1's title comes from the first order's type, even when two orders are shown.
			smallTitle1.setText(chumonShuho.getName());

			// 受注番号
			TextView chumonNo1 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_no1);
			chumonNo1.setText(joho1.getChumonUketsukeNo());

			// 受注日日
			TextView chumonDt1 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_dt1);
			chumonDt1.setText(joho1.getChumonUketsukeDT());

			// 売買区分
			TextView baibai1 = (TextView) orderCancelLayout
			        .findViewById(R.id.baibai1);
			baibai1.setText(joho1.getBaibaiKbn().getName());

			// 注文数量
			TextView chumonNum1 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_num1);
			String displayChumonNum1 = FXCommonUtil
			        .getIntegerDisplayString(joho1.getChumonNum());
			chumonNum1.setText(displayChumonNum1);

			// 注文価格金額
			TextView chumonKakaku1 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_kakaku1);
			// 注文価格金額
			ShikkoCndEnum shikkoCndEnum = joho1.getShikkoCnd();
			// In slot 1 only an IFD TRIGGLE order hides its price; OCO prices are always shown.
			if (chumonShuho == CompositeTypeEnum.IFD
			        && shikkoCndEnum == ShikkoCndEnum.TRIGGLE) {
				chumonKakaku1.setText(hyphen);
			} else {
				String chumonKakakuKin1 = joho1.getChumonKakakuKin();
				chumonKakaku1.setText(chumonKakakuKin1);
			}

			// 新規決済区分
			TextView shinkiKessai1 = (TextView) orderCancelLayout
			        .findViewById(R.id.shinki_kessai1);
			if (joho1.getShinkiKessaiKbn() == null
			        || StringUtil.equals(joho1.getFifoFlg(), "1")) {
				shinkiKessai1.setText(hyphen);
			} else {
				shinkiKessai1.setText(joho1.getShinkiKessaiKbn().getName());
			}

			// 執行条件
			TextView shikkoCnd1 = (TextView) orderCancelLayout
			        .findViewById(R.id.shikko_cnd1);
			if (shikkoCndEnum == null) {
				shikkoCnd1.setText(hyphen);
			} else {
				shikkoCnd1.setText(shikkoCndEnum.getName());
			}

			// 有効期限
			TextView yukoKigen1 = (TextView) orderCancelLayout
			        .findViewById(R.id.yuko_kigen1);
			String yukoKigen1Str = AccountUtil.getDisplayYukoKigen(
			        joho1.getChumonYukoKigenDate(),
			        joho1.getChumonYukoKigenKbn());
			yukoKigen1.setText(yukoKigen1Str);

			// IFD注文时显示触发价格
			if (chumonShuho == CompositeTypeEnum.IFD) {
				String chumonTriggerKakaku = joho1.getChumonTriggerKakaku();
				TextView shimeMsg = (TextView) orderCancelLayout
				        .findViewById(R.id.trigger_price1);
				String shimeMsgCont = FXCommonUtil
				        .getHyphenWhenInvalid(chumonTriggerKakaku);
				shimeMsg.setText(shimeMsgCont);

			}
		}

		// 子订单2
		if (joho2 == null) {
			// 订单信息消失
			LinearLayout chumon2Layout = (LinearLayout) orderCancelLayout
			        .findViewById(R.id.layout_chumon2);
			chumon2Layout.setVisibility(View.GONE);
		} else {
			// 注文種類
			TextView smallTitle2 = (TextView) orderCancelLayout
			        .findViewById(R.id.small_title2);
			smallTitle2.setText(joho2.getCompositeType().getName());

			// 受注番号
			TextView chumonNo2 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_no2);
			chumonNo2.setText(joho2.getChumonUketsukeNo());

			// 受注日日
			TextView chumonDt2 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_dt2);
			chumonDt2.setText(joho2.getChumonUketsukeDT());

			// 売買区分
			TextView baibai2 = (TextView) orderCancelLayout
			        .findViewById(R.id.baibai2);
			baibai2.setText(joho2.getBaibaiKbn().getName());

			// 注文数量
			TextView chumonNum2 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_num2);
			String displayChumonNum2 = FXCommonUtil
			        .getIntegerDisplayString(joho2.getChumonNum());
			chumonNum2.setText(displayChumonNum2);

			// 注文価格金額
			TextView chumonKakaku2 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_kakaku2);
			// 注文価格金額
			ShikkoCndEnum shikkoCndEnum = joho2.getShikkoCnd();
			// In slot 2 a TRIGGLE order hides its price under IFD or THEN, but not under OCO.
			if (shikkoCndEnum == ShikkoCndEnum.TRIGGLE
			        && (chumonShuho == CompositeTypeEnum.IFD 
			        || chumonShuho == CompositeTypeEnum.THEN)) {
				chumonKakaku2.setText(hyphen);
			} else {
				String chumonKakakuKin2 = joho2.getChumonKakakuKin();
				chumonKakaku2.setText(chumonKakakuKin2);
			}

			// 新規決済区分
			TextView shinkiKessai2 = (TextView) orderCancelLayout
			        .findViewById(R.id.shinki_kessai2);
			if (joho2.getShinkiKessaiKbn() == null
			        || StringUtil.equals(joho2.getFifoFlg(), "1")) {
				shinkiKessai2.setText(hyphen);
			} else {
				shinkiKessai2.setText(joho2.getShinkiKessaiKbn().getName());
			}

			// 執行条件
			TextView shikkoCnd2 = (TextView) orderCancelLayout
			        .findViewById(R.id.shikko_cnd2);
			if (shikkoCndEnum == null) {
				shikkoCnd2.setText(hyphen);
			} else {
				shikkoCnd2.setText(shikkoCndEnum.getName());
			}

			// 有効期限
			TextView yukoKigen2 = (TextView) orderCancelLayout
			        .findViewById(R.id.yuko_kigen2);
			String yukoKigen2Str = AccountUtil.getDisplayYukoKigen(
			        joho2.getChumonYukoKigenDate(),
			        joho2.getChumonYukoKigenKbn());
			yukoKigen2.setText(yukoKigen2Str);

			// IFD注文或THEN注文时显示触发价格
			if (chumonShuho == CompositeTypeEnum.IFD
			        || chumonShuho == CompositeTypeEnum.THEN) {
				String chumonTriggerKakaku = joho2.getChumonTriggerKakaku();
				TextView shimeMsg = (TextView) orderCancelLayout
				        .findViewById(R.id.trigger_price2);
				String shimeMsgCont = FXCommonUtil
				        .getHyphenWhenInvalid(chumonTriggerKakaku);
				shimeMsg.setText(shimeMsgCont);
			}

		}

		// 子订单注文種類 OCO or OCO2
		if ((chumonShuho == CompositeTypeEnum.OCO1 
		        || chumonShuho == CompositeTypeEnum.OCO2)
		        && shinkiKessai == ShinkiKessaiKbnEnum.KESSAI) {
			// OCO注文，建玉情报
			if (!chumonInfos.getPositionList().isEmpty()) {
				// 显示决済情报
				LinearLayout kessaiLayout = (LinearLayout) orderCancelLayout
				        .findViewById(R.id.kessai_layout);
				// 决済画面可见
				kessaiLayout.setVisibility(View.VISIBLE);
				// Settlement positions appear in this layout only for OCO1 or OCO2 close orders
				// that have positions.
				showKessaiInfo(orderCancelLayout);
			}
		}
	}

	/**
	 * Fills the three-slot layout. The first order is the candidate for slot 1, while slots 2 and
	 * 3 come from the list positions chosen below. Clearing joho to null hides slot 1. Unlike the
	 * single and double views, prices here are shown without a hyphen check.
	 */
	private void editTriple(View orderCancelLayout,
	        List<ChumonJoho> chumonJohoList) {
		ChumonJoho joho1 = null;
		ChumonJoho joho2 = null;

		// 原订单信息
		ChumonJoho joho = chumonJohoList.get(0);
		// 注文種類
		CompositeTypeEnum chumonShuho = joho.getCompositeType();

		// 原订单：通貨ペア
		TextView shohinCD = (TextView) orderCancelLayout
		        .findViewById(R.id.shohin);
		// The currency pair is read from the first order before joho may be set to null below.
		shohinCD.setText(joho.getShohinCD());

		int size = chumonJohoList.size();
		// With one order, THEN_OCO1 moves it to slot 2 and THEN_OCO2 moves it to slot 3. Any other
		// type keeps it in slot 1. Two orders fill slots 2 and 3 and hide slot 1. Three or more
		// fill slots 1 to 3 from indexes 0 to 2, and later orders are not shown.
		if (size == 1) {
			if (chumonShuho == CompositeTypeEnum.THEN_OCO1) {
				joho1 = chumonJohoList.get(0);
				joho = null;
			} else if (chumonShuho == CompositeTypeEnum.THEN_OCO2) {
				joho2 = chumonJohoList.get(0);
				joho = null;
			}
		} else if (size == 2) {
			joho1 = chumonJohoList.get(0);
			joho2 = chumonJohoList.get(1);
			joho = null;
		} else {
			joho1 = chumonJohoList.get(1);
			joho2 = chumonJohoList.get(2);
		}

		String hyphen = getString(R.string.hyphen);

		// 子订单1:IFDOCO注文或THENOCO注文(子订单种类IFDやTHEN)
		if (joho == null) {
			// 订单信息消失
			LinearLayout chumon1Layout = (LinearLayout) orderCancelLayout
			        .findViewById(R.id.layout_chumon1);
			// The slot is hidden instead of filled with blanks when it has no order.
			chumon1Layout.setVisibility(View.GONE);
		} else {
			// 注文種類
			TextView smallTitle1 = (TextView) orderCancelLayout
			        .findViewById(R.id.small_title1);
			smallTitle1.setText(joho.getCompositeType().getName());

			// 受注番号
			TextView chumonNo1 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_no1);
			chumonNo1.setText(joho.getChumonUketsukeNo());

			// 受注日日
			TextView chumonDt1 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_dt1);
			chumonDt1.setText(joho.getChumonUketsukeDT());

			// 売買区分
			TextView baibai1 = (TextView) orderCancelLayout
			        .findViewById(R.id.baibai1);
			baibai1.setText(joho.getBaibaiKbn().getName());

			// 注文数量
			TextView chumonNum1 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_num1);
			String displayChumonNum1 = FXCommonUtil
			        .getIntegerDisplayString(joho.getChumonNum());
			chumonNum1.setText(displayChumonNum1);

			// トリガー価格
			String chumonTriggerKakaku = joho.getChumonTriggerKakaku();
			// Only slot 1 shows a trigger price, taken from the order in that slot.
			TextView shimeMsg = (TextView) orderCancelLayout
			        .findViewById(R.id.trigger_price);
			String shimeMsgCont = FXCommonUtil
			        .getHyphenWhenInvalid(chumonTriggerKakaku);
			shimeMsg.setText(shimeMsgCont);

			// 注文価格金額
			TextView chumonKakaku1 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_kakaku1);
			String chumonKakakuKin1 = joho.getChumonKakakuKin();
			chumonKakaku1.setText(chumonKakakuKin1);

			// 新規決済区分
			TextView shinkiKessai1 = (TextView) orderCancelLayout
			        .findViewById(R.id.shinki_kessai1);
			if (joho.getShinkiKessaiKbn() == null
			        || StringUtil.equals(joho.getFifoFlg(), "1")) {
				shinkiKessai1.setText(hyphen);
			} else {
				shinkiKessai1.setText(joho.getShinkiKessaiKbn().getName());
			}

			// 執行条件
			TextView shikkoCnd1 = (TextView) orderCancelLayout
			        .findViewById(R.id.shikko_cnd1);
			ShikkoCndEnum shikkoCndEnum = joho.getShikkoCnd();
			if (shikkoCndEnum == null) {
				shikkoCnd1.setText(hyphen);
			} else {
				shikkoCnd1.setText(shikkoCndEnum.getName());
			}

			// 有効期限
			TextView yukoKigen1 = (TextView) orderCancelLayout
			        .findViewById(R.id.yuko_kigen1);
			String yukoKigen1Str = AccountUtil.getDisplayYukoKigen(
			        joho.getChumonYukoKigenDate(),
			        joho.getChumonYukoKigenKbn());
			yukoKigen1.setText(yukoKigen1Str);

		}

		// 子订单2
		if (joho1 == null) {
			// 订单详细隐藏
			LinearLayout chumonLayout = (LinearLayout) orderCancelLayout
			        .findViewById(R.id.layout_chumon2);
			// 订单信息消失
			chumonLayout.setVisibility(View.GONE);
		} else {
			// 注文種類
			TextView smallTitle2 = (TextView) orderCancelLayout
			        .findViewById(R.id.small_title2);
			smallTitle2.setText(joho1.getCompositeType().getName());

			// 受注番号
			TextView chumonNo2 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_no2);
			chumonNo2.setText(joho1.getChumonUketsukeNo());

			// 受注日日
			TextView chumonDt2 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_dt2);
			chumonDt2.setText(joho1.getChumonUketsukeDT());

			// 売買区分
			TextView baibai2 = (TextView) orderCancelLayout
			        .findViewById(R.id.baibai2);
			baibai2.setText(joho1.getBaibaiKbn().getName());

			// 注文数量
			TextView chumonNum2 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_num2);
			String displayChumonNum2 = FXCommonUtil
			        .getIntegerDisplayString(joho1.getChumonNum());
			chumonNum2.setText(displayChumonNum2);

			// 注文価格金額
			TextView chumonKakaku2 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_kakaku2);
			String chumonKakakuKin2 = joho1.getChumonKakakuKin();
			chumonKakaku2.setText(chumonKakakuKin2);

			// 新規決済区分
			TextView shinkiKessai2 = (TextView) orderCancelLayout
			        .findViewById(R.id.shinki_kessai2);
			if (joho1.getShinkiKessaiKbn() == null
			        || StringUtil.equals(joho1.getFifoFlg(), "1")) {
				shinkiKessai2.setText(hyphen);
			} else {
				shinkiKessai2.setText(joho1.getShinkiKessaiKbn().getName());
			}

			// 執行条件
			TextView shikkoCnd2 = (TextView) orderCancelLayout
			        .findViewById(R.id.shikko_cnd2);
			ShikkoCndEnum shikkoCndEnum = joho1.getShikkoCnd();
			if (shikkoCndEnum == null) {
				shikkoCnd2.setText(hyphen);
			} else {
				shikkoCnd2.setText(shikkoCndEnum.getName());
			}

			// 有効期限
			TextView yukoKigen2 = (TextView) orderCancelLayout
			        .findViewById(R.id.yuko_kigen2);
			String yukoKigen2Str = AccountUtil.getDisplayYukoKigen(
			        joho1.getChumonYukoKigenDate(),
			        joho1.getChumonYukoKigenKbn());
			yukoKigen2.setText(yukoKigen2Str);

		}

		// 子订单3
		if (joho2 == null) {
			// 订单信息隐藏
			LinearLayout chumon3Layout = (LinearLayout) orderCancelLayout
			        .findViewById(R.id.layout_chumon3);
			chumon3Layout.setVisibility(View.GONE);
		} else {
			// 注文種類
			TextView smallTitle3 = (TextView) orderCancelLayout
			        .findViewById(R.id.small_title3);
			smallTitle3.setText(joho2.getCompositeType().getName());

			// 受注番号
			TextView chumonNo3 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_no3);
			chumonNo3.setText(joho2.getChumonUketsukeNo());

			// 受注日日
			TextView chumonDt3 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_dt3);
			chumonDt3.setText(joho2.getChumonUketsukeDT());

			// 売買区分
			TextView baibai3 = (TextView) orderCancelLayout
			        .findViewById(R.id.baibai3);
			baibai3.setText(joho2.getBaibaiKbn().getName());

			// 注文数量
			TextView chumonNum3 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_num3);
			String displayChumonNum3 = FXCommonUtil
			        .getIntegerDisplayString(joho2.getChumonNum());
			chumonNum3.setText(displayChumonNum3);

			// 注文価格金額
			TextView chumonKakaku3 = (TextView) orderCancelLayout
			        .findViewById(R.id.chumon_kakaku3);
			String chumonKakakuKin3 = joho2.getChumonKakakuKin();
			chumonKakaku3.setText(chumonKakakuKin3);

			// 新規決済区分
			TextView shinkiKessai3 = (TextView) orderCancelLayout
			        .findViewById(R.id.shinki_kessai3);
			if (joho2.getShinkiKessaiKbn() == null
			        || StringUtil.equals(joho2.getFifoFlg(), "1")) {
				shinkiKessai3.setText(hyphen);
			} else {
				shinkiKessai3.setText(joho2.getShinkiKessaiKbn().getName());
			}

			// 執行条件
			TextView shikkoCnd3 = (TextView) orderCancelLayout
			        .findViewById(R.id.shikko_cnd3);
			ShikkoCndEnum shikkoCndEnum = joho2.getShikkoCnd();
			if (shikkoCndEnum == null) {
				shikkoCnd3.setText(hyphen);
			} else {
				shikkoCnd3.setText(shikkoCndEnum.getName());
			}

			// 有効期限
			TextView yukoKigen3 = (TextView) orderCancelLayout
			        .findViewById(R.id.yuko_kigen3);
			String yukoKigen3Str = AccountUtil.getDisplayYukoKigen(
			        joho2.getChumonYukoKigenDate(),
			        joho2.getChumonYukoKigenKbn());
			yukoKigen3.setText(yukoKigen3Str);

		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On touch-down the ScrollView is told not to intercept, so the list keeps the whole
		// gesture. Up or cancel hands control back.
		if (v.getId() == R.id.posterity_listview) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 禁用scrollView的上下滑动不能与ListView左右滑动联动
					scrollView.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// 允许scrollView滑动
					scrollView.requestDisallowInterceptTouchEvent(false);
					break;
				default:
					break;
			}
			// Returning false lets the ListView handle the touch itself.
			return false;
		}
		return false;
	}

	/**
	 * This screen has nothing to resend when the base class asks for a re-request.
	 */
	@Override
	public void reRequest() {
		// 不需要实现
	}

}
