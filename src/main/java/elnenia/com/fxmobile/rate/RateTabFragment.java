/*
 * Shows a list of currency pairs with their prices in one of five layouts: three bid/ask layouts,
 * a high/low layout and a swap layout. The list is built from numbered string-array resources
 * filtered through the "currency_setting" preferences. All five adapters share the same rateData
 * list of ItemBeanRate beans, so updating a bean and redrawing its visible row refreshes whichever
 * adapter is attached. On non-swap pages, one latest-price request fills the beans and
 * "price"/"tradeprice" subscriptions keep them current. The swap page chains three kinds of
 * request: current front date, then previous front date, then paged daily bar requests. Each
 * pending request is held in a field, and a reply whose field has already been cleared by
 * cancelRequest is dropped.
 */
package elnenia.com.fxmobile.rate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.BaseFragment;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentNoticeMessageHandler;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

/**
 * The fragment is its own listener for list, click, radio-group, push-notice and async-reply
 * callbacks, so each of those paths ends in a method of this class.
 */
public class RateTabFragment extends BaseFragment implements
		AbsListView.OnScrollListener, View.OnClickListener, AdapterView.OnItemClickListener,
		ClientAgentNoticeMessageHandler, AsyncReplyHandler, RadioGroup.OnCheckedChangeListener {

	private Activity mActivity;
	private View view;
	private LinearLayout large;
	private LinearLayout middle;
	private LinearLayout small;
	private LinearLayout swap;
	private LinearLayout hl;
	private ListView listView;
	private LinearLayout progressBar;
	private RadioGroup rightSegment;

	private RateViewListAdapterLarge adapterL;
	private RateViewListAdapterMidd adapterM;
	private RateViewListAdapterSmall adapterS;
	private RateViewListAdapterSwap adapterSwap;
	private RateViewListAdapterHiLow adapterHl;

	private List<ItemBeanRate> rateData;

	/**
	 * Number of consecutively numbered master arrays, from masterCount(); it bounds the preference
	 * keys "0".."max-1" read in listSetting and written in resetPreference.
	 */
	private int max;

	/**
	 * Static, so it is shared by every instance; it is assigned in initComponent before
	 * rateButtonAdapter and listSetting, which both read it.
	 */
	private static SharedPreferences preference;

	private static final int PAGE_LARGE = 0;
	private static final int PAGE_MIDDLE = 1;
	private static final int PAGE_SMALL_BA = 2;
	private static final int PAGE_SWAP = 3;
	private static final int PAGE_SMALL_HL = 4;

	// 初期表示は2本画面
	private int page = PAGE_LARGE;

	// スワップポイントを表示しているか否かのフラグ
	private boolean swapViewFlag = false;

	private ClientAgent clientAgent;

	/**
	 * True only while the "price" and "tradeprice" handlers and subscriptions are active; it gates
	 * onNoticeMessage and keeps startMessage/stopMessage from acting twice.
	 */
	private boolean connectControl = false;

	// 下3桁を分割表示する通貨ペアの一覧
	private String curArray = "";

	// 「最新相場取得」の応答待ちオペレーション
	private AsyncRequestOperation latestPriceOperation;
	// 現在の営業日を取得の応答待ちオペレーション
	private AsyncRequestOperation frontDateOperation;
	// 前営業日を取得の応答待ちオペレーション
	private AsyncRequestOperation previousFrontDateOperation;
	// 前営業日
	private String previousFrontDate;
	// SW日歩を取得の応答待ちオペレーションの配列（ページ番号をkeyとして保持）
	private final SparseArray<AsyncRequestOperation> sobaOperationArray
			= new SparseArray<AsyncRequestOperation>();

	// 複数件の応答がエラーの場合に一回のみ表示ための判定フラグ
	private boolean isError = false;

	// 応答待ちの残りページ数
	private int pageCount;
	// SW日歩の総ページ数
	private int totalPageCount = 0;
	// SW日歩のリクエストのページ番号
	private int requestPageNo = 0;


	/**
	 * The caller's bundle is copied into a fresh Bundle, so a null bundle still gives the fragment
	 * non-null arguments, which onResume passes on to reRequest.
	 */
	public static RateTabFragment newInstance(Bundle bundle) {
		RateTabFragment newFragment = new RateTabFragment();
		Bundle args = new Bundle();
		if(bundle!=null)
			args.putAll(bundle);
		newFragment.setArguments(args);
		return newFragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The context is kept when it is an Activity; otherwise getActivity() is used, because
		// later code needs an Activity for preferences, resources and getApplication().
		if(context instanceof  Activity){
			//If using API23+
			mActivity = (Activity)context;
		}else {
			//Below API23
			mActivity = this.getActivity();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// 初期化

		view = inflater.inflate(R.layout.layout_rate_tab, container, false);

		// The view must be inflated first, because initComponent looks up every child view through
		// the view field.
		initComponent();

		return view;
	}

	private void initComponent() {
		// A currency code found in this string makes setBidAsk and setTradePrice split off one
		// extra trailing digit in divideValue.
		curArray = getResources().getString(R.string.Cur10en);

		rateData = new ArrayList<ItemBeanRate>();

		listView = (ListView) view.findViewById(R.id.rate_main);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		large = (LinearLayout) view.findViewById(R.id.large_mode);

		middle = (LinearLayout) view.findViewById(R.id.middle_mode);
		middle.setVisibility(View.GONE);

		small = (LinearLayout) view.findViewById(R.id.small_mode);
		small.setVisibility(View.GONE);

		swap = (LinearLayout) view.findViewById(R.id.swap_mode);
		swap.setVisibility(View.GONE);

		hl = (LinearLayout)view.findViewById(R.id.hl_mode);
		hl.setVisibility(View.GONE);

		progressBar = (LinearLayout) view.findViewById(R.id.progress_layout);
		progressBar.setOnClickListener(this);

		clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
		// This has to be assigned before rateButtonAdapter and listSetting run below, because both
		// read it.
		preference = mActivity.getSharedPreferences("currency_setting", Context.MODE_PRIVATE);
		// Currencies in this list are skipped by both resetPreference and listSetting.
		invisibleCurrency = FXCommonUtil.getExcludedCurrencyList(mActivity);

		// 表示切替ボタンを設定
		rateButtonAdapter();

		// 通貨選択へ画面遷移
		Button curBtn = (Button) view.findViewById(R.id.rate_option);
		curBtn.setOnClickListener(this);

		listSetting();
	}

	// String 0～max
	private void resetPreference(){
		// Rewrites key i as "1" + code + "." + currency[2] + i. For example, code "USD/JPY",
		// currency[2] "3" and i 5 give "1USD/JPY.35". Excluded currencies have their key removed
		// instead.
		SharedPreferences.Editor edit = preference.edit();
		// Any exception, such as a missing R.array field, ends the loop quietly, so keys from that
		// index on stay as they were.
		try {
			for(int i=0; i<max; i++){
				int idx = R.array.class.getField( getResources().getString(R.string.m)+i).getInt(null);
				String[] currency = getResources().getStringArray(idx);

				// 除外通貨ならば
				if(invisibleCurrency.contains(currency[0])){
					// Removing a key leaves a gap in the index sequence, and the read loop in
					// listSetting stops at the first missing index.
					if(preference.contains(String.valueOf(i))){
						edit.remove(String.valueOf(i));
						edit.commit();
					}
				} else {
					// 表示しないを除いてユーザデフォルト設定
					StringBuilder pref = new StringBuilder("1");
					pref.append(currency[0]).append(".").append(currency[2]).append(i);
					edit.putString(String.valueOf(i), pref.toString());
					edit.commit();
				}
			}
		} catch (Exception e) {
		}
	}

	private List<String> invisibleCurrency;

	/**
	 * Rebuilds the preferences when their set of currency codes differs from the non-excluded
	 * master arrays. It then fills rateData with the entries flagged "1" and attaches a fresh
	 * adapter for the current page.
	 */
	public void listSetting(){
		max = masterCount();
		boolean isReset = false;
		String pref = "";

		// 初回（シェアを削除すれば初回になる）
		if( ! preference.contains("REFERENCE_SETED_FLG") ){
			isReset = true;
		}else{
			// プリファレンスのMAPを作成
			Map<String, String> prefMap = new LinkedHashMap<String, String>();
			// Reads keys "0", "1", … until one is missing or empty, mapping the 7-character code
			// at positions 1–7 to the one-character display flag at position 0. For "1USD/JPY.35"
			// the entry is "USD/JPY" → "1".
			String findText = "";
			int i = 0;
			findText = preference.getString(String.valueOf(i), "");
			while(!StringUtil.isEmptyIgnoreNull(findText)) {
				// 「コード」と「表示の有無」のみ取り出す
				prefMap.put(findText.substring(1, 8), findText.substring(0, 1));
				i++;
				findText = preference.getString(String.valueOf(i), "");
			}

			// ユーザデフォルトMAP
			Map<String, List<String>> masterMap = new LinkedHashMap<String, List<String>>();
			// Builds the expected set of codes from the master arrays that are not excluded; the
			// list values are stored but only the keys are compared below.
			for(i=0; i < max; i++) {
				int indx = getResources().getIdentifier(
						getResources().getString(R.string.m)+i,
						"array", mActivity.getPackageName());
				String[] currency = getResources().getStringArray(indx);
				if(!invisibleCurrency.contains(currency[0])) {
					List<String> ds = new ArrayList<String>(Arrays.asList(currency));
					ds.add(String.valueOf(i));
					// ユーザデフォルトMAPを作成
					masterMap.put(currency[0], ds);
				}
			}

			// 同じか（マップを比較検証）
			Iterator<String> iterator = masterMap.keySet().iterator();
			// The key sets are compared in both directions, and any missing code on either side
			// triggers a reset. Display flags and key order are not compared, so user hide and
			// show choices survive.
			while (iterator.hasNext()) {
				String key = iterator.next();
				if(!prefMap.containsKey(key)){
					isReset = true;
					break;
				}
			}

			if(!isReset){
				Iterator<String> chkIterator = prefMap.keySet().iterator();
				while (chkIterator.hasNext()) {
					String key = chkIterator.next();
					if(!masterMap.containsKey(key)){
						isReset = true;
						break;
					}
				}
			}
		}

		// プリファレンスをユーザデフォルトにする
		if(isReset){
			resetPreference();
		}

		// rateData is only appended to here; onStart clears it before calling listSetting again,
		// so it is not duplicated.
		for( int i=0; i < max; i++) {
			pref = preference.getString(String.valueOf(i), "");
			if( ! StringUtil.isEmptyIgnoreNull(pref)) {
				// 1=表示, 0=非表示
				String switchDisplay = pref.substring(0, 1);

				// 通貨マスタID
				int an = pref.indexOf(".") + 2;
				String masterId = pref.substring(an);

				if(StringUtil.equals(switchDisplay, "1")){
					ItemBeanRate ibeanR = new ItemBeanRate();

					// The flag drawable name is currency[1], and currency[2] holds the decimal
					// scale used for rounding in setBidAsk and setTradePrice.
					int idx = getResources().getIdentifier(
							getResources().getString(R.string.m)+masterId,
							"array", mActivity.getPackageName());
					String[] currency = getResources().getStringArray(idx);

					// 国旗画像
					int imageIdx = getResources().getIdentifier(
							currency[1], "drawable",
							mActivity.getPackageName());
					Drawable icon = ContextCompat.getDrawable(mActivity, imageIdx);
					ibeanR.setImage(icon);

					// 通貨ペア
					ibeanR.setCurrency(currency[0]);

					// 有効桁数：小数部の有効桁数を設定(スワップポイント等の小数項目を取得時に使用)
					ibeanR.setScale(Integer.parseInt(currency[2]));

					rateData.add(ibeanR);
				}
			}
		}

		// All adapters wrap the same rateData instance, so changes to a bean appear in whichever
		// adapter is currently set on the list.
		adapterL = new RateViewListAdapterLarge(mActivity
				.getApplicationContext(), rateData);
		adapterM = new RateViewListAdapterMidd(mActivity
				.getApplicationContext(), rateData);
		adapterS = new RateViewListAdapterSmall(mActivity
				.getApplicationContext(), rateData);
		adapterSwap = new RateViewListAdapterSwap(mActivity
				.getApplicationContext(), rateData);
		adapterHl = new RateViewListAdapterHiLow(mActivity
				.getApplicationContext(),rateData);

		// page has already been restored from "display_page" by rateButtonAdapter, which runs
		// before listSetting.
		switch (page) {
		// 2本画面ならば
			case PAGE_LARGE:
				// 表示するアダプタを差し換え
				listView.setAdapter(adapterL);
				break;

			// 4本ならば
			case PAGE_MIDDLE:

				// 表示するアダプタを差し換え
				listView.setAdapter(adapterM);
				break;

			// 6本ならば
			case PAGE_SMALL_BA:

				// 表示するアダプタを差し換え
				listView.setAdapter(adapterS);
				break;

			case PAGE_SWAP:

				// 表示するアダプタを差し換え
				listView.setAdapter(adapterSwap);
				break;

			case PAGE_SMALL_HL:
				listView.setAdapter(adapterHl);
				break;
		}
	}

	// 通貨マスタ数を取得
	public int masterCount(){
		// Probes R.array fields named R.string.m plus an index until getField throws. With fields
		// for indexes 0, 1 and 2 it returns 3, and it returns 0 when index 0 does not exist.
		int indx = 0;	// 存在しないフィールドに達するまで数える
		try {
			while(true){
				R.array.class.getField( getResources().getString(R.string.m)+indx);
				indx++;
			}
		} catch (Exception e) {
		}
		return indx;
	}

	/**
	 * Restores the saved page. Calling check() on a group whose listener is already set reports a
	 * change of selection to onCheckedChanged, which shows the matching layout.
	 */
	private void rateButtonAdapter() {

		RadioGroup topSegment = (RadioGroup)view.findViewById(R.id.switch_view);
		topSegment.setOnCheckedChangeListener(this);

		rightSegment = (RadioGroup)view.findViewById(R.id.switch_small_view);
		rightSegment.setOnCheckedChangeListener(this);

		// 前回表示画面を復元
		page = preference.getInt("display_page", PAGE_LARGE);

		switch(page) {
			case PAGE_LARGE:
				topSegment.check(R.id.button_2view);
				break;
			case PAGE_MIDDLE:
				topSegment.check(R.id.button_4view);
				break;
			case PAGE_SMALL_BA:
				// ラジオボタンを押した状態"･･･本表示"にする
				topSegment.check(R.id.button_6view);
				break;
			case PAGE_SMALL_HL:
				topSegment.check(R.id.button_6view);
				rightSegment.check(R.id.button_HL);
				break;
			case PAGE_SWAP:
				// Setting page to PAGE_SWAP first means onCheckedChanged skips its own request.
				// The flag tells onCheckedChanged to fetch normal prices once the user leaves the
				// swap page.
				swapViewFlag = true;
				// ラジオボタン"スワップ率"を選択状態にする
				topSegment.check(R.id.button_swapview);
				break;
		}
	}

	@Override
	public void onClick(View v) {

		// The progress layout is also registered for clicks but has no case here, so taps on it do
		// nothing.
		int id = v.getId();

		switch (id) {

		// 通貨選択
		case R.id.rate_option:
			Intent it = new Intent(mActivity, CurrencySettingActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each branch hides every layout, shows one, recreates that page's adapter over rateData
		// and sets page. The chosen page is saved at the end of the method.
		final int gId = group.getId();
		if (gId == R.id.switch_view) {
			if (checkedId == R.id.button_2view) {
				resetView();
				large.setVisibility(View.VISIBLE);
				setRadioGroupEnabled(rightSegment,false);
				adapterL = new RateViewListAdapterLarge(mActivity.getApplicationContext(), rateData);
				listView.setAdapter(adapterL);
				page = PAGE_LARGE;

			} else if (checkedId == R.id.button_4view) {
				resetView();
				middle.setVisibility(View.VISIBLE);
				setRadioGroupEnabled(rightSegment,false);
				adapterM = new RateViewListAdapterMidd(mActivity.getApplicationContext(), rateData);
				listView.setAdapter(adapterM);
				page = PAGE_MIDDLE;
			} else if (checkedId == R.id.button_6view) {
				resetView();
				small.setVisibility(View.VISIBLE);
				setRadioGroupEnabled(rightSegment,true);
				// サブボタンを押された状態にする
				rightSegment.check(R.id.button_BA);
				adapterS = new RateViewListAdapterSmall(mActivity.getApplicationContext(), rateData);
				listView.setAdapter(adapterS);
				page = PAGE_SMALL_BA;
			} else if (checkedId == R.id.button_swapview) {
				resetView();
				swap.setVisibility(View.VISIBLE);
				setRadioGroupEnabled(rightSegment,false);
				adapterSwap = new RateViewListAdapterSwap(mActivity.getApplicationContext(), rateData);
				listView.setAdapter(adapterSwap);
				// Only when first entering the swap page are push subscriptions stopped and the
				// front-date chain started through doRequest.
				if(page != PAGE_SWAP) {
					stopMessage();
					swapViewFlag = true;
					page = PAGE_SWAP;
					doRequest();
				}
			}
		} else if (gId == R.id.switch_small_view) {
			// setRadioGroupEnabled disables the group before calling clearCheck, so the callback
			// that clearCheck fires returns here.
			if(!rightSegment.isEnabled()) return;
			if (checkedId == R.id.button_BA) {
				resetView();
				small.setVisibility(View.VISIBLE);
				adapterS = new RateViewListAdapterSmall(mActivity.getApplicationContext(),rateData);
				listView.setAdapter(adapterS);
				page = PAGE_SMALL_BA;
			} else if (checkedId == R.id.button_HL) {
				resetView();
				hl.setVisibility(View.VISIBLE);
				adapterHl = new RateViewListAdapterHiLow(mActivity.getApplicationContext(), rateData);
				listView.setAdapter(adapterHl);
				page=PAGE_SMALL_HL;
			}
		}

		// スワップ率の最新相場を取得
		if(swapViewFlag && page != PAGE_SWAP) {
			doRequest();
			swapViewFlag = false;
		}

		 // 表示画面の状態をSharedPreferenceに保存
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("display_page", page);
		editor.commit();
	}

	private void resetView() {
		large.setVisibility(View.GONE);
		middle.setVisibility(View.GONE);
		small.setVisibility(View.GONE);
		swap.setVisibility(View.GONE);
		hl.setVisibility(View.GONE);
	}

	/**
	 * Disabling also clears the selection and disables each child button; enabling leaves the
	 * selection to the caller.
	 */
	private void setRadioGroupEnabled(RadioGroup group, boolean status) {
		if (group != null) {
			group.setEnabled(status);
			if (!status) {
				group.clearCheck();
			}
			int childCount = group.getChildCount();
			for (int index = 0; index < childCount; index++) {
				group.getChildAt(index).setEnabled(status);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SharedPreferences gp =
				mActivity.getSharedPreferences("global_save_parameter_key", Context.MODE_PRIVATE);
		// With the default "00" the tapped pair's code goes to tab 1. Any other value sends it to
		// tab 2 together with FROM_RATE.
		String setting = gp.getString("chumon_hosiki_rate", "00");
		Bundle bundle = new Bundle();
		GlobalInfo global = (GlobalInfo)mActivity.getApplication();
		if (setting.equals("00")) {
			bundle.putString("shohin_code", rateData.get(position).getCurrency());
			global.getTabScreenActivity().setCurrentTab(1, bundle, false);
		} else {
			bundle.putSerializable("from_kbn", FXConstCommon.TorihikiFromKbnEnum.FROM_RATE);
			bundle.putString("shohin_code", rateData.get(position).getCurrency());
			global.getTabScreenActivity().setCurrentTab(2, bundle, false);
		}
	}

	/**
	 * Shows progress, resets the one-time error flag, cancels all pending requests and clears
	 * network-failure errors. It then starts, after 550 ms, either the latest-price request or, on
	 * the swap page, the front-date chain.
	 */
	public void doRequest(){
		progressBar.setVisibility(View.VISIBLE);
		// 複数件の応答がエラーの場合に一回のみ表示
		isError = false;

		// リクエストをキャンセル
		cancelRequest();

		ClientAgentContainer.getInstance().getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

		if(page != PAGE_SWAP) {	// スワップ以外
			// 時間差でリクエスト
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					requestGetLatestPrice();
				}
			}, 550);
		} else {	// スワップ
			// Paging state is zeroed so that the page-0 reply sets totalPageCount and pageCount
			// afresh.
			pageCount = 0;
			totalPageCount = 0;
			requestPageNo = 0;
			sobaOperationArray.clear();

			// 時間差でリクエスト
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					requestFrontDate();
				}
			}, 550);
		}
	}

	// 「最新相場取得」をリクエスト
	private void requestGetLatestPrice() {
		// Requests every spot price at once with a single "SPOT_ALL" product record.
		// onReplyLatestPrice matches the results back to rateData by code.
		ClientAgentMessage c = new MappedMessage();
		c.getHeader().setMessageTypeId("price/GetLatestPrice");

		List<RecordData> productIdList = new ArrayList<RecordData>();
		RecordData productId = new MappedRecordData();
		productId.setFieldValue("productId", "SPOT_ALL");
		productIdList.add(productId);

		c.setFieldValue("productIdList", productIdList);
		// リクエストを送信
		latestPriceOperation = clientAgent.asyncRequest(c, this, null);

		// スワップ以外ならばSUBSCRIBE配信
		if(page != PAGE_SWAP) this.startMessage();
	}

	// 「現在の営業日を取得」をリクエスト
	private void requestFrontDate(){
		ClientAgentMessage c = new MappedMessage();
		c.getHeader().setMessageTypeId("util/GetCurrentFrontDate");
		// リクエスト送信
		frontDateOperation = clientAgent.asyncRequest(c, this, null);
	}

	// 「前営業日を取得」をリクエスト
	private void requestPreviousFrontDate(String currentFrontDate) {
		// days is -1, so the reply's "previousOrNextFrontDate" is stored as previousFrontDate.
		ClientAgentMessage c = new MappedMessage();
		c.getHeader().setMessageTypeId("util/GetPreviousOrNextFrontDate");
		c.setFieldValue("frontDate", currentFrontDate);
		c.setFieldValue("days", -1);
		// リクエスト送信
		previousFrontDateOperation = clientAgent.asyncRequest(c, this, null);
	}

	// 「SW日歩」をリクエスト
	private void requestDailyBarDataList() {
		// 複数回呼び出されるため安全のため
		if(!FXCommonUtil.checkDateString(previousFrontDate) || isError) return;

		// Together with the guard above, this stops paging once an error has been shown or the
		// user has left tab 0. Without a valid previousFrontDate no request is sent.
		GlobalInfo global = (GlobalInfo)mActivity.getApplication();
		// メイン画面（レートタブ）でなければ終了
		if(global.getTabScreenActivity().getCurrentTab() != 0) return;

		ClientAgentMessage c = new MappedMessage();
		// The page size 1000 matches the divisor used to compute totalPageCount in
		// onReplyDailyBarDataList.
		c.getHeader().setMessageTypeId("market/GetDailyBarDataList");
		// 1ページの件数
		c.setFieldValue("pageSize", "1000");
		// 検索するページ番号
		c.setFieldValue("pageNo", requestPageNo);
		// 検索条件：取得始点日付と終点日付は必ず前営業日
		c.setFieldValue("fromYmdDate", previousFrontDate);
		c.setFieldValue("toYmdDate", previousFrontDate);

		// リクエスト送信
		AsyncRequestOperation operation = clientAgent.asyncRequest(c, this, requestPageNo);
		// 応答待ちの配列に追加
		sobaOperationArray.put(requestPageNo, operation);
		// On the first call totalPageCount is still 0, so no follow-up is scheduled; the page-0
		// reply starts paging. With totalPageCount 3, pages 1 and 2 are then sent 550 ms apart,
		// and requestPageNo reaching 3 ends the chain.
		requestPageNo++;

		// 2ページ以上ならば指定秒後分リクエスト
		if(requestPageNo < totalPageCount){
			pagingRequest();
		}
	}

	/**
	 * Each scheduled call sends one page, and requestDailyBarDataList schedules the next one while
	 * pages remain.
	 */
	private void pagingRequest() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				requestDailyBarDataList();
			}
		}, 550);
	}


	@Override
	public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object token) {

		// Replies are routed by message type; any other type is ignored.
		String msgType = reply.getHeader().getMessageTypeId();

		if(StringUtil.equals(msgType, "price/GetLatestPrice"))  {
			onReplyLatestPrice(reply);
		}
		else if(StringUtil.equals(msgType, "util/GetCurrentFrontDate")) {
			onReplyFrontDate(reply);
		}else if(StringUtil.equals(msgType, "util/GetPreviousOrNextFrontDate")) {
			onReplyPreviousFrontDate(reply);
		}else if(StringUtil.equals(msgType, "market/GetDailyBarDataList")){
			onReplyDailyBarDataList(reply, token);
		}
	}

	// 応答：「最新相場取得」
	private void onReplyLatestPrice(ClientAgentMessage message) {
		// キャンセルされていれば終了
		if (latestPriceOperation == null) {
			return;
		}
		latestPriceOperation = null;

		if (isReply(message)) {
			@SuppressWarnings("unchecked")
			List<RecordData> priceList = (List<RecordData>) message.getFieldValue("priceList");
			if (priceList != null) {
				for (RecordData priceData : priceList) {
					String productId = (String) priceData.getFieldValue("productId");

					// "SPOT_"を除いた通貨ペアを取得
					if(StringUtil.isEmptyIgnoreNull(productId)){
						continue;
					}
					// Strips the "SPOT_" prefix to get the code stored in rateData; only the first
					// matching bean is updated.
					String currency = productId.replaceFirst("SPOT_", "");
					for (ItemBeanRate data : rateData) {
						if (StringUtil.equals(currency, data.getCurrency())) {

							// 指値BID
							String startBid = (String) priceData.getFieldValue("bidLimit");
							// 指値ASK
							String startAsk = (String) priceData.getFieldValue("askLimit");
							// BID
							String bid = (String) priceData.getFieldValue("bidStreamingPrice");
							// ASK
							String ask = (String) priceData.getFieldValue("askStreamingPrice");
							// 高値
							String highHl = (String) priceData.getFieldValue("tradingSessionHighPrice");
							// 安値
							String lowHl = (String) priceData.getFieldValue("tradingSessionLowPrice");
							// 変化幅
							String rate = (String) priceData.getFieldValue("netChangePreviousDay");

							this.setBidAsk(data, startBid, startAsk, bid, ask);
							this.setTradePrice(data, rate, highHl, lowHl);
							updateItemView(data);
							break;
						}
					}
				}

				// Progress is hidden only on a successful reply with a priceList; every other
				// outcome falls through to reset().
				progressBar.setVisibility(View.GONE);

				return;
			}
		}
		reset();
	}

	// スワップ以外で表示されている場合のみ
	private void setBidAsk(ItemBeanRate data, String startBid, String startAsk, String bid, String ask) {

		// 末尾桁を分割表示するか否かのフラグ
		boolean isLastDigit = curArray.contains(data.getCurrency());
		// 有効桁数を取得
		int decimalPlaces = data.getScale();

		// 指値BID
		if (startBid != null) {
			data.setStartBid(FXCommonUtil.getHyphenWhenInvalid(FXCommonUtil.getIntegerDisplayString(startBid)));
		}

		// 指値ASK
		if (startAsk != null) {
			data.setStartAsk(FXCommonUtil.getHyphenWhenInvalid(FXCommonUtil.getIntegerDisplayString(startAsk)));
		}

		// BID
		BigDecimal bidNumber = FXCommonUtil.getBigDecimalFromString(bid);
		if(bidNumber != null){
			bid = bidNumber.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toPlainString();
		}
		String[] aDs = divideValue(bid, isLastDigit);
		data.setSmallBid(aDs[0]);
		data.setBid(aDs[1]);
		data.setLastDigitBid(aDs[2]);
		//decimal Bid
		data.setDecimalBid(bidNumber);

		// ASK
		BigDecimal askNumber = FXCommonUtil.getBigDecimalFromString(ask);
		if(askNumber != null){
			ask = askNumber.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toPlainString();
		}
		String[] aDs2 = divideValue(ask, isLastDigit);
		data.setSmallAsk(aDs2[0]);
		data.setAsk(aDs2[1]);
		data.setLastDigitAsk(aDs2[2]);
		// Decimal型
		data.setDecimalAsk(askNumber);

	}

	// スワップ以外で表示している場合のみ
	private void setTradePrice(ItemBeanRate data, String rate, String highHl, String lowHl) {

		boolean isLastDigit = curArray.contains(data.getCurrency());
		// 有効桁数を取得
		int decimalPlaces = data.getScale();

		// 高値
		BigDecimal highNumber = FXCommonUtil.getBigDecimalFromString(highHl);
		if(highNumber != null){
			highHl = highNumber.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toPlainString();
		}
		String[] hDs = divideValue(highHl, isLastDigit);
		data.setSmallhighHl(hDs[0]);
		data.setHighHl(hDs[1]);
		data.setLastDigitHigh(hDs[2]);
		data.setHigh(FXCommonUtil.getHyphenWhenInvalid(highHl));

		// 安値
		BigDecimal lowNumber = FXCommonUtil.getBigDecimalFromString(lowHl);
		if(lowNumber != null){
			lowHl = lowNumber.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toPlainString();
		}
		String[] lDs = divideValue(lowHl, isLastDigit);
		data.setSmalllowHl(lDs[0]);
		data.setLowHl(lDs[1]);
		data.setLastDigitLow(lDs[2]);
		data.setLow(FXCommonUtil.getHyphenWhenInvalid(lowHl));

		// 変化値幅
		BigDecimal rateNumber = FXCommonUtil.getBigDecimalFromString(rate);
		if(rateNumber != null){
			data.setRate(rateNumber.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toPlainString());
			// ZERO未満ならば▼、ZEROならば''、ZEROより上ならば▲表示
			int sign = rateNumber.compareTo(BigDecimal.ZERO);
			// Negative gives "▼" in cyan and positive gives "▲" in red; zero or an unparsable
			// value gives no icon and white.
			if(sign < 0){
				data.setCurrencyIcon("▼");
				data.setColor(Color.CYAN);
			}else if(sign > 0){
				data.setCurrencyIcon("▲");
				data.setColor(Color.RED);
			}else{
				data.setCurrencyIcon("");
				data.setColor(Color.WHITE);
			}
		}else{
			data.setRate("");
			data.setCurrencyIcon("");
			data.setColor(Color.WHITE);
		}
	}

	// 応答：「現在の営業日を取得」
	private void onReplyFrontDate(ClientAgentMessage message) {
		// キャンセルされていれば終了
		if (frontDateOperation == null) {
			return;
		}
		frontDateOperation = null;

		// A non-empty current front date moves the chain on to the previous-front-date request; an
		// error or empty date ends it through reset().
		if (isReply(message)) {
			// 現在の営業日を取得
			String currentFrontDate = (String) message.getFieldValue("currentFrontDate");

			if(!StringUtil.isEmptyIgnoreNull(currentFrontDate)){
				// 前営業日をリクエスト
				requestPreviousFrontDate(currentFrontDate);
				return;
			}
		}
		reset();
	}

	// 応答：「前営業日を取得」
	private void onReplyPreviousFrontDate(ClientAgentMessage message) {
		// キャンセルされていれば終了
		if (previousFrontDateOperation == null) {
			return;
		}
		previousFrontDateOperation = null;

		if (isReply(message)) {
			// 前営業日を取得
			previousFrontDate = (String) message.getFieldValue("previousOrNextFrontDate");

			// The stored date is read again by every paged request, and requestDailyBarDataList
			// re-checks it.
			if(!StringUtil.isEmptyIgnoreNull(previousFrontDate) && FXCommonUtil.checkDateString(previousFrontDate)){
				// SW日歩をリクエスト
				requestDailyBarDataList();
				return;
			}
		}
		reset();
	}

	// 応答「日足一覧取得」
	private void onReplyDailyBarDataList(ClientAgentMessage message, Object token) {
		// 検索するページ番号
		int pNo = (Integer) token;
		// キャンセルされていれば終了
		AsyncRequestOperation operation = sobaOperationArray.get(pNo);
		// No entry means the request was cancelled (cancelRequest clears the array) or this page
		// was already handled.
		if(operation == null){
			return;
		}
		sobaOperationArray.remove(pNo);

		if (isReply(message)) {
			// 日足一覧
			@SuppressWarnings("unchecked")
			List<RecordData> dailyBarDataList = (List<RecordData>) message.getFieldValue("dailyBarDataList");

			if (dailyBarDataList != null) {

				// 0ページ目の応答で総件数を取得
				if(pNo == 0){
					BigDecimal totalCount = FXCommonUtil.getBigDecimalFromString((String)message.getFieldValue("totalCount"));
					if(totalCount != null){
						// 全ページ数（小数以下は切り上げ）
						totalPageCount = totalCount.divide(new BigDecimal("1000"), 0, BigDecimal.ROUND_UP).intValue();
						pageCount = totalPageCount;

						// 2ページ以上ならば指定秒後分リクエスト
						if(totalPageCount > 1){
							pagingRequest();
						}
					}
				}

				for (RecordData priceData : dailyBarDataList) {

					// 通貨ペア
					String currencyPair = (String) priceData.getFieldValue("currencyPair");

					for (ItemBeanRate data : rateData) {

						if (StringUtil.equals(currencyPair, data.getCurrency())) {
							// スワップポイント（数値でない場合はそのまま設定）
							String swapPoint = (String) priceData.getFieldValue("swapPoint");
							BigDecimal swapPointDecimal = FXCommonUtil.getBigDecimalFromString(swapPoint);
							// A numeric swap point sets the buy value as-is and the sell value as
							// its negation, so "12.5" gives "12.5" and "-12.5". A non-numeric
							// value is copied to both unchanged.
							if (swapPointDecimal != null) {
								// スワップ取扱対象

								// 日足第1通貨の買スワップポイント
								data.setSwapBid(FXCommonUtil.getDoubleDisplayString(swapPoint));
								// 日足第1通貨の売スワップポイント
								String swapAsk = swapPointDecimal.multiply(BigDecimal.valueOf(-1)).toPlainString();
								data.setSwapAsk(FXCommonUtil.getDoubleDisplayString(swapAsk));
							} else {
								// スワップ非取扱対象
								data.setSwapBid(swapPoint);
								data.setSwapAsk(swapPoint);
							}
							break;
						}
					}
				}

				// プログレス＆リストビュー更新
				pageCount--;
				if(pageCount <= 0) {
					// ListViewの更新は直接行う
					adapterSwap.notifyDataSetChanged();
					progressBar.setVisibility(View.GONE);
				}

				return;
			}
		}
		reset();
	}

	@Override
	public void onCanceled(ClientAgentMessage request, Object token) {
		reset();
	}

	/**
	 * reset() cancels every pending request. isError limits the dialog to one per doRequest cycle
	 * and also stops further paged requests.
	 */
	@Override
	public void onError(SystemException exception, Object token) {
		reset();
		if(!isError) {
			// エラーダイアログ表示
			FXCommonUtil.onErrorShowError(mActivity, exception);
			isError = true;
		}
	}

	@Override
	public void onTimeout(ClientAgentMessage request, Object token) {
		reset();
		if(!isError) {
			// タイムアウト表示
			FXCommonUtil.onTimeoutShow(mActivity, false, null);
			isError = true;
		}
	}

	/**
	 * Hides progress and cancels every outstanding operation, so replies still in flight are
	 * dropped by the null checks in the reply handlers.
	 */
	private void reset(){
		progressBar.setVisibility(View.GONE);

		cancelRequest();
	}

	@Override
	public void onNoticeMessage(ClientAgentMessage message) {
		// Notices are ignored unless startMessage completed.
		if(connectControl) {
			String typeId = message.getHeader().getMessageTypeId();
			if(StringUtil.equals(typeId, "price")){
				// 通貨
				String symbolCode = (String)message.getFieldValue("symbolCode");
				for (ItemBeanRate data : rateData) {
					if (StringUtil.equals(symbolCode, data.getCurrency())) {

						String bidAmount = (String)message.getFieldValue("bidAmount");
						String askAmount = (String)message.getFieldValue("askAmount");
						String bidPrice = (String)message.getFieldValue("bidPrice");
						String askPrice = (String)message.getFieldValue("askPrice");

						// The amount fields go into the limit bid/ask slots, so they are updated
						// only when present.
						setBidAsk(data, bidAmount, askAmount, bidPrice, askPrice);

						updateItemView(data);
						return;
					}
				}
			}
			else if(StringUtil.equals(typeId, "tradeprice")) {
				String symbolCode = (String)message.getFieldValue("symbolCode");
				for (ItemBeanRate data : rateData) {
					if (StringUtil.equals(symbolCode, data.getCurrency())) {
						String diff = (String)message.getFieldValue("diff");
						String highPrice = (String)message.getFieldValue("highPrice");
						String lowPrice = (String)message.getFieldValue("lowPrice");

						setTradePrice(data, diff, highPrice, lowPrice);
						updateItemView(data);
						return;
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Leaving the screen stops subscriptions and pending requests; onResume starts them again
		// through reRequest.
		stopRequest();
	}

	@Override
	public void stopRequest() {
		super.stopRequest();

		// The swap page has no subscriptions, because stopMessage was called on entering it.
		if(page != PAGE_SWAP) {
			stopMessage();	// スワップ以外ならばSUBSCRIBE配信停止
		}

		cancelRequest();

		progressBar.setVisibility(View.GONE);
	}

	/**
	 * Every operation is cancelled and forgotten, and the swap array is emptied, so any later
	 * reply finds no matching operation and is ignored.
	 */
	private void cancelRequest() {
		if(latestPriceOperation != null){
			latestPriceOperation.cancel();
			latestPriceOperation = null;
		}
		if(frontDateOperation != null){
			frontDateOperation.cancel();
			frontDateOperation = null;
		}
		if(previousFrontDateOperation != null){
			previousFrontDateOperation.cancel();
			previousFrontDateOperation = null;
		}
		for (int i = 0; i < sobaOperationArray.size(); i++) {
			AsyncRequestOperation ope = sobaOperationArray.valueAt(i);
			if(ope != null){
				ope.cancel();
			}
		}
		sobaOperationArray.clear();
	}

	@Override
	public void onStart() {
		super.onStart();

		// When "edited" is true, the list is rebuilt from preferences with new adapters, and the
		// flag is reset so the rebuild happens once.
		boolean edited = preference.getBoolean("edited", false);
		if (edited) {
			rateData.clear();
			listSetting();
			SharedPreferences.Editor ed = preference.edit();
			ed.putBoolean("edited", false);
			ed.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		reRequest(getArguments());
	}

	@Override
	public void reRequest(Bundle bundle) {
		super.reRequest(bundle);

		GlobalInfo global = (GlobalInfo)mActivity.getApplication();
		// Requests run only while tab 0 is current, matching the check in requestDailyBarDataList.
		if(global.getTabScreenActivity().getCurrentTab() == 0) {
			doRequest();
		}
	}

	public void startMessage() {
		if(!connectControl) {
			// Both handlers are registered and every pair in rateData is subscribed to both
			// topics. If a subscribe throws, connectControl stays false, so notices are ignored
			// and the next call repeats the whole registration.
			clientAgent.addMessageHandler("price", this);
			clientAgent.addMessageHandler("tradeprice", this);

			try {
				for (ItemBeanRate data : rateData) {
					clientAgent.subscribe("price", data.getCurrency());
					clientAgent.subscribe("tradeprice", data.getCurrency());
				}
				connectControl = true;
			} catch (SystemException e) {
				// エラー時は何もしない
			}
		}
	}

	public void stopMessage() {
		if(connectControl) {
			// Unsubscribes using the current rateData, so the list should not change between
			// startMessage and stopMessage.
			if(clientAgent.hasMessageHandler("price", this)) {
				clientAgent.removeMessageHandler("price", this);

				for (ItemBeanRate data : rateData) {
					clientAgent.unsubscribe("price", data.getCurrency());
				}
			}

			if(clientAgent.hasMessageHandler("tradeprice", this)) {
				clientAgent.removeMessageHandler("tradeprice", this);

				for (ItemBeanRate data : rateData) {
					clientAgent.unsubscribe("tradeprice", data.getCurrency());
				}
			}

			connectControl = false;
		}
	}

	// 共通
	// 対象の文字列を3分割する
	private String[] divideValue(String source, boolean isLastDigit) {
		// Splits a price into large, middle and trailing parts. With the extra digit and more than
		// 3 characters the middle part is 2 characters and the trailing part 1; otherwise, with
		// more than 2 characters, the last 2 characters form the middle part. Shorter, empty or
		// null input gives three empty strings.
		String[] ds = { "", "", "" };

		if (!StringUtil.isEmptyIgnoreNull(source)) {
			int len = source.length();
			// 小数点第2位と第3位は小さく表示→小数3つ目
			if(isLastDigit && len > 3){
				ds[0] = source.substring(0, len - 3); 	// 百円までを表示
				ds[1] = source.substring(len - 3, len - 1); 	// 十円と一円を表示
				ds[2] = source.substring(len - 1);	// 十銭以下を表示
			}else if(len > 2){
				ds[0] = source.substring(0, len - 2); 	// 百円までを表示
				ds[1] = source.substring(len - 2); 	// 十円と一円を表示
				ds[2] = "";
			}
		}
		return ds;
	}

	// 表示中か否かの判別
	private void updateItemView(ItemBeanRate item) {
		// Only a row currently on screen is redrawn: the bean's list index is turned into a child
		// index by subtracting the first visible position, and the row's view type picks the
		// update call.
		int firstVisible = listView.getFirstVisiblePosition();
		int visibleCount = listView.getChildCount();
		int index = rateData.indexOf(item);

		if (item != null && firstVisible <= index && index < (firstVisible + visibleCount) ) {

			View view = listView.getChildAt(index - firstVisible);

			// 2本画面ならば
			if (view instanceof RateViewLargeListItemView) {
				((RateViewLargeListItemView)view).updateData(item);
			}

			// 4本画面ならば
			if (view instanceof RateViewMiddListItemView) {
				((RateViewMiddListItemView)view).updateData(item);
			}

			// 6本画面ならば
			if (view instanceof RateViewSmallListItemView) {
				((RateViewSmallListItemView)view).updateData(item);
			}

			// スワップレートならば
			if (view instanceof RateViewSwapListItemView) {
				((RateViewSwapListItemView)view).setData(item);
			}

			// 高安画面ならば
			if (view instanceof RateViewHiLowListItemView) {
				((RateViewHiLowListItemView) view).setData(item);
			}
		}
	}

	private boolean isReply(ClientAgentMessage message) {

		// Only HAS_ERR counts as a failure; any other result is treated as a usable reply.
		FXConstCommon.ReplyResultEnum replyResult = FXCommonUtil.isReplyOk(mActivity, message, null);
		// エラーコードが無ければtrue(エラーコードならばfalse)
		return !FXConstCommon.ReplyResultEnum.HAS_ERR.equals(replyResult);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
