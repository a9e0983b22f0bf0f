/*
 * Runs the OCO order section of the order input screen. It binds that section's new/close buttons,
 * buy/sell buttons, two price fields, two quantity fields and expiry controls, and keeps the
 * chosen new/close type and buy/sell side in fields. The owning OrderInputManager supplies the
 * activity, layout, defaults and trade unit. init resets the views for each use, check blocks
 * submission while a required field is empty, and createRequestData copies the current view texts
 * into a ChumonTorokuData and a ClientAgentMessage. Price and quantity fields are not typed into:
 * a click records which field was tapped and opens a separate input screen, and setInputResult
 * later writes the returned value back into that field.
 */
package elnenia.com.fxmobile.order.create;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.AutoShrinkTextView;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.order.common.ChumonTorokuData;
import elnenia.com.fxmobile.order.common.OnOrderDateSetListener;
import elnenia.com.fxmobile.order.common.OnOrderTimeSetListener;
import elnenia.com.fxmobile.order.common.OrderUtil;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgentMessage;

public class OcoOrderManager implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	private final Activity activity;
	private final OrderInputManager orderInputManager;

	/**
	 * Set only by enableComponent; while false, onClick returns at once, so taps on any registered
	 * view do nothing.
	 */
	private boolean clickEnable = true;

	private Button btnNew;
	private Button btnPay;
	private Button btnBuy;
	private Button btnSell;

	private AutoShrinkTextView kakakuTextV1;
	private AutoShrinkTextView kakakuTextV2;
	private AutoShrinkTextView orderNumTextV1;
	private AutoShrinkTextView orderNumTextV2;

	private Spinner yukoKigenSpinner;
	private Button btnDate;
	private Button btnTime;

	private OnOrderDateSetListener dateListener;
	private OnOrderTimeSetListener timeListener;

	private LinearLayout backgroundLayout;

	/**
	 * Holds the resource id of the last price or quantity field tapped, so setInputResult knows
	 * where the returned value goes. It is 0 until the first such tap, and a result arriving then
	 * falls to the default case and is dropped.
	 */
	private int clickedTextViewId;

	/**
	 * Left unset by init for autonet users; createRequestData reads it only on the non-autonet
	 * path.
	 */
	private FXConstCommon.ShinkiKessaiKbnEnum shinkiKessaiKbn;
	/**
	 * Side of the order. It drives the button selection, the background, which quotes setKakaku
	 * accepts, and the side codes sent in the request.
	 */
	private FXConstCommon.BaibaiKbnEnum baibaiKbn;

	/**
	 * Calls initComponent right away, so the OCO layout returned by orderInput must already be
	 * inflated; every view is looked up once here and kept.
	 */
	public OcoOrderManager(OrderInputManager orderInput) {
		this.orderInputManager = orderInput;
		this.activity = orderInputManager.getActivity();

		initComponent();
	}

	public void init() {

		kakakuTextV1.setText("");
		kakakuTextV2.setText("");

		String num = orderInputManager.getNum();
		orderNumTextV1.setText(num);
		orderNumTextV2.setText(num);

		// Restores the expiry used last time. The selection change reaches onItemSelected, which
		// enables the date and time buttons only for position 3.
		int pos = OrderUtil.getYukokigenSelectedIndex(orderInputManager.getPreYukokigen());
		yukoKigenSpinner.setSelection(pos);

		btnDate.setText("");
		btnTime.setText("");

		GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
		if (orderInputManager.getFromKbn() == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {

			// オートネットユーザの場合は何もしない
			if (globalInfo.isAutonetUserFCached()) {
				// For autonet users opened from a position, the buttons, side and background are
				// left exactly as they were.
				return;
			}

			// 建玉からの場合は決済固定
			shinkiKessaiKbn = FXConstCommon.ShinkiKessaiKbnEnum.KESSAI;
			// Both new/close buttons are disabled, and enableComponent skips them in this mode, so
			// the order can only close the position.
			btnNew.setSelected(false);
			btnPay.setSelected(true);
			btnNew.setEnabled(false);
			btnPay.setEnabled(false);

			// 売買は建玉と反対を元に表示
			btnBuy.setEnabled(false);
			btnSell.setEnabled(false);
			// The order must close the position, so it takes the opposite side. For example, a BUY
			// position gives a SELL order with the sell background.
			if (orderInputManager.getKessaiBaibaiKbn() == FXConstCommon.BaibaiKbnEnum.BUY) {
				backgroundLayout.setBackgroundResource(R.drawable.order_sell_bg);
				btnBuy.setSelected(false);
				btnSell.setSelected(true);
				baibaiKbn = FXConstCommon.BaibaiKbnEnum.SELL;
			} else {
				backgroundLayout.setBackgroundResource(R.drawable.order_buy_bg);
				btnBuy.setSelected(true);
				btnSell.setSelected(false);
				baibaiKbn = FXConstCommon.BaibaiKbnEnum.BUY;
			}

			// The quantity stays at the value taken from orderInputManager.getNum, and
			// enableComponent does not re-enable these fields in this mode.
			orderNumTextV1.setEnabled(false);
			orderNumTextV2.setEnabled(false);

		} else {
			// For autonet users a hyphen replaces the new/close buttons, and shinkiKessaiKbn is
			// not assigned.
			TextView shinkiKessai = (TextView) activity.findViewById(R.id.oco_shinkessai_hyphen);
			if(globalInfo.isAutonetUserFCached()) {
				shinkiKessai.setVisibility(View.VISIBLE);
				btnNew.setVisibility(View.GONE);
				btnPay.setVisibility(View.GONE);

			}
			else {
				shinkiKessai.setVisibility(View.GONE);
				btnNew.setVisibility(View.VISIBLE);
				btnPay.setVisibility(View.VISIBLE);

				shinkiKessaiKbn = FXConstCommon.ShinkiKessaiKbnEnum.SHINKI;
				onShinkiKessaiChanged();
			}
			// Orders not opened from a position default to BUY, and onBaibaiChanged repaints the
			// buttons and background to match.
			baibaiKbn = FXConstCommon.BaibaiKbnEnum.BUY;
			onBaibaiChanged();
		}
	}

	/**
	 * Returns false after showing a dialog for the first empty field, checked in the order OCO1
	 * price, OCO2 price, quantity 1, quantity 2, then date and time. Only emptiness is tested
	 * here; number format is not.
	 */
	public boolean check() {

		// OCO1注文値段
		String kakaku = kakakuTextV1.getText().toString();
		if (kakaku.equals("")) {

			FXCommonUtil.showDialog(
				null,
				FXCommonUtil.getShowMessage(activity, "not_input_oco1_price"),
				null,
				null,
				activity,
				null,
				null
			);
			return false;
		}

		// OCO2注文値段
		kakaku = kakakuTextV2.getText().toString();
		if (kakaku.equals("")) {

			FXCommonUtil.showDialog(
				null,
				FXCommonUtil.getShowMessage(activity, "not_input_oco2_price"),
				null,
				null,
				activity,
				null,
				null
			);
			return false;
		}

		// 数量1
		String num = orderNumTextV1.getText().toString();
		if (num.equals("")) {

			FXCommonUtil.showDialog(
				null,
				FXCommonUtil.getShowMessage(activity, "not_input_num"),
				null,
				null,
				activity,
				null,
				null
			);
			return false;
		}

		// 数量2
		num = orderNumTextV2.getText().toString();
		if (num.equals("")) {

			FXCommonUtil.showDialog(
				null,
				FXCommonUtil.getShowMessage(activity, "not_input_num"),
				null,
				null,
				activity,
				null,
				null
			);
			return false;
		}

		// 指定日時を選択した場合
		if (yukoKigenSpinner.getSelectedItemPosition() == 3) {

			// 日付
			String date = btnDate.getText().toString();
			if (date.equals("")) {

				FXCommonUtil.showDialog(
					null,
					FXCommonUtil.getShowMessage(activity, "not_input_date"),
					null,
					null,
					activity,
					null,
					null
				);
				return false;
			}

			// 時刻
			String time = btnTime.getText().toString();
			if (time.equals("")) {

				FXCommonUtil.showDialog(
					null,
					FXCommonUtil.getShowMessage(activity, "not_input_date"),
					null,
					null,
					activity,
					null,
					null
				);
				return false;
			}
		}

		return true;
	}

	/**
	 * Writes only the OCO1 price, and only when the quote fits the side. A high quote is taken for
	 * SELL and a low quote for BUY. For example, with BUY and isHigh true, nothing changes. The
	 * OCO2 price is never set here.
	 */
	public void setKakaku(final String kakaku, final boolean isHigh) {

		if (isHigh) {
			if (baibaiKbn == FXConstCommon.BaibaiKbnEnum.SELL) {
				kakakuTextV1.setText(kakaku);
			}
		} else {
			if (baibaiKbn == FXConstCommon.BaibaiKbnEnum.BUY) {
				kakakuTextV1.setText(kakaku);
			}
		}
	}

	public void setInputResult(final String result) {
		// Tapping either quantity field updates both of them, so the two legs keep the same
		// amount.
		switch (clickedTextViewId) {
			case R.id.oco_price: {
				kakakuTextV1.setText(result);
				break;
			}
			case R.id.oco_trigger_price: {
				kakakuTextV2.setText(result);
				break;
			}
			case R.id.oco1_num:
			case R.id.oco2_num: {
				orderNumTextV1.setText(result);
				orderNumTextV2.setText(result);
				break;
			}
			default: {
				break;
			}
		}
	}

	public void setNum(final String result) {
		orderNumTextV1.setText(result);
		orderNumTextV2.setText(result);
	}

	/**
	 * Expects check to have passed. An empty or non-numeric quantity makes new BigDecimal throw
	 * NumberFormatException when the trade unit is non-null.
	 */
	public void createRequestData(
		final ChumonTorokuData requestData,
		ClientAgentMessage clientAgentMessage
	) {

		// OCO固定
		requestData.setChumonSyuhoKbn(FXConstCommon.ChumonShuhoKbnEnum.OCO);
		// 執行条件区分（OCO固定）
		requestData.setShikkoCnd1(FXConstCommon.ShikkoCndEnum.LIMIT);
		// Leg 1 is a limit order and leg 2 a trigger order, and both legs use the same side code.
		requestData.setShikkoCnd2(FXConstCommon.ShikkoCndEnum.TRIGGLE);
		// 売買区分
		if (baibaiKbn == FXConstCommon.BaibaiKbnEnum.BUY) {
			requestData.setBaibaiKbn1(FXConstCommon.BaibaiKbnEnum.BUY);
		} else {
			requestData.setBaibaiKbn1(FXConstCommon.BaibaiKbnEnum.SELL);
		}
		String baibaiKbnCode = baibaiKbn.getCode();
		clientAgentMessage.setFieldValue("buySellType", baibaiKbnCode);
		clientAgentMessage.setFieldValue("buySellTypeOco", baibaiKbnCode);

		// 注文価格（OCO1）
		String kakaku = kakakuTextV1.getText().toString();
		// The OCO1 text is sent as the limit price, and the OCO2 text goes into the trigger price
		// field.
		requestData.setChumonKakakuKin1(kakaku);
		clientAgentMessage.setFieldValue("orderPriceOco1", kakaku);
		// 注文発動価格（OCO2）
		String triggerKakaku = kakakuTextV2.getText().toString();
		requestData.setTriggerKakakuKin1(triggerKakaku);
		clientAgentMessage.setFieldValue("orderPriceOco2", triggerKakaku);

		FXConstCommon.ChumonYukoKigenKbnEnum chumonYukoKigenKbnEnum =
			OrderUtil.getYukoKigen(activity, yukoKigenSpinner);
		// When getYukoKigen returns null, no expiry type, date or time is set on either request
		// object.
		if (chumonYukoKigenKbnEnum != null) {
			// 有効期限区分
			requestData.setChumonYukoKigenKbn1(chumonYukoKigenKbnEnum);
			clientAgentMessage.setFieldValue("expirationType", chumonYukoKigenKbnEnum.getCode());

			// 指定日時を選択した場合
			if (chumonYukoKigenKbnEnum == FXConstCommon.ChumonYukoKigenKbnEnum.SPECIFY_TIME) {
				// 注文有効期限(日付)
				String yukokigenDate = btnDate.getText().toString();
				requestData.setYukoKigenDate1(yukokigenDate);
				// 注文有効期限(時間)
				String yukokigenTime = btnTime.getText().toString();
				requestData.setYukoKigenTime1(yukokigenTime);

				// Slashes are removed from the date text and colons from the time text, so a time
				// shown as "12:30" is sent as "1230".
				clientAgentMessage.setFieldValue(
					"expirationYmd",
					yukokigenDate.replaceAll("/", "")
				);
				clientAgentMessage.setFieldValue(
					"expirationHm",
					yukokigenTime.replaceAll(":", "")
				);
			}
		}

		// Only the first quantity field is read, and both legs get that value.
		String orderNum = orderNumTextV1.getText().toString();
		// 注文数量（OCO1）
		requestData.setChumonNum1(orderNum);
		// 注文数量（OCO2）
		requestData.setChumonNum2(orderNum);
		// 取引単位をかけて注文数量を求める
		BigDecimal bdOrderNum = null;
		// The amount sent is the trade unit times the lot count. For example, a unit of 1000 and a
		// text of "5" give 5000. toPlainString keeps the value out of exponent notation. A null
		// trade unit means orderAmount is not sent.
		BigDecimal tradeUnit = orderInputManager.getTradeUnit();
		if (tradeUnit != null) {
			bdOrderNum = tradeUnit.multiply(new BigDecimal(orderNum));
		}

		GlobalInfo globalInfo = (GlobalInfo) activity.getApplication();
		// Autonet users always send a new OCO order and never set the new/close type on
		// requestData.
		if (globalInfo.isAutonetUserFCached()) {
			clientAgentMessage.getHeader().setMessageTypeId("order/neworder/NewOrderOco");
			if (bdOrderNum != null) {
				clientAgentMessage.setFieldValue("orderAmount", bdOrderNum.toPlainString());
			}
		} else {
			// 新規・決済
			requestData.setShinkiKessaiKbn1(shinkiKessaiKbn);

			if (shinkiKessaiKbn == FXConstCommon.ShinkiKessaiKbnEnum.SHINKI) {
				clientAgentMessage.getHeader().setMessageTypeId("order/neworder/NewOrderOco");
				if (bdOrderNum != null) {
					clientAgentMessage.setFieldValue("orderAmount", bdOrderNum.toPlainString());
				}
			} else {
				// Close orders are sent without an orderAmount field.
				clientAgentMessage.getHeader().setMessageTypeId("order/close/CloseOrderOco");
			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

		// 有効期限Spinnerの場合
		if (parent.getId() == R.id.oco_yukokigen) {
			// Leaving position 3 disables and clears the date and time, so returning to position 3
			// starts from empty buttons that check will reject.
			if (yukoKigenSpinner.getSelectedItemPosition() == 3) {
				btnDate.setEnabled(true);
				btnTime.setEnabled(true);
			} else {
				btnDate.setEnabled(false);
				btnTime.setEnabled(false);
				btnDate.setText("");
				btnTime.setText("");
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Keeps the selected state of the two new/close buttons in line with shinkiKessaiKbn. It must
	 * be called after every change to that field.
	 */
	private void onShinkiKessaiChanged() {

		if (shinkiKessaiKbn == FXConstCommon.ShinkiKessaiKbnEnum.SHINKI) {
			btnNew.setSelected(true);
			btnPay.setSelected(false);
		} else {
			btnNew.setSelected(false);
			btnPay.setSelected(true);
		}
	}

	/**
	 * Keeps the buy/sell buttons and the section background in line with baibaiKbn.
	 */
	private void onBaibaiChanged() {

		if (baibaiKbn == FXConstCommon.BaibaiKbnEnum.BUY) {
			btnBuy.setSelected(true);
			btnSell.setSelected(false);
			backgroundLayout.setBackgroundResource(R.drawable.order_buy_bg);
		} else {
			btnBuy.setSelected(false);
			btnSell.setSelected(true);
			backgroundLayout.setBackgroundResource(R.drawable.order_sell_bg);
		}
	}

	@Override
	public void onClick(final View view) {

		if (!clickEnable) {
			return;
		}

		int id = view.getId();
		if (id == R.id.btn_oco_new) {
			shinkiKessaiKbn = FXConstCommon.ShinkiKessaiKbnEnum.SHINKI;
			onShinkiKessaiChanged();
		} else if (id == R.id.btn_oco_pay) {
			shinkiKessaiKbn = FXConstCommon.ShinkiKessaiKbnEnum.KESSAI;
			onShinkiKessaiChanged();
		} else if (id == R.id.btn_oco_buy) {
			baibaiKbn = FXConstCommon.BaibaiKbnEnum.BUY;
			onBaibaiChanged();
		} else if (id == R.id.btn_oco_sell) {
			baibaiKbn = FXConstCommon.BaibaiKbnEnum.SELL;
			onBaibaiChanged();
		} else if (id == R.id.oco_price) {
			clickedTextViewId = R.id.oco_price;

			// The third argument is true only for SELL, whereas the trigger price and quantity
			// inputs pass null.
			orderInputManager.startInputScreen(
				FXConstCommon.InputScreenKbnEnum.KAKAKU,
				kakakuTextV1.getText().toString(),
				baibaiKbn == FXConstCommon.BaibaiKbnEnum.SELL,
				false
			);
		} else if (id == R.id.oco_trigger_price) {
			clickedTextViewId = R.id.oco_trigger_price;

			orderInputManager.startInputScreen(
				FXConstCommon.InputScreenKbnEnum.KAKAKU,
				kakakuTextV2.getText().toString(),
				null,
				false
			);
		} else if (id == R.id.oco1_num) {
			clickedTextViewId = R.id.oco1_num;

			orderInputManager.startInputScreen(
				FXConstCommon.InputScreenKbnEnum.NUM,
				orderNumTextV1.getText().toString(),
				null,
				false
			);
		} else if (id == R.id.oco2_num) {
			clickedTextViewId = R.id.oco2_num;

			orderInputManager.startInputScreen(
				FXConstCommon.InputScreenKbnEnum.NUM,
				orderNumTextV2.getText().toString(),
				null,
				false
			);
		} else if (id == R.id.btn_oco_date) {
			// The picked date reaches btnDate through dateListener, which initComponent bound to
			// that button. The time picker below works the same way with btnTime.
			OrderUtil.showDatePickerDialog(
				activity,
				dateListener,
				btnDate.getText().toString()
			);
		} else if (id == R.id.btn_oco_time) {
			OrderUtil.showTimePickerDialog(
				activity,
				timeListener,
				btnTime.getText().toString()
			);
		}
	}

	/**
	 * Re-enables only controls that the current mode allows. Buttons fixed by init for
	 * position-origin orders or autonet users, and controls that are hidden, are skipped. The date
	 * and time buttons change only while position 3 is selected.
	 */
	public void enableComponent(boolean enable) {
		clickEnable = enable;

		if (btnNew.getVisibility() == View.VISIBLE
			&& orderInputManager.getFromKbn() != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU
			&& !((GlobalInfo) activity.getApplication()).isAutonetUserFCached()) {

			btnNew.setEnabled(enable);
			btnPay.setEnabled(enable);
		}

		if (btnBuy.getVisibility() == View.VISIBLE
			&& orderInputManager.getFromKbn() != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {

			btnBuy.setEnabled(enable);
			btnSell.setEnabled(enable);
		}

		kakakuTextV1.setEnabled(enable);
		kakakuTextV2.setEnabled(enable);

		if (orderInputManager.getFromKbn() != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
			orderNumTextV1.setEnabled(enable);
			orderNumTextV2.setEnabled(enable);
		}

		yukoKigenSpinner.setEnabled(enable);
		if (yukoKigenSpinner.getSelectedItemPosition() == 3) {
			btnDate.setEnabled(enable);
			btnTime.setEnabled(enable);
		}
	}

	/**
	 * Every clickable view is registered with this object, so all taps pass through onClick. Views
	 * are looked up inside the OCO layout rather than across the whole activity.
	 */
	private void initComponent() {
		LinearLayout ocoLayout = orderInputManager.getOcoLayout();

		backgroundLayout = (LinearLayout) ocoLayout.findViewById(R.id.oco_layout);

		// 新規or決済選択ボタン
		btnNew = (Button) ocoLayout.findViewById(R.id.btn_oco_new);
		btnNew.setOnClickListener(this);
		btnPay = (Button) ocoLayout.findViewById(R.id.btn_oco_pay);
		btnPay.setOnClickListener(this);

		// 売買区分選択ボタン
		btnBuy = (Button) ocoLayout.findViewById(R.id.btn_oco_buy);
		btnBuy.setOnClickListener(this);
		btnSell = (Button) ocoLayout.findViewById(R.id.btn_oco_sell);
		btnSell.setOnClickListener(this);

		// 有効期限Spinner
		yukoKigenSpinner = (Spinner) ocoLayout.findViewById(R.id.oco_yukokigen);
		String[] items = activity.getResources().getStringArray(R.array.array_yukokigen);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(
			activity,
			R.layout.layout_spinner_center_gravity,
			items
		);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yukoKigenSpinner.setAdapter(adapter);
		// Once the listener is set, every selection change, including the one made in init,
		// reaches onItemSelected.
		yukoKigenSpinner.setOnItemSelectedListener(this);

		// 値段・数量
		kakakuTextV1 = (AutoShrinkTextView) ocoLayout.findViewById(R.id.oco_price);
		kakakuTextV1.setOnClickListener(this);
		kakakuTextV2 = (AutoShrinkTextView) ocoLayout.findViewById(R.id.oco_trigger_price);
		kakakuTextV2.setOnClickListener(this);
		orderNumTextV1 = (AutoShrinkTextView) ocoLayout.findViewById(R.id.oco1_num);
		orderNumTextV1.setOnClickListener(this);
		orderNumTextV2 = (AutoShrinkTextView) ocoLayout.findViewById(R.id.oco2_num);
		orderNumTextV2.setOnClickListener(this);

		btnDate = (Button) ocoLayout.findViewById(R.id.btn_oco_date);
		btnDate.setOnClickListener(this);
		btnTime = (Button) ocoLayout.findViewById(R.id.btn_oco_time);
		btnTime.setOnClickListener(this);

		// The listeners hold the buttons, so a picked date or time appears as the button text that
		// check and createRequestData read.
		dateListener = new OnOrderDateSetListener(btnDate);
		timeListener = new OnOrderTimeSetListener(btnTime);
	}

	public FXConstCommon.BaibaiKbnEnum getBaibaiKbn() {

		return baibaiKbn;
	}

	/**
	 * Reads quantity field 1, which the setters in this class keep equal to field 2.
	 */
	public String getNum() {
		return orderNumTextV1.getText().toString();
	}
	/**
	 * Can return null for autonet users, because init does not set the value for them.
	 */
	public FXConstCommon.ShinkiKessaiKbnEnum getShinkiKessaiKbn(){
		return shinkiKessaiKbn;
	}
}
