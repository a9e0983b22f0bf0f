/*
 * Shows one day's market table, one row per currency pair with trade price, settlement price, swap
 * and volume. loadData resets all state, then either asks the server for the current front date
 * (when no date is set) or starts paging straight away. requestGetDailyBarDataList sends one
 * 1000-row page per call, chained through pagingHandler at 550 ms intervals. onReply collects the
 * pages in dataArray until pageCount reaches zero, then merges them into dataList in page order.
 * Outstanding requests live in requestArray keyed by page number, and the new criteria that
 * SobaSearchActivity returns through onActivityResult are loaded by the following onResume.
 */
package elnenia.com.fxmobile.accountInfo.marketRate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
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

/**
 * 相場表
 */
public class SobaActivity extends ModalBaseActivity implements AsyncReplyHandler, View.OnClickListener {

	/**
	 * The same list object backs sobaAdapter, so it is changed in place and each change is
	 * followed by notifyDataSetChanged.
	 */
	private final List<SobaInfo> dataList = new ArrayList<>();		//表示用リスト
	/**
	 * Converted rows keyed by page number; SparseArray keeps its keys sorted, so valueAt iteration
	 * yields pages in ascending order whatever order their replies arrive in.
	 */
	private final SparseArray<List<SobaInfo>> dataArray = new SparseArray<>();		//データリストをそれぞれページに分けて
	private SobaAdapter sobaAdapter;
	private AsyncRequestOperation frontDateRequest = null;
	/**
	 * Requests still awaiting a reply, keyed by page number; onReply ignores any page missing
	 * here, which is how replies to cancelled requests are dropped.
	 */
	private final SparseArray<AsyncRequestOperation> requestArray	=	new SparseArray<>();
	/**
	 * Posts the delayed front-date and page requests on the main thread; cancelRequest removes
	 * every pending callback at once.
	 */
	private final Handler pagingHandler = new Handler();

	private String shohinCdForSearch = "";											//商品を検索
	private String dateForSearch = "";												//日付を検索
	
	private TextView shohin;														//商品名
	private TextView date;															//日付
	private Button searchButton;													//検索ボタン
	private ImageButton updateButton;												//更新ボタン
	private LinearLayout progressBar;												//ProgressBar

	/**
	 * Pages still to be received, set from totalCount when page 0 answers and decremented once per
	 * page reply.
	 */
	private int pageCount = 0;
	/**
	 * Stays 0 until page 0's reply sets it, so the first page request never chains a second one by
	 * itself.
	 */
	private int totalPageCount = 0;
	private int requestPageNo = 0;			//リクエストページ
	
