/*
 * Drives the Others tab's menu rows and the screens they open under Robolectric, after a fresh
 * login in each test. tapRow returns the intent a row started, which AppDriver.start turns into
 * the next activity. next() waits for further starts from inside those screens. Results from child
 * screens are handed back by hand through receiveResult, and the withdrawal flow keeps its confirm
 * intent in a static field for that purpose. The other tests cover news and notice reading, saving
 * and re-reading settings, confirm dialogs before opening web pages, and logout.
 */
package elnenia.com.fxmobile.others;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import elnenia.com.fxmobile.AppDriver;
import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.base.TabScreenActivity;
import elnenia.com.fxmobile.others.news.ItemBeanNews;
import elnenia.com.fxmobile.others.news.NewsActivity;
import elnenia.com.fxmobile.others.news.NewsReadActivity;
import elnenia.com.fxmobile.others.notice.NotiReadActivity;
import elnenia.com.fxmobile.others.notice.NotificationActivity;
import elnenia.com.fxmobile.others.notice.OshiraseBean;
import elnenia.com.fxmobile.others.setting.SettingActivity;
import elnenia.com.fxmobile.others.syukin.SyukinActivity;
import elnenia.com.fxmobile.others.syukin.SyukinConfirmActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;

@RunWith(RobolectricTestRunner.class)
public class OthersTabTest {
	/**
	 * Row positions in the Others list. Rows without a constant are not exercised here.
	 */
	private static final int NEWS = 0, CALENDAR = 1, NOTICES = 3, SETTINGS = 4, DEPOSIT = 5, WITHDRAWAL = 6, LOGOUT = 10;

	/** Shows the Others tab, taps a row and returns the activity intent it started (or null). */
	private static Intent tapRow(TabScreenActivity tab, int row) {
		tab.findViewById(R.id.others).performClick();
		// Tab index 4 is the Others tab. The list click is made only after it is showing.
		AppDriver.idleUntil(() -> tab.getCurrentTab() == 4, 5000);
		for (Fragment f : tab.getSupportFragmentManager().getFragments())
			if (f instanceof OthersTabFragment) ((ListView) f.getView().findViewById(android.R.id.list)).performItemClick(null, row, row);
		AppDriver.idleUntil(() -> true, 100);
		// Consumes the next start request. Rows that only show a dialog leave none and return
		// null.
		return shadowOf(tab).getNextStartedActivity();
	}

