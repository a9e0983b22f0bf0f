/*
 * Logs in through AppDriver, opens TabScreenActivity with the intent that login returns, and
 * drives the rate list through its display sizes, the swap view, the currency setting and row
 * taps. The helpers always read the first visible row by id. shownAndPushed polls
 * AppDriver.idleUntil until that row has the expected view type and a value, then until a later
 * value differs, so each size is checked against live price pushes. login() must run first in
 * every test, because it sets controller, which later steps use to pause, stop or restart the tab
 * screen.
 */
package elnenia.com.fxmobile.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import elnenia.com.fxmobile.AppDriver;
import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.base.TabScreenActivity;
import elnenia.com.fxmobile.util.SymbolSpinnerEntity;

@RunWith(RobolectricTestRunner.class)
public class RateTabTest {
	private ActivityController<TabScreenActivity> controller;

	private TabScreenActivity login() {
		// The intent from pressLogin is the one the login screen would start next; setup() takes
		// the tab screen through create, start and resume.
		Intent next = AppDriver.pressLogin(AppDriver.launch(), "demo0001", "demopass1");
		controller = Robolectric.buildActivity(TabScreenActivity.class, next).setup();
		return controller.get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ListView list(TabScreenActivity tab) {
		return tab.findViewById(R.id.rate_main);
	}

	/** The first row's bid as shown, its last digit apart ("0" hidden while empty). */
	private static Supplier<String> bid(ListView list, int front, int back, int last) {
		// Row 0 is looked up again on every get, because switching the display size replaces the
		// row views. For example "149." + "98" + "6" gives "149.986", which BigDecimal can parse.
		return () -> text(list.getChildAt(0), front) + text(list.getChildAt(0), back) + text(list.getChildAt(0), last);
	}

	/** Waits until the first row is of this type and the value is shown, then until a push changes it. */
	private static void shownAndPushed(ListView list, Class<?> rowType, Supplier<String> value) {
		// A value of one character or less counts as not shown yet.
		AppDriver.idleUntil(() -> rowType.isInstance(list.getChildAt(0)) && value.get().length() > 1, 10000);
		// before is taken only after the value is shown, so the next wait passes only on a push
		// that arrives later (within 15 s).
		String before = value.get();
		AppDriver.idleUntil(() -> !value.get().equals(before), 15000);
	}

	private static List<String> pairs(ListView list) {
		List<String> pairs = new ArrayList<>();
		// Reads adapter items rather than child views, so pairs scrolled off screen are counted
		// too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			pairs.add(((ItemBeanRate) list.getAdapter().getItem(i)).getCurrency());
		}
		return pairs;
	}

