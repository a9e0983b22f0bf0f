/*
 * Places new orders through the trade tab of one logged-in TabScreenActivity and checks each one
 * on the server. The activity controller is kept so the screen can be paused while the number pad
 * is up. Each order goes through the form, pad entries, the confirm panel and execute, then waits
 * for the accepted panel. Just before ordering, mark() records the highest order and position id
 * on the server, and fresh() returns only rows above that id. The assertions therefore see this
 * test's own rows even when older data is present. Server lists are fetched directly through the
 * default client agent, apart from what the app shows.
 */
package elnenia.com.fxmobile.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import elnenia.com.fxmobile.AppDriver;
import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.orderList.ChumonListActivity;
import elnenia.com.fxmobile.accountInfo.positionList.PositionListActivity;
import elnenia.com.fxmobile.base.TabScreenActivity;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.util.FXCommonUtil;
import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.common.exceptions.SystemException;

/** New orders: form → number pad → confirm → accepted, then the stand-in's order or position list. */
@RunWith(RobolectricTestRunner.class)
public class NewOrderTest {
	/**
	 * Message type ids for the order list and the open-position list. list() uses the same
	 * constant to choose which reply field holds the rows.
	 */
	private static final String ORDERS = "reference/GetOrderList", POSITIONS = "reference/GetOpenContractList";
	private ActivityController<TabScreenActivity> tabScreen;
	private TabScreenActivity tab;
	/**
	 * Highest order or position id seen by the last mark(). JUnit makes a new instance per test,
	 * so it starts at 0 and only grows within a test.
	 */
	private long mark;

	private void login() {
		// The login screen is driven first, and the intent it produces builds the tab screen.
		// setup() runs the full create, start and resume sequence.
		tabScreen = Robolectric.buildActivity(TabScreenActivity.class,
				AppDriver.pressLogin(AppDriver.launch(), "demo0001", "demopass1")).setup();
		tab = tabScreen.get();
	}

	private View form() {
		return tab.getTradeTabFragment().getView();
	}

	private void click(int id) {
		form().findViewById(id).performClick();
		// Each click is followed by an idleUntil call whose condition is already true and whose
		// timeout is zero.
		AppDriver.idleUntil(() -> true, 0);
	}

	private void openTrade() {
		tab.findViewById(R.id.trade).performClick();
		awaitForm();
	}

	private void awaitForm() {
		// The form counts as ready only when its progress overlay is gone and the back part of the
		// ask rate shows text, meaning prices have arrived. The limit is 20 s.
		AppDriver.idleUntil(() -> tab.getTradeTabFragment() != null && form() != null
				&& form().findViewById(R.id.progress_layout).getVisibility() == View.GONE
				&& ((TextView) form().findViewById(R.id.order_rate_backAsk)).length() > 0, 20000);
	}

	private void select(int spinnerId, int position) {
		((Spinner) form().findViewById(spinnerId)).setSelection(position);
		AppDriver.idleUntil(() -> true, 0);
	}

	/** Types on the number pad that the field opens (the tab screen pauses meanwhile). */
	private void pad(int fieldId, String value) {
		click(fieldId);
		// The pad is shown while the tab screen is paused. Resuming afterwards lets the form take
		// the typed value, which the last line then checks exactly.
		tabScreen.pause();
		AppDriver.pad(tab, value);
		tabScreen.resume();
		AppDriver.idleUntil(() -> true, 0);
		assertEquals(value, ((TextView) form().findViewById(fieldId)).getText().toString());
	}

	/** Order → confirm panel (showing the given text) → execute. */
	private void confirm(String shown) {
		// The mark must be taken before the order button is pressed, so every row this order
		// creates has an id above it.
		mark();
		click(R.id.order_button);
		// The confirm panel's texts are gathered recursively so one substring check can find the
		// expected price, date or label anywhere in it.
		String confirm = text(form().findViewById(R.id.confirm_content_layout));
		assertTrue(confirm, confirm.contains(shown));
		click(R.id.btn_execute);
	}

	private void order(String shown) {
		confirm(shown);
		awaitAccepted();
	}

	private void awaitAccepted() {
		AppDriver.idleUntil(() -> form().findViewById(R.id.order_completed_buttons).getVisibility() == View.VISIBLE, 20000);
		// The accepted state is recognised by the title's ending as well as by the completed
		// buttons becoming visible.
		assertTrue(((TextView) form().findViewById(R.id.order_title)).getText().toString().endsWith("受付"));
	}

