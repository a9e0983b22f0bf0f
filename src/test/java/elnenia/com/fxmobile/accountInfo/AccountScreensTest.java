package elnenia.com.fxmobile.accountInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import elnenia.com.fxmobile.AppDriver;
import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.accountMargin.SyoukokinJokyoActivity;
import elnenia.com.fxmobile.accountInfo.marginList.ShohinActivity;
import elnenia.com.fxmobile.accountInfo.marketRate.SobaActivity;
import elnenia.com.fxmobile.accountInfo.marketRate.SobaSearchActivity;
import elnenia.com.fxmobile.accountInfo.nyusyukin.NyusyukinHistoryActivity;
import elnenia.com.fxmobile.accountInfo.nyusyukin.NyusyukinHistorySearchActivity;
import elnenia.com.fxmobile.accountInfo.swap.SwappointActivity;
import elnenia.com.fxmobile.base.TabScreenActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.SymbolSpinnerAdapter;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedRecordData;

/** The Reference tab's account screens, from login against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

	/** Logs in, taps the Reference tab's menu button and starts the screen it asks for. */
	private static <T extends Activity> ActivityController<T> open(int button, Class<T> type) {
		// Every screen test starts from a fresh login, so each test gets its own tab activity.
		TabScreenActivity tab = AppDriver.login("demo0001", "demopass1");
		tab.findViewById(R.id.reference).performClick();
		// The Reference tab builds its menu asynchronously, so the button may not exist until the
		// looper has run.
		AppDriver.idleUntil(() -> tab.findViewById(button) != null, 10000);
		tab.findViewById(button).performClick();
		// Pops the intent the click recorded; the class check fails the test if the button started
		// a different screen.
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so the screen begins its
		// first load here.
		ActivityController<T> ctl = Robolectric.buildActivity(type, next).setup();
		loaded(ctl.get());
		return ctl;
	}

	/**
	 * A screen counts as loaded once its progress bar is GONE; every screen passed in must have a
	 * view with id progress_bar.
	 */
	private static void loaded(Activity screen) {
		AppDriver.idleUntil(() -> screen.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 15000);
	}

	/** Opens the screen's search, lets the test fill it, hands its result back and resumes the screen. */
	private static <T extends Activity> void search(ActivityController<?> ctl, Class<T> type, Consumer<T> fill) {
		// The list screen is paused before the search activity starts, matching the order Android
		// uses when one activity covers another.
		Activity screen = ctl.get();
		screen.findViewById(R.id.btn_search).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		ctl.pause();
		T search = AppDriver.start(type, intent);
		fill.accept(search);
		// The fill callback must end by tapping search; a search screen that refuses its input
		// stays open and fails here.
		assertTrue(search.isFinishing());
		// Delivers the search screen's result code and intent to the list screen as its activity
		// result, before resume triggers the reload.
		shadowOf(screen).receiveResult(intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		ctl.resume();
		loaded(screen);
	}


	private static LocalDate date(String ymd) {
		// Only the first eight characters are parsed as yyyyMMdd, so a value carrying extra time
		// digits still yields its day.
		return LocalDate.parse(ymd.substring(0, 8), BASIC_ISO_DATE);
	}

	/** Sends a request through the app's own client agent. */
	private static ClientAgentMessage send(String type, Object... kv) throws Exception {
		ClientAgentMessage reply = AppDriver.request(type, kv);
		// Any errorInfoList in the reply header fails the test, so every value the tests compare
		// with comes from a successful call.
		assertEquals(null, reply.getHeader().getFieldValue("errorInfoList"));
		return reply;
	}

	@SuppressWarnings("unchecked")
	private static List<RecordData> list(ClientAgentMessage m, String name) {
		// Unchecked cast: the field is assumed to hold a list of records, and a mismatch would
		// surface only when an element is used.
		return (List<RecordData>) m.getFieldValue(name);
	}

	private static String f(Object m, String name) {
		// Reads a field from either a single record or a whole reply, cast to String; a non-String
		// value throws ClassCastException.
		return (String) (m instanceof RecordData ? ((RecordData) m).getFieldValue(name) : ((ClientAgentMessage) m).getFieldValue(name));
	}

	private static String frontDate() throws Exception {
		return f(send("util/GetCurrentFrontDate"), "currentFrontDate");
	}

	private static String shown(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<RecordData> positions() throws Exception {
		// One page of up to 1000 USD/JPY positions, enough to hold everything the tests open.
		return list(send("reference/GetOpenContractList", "pageSize", "1000", "pageNo", "0", "productId", "SPOT_USD/JPY"), "openContractList");
	}

	/** Buys 10,000 USD/JPY at market and returns the new position. */
	private static RecordData openPosition() throws Exception {
		// The new position is found by set difference on contract ids taken before and after the
		// order, so positions that already existed do not matter.
		Set<String> before = new HashSet<>();
		for (RecordData p : positions()) before.add(f(p, "cContractId"));
		send("order/neworder/NewOrderSingle", "productId", "SPOT_USD/JPY", "orderType", "2", "buySellType", "3",
				"orderAmount", "10000", "expirationType", "2");
		for (RecordData p : positions()) if (!before.contains(f(p, "cContractId"))) return p;
		throw new AssertionError("no new position");
	}

	private static void closePosition(RecordData p) throws Exception {
		// The close request carries one contract entry with its id, sub number parsed to an int,
		// and version, as returned by the position list.
		RecordData c = new MappedRecordData();
		c.setFieldValue("contractId", f(p, "cContractId"));
		c.setFieldValue("contractIdSubNo", Integer.parseInt(f(p, "cSubNo")));
		c.setFieldValue("version", f(p, "version"));
		send("order/close/CloseOrderSingle", "productId", "SPOT_USD/JPY", "orderType", "2", "buySellType", "1",
				"expirationType", "2", "contractList", new ArrayList<>(List.of(c)));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View row(ListView list, int i) {
		// Passing null as the convert view builds a fresh row view, so rows are readable even when
		// they are not on screen.
		return list.getAdapter().getView(i, null, list);
	}

	/** The first row whose view shows this text, or -1. */
	private static int find(ListView list, int id, String shown) {
		// Callers pass the result straight to row(), so a missing entry fails there instead of
		// returning a wrong row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) if (text(row(list, i), id).equals(shown)) return i;
		return -1;
	}

	private static BigDecimal number(String shown) {
		// Strips grouping commas and the percent sign, e.g. "1,234.50%" becomes 1234.50.
		return new BigDecimal(shown.replace(",", "").replace("%", ""));
	}

	private static String slashed(String ymd) {
		// Turns yyyyMMdd into yyyy/MM/dd, the form the screens display.
		return ymd.substring(0, 4) + "/" + ymd.substring(4, 6) + "/" + ymd.substring(6, 8);
	}

	@Test
	public void marginStatusShowsThePositionJustOpened() throws Exception {
		SyoukokinJokyoActivity screen = open(R.id.syokokin_jokyo, SyoukokinJokyoActivity.class).get();
		ListView list = screen.findViewById(R.id.kouza_list);
		// Reads row i's value column as a number, for rows whose value is a plain amount or
		// percentage.
		IntFunction<BigDecimal> value = i -> number(text(row(list, i), R.id.item_value));
		// Row 4 is identified by its label before its value is used, so a change in row order
		// fails here rather than comparing the wrong amount.
		assertEquals(screen.getString(R.string.position_required_margin), text(row(list, 4), R.id.item_name));
		BigDecimal before = value.apply(4);
		RecordData p = openPosition();
		try {
			screen.findViewById(R.id.button_update).performClick();
			loaded(screen);
			// 10,000 USD/JPY at the 25x course adds amount x price / 25 (prices tick meanwhile).
			BigDecimal added = value.apply(4).subtract(before), expected = new BigDecimal(f(p, "executionPrice")).movePointRight(2).multiply(BigDecimal.valueOf(4));
			// Tolerance is a thousandth of the expected amount (60 for 60000), to cover the ticks.
			assertTrue(added + " vs " + expected, added.subtract(expected).abs().compareTo(expected.movePointLeft(3)) < 0);
			// The maintenance ratio: effective margin / position margin, in percent with two decimals.
			String ratio = text(row(list, 0), R.id.item_value);
			assertTrue(ratio, ratio.matches("[0-9,]+\\.[0-9]{2}%"));
			// Worked example: effective margin 300000 and position margin 60000 give 30000000 /
			// 60000 = 500.00 (%), rounded half up to two places.
			BigDecimal computed = value.apply(2).movePointRight(2).divide(value.apply(4), 2, RoundingMode.HALF_UP);
			// A gap of up to 0.02 is allowed because the displayed ratio is computed from
			// unrounded amounts.
			assertTrue(ratio + " vs " + computed, number(ratio).subtract(computed).abs().compareTo(new BigDecimal("0.02")) <= 0);
			// Negative amounts are red, the others white.
			for (int i = 1; i < list.getAdapter().getCount(); i++) {
				int color = ((TextView) row(list, i).findViewById(R.id.item_value)).getCurrentTextColor();
				// Starts at row 1 because row 0 is the ratio, which is not checked for colour; the
				// row's label is the assertion message.
				assertEquals(text(row(list, i), R.id.item_name), value.apply(i).signum() < 0 ? Color.RED : Color.WHITE, color);
			}
		} finally {
			// Closing in finally keeps the opened position from leaking into other tests even when
			// an assertion fails.
			closePosition(p);
		}
	}

	@Test
	public void marketRatesShowTheRowOfTheChosenDateAndPair() throws Exception {
		ActivityController<SobaActivity> ctl = open(R.id.soba, SobaActivity.class);
		SobaActivity screen = ctl.get();
		// The screen opens on the current front date, which the date label must show in slashed
		// form.
		String front = frontDate();
		assertEquals(slashed(front), shown(screen, R.id.date));
		String day = f(send("util/GetPreviousOrNextFrontDate", "frontDate", front, "days", "-1"), "previousOrNextFrontDate");
		search(ctl, SobaSearchActivity.class, s -> {
			Spinner spinner = s.findViewById(R.id.currency_spin);
			SymbolSpinnerAdapter adapter = (SymbolSpinnerAdapter) spinner.getAdapter();
			for (int i = 0; i < adapter.getCount(); i++)
				if ("EUR/USD".equals(adapter.getItems().get(i).getStrSymbol())) spinner.setSelection(i);
			// Idling lets the spinner's selection listener run before the date is picked.
			shadowOf(Looper.getMainLooper()).idle();
			AppDriver.pickDate(s, R.id.search_date, date(day));
			s.findViewById(R.id.search_button).performClick();
		});
		// After the search the header shows the picked day and pair.
		assertEquals(slashed(day), shown(screen, R.id.date));
		assertEquals("EUR/USD", shown(screen, R.id.shohin));
		// The same day as both bounds yields that day's single bar, taken as the first element.
		RecordData bar = list(send("market/GetDailyBarDataList", "pageSize", "1000", "pageNo", "0", "productId", "SPOT_EUR/USD",
				"fromYmdDate", day, "toYmdDate", day), "dailyBarDataList").get(0);
		ListView list = screen.findViewById(R.id.soba_list);
		// A single date and pair give exactly one row.
		assertEquals(1, list.getAdapter().getCount());
		View r = row(list, 0);
		assertEquals("EUR/USD", text(r, R.id.shohin));
		assertEquals(f(bar, "latestTradePrice"), text(r, R.id.yakujyo_kakaku));
		assertEquals(f(bar, "settlementPrice"), text(r, R.id.seisan_kakaku));
		// The screen groups digits with commas, so they are removed before comparing with the raw
		// value.
		assertEquals(f(bar, "tradeVolume"), text(r, R.id.trade_unit).replace(",", ""));
		// EUR/USD's swap point is negative: shown in red.
		assertEquals(f(bar, "swapPoint"), text(r, R.id.swap).replace(",", ""));
		assertEquals(Color.RED, ((TextView) r.findViewById(R.id.swap)).getCurrentTextColor());
	}

	@Test
	public void productMarginsAreTheAccountCourses() throws Exception {
		ShohinActivity screen = open(R.id.shohin, ShohinActivity.class).get();
		ListView list = screen.findViewById(R.id.shohin_list);
		// The account is on the 25x course, and its label is shown as is.
		assertEquals("レバレッジ25倍コース", shown(screen, R.id.leverage));
		View usdJpy = row(list, find(list, R.id.shohin, "USD/JPY"));
		// Trade unit and price quote are fixed per pair: USD/JPY trades in 10,000 USD and quotes
		// to 0.001 JPY.
		assertEquals("10,000 USD", text(usdJpy, R.id.trade_unit));
		assertEquals("0.001 JPY", text(usdJpy, R.id.price_quote));
		// The margin master is read for the current front date, the day the screen is expected to
		// show.
		List<RecordData> margins = list(send("market/GetFxCMarginProductMasterList", "searchYmdDate", frontDate()), "marginProductMasterList");
		for (RecordData m : margins) {
			// Every pair in the master list must have a row; find returns -1 when one is missing,
			// and row() then fails.
			BigDecimal shown = number(text(row(list, find(list, R.id.shohin, f(m, "currencyPair"))), R.id.margin_transaction));
			// The first course column is compared, with a tolerance of one percent of it (600 for
			// 60000).
			BigDecimal course = new BigDecimal(f(m, "requiredMarginAmount(1)"));
			// Prices tick between the two requests; the other courses ask 2.5 and 25 times as much.
			assertTrue(f(m, "currencyPair") + " " + shown, shown.subtract(course).abs().compareTo(course.movePointLeft(2)) < 0);
		}
	}

	@Test
	public void swapCalendarShowsTheMonthAndTheNext() throws Exception {
		SwappointActivity screen = open(R.id.swap, SwappointActivity.class).get();
		ListView list = screen.findViewById(R.id.swap_list);
		String front = frontDate();
		TextView label = screen.findViewById(R.id.btn_target_month);
		// The month button is labelled with year and month numbers, month without a leading zero.
		assertEquals(date(front).getYear() + "年" + date(front).getMonthValue() + "月", label.getText().toString());
		checkMonth(list, front, front);

		// The first day of the following month, so the month switch works from any front date.
		LocalDate next = date(front).withDayOfMonth(1).plusMonths(1);
		label.performClick();
		// DatePicker months count from 0, hence getMonthValue() - 1 below.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(dialog).getView()).updateDate(next.getYear(), next.getMonthValue() - 1, 1);
		// Choosing the month uses the dialog's negative button; the wait below only ends once the
		// label has changed to the picked month.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppDriver.idleUntil(() -> label.getText().toString().equals(next.getYear() + "年" + next.getMonthValue() + "月"), 5000);
		loaded(screen);
		// The front date is still passed, so no row in the next month should be highlighted.
		checkMonth(list, next.format(BASIC_ISO_DATE), front);
	}

	/** The rows are the stand-in's business days of the month of ym, the front date highlighted. */
	private static void checkMonth(ListView list, String ym, String front) throws Exception {
		// Only the first six characters of ym are used as year and month.
		List<RecordData> days = list(send("market/GetProdOpeCalendarListWithSwapAmount", "productId", "SPOT_USD/JPY",
				"targetYear", ym.substring(0, 4), "targetMonth", ym.substring(4, 6)), "prodOpeCalendarList");
		assertEquals(days.size(), list.getAdapter().getCount());
		for (int i = 0; i < days.size(); i++) {
			View r = row(list, i);
			String date = f(days.get(i), "basisYmdDate"), swap = f(days.get(i), "swapAmount");
			// The date cell starts with MM/dd followed by an opening parenthesis; what follows it
			// is not checked.
			assertTrue(text(r, R.id.trade_date), text(r, R.id.trade_date).startsWith(date.substring(4, 6) + "/" + date.substring(6) + "("));
			assertEquals(f(days.get(i), "swapDayCount"), text(r, R.id.days));
			// An empty swap amount is shown as a dash.
			assertEquals(swap.isEmpty() ? "-" : swap, text(r, R.id.swap).replace(",", ""));
			int bg = ((ColorDrawable) r.getBackground()).getColor();
			// The front date's row has the lighter background #33312c; all others use #1a1a1a.
			assertEquals(date, Color.parseColor(date.equals(front) ? "#33312c" : "#1a1a1a"), bg);
		}
	}

	@Test
	public void cashMovementsListARealisedProfitAndTheSearchFiltersIt() throws Exception {
		ActivityController<NyusyukinHistoryActivity> ctl = open(R.id.nyusyukin_history, NyusyukinHistoryActivity.class);
		NyusyukinHistoryActivity screen = ctl.get();
		ListView list = screen.findViewById(R.id.nyusyukin_list);
		// Opening and closing at once realises the spread (and any tick) as a trade P/L.
		RecordData pl = null;
		// Up to three round trips are tried, since one may not add a cash balance entry; pl then
		// stays null and the assertion below fails.
		for (int tries = 0; pl == null && tries < 3; tries++) {
			Object[] all = {"pageSize", "1000", "pageNo", "0", "currency", "JPY"};
			int before = list(send("asset/GetCashBalanceInfoList", all), "cashBalanceInfoList").size();
			closePosition(openPosition());
			List<RecordData> after = list(send("asset/GetCashBalanceInfoList", all), "cashBalanceInfoList");
			// The first entry is taken as the new one, so this relies on the list putting the
			// newest first.
			if (after.size() > before) pl = after.get(0);
		}
		assertNotNull(pl);
		assertEquals("4", f(pl, "cashflowType"));
		String at = f(pl, "eventDatetime"), day = f(pl, "valueYmdDate");
		// Rebuilds the list's time text: slashed date, then characters 8–10 and 10–12 and the rest
		// joined by colons, so 14 digits give yyyy/MM/dd HH:mm:ss.
		String shownAt = slashed(at) + " " + at.substring(8, 10) + ":" + at.substring(10, 12) + ":" + at.substring(12);

		// A from date after the to date is refused; the trade P/L subject on its (trade) date lists it.
		search(ctl, NyusyukinHistorySearchActivity.class, s -> {
			// A from date one day after the to date must be refused with the incorrect_target_date
			// dialog, leaving the search screen open.
			AppDriver.pickDate(s, R.id.btn_from_date, date(day).plusDays(1));
			AppDriver.pickDate(s, R.id.btn_to_date, date(day));
			s.findViewById(R.id.btn_search).performClick();
			assertEquals(FXCommonUtil.getShowMessage(s, "incorrect_target_date"),
					AppDriver.dialogMessage());
			assertFalse(s.isFinishing());
			// Moving the from date back to the to date makes the range valid again, limited to the
			// trade's value date.
			AppDriver.pickDate(s, R.id.btn_from_date, date(day));
			((Spinner) s.findViewById(R.id.subject_spinner)).setSelection(3);
			s.findViewById(R.id.btn_search).performClick();
		});
		// The trade P/L row is located by its displayed time; a missing row gives -1 and row()
		// fails.
		View r = row(list, find(list, R.id.nyusyukin_date, shownAt));
		assertEquals("取引損益", text(r, R.id.subject));
		// The direction label follows isPaymentSide: "1" shows 出金, anything else 入金.
		assertEquals("1".equals(f(pl, "isPaymentSide")) ? "出金" : "入金", text(r, R.id.nyukin_syukin_type));
		// The amount is shown unsigned and with commas, so both sides are normalised before
		// comparing.
		assertEquals(f(pl, "cashflowAmount").replace("-", ""), text(r, R.id.nyukin_syukin_gaku).replace(",", ""));

		// The swap subject leaves it out.
		search(ctl, NyusyukinHistorySearchActivity.class, s -> {
			((Spinner) s.findViewById(R.id.subject_spinner)).setSelection(4);
			s.findViewById(R.id.btn_search).performClick();
		});
		// With the other subject chosen, no row shows the trade's time.
		assertEquals(-1, find(list, R.id.nyusyukin_date, shownAt));
	}
}