	@Test
	public void pricesInEachDisplaySizeAreChangedByPushes() {
		TabScreenActivity tab = login();
		ListView list = list(tab);
		assertEquals(25, list.getAdapter().getCount());
		Supplier<String> bid = bid(list, R.id.label_bpricefr_l, R.id.label_bpricebk_l, R.id.label_bpricebk_l_last);
		// This repeats the first wait of shownAndPushed, so that before holds a real price to
		// compare with after the push.
		AppDriver.idleUntil(() -> list.getChildAt(0) instanceof RateViewLargeListItemView && bid.get().length() > 1, 10000);
		BigDecimal before = new BigDecimal(bid.get());
		shownAndPushed(list, RateViewLargeListItemView.class, bid);
		View row = list.getChildAt(0);
		assertEquals("USD/JPY", text(row, R.id.label_currecypair_l));
		// The expected arrow follows the direction of the bid. A higher new bid gives arrow_up and
		// anything else gives arrow_down; they cannot be equal here, because shownAndPushed waited
		// for a change.
		int mark = new BigDecimal(bid.get()).compareTo(before) > 0 ? R.drawable.arrow_up : R.drawable.arrow_down;
		assertEquals(mark, shadowOf(((ImageView) row.findViewById(R.id.arrow_bid_l)).getDrawable()).getCreatedFromResId());
		// JPY pairs show the last digit apart: 149.|98|6
		assertTrue(text(row, R.id.label_bpricefr_l).matches("\\d{3}\\."));
		// The ask's middle part must also be exactly two digits.
		assertTrue(text(row, R.id.label_apricebk_l).matches("\\d\\d"));
		BigDecimal change = new BigDecimal(text(row, R.id.label_currecydata2_l));
		// The sign of the change figure picks the marker: -0.25 gives "▼", 0.25 gives "▲", and 0
		// gives an empty text.
		assertEquals(change.signum() < 0 ? "▼" : change.signum() > 0 ? "▲" : "", text(row, R.id.label_currecydata1_l));

		tab.findViewById(R.id.button_4view).performClick();
		shownAndPushed(list, RateViewMiddListItemView.class, bid(list, R.id.label_bpricefr_m, R.id.label_bpricebk_m, R.id.label_bpricebk_m_last));
		row = list.getChildAt(0);
		// In the middle size, the day's high must be at least the low.
		assertTrue(new BigDecimal(text(row, R.id.label_ratehigh_m)).compareTo(new BigDecimal(text(row, R.id.label_ratelow_m))) >= 0);

		tab.findViewById(R.id.button_6view).performClick();
		shownAndPushed(list, RateViewSmallListItemView.class, bid(list, R.id.label_bpricefr_s, R.id.label_bpricebk_s, R.id.label_bpricebk_s_last));

		tab.findViewById(R.id.button_HL).performClick();
		// The high/low row has no bid labels, so the change figure is watched for the push
		// instead.
		shownAndPushed(list, RateViewHiLowListItemView.class, () -> text(list.getChildAt(0), R.id.label_currecydata2_hl));
		row = list.getChildAt(0);
		assertTrue(text(row, R.id.label_highfr_hl).matches("\\d{3}\\."));
		assertTrue(text(row, R.id.label_lowbk_hl).matches("\\d\\d"));
	}

	@Test
	public void swapViewShowsThePreviousDaysSwapAndLeavingItResumesThePrices() {
		TabScreenActivity tab = login();
		ListView list = list(tab);
		tab.findViewById(R.id.button_swapview).performClick();
		View progress = tab.findViewById(R.id.progress_layout);
		// The progress layout turning GONE marks the end of loading; only then are the swap texts
		// checked.
		AppDriver.idleUntil(() -> progress.getVisibility() == View.GONE
				&& list.getChildAt(0) instanceof RateViewSwapListItemView && text(list.getChildAt(0), R.id.label_buySwap).length() > 0, 15000);
		View row = list.getChildAt(0);
		assertEquals("USD/JPY", text(row, R.id.label_currecypair_swap));
		// The stand-in pays 230 yen a day for USD/JPY; a sell position pays what a buy gets.
		BigDecimal buy = new BigDecimal(text(row, R.id.label_buySwap).replace(",", ""));
		assertTrue(buy.toString(), buy.signum() > 0 && buy.remainder(new BigDecimal(230)).signum() == 0);
		assertEquals(buy.negate(), new BigDecimal(text(row, R.id.label_sellSwap).replace(",", "")));
		// Read from the adapter item, so EUR/USD need not be on screen.
		ItemBeanRate eurUsd = (ItemBeanRate) list.getAdapter().getItem(pairs(list).indexOf("EUR/USD"));
		assertTrue(eurUsd.getSwapBid().startsWith("-") && !eurUsd.getSwapAsk().startsWith("-"));

		// The next start opens in the swap view again, and leaving it brings the streamed prices back.
		controller.pause().stop().destroy();
		// The original intent is reused, so only what the first run saved can bring the swap view
		// back.
		TabScreenActivity again = AppDriver.start(TabScreenActivity.class, tab.getIntent());
		ListView list2 = list(again);
		AppDriver.idleUntil(() -> list2.getChildAt(0) instanceof RateViewSwapListItemView
				&& text(list2.getChildAt(0), R.id.label_buySwap).equals(text(row, R.id.label_buySwap)), 15000);
		again.findViewById(R.id.button_2view).performClick();
		shownAndPushed(list2, RateViewLargeListItemView.class, bid(list2, R.id.label_bpricefr_l, R.id.label_bpricebk_l, R.id.label_bpricebk_l_last));
	}

