/*
 * Hosts five tab screens (rate, chart, trade, reference, others) in one content area and switches
 * between them by hiding the current fragment and adding or showing the chosen one. Taps on the
 * five tab images go to setCurrentTab, which also restyles the tab bar through displayTab. Each
 * fragment is created on its first visit and then kept, so later visits reuse the same instance
 * and only replace its arguments. currentTabIndex is the shared state behind getCurrentFragment,
 * the same-tab shortcut and back handling. The back key either lets the current fragment handle it
 * or shows an app-finish confirmation dialog.
 */
package elnenia.com.fxmobile.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.ReferenceTabFragment;
import elnenia.com.fxmobile.chart.ChartTabFragment;
import elnenia.com.fxmobile.common.BaseFragment;
import elnenia.com.fxmobile.order.create.TradeTabFragment;
import elnenia.com.fxmobile.others.OthersTabFragment;
import elnenia.com.fxmobile.rate.RateTabFragment;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

public class TabScreenActivity extends FragmentActivity implements View.OnClickListener, DialogInterface.OnClickListener {
	private RateTabFragment rateTabFragment;
	private ChartTabFragment chartTabFragment;
	private TradeTabFragment tradeTabFragment;
	private ReferenceTabFragment referenceTabFragment;
	private OthersTabFragment othersTabFragment;

	private ImageView rateTab;
	private ImageView chartTab;
	private ImageView tradeTab;
	private ImageView referenceTab;
	private ImageView othersTab;

	/**
	 * -1 means no tab has been shown yet, so the first setCurrentTab call never takes the same-tab
	 * branch and getCurrentFragment returns null until then.
	 */
	private int currentTabIndex = -1;
	/**
	 * Cleared when onCreate bails out early, and onResume then skips registering this activity as
	 * the current one.
	 */
	private boolean hasEnoughMem = true;
	/**
	 * Set through controlClick; while false, onClick ignores every tab tap.
	 */
	private boolean clickable = true;
	private AlertDialog appFinishDialog;

	// 進捗表示ダイアログ
	private AlertDialog progressBarDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// An exception from super.onCreate is treated as a memory shortage: the flag is recorded
		// on the application object, the activity finishes, the process is killed and nothing
		// below runs.
		try {
			super.onCreate(savedInstanceState);
		} catch (Exception e) {
			hasEnoughMem = false;
			((GlobalInfo) getApplication()).setHasEnoughMem(false);
			this.finish();
			Process.killProcess(Process.myPid());
			return;
		}

		// メモリ不足以外のその他異常チェック
		if (!BaseUtil.onCreateCheck(this, savedInstanceState)) {
			// When the check fails, setContentView and initComponent are skipped, so the tab views
			// stay null and no fragment is created.
			hasEnoughMem = false;
			return;
		}

		setContentView(R.layout.layout_tab_screen);

		initComponent();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Every saved state carries "lowMemory" set to true, so a recreated activity passes a
		// bundle holding that key to BaseUtil.onCreateCheck.
		super.onSaveInstanceState(outState);

