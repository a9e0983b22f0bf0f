/*
 * Drives the order screens end to end: each test logs in through AppDriver, opens the order list
 * from the reference tab, and places orders by sending requests straight through the client agent.
 * It then works the list, search, detail, change, cancel and history screens by clicking their
 * views. Each screen is built from the intent its predecessor started, and results are handed back
 * by hand, so the helpers must be called in the order a user moves between screens. The list
 * controller is paused while a screen opened from it is in front, then resumed and reloaded.
 */
package elnenia.com.fxmobile.accountInfo.orderList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.Arrays;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import elnenia.com.fxmobile.AppDriver;
import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.orderList.orderHistory.OrderHistoryActivity;
import elnenia.com.fxmobile.base.TabScreenActivity;
import elnenia.com.fxmobile.order.cancel.OrderCancelActivity;
import elnenia.com.fxmobile.order.change.OrderUpdateActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;
import sinfo.clientagent.api.ClientAgentMessage;

/** Orders: list, search, detail, history, change and cancel, from login against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
	/**
	 * Controller of the order list screen; openList sets it, and every helper that reads rows,
	 * reloads or opens a screen goes through list.get(), so openList must run first in each test.
	 */
	private ActivityController<ChumonListActivity> list;

	/**
	 * Drawn once per class load; the %03d pad keeps it at three digits, so a draw of 7 gives "007"
	 * and every price has exactly three decimals. The random part makes a row placed at the same
	 * base in another run unlikely to match.
	 */
	private static final String ODD = String.format("%03d", new java.util.Random().nextInt(1000));

	/** An odd buy-limit price far under the market (150), so the order waits and its row is ours. */
	private static String price(int base) {
		// For example, base 105 with ODD "042" gives "105.042"; row() compares this exact string
		// with the list's price text, so the list must show the price with these same three
		// decimals.
		return base + "." + ODD;
	}

	/** Sends an order with the fields the order screen sends, through the app's client agent. */
	private static void send(String type, String... kv) throws Exception {
		// Copying with Object[].class widens the String varargs into an Object array two slots
		// longer, null until filled below; for ten name/value strings the product pair lands at
		// indexes 10 and 11, after every caller field.
		Object[] fields = Arrays.copyOf(kv, kv.length + 2, Object[].class);
		fields[kv.length] = "productId";
		fields[kv.length + 1] = FXCommonUtil.getRequestProductId("USD/JPY");
		// The fields alternate name and value; the product id is looked up through FXCommonUtil
		// from the pair name, not written literally.
		AppDriver.request(type, fields);
	}

	/** Places a waiting buy-limit order of 1 lot at p and reloads the list. */
	private void placeSingle(String p) throws Exception {
		// The order goes to the server directly, not through the list screen, so the list shows
		// nothing of it until reload presses its update button.
		send("order/neworder/NewOrderSingle", "orderType", "0", "orderPrice", p, "buySellType", "3", "orderAmount", "10000",
				"expirationType", "2");
		reload();
	}

	private void reload() {
		// The update button refetches the list; loaded then blocks until the progress bar is gone,
		// so row() never reads the adapter before the new data arrives.
		list.get().findViewById(R.id.button_update).performClick();
		loaded();
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Waits until some activity start has been recorded; peek leaves it queued so
		// getNextStartedActivity can take it. The class name check fails the test at once if the
		// click opened a different screen, and AppDriver.start builds the target from that same
		// intent.
		AppDriver.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 10000);
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), it.getComponent().getClassName());
		return AppDriver.start(type, it);
	}

	/** Hands the finished screen's result back to the screen that asked for it. */
	private static void back(Activity to, Activity from, Class<?> type) {
		// Robolectric does not pass a result between separately built activities, so this waits
		// for the finish and then feeds the code and intent to the caller's onActivityResult; the
		// request intent names the target class so it matches the earlier start for result.
		AppDriver.idleUntil(from::isFinishing, 10000);
		shadowOf(to).receiveResult(new Intent(to, type), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private void openList() {
		TabScreenActivity tab = AppDriver.login("demo0001", "demopass1");
		tab.findViewById(R.id.reference).performClick();
		// The order list button exists only once the reference tab's content is shown, hence the
		// wait before clicking it.
		AppDriver.idleUntil(() -> tab.findViewById(R.id.chumon_list) != null, 10000);
		tab.findViewById(R.id.chumon_list).performClick();
		// The start intent is taken without waiting, so the click must record it at once; setup()
		// then takes the list through create, start and resume, after which its first load is
		// awaited.
		Intent it = shadowOf(tab).getNextStartedActivity();
		list = Robolectric.buildActivity(ChumonListActivity.class, it).setup();
		loaded();
	}

	private void loaded() {
		// The progress bar going GONE is the only sign of a finished load that the helpers use.
		AppDriver.idleUntil(() -> list.get().findViewById(R.id.progress_bar).getVisibility() == View.GONE, 10000);
	}

	/** The row view of our order, found by its price, or null. */
	private View row(String price) {
		// Each row is inflated fresh with a null convertView, so no recycled view carries another
		// row's text; the first row whose price text matches exactly wins, and a list without it
		// gives null, which the tests assert for orders that should be gone.
		ListView lv = list.get().findViewById(R.id.order_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (price.equals(text(v, R.id.kakaku))) {
				return v;
			}
		}
		return null;
	}

	/** The stand-in's trade date (front date), by which it dates the orders. */
	private static LocalDate today() throws Exception {
		// The server's front date, not the device clock, sets the search ranges; BASIC_ISO_DATE
		// reads the compact year-month-day form without separators, and parsing throws if the
		// field is absent or shaped otherwise.
		return LocalDate.parse((String) AppDriver.request("util/GetCurrentFrontDate").getFieldValue("currentFrontDate"), DateTimeFormatter.BASIC_ISO_DATE);
	}

	private static String text(View v, int id) {
		// Throws if the id is missing from v or names a view that is not a TextView.
		return ((TextView) v.findViewById(id)).getText().toString();
	}


	private static void select(Activity a, int spinner, int pos) {
		((Spinner) a.findViewById(spinner)).setSelection(pos);
		// Spinner listeners learn of a selection through a posted message, which must run before
		// the next step relies on the choice; the always-true condition means the call does not
		// wait on any state.
		AppDriver.idleUntil(() -> true, 100);
	}

	/** Searches by status, side and date range; returns the search screen. */
	private ChumonSearchActivity search(int status, int side, LocalDate from, LocalDate to) {
		// The list is paused once the search screen is open, as it would be behind another screen,
		// and stays paused if the search is refused.
		list.get().findViewById(R.id.btn_search).performClick();
		ChumonSearchActivity s = next(list.get(), ChumonSearchActivity.class);
		list.pause();
		select(s, R.id.order_status_spinner, status);
		select(s, R.id.baibai_spinner, side);
		AppDriver.pickDate(s, R.id.btn_to_date, to);
		AppDriver.pickDate(s, R.id.btn_from_date, from);
		s.findViewById(R.id.btn_search).performClick();
		AppDriver.idleUntil(() -> true, 100);
		// An accepted search finishes the screen, so its result is passed back, the list resumed
		// and its reload awaited; a refused search leaves the screen open with a dialog, and the
		// caller gets it to check and close.
		if (s.isFinishing()) {
			back(list.get(), s, ChumonSearchActivity.class);
			list.resume();
			loaded();
		}
		return s;
	}

	private OrderDetailActivity detail(View row) {
		// Clicking a row opens that order's detail; the list is paused here and resuming it is the
		// caller's job once the detail is done.
		row.performClick();
		OrderDetailActivity d = next(list.get(), OrderDetailActivity.class);
		list.pause();
		return d;
	}

	/** Opens the history of one leg from the detail: its rows as "event lots expiry". */
	private static String history(OrderDetailActivity d, int leg) {
		// The detail loads its legs after starting; layout_order_detail holds one child per leg,
		// so 0 is the first order. Each history row becomes one line of event, number and expiry,
		// e.g. a change to 2 lots reads "変更 2 今週末" and a newline.
		AppDriver.idleUntil(() -> d.findViewById(R.id.progress_bar).getVisibility() == View.GONE, 10000);
		((ViewGroup) d.findViewById(R.id.layout_order_detail)).getChildAt(leg).findViewById(R.id.btn_order_history).performClick();
		OrderHistoryActivity h = next(d, OrderHistoryActivity.class);
		ListView lv = h.findViewById(R.id.order_history_list);
		AppDriver.idleUntil(() -> lv.getAdapter().getCount() > 0, 10000);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			out.append(text(v, R.id.event)).append(' ').append(text(v, R.id.order_number)).append(' ').append(text(v, R.id.expiration)).append('\n');
		}
		return out.toString();
	}

	/**
	 * One order is placed and checked in the list, where its 10000 amount shows as "1". Two
	 * searches for today then differ only in the side spinner: position 1 keeps the order with its
	 * side text, position 2 drops it.
	 */
	@Test
	public void placedOrderIsListedAndFoundByTheSearchOnly() throws Exception {
		String p = price(105);
		openList();
		placeSingle(p);
		View r = row(p);
		assertEquals("有効", text(r, R.id.chumon_jokyo));
		assertEquals("1 / -", text(r, R.id.chumon_yakujyo_num));
		search(0, 1, today(), today());
		assertEquals("買", text(row(p), R.id.baibai));
		search(0, 2, today(), today());
		assertEquals(null, row(p));
	}

	/**
	 * Ten days back from today spans eleven calendar days counting both ends and is refused, nine
	 * back passes, and from after to gets the same message, compared with the app's own text from
	 * FXCommonUtil.
	 */
	@Test
	public void searchRefusesFromAfterToAndMoreThanTenDays() throws Exception {
		openList();
		LocalDate today = today();
		String refused = FXCommonUtil.getShowMessage(list.get(), "invalid_from_to_date");
		ChumonSearchActivity s = search(0, 0, today.plusDays(1), today);
		assertFalse(s.isFinishing());
		assertEquals(refused, AppDriver.dialogMessage());
		// Clears the recorded dialog so the second check cannot pass on the first refusal.
		ShadowAlertDialog.reset();
		// The refused screen is closed by hand; the list stays paused, and the next search pauses
		// it again.
		s.finish();
		s = search(0, 0, today.minusDays(10), today);
		assertFalse(s.isFinishing());
		assertEquals(refused, AppDriver.dialogMessage());
		s.finish();
		assertTrue(search(0, 0, today.minusDays(9), today).isFinishing());
	}

	private static void type(OrderUpdateActivity u, int field, String value) {
		// Clicking the field opens the app's number pad, through which AppDriver enters the value.
		u.findViewById(field).performClick();
		AppDriver.pad(u, value);
	}

	/**
	 * The first btn_update press moves the change screen to its confirm view, which shows the new
	 * price, and the second sends the change, whose result closes the detail. The old price then
	 * has no row, the new one shows 2 lots, and the first leg's history records the change with
	 * the expiry text of spinner position 1.
	 */
	@Test
	public void changedOrderShowsInTheListAndTheHistory() throws Exception {
		String p = price(110), p2 = price(115);
		openList();
		placeSingle(p);
		OrderDetailActivity d = detail(row(p));
		d.findViewById(R.id.btn_update_order).performClick();
		OrderUpdateActivity u = next(d, OrderUpdateActivity.class);
		type(u, R.id.henkou_kakaku, p2);
		type(u, R.id.henkou_num, "2");
		select(u, R.id.yukokigen_spinner, 1);
		u.findViewById(R.id.btn_update).performClick();
		assertEquals(p2, ((TextView) u.findViewById(R.id.chumon_kakaku)).getText().toString());
		u.findViewById(R.id.btn_update).performClick();
		back(d, u, OrderUpdateActivity.class);
		assertTrue(d.isFinishing());
		list.resume();
		loaded();
		assertEquals(null, row(p));
		assertEquals("2 / -", text(row(p2), R.id.chumon_yakujyo_num));
		String h = history(detail(row(p2)), 0);
		assertTrue(h, h.contains("変更 2 今週末"));
		// A trigger-limit order's change screen opens with its two expiry choices.
		String t = price(105);
		send("order/neworder/NewOrderSingle", "orderType", "12", "triggerPrice", "190.000", "orderPrice", t, "buySellType", "3",
				"orderAmount", "10000", "expirationType", "1");
		reload();
		OrderDetailActivity dt = detail(row(t));
		dt.findViewById(R.id.btn_update_order).performClick();
		OrderUpdateActivity ut = next(dt, OrderUpdateActivity.class);
		// Runs everything queued on the main looper so the expiry spinner's choices are filled
		// before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((Spinner) ut.findViewById(R.id.yukokigen_spinner)).getCount());
		assertFalse(ut.isFinishing());
	}

	/**
	 * The IFD-OCO order lists as one row of the three-leg layout; its detail hides the change
	 * button, and leg 0's child field lists the numbers of legs 1 and 2, one per line. After the
	 * delete it leaves the default list, and a search on status position 3 shows all three legs
	 * cancelled.
	 */
	@Test
	public void cancelledIfoIsGoneFromTheActiveListAndShownCancelled() throws Exception {
		String p = price(120);
		openList();
		send("order/neworder/NewOrderIfdOco", "orderType", "0", "buySellType", "3", "buySellTypeOco", "1", "triggerPrice", "",
				"orderPrice", p, "orderPriceOco1", "149.000", "triggerPriceOco2", "90.000", "orderAmount1", "10000",
				"orderAmount2", "10000", "expirationType1", "2", "expirationType2", "2");
		reload();
		View r = row(p);
		assertEquals(R.id.order_list_triple, r.getId());
		OrderDetailActivity d = detail(r);
		// The enabled cancel button is awaited as the sign that the legs have loaded.
		AppDriver.idleUntil(() -> d.findViewById(R.id.btn_cancel_order).isEnabled(), 10000);
		assertEquals(View.GONE, d.findViewById(R.id.btn_update_order).getVisibility());
		ViewGroup legs = d.findViewById(R.id.layout_order_detail);
		assertEquals(text(legs.getChildAt(1), R.id.chumon_no) + "\n" + text(legs.getChildAt(2), R.id.chumon_no),
				text(legs.getChildAt(0), R.id.child_order_id));
		d.findViewById(R.id.btn_cancel_order).performClick();
		OrderCancelActivity c = next(d, OrderCancelActivity.class);
		AppDriver.idleUntil(() -> c.findViewById(R.id.btn_delete).isEnabled(), 10000);
		// The cancel screen lists the two child orders that go with the parent.
		assertEquals(2, ((ListView) c.findViewById(R.id.posterity_listview)).getAdapter().getCount());
		c.findViewById(R.id.btn_delete).performClick();
		back(d, c, OrderCancelActivity.class);
		assertTrue(d.isFinishing());
		list.resume();
		loaded();
		assertEquals(null, row(p));
		search(3, 0, today(), today());
		View gone = row(p);
		// Each of the row's three leg layouts carries its own status text.
		for (int leg : new int[] {R.id.layout_order1, R.id.layout_order2, R.id.layout_order3}) {
			assertEquals("注文取消", text(gone.findViewById(leg), R.id.chumon_jokyo));
		}
		// History of the last leg, whose cancellation shows with amount 1.
		String h = history(detail(gone), 2);
		assertTrue(h, h.contains("取消 1 "));
	}

	/**
	 * With the quantity emptied, the press is refused with not_input_num before anything is sent.
	 * Then a change sent straight to the server alters the same order, so the screen's confirm and
	 * send work from an outdated copy and are refused with a dialog, leaving the screen open.
	 */
	@Test
	public void changeRefusesAnEmptyQuantityAndAStaleVersion() throws Exception {
		String p = price(125);
		openList();
		placeSingle(p);
		OrderDetailActivity d = detail(row(p));
		// The order number read from the first leg is used as orderId in the direct change below.
		String id = text(d.findViewById(R.id.layout_order_detail), R.id.chumon_no);
		d.findViewById(R.id.btn_update_order).performClick();
		OrderUpdateActivity u = next(d, OrderUpdateActivity.class);
		type(u, R.id.henkou_num, "");
		u.findViewById(R.id.btn_update).performClick();
		assertEquals(FXCommonUtil.getShowMessage(u, "not_input_num"), AppDriver.dialogMessage());
		type(u, R.id.henkou_num, "3");
		send("order/change/ChangeOrder", "orderId", id, "version", "1", "orderPrice", p, "orderAmount", "20000");
		u.findViewById(R.id.btn_update).performClick();
		u.findViewById(R.id.btn_update).performClick();
		TextView title = u.findViewById(R.id.title);
		// The title showing order_update again is awaited as the sign that the screen left its
		// confirm view after the refusal.
		AppDriver.idleUntil(() -> u.getString(R.string.order_update).equals(title.getText().toString()), 10000);
		assertFalse(u.isFinishing());
		assertTrue(AppDriver.dialogMessage(), AppDriver.dialogMessage().contains("注文が更新されています"));
	}
}
