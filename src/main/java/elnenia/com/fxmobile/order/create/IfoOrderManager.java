/*
 * Binds the widgets of the IFO order panel that OrderInputManager supplies and keeps their values,
 * enabled states and colours consistent while the user edits them. One instance is the click and
 * item-selected listener for all of its buttons, spinners and value views. Tapping a value view
 * records which view was tapped and opens OrderInputManager's input screen; the entered value
 * comes back through setInputResult or setKakaku. The constructor binds the views once, init()
 * resets the form, check() validates it, and createRequestData() then copies the values into
 * ChumonTorokuData and ClientAgentMessage fields, with the second leg always taking the opposite
 * side of the first.
 */
package elnenia.com.fxmobile.order.create;

import android.app.Activity;
import android.content.res.Resources;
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
import elnenia.com.fxmobile.common.FXConstCommon.BaibaiKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ChumonShuhoKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ChumonYukoKigenKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.InputScreenKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ShikkoCndEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ShinkiKessaiKbnEnum;
import elnenia.com.fxmobile.order.common.ChumonTorokuData;
import elnenia.com.fxmobile.order.common.OnOrderDateSetListener;
import elnenia.com.fxmobile.order.common.OnOrderTimeSetListener;
import elnenia.com.fxmobile.order.common.OrderUtil;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.ClientAgentMessage;

/**
 *
 * IFO注文入力の制御ロジックが独立している
 *
 */