		// メモリ不足場合
		// Actvity終了 →　再生成　→　onCreate（x）→　onResume
		outState.putBoolean("lowMemory", true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasEnoughMem) {
			((GlobalInfo) getApplication()).setCurrentActivity(this);
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Trackball events are consumed and discarded.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only codes above 0xFFFF are forwarded, and each fragment gets the low 16 bits: 0x10005
		// reaches them as 5. Results with codes in 0..0xFFFF are dropped here.
		if (requestCode > 0xFFFF) {
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				f.onActivityResult(requestCode & 0xFFFF, resultCode, data);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (!clickable) {
			return;
		}

		// Tab indices are rate 0, chart 1, trade 2, reference 3 and others 4, the same numbering
		// displayTab and getFragment use. A tap passes no bundle and keepCurrent false, so tapping
		// the tab already shown reloads it through reRequest(null).
		int id = v.getId();
		if (id == R.id.rate) {
			setCurrentTab(0, null, false);
		}
		else if (id == R.id.chart) {
			setCurrentTab(1, null, false);
		}
		else if (id == R.id.trade) {
			setCurrentTab(2, null, false);
		}
		else if (id == R.id.reference) {
			setCurrentTab(3, null, false);
		}
		else if (id == R.id.others) {
			setCurrentTab(4, null, false);
		}
	}

	/**
	 * tabId selects a tab from 0 to 4 and bundle carries request parameters. On the same tab,
	 * keepCurrent true only swaps the fragment's arguments, and false calls reRequest(bundle). On
	 * another tab the old fragment is stopped and hidden, then the target is added or shown.
	 */
	public void setCurrentTab(int tabId, Bundle bundle, boolean keepCurrent) {
		BaseFragment currentFragment = getCurrentFragment();
		if (currentTabIndex == tabId) {
			if (keepCurrent) {
				if (currentFragment != null) {
					if (currentFragment.getArguments() != null) { // 前回のパラメータをクリアにする
						currentFragment.getArguments().clear();
					}
					if (bundle != null) { // 今回発したリクエストを格納する
						currentFragment.getArguments().putAll(bundle);
					}
				}
			}
			else {
				// 画面更新
				currentFragment.reRequest(bundle);
			}
			return;
		}

		// Past this point the tab changes, so the bar is restyled before the fragments are
		// swapped.
		displayTab(tabId);

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		if (currentFragment != null) {
			currentFragment.stopRequest();
			ft.hide(currentFragment);

			// The hide is committed in its own transaction and a new one is begun, so hiding the
			// old tab and showing the new one go out as two commits. commitAllowingStateLoss lets
			// them run even after state has been saved.
			ft.commitAllowingStateLoss();
			ft = fragmentManager.beginTransaction();
		}

		// Set before the target is attached, so from here getCurrentFragment returns the target's
		// field, which is null until its case below creates it.
		currentTabIndex = tabId;

		switch (tabId) {
			case 0:
				// The first visit builds the fragment with the bundle through newInstance and adds
				// it without calling reRequest. Later visits show the kept instance, clear its old
				// arguments, copy in the new bundle and, unless keepCurrent, call reRequest. The
				// other four cases follow the same pattern.
				if (rateTabFragment == null) {
					rateTabFragment = RateTabFragment.newInstance(bundle);
					ft.add(R.id.content, rateTabFragment);
				}
				else {
					ft.show(rateTabFragment);
					if (rateTabFragment.getArguments() != null) { // 前回のパラメータをクリアにする
						rateTabFragment.getArguments().clear();
					}
					if (bundle != null) {// 今回発したリクエストを格納する
						rateTabFragment.getArguments().putAll(bundle);
					}
					if (!keepCurrent) { // 画面更新
						rateTabFragment.reRequest(bundle);
					}
				}
				break;
			case 1:
				if (chartTabFragment == null) {
					chartTabFragment = ChartTabFragment.newInstance(bundle);
					ft.add(R.id.content, chartTabFragment);
				}
				else {
					ft.show(chartTabFragment);
					if (chartTabFragment.getArguments() != null) { // 前回のパラメータをクリアにする
						chartTabFragment.getArguments().clear();
					}
					if (bundle != null) { // 今回発したリクエストを格納する
						chartTabFragment.getArguments().putAll(bundle);
					}
					if (!keepCurrent) { // 画面更新
						chartTabFragment.reRequest(bundle);
					}
				}
				break;
			case 2:
				if (tradeTabFragment == null) {
					tradeTabFragment = TradeTabFragment.newInstance(bundle);
					ft.add(R.id.content, tradeTabFragment);
				}
				else {
					ft.show(tradeTabFragment);
					if (tradeTabFragment.getArguments() != null) { // 前回のパラメータをクリアにする
						tradeTabFragment.getArguments().clear();
					}
					if (bundle != null) { // 今回発したリクエストを格納する
						tradeTabFragment.getArguments().putAll(bundle);
					}
					if (!keepCurrent) { // 画面更新
						tradeTabFragment.reRequest(bundle);
					}
				}
				break;
			case 3:
				if (referenceTabFragment == null) {
					referenceTabFragment = ReferenceTabFragment.newInstance(bundle);
					ft.add(R.id.content, referenceTabFragment);
				}
				else {
					ft.show(referenceTabFragment);
					if (referenceTabFragment.getArguments() != null) { // 前回のパラメータをクリアにする
						referenceTabFragment.getArguments().clear();
					}
					if (bundle != null) { // 今回発したリクエストを格納する
						referenceTabFragment.getArguments().putAll(bundle);
					}
					if (!keepCurrent) { // 画面更新
						referenceTabFragment.reRequest(bundle);
					}
				}
				break;
			case 4:
				if (othersTabFragment == null) {
					othersTabFragment = OthersTabFragment.newInstance(bundle);
					ft.add(R.id.content, othersTabFragment);
				}
				else {
					ft.show(othersTabFragment);
					if (othersTabFragment.getArguments() != null) { // 前回のパラメータをクリアにする
						othersTabFragment.getArguments().clear();
					}
					if (bundle != null) { // 今回発したリクエストを格納する
						othersTabFragment.getArguments().putAll(bundle);
					}
					if (!keepCurrent) { // 画面更新
						othersTabFragment.reRequest(bundle);
					}
				}
				break;
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Reloads the visible tab with no parameters; getCurrentFragment returns null until a tab has
	 * been selected.
	 */
	public void reRequest() {
		BaseFragment currentFragment = getCurrentFragment();
		currentFragment.reRequest(null);
	}

	/**
	 * Also locks portrait orientation. All five tabs are reset to their normal images before one
	 * is highlighted, so an index outside 0–4 leaves none highlighted.
	 */
	private void displayTab(int tabId) {
		// 画面の向きはポートレート固定
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		rateTab.setBackgroundResource(R.drawable.tab_rate);
		chartTab.setBackgroundResource(R.drawable.tab_chart);
		tradeTab.setBackgroundResource(R.drawable.tab_trade);
		referenceTab.setBackgroundResource(R.drawable.tab_reference);
		othersTab.setBackgroundResource(R.drawable.tab_others);

		switch (tabId) {
			case 0:
				rateTab.setBackgroundResource(R.drawable.tab_rate_hl);
				break;
			case 1:
				chartTab.setBackgroundResource(R.drawable.tab_chart_hl);
				break;
			case 2:
				tradeTab.setBackgroundResource(R.drawable.tab_trade_hl);
				break;
			case 3:
				referenceTab.setBackgroundResource(R.drawable.tab_reference_hl);
				break;
			case 4:
				othersTab.setBackgroundResource(R.drawable.tab_others_hl);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled by back() and consumed; the search key is swallowed so it has no effect.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onBackPressed() {
		// Routed to the same back() as the key handler, so both paths behave alike.
		back();
	}

	private void back() {
		BaseFragment currentFragment = null;
		// The current fragment gets the first chance; when its back() returns true it has handled
		// the key and no dialog appears.
		if ((currentFragment = getCurrentFragment()).back()) {
			return;
		}

		// This activity is the listener for both buttons and for the dialog. The reference is kept
		// here so onClick can recognise the dialog, and it is also handed to GlobalInfo.
		appFinishDialog = FXCommonUtil.showDialog(null, getString(R.string.confirm_finish_app), getString(R.string.yes), getString(R.string.no), this, this,
				this);
		((GlobalInfo) getApplication()).setNeedFinishAppDialog(appFinishDialog);
	}

	private BaseFragment getCurrentFragment() {
		return getFragment(currentTabIndex);
	}

	/**
	 * Returns null for any index outside 0–4, including -1, and for a tab whose fragment has not
	 * been created yet.
	 */
	private BaseFragment getFragment(int tabId) {
		BaseFragment fragment = null;
		switch (tabId) {
			case 0:
				fragment = rateTabFragment;
				break;
			case 1:
				fragment = chartTabFragment;
				break;
			case 2:
				fragment = tradeTabFragment;
				break;
			case 3:
				fragment = referenceTabFragment;
				break;
			case 4:
				fragment = othersTabFragment;
				break;
		}
		return fragment;
	}

	public int getCurrentTab() {
		return currentTabIndex;
	}

	/**
	 * Only affects taps through onClick; direct calls to setCurrentTab still switch tabs.
	 */
	public void controlClick(boolean state) {
		clickable = state;
	}

	/**
	 * Must run after setContentView, since it looks up the tab views. It registers this activity
	 * on GlobalInfo, wires all five tabs to onClick and opens the rate tab.
	 */
	private void initComponent() {
		((GlobalInfo) getApplication()).setTabScreenActivity(TabScreenActivity.this);

		rateTab = (ImageView) this.findViewById(R.id.rate);
		rateTab.setOnClickListener(this);

		chartTab = (ImageView) this.findViewById(R.id.chart);
		chartTab.setOnClickListener(this);

		tradeTab = (ImageView) this.findViewById(R.id.trade);
		tradeTab.setOnClickListener(this);

		referenceTab = (ImageView) this.findViewById(R.id.reference);
		referenceTab.setOnClickListener(this);

		othersTab = (ImageView) this.findViewById(R.id.others);
		othersTab.setOnClickListener(this);

		// currentTabIndex is still -1 here, so the rate fragment takes the creation path.
		setCurrentTab(0, null, false);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clicks from other dialogs are ignored. For the finish dialog the stored reference on
		// GlobalInfo is cleared for any button, and only BUTTON_NEGATIVE calls BaseUtil.finishApp.
		if (dialog == appFinishDialog) {
			((GlobalInfo) getApplication()).setNeedFinishAppDialog(null);
			if (which == AlertDialog.BUTTON_NEGATIVE) {
				BaseUtil.finishApp(TabScreenActivity.this);
			}
		}
	}

	public TradeTabFragment getTradeTabFragment() {
		return tradeTabFragment;
	}

	public AlertDialog getProgressBarDialog() {
		return progressBarDialog;
	}

	public void setProgressBarDialog(AlertDialog progressBarDialog) {
		this.progressBarDialog = progressBarDialog;
	}
}
