/*
 * Process-wide holder, as the Application subclass, for the open screens, the app's alert dialogs,
 * connection and memory flags, login details and chart state, which screens read and write through
 * plain getters and setters. No access is synchronized, and each setter only replaces the stored
 * reference. At logout clear() puts every session field back to its starting value while the login
 * screen stays registered.
 */
package elnenia.com.fxmobile.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.accountInfo.ReferenceTabFragment;
import elnenia.com.fxmobile.base.FxLoginActivity;
import elnenia.com.fxmobile.base.TabScreenActivity;
import elnenia.com.fxmobile.chart.dataManager.ChartData;

/**
 * Application of the app: holds the screens, dialogs and login state shared by all screens.
 */
public class GlobalInfo extends Application {

	/**
	 * Screen references are null until a setter stores one, and again after clear().
	 */
	private TabScreenActivity tabScreenActivity;
	private Activity currentActivity;
	/**
	 * Final, so a caller holding the list from getModalActivityList keeps the same instance after
	 * clear() empties it.
	 */
	private final List<Activity> modalActivityList = new ArrayList<>();
	/**
	 * The only reference that clear() leaves in place.
	 */
	private FxLoginActivity loginActivity;

	/**
	 * clear() drops these references without dismissing the dialogs.
	 */
	private AlertDialog tabDialog;
	private AlertDialog lowMemoryDialog;
	private AlertDialog needFinishAppDialog;
	private AlertDialog needBackToLoginDialog;
	private AlertDialog networkErrDialog;

	/**
	 * Starts true; beingUnconnected and autonetUserFCached start false.
	 */
	private boolean hasEnoughMem = true;
	private boolean beingUnconnected;
	private boolean autonetUserFCached;

	/**
	 * Login details as strings, all null until set.
	 */
	private String loginDate;
	private String loginId;
	private String customerCode;

	/**
	 * chartData and referenceTabFragment can only be set here; clear() nulls them and resets
	 * chartStdIndex to 0.
	 */
	private ChartData chartData;
	private int chartStdIndex;
	private ReferenceTabFragment referenceTabFragment;

	/**
	 * Session state is reset on logout, the memory flag too (back to true); only the login screen stays.
	 */
	public void clear() {
		tabScreenActivity = null;
		currentActivity = null;
		modalActivityList.clear();
		tabDialog = null;
		lowMemoryDialog = null;
		needFinishAppDialog = null;
		needBackToLoginDialog = null;
		networkErrDialog = null;
		hasEnoughMem = true;
		beingUnconnected = false;
		autonetUserFCached = false;
		loginDate = null;
		loginId = null;
		customerCode = null;
		chartData = null;
		chartStdIndex = 0;
		referenceTabFragment = null;
	}

	public TabScreenActivity getTabScreenActivity() {
		return tabScreenActivity;
	}

	public void setTabScreenActivity(TabScreenActivity tabScreenActivity) {
		this.tabScreenActivity = tabScreenActivity;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		this.currentActivity = currentActivity;
	}

	/**
	 * Returns the live list, not a copy, so changes made through it change the shared state.
	 */
	public List<Activity> getModalActivityList() {
		return modalActivityList;
	}

	public FxLoginActivity getLoginActivity() {
		return loginActivity;
	}

	public void setLoginActivity(FxLoginActivity loginActivity) {
		this.loginActivity = loginActivity;
	}

	public AlertDialog getTabDialog() {
		return tabDialog;
	}

	public void setTabDialog(AlertDialog tabDialog) {
		this.tabDialog = tabDialog;
	}

	public AlertDialog getLowMemoryDialog() {
		return lowMemoryDialog;
	}

	public void setLowMemoryDialog(AlertDialog lowMemoryDialog) {
		this.lowMemoryDialog = lowMemoryDialog;
	}

	public AlertDialog getNeedFinishAppDialog() {
		return needFinishAppDialog;
	}

	public void setNeedFinishAppDialog(AlertDialog needFinishAppDialog) {
		this.needFinishAppDialog = needFinishAppDialog;
	}

	public AlertDialog getNeedBackToLoginDialog() {
		return needBackToLoginDialog;
	}

	public void setNeedBackToLoginDialog(AlertDialog needBackToLoginDialog) {
		this.needBackToLoginDialog = needBackToLoginDialog;
	}

	public AlertDialog getNetworkErrDialog() {
		return networkErrDialog;
	}

	public void setNetworkErrDialog(AlertDialog networkErrDialog) {
		this.networkErrDialog = networkErrDialog;
	}

	public boolean isHasEnoughMem() {
		return hasEnoughMem;
	}

	public void setHasEnoughMem(boolean hasEnoughMem) {
		this.hasEnoughMem = hasEnoughMem;
	}

	public boolean isBeingUnconnected() {
		return beingUnconnected;
	}

	public void setBeingUnconnected(boolean beingUnconnected) {
		this.beingUnconnected = beingUnconnected;
	}

	public boolean isAutonetUserFCached() {
		return autonetUserFCached;
	}

	public void setAutonetUserFCached(boolean autonetUserFCached) {
		this.autonetUserFCached = autonetUserFCached;
	}

	public String getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(String loginDate) {
		this.loginDate = loginDate;
	}

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(String customerCode) {
		this.customerCode = customerCode;
	}

	public void setChartData(ChartData chartData) {
		this.chartData = chartData;
	}

	public int getChartStdIndex() {
		return chartStdIndex;
	}

	public void setChartStdIndex(int chartStdIndex) {
		this.chartStdIndex = chartStdIndex;
	}

	public void setReferenceTabFragment(ReferenceTabFragment referenceTabFragment) {
		this.referenceTabFragment = referenceTabFragment;
	}
}