public class IfoOrderManager  implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Host activity, used for resources, dialogs, date and time pickers and the GlobalInfo
	 * application object.
	 */
	private final Activity activity;

	/**
	 * Owner of the surrounding order screen; supplies the IFO layout, the carried-over quantity
	 * and expiry, the trade unit and the shared input screen.
	 */
	private final OrderInputManager orderInputManager;

    /**
     * IF-leg execution condition; positions 0, 1 and 2 map to LIMIT, TRIGGLE and TRIGGLE_PRICE in
     * createRequestData and decide which of the price and trigger views is enabled.
     */
    private Spinner ifShikkoCndSpinner;
    /**
     * Expiry spinners for the IF and OCO legs; position 3 is the one that enables the matching
     * date and time buttons and makes check() require both.
     */
    private Spinner ifYukoKigenSpinner;
    private Spinner ocoYukoKigenSpinner;
	private Button btnSell;
	private Button btnBuy;
	/**
	 * IF-leg limit price; check() requires it unless the condition is position 1.
	 */
	private AutoShrinkTextView ifKakakuTextV;
	private AutoShrinkTextView ifOrderNumTextV;
	/**
	 * IF-leg trigger price; check() requires it unless the condition is position 0.
	 */
	private AutoShrinkTextView ifTriggerPriceTextV;
	/**
	 * These buttons hold the chosen expiry date and time as their own text; suffix 1 belongs to
	 * the IF leg and 2 to the OCO leg.
	 */
	private Button btnDate1;
	private Button btnDate2;
	private Button btnTime1;
	private Button btnTime2;
	/**
	 * The three quantity views end up with one shared value, because init and setInputResult
	 * always write all three together.
	 */
	private AutoShrinkTextView ocoOrderNumTextV1;
	private AutoShrinkTextView ocoOrderNumTextV2;
	/**
	 * OCO price view 1 is sent as orderPriceOco1, view 2 as triggerPriceOco2.
	 */
	private AutoShrinkTextView ocoKakakuTextV1;
	private AutoShrinkTextView ocoKakakuTextV2;

	/**
	 * Side of the IF leg; the OCO leg and the done-side display take the opposite side.
	 */
	private BaibaiKbnEnum ifBaibaiKbn;
	/**
	 * Id of the last tapped value view, set in onClick before the input screen opens, so
	 * setInputResult knows which field the result belongs to.
	 */
	private int clickedTextViewId;
	/**
	 * Previous IF condition position, compared in onItemSelected to decide whether the expiry list
	 * must be rebuilt.
	 */
	private int ifCndSelectedIndex;
	/** 前回入力時の条件指定項目 */
	private int ifKigenSelectedIndex;
	/**
	 * Backgrounds of the IF and done sections, recoloured by onIfBaibaiChanged.
	 */
	private LinearLayout ifOutLayout;
	private LinearLayout doneOutLayout;
	/**
	 * Shows the done-side direction, which is the reverse of ifBaibaiKbn.
	 */
	private TextView baibaiTv;
	/**
	 * New/settle labels: a hyphen when GlobalInfo reports isAutonetUserFCached, otherwise SHINKI
	 * for the IF leg and KESSAI for the done leg.
	 */
	private TextView ifShinkiKessaiTv;
	private TextView doneShinkiKessaiTv;

	/**
	 * Created once in initComponent; each listener is tied to one button, so the picked value is
	 * written into that button's text.
	 */
	private OnOrderDateSetListener dateListener1;
	private OnOrderTimeSetListener timeListener1;
	private OnOrderDateSetListener dateListener2;
	private OnOrderTimeSetListener timeListener2;

	/**
	 * コンストラクター
	 * @param orderInputManager OrderInputManager
	 */
	public IfoOrderManager(OrderInputManager orderInputManager) {
		this.orderInputManager = orderInputManager;
		// The activity must be set before initComponent, which uses it for resources and adapters.
		this.activity = orderInputManager.getActivity();
		initComponent();
	}

	/**
	 * 初期化処理
	 */
	public void init() {

		// Resets to BUY and repaints, so the buttons, backgrounds and done label agree with the
		// new side.
		this.ifBaibaiKbn = BaibaiKbnEnum.BUY;
		onIfBaibaiChanged();

		//執行条件：指値
		ifCndSelectedIndex = 0;
		// Position 0 is the limit condition; when the selection changes, onItemSelected disables
		// and clears the trigger view.
		ifShikkoCndSpinner.setSelection(0);

		ifKakakuTextV.setText("");

		ocoKakakuTextV1.setText("");
		ocoKakakuTextV2.setText("");

		//注文数量は注文入力TOPの数量を引き継ぐ
		String num = orderInputManager.getNum();

		// All three quantities start from the order-top quantity, keeping the legs in step.
		ifOrderNumTextV.setText(num);
		ocoOrderNumTextV1.setText(num);
		ocoOrderNumTextV2.setText(num);

		//注文入力TOPで前回選択した条件指定項目を引き継ぐ
		ifKigenSelectedIndex = OrderUtil.getYukokigenSelectedIndex(
				orderInputManager.getPreYukokigen());
		// Rebuilds the IF expiry list in its full, non-trigger form, because the condition was
		// just reset to limit, and selects the carried-over position.
		initYukokigenSpinner(ifYukoKigenSpinner, false);

		// The OCO spinner keeps its adapter from initComponent and only moves to the same
		// carried-over position.
		ocoYukoKigenSpinner.setSelection(ifKigenSelectedIndex, true);

		// Clears any expiry date and time; onItemSelected also clears them whenever the expiry
		// position is not 3.
		btnDate1.setText("");
		btnDate2.setText("");

		btnTime1.setText("");
		btnTime2.setText("");

		// The application object must be a GlobalInfo; any other Application class makes this cast
		// throw ClassCastException.
		GlobalInfo info = (GlobalInfo)activity.getApplication();
		if (info.isAutonetUserFCached()){
			String hyphen = activity.getString(R.string.hyphen);
			ifShinkiKessaiTv.setText(hyphen);
			doneShinkiKessaiTv.setText(hyphen);
		} else{
			ifShinkiKessaiTv.setText(ShinkiKessaiKbnEnum.SHINKI.getName());
			doneShinkiKessaiTv.setText(ShinkiKessaiKbnEnum.KESSAI.getName());
		}
	}

	/**
	 * 入力チェックをする
	 * @return 入力チェックの結果 true OK / false NG
	 */
	public boolean check() {

		// Fields are checked in screen order; the first empty one shows a dialog and returns
		// false. Only emptiness is tested, not number format or range.
		int selectedIndex = ifShikkoCndSpinner.getSelectedItemPosition();
		if (selectedIndex != 0 &&
				ifTriggerPriceTextV.getText().toString().equals("")) {
			FXCommonUtil.showDialog(
					null,
					FXCommonUtil.getShowMessage(activity, "not_input_if_trigger_price"),
					null,
					null,
					activity,
					null,
					null);
			return false;
		}

		if (selectedIndex != 1 &&
				ifKakakuTextV.getText().toString().equals("")) {
			FXCommonUtil.showDialog(
					null,
					FXCommonUtil.getShowMessage(activity, "not_input_if_price"),
					null,
					null,
					activity,
					null,
					null);
			return false;
		}

		if (ifOrderNumTextV.getText().toString().equals("")) {
			FXCommonUtil.showDialog(
					null,
					FXCommonUtil.getShowMessage(activity, "not_input_num"),
					null,
					null,
					activity,
					null,
					null);
			return false;
		}

		// Expiry position 3 needs both a date and a time, and both gaps share the not_input_date
		// message.
		selectedIndex = ifYukoKigenSpinner.getSelectedItemPosition();
		if (selectedIndex == 3){
			if (btnDate1.getText().toString().equals("")) {
				FXCommonUtil.showDialog(
						null,
						FXCommonUtil.getShowMessage(activity, "not_input_date"),
						null,
						null,
						activity,
						null,
						null);
				return false;
			}
			if (btnTime1.getText().toString().equals("")) {
				FXCommonUtil.showDialog(
						null,
						FXCommonUtil.getShowMessage(activity, "not_input_date"),
						null,
						null,
						activity,
						null,
						null);
				return false;
			}
		}

		// OCO prices and quantities are required whatever the IF condition.
		if (ocoKakakuTextV1.getText().toString().equals("")) {
			FXCommonUtil.showDialog(
					null,
					FXCommonUtil.getShowMessage(activity, "not_input_oco1_price"),
					null,
					null,
					activity,
					null,
					null);
			return false;
		}

		if (ocoKakakuTextV2.getText().toString().equals("")) {
			FXCommonUtil.showDialog(
					null,
					FXCommonUtil.getShowMessage(activity, "not_input_oco2_price"),
					null,
					null,
					activity,
					null,
					null);
			return false;
		}

		// These views mirror ifOrderNumTextV, so in practice they fail only when the shared
		// quantity is empty.
		if (ocoOrderNumTextV1.getText().toString().equals("")) {
			FXCommonUtil.showDialog(
					null,
					FXCommonUtil.getShowMessage(activity, "not_input_num"),
					null,
					null,
					activity,
					null,
					null);
			return false;
		}

		if (ocoOrderNumTextV2.getText().toString().equals("")) {
			FXCommonUtil.showDialog(
					null,
					FXCommonUtil.getShowMessage(activity, "not_input_num"),
					null,
					null,
					activity,
					null,
					null);
			return false;
		}

		// Same date-and-time rule for the OCO expiry.
		selectedIndex = ocoYukoKigenSpinner.getSelectedItemPosition();
		if (selectedIndex == 3){
			if (btnDate2.getText().toString().equals("")) {
				FXCommonUtil.showDialog(
						null,
						FXCommonUtil.getShowMessage(activity, "not_input_date"),
						null,
						null,
						activity,
						null,
						null);
				return false;
			}
			if (btnTime2.getText().toString().equals("")) {
				FXCommonUtil.showDialog(
						null,
						FXCommonUtil.getShowMessage(activity, "not_input_date"),
						null,
						null,
						activity,
						null,
						null);
				return false;
			}
		}

		return true;
	}
	/**
	 * 入力画面で入力結果を受け取る際に、入力SPRからの値に従って値を設定する
	 * @param kakaku 入力SPRからの値
	 * @param mainCalcWayKbn 価格の売買区分（true：売 / false：買）
	 */
	public void setKakaku(String kakaku, boolean mainCalcWayKbn) {

		// A price is kept only when its side flag matches the IF side: true (sell) is used only
		// for a SELL order and false only for BUY; otherwise it is dropped. Position 0 writes the
		// limit price and any other position writes the trigger. For example, BUY with condition 1
		// and false puts kakaku into the trigger view.
		int selectedIndex = ifShikkoCndSpinner.getSelectedItemPosition();
		if (mainCalcWayKbn){
			if (ifBaibaiKbn ==  BaibaiKbnEnum.SELL) {
				if (selectedIndex == 0){
					ifKakakuTextV.setText(kakaku);
				} else {
					ifTriggerPriceTextV.setText(kakaku);
				}
			}
		} else {
			if (ifBaibaiKbn ==  BaibaiKbnEnum.BUY) {
				if (selectedIndex == 0){
					ifKakakuTextV.setText(kakaku);
				} else {
					ifTriggerPriceTextV.setText(kakaku);
				}
			}
		}

	}

	/**
	 * Routes the input-screen result by clickedTextViewId; a tap on any quantity view updates all
	 * three. An id that matches no branch, such as 0 before any tap, changes nothing.
	 */
	public void setInputResult(String inputResult){

		if (clickedTextViewId == R.id.ifo_if_num ||
				clickedTextViewId == R.id.ifo_oco1_num ||
				clickedTextViewId == R.id.ifo_oco2_num ){

			ifOrderNumTextV.setText(inputResult);
			ocoOrderNumTextV1.setText(inputResult);
			ocoOrderNumTextV2.setText(inputResult);

		} else if (clickedTextViewId == R.id.ifo_if_triggle_price){

			ifTriggerPriceTextV.setText(inputResult);

		} else if (clickedTextViewId == R.id.ifo_if_kakaku){

			ifKakakuTextV.setText(inputResult);

		} else if (clickedTextViewId == R.id.ifo_oco_price){

			ocoKakakuTextV1.setText(inputResult);

		} else if (clickedTextViewId == R.id.ifo_oco_trigger_price){

			ocoKakakuTextV2.setText(inputResult);
		}

	}
	/**
	 * 通信用データの生成
	 * @param chumonData 注文登録データ
	 * @param agentMessage 通信用データ
	 */
	public void createRequestData(ChumonTorokuData chumonData,
			ClientAgentMessage agentMessage){

		// 注文手法区分
		chumonData.setChumonSyuhoKbn(ChumonShuhoKbnEnum.IFO);

		// 1件目の執行条件
		int selectedIndex = ifShikkoCndSpinner.getSelectedItemPosition();
		// A position outside 0 to 2 leaves ShikkoCnd1 as it was, and the next line reads that
		// value back.
		if (selectedIndex == 0){
			chumonData.setShikkoCnd1(ShikkoCndEnum.LIMIT);
		} else if (selectedIndex == 1){
			chumonData.setShikkoCnd1(ShikkoCndEnum.TRIGGLE);
		} else if (selectedIndex == 2){
			chumonData.setShikkoCnd1(ShikkoCndEnum.TRIGGLE_PRICE);
		}
		
		// 条件
		agentMessage.setFieldValue("orderType", chumonData.getShikkoCnd1().getCode());

		// 1件目の売買区分
		chumonData.setBaibaiKbn1(ifBaibaiKbn);
		// The message gets the enum's code, while chumonData keeps the enum itself.
		agentMessage.setFieldValue("buySellType", ifBaibaiKbn.getCode());

		// 2件目の売買区分
		if (ifBaibaiKbn == BaibaiKbnEnum.SELL){
			chumonData.setBaibaiKbn2(BaibaiKbnEnum.BUY);
			agentMessage.setFieldValue("buySellTypeOco", 
					BaibaiKbnEnum.BUY.getCode());
		} else {
			chumonData.setBaibaiKbn2(BaibaiKbnEnum.SELL);
			agentMessage.setFieldValue("buySellTypeOco", 
					BaibaiKbnEnum.SELL.getCode());
		}

		// IF注文用/トリガー価格
		String ifo_triggerW = ifTriggerPriceTextV.getText().toString();
		// Values are sent as raw view text, so a disabled field goes out empty; for example, the
		// trigger is "" under condition 0 because onItemSelected clears it.
		chumonData.setTriggerKakakuKin1(ifo_triggerW);
		agentMessage.setFieldValue("triggerPrice", ifo_triggerW);

		// 第2OCO注文用/トリガー価格
		String ifo_trigger2 = ocoKakakuTextV2.getText().toString();
		chumonData.setTriggerKakakuKin2(ifo_trigger2);
		agentMessage.setFieldValue("triggerPriceOco2", ifo_trigger2);

		// IF注文用/注文価格
		String ifo_price = ifKakakuTextV.getText().toString();
		chumonData.setChumonKakakuKin1(ifo_price);
		agentMessage.setFieldValue("orderPrice", ifo_price);

		// 第1OCO注文用/注文価格
		String oco_price1 = ocoKakakuTextV1.getText().toString();
		chumonData.setChumonKakakuKin2(oco_price1);
		agentMessage.setFieldValue("orderPriceOco1", oco_price1);

		// 注文数量（IF注文・OCO注文共通）
		String ifo_num = ifOrderNumTextV.getText().toString();
		chumonData.setChumonNum1(ifo_num);

		{
			// orderAmount1 and orderAmount2 are set only when a trade unit exists; they equal unit
			// × count, so unit 1000 and "3" give "3000". new BigDecimal throws
			// NumberFormatException on "", so check() must pass first. toPlainString avoids
			// exponent notation.
			BigDecimal tradeUnit = orderInputManager.getTradeUnit();
			if(tradeUnit != null){
				BigDecimal orderNum = new BigDecimal(ifo_num);
				BigDecimal orderQuantity = tradeUnit.multiply(orderNum);
				String orderAmount = orderQuantity.toPlainString();
				agentMessage.setFieldValue("orderAmount1",orderAmount);
				agentMessage.setFieldValue("orderAmount2",orderAmount);
			}
		}
		
		chumonData.setChumonNum2(ifo_num);

		// IF注文用/注文有効期限区分
		ChumonYukoKigenKbnEnum yukoKigenKbn = OrderUtil.getYukoKigen(activity,ifYukoKigenSpinner);
		// A null expiry skips the expiry kind and its date and time for this leg.
		if(yukoKigenKbn != null){
			chumonData.setChumonYukoKigenKbn1(yukoKigenKbn);
			agentMessage.setFieldValue("expirationType1", yukoKigenKbn.getCode());
			
			// Date and time are sent only for SPECIFY_TIME, with separators removed, so "09:15"
			// becomes "0915".
			if(yukoKigenKbn == ChumonYukoKigenKbnEnum.SPECIFY_TIME){
				String dateStr1 = btnDate1.getText().toString();
				chumonData.setYukoKigenDate1(dateStr1);
				String timeStr1 = btnTime1.getText().toString();
				chumonData.setYukoKigenTime1(timeStr1);
				agentMessage.setFieldValue(
						"expirationYmd1", dateStr1.replaceAll("/", ""));
				agentMessage.setFieldValue(
						"expirationHm1", timeStr1.replaceAll(":", ""));
			}
		}

		// OCO注文用/注文有効期限区分
		ChumonYukoKigenKbnEnum yukoKigenKbn1 = OrderUtil.getYukoKigen(activity,ocoYukoKigenSpinner);
		// Same rules for the OCO leg, reading the second date and time buttons.
		if(yukoKigenKbn1 != null){
			chumonData.setChumonYukoKigenKbn2(yukoKigenKbn1);
			agentMessage.setFieldValue("expirationType2", yukoKigenKbn1.getCode());
			
			if(yukoKigenKbn1 == ChumonYukoKigenKbnEnum.SPECIFY_TIME){
				String dateStr1 = btnDate2.getText().toString();
				chumonData.setYukoKigenDate2(dateStr1);
				String timeStr1 = btnTime2.getText().toString();
				chumonData.setYukoKigenTime2(timeStr1);
				agentMessage.setFieldValue(
						"expirationYmd2", dateStr1.replaceAll("/", ""));
				agentMessage.setFieldValue(
						"expirationHm2", timeStr1.replaceAll(":", ""));
			}
		}

		// IF注文・OCO注文の新規決済区分
		GlobalInfo info = (GlobalInfo)activity.getApplication();
		// New/settle kinds are set only for users who are not autonet users, matching the labels
		// init shows.
		if (! info.isAutonetUserFCached()){
			chumonData.setShinkiKessaiKbn1(ShinkiKessaiKbnEnum.SHINKI);
			chumonData.setShinkiKessaiKbn2(ShinkiKessaiKbnEnum.KESSAI);
		}
		
		// The message type is set last, after all fields are filled.
		agentMessage.getHeader().setMessageTypeId("order/neworder/NewOrderIfdOco");

	}

	/**
	 * すべてのSpinnerに適用される共通処理
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// One handler serves all three spinners, dispatched on view id; it reads each spinner's
		// current position rather than the position argument.
		int parentId = parent.getId();
		// 新規注文 IF
		if (parentId == R.id.ifo_if_shikko) {

			int selectedIndex = ifShikkoCndSpinner.getSelectedItemPosition();
			// A disabled field is also cleared so no stale value is sent: limit needs no trigger,
			// position 1 needs no price, and position 2 uses both.
			if (selectedIndex == 0){
				ifTriggerPriceTextV.setEnabled(false);
				ifTriggerPriceTextV.setText("");
				ifKakakuTextV.setEnabled(true);
			} else if(selectedIndex == 1){
				ifTriggerPriceTextV.setEnabled(true);
				ifKakakuTextV.setEnabled(false);
				ifKakakuTextV.setText("");
			} else {
				ifTriggerPriceTextV.setEnabled(true);
				ifKakakuTextV.setEnabled(true);
			}

			//執行条件を変更時、条件指定項目のコンポーネントを設定し直すか判断する
			boolean needRefresh;
			// The list is rebuilt only when moving into or out of position 2. For example, 0→1
			// keeps the list, 1→2 and 2→0 rebuild it, and 2→2 also rebuilds.
			if (selectedIndex == 0 || selectedIndex == 1){
				//変更前と変更後の選択がともに指値・トリガーのどちらかでなければ、条件指定項目を更新する
				needRefresh =ifCndSelectedIndex != 0 && ifCndSelectedIndex != 1; 
			} else {
				needRefresh = true;
			}
			if (needRefresh){
                //トリガー価格の場合はトリガー価格用の条件指定項目にする
				initYukokigenSpinner(ifYukoKigenSpinner, selectedIndex == 2);
			}
			// Stored for the next comparison, which must see the previous position.
			ifCndSelectedIndex = selectedIndex;
		// 条件指定項目
		} else if (parentId == R.id.ifo_if_yukokigen) {
			// Kept so that a later rebuild of the list restores this choice.
			ifKigenSelectedIndex = ifYukoKigenSpinner.getSelectedItemPosition();
			//条件指定時刻かどうか判断
			if (ifKigenSelectedIndex == 3){
				btnDate1.setEnabled(true);
				btnTime1.setEnabled(true);
			} else {
				// Leaving position 3 clears the date and time, so check() and createRequestData
				// don't see old values.
				btnDate1.setEnabled(false);
				btnTime1.setEnabled(false);
				btnDate1.setText("");
				btnTime1.setText("");
			}

		// OCO注文
		} else if (parentId == R.id.ifo_oco_yukokigen) {
			//条件指定時刻かどうか判断
			if (ocoYukoKigenSpinner.getSelectedItemPosition() == 3){
				btnDate2.setEnabled(true);
				btnTime2.setEnabled(true);
			} else {
				btnDate2.setEnabled(false);
				btnTime2.setEnabled(false);

				btnDate2.setText("");
				btnTime2.setText("");
			}
		}
	}

	/**
	 * Nothing to do here; fields keep their current state when the selection is cleared.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * The done side always shows the opposite side. BUY paints the IF section with the buy
	 * background and the done section with the sell background and sets the sell label; the button
	 * selected states follow ifBaibaiKbn.
	 */
	private void onIfBaibaiChanged() {
		//IF注文の売買区分に応じて背景と決済側の売買表示を切り替える
		if (ifBaibaiKbn == BaibaiKbnEnum.BUY) {
			ifOutLayout.setBackgroundResource(R.drawable.order_buy_bg);
			doneOutLayout.setBackgroundResource(R.drawable.order_sell_bg);
			baibaiTv.setText("売");
			btnBuy.setSelected(true);
			btnSell.setSelected(false);
		} else {
			ifOutLayout.setBackgroundResource(R.drawable.order_sell_bg);
			doneOutLayout.setBackgroundResource(R.drawable.order_buy_bg);
			baibaiTv.setText("買");
			btnBuy.setSelected(false);
			btnSell.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Side buttons change ifBaibaiKbn. Value views record their id and open the input screen
		// seeded with their current text. Date and time buttons open pickers seeded the same way.
		int viewId = v.getId();
		// 新規注文 買 ボタン押下
		if (viewId == R.id.btn_ifo_buy) {
			ifBaibaiKbn = BaibaiKbnEnum.BUY;
			onIfBaibaiChanged();

		// 新規注文 売 ボタン押下
		} else if (viewId == R.id.btn_ifo_sell) {
			ifBaibaiKbn = BaibaiKbnEnum.SELL;
			onIfBaibaiChanged();

		// 新規注文 トリガー価格
		} else if (viewId == R.id.ifo_if_triggle_price) {
			clickedTextViewId = R.id.ifo_if_triggle_price;

			// The side flag is true only for SELL, the same rule setKakaku uses for
			// mainCalcWayKbn.
			orderInputManager.startInputScreen(
					InputScreenKbnEnum.KAKAKU,
					ifTriggerPriceTextV.getText().toString(),
					ifBaibaiKbn != BaibaiKbnEnum.SELL ? false : true,
					false);

		// 新規注文 注文価格
		} else if (viewId == R.id.ifo_if_kakaku) {
			clickedTextViewId = R.id.ifo_if_kakaku;

			//if条件は指値の場合
			if (ifShikkoCndSpinner.getSelectedItemPosition() == 0){
				orderInputManager.startInputScreen(
						InputScreenKbnEnum.KAKAKU,
						ifKakakuTextV.getText().toString(),
						ifBaibaiKbn != BaibaiKbnEnum.SELL ? false : true,
						false);
			} else {
				//指値以外の場合
				orderInputManager.startInputScreen(
						InputScreenKbnEnum.KAKAKU,
						ifKakakuTextV.getText().toString(),
						null,
						false);
			}

		// OCO注文 注文価格
		} else if (viewId == R.id.ifo_oco_price) {
			clickedTextViewId = R.id.ifo_oco_price;
			// OCO prices and all quantities pass null as the side flag.
			orderInputManager.startInputScreen(
					InputScreenKbnEnum.KAKAKU,
					ocoKakakuTextV1.getText().toString(),
					null,
					false);

		// OCO注文 トリガー価格
		} else if (viewId == R.id.ifo_oco_trigger_price) {
			clickedTextViewId = R.id.ifo_oco_trigger_price;

			orderInputManager.startInputScreen(
					InputScreenKbnEnum.KAKAKU,
					ocoKakakuTextV2.getText().toString(),
					null,
					false);

		// 新規注文 注文数量
		} else if (viewId == R.id.ifo_if_num) {
			clickedTextViewId = R.id.ifo_if_num;

			orderInputManager.startInputScreen(
					InputScreenKbnEnum.NUM,
					ifOrderNumTextV.getText().toString(),
					null,
					false);

		// OCO注文1 注文数量
		} else if (viewId == R.id.ifo_oco1_num) {
			clickedTextViewId = R.id.ifo_oco1_num;

			orderInputManager.startInputScreen(
					InputScreenKbnEnum.NUM,
					ocoOrderNumTextV1.getText().toString(),
					null,
					false);

		// OCO注文2 注文数量
		} else if (viewId == R.id.ifo_oco2_num) {
			clickedTextViewId = R.id.ifo_oco2_num;

			orderInputManager.startInputScreen(
					InputScreenKbnEnum.NUM,
					ocoOrderNumTextV2.getText().toString(),
					null,
					false);

		// 新規注文 IF 条件指定日付
		} else if (viewId == R.id.btn_ifo_if_date) {
			// dateListener1 writes the picked date back into btnDate1, which check() and
			// createRequestData read.
			OrderUtil.showDatePickerDialog(activity, dateListener1, btnDate1.getText().toString());

		// 新規注文 IF 条件指定時刻
		} else if (viewId == R.id.btn_ifo_if_time) {
			OrderUtil.showTimePickerDialog(activity, timeListener1, btnTime1.getText().toString());

		// OCO注文 決済 条件指定日付
		} else if (viewId == R.id.btn_ifo_oco_date) {
			OrderUtil.showDatePickerDialog(activity, dateListener2, btnDate2.getText().toString());

		// OCO注文 決済 条件指定時刻
		} else if (viewId == R.id.btn_ifo_oco_time) {
			OrderUtil.showTimePickerDialog(activity, timeListener2, btnTime2.getText().toString());
		}
	}

	/**
	 * コンポーネントの使用可否を設定する
	 *
	 * @param isEnable 使用可否
	 */
	public void enableComponent(boolean isEnable) {

		// Re-applies the enabled state but skips fields that the current selections keep off: the
		// trigger is changed only when the condition isn't 0, the price only when it isn't 1, and
		// date and time only at expiry position 3. So enableComponent(true) does not re-enable
		// them.
		btnBuy.setEnabled(isEnable);
		btnSell.setEnabled(isEnable);

		ifShikkoCndSpinner.setEnabled(isEnable);
		int selectedIndex = ifShikkoCndSpinner.getSelectedItemPosition();
		if (selectedIndex != 0){
			ifTriggerPriceTextV.setEnabled(isEnable);
		}
		if (selectedIndex != 1){
			ifKakakuTextV.setEnabled(isEnable);
		}

		ifOrderNumTextV.setEnabled(isEnable);

		ifYukoKigenSpinner.setEnabled(isEnable);
		selectedIndex = ifYukoKigenSpinner.getSelectedItemPosition();
		if (selectedIndex == 3){
			btnDate1.setEnabled(isEnable);
			btnTime1.setEnabled(isEnable);
		}

		ocoKakakuTextV1.setEnabled(isEnable);
		ocoKakakuTextV2.setEnabled(isEnable);

		ocoOrderNumTextV1.setEnabled(isEnable);
		ocoOrderNumTextV2.setEnabled(isEnable);

		ocoYukoKigenSpinner.setEnabled(isEnable);
		selectedIndex = ocoYukoKigenSpinner.getSelectedItemPosition();
		if (selectedIndex == 3){
			btnDate2.setEnabled(isEnable);
			btnTime2.setEnabled(isEnable);
		}
	}

	/**
	 * 注文有効期限Spinnerの初期化
	 */
	private void initYukokigenSpinner(Spinner yukokigenSpn, boolean trigger) {

		// Chooses the full list or the trigger-price list, installs a new adapter on each call,
		// then restores ifKigenSelectedIndex. The OCO spinner, when passed here, also gets the IF
		// leg's stored index.
		Resources res = activity.getResources();
		String[] items = res.getStringArray(R.array.array_yukokigen);
		if (trigger) {
			items = res.getStringArray(R.array.array_yukokigen_trigger_price);
		}
        //各アイテムは真ん中揃
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
				R.layout.layout_spinner_center_gravity,
				items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yukokigenSpn.setAdapter(adapter);

			if (trigger) {
				// The trigger list only restores positions 0 and 1, so 3 becomes 0 while 1 stays
				// 1.
				if (ifKigenSelectedIndex >= 2) {
					// 前回選択した条件指定項目が3番目以降の場合は先頭に戻す
					ifKigenSelectedIndex = 0;
				}
			}
	    //各アイテムでセットした前回選択項目は選択状態になる。
		yukokigenSpn.setSelection(ifKigenSelectedIndex);
	}

	private void initComponent() {
		  // Must run once, before init; it binds every view from the IFO layout and registers this
		  // object as its listener.
		  LinearLayout ifoLayout = orderInputManager.getIfoLayout();

		ifShinkiKessaiTv = (TextView)ifoLayout.findViewById(R.id.ifo_if_shinkikessai_kbn);
		doneShinkiKessaiTv = (TextView)ifoLayout.findViewById(R.id.ifo_done_shinkikessai_kbn);

		ifOutLayout = (LinearLayout)ifoLayout.findViewById(R.id.ifo_if_bg_layout);
		doneOutLayout = (LinearLayout)ifoLayout.findViewById(R.id.ifo_done_bg_layout);
		btnBuy = (Button)ifoLayout.findViewById(R.id.btn_ifo_buy);
		btnBuy.setOnClickListener(this);

		btnSell = (Button)ifoLayout.findViewById(R.id.btn_ifo_sell);
		btnSell.setOnClickListener(this);

		baibaiTv = (TextView)ifoLayout.findViewById(R.id.ifo_done_baibai);
		ifShikkoCndSpinner = (Spinner)ifoLayout.findViewById(R.id.ifo_if_shikko);
		// The order of this array defines the positions 0 to 2 used throughout the class.
		String[] items = activity.getResources().getStringArray(R.array.array_shikkocnd);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(activity,
				R.layout.layout_spinner_center_gravity,
				items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ifShikkoCndSpinner.setAdapter(adapter);
		// Registered after the adapter is installed, so selection events refer to the final item
		// list.
		ifShikkoCndSpinner.setOnItemSelectedListener(this);

		ifTriggerPriceTextV = (AutoShrinkTextView)ifoLayout.findViewById(R.id.ifo_if_triggle_price);
		ifTriggerPriceTextV.setOnClickListener(this);

		ifKakakuTextV = (AutoShrinkTextView)ifoLayout.findViewById(R.id.ifo_if_kakaku);
		ifKakakuTextV.setOnClickListener(this);

		ocoKakakuTextV1 = (AutoShrinkTextView)ifoLayout.findViewById(R.id.ifo_oco_price);
		ocoKakakuTextV1.setOnClickListener(this);

		ocoKakakuTextV2 = (AutoShrinkTextView)ifoLayout.findViewById(R.id.ifo_oco_trigger_price);
		ocoKakakuTextV2.setOnClickListener(this);

		ifOrderNumTextV = (AutoShrinkTextView)ifoLayout.findViewById(R.id.ifo_if_num);
		ifOrderNumTextV.setOnClickListener(this);

		ocoOrderNumTextV1 = (AutoShrinkTextView)ifoLayout.findViewById(R.id.ifo_oco1_num);
		ocoOrderNumTextV1.setOnClickListener(this);

		ocoOrderNumTextV2 = (AutoShrinkTextView)ifoLayout.findViewById(R.id.ifo_oco2_num);
		ocoOrderNumTextV2.setOnClickListener(this);

		// 前回入力時の注文有効期限を取得
		ifKigenSelectedIndex =  OrderUtil.getYukokigenSelectedIndex(
				orderInputManager.getPreYukokigen());

		ifYukoKigenSpinner = (Spinner)ifoLayout.findViewById(R.id.ifo_if_yukokigen);
		ifYukoKigenSpinner.setOnItemSelectedListener(this);

		ocoYukoKigenSpinner = (Spinner)ifoLayout.findViewById(R.id.ifo_oco_yukokigen);
		ocoYukoKigenSpinner.setOnItemSelectedListener(this);

		// Both expiry spinners start with the full list at the carried-over position read just
		// above.
		initYukokigenSpinner(ifYukoKigenSpinner, false);
		initYukokigenSpinner(ocoYukoKigenSpinner, false);

		// The date and time buttons are bound after the spinners, and nothing here fires
		// onItemSelected straight away, so these fields are set before that handler can touch
		// them.
		btnDate1 = (Button)ifoLayout.findViewById(R.id.btn_ifo_if_date);
		btnDate1.setOnClickListener(this);
		btnDate2 = (Button)ifoLayout.findViewById(R.id.btn_ifo_oco_date);
		btnDate2.setOnClickListener(this);

		btnTime1 = (Button)ifoLayout.findViewById(R.id.btn_ifo_if_time);
		btnTime1.setOnClickListener(this);
		btnTime2 = (Button)ifoLayout.findViewById(R.id.btn_ifo_oco_time);
		btnTime2.setOnClickListener(this);

		// 条件指定日付リスナー生成
		dateListener1 = new OnOrderDateSetListener(btnDate1);
		// 条件指定時刻リスナー生成
		timeListener1 = new OnOrderTimeSetListener(btnTime1);
		// 条件指定日付リスナー生成
		dateListener2 = new OnOrderDateSetListener(btnDate2);
		// 条件指定時刻リスナー生成
		timeListener2 = new OnOrderTimeSetListener(btnTime2);
	}
}