	@Test
	public void currencySettingHidesAndMovesPairsAlsoOnTheNextStart() {
		TabScreenActivity tab = login();
		tab.findViewById(R.id.rate_option).performClick();
		// The intent that the option button tried to start is taken from the shadow and started by
		// hand.
		Intent it = shadowOf(tab).getNextStartedActivity();
		controller.pause().stop();
		CurrencySettingActivity setting = AppDriver.start(CurrencySettingActivity.class, it);
		ListView rows = setting.findViewById(android.R.id.list);
		assertEquals("USD/JPY", text(rows.getAdapter().getView(0, null, rows), R.id.contryName));
		// Tapping the USD/JPY row hides that pair; drop(2, 0) then moves the row at position 2 to
		// the top. The assertions below expect GBP/JPY first and EUR/JPY second.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		setting.drop(2, 0);
		setting.findViewById(R.id.rate_save).performClick();
		// Saving must finish the setting screen.
		assertTrue(setting.isFinishing());
		// Bringing the tab screen back to the front should make the rate list load the saved
		// setting.
		controller.restart().resume();

		ListView list = list(tab);
		List<String> pairs = pairs(list);
		assertEquals("GBP/JPY", pairs.get(0));
		assertEquals("EUR/JPY", pairs.get(1));
		assertFalse(pairs.contains("USD/JPY"));
		AppDriver.idleUntil(() -> text(list.getChildAt(0), R.id.label_bpricebk_l).length() > 0, 10000);
		assertEquals("GBP/JPY", text(list.getChildAt(0), R.id.label_currecypair_l));

		TabScreenActivity again = AppDriver.start(TabScreenActivity.class, tab.getIntent());
		// A fresh start from the same intent must give the same pair order, so the setting was
		// stored rather than held in memory.
		assertEquals(pairs, pairs(list(again)));
	}

	@Test
	public void rowTapOpensTheChartOrTheOrderFormWithThatPair() {
		TabScreenActivity tab = login();
		ListView list = list(tab);
		AppDriver.idleUntil(() -> list.getChildCount() > 0, 10000);
		// Position 1 is the second pair, EUR/JPY. By default a tap opens the chart on tab 1 with
		// that pair selected.
		list.performItemClick(list.getChildAt(0), 1, 1);
		AppDriver.idleUntil(() -> tab.getCurrentTab() == 1 && tab.findViewById(R.id.currency_pair_spinner) != null, 10000);
		Spinner chartPair = tab.findViewById(R.id.currency_pair_spinner);
		assertEquals("EUR/JPY", ((SymbolSpinnerEntity) chartPair.getSelectedItem()).getStrSymbol());

		// With this preference saved as "01", a row tap opens the order form on tab 2 instead of
		// the chart. The order kind is then expected at position 0.
		tab.getSharedPreferences("global_save_parameter_key", Context.MODE_PRIVATE).edit()
				.putString("chumon_hosiki_rate", "01").commit();
		// Returns to the rate tab before the next tap.
		tab.findViewById(R.id.rate).performClick();
		list.performItemClick(list.getChildAt(0), 2, 2);
		AppDriver.idleUntil(() -> tab.getCurrentTab() == 2 && tab.findViewById(R.id.currey_spin) != null, 10000);
		Spinner orderPair = tab.findViewById(R.id.currey_spin);
		assertEquals("GBP/JPY", ((SymbolSpinnerEntity) orderPair.getSelectedItem()).getStrSymbol());
		assertEquals(0, ((Spinner) tab.findViewById(R.id.orderkind_spin)).getSelectedItemPosition());

		// Once the trade tab exists, a tap hands the pair to it again.
		tab.findViewById(R.id.rate).performClick();
		list.performItemClick(list.getChildAt(0), 3, 3);
		AppDriver.idleUntil(() -> tab.getCurrentTab() == 2, 10000);
		// The spinner found earlier is checked again, so the order form that already exists must
		// update its selection instead of being rebuilt.
		assertEquals("AUD/JPY", ((SymbolSpinnerEntity) orderPair.getSelectedItem()).getStrSymbol());
	}
}
