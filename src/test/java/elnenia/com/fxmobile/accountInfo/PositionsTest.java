package elnenia.com.fxmobile.accountInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import elnenia.com.fxmobile.AppDriver;
import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.executionList.YakujoDetailActivity;
import elnenia.com.fxmobile.accountInfo.executionList.YakujoHistoryActivity;
import elnenia.com.fxmobile.accountInfo.executionList.YakujoHistorySearchActivity;
import elnenia.com.fxmobile.accountInfo.executionList.YakujoInfo;
import elnenia.com.fxmobile.accountInfo.positionList.PositionInfo;
import elnenia.com.fxmobile.accountInfo.positionList.PositionListActivity;
import elnenia.com.fxmobile.accountInfo.positionList.TategyokuSeiriActivity;
import elnenia.com.fxmobile.base.TabScreenActivity;
import elnenia.com.fxmobile.common.ItemsForCalcHyokaSoneki;
import elnenia.com.fxmobile.common.ProductsInfo;
import elnenia.com.fxmobile.order.create.OrderInputActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.util.SymbolSpinnerEntity;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;

/** Positions (list, settle, settle all, netting) and the execution history, from login against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PositionsTest {
	/**
	 * The tab screen of the current login; fromReference and next() read the activities it starts.
	 */
	private TabScreenActivity tab;

	@Before
	public void logIn() {
		// Runs before every test, so each test starts on a freshly logged-in tab screen.
		tab = AppDriver.login("demo0001", "demopass1");
	}

	private static ClientAgentMessage call(String type, String... kv) throws Exception {
		// The cast passes the pairs as the varargs array itself rather than as one element.
		return AppDriver.request(type, (Object[]) kv);
	}

	@SuppressWarnings("unchecked")
	private static List<RecordData> rows(String type, String list, String... filter) throws Exception {
		// The paging pair comes first and the filter pairs are appended, so filter holds key/value
		// pairs in order.
		List<String> kv = new ArrayList<>(List.of("pageSize", "1000", "pageNo", "0"));
		kv.addAll(List.of(filter));
		return (List<RecordData>) call(type, kv.toArray(new String[0])).getFieldValue(list);
	}

	private static List<RecordData> executions(String... filter) throws Exception {
		return rows("reference/GetExecutionList", "executionList", filter);
	}

	private static Map<String, RecordData> positions() throws Exception {
		// Keyed by contract id; toMap throws IllegalStateException if two records share an id.
		return rows("reference/GetOpenContractList", "openContractList").stream()
				.collect(Collectors.toMap(r -> (String) r.getFieldValue("cContractId"), r -> r));
	}

	/** Opens a position with a market order as the order screen sends it; returns its id. */
	private static String open(String pair, String side, int lots) throws Exception {
		Map<String, RecordData> before = positions();
		call("order/neworder/NewOrderSingle", "productId", FXCommonUtil.getRequestProductId(pair), "orderType", "2",
				"buySellType", side, "orderAmount", String.valueOf(lots * 10000));
		List<String> added = new ArrayList<>(positions().keySet());
		added.removeAll(before.keySet());
		// Exactly one new position is expected, which fails if the order was split or refused.
		assertEquals(1, added.size());
		return added.get(0);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The next activity of this class started from here; others are dropped. */
	private static Intent next(Activity from, Class<?> type) {
		// Intents for other classes are popped and discarded while waiting, so an earlier
		// unrelated start cannot hide the one asked for.
		AppDriver.idleUntil(() -> {
			Intent i = shadowOf(from).peekNextStartedActivity();
			if (i != null && !i.getComponent().getClassName().equals(type.getName())) {
				shadowOf(from).getNextStartedActivity();
				return false;
			}
			return i != null;
		}, 10000);
		// Pops the matching intent that the wait has left at the head of the queue.
		return shadowOf(from).getNextStartedActivity();
	}

	private Intent fromReference(int button, Class<?> type) {
		tab.findViewById(R.id.reference).performClick();
		AppDriver.idleUntil(() -> tab.findViewById(button) != null, 10000);
		tab.findViewById(button).performClick();
		return next(tab, type);
	}

	private PositionListActivity positionList() {
		// Opens the position list from the Reference tab and waits until its first load is done.
		return loaded(AppDriver.start(PositionListActivity.class, fromReference(R.id.position_list, PositionListActivity.class)));
	}

	private static PositionListActivity loaded(PositionListActivity list) {
		AppDriver.idleUntil(() -> list.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 15000);
		return list;
	}

	/**
	 * Unchecked cast of each adapter item to the predicate's type; a wrong type throws
	 * ClassCastException when the predicate reads it.
	 */
	private static <T> int indexOf(ListView rows, Predicate<T> p) {
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			@SuppressWarnings("unchecked")
			T item = (T) rows.getAdapter().getItem(i);
			if (p.test(item)) {
				return i;
			}
		}
		return -1;
	}

	private static View row(Activity a, int list, int i) {
		ListView rows = a.findViewById(list);
		return rows.getAdapter().getView(i, null, rows);
	}

	private static View rowOf(PositionListActivity list, String id) {
		ListView rows = list.findViewById(R.id.position_list);
		// An id not in the list gives index -1, and getView fails instead of returning another
		// row.
		return row(list, R.id.position_list, indexOf(rows, (PositionInfo p) -> id.equals(p.getYakujoSeritsuNo())));
	}

	/** Taps a number-pad field on a row and types the value on the pad. */
	private static void pad(Activity a, int list, int i, int field, String value) {
		// The click opens the number pad for that field, and AppDriver.pad types the value into
		// it.
		row(a, list, i).findViewById(field).performClick();
		AppDriver.pad(a, value);
	}

	private static void choose(Activity a, int spinner, String label) {
		Spinner sp = a.findViewById(spinner);
		for (int i = 0; i < sp.getAdapter().getCount(); i++) {
			Object item = sp.getAdapter().getItem(i);
			// Symbol spinners are matched by their symbol text and other spinners by item
			// equality; if several match, the last one stays selected.
			if (label.equals(item instanceof SymbolSpinnerEntity ? ((SymbolSpinnerEntity) item).getStrSymbol() : item)) {
				sp.setSelection(i);
			}
		}
		// Idling delivers the selection callbacks before the next step reads the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void profitAndLossFollowsTheStreamedPrice() throws Exception {
		// Buys 2 lots of USD/JPY, so the position is 20000 units.
		String id = open("USD/JPY", "3", 2);
		PositionListActivity list = positionList();
		String firstRate = text(rowOf(list, id), R.id.rate);
		// Waiting for the rate to change shows that the row updates from streamed prices, not only
		// from the first load.
		AppDriver.idleUntil(() -> !text(rowOf(list, id), R.id.rate).equals(firstRate), 15000);
		View v = rowOf(list, id);
		// Worked example: rate 150.123 minus fill 150.100 is 0.023, times 20000 is 460, rounded
		// half up to whole yen.
		BigDecimal pl = new BigDecimal(text(v, R.id.rate)).subtract(new BigDecimal(text(v, R.id.yakujoKakaku)))
				.multiply(new BigDecimal(20000)).setScale(0, RoundingMode.HALF_UP);
		assertEquals(FXCommonUtil.getIntegerDisplayString(pl.toPlainString()), text(v, R.id.hyokaSoneki));

		// A cross pair whose yen pair has only a trade price is converted at that whole price.
		PositionInfo cross = new PositionInfo();
		cross.setShohinCd("EUR/USD");
		cross.setBaibaiKbn(FXConstCommon.BaibaiKbnEnum.BUY);
		cross.setPositionNum("1");
		cross.setYakujoKakakuKin("1.08000");
		ItemsForCalcHyokaSoneki eur = new ItemsForCalcHyokaSoneki(), usd = new ItemsForCalcHyokaSoneki();
		eur.setBuySairyoKehai("1.09000");
		usd.setTradePrice("150.000");
		FXCommonUtil.calcHyokaSoneki(cross, Map.of("EUR/USD", eur, "USD/JPY", usd), false);
		BigDecimal unit = ProductsInfo.getInstance().getTradeUnit("EUR/USD");
		// Trace: (1.09000 − 1.08000) × 150 = 1.5 yen per unit, times the pair's trade unit,
		// rounded to whole yen.
		assertEquals(new BigDecimal("1.5").multiply(unit).setScale(0, RoundingMode.HALF_UP).toPlainString(), cross.getHyokaSonekiKin());
	}

	private static OrderInputActivity settleForm(PositionListActivity list, String id) {
		rowOf(list, id).performClick();
		// Tapping a row opens the order input screen for that position; the test waits for its
		// progress layout to disappear.
		OrderInputActivity form = AppDriver.start(OrderInputActivity.class, next(list, OrderInputActivity.class));
		AppDriver.idleUntil(() -> form.findViewById(R.id.progress_layout).getVisibility() == View.GONE, 15000);
		return form;
	}

	@Test
	public void settlingPartOfAChosenPositionLeavesTheRestOpen() throws Exception {
		// Two lots are opened so that settling one leaves a remainder.
		String id = open("EUR/JPY", "3", 2);
		String price = (String) positions().get(id).getFieldValue("executionPrice");
		PositionListActivity list = positionList();
		OrderInputActivity form = settleForm(list, id);
		// Enters 1 lot to settle on the form's only position row.
		pad(form, R.id.input_positon_list, 0, R.id.kessai_num, "1");
		form.findViewById(R.id.order_button).performClick();
		// The order button leads to a confirmation, and btn_execute sends the order.
		form.findViewById(R.id.btn_execute).performClick();
		AppDriver.idleUntil(() -> form.findViewById(R.id.order_completed_buttons).getVisibility() == View.VISIBLE, 15000);

		// 20000 opened minus 10000 settled leaves 10000 unsettled.
		assertEquals("10000", positions().get(id).getFieldValue("noSettledAmount"));
		// The close execution is matched by the opening price as its contract price and an amount
		// of 10000.
		assertTrue(executions("productId", "SPOT_EUR/JPY", "isCloseOrder", "1").stream().anyMatch(
				e -> price.equals(e.getFieldValue("contractPrice")) && "10000".equals(e.getFieldValue("executionAmount"))));
		form.findViewById(R.id.btn_to_position_list).performClick();
		// The completion screen's button starts a new position list from the tab, which must now
		// show 1 lot.
		list = loaded(AppDriver.start(PositionListActivity.class, next(tab, PositionListActivity.class)));
		assertEquals("1", text(rowOf(list, id), R.id.positionNum));
	}

	@Test
	public void settleChecksRefuseMixedSidesAndMoreThanIsOpen() throws Exception {
		// A 2-lot buy and a 1-lot sell of the same pair, so choosing both mixes sides.
		String buy = open("GBP/JPY", "3", 2);
		String sell = open("GBP/JPY", "1", 1);
		PositionListActivity list = positionList();
		rowOf(list, buy).findViewById(R.id.select_layout).performClick();
		rowOf(list, sell).findViewById(R.id.select_layout).performClick();
		list.findViewById(R.id.kessai).performClick();
		// Settling a selection that mixes buy and sell is refused with the plural_shohin_baibai
		// dialog.
		assertEquals(FXCommonUtil.getShowMessage(list, "plural_shohin_baibai"), AppDriver.dialogMessage());

		OrderInputActivity form = settleForm(list, buy);
		// Entering 3 lots on a 2-lot position is refused with over_can_kessai_num, and the field
		// keeps its previous value of 2.
		pad(form, R.id.input_positon_list, 0, R.id.kessai_num, "3");
		assertEquals(FXCommonUtil.getShowMessage(form, "over_can_kessai_num"), AppDriver.dialogMessage());
		assertEquals("2", text(row(form, R.id.input_positon_list, 0), R.id.kessai_num));
	}

	@Test
	public void settleAllClosesEveryPosition() throws Exception {
		// Ensures at least one position is open; held then also includes any positions left by
		// other tests.
		open("AUD/JPY", "1", 1);
		// keySet of a freshly built map, so it is a fixed snapshot of the ids held before
		// settling.
		Set<String> held = positions().keySet();
		int closes = executions("isCloseOrder", "1").size();
		PositionListActivity list = positionList();
		list.findViewById(R.id.all_kessai).performClick();
		assertEquals(list.getString(R.string.all_settlement_order), AppDriver.dialogMessage());
		// The first label (all_kessai) is the dialog's negative button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The all_kessai_uketuke dialog confirms the request was accepted; rows are checked only
		// after that.
		AppDriver.idleUntil(() -> list.getString(R.string.all_kessai_uketuke).equals(AppDriver.dialogMessage()), 15000);
		ListView rows = list.findViewById(R.id.position_list);
		// The list refreshes asynchronously, so the wait lasts until none of the held ids is
		// shown.
		AppDriver.idleUntil(() -> indexOf(rows, (PositionInfo p) -> held.contains(p.getYakujoSeritsuNo())) == -1, 15000);

		assertTrue(Collections.disjoint(held, positions().keySet()));
		// One close execution per held position: the count grows by exactly held.size().
		assertEquals(closes + held.size(), executions("isCloseOrder", "1").size());
		assertEquals(positions().size(), rows.getAdapter().getCount());
	}

	/**
	 * History counts as loaded once search is enabled again and the progress bar is gone.
	 */
	private static ListView loaded(YakujoHistoryActivity history) {
		AppDriver.idleUntil(() -> history.findViewById(R.id.btn_search).isEnabled()
				&& history.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 15000);
		return history.findViewById(R.id.yakujo_list);
	}

	@Test
	public void nettingMayNotPassTheNewPositionAndLeavesWhatTheStandInReports() throws Exception {
		// One buy and two sells of one lot each, all USD/JPY, so the selection can be netted.
		String buy = open("USD/JPY", "3", 1);
		String sell1 = open("USD/JPY", "1", 1);
		String sell2 = open("USD/JPY", "1", 1);
		PositionListActivity list = positionList();
		for (String id : new String[] {buy, sell1, sell2}) {
			rowOf(list, id).findViewById(R.id.select_layout).performClick();
		}
		list.findViewById(R.id.tategyoku_seiri).performClick();
		TategyokuSeiriActivity seiri = AppDriver.start(TategyokuSeiriActivity.class, next(list, TategyokuSeiriActivity.class));
		// Registering with the defaults the screen fills in is refused with
		// kessai_num_over_shinsei_num.
		seiri.findViewById(R.id.btn_touroku).performClick();
		assertEquals(FXCommonUtil.getShowMessage(seiri, "kessai_num_over_shinsei_num"), AppDriver.dialogMessage());

		int second = indexOf(seiri.findViewById(R.id.positon_list), (PositionInfo p) -> sell2.equals(p.getYakujoSeritsuNo()));
		// Entering 2 on the second sell is refused with over_can_shinsei_num.
		pad(seiri, R.id.positon_list, second, R.id.seiri_row_shinsei_num, "2");
		assertEquals(FXCommonUtil.getShowMessage(seiri, "over_can_shinsei_num"), AppDriver.dialogMessage());
		// Clearing that field leaves the buy netted against the first sell only.
		pad(seiri, R.id.positon_list, second, R.id.seiri_row_shinsei_num, "");
		seiri.findViewById(R.id.btn_touroku).performClick();
		AppDriver.idleUntil(() -> seiri.findViewById(R.id.layout_uketuke).getVisibility() == View.VISIBLE, 15000);

		Map<String, RecordData> left = positions();
		// The buy and the first sell are gone; the second sell keeps its full 10000.
		assertFalse(left.containsKey(buy) || left.containsKey(sell1));
		assertEquals("10000", left.get(sell2).getFieldValue("noSettledAmount"));

		seiri.findViewById(R.id.btn_to_yakujyo_history).performClick();
		YakujoHistoryActivity history = AppDriver.start(YakujoHistoryActivity.class, next(tab, YakujoHistoryActivity.class));
		ListView shown = loaded(history);
		// Counts executions whose specialExecutionType is "5"; the history must show the same
		// number of rows labelled position_seiri.
		long netted = executions().stream().filter(e -> "5".equals(e.getFieldValue("specialExecutionType"))).count();
		int rows = 0;
		for (int i = 0; i < shown.getAdapter().getCount(); i++) {
			rows += history.getString(R.string.position_seiri).equals(((YakujoInfo) shown.getAdapter().getItem(i)).getShikkoCnd()) ? 1 : 0;
		}
		// At least two, one for each side of the netted pair.
		assertTrue(netted >= 2);
		assertEquals(netted, rows);
	}


	@Test
	public void executionSearchFiltersByPairNewSettleAndSideAfterItsDateCheck() throws Exception {
		open("USD/JPY", "3", 1);
		open("EUR/JPY", "1", 1);
		ActivityController<YakujoHistoryActivity> screen = Robolectric.buildActivity(YakujoHistoryActivity.class,
				fromReference(R.id.yakujo_history, YakujoHistoryActivity.class)).setup();
		YakujoHistoryActivity history = screen.get();
		loaded(history);
		history.findViewById(R.id.btn_search).performClick();
		// The search is started for a result, so its intent is taken from the for-result queue and
		// reused when delivering the result.
		Intent asked = shadowOf(history).getNextStartedActivityForResult().intent;
		screen.pause();
		YakujoHistorySearchActivity search = AppDriver.start(YakujoHistorySearchActivity.class, asked);

		DateTimeFormatter shownDate = DateTimeFormatter.ofPattern("yyyy/MM/dd");
		// The default from date is kept so it can be restored after the refused search.
		String from = text(search, R.id.btn_from_date);
		LocalDate to = LocalDate.parse(text(search, R.id.btn_to_date), shownDate);
		// A from date one day after the to date must be refused, keeping the search screen open.
		AppDriver.pickDate(search, R.id.btn_from_date, to.plusDays(1));
		search.findViewById(R.id.search_button).performClick();
		assertEquals(FXCommonUtil.getShowMessage(search, "incorrect_target_date"), AppDriver.dialogMessage());
		assertFalse(search.isFinishing());

		AppDriver.pickDate(search, R.id.btn_from_date, LocalDate.parse(from, shownDate));
		choose(search, R.id.currency_spin, "USD/JPY");
		choose(search, R.id.new_kessai_spin, "新規");
		choose(search, R.id.baibai_spin, "買");
		search.findViewById(R.id.search_button).performClick();
		// Delivers the search result to the paused history screen; resume then reloads it with the
		// filters.
		shadowOf(history).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		screen.resume();
		ListView rows = loaded(history);

		int expected = executions("productId", "SPOT_USD/JPY", "isCloseOrder", "0", "buySellType", "3",
				"fromExecutionYmdDate", from.replace("/", ""), "toExecutionYmdDate", to.format(DateTimeFormatter.BASIC_ISO_DATE)).size();
		// The USD/JPY buy opened above guarantees at least one matching execution.
		assertTrue(expected >= 1);
		assertEquals(expected, rows.getAdapter().getCount());
		// No row may differ in pair, new/settle kind or side from the filters chosen.
		assertEquals(-1, indexOf(rows, (YakujoInfo y) -> !"USD/JPY".equals(y.getShohinCD()) || !"新規".equals(y.getShinkiKessaiKbn())
				|| !"買".equals(y.getBaibaiKbn())));

		// Clicking the first row opens its detail screen, which must show the same execution
		// number and pair.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		YakujoDetailActivity detail = AppDriver.start(YakujoDetailActivity.class, next(history, YakujoDetailActivity.class));
		assertEquals(((YakujoInfo) rows.getAdapter().getItem(0)).getYakujoSeiritsuNo(), text(detail, R.id.yakujo_no));
		assertEquals("USD/JPY", text(detail, R.id.shohin));
	}
}