	private static Intent next(Activity from) {
		// Waits up to 15 s for a start request from the given activity and consumes it.
		AppDriver.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 15000);
		return shadowOf(from).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}


	@Test
	public void newsListsAndArticles() {
		TabScreenActivity tab = AppDriver.login("demo0001", "demopass1");
		NewsActivity news = AppDriver.start(NewsActivity.class, tapRow(tab, NEWS));
		ListView list = news.findViewById(android.R.id.list);
		AppDriver.idleUntil(() -> list.getAdapter().getCount() > 0, 15000);
		assertEquals("ドル円、150円台で小動き", ((ItemBeanNews) list.getAdapter().getItem(0)).getHeadLine());
		list.performItemClick(null, 0, 0);
		NewsReadActivity article = AppDriver.start(NewsReadActivity.class, next(news));
		assertEquals("東京市場のドル円は150円台で小動きとなっている。", text(article, R.id.news_syosai_comment));

		news.findViewById(R.id.e_profit_fx_button).performClick();
		AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1
				&& news.findViewById(R.id.news_progress).getVisibility() == View.GONE, 15000);
		assertEquals("ドル円、150円台で底堅い推移", ((ItemBeanNews) list.getAdapter().getItem(0)).getHeadLine());
		list.performItemClick(null, 0, 0);
		NewsReadActivity oval = AppDriver.start(NewsReadActivity.class, next(news));
		assertTrue(text(oval, R.id.news_syosai_comment).startsWith("東京市場のドル円は150円台で底堅く推移"));
	}

	private static List<String> titles(ListView list) {
		List<String> t = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) t.add(((OshiraseBean) list.getAdapter().getItem(i)).getTsuchiHyodai());
		return t;
	}

	@Test
	public void noticesListedByTabAndOneRead() {
		NotificationActivity notices = AppDriver.start(NotificationActivity.class, tapRow(AppDriver.login("demo0001", "demopass1"), NOTICES));
		ListView list = notices.findViewById(android.R.id.list);
		AppDriver.idleUntil(() -> list.getAdapter().getCount() > 0, 15000);
		assertEquals(List.of("証拠金維持率のご連絡", "デモ環境のお知らせ"), titles(list));
		int row = titles(list).indexOf("デモ環境のお知らせ");
		list.performItemClick(null, row, row);
		NotiReadActivity read = AppDriver.start(NotiReadActivity.class, next(notices));
		assertEquals("これはデモ用のお知らせです。\n実際の取引は行われません。", text(read, R.id.tsuchi_naiyo));
		notices.findViewById(R.id.notification_exchange).performClick();
		AppDriver.idleUntil(() -> titles(list).equals(List.of("取引所からのお知らせ")), 15000);
	}

	/**
	 * Intent of the most recent confirm screen. After a rejection the test needs it to deliver
	 * that screen's result itself, since execute() only does so on success.
	 */
	private static Intent confirm;

	/** Presses the confirm button, executes on the confirm screen and returns that screen. */
	private static SyukinConfirmActivity execute(SyukinActivity s) {
		s.findViewById(R.id.btn_confirm).performClick();
		// Stores the intent both locally and in the static field.
		Intent in = confirm = next(s);
		SyukinConfirmActivity c = AppDriver.start(SyukinConfirmActivity.class, in);
		c.findViewById(R.id.btn_execute).performClick();
		AppDriver.idleUntil(() -> c.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 15000);
		AlertDialog accept = dialog();
		// On success the dialog offers a link back to the withdrawal screen. A rejection dialog
		// has none, so nothing is delivered and the caller handles it.
		View link = accept == null ? null : accept.findViewById(R.id.to_syukin);
		if (link != null) {
			link.performClick();
			shadowOf(s).receiveResult(in, shadowOf(c).getResultCode(), null);
			// After the result arrives, the withdrawal screen reloads. Its confirm button becomes
			// enabled again once the reload finishes.
			AppDriver.idleUntil(() -> s.findViewById(R.id.btn_confirm).isEnabled(), 15000);
		}
		return c;
	}

	@Test
	public void withdrawalRefusedWhenEmptyOrTooLargeThenRequestedListedAndCancelled() {
		SyukinActivity s = AppDriver.start(SyukinActivity.class, tapRow(AppDriver.login("demo0001", "demopass1"), WITHDRAWAL));
		AppDriver.idleUntil(() -> s.findViewById(R.id.btn_confirm).isEnabled(), 15000);
		if (s.findViewById(R.id.layout_for_cancel).getVisibility() == View.VISIBLE) execute(s); // left over by another run
		s.findViewById(R.id.btn_confirm).performClick();
		assertEquals(FXCommonUtil.getShowMessage(s, "not_input_syukin_gaku"), AppDriver.dialogMessage());
		// An empty amount is refused on the first screen, and no confirm screen is started.
		assertNull(shadowOf(s).getNextStartedActivity());

		// Well over the limit shown: open positions left by other classes move it with the prices meanwhile.
		long limit = Long.parseLong(text(s, R.id.can_syukin_gaku).replace(",", ""));
		s.findViewById(R.id.input_syukin_gaku).performClick();
		// Asks for the shown limit plus 1,000,000. With a limit of 2,500,000, the pad types
		// 3500000.
		AppDriver.pad(s, String.valueOf(limit + 1000000));
		SyukinConfirmActivity c = execute(s);
		assertEquals("出金額が出金可能額を超えています。", AppDriver.dialogMessage());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> c.findViewById(R.id.btn_back).isEnabled(), 3000);
		c.findViewById(R.id.btn_back).performClick();
		// Going back from the rejected confirm screen needs its result delivered to the withdrawal
		// screen by hand, using the intent saved by execute().
		shadowOf(s).receiveResult(confirm, shadowOf(c).getResultCode(), null);

		s.findViewById(R.id.input_syukin_gaku).performClick();
		AppDriver.pad(s, "1000");
		assertEquals("1,000", text(s, R.id.input_syukin_gaku));
		s.findViewById(R.id.input_syukin_gaku).performClick();
		// Opening the pad and passing null leaves the earlier amount unchanged, still shown with
		// thousands separators.
		AppDriver.pad(s, null);
		assertEquals("1,000", text(s, R.id.input_syukin_gaku));
		execute(s);
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_for_cancel).getVisibility());
		assertEquals("1,000", text(s, R.id.syukin_gaku));
		assertEquals(s.getString(R.string.syukin_cancel), text(s, R.id.btn_confirm));
		// While a request is pending, the same button acts as cancel. Executing again withdraws
		// it, and the input layout returns.
		execute(s);
		assertEquals(View.GONE, s.findViewById(R.id.layout_for_cancel).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.layout_syukin_gaku_input).getVisibility());
	}

	private static SettingActivity settings(TabScreenActivity tab) {
		SettingActivity s = AppDriver.start(SettingActivity.class, tapRow(tab, SETTINGS));
		ListView prices = s.findViewById(R.id.trigger_mail_price_list);
		AppDriver.idleUntil(() -> prices.getAdapter().getCount() > 0 && s.findViewById(R.id.all_clear).isEnabled(), 15000);
		return s;
	}

	/** Taps one price cell of a trigger-mail row and types the price on the pad. */
	private static void price(SettingActivity s, int row, int cell, String value) {
		ListView prices = s.findViewById(R.id.trigger_mail_price_list);
		prices.getAdapter().getView(row, null, prices).findViewById(cell).performClick();
		AppDriver.pad(s, value);
	}

	@Test
	public void settingsSavedReadBackAndUsedByTheRateTab() {
		TabScreenActivity tab = AppDriver.login("demo0001", "demopass1");
		SettingActivity s = settings(tab);
		s.findViewById(R.id.setting_kabu_set).performClick();
		AppDriver.pad(s, "3");
		((Spinner) s.findViewById(R.id.rate_chumon_spin)).setSelection(2);
		((Spinner) s.findViewById(R.id.chart_update_spin)).setSelection(3);
		CheckBox mail = s.findViewById(R.id.first_mail_check);
		// The checkbox is flipped from whatever was saved before, so the saved value differs from
		// the previous run's.
		boolean active = !mail.isChecked();
		mail.setChecked(active);
		// Builds a price between 110.5 and 199.5 from the clock. If the clock mod 90 is 37, it
		// becomes "1" + 47 + ".5" = "147.5", so a later run rarely reads back an old value.
		String sell = "1" + (System.currentTimeMillis() % 90 + 10) + ".5";
		price(s, 0, R.id.sell_price_1, sell);
		price(s, 0, R.id.sell_price_2, sell);
		s.findViewById(R.id.btn_save).performClick();
		// The same price in two sell cells of one row is refused. Clearing the second cell lets
		// the save go through.
		assertEquals(FXCommonUtil.getShowMessage(s, "input_same_sell_price"), AppDriver.dialogMessage());
		price(s, 0, R.id.sell_price_2, "");
		s.findViewById(R.id.btn_save).performClick();
		AppDriver.idleUntil(() -> s.getString(R.string.save_complete).equals(AppDriver.dialogMessage()), 15000);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the saved dialog closes the settings screen. It is then reopened to check
		// that the values read back.
		AppDriver.idleUntil(s::isFinishing, 3000);

		SettingActivity again = settings(tab);
		assertEquals("3", text(again, R.id.setting_kabu_set));
		assertEquals(2, ((Spinner) again.findViewById(R.id.rate_chumon_spin)).getSelectedItemPosition());
		assertEquals(3, ((Spinner) again.findViewById(R.id.chart_update_spin)).getSelectedItemPosition());
		assertEquals(active, ((CheckBox) again.findViewById(R.id.first_mail_check)).isChecked());
		ListView prices = again.findViewById(R.id.trigger_mail_price_list);
		assertEquals(sell, ((TextView) prices.getAdapter().getView(0, null, prices).findViewById(R.id.sell_price_1)).getText().toString());

		tab.findViewById(R.id.rate).performClick();
		ListView rates = tab.findViewById(R.id.rate_main);
		AppDriver.idleUntil(() -> rates.getAdapter() != null && rates.getAdapter().getCount() > 0, 15000);
		rates.performItemClick(null, 0, 0);
		// A rate row opens the trade tab (index 2). The order kind must become IFD, matching the
		// rate-order choice saved above.
		AppDriver.idleUntil(() -> tab.getCurrentTab() == 2, 5000);
		Spinner kind = tab.getTradeTabFragment().getView().findViewById(R.id.orderkind_spin);
		AppDriver.idleUntil(() -> "IFD".equals(String.valueOf(kind.getSelectedItem())), 10000);
	}

	/** Taps a web row, answers the confirm dialog with the given button and returns what it started. */
	private static Intent web(TabScreenActivity tab, int row, int button) {
		// A web row starts nothing by itself; it first asks in a dialog.
		assertNull(tapRow(tab, row));
		assertEquals("Webサイトを開きますか?", AppDriver.dialogMessage());
		dialog().getButton(button).performClick();
		AppDriver.idleUntil(() -> true, 100);
		return shadowOf(tab).getNextStartedActivity();
	}

	@Test
	public void webItemsOpenTheirUrlsOnlyAfterOk() {
		TabScreenActivity tab = AppDriver.login("demo0001", "demopass1");
		// The positive button starts nothing. Only the negative button starts the ACTION_VIEW
		// intent for the row's page.
		assertNull(web(tab, CALENDAR, DialogInterface.BUTTON_POSITIVE));
		Intent calendar = web(tab, CALENDAR, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1:18080/web/calendar", calendar.getAction() + " " + calendar.getDataString());
		assertEquals("http://127.0.0.1:18080/web/withdrawal?hidePayment=true&hideClose=true&type=FOE#/deposits-withdrawals/payment",
				web(tab, DEPOSIT, DialogInterface.BUTTON_NEGATIVE).getDataString());
	}

	@Test
	public void logoutAsksThenEndsTheApp() {
		TabScreenActivity tab = AppDriver.login("demo0001", "demopass1");
		assertNull(tapRow(tab, LOGOUT));
		assertEquals(tab.getString(R.string.confirm_finish_app), AppDriver.dialogMessage());
		// The positive button leaves the app running. The negative button finishes the tab screen
		// and kills the process.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> true, 100);
		assertFalse(tab.isFinishing());
		assertNull(tapRow(tab, LOGOUT));
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idleUntil(tab::isFinishing, 3000);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