	/**
	 * Set on the first error or timeout so that only one message is shown per load and no further
	 * pages are requested; loadData clears it.
	 */
	private boolean isError = false;				//エラフラグ
	/**
	 * False while a load runs, so the update button cannot restart it.
	 */
	private boolean canAction = true;			//更新・検索できるフラグ
	private List<String> exclusion=new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Without enough memory no layout is set, and reRequest and onPause check the same flag
		// before touching any view.
		if (hasEnoughMem) {
			setContentView(R.layout.layout_soba);
			initComponent();
		}
	}
	
	/**
	 * Clears every page counter and buffer before starting, so a reload never mixes rows from an
	 * earlier load.
	 */
	private void loadData() {
		//プログレス表示し、データをロード
		progressBar.setVisibility(View.VISIBLE);
		canAction = false;
		updateButton.setEnabled(false);
		isError = false;
		
		//データクリア
		dataList.clear();
		sobaAdapter.notifyDataSetChanged();
		requestArray.clear();
		dataArray.clear();
		pageCount = 0;
		totalPageCount = 0;
		requestPageNo = 0;
		cancelRequest();
		ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
		
		// With no date yet, as after initComponent, the search button stays disabled until the
		// front-date reply supplies dateForSearch and triggers the data request.
		if (StringUtil.isEmptyIgnoreNull(dateForSearch)) {
			searchButton.setEnabled(false);
			//日付がなければ現在の日付を取得し、それからデータ取得
			pagingHandler.postDelayed(new Runnable() {
				public void run() {
					ClientAgent agent = ClientAgentContainer.getInstance().getDefaultClientAgent();
					ClientAgentMessage message = new MappedMessage();
					message.getHeader().setMessageTypeId("util/GetCurrentFrontDate");
					// Kept so that onReply can tell a live front-date reply from one that was
					// cancelled.
					frontDateRequest = agent.asyncRequest(message, SobaActivity.this, null);
				}
			}, 550L);
		} else {
			pagingRequest();
		}
	}

	/**
	 * 日足データリスト取得API呼び出し処理
	 */
	private void requestGetDailyBarDataList() {
		
		//Validation
		if (!FXCommonUtil.checkDateString(dateForSearch)) return;	
		// After an error, chained page requests stop here.
		if (isError) return;
		
		ClientAgent agent = ClientAgentContainer.getInstance().getDefaultClientAgent();
		ClientAgentMessage message = new MappedMessage();
		message.getHeader().setMessageTypeId("market/GetDailyBarDataList");
		// The page size must stay equal to the divisor 1000 that onReply uses to compute
		// totalPageCount.
		message.setFieldValue("pageSize", "1000");
		message.setFieldValue("pageNo", requestPageNo);
		
		// Without a product code no productId is sent, so all products are requested.
		if (!StringUtil.isEmptyIgnoreNull(shohinCdForSearch)) {
			String productId = FXCommonUtil.getRequestProductId(shohinCdForSearch);
			message.setFieldValue("productId", productId);
		}
		
		// The same date at both ends limits the result to that single day.
		message.setFieldValue("fromYmdDate", dateForSearch);
		message.setFieldValue("toYmdDate", dateForSearch);
		// The page number doubles as the token, so onReply knows which page answered.
		AsyncRequestOperation op = agent.asyncRequest(message, SobaActivity.this, requestPageNo);
		requestArray.put(requestPageNo, op);
		requestPageNo++;
		
		// With 3 pages, page 0's reply calls pagingRequest, page 1 is then sent and chains page 2,
		// and after page 2 requestPageNo equals 3 and the chain stops.
		if (requestPageNo < totalPageCount) {
			pagingRequest();
		}
	}

	private void pagingRequest() {
		pagingHandler.postDelayed(new Runnable() {
			public void run() {
				requestGetDailyBarDataList();
			}
		}, 550L);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from SobaSearchActivity, so new search
		// criteria start a fresh load.
		reRequest();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (hasEnoughMem) {
			// Drops pending and outstanding requests while paused; the next onResume starts a new
			// load.
			cancelRequest();
			progressBar.setVisibility(View.GONE);
		}
	}

	//抽象Method実装
	@Override
	public void reRequest() {
		if (!hasEnoughMem) return;
		loadData();
	}

	@Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		//検索結果を取得する
		if (resultCode == 213) {
			shohinCdForSearch = data.getStringExtra("soba_search_shohin");
			dateForSearch = data.getStringExtra("soba_search_date");
			
			if (dateForSearch != null) {
				date.setText(DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(dateForSearch)));
			}
			if (StringUtil.isEmptyIgnoreNull(shohinCdForSearch)) {
				shohin.setText(getString(R.string.all));
			} else {
				shohin.setText(shohinCdForSearch);
			}
		}
    }
	
	/**
	 * 各REQUESTをキャンセル
	 */
	private void cancelRequest() {
		// Removing the callbacks first stops queued page or front-date requests from being sent
		// after the cancellation.
		pagingHandler.removeCallbacksAndMessages(null);
		for (int i = 0; i < requestArray.size(); i++) {
			AsyncRequestOperation op = requestArray.valueAt(i);
			if (op != null) {
				op.cancel();

				requestArray.setValueAt(i, null);
			}
		}
		requestArray.clear();
		
		// Resetting it to null makes a late front-date reply fail the check in onReply.
		if (frontDateRequest != null) {
			frontDateRequest.cancel();
			frontDateRequest = null;
		}
	}

	//クリックイべント
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		} else if (v.getId() == R.id.button_update) {
			if (canAction) loadData();
		} else if (v.getId() == R.id.btn_search) {
			search();
		}
	}
	
	private void search() {
		// Stops the current load before leaving; onResume reloads once the search screen closes.
		cancelRequest();
		
		Intent intent = new Intent(SobaActivity.this, SobaSearchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("soba_search_shohin", this.shohinCdForSearch);
		intent.putExtra("soba_search_date", this.dateForSearch);
		// Request code 213 is paired with the result code that onActivityResult checks.
		startActivityForResult(intent, 213);
	}
	
	/*
     *	応答受信処理
     */
    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object token) {
    	String messageTypeId = reply.getHeader().getMessageTypeId();
    	if (StringUtil.equals(messageTypeId, "market/GetDailyBarDataList")) {
    		// The token is the boxed page number passed in requestGetDailyBarDataList.
    		int pageNo = (int) token;
    		AsyncRequestOperation op = requestArray.get(pageNo);
    		if (op == null) return;
    		
    		// Removing the entry marks this page as answered.
    		requestArray.remove(pageNo);
    		
    		//成功になる場合
        	if (FXCommonUtil.isReplyOk(SobaActivity.this, reply, null) != FXConstCommon.ReplyResultEnum.HAS_ERR) {
        		//日足データリスト取得
        		Object getDailyBarDataInfo = reply.getFieldValue("dailyBarDataList");
        		if (getDailyBarDataInfo != null) {
        			//リスト取得
        			List<RecordData> list = (List<RecordData>) getDailyBarDataInfo;
        			
        			// パジャング情報取得
        			if (pageNo == 0) {
        				BigDecimal totalCount = FXCommonUtil.getBigDecimalFromString((String) reply.getFieldValue("totalCount"));
        				if (totalCount != null) {
        					// Rounds up to whole pages: a totalCount of 2500 gives 3, 1000 gives
        					// 1, and 0 gives 0.
        					totalPageCount = totalCount.divide(new java.math.BigDecimal("1000"), 0, BigDecimal.ROUND_UP).intValue();
        					// pageCount counts the pages still to be received, this one included.
        					pageCount = totalPageCount;

        					// 2頁以上のデータがある場合,　つづきで取得する
        					if (totalPageCount > 1) {
        						pagingRequest();
        					}
        				}
        			}
        			
	        		List<SobaInfo> sobaList = getDailyBarData(list);
	        		dataArray.put(pageNo, sobaList);
	        		// If totalCount was missing or 0, pageCount goes from 0 to -1, so the merge
	        		// below still runs with page 0 alone.
	        		pageCount--;
	        		
					// With 3 pages the count goes 3, then 2 after page 0, then 0 after pages 1 and
					// 2 in either order, and only then are the pages merged.
					if (pageCount <= 0) {
						for (int i = 0; i < dataArray.size(); i++) {
							List<SobaInfo> tempVector = dataArray.valueAt(i);
							dataList.addAll(tempVector);
						}
						sobaAdapter.notifyDataSetChanged();
						releaseControl();
					}
					
					return;
        		}
        	}
        	
        	//上記フロー以外
            reset();
    	} else if (StringUtil.equals(messageTypeId, "util/GetCurrentFrontDate")) {
    		
    		// Ignores a reply whose request was already cancelled.
    		if (frontDateRequest == null) return;
    		
    		frontDateRequest = null;
    		
    		//成功になる場合
        	if (FXCommonUtil.isReplyOk(SobaActivity.this, reply, null) != FXConstCommon.ReplyResultEnum.HAS_ERR) {
        		//日付取得
        		dateForSearch = (String) reply.getFieldValue("currentFrontDate");
        		
        		// An empty front date cannot be used as a search date, so the load ends here.
        		if (StringUtil.isEmptyIgnoreNull(dateForSearch)) {
        			// 失敗になる場合
        			reset();
        			return;
        		}
        		
        		searchButton.setEnabled(true);
        		date.setText(DateTimeUtil.formatDisplayDate(DateTimeUtil.stringToMiliSec(this.dateForSearch)));
        		
        		//日足データリスト取得
				requestGetDailyBarDataList();
        		return;
        	}
			
            reset();
    	}
    }
    
	/**
	 * 相場リストの表示データを作成<br/>
	 */
	private List<SobaInfo> getDailyBarData(List<RecordData> dailyBarDataList) {
		List<SobaInfo> result = new ArrayList<>();
		for (RecordData dailyBarData : dailyBarDataList) {
			
			//	商品コード
			String productId = (String) dailyBarData.getFieldValue("currencyPair");	
			if (StringUtil.isEmptyIgnoreNull(productId) || exclusion.contains(productId)) continue;
			// The scale is looked up per product; both prices are rounded HALF_UP to it, so with
			// scale 3 the value 110.12345 becomes 110.123.
			int scale = FXCommonUtil.getScale(this, productId);
			
			SobaInfo sobaInfo = new SobaInfo();
			sobaInfo.setShohinCd(productId);
			
			//	約定価格
			String tradePriceTmp = (String) dailyBarData.getFieldValue("latestTradePrice");	
			BigDecimal tradePrice = FXCommonUtil.getBigDecimalFromString(tradePriceTmp);
			if (tradePrice != null) {
				tradePriceTmp = tradePrice.setScale(scale, RoundingMode.HALF_UP).toPlainString();
			} else {
				// A value that doesn't parse as a number is passed through getHyphenWhenInvalid
				// instead of being rounded.
				tradePriceTmp = FXCommonUtil.getHyphenWhenInvalid(tradePriceTmp);
			}
			String tradePriceTmpDisplay = FXCommonUtil.getDoubleDisplayString(tradePriceTmp);
			sobaInfo.setYakujyoKakaku(tradePriceTmpDisplay);
			
			//	清算値段
			String settlePriceTmp = (String) dailyBarData.getFieldValue("settlementPrice");	
			BigDecimal settlePrice = FXCommonUtil.getBigDecimalFromString(settlePriceTmp);
			if (settlePrice != null) {
				settlePriceTmp = settlePrice.setScale(scale, RoundingMode.HALF_UP).toPlainString();
			} else {
				settlePriceTmp = FXCommonUtil.getHyphenWhenInvalid(settlePriceTmp);
			}
			String settlePriceTmpDisplay = FXCommonUtil.getDoubleDisplayString(settlePriceTmp);
			sobaInfo.setSeisanKakaku(settlePriceTmpDisplay);
			
			//	SWAP
			String swapTmp = (String) dailyBarData.getFieldValue("swapPoint");
			// The swap is not rescaled; it only goes through the same display formatting.
			swapTmp = FXCommonUtil.getHyphenWhenInvalid(swapTmp);
			String swapTmpDisplay = FXCommonUtil.getDoubleDisplayString(swapTmp);
			sobaInfo.setSwap(swapTmpDisplay);
			
			//	SWAPカラー
			BigDecimal swapTemp = FXCommonUtil.getBigDecimalFromString(swapTmp);			
			// Negative swaps show in red; zero, positive and unparseable swaps show in the common
			// white text color.
			if (swapTemp != null && swapTemp.compareTo(BigDecimal.ZERO) < 0) {
				sobaInfo.setSwapColor(Color.RED);
			} else {
				sobaInfo.setSwapColor(ContextCompat.getColor(SobaActivity.this, R.color.common_white_text_color));
			}
			
			//	売買単位（通貨・数量）
			String volumeTmp = (String) dailyBarData.getFieldValue("tradeVolume");
			volumeTmp = FXCommonUtil.getHyphenWhenInvalid(volumeTmp);
			String volumeDisplayDisplay = FXCommonUtil.getIntegerDisplayString(volumeTmp);
			sobaInfo.setTradeUnit(volumeDisplayDisplay);
			
			result.add(sobaInfo);
		}
		
		return result;
	}

	private void initComponent() {
		sobaAdapter = new SobaAdapter(getApplicationContext(), dataList);
		
		progressBar = (LinearLayout)findViewById(R.id.progress_bar);
		// Clicks on the overlay reach onClick but match no branch, so the overlay takes taps while
		// it is shown.
		progressBar.setOnClickListener(this);
		
		ListView list = (ListView)findViewById(R.id.soba_list);
		list.setAdapter(sobaAdapter);

		Button backButton = (Button)findViewById(R.id.btn_back);
		backButton.setText(getString(R.string.reference));
		backButton.setOnClickListener(this);
		
		searchButton = (Button)findViewById(R.id.btn_search);
		searchButton.setOnClickListener(this);
		
		updateButton = ((ImageButton)findViewById(R.id.button_update));
		updateButton.setOnClickListener(this);

		// An empty date makes the first load fetch the current front date.
		dateForSearch = "";
		
		shohin = (TextView) findViewById(R.id.shohin);
        shohin.setText(getString(R.string.all));
		
		date = (TextView) findViewById(R.id.date);

		//除外タイプの通貨ペアを読み込む
		exclusion = FXCommonUtil.getExcludedCurrencyList(SobaActivity.this);
	}
	
	/**
	 * Used on every failure: it re-enables the controls, cancels all requests and empties the
	 * list.
	 */
	private void reset() {
		releaseControl();
		cancelRequest();

		dataList.clear();
		sobaAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Hides the progress overlay and re-enables updating; the search button is left as it is.
	 */
	private void releaseControl() {
		progressBar.setVisibility(View.GONE);
		updateButton.setEnabled(true);

		canAction = true;
	}
	
    @Override
    public void onCanceled(ClientAgentMessage request, Object token) {
    	// A cancelled request ends the load the same way a failure does.
    	reset();
    }

    @Override
    public void onError(SystemException e, Object token) {
    	reset();
    	
    	// Only the first failure in a load shows a message.
    	if (!isError) {
    		FXCommonUtil.onErrorShowError(SobaActivity.this, e);
    		isError = true;
    	}
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object token) {
    	reset();
    	
    	if (!isError) {
    		FXCommonUtil.onTimeoutShow(SobaActivity.this, false, null);
    		isError = true;
    	}
    }
}
