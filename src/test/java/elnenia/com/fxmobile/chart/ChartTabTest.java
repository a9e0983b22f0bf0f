/*
 * Drives the logged-in tab screen under Robolectric to check the chart tab's price pane in four
 * ways: its bars against the history file the server serves, its last close following the live
 * quote, its recovery after the chart socket is closed, and an EMA chosen through three nested
 * settings screens. Each test starts from openChart. The price helper looks up chart 1's price
 * block again on every call, because the pane's data object is replaced, for example when
 * switching to Trade. The next and back helpers pass the started intent along so that results
 * reach the parent screen.
 */
package elnenia.com.fxmobile.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import elnenia.com.fxmobile.AppDriver;
import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.base.TabScreenActivity;
import elnenia.com.fxmobile.chart.dataManager.ChartData;
import elnenia.com.fxmobile.chart.dataManager.DataValue;
import elnenia.com.fxmobile.chart.dataManager.Utility;
import elnenia.com.fxmobile.chart.techSetting.ChartParameterListRowAdapter;
import elnenia.com.fxmobile.chart.techSetting.ChartParameterSettingActivity;
import elnenia.com.fxmobile.chart.techSetting.ChartTechSettingActivity;
import elnenia.com.fxmobile.chart.techSetting.MultiChartSettingActivity;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.chart.OvalChartService;
import stubs.PriceSource;