	private void toList(int button, Class<?> screen) {
		click(button);
		// The list buttons switch the tab screen to tab index 3 and also start the list activity
		// named by screen.
		assertEquals(3, tab.getCurrentTab());
		assertEquals(screen.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(View v) {
		// A TextView yields its text; a ViewGroup yields its children's texts, each followed by a
		// space. Any other view adds nothing.
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			b.append(text(((ViewGroup) v).getChildAt(i))).append(' ');
		return b.toString();
	}

	/** Picks an expiry date and time through the pickers the form opens. */
	private void expiry(int year) {
		click(R.id.btn_single_date);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so this picks January 31. With the 10:30 time below, a
		// 2099 expiry is stored as expirationDatetime=20990131103000.
		date.updateDate(year, 0, 31);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(R.id.btn_single_time);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A list of the stand-in's, asked for through the logged-in agent. */
	private List<RecordData> list(String type) {
		ClientAgentMessage m = new MappedMessage();
		m.getHeader().setMessageTypeId(type);
		ClientAgentMessage[] got = { null };
		// Only a reply fills got[0]. A timeout, cancel or error leaves it null until the 10 s wait
		// ends.
		ClientAgentContainer.getInstance().getDefaultClientAgent().asyncRequest(m, new AsyncReplyHandler() {
			public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object o) { got[0] = reply; }
			public void onTimeout(ClientAgentMessage r, Object o) { }
			public void onCanceled(ClientAgentMessage r, Object o) { }
			public void onError(SystemException e, Object o) { }
		}, null);
		AppDriver.idleUntil(() -> got[0] != null, 10000);
		Object rows = got[0].getFieldValue(type.equals(ORDERS) ? "orderList" : "openContractList");
		// A reply without the list field gives an empty list instead of null, so callers can
		// always iterate.
		return rows == null ? new ArrayList<>() : (List<RecordData>) rows;
	}

	private static long id(RecordData r) {
		Object id = r.getFieldValue("cOrderId");
		// Order rows carry cOrderId and position rows carry cContractId. Both are numeric strings,
		// so they compare by value across the two lists.
		return Long.parseLong((String) (id != null ? id : r.getFieldValue("cContractId")));
	}

	/** Remembers the newest order and position id: later rows are this test's own. */
	private void mark() {
		// Takes the maximum id over both lists, because one order may create either an order row
		// or a position row.
		for (String type : new String[] { ORDERS, POSITIONS })
			for (RecordData r : list(type)) mark = Math.max(mark, id(r));
	}

	/** The rows made since the mark, oldest first. */
	private List<RecordData> fresh(String type) {
		List<RecordData> out = new ArrayList<>();
		// Each qualifying row is inserted at the front, so the result has the reverse of the order
		// in which the server lists them.
		for (RecordData r : list(type)) if (id(r) > mark) out.add(0, r);
		return out;
	}

	/** Checks "field=value ..." on a row of the stand-in's. */
	private static void has(RecordData r, String fields) {
		for (String f : fields.split(" ")) {
			// The limit of -1 keeps a trailing empty value, so "trailType=" checks that the field
			// equals "". Values themselves must not contain spaces, since pairs are split on
			// spaces.
			String[] kv = f.split("=", -1);
			assertEquals(kv[0], kv[1], r.getFieldValue(kv[0]));
		}
	}

	@Test
	public void singleOrdersOfEveryExecutionKindFromTheTradeTab() {
		login();
		openTrade();
		// The first order keeps the form's default execution kind and side. It fills at once and
		// so appears as a new position, not as an order.
		pad(R.id.single_num, "1");
		order("成行");
		has(fresh(POSITIONS).get(0), "currencyPair=USD/JPY buySellType=3 noSettledAmount=10000");
		toList(R.id.btn_to_position_list, PositionListActivity.class);

		openTrade();
		// Execution kind 1 needs a price and an expiry. Expiry choice 3 opens the date and time
		// pickers used by expiry().
		select(R.id.single_shikko, 1);
		pad(R.id.single_kakaku, "100.5");
		pad(R.id.single_num, "1");
		select(R.id.single_yukokigen, 3);
		expiry(2099);
		order("2099/01/31");
		has(fresh(ORDERS).get(0), "orderType=0 buySellType=3 orderPrice=100.500 orderAmount=10000 expirationType=3 expirationDatetime=20990131103000");
		click(R.id.btn_to_trade);
		awaitForm();

		select(R.id.single_shikko, 2);
		click(R.id.btn_single_sell);
		pad(R.id.single_trigger_price, "100.25");
		pad(R.id.single_num, "1");
		order("100.25");
		// An untrailed stop sell is stored with an empty trailType.
		has(fresh(ORDERS).get(0), "orderType=1 buySellType=1 triggerPrice=100.250 trailType=");
		click(R.id.btn_to_trade);
		awaitForm();

		select(R.id.single_shikko, 2);
		click(R.id.btn_single_sell);
		pad(R.id.single_trigger_price, "100.75");
		// Switching trailing on shows the trail width field. Its 0.5 comes back from the server as
		// trailDistance=0.500.
		click(R.id.btn_trail_on);
		pad(R.id.trigger_nehaba, "0.5");
		pad(R.id.single_num, "1");
		order("0.5");
		has(fresh(ORDERS).get(0), "orderType=1 buySellType=1 trailType=1 trailDistance=0.500");
		click(R.id.btn_to_trade);
		awaitForm();

		// Kind 3 takes both a trigger price and a limit price. The server stores the pair as
		// orderType 12 with trigger 100.100 and price 100.000.
		select(R.id.single_shikko, 3);
		click(R.id.btn_single_sell);
		pad(R.id.single_trigger_price, "100.1");
		pad(R.id.single_kakaku, "100");
		pad(R.id.single_num, "1");
		order("100.1");
		has(fresh(ORDERS).get(0), "orderType=12 buySellType=1 triggerPrice=100.100 orderPrice=100.000 orderStatusType=1");
		toList(R.id.btn_to_order_list, ChumonListActivity.class);
	}

	@Test
	public void ifdFromAChartDoubleTapTradesTheChartsPair() {
		login();
		tab.findViewById(R.id.chart).performClick();
		AppDriver.idleUntil(() -> tab.findViewById(R.id.dispDataView1) != null, 10000);
		((Spinner) tab.findViewById(R.id.currency_pair_spinner)).setSelection(3);
		AppDriver.idleUntil(() -> true, 500);
		View chart = tab.findViewById(R.id.dispDataView1);
		long t = SystemClock.uptimeMillis();
		// Four events at the same point, 50 ms apart, alternate down and up (down at 0, up at 50,
		// down at 100, up at 150). They form a double tap, which opens the trade form.
		for (int i = 0; i < 4; i++)
			chart.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 50, 50, 0));
		awaitForm();
		select(R.id.orderkind_spin, 1);
		pad(R.id.ifd_if_price, "90.2");
		pad(R.id.ifd_done_price, "110.2");
		pad(R.id.ifd_if_num, "1");
		order("110.2");
		List<RecordData> legs = fresh(ORDERS);
		// An IFD makes two order rows. The first (compositeType 1) is live with status 1; the
		// second (compositeType 2) waits with status 0 and names the first as its parent.
		assertEquals(2, legs.size());
		has(legs.get(0), "currencyPair=AUD/JPY compositeType=1 buySellType=3 orderType=0 orderPrice=90.200 orderAmount=10000 orderStatusType=1");
		has(legs.get(1), "compositeType=2 buySellType=1 orderType=0 orderPrice=110.200 orderStatusType=0 parentOrderId=" + legs.get(0).getFieldValue("cOrderId"));
		toList(R.id.btn_to_order_list, ChumonListActivity.class);
	}

