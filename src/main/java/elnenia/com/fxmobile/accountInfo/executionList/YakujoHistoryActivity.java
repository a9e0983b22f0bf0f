/*
 * Shows the account's trade execution history as a list with profit, swap and commission totals,
 * loaded page by page from the client agent. Each resume waits 550 ms, then loadData resets all
 * state and waits again. It then asks for the current front date when no start date is set, or
 * goes straight to page 0 of the execution list. The page 0 reply sets the page count and chains
 * the remaining page requests 550 ms apart. Replies are stored per page and merged into the list
 * only after the last one arrives. The canAction and clickable flags gate taps, and isError stops
 * page requests and repeat error dialogs.
 */
package elnenia.com.fxmobile.accountInfo.executionList;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.AccountUtil;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.common.ProductsInfo;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * Acts as its own reply handler for every request, telling them apart by message type and, for
 * list pages, by the page number passed as tag.
 */
public class YakujoHistoryActivity extends ModalBaseActivity
									implements AsyncReplyHandler, View.OnClickListener, AdapterView.OnItemClickListener {


	/**
	 * Rows asked for per page and the divisor for the page count; a total of 2300 rows gives 2300
	 * / 1000 rounded up = 3 pages.
	 */
	private static final int DETAIL_BUFFER_SIZE = 1000;
	private final List<YakujoInfo> yakujoList = new ArrayList<>();	// 約定履歴リスト

	/**
	 * Outstanding list requests keyed by page number; onReply drops any page reply whose key is no
	 * longer here, so replies that arrive after a cancel or reset are ignored.
	 */
	private final SparseArray<AsyncRequestOperation> requestArray = new SparseArray<>();
	private final Handler pagingHandler = new Handler();

	/**
	 * False from the start of loadData until releaseControl; while false, the update button and
	 * list taps do nothing.
	 */
	private boolean canAction = true;	// 操作ロック

	private ImageButton btnUpdate;	// 更新ボタン
	private Button btnSearch;	// 検索
	private TextView sumSonekiTv; // 売買損益
	private TextView sumSwapTv; // スワップ
	private TextView sumTesuryoTv; // 手数料

	private String sumSoneki; // 売買損益
	private String sumSwap; // スワップ
	private String sumTesuryo; // 手数料

	private YakujoListAdapter yakujoListAdapter;		//データアダプター

	private LinearLayout progressBar;			// ProgressBar

	/**
	 * Search criteria, filled from the search screen's result; an empty start date makes loadData
	 * fetch a default range based on the front date instead.
	 */
	private String 	shohinCdForSearch = "";
	private String 	shinkiKessaiForSearch = "";
	private String 	baibaiKbnForSearch = "";
	private String 	fromExecutionYmdDate = "";
	private String 	toExecutionYmdDate = "";

	/**
	 * Finished pages keyed by page number; SparseArray keeps keys sorted, so valueAt walks pages
	 * in page order whatever order the replies came in.
	 */
	private final SparseArray<List<YakujoInfo>> dataArray = new SparseArray<>();
	/**
	 * Non-null only while the front date request is in flight; onReply ignores a front date reply
	 * when this is null.
	 */
	private AsyncRequestOperation frontDateRequest;

	/**
	 * Pages still awaited; set from the page 0 reply and counted down once per page reply, and the
	 * list is shown when it drops to zero or below.
	 */
	private int pageCount = 0;
	/**
	 * Number of pages derived from the page 0 total; requestExecutionList keeps chaining requests
	 * while requestPageNo is below it.
	 */
	private int totalPageCount = 0;
	/**
	 * Page number the next list request will carry.
	 */
	private int requestPageNo = 0;

	/**
	 * Set by the first error or timeout so only one dialog is shown and no further page requests
	 * go out; cleared at the next load.
	 */
	private boolean isError = false;
	private boolean isOverSize;

	/**
	 * Blocks opening the detail or search screen twice; set back to true only in reRequest, that
	 * is, on the next resume.
	 */
	private boolean clickable = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// When memory is short the layout is never set and the views stay null, so reRequest and
		// onPause check the same flag before touching them.
		if (hasEnoughMem) {
			setContentView(R.layout.layout_yakujo_history);
			initComponent();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every return to this screen, including from search or detail, reloads with the current
		// criteria.
		reRequest();
	}

	@Override
	public void reRequest() {
		if (hasEnoughMem) {
			clickable = true;
			// 操作を禁止
			btnUpdate.setEnabled(false);
			// プログレスを開始
			progressBar.setVisibility(View.VISIBLE);
			// This delay is added to the 550 ms that loadData waits before it sends anything.
			pagingHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadData();
				}
			}, 550);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked. The system delivers this before onResume, so the reload
		// started there already uses the new criteria.
		if (resultCode == 212) {
			shohinCdForSearch = data.getStringExtra("yakujyo_history_search_shohin");
			shinkiKessaiForSearch = data.getStringExtra("yakujyo_history_search_shinkikessai");
			baibaiKbnForSearch = data.getStringExtra("yakujyo_history_search_baibai");
			fromExecutionYmdDate = data.getStringExtra("yakujyo_history_search_from_date");
			toExecutionYmdDate = data.getStringExtra("yakujyo_history_search_to_date");
		}
	}

	/**
	 * Load data
	 */
	private void loadData() {
		progressBar.setVisibility(View.VISIBLE);
		canAction = false;
		btnUpdate.setEnabled(false);
		isError = false;
		// All results, totals and counters are cleared before the new load so nothing from a
		// previous load is merged into it.
		yakujoList.clear();
		yakujoListAdapter.notifyDataSetChanged();
		requestArray.clear();
		dataArray.clear();
		pageCount = 0;
		totalPageCount = 0;
		requestPageNo = 0;
		sumSoneki = "";
		sumSwap = "";
		sumTesuryo = "";
		sumSonekiTv.setText("");
		sumSwapTv.setText("");
		sumTesuryoTv.setText("");
		isOverSize = false;
		// 要求をキャンセル
		cancelRequest();
		// エラーを解除
		ClientAgentContainer.getInstance().getErrorManager()
				.clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
		// cancelRequest has just removed all pending callbacks, so this is the only queued
		// runnable.
		pagingHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// With no start date the front date reply supplies both ends of the range and then
				// sends page 0; otherwise page 0 is sent with the stored dates.
				if (StringUtil.isEmptyIgnoreNull(fromExecutionYmdDate)) {
					requestFrontData();
				} else {
					requestExecutionList();
				}
			}
		}, 550);
	}

	/**
	 * Request the API
	 */
	private void requestFrontData() {

		// 要求を作成する
		ClientAgentMessage message = new MappedMessage();
		// Sent with a null tag; the reply is routed by message type and matched through
		// frontDateRequest.
		message.getHeader().setMessageTypeId("util/GetCurrentFrontDate");
		// 要求を送信する
		frontDateRequest = ClientAgentContainer.getInstance()
				.getDefaultClientAgent().asyncRequest(message, this, null);
	}

	/**
	 * Request the API
	 */
	private void requestExecutionList() {

		// Also ends a chain of scheduled page requests once an error or timeout has been handled.
		if (isError) {
			return;
		}

		// 要求を作成する
		ClientAgentMessage message = new MappedMessage();
		message.getHeader().setMessageTypeId("reference/GetExecutionList");

		// 要求の項目を設定する。
		message.setFieldValue("pageSize", String.valueOf(DETAIL_BUFFER_SIZE));
		message.setFieldValue("pageNo", requestPageNo);
		message.setFieldValue("fromExecutionYmdDate", fromExecutionYmdDate);
		message.setFieldValue("toExecutionYmdDate", toExecutionYmdDate);
		if (!StringUtil.isEmptyIgnoreNull(shinkiKessaiForSearch)) {
			message.setFieldValue("isCloseOrder", shinkiKessaiForSearch);
		}

		if (!StringUtil.isEmptyIgnoreNull(baibaiKbnForSearch)) {
			message.setFieldValue("buySellType", baibaiKbnForSearch);
		}

		// The screen-side product code is converted by FXCommonUtil.getRequestProductId before
		// sending.
		if (!StringUtil.isEmptyIgnoreNull(shohinCdForSearch)) {
			message.setFieldValue("productId", FXCommonUtil.getRequestProductId(shohinCdForSearch));
		}

		// 要求を送信する
		AsyncRequestOperation operation = ClientAgentContainer.getInstance().getDefaultClientAgent().asyncRequest(message, this, requestPageNo);
		requestArray.put(requestPageNo, operation);
		requestPageNo++;
		// On the first call totalPageCount is still 0, so only page 0 goes out. With 3 pages, the
		// page 0 reply schedules page 1, which schedules page 2, after which requestPageNo is 3
		// and the chain stops.
		if (requestPageNo < totalPageCount) {
			pagingRequest();
		}
	}

	/**
	 * Delay paging request.
	 */
	private void pagingRequest() {
		// Spaces page requests 550 ms apart instead of sending them all at once.
		pagingHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				requestExecutionList();
			}
		}, 550);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pending replies are cancelled so nothing updates the screen while it is paused; onResume
		// starts a fresh load.
		if (hasEnoughMem) {
			// 要求をキャンセル
			cancelRequest();
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Cancel the request
	 */
	private void cancelRequest() {
		// A null token removes every pending runnable on this handler, including delayed loads and
		// scheduled page requests.
		pagingHandler.removeCallbacksAndMessages(null);
		for (int i = 0; i < requestArray.size(); i++) {
			AsyncRequestOperation operation = requestArray.valueAt(i);
			if (null != operation) {
				operation.cancel();
			}
		}
		requestArray.clear();
		if (null != frontDateRequest) {
			frontDateRequest.cancel();
			frontDateRequest = null;
		}
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){

		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_search:		// 検索
			search();
			break;

		case R.id.button_update:		// 更新
			// Ignored while a load is running, so a second load cannot interleave with the first.
			if (canAction) {
				loadData();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {

		case R.id.yakujo_list:			// 約定リスト

			// 操作可能の場合
			if (canAction && clickable) {
				canAction = false;
				clickable = false;
				// Position indexes yakujoList directly, and that list holds merged rows only after
				// every page has arrived.
				YakujoInfo info = yakujoList.get(position);

				Intent intent = new Intent(YakujoHistoryActivity.this, YakujoDetailActivity.class);
				intent.putExtra("yakujo_detail", info);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// 約定詳細画面へ開く
				YakujoHistoryActivity.this.startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object tag) {

		// メッセージタイプを取得する
		String messageTypeId = reply.getHeader().getMessageTypeId();

		if (StringUtil.equals(messageTypeId, "util/GetCurrentFrontDate")) {

			// A null here means the request was cancelled or reset, so the late reply is dropped.
			if (null == frontDateRequest) {
				return;
			}
			frontDateRequest = null;
			// エラーかどうかを判断する
			FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(this, reply, null);
			if (result == FXConstCommon.ReplyResultEnum.HAS_ERR) {
				reset();
				return;
			}

			// フロント日付を取得する
			toExecutionYmdDate = (String) reply.getFieldValue("currentFrontDate");

			// Without a front date there is no range, so the load ends with an empty list.
			if (StringUtil.isEmptyIgnoreNull(toExecutionYmdDate)) {
				reset();
				return;
			}

			// The start date is derived from the front date and 5 through AccountUtil.getPreNDate,
			// and both dates are kept for later searches and page requests.
			fromExecutionYmdDate = AccountUtil.getPreNDate(toExecutionYmdDate, 5);

			requestExecutionList();

		} else if (StringUtil.equals(messageTypeId, "reference/GetExecutionList")) {

			// The tag is the page number boxed when the request was sent.
			int pageNo = (int) tag;
			AsyncRequestOperation requestOperation = requestArray.get(pageNo);
			if (null == requestOperation) {
				return;
			}
			// Removing the entry means a duplicate reply for the same page finds nothing and
			// returns above.
			requestArray.remove(pageNo);

			// エラーかどうかを判断する
			FXConstCommon.ReplyResultEnum result = FXCommonUtil.isReplyOk(this, reply, null);
			if (result == FXConstCommon.ReplyResultEnum.HAS_ERR) {
				reset();
				return;
			}

			// 約定リストを取得する
			Object orderListObj = reply.getFieldValue("executionList");
			if (orderListObj == null) {
				reset();
				return;
			}

			// Only page 0 reads the total count and the summary totals, and only page 0 schedules
			// the remaining pages.
			if (pageNo == 0) {
				BigDecimal totalCount = FXCommonUtil.getBigDecimalFromString((String) reply.getFieldValue("totalCount"));
				if (totalCount != null) {
					// A total above MAX_DETAIL_SIZE is capped to it and flagged so a dialog tells
					// the user that not every row is shown.
					if (totalCount.compareTo(FXConstCommon.MAX_DETAIL_SIZE) > 0) {
						isOverSize = true;
						totalCount = FXConstCommon.MAX_DETAIL_SIZE;
					}
					// Rounds up at scale 0, for example 2300 / 1000 gives 3. A total of 0, or a
					// missing total that skips this block, leaves pageCount at 0, so the decrement
					// below makes it negative and page 0 is shown straight away.
					totalPageCount = totalCount.divide(new BigDecimal(DETAIL_BUFFER_SIZE), 0, BigDecimal.ROUND_UP).intValue();
					pageCount = totalPageCount;
					if (totalPageCount > 1) {
						pagingRequest();
					}
				}
				sumSoneki = (String) reply.getFieldValue("settlePlSummary");
				sumSwap = (String) reply.getFieldValue("swapPlSummary");
				sumTesuryo = (String) reply.getFieldValue("commissionAmountSummary");
			}

			// 約定リスト
			List<RecordData> orderList = (List<RecordData>) orderListObj;
			List<YakujoInfo> infos = getExecutionList(orderList);
			dataArray.put(pageNo, infos);

			// Page replies can arrive in any order; only the last one expected falls through to
			// build the list.
			pageCount--;
			if (pageCount > 0) {
				return;
			}
			if (isOverSize) {
				FXCommonUtil.showDialog(
						null,
						MessageFormat.format(FXCommonUtil.getShowMessage(this, "over_size"), FXConstCommon.MAX_DETAIL_SIZE.toString()),
						null, null, this, null, null);
			}

			// Concatenates pages in ascending page number, so the list order follows the server's
			// paging.
			for (int index = 0; index < dataArray.size(); index++) {
				List<YakujoInfo> subInfos = dataArray.valueAt(index);
				yakujoList.addAll(subInfos);
			}

			yakujoListAdapter.notifyDataSetChanged();

			// 合計売買損益
			sumSonekiTv.setText(FXCommonUtil.getIntegerDisplayString(sumSoneki));
			BigDecimal sum = FXCommonUtil.getBigDecimalFromString(sumSoneki);
			if (null != sum && sum.compareTo(BigDecimal.ZERO) < 0) {
				sumSonekiTv.setTextColor(Color.RED);
			} else {
				sumSonekiTv.setTextColor(ContextCompat.getColor(this, R.color.reference_text_color));
			}
			// 合計スワップ
			sumSwapTv.setText(FXCommonUtil.getIntegerDisplayString(sumSwap));
			sum = FXCommonUtil.getBigDecimalFromString(sumSwap);
			if (null != sum && sum.compareTo(BigDecimal.ZERO) < 0) {
				sumSwapTv.setTextColor(Color.RED);
			} else {
				sumSwapTv.setTextColor(ContextCompat.getColor(this, R.color.reference_text_color));
			}
			// 合計手数料
			sumTesuryoTv.setText(FXCommonUtil.getIntegerDisplayString(sumTesuryo));
			sum = FXCommonUtil.getBigDecimalFromString(sumTesuryo);
			if (null != sum && sum.compareTo(BigDecimal.ZERO) < 0) {
				sumTesuryoTv.setTextColor(Color.RED);
			} else {
				sumTesuryoTv.setTextColor(ContextCompat.getColor(this, R.color.reference_text_color));
			}

			// Ends the load: hides progress and re-enables update and search.
			releaseControl();
		}
	}

	/**
	 * Counts rows stored so far across finished pages, which getExecutionList uses to apply the
	 * row cap.
	 */
	private int getDetailCount() {
		int size = 0;
		for (int index = 0; index < dataArray.size(); index++) {
			List<YakujoInfo> subInfos = dataArray.valueAt(index);
			size += subInfos.size();
		}
		return size;
	}

	/**
	 * 約定リストを取得します。<br/>
	 */
	private List<YakujoInfo> getExecutionList(List<RecordData> orderList) {
		// The cap counts pages already stored when this one is processed, so later pages are cut
		// short once MAX_DETAIL_SIZE rows are held.
		int detailCount = getDetailCount();
		String swapStr;
		BigDecimal value;
		String rowCount;
		String bVal;
		List<YakujoInfo> infoList = new ArrayList<>();
		for (RecordData record : orderList) {

			// Once the cap is reached, the remaining records of this page are skipped.
			if (infoList.size() + detailCount  >= FXConstCommon.MAX_DETAIL_SIZE.intValue()) {
				break;
			}

			YakujoInfo info = new YakujoInfo();
			info.setYakujoSeiritsuNo((String) record.getFieldValue("cExecutionId"));

			String value1 = (String) record.getFieldValue("executionDatetime");
			String executionDatetime = DateTimeUtil.formatDisplaySimpleDateTime2(DateTimeUtil.stringToMiliSec(value1));
			info.setYakujoSeritsuDt(executionDatetime);
			// The list cell shows date and time on separate lines, while the detail screen keeps
			// the single-line form set just above.
			executionDatetime = executionDatetime.replaceAll(" ", System.getProperty("line.separator"));
			info.setYakujoSeritsuDtForList(executionDatetime);

			value1 = (String) record.getFieldValue("orderDatetime");
			info.setChumonUketsukeDt(DateTimeUtil.formatDisplaySimpleDateTime2(DateTimeUtil.stringToMiliSec(value1)));

			String shohin = (String) record.getFieldValue("currencyPair");
			info.setShohinCD(shohin);
			// The product's decimal scale, used to format the execution and contract prices.
			int scale = FXCommonUtil.getScale(this, shohin);

			bVal = (String) record.getFieldValue("isCloseOrder");
			if (!StringUtil.isEmptyIgnoreNull(bVal)) {
				info.setShinkiKessaiKbn(FXConstCommon.ShinkiKessaiKbnEnum.getName(bVal));
			}

			bVal = (String) record.getFieldValue("buySellType");
			if (!StringUtil.isEmptyIgnoreNull(bVal)) {
				info.setBaibaiKbn(FXConstCommon.BaibaiKbnEnum.getName(bVal));
			}

			bVal = (String) record.getFieldValue("executionAmount");
			BigDecimal executionAmount = FXCommonUtil.getBigDecimalFromString(bVal);
			BigDecimal tradeUnit = ProductsInfo.getInstance().getTradeUnit(shohin);
			if (executionAmount != null && tradeUnit != null) {
				// Lots are the executed amount divided by the trade unit, rounded half up to a
				// whole number; 25000 over a unit of 10000 gives 2.5, so 3. If either value is
				// missing, the count is left unset.
				value = executionAmount.divide(tradeUnit, 0, BigDecimal.ROUND_HALF_UP);
				rowCount = value.toPlainString();
				info.setYakujyoNum(FXCommonUtil.getIntegerDisplayString(rowCount));
			}


			String specialExecutionType = (String) record.getFieldValue("specialExecutionType");
			// Special execution type "5" shows the position_seiri resource text as the condition;
			// every other row shows the name mapped from its order type.
			if (specialExecutionType.equals("5")) {
				String name = getResources().getString(R.string.position_seiri);
				info.setShikkoCnd(name);
			}else {
				bVal = (String) record.getFieldValue("orderType");
				if (!StringUtil.isEmptyIgnoreNull(bVal)) {
					info.setShikkoCnd(FXConstCommon.ShikkoCndEnum.getName(bVal));
				}
			}

			String bigDecimalValue = (String) record.getFieldValue("executionPrice");
			rowCount = FXCommonUtil.getDoubleDisplayString(bigDecimalValue, scale, RoundingMode.HALF_UP);
			info.setYakujoKakakuKin(rowCount);

			bigDecimalValue = (String) record.getFieldValue("contractPrice");

			rowCount = FXCommonUtil.getDoubleDisplayString(FXCommonUtil.getHyphenWhenInvalid(bigDecimalValue), scale, RoundingMode.HALF_UP);
			info.setKessaiAiteYakujoKakaku(rowCount);

			if (!StringUtil.isEmptyIgnoreNull(shohin)) {
				// The last three characters of the currency pair are used as the settlement
				// currency, so a pair code USDJPY gives JPY.
				String subSt = shohin.substring(shohin.length() - 3);
				info.setHyokaKessaiTsuka(subSt);
			}

			bigDecimalValue = (String) record.getFieldValue("baseSettlePl");
			rowCount = FXCommonUtil.getHyphenWhenInvalid(bigDecimalValue);
			// Exchange profit is shown with zero decimals and turns red when negative, judged on
			// the value after getHyphenWhenInvalid.
			bVal = FXCommonUtil.getDoubleDisplayString(rowCount, 0, RoundingMode.HALF_UP);
			info.setKawaseSoneki(bVal);
			value = FXCommonUtil.getBigDecimalFromString(rowCount);
			if (null != value && value.compareTo(BigDecimal.ZERO) < 0) {
				info.setKawaseSonekiColor(Color.RED);
			} else {
				info.setKawaseSonekiColor(ContextCompat.getColor(this, R.color.reference_text_color));
			}

			// スワップ
			bigDecimalValue = (String) record.getFieldValue("baseSwapPl");
			swapStr = FXCommonUtil.getHyphenWhenInvalid(bigDecimalValue);
			info.setSpKin(FXCommonUtil.getIntegerDisplayString(swapStr));

			// スワップ色設定
			value = FXCommonUtil.getBigDecimalFromString(swapStr);
			if (null != value && value.compareTo(BigDecimal.ZERO) < 0) {
				info.setSpColor(Color.RED);
			} else {
				info.setSpColor(ContextCompat.getColor(this, R.color.reference_text_color));
			}

			// 手数料
			bigDecimalValue = (String) record.getFieldValue("commissionAmount");
			// Commission is shown as an integer string with no colour rule.
			rowCount = FXCommonUtil.getIntegerDisplayString(bigDecimalValue);
			info.setTesuryo(rowCount);
			infoList.add(info);
		}
		return infoList;
	}

	/**
	 * Also enables search, which initComponent leaves disabled until the first load finishes.
	 */
	private void releaseControl() {
		progressBar.setVisibility(View.GONE);
		btnUpdate.setEnabled(true);
		btnSearch.setEnabled(true);
		canAction = true;
	}

	/**
	 * Reset the controls
	 */
	private void reset() {
		// Controls are released first, then every outstanding request and scheduled page is
		// dropped, so late replies are ignored and the list stays as it was.
		releaseControl();
		cancelRequest();
	}

	@Override
	public void onCanceled(ClientAgentMessage request, Object tag) {
		// A cancelled request ends the load the same way as an error, but shows no dialog.
		reset();
	}

	@Override
	public void onError(SystemException exception, Object tag) {
		reset();
		// Only the first failure in a load shows a dialog, because other pages may fail in the
		// same load.
		if (!isError) {
			FXCommonUtil.onErrorShowError(this, exception);
			isError = true;
		}
	}

	@Override
	public void onTimeout(ClientAgentMessage request, Object tag) {
		reset();
		if (!isError) {
			FXCommonUtil.onTimeoutShow(this, false, null);
			isError = true;
		}
	}

	/**
	 * 検索します。
	 *
	 */
	private void search() {
		if (clickable) {
			clickable = false;
			// Pending requests are stopped before the search screen opens; its result and onResume
			// then trigger a fresh load.
			cancelRequest();
			Intent intent = new Intent(this, YakujoHistorySearchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("yakujyo_history_search_shohin", shohinCdForSearch);
			intent.putExtra("yakujyo_history_search_shinkikessai", shinkiKessaiForSearch);
			intent.putExtra("yakujyo_history_search_baibai", baibaiKbnForSearch);
			intent.putExtra("yakujyo_history_search_from_date", fromExecutionYmdDate);
			intent.putExtra("yakujyo_history_search_to_date", toExecutionYmdDate);
			// The request code matches the result code that onActivityResult checks.
			startActivityForResult(intent, 212);
		}
	}

	/**
	 * コントロールに初期化します。
	 *
	 */
	private void initComponent() {

		// アダプター
		yakujoListAdapter = new YakujoListAdapter(getApplicationContext(), yakujoList);

		// ProgressBar
		progressBar = (LinearLayout) findViewById(R.id.progress_bar);
		// Giving the overlay a click listener makes it clickable, so while progress is shown it
		// takes taps that would otherwise reach the views beneath; onClick has no case for it.
		progressBar.setOnClickListener(this);


		// 約定リスト
		ListView yakujoListView = (ListView) findViewById(R.id.yakujo_list);
		yakujoListView.setAdapter(yakujoListAdapter);
		yakujoListView.setOnItemClickListener(this);


		// 検索
		btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
		// Stays disabled until releaseControl runs after the first load or a failure.
		btnSearch.setEnabled(false);


		// 約定履歴戻る
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setText(getString(R.string.reference));
		btnBack.setOnClickListener(this);

		// 更新
		btnUpdate = (ImageButton) findViewById(R.id.button_update);
		btnUpdate.setOnClickListener(this);

		// 合計売買損益
		sumSonekiTv = (TextView) findViewById(R.id.sum_baibai_soneki);

		// 合計スワップ
		sumSwapTv = (TextView) findViewById(R.id.sum_swap);

		// 合計手数料
		sumTesuryoTv = (TextView) findViewById(R.id.sum_tesu_ryo);
	}

}