/** The chart tab (default: one 30-minute chart) against the chart stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChartTabTest {

	/**
	 * Logs in, taps the chart button and waits up to 20 seconds until the price block holds at
	 * least one bar.
	 */
	private static TabScreenActivity openChart() {
		TabScreenActivity tab = AppDriver.login("demo0001", "demopass1");
		tab.findViewById(R.id.chart).performClick();
		AppDriver.idleUntil(() -> price(tab) != null && price(tab).getLength() > 0, 20000);
		return tab;
	}

	/** The data of the price pane that chart 1 draws. */
	private static ChartData price(Activity a) {
		ChartView view = a.findViewById(R.id.chartView1);
		// Returns null while the view or its block list is not built yet, or when no block is
		// named block_name_price, so every caller polls with a null check.
		if (view != null && view.getBlockList() != null)
			for (Block b : view.getBlockList()) if (b.getBlockName().equals("block_name_price")) return b.getChartData();
		return null;
	}

	private static double at(ChartData d, String name, int i) {
		return d.getData(name).numberAtIndex(i);
	}

	/** Fetches the history file the chart asked for; every bar matches (the current one by its start and open only). */
	private static void assertBarsAreTheServedHistory(ChartData d, String side) throws Exception {
		// The request code built from the symbol and the side (Bid or Trade) names the 30-minute
		// file, so this fetches the same file the app requested.
		String url = "http://127.0.0.1:18081/chart/" + Utility.getRequestCode(d.getSymbolName(), side) + "_30.dat";
		String body;
		try (InputStream in = new URL(url).openStream()) {
			body = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
		}
		// Only the rows before the marker are bars. Each row is fixed width: an 8-digit date, a
		// 6-digit time, then open, high, low and close as 8-digit integers.
		String[] rows = body.substring(0, body.indexOf("ZZZZZZZZ")).split("\n");
		// Prices are stored as scaled integers. For example, a JPY pair's 00151234 becomes 151.234
		// (divided by 10^3), and another pair's 00108123 becomes 1.08123 (divided by 10^5).
		double unit = Math.pow(10, d.getSymbolName().endsWith("JPY") ? 3 : 5);
		int n = d.getLength();
		assertEquals(rows.length, n);
		String[] names = {"open", "high", "low", "close"};
		for (int i = 0; i < n; i++) {
			// The date is compared as text but the time as an integer, so a row time of 093000
			// matches a stored 93000.
			assertEquals(rows[i].substring(0, 8), String.valueOf((long) at(d, "start_date", i)));
			assertEquals(Integer.parseInt(rows[i].substring(8, 14)), (int) at(d, "start_time", i));
			// The last bar is still being updated by the feed, so only its open (f = 0) is
			// checked.
			for (int f = 0; f < (i == n - 1 ? 1 : 4); f++)
				assertEquals(names[f] + " " + i, Long.parseLong(rows[i].substring(14 + 8 * f, 22 + 8 * f)) / unit, at(d, names[f], i), 1e-9);
		}
	}

	@Test
	public void drawsTheServedHistoryMovesWithTheFeedAndSwitchesToTrade() throws Exception {
		TabScreenActivity tab = openChart();
		ChartData bid = price(tab);
		assertBarsAreTheServedHistory(bid, "Bid");

		movesWithTheFeed(tab, 20000);
		ChartData moved = price(tab);
		int end = moved.getLength() - 1;
		// After live ticks, the last bar's high and low must still bracket its close.
		assertTrue(at(moved, "high", end) >= at(moved, "close", end) && at(moved, "low", end) <= at(moved, "close", end));

		tab.findViewById(R.id.btn_trade).performClick();
		// Waits for a replaced, non-empty data object and a hidden progress layout before
		// comparing against the Trade file.
		AppDriver.idleUntil(() -> price(tab) != moved && price(tab).getLength() > 0
				&& tab.findViewById(R.id.progress_layout).getVisibility() == View.GONE, 20000);
		assertBarsAreTheServedHistory(price(tab), "Trade");
	}

	/** A tick of the live feed moves the close of the last bar to the stand-in's bid. */
	private static void movesWithTheFeed(Activity tab, long timeoutMs) {
		AppDriver.idleUntil(() -> price(tab) != null && price(tab).getLength() > 0, timeoutMs);
		// The close is captured once. The wait passes only when the last close has changed from it
		// and equals the current bid for the symbol.
		double close = at(price(tab), "close", price(tab).getLength() - 1);
		AppDriver.idleUntil(() -> {
			ChartData d = price(tab);
			// While the pane is rebuilt (null or empty), it counts as unchanged.
			double c = d == null || d.getLength() == 0 ? close : at(d, "close", d.getLength() - 1);
			return c != close && c == PriceSource.shared().quote(d.getSymbolName()).bid;
		}, timeoutMs);
	}

	/** After a landscape chart was opened and left, the live link drops: the error shows on the tab alone, and the tab asks again once reconnected. */
	@Test
	public void aDroppedFeedIsAskedForAgainOnReconnect() throws Exception {
		TabScreenActivity tab = openChart();
		// Auto-rotate is switched on before the landscape configuration is handed to each
		// ChartTabFragment directly.
		Settings.System.putInt(tab.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		Configuration turned = new Configuration(tab.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		for (Fragment f : tab.getSupportFragmentManager().getFragments())
			if (f instanceof ChartTabFragment) f.onConfigurationChanged(turned);
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tab);
		AppDriver.idleUntil(() -> shadowOf(tab).peekNextStartedActivity() != null, 5000);
		// Takes the horizontal chart the tab started through its whole lifecycle, so it has been
		// opened and left.
		Robolectric.buildActivity(HorizontalChartActivity.class, shadowOf(tab).getNextStartedActivity()).setup().pause().stop().destroy();
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(tab);
		movesWithTheFeed(tab, 20000);

		// Baseline count, so that exactly one new dialog is expected after the drop.
		int shown = ShadowAlertDialog.getShownDialogs().size();
		// Closes the chart service's private socket by reflection to cut the live link.
		Field sock = OvalChartService.class.getDeclaredField("sock");
		sock.setAccessible(true);
		((Socket) sock.get(ClientAgentContainer.getInstance().getDefaultChartService())).close();
		// The longer timeout covers both the reconnect and a fresh tick.
		movesWithTheFeed(tab, 40000);
		assertEquals(shown + 1, ShadowAlertDialog.getShownDialogs().size());
	}

	/** Starts the screen that the activity asked for; returns it and the intent. */
	private static <T extends Activity> T next(Activity from, Class<T> type, Intent[] asked) {
		// asked is a one-element array used as an out-parameter, so the caller keeps the intent
		// that back needs.
		AppDriver.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 5000);
		asked[0] = shadowOf(from).getNextStartedActivity();
		return AppDriver.start(type, asked[0]);
	}

	private static void clickRow(ListView list, int i) {
		// Builds row i from the adapter and clicks it, passing i as both position and id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private static void back(Activity child, Activity parent, Intent asked) {
		child.findViewById(R.id.btn_back).performClick();
		// Hands the child's result code and intent to the parent under the intent that started the
		// child.
		shadowOf(parent).receiveResult(asked, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	@Test
	public void anIndicatorChosenInTheSettingsIsDrawnWithItsParameterAndKept() {
		TabScreenActivity tab = openChart();
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(tab);
		tab.findViewById(R.id.setting_button).performClick();
		// One intent slot per hop, which back uses to return each result to the right parent.
		Intent[] toMulti = {null}, toTech = {null}, toParam = {null};
		MultiChartSettingActivity multi = next(tab, MultiChartSettingActivity.class, toMulti);
		clickRow(multi.findViewById(R.id.listDetail), 0);
		ChartTechSettingActivity tech = next(multi, ChartTechSettingActivity.class, toTech);
		clickRow(tech.findViewById(R.id.chartTechSettingListView), 0);
		ChartParameterSettingActivity param = next(tech, ChartParameterSettingActivity.class, toParam);

		// Picks EMA and lowers its first period by 4 in the "Select Value" pickers.
		ListView list = param.findViewById(R.id.chartAreaList);
		ChartParameterListRowAdapter adapter = (ChartParameterListRowAdapter) list.getAdapter();
		int ema = 0;
		while (!adapter.getItem(ema).getTechName().equals("tech_name_ema")) ema++;
		View row = adapter.getView(ema, null, list);
		// Selects the row's radio button first; clicking the row itself then opens the value
		// dialog.
		row.findViewById(R.id.chartAreaRadioButton).performClick();
		row.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 4; i++) dialog.findViewById(R.id.number_picker_decrement).performClick();
		// Reads the period as it stands after four decrements.
		int period = Integer.parseInt(((TextView) dialog.findViewById(R.id.number_picker_text)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idleUntil(() -> !dialog.isShowing(), 5000);
		back(param, tech, toParam[0]);
		back(tech, multi, toTech[0]);
		// The multi-chart screen is finished directly, and no result is forwarded to the tab.
		multi.findViewById(R.id.btn_back).performClick();
		assertTrue(multi.isFinishing());
		// Resuming the tab is what lets it redraw with the new setting.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(tab);

		assertEmaDrawn(tab, period);
		assertEmaDrawn(openChart(), period); // the next start (a new login) keeps the choice
	}

	/** data_name_ema_1 is the EMA of the drawn closes over the period: an SMA first, then k = 2 / (n + 1). */
	private static void assertEmaDrawn(TabScreenActivity tab, int period) {
		AppDriver.idleUntil(() -> price(tab) != null && price(tab).getData("data_name_ema_1") != null, 20000);
		DataValue close = price(tab).getData("close"), ema = price(tab).getData("data_name_ema_1");
		assertEquals(close.size(), ema.size());
		// For example, a period of 3 gives k = 2 / 4 = 0.5.
		double k = 2.0 / (period + 1), e = 0;
		for (int i = 0; i < close.size(); i++) {
			double c = close.numberAtIndex(i);
			// For i below the period, e accumulates a sum, which is divided into an SMA seed at i
			// = period − 1; after that, e moves by k times the gap to each close. With closes 1,
			// 2, 3, 4 and a period of 3, the expected values are NaN, NaN, 2, and then 2 + 0.5 ×
			// (4 − 2) = 3.
			e = i < period ? e + c : e + k * (c - e);
			if (i == period - 1) e /= period;
			// The first period − 1 values have no EMA yet and must be NaN.
			assertEquals("EMA at " + i, i < period - 1 ? Double.NaN : e, ema.numberAtIndex(i), 1e-9);
		}
	}
}