	@Test
	public void ocoPlacesALimitAndAStopOfOnePair() {
		login();
		openTrade();
		select(R.id.orderkind_spin, 2);
		pad(R.id.oco_price, "100.4");
		pad(R.id.oco_trigger_price, "200.4");
		pad(R.id.oco1_num, "1");
		order("200.4");
		// The accepted panel hides its scroll view; its title and message stay on screen.
		TextView title = form().findViewById(R.id.order_title), attention = form().findViewById(R.id.order_attention);
		assertTrue(title.isShown() && attention.isShown());
		assertEquals(FXConstCommon.ChumonShuhoKbnEnum.OCO.getName() + tab.getString(R.string.order_uketuke), title.getText().toString());
		assertEquals(tab.getString(R.string.order_uketuke_content), attention.getText().toString());
		List<RecordData> legs = fresh(ORDERS);
		assertEquals(2, legs.size());
		has(legs.get(0), "compositeType=3 buySellType=3 orderType=0 orderPrice=100.400 orderAmount=10000");
		// Both OCO legs must carry the same ocoOrderId: one is a limit (orderType 0) and the other
		// a stop (orderType 1).
		has(legs.get(1), "compositeType=4 buySellType=3 orderType=1 triggerPrice=200.400 ocoOrderId=" + legs.get(0).getFieldValue("ocoOrderId"));
	}

	@Test
	public void ifoPlacesAnIfLegWithAWaitingOcoPair() {
		login();
		openTrade();
		select(R.id.orderkind_spin, 3);
		pad(R.id.ifo_if_kakaku, "100.6");
		pad(R.id.ifo_oco_price, "200.6");
		pad(R.id.ifo_oco_trigger_price, "90.6");
		pad(R.id.ifo_if_num, "1");
		order("90.6");
		List<RecordData> legs = fresh(ORDERS);
		// An IFO makes three rows: the live IF leg, then the limit and the stop of the OCO pair.
		// Both OCO legs wait with status 0 until the IF leg fills.
		assertEquals(3, legs.size());
		has(legs.get(0), "compositeType=5 buySellType=3 orderType=0 orderPrice=100.600 orderStatusType=1");
		has(legs.get(1), "compositeType=6 buySellType=1 orderType=0 orderPrice=200.600 orderStatusType=0");
		has(legs.get(2), "compositeType=7 buySellType=1 orderType=1 triggerPrice=90.600 orderStatusType=0");
	}

	@Test
	public void streamingFromARateRowSellsThatPairAtOnceOnBid() {
		// The preference is written before login so the app starts with it. With it set, tapping a
		// rate row opens the form at order kind 4 instead of the default.
		RuntimeEnvironment.getApplication().getSharedPreferences("global_save_parameter_key", Context.MODE_PRIVATE).edit()
				.putString("chumon_hosiki_rate", "99").commit();
		login();
		ListView rates = tab.findViewById(R.id.rate_main);
		AppDriver.idleUntil(() -> rates.getAdapter() != null && rates.getAdapter().getCount() > 2, 15000);
		// The row is clicked without a view; only its position 2 matters, and that row is GBP/JPY
		// according to the check below.
		rates.performItemClick(null, 2, 2);
		awaitForm();
		assertEquals(4, ((Spinner) form().findViewById(R.id.orderkind_spin)).getSelectedItemPosition());
		pad(R.id.stream_num, "1");
		mark();
		// The bid is shown in three parts, and joining them gives the full price string. The
		// position's executionPrice must equal it exactly, so the sale filled at the bid that was
		// shown.
		String bid = text(form().findViewById(R.id.order_rate_smallBid)) + text(form().findViewById(R.id.order_rate_backBid))
				+ text(form().findViewById(R.id.order_rate_backBid_last));
		click(R.id.red_button);
		awaitAccepted();
		has(fresh(POSITIONS).get(0), "currencyPair=GBP/JPY buySellType=1 noSettledAmount=10000 executionPrice=" + bid);
		toList(R.id.btn_to_position_list, PositionListActivity.class);
	}

	@Test
	public void emptyPriceIsRefusedAndAPastExpiryComesBackRejected() {
		login();
		openTrade();
		select(R.id.single_shikko, 1);
		pad(R.id.single_num, "1");
		click(R.id.order_button);
		// With kind 1 and no price entered, the app refuses before any request is sent. The
		// confirm panel stays hidden.
		assertEquals(FXCommonUtil.getShowMessage(tab, "not_input_price"),
				AppDriver.dialogMessage());
		assertEquals(View.GONE, form().findViewById(R.id.order_confirm_layout).getVisibility());

		pad(R.id.single_kakaku, "100.5");
		select(R.id.single_yukokigen, 3);
		expiry(2001);
		confirm("2001/01/31");
		// A past expiry passes the app's own checks but is rejected after execute. The form
		// returns to input, a dialog explains why, and no order row is created.
		AppDriver.idleUntil(() -> form().findViewById(R.id.order_input_layout).getVisibility() == View.VISIBLE, 20000);
		assertEquals("有効期限が過去の日時です。", AppDriver.dialogMessage());
		assertEquals(0, fresh(ORDERS).size());
	}
}
