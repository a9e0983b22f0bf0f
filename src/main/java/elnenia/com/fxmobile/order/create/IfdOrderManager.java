/*
 * Drives the two-leg IFD order screen: an IF leg and a DONE leg, each with an execution-condition
 * spinner, trigger price, price, quantity and expiry widgets. The constructor binds every view
 * through initComponent, and init then resets them to defaults. User clicks and spinner changes
 * come back through onClick and onItemSelected, which enable or clear fields and open the parent's
 * input screen; setInputResult writes the returned value into whichever field clickedTextViewId
 * recorded. check validates the fields before createRequestData copies them into a
 * ChumonTorokuData and a ClientAgentMessage. ifBaibaiKbn is the one side the user picks, and the
 * DONE side is always its opposite; the stored selection indexes remember earlier spinner
 * positions between callbacks.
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
 * IFD注文画面のコンポーネントを制御する
 */
public class IfdOrderManager implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
    /** 親 */
    private final OrderInputManager orderInputManager;
    /** activity */
    private final Activity activity;

    /** IF-新規決済区分 */
    private TextView ifShinkiKessaiTv;

    /** DONE-新規決済区分 */
    private TextView doneShinkiKessaiTv;

    /** 買ボタン */
    private Button   btnBuy;

    /** 売ボタン */
    private Button   btnSell;

    /** DO-売買区分 */
    private TextView baibaiTv;

    /** IF-執行条件 */
    private Spinner shikkoCndSpinner1;

    /** DONE-執行条件 */
    private Spinner shikkoCndSpinner2;

    /******************************************************************************/
    /** IFティガー-価格 */
    private AutoShrinkTextView triggerPriceTextV1;

    /** DONEティガー-価格 */
    private AutoShrinkTextView triggerPriceTextV2;

    /******************************************************************************/
    /** IF-価格 */
    private AutoShrinkTextView kakakuTextV1;

    /** DONE-価格 */
    private AutoShrinkTextView kakakuTextV2;

    /** IF-数量 */
    private AutoShrinkTextView orderNumTextV1;

    /** DONE-数量 */
    private AutoShrinkTextView orderNumTextV2;

    /******************************************************************************/
    /** IF-有効期限 */
    private Spinner yukoKigenSpinner1;

    /** DONE-有効期限 */
    private Spinner yukoKigenSpinner2;

    /******************************************************************************/
    /** IF-有効期限日 */
    private Button btnDate1;

    /** DONE-有効期限日 */
    private Button btnDate2;

    /** IF-有効期限時 */
    private Button btnTime1;

    /** DONE-有効期限時 */
    private Button btnTime2;

    /******************************************************************************/
    /** IF背景 */
    private LinearLayout     ifBgLayout;

    /** DONE背景 */
    private LinearLayout     doneBgLayout;

    /** IF-執行条件選択位置 */
    private int              ifCndSelectedIndex;

    /** DONE-執行条件選択位置 */
    private int              doneCndSelectedIndex;

    /** IF-有効期限選択位置 */
    private int              ifKigenSelectedIndex;

    /** DONE-有効期限選択位置 */
    private int              doneKigenSelectedIndex;

    /******************************************************************************/
    /** IF-売買区分 */
    private BaibaiKbnEnum     ifBaibaiKbn;
    /** ClickされてるTextViewのId */
    private int               clickedTextViewId;

    /** 日付設定Listener 1 */
    private OnOrderDateSetListener dateListener1;

    /** 日付設定Listener 2 */
    private OnOrderDateSetListener dateListener2;

    /** 時間設定Listener 1 */
    private OnOrderTimeSetListener timeListener1;

    /** 時間設定Listener 2 */
    private OnOrderTimeSetListener timeListener2;

    /******************************************************************************/

    /**
     * コンストラクタ
     * 
     * @param orderInputManager OrderInputManager
     */
    public IfdOrderManager(OrderInputManager orderInputManager)
    {
        this.orderInputManager = orderInputManager;
        activity = orderInputManager.getActivity();
        // initComponent must run before init or any other method, because every view field stays
        // null until it binds them; it also builds both expiry spinners once from the previous
        // expiry.
        initComponent();
    }

    /**
     * 初期化<br>
     * 「数量」エリアの初期値は全て事前に設定された注文数で利用者に表示する。<br>
     * 「有効期限」エリアの「注文選択条件」で選択された項目をコンボボックスへ初期表示する。<br>
     * 「有効期限」エリアの期限日/期限時がコンボボックスから選択されている場合、選択可能になる<br>
     * 「新規決済」エリアはお客様が自動設定ユーザ「F」の場合、「-」が表示される、<br>
     * 自動設定ユーザ「F」以外の場合。「新規」、「決済」が表示される
     */
    public void init()
    {
        // IF-売買区分、DONE-売買区分
        ifBaibaiKbn = BaibaiKbnEnum.BUY;

        // IF-売買区分、DONE-売買区分
        onIfBaibaiChanged();

        // IF-執行条件を「指値」にセット
        ifCndSelectedIndex = 0;
        // The stored index is set to 0 before setSelection, so if onItemSelected runs for position
        // 0 it compares 0 against 0 and does not rebuild the expiry spinner.
        shikkoCndSpinner1.setSelection(0);

        // DONE-執行条件を「指値」にセット
        doneCndSelectedIndex = 0;
        shikkoCndSpinner2.setSelection(0);

        // 新規注文価格をクリアする
        kakakuTextV1.setText("");
        // Trigger prices are not cleared here; in the shown code only the 指値 branch of
        // onItemSelected clears them.
        kakakuTextV2.setText("");

        // アプリ新規注文数量をセット
        String num = orderInputManager.getNum();
        // Both legs start with the same quantity, matching setInputResult, which always writes the
        // two quantity fields together.
        orderNumTextV1.setText(num);
        orderNumTextV2.setText(num);

        // IF-有効期限を前回の有効期限にセット
        ifKigenSelectedIndex = OrderUtil.getYukokigenSelectedIndex(orderInputManager
                .getPreYukokigen());
        // The index field must be assigned before this call, because initYukokigenSpinner reads it
        // to pick the selection; passing false uses the full expiry list, so the index is never
        // reset to 0 here.
        initYukokigenSpinner(yukoKigenSpinner1, false, true);
        // DONE-有効期限を前回の有効期限にセット
        doneKigenSelectedIndex = ifKigenSelectedIndex;
        // The DONE leg starts from the same expiry position as the IF leg rather than keeping its
        // own earlier value.
        initYukokigenSpinner(yukoKigenSpinner2, false, false);

        // 日付時間ボタンをクリア
        btnDate1.setText("");
        // Only the text is cleared; whether these buttons are enabled is decided by the expiry
        // branches of onItemSelected and by enableComponent.
        btnDate2.setText("");
        btnTime1.setText("");
        btnTime2.setText("");

        // 自動設定ログイン状態により「新規決済区分」を初期化
        boolean autoUser = ((GlobalInfo) activity.getApplication()).isAutonetUserFCached();
        // The cached auto-setting flag decides both what is shown here and whether
        // createRequestData sets the new/settle kinds at all.
        if (autoUser)
        {
            String hyphen = activity.getString(R.string.hyphen);
            ifShinkiKessaiTv.setText(hyphen);
            doneShinkiKessaiTv.setText(hyphen);
        }
        else
        {
            ifShinkiKessaiTv.setText(ShinkiKessaiKbnEnum.SHINKI.getName());// IFは常に「新規」
            doneShinkiKessaiTv.setText(ShinkiKessaiKbnEnum.KESSAI.getName());// DONEは常に「決済」
        }
    }

    /**
     * IFD注文のアイテムをチェックする
     * 
     * @return true:チェックOK
     */
    public boolean check()
    {
        //IF-執行条件  0:指値、1:逆指値、2:逆スリップ
        int cnd1 = shikkoCndSpinner1.getSelectedItemPosition();
        //DO-執行条件  0:指値、1:逆指値、2:逆スリップ
        int cnd2 = shikkoCndSpinner2.getSelectedItemPosition();

        //IF-執行条件≠指値
        if (cnd1 != 0 && triggerPriceTextV1.getText().toString().equals(""))
        {
            // The checks run in a fixed order and return at the first failure, so the user sees
            // one dialog at a time. Spinner positions are 0 指値, 1 逆指値, 2 逆スリップ, so a trigger price
            // is required for positions 1 and 2.
            String msg = FXCommonUtil.getShowMessage(activity, "not_input_if_trigger_price");
            FXCommonUtil.showDialog(null, msg, null, null, activity, null, null);
            return false;
        }

        //DO-執行条件≠指値
        if (cnd2 != 0 && triggerPriceTextV2.getText().toString().equals(""))
        {
            String msg = FXCommonUtil.getShowMessage(activity, "not_input_done_trigger_price");
            FXCommonUtil.showDialog(null, msg, null, null, activity, null, null);
            return false;
        }

        //IF-執行条件≠逆指値
        if (cnd1 != 1 && kakakuTextV1.getText().toString().equals(""))
        {
            // A price is required for positions 0 and 2, so 逆スリップ needs both values. For example,
            // cnd1 = 2 with trigger "150.00" and an empty price passes the first check and fails
            // here with not_input_if_price.
            String msg = FXCommonUtil.getShowMessage(activity, "not_input_if_price");
            FXCommonUtil.showDialog(null, msg, null, null, activity, null, null);
            return false;
        }

        // DONE-執行条件≠逆指値
        if (cnd2 != 1 && kakakuTextV2.getText().toString().equals(""))
        {
            String msg = FXCommonUtil.getShowMessage(activity, "not_input_done_price");
            FXCommonUtil.showDialog(null, msg, null, null, activity, null, null);
            return false;
        }

        // IF-数量
        if (orderNumTextV1.getText().toString().equals(""))
        {
            // Quantity is tested only for an empty string, and both legs share the not_input_num
            // message.
            String msg = FXCommonUtil.getShowMessage(activity, "not_input_num");
            FXCommonUtil.showDialog(null, msg, null, null, activity, null, null);
            return false;
        }

        // DONE-数量
        if (orderNumTextV2.getText().toString().equals(""))
        {
            String msg = FXCommonUtil.getShowMessage(activity, "not_input_num");
            FXCommonUtil.showDialog(null, msg, null, null, activity, null, null);
            return false;
        }

        // IF-指定日有効期限
        if (yukoKigenSpinner1.getSelectedItemPosition() == 3)
        {
            // Position 3 is the 指定日 entry. Both the date and the time must be filled, and either
            // gap shows the same not_input_date message; for other positions the buttons are not
            // read.
            if (btnDate1.getText().toString().equals(""))
            {
                String msg = FXCommonUtil.getShowMessage(activity, "not_input_date");
                FXCommonUtil.showDialog(null, msg, null, null, activity, null, null);
                return false;
            }

            if (btnTime1.getText().toString().equals(""))
            {
                String msg = FXCommonUtil.getShowMessage(activity, "not_input_date");
                FXCommonUtil.showDialog(null, msg, null, null, activity, null, null);
                return false;
            }

        }

        // DONE-指定日有効期限
        if (yukoKigenSpinner2.getSelectedItemPosition() == 3)
        {
            if (btnDate2.getText().toString().equals(""))
            {
                String msg = FXCommonUtil.getShowMessage(activity, "not_input_date");
                FXCommonUtil.showDialog(null, msg, null, null, activity, null, null);
                return false;
            }

            if (btnTime2.getText().toString().equals(""))
            {
                String msg = FXCommonUtil.getShowMessage(activity, "not_input_date");
                FXCommonUtil.showDialog(null, msg, null, null, activity, null, null);
                return false;
            }
        }
        // Reached only when every condition above passed.
        return true;
    }

    /**
     * 気配値セット
     * 
     * @param kakaku 価格
     * @param isAsk true:気配値=Ask
     */
    public void setKakaku(String kakaku, boolean isAsk)
    {
        // Only the IF leg ever receives a quoted price, and only on one side: an Ask quote is used
        // when IF is SELL, and a non-Ask quote is used when IF is BUY; every other pair is
        // ignored. The value goes to the price field under 指値 and to the trigger field otherwise.
        // For example, isAsk false, BUY and cnd1 = 1 sets triggerPriceTextV1.
        int cnd1 = shikkoCndSpinner1.getSelectedItemPosition();
        if (isAsk) // 気配値=Ask
        {
            if (ifBaibaiKbn == BaibaiKbnEnum.SELL)
            {
                if (cnd1 == 0)// IF-執行条件=指値
                {
                    kakakuTextV1.setText(kakaku);
                }
                else
                {
                    // IF-逆指値or逆スリップ
                    triggerPriceTextV1.setText(kakaku);
                }
            }
        }
        else
        {
            // if売買区分=買
            if (ifBaibaiKbn == BaibaiKbnEnum.BUY)
            {
                if (cnd1 == 0) // 執行条件=指値
                {
                    kakakuTextV1.setText(kakaku);
                }
                else
                {
                    // 執行条件=逆指値or逆スリップ
                    triggerPriceTextV1.setText(kakaku);
                }
            }
        }
    }

    /**
     * 数量価格の入力結果をセット
     * 
     * @param result 結果
     */
    public void setInputResult(String result)
    {
        // clickedTextViewId is recorded by onClick just before the input screen opens, so the
        // result lands in the field that was tapped. Before any tap it holds the int default 0,
        // which matches no case, so nothing is written.
        switch (clickedTextViewId)
        {
            // The quantity cases fall through on purpose, so editing either leg's quantity sets
            // both.
            case R.id.ifd_if_num: // IF-数量
            case R.id.ifd_done_num: // DONE-数量
                // IFとDONEの数量は常に同じ値にする
                orderNumTextV1.setText(result);
                orderNumTextV2.setText(result);
                break;
            case R.id.ifd_if_trigger_price:// IF-ティガー価格
                this.triggerPriceTextV1.setText(result);
                break;
            case R.id.ifd_done_trigger_price:// DONE-ティガー価格
                this.triggerPriceTextV2.setText(result);
                break;
            case R.id.ifd_if_price:// IF-価格
                kakakuTextV1.setText(result);
                break;
            case R.id.ifd_done_price:// DONE-価格
                kakakuTextV2.setText(result);
                break;
            default:
                break;
        }
    }

    /**
     * リクエストデータ生成
     * 
     * @param chumon データ
     * @param message リクエスト
     */
    public void createRequestData(ChumonTorokuData chumon, ClientAgentMessage message)
    {
        //注文種別
        chumon.setChumonSyuhoKbn(ChumonShuhoKbnEnum.IFD);

        // 執行条件1
        int cnd1 = shikkoCndSpinner1.getSelectedItemPosition();
        // Spinner positions map 0 to LIMIT, 1 to TRIGGLE and 2 to TRIGGLE_PRICE; the orderType1
        // code is then read back from whatever chumon holds after this chain.
        if (cnd1 == 0)
        {
            chumon.setShikkoCnd1(ShikkoCndEnum.LIMIT);
        }
        else if (cnd1 == 1)
        {
            chumon.setShikkoCnd1(ShikkoCndEnum.TRIGGLE);
        }
        else if (cnd1 == 2)
        {
            chumon.setShikkoCnd1(ShikkoCndEnum.TRIGGLE_PRICE);
        }
        //orderType1
        message.setFieldValue("orderType1", chumon.getShikkoCnd1().getCode());

        // 執行条件2
        int cnd2 = shikkoCndSpinner2.getSelectedItemPosition();
        if (cnd2 == 0)
        {
            chumon.setShikkoCnd2(ShikkoCndEnum.LIMIT);
        }
        else if (cnd2 == 1)
        {
            chumon.setShikkoCnd2(ShikkoCndEnum.TRIGGLE);
        }
        else if (cnd2 == 2)
        {
            chumon.setShikkoCnd2(ShikkoCndEnum.TRIGGLE_PRICE);
        }
        //orderType2
        message.setFieldValue("orderType2", chumon.getShikkoCnd2().getCode());

        //売買区分1
        chumon.setBaibaiKbn1(ifBaibaiKbn);
        //buySellType1
        message.setFieldValue("buySellType1", ifBaibaiKbn.getCode());

        //売買区分2
        if (ifBaibaiKbn == BaibaiKbnEnum.SELL)
        {
            //売を選択につき、売買区分2は「買」に設定する
            chumon.setBaibaiKbn2(BaibaiKbnEnum.BUY);
            //buySellType2
            message.setFieldValue("buySellType2", BaibaiKbnEnum.BUY.getCode());
        }
        else
        {
            //買を選択につき、売買区分2は「売」に設定する
            chumon.setBaibaiKbn2(BaibaiKbnEnum.SELL);
            //buySellType2
            message.setFieldValue("buySellType2", BaibaiKbnEnum.SELL.getCode());
        }

        //ティガー価格1
        String triggerPrice1String = triggerPriceTextV1.getText().toString();
        // Trigger and price texts are copied exactly as shown, empty strings included, and chumon
        // and the message get the same text.
        chumon.setTriggerKakakuKin1(triggerPrice1String);
        //triggerPrice1
        message.setFieldValue("triggerPrice1", triggerPrice1String);

        //ティガー価格2
        String triggerPrice2String = triggerPriceTextV2.getText().toString();
        chumon.setTriggerKakakuKin2(triggerPrice2String);
        //triggerPrice2
        message.setFieldValue("triggerPrice2", triggerPrice2String);

        //価格1
        String kakakuString1 = kakakuTextV1.getText().toString();
        chumon.setChumonKakakuKin1(kakakuString1);
        //orderPrice1
        message.setFieldValue("orderPrice1", kakakuString1);

        //価格2
        String kakakuString2 = kakakuTextV2.getText().toString();
        chumon.setChumonKakakuKin2(kakakuString2);
        //orderPrice2
        message.setFieldValue("orderPrice2", kakakuString2);

        // 数量
        String suryoString = orderNumTextV1.getText().toString();
        // The DONE quantity below reuses this IF text, relying on setInputResult keeping both
        // quantity fields equal.
        chumon.setChumonNum1(suryoString);
        // The order amount is tradeUnit times quantity. For example, a tradeUnit of 10000 and a
        // quantity of "3" gives 30000, and toPlainString writes "30000" with no exponent. When
        // tradeUnit is null, neither orderAmount field is set.
        BigDecimal tradeUnit = orderInputManager.getTradeUnit();
        if (tradeUnit != null)
        {
            BigDecimal orderAmount = tradeUnit.multiply(new BigDecimal(suryoString));
            String orderAmountString = orderAmount.toPlainString();
            //orderAmount1
            message.setFieldValue("orderAmount1", orderAmountString);
            //orderAmount2
            message.setFieldValue("orderAmount2", orderAmountString);
        }

        //数量2
        chumon.setChumonNum2(suryoString);

        // 有効期限1
        ChumonYukoKigenKbnEnum kigen1 = OrderUtil.getYukoKigen(activity, yukoKigenSpinner1);
        // When OrderUtil returns no expiry kind, none of the expiry-1 fields are set on chumon or
        // the message.
        if (kigen1 != null)
        {
            //有効期限区分1
            chumon.setChumonYukoKigenKbn1(kigen1);
            //expirationType1
            message.setFieldValue("expirationType1", kigen1.getCode());
            // The date and time are read only for SPECIFY_TIME. chumon keeps the displayed text,
            // while the message gets the text with separators stripped; for example, a time of
            // "09:30" becomes "0930".
            if (kigen1 == ChumonYukoKigenKbnEnum.SPECIFY_TIME)
            {
                //年月日1
                String date1String = btnDate1.getText().toString();
                chumon.setYukoKigenDate1(date1String);
                //時分1
                String time1String = btnTime1.getText().toString();
                chumon.setYukoKigenTime1(time1String);

                //expirationYMD1
                message.setFieldValue("expirationYmd1", date1String.replaceAll("/", ""));
                //expirationHM1
                message.setFieldValue("expirationHm1", time1String.replaceAll(":", ""));
            }
        }

        // 有効期限2
        ChumonYukoKigenKbnEnum kigen2 = OrderUtil.getYukoKigen(activity, yukoKigenSpinner2);
        // Same handling as expiry 1, read from the DONE spinner and buttons.
        if (kigen2 != null)
        {
            //有効期限区分2
            chumon.setChumonYukoKigenKbn2(kigen2);
            //expirationType2
            message.setFieldValue("expirationType2", kigen2.getCode());
            if (kigen2 == ChumonYukoKigenKbnEnum.SPECIFY_TIME)
            {
                //年月日
                String date2String = btnDate2.getText().toString();
                chumon.setYukoKigenDate2(date2String);
                //時分
                String time2String = btnTime2.getText().toString();
                chumon.setYukoKigenTime2(time2String);
                //expirationYMD2
                message.setFieldValue("expirationYmd2", date2String.replaceAll("/", ""));
                //expirationHM2
                message.setFieldValue("expirationHm2", time2String.replaceAll(":", ""));
            }
        }

        boolean autoUser = ((GlobalInfo) activity.getApplication()).isAutonetUserFCached();
        // For the auto-setting user F, both new/settle kinds are left as chumon already had them.
        if (!autoUser)// 自動設定ユーザF以外の場合のみ新規決済区分をセット
        {
            // IF-新規決済区分
            chumon.setShinkiKessaiKbn1(ShinkiKessaiKbnEnum.SHINKI);
            // DONE-新規決済区分
            chumon.setShinkiKessaiKbn2(ShinkiKessaiKbnEnum.KESSAI);
        }

        //messageType
        message.getHeader().setMessageTypeId("order/neworder/NewOrderIfd");
    }

    /**
     * SpinnerのItemが選択されたイベント
     * 
     * @param parent AdapterView<?>
     * @param view View
     * @param position int
     * @param id long
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // This one listener serves all four spinners, and parent.getId() chooses the branch.
        int viewId = parent.getId();

        if (viewId == R.id.ifd_if_shikko)// IF-執行条件
        {
            // IF-執行条件
            int cnd = shikkoCndSpinner1.getSelectedItemPosition();
            if (cnd == 0) // 指値
            {
                //1.逆指値を無効とし、「逆指値」をクリアする
                triggerPriceTextV1.setEnabled(false);
                // Switching to 指値 disables and empties the trigger, so no old trigger value
                // reaches createRequestData.
                triggerPriceTextV1.setText("");
                //2.「価格」エリアは新規注文価格を次回入力時の初期値として編集可能とする
                kakakuTextV1.setEnabled(true);
            }
            else if (cnd == 1) // 逆指値
            {
                //1.「逆指値」を有効とする
                triggerPriceTextV1.setEnabled(true);

                //2.「価格」エリアは新規注文価格「値入れなし」へクリアする
                kakakuTextV1.setEnabled(false);
                // Under 逆指値 the price is disabled and emptied, which matches check no longer
                // requiring a price for position 1.
                kakakuTextV1.setText("");
            }
            else// 逆スリップ
            {
                // 「逆指値を」及び「価格」エリアは有効とする
                triggerPriceTextV1.setEnabled(true);
                kakakuTextV1.setEnabled(true);
            }

            // IF-「有効期限」は選択を変更する
            boolean changeYuko = false;
            //   1.指値/逆指値に変更し、前回が逆スリップだった場合、「有効期限」を再作成する
            if (cnd == 0 || cnd == 1)
            {

                // The expiry list is rebuilt only when leaving 逆スリップ or entering it. For example,
                // going from 2 to 0 rebuilds with the full list, going from 0 to 1 does not
                // rebuild, and choosing 2 always rebuilds, even from 2.
                if (ifCndSelectedIndex != 0 && ifCndSelectedIndex != 1)
                {
                    changeYuko = true;
                }
            }
            else
            //   2.執行条件を「逆スリップ」に選択変更する場合
            {
                changeYuko = true;
            }

            if (changeYuko)
            {
                boolean isTriggerPrice = (cnd == 2);
                // Rebuilding replaces the adapter; ifKigenSelectedIndex is kept unless the
                // trigger-price list is in use and the index is 2 or more.
                initYukokigenSpinner(yukoKigenSpinner1, isTriggerPrice, true);
            }

            // The new position is stored only after the rebuild decision, so the next change
            // compares against this one.
            ifCndSelectedIndex = cnd;
        }
        else if (viewId == R.id.ifd_done_shikko) // DONE-執行条件
        {
            // DONE-執行条件
            int cnd = shikkoCndSpinner2.getSelectedItemPosition();
            if (cnd == 0) //指値
            {
                //1.逆指値を無効とし、「逆指値」をクリアする
                triggerPriceTextV2.setEnabled(false);
                // Same rules as the IF branch, applied to the DONE widgets and
                // doneCndSelectedIndex.
                triggerPriceTextV2.setText("");
                //2.「価格」エリアは新規注文価格を次回入力時の初期値として編集可能とする
                kakakuTextV2.setEnabled(true);
            }
            else if (cnd == 1) //逆指値
            {
                //1.「逆指値」を有効とする
                triggerPriceTextV2.setEnabled(true);

                //2.「価格」エリアは新規注文価格「値入れなし」へクリアする
                kakakuTextV2.setEnabled(false);
                kakakuTextV2.setText("");
            }
            else // 逆スリップ
            {
                triggerPriceTextV2.setEnabled(true);
                kakakuTextV2.setEnabled(true);
            }

            // DONE-「有効期限」は選択を変更する
            boolean changeYuko = false;
            if (cnd == 0 || cnd == 1)
            {
                if (doneCndSelectedIndex != 0 && doneCndSelectedIndex != 1)
                {
                    // Same rebuild rule as the IF leg: the previous DONE position outside 0 and 1
                    // means 逆スリップ was left.
                    changeYuko = true;
                }
            }
            else
            {
                changeYuko = true;
            }

            if (changeYuko)
            {
                boolean isTriggerPrice = (cnd == 2);
                initYukokigenSpinner(yukoKigenSpinner2, isTriggerPrice, false);
            }

            doneCndSelectedIndex = cnd;
        }
        else if (viewId == R.id.ifd_if_yukokigen) // IF-有効期限
        {
            // 指定日クリック、また、「期限日」、「期限時」の隣ボタンを選択可能とする
            // 他の項目をクリック、「期限日」、「期限時」の隣ボタンを無効とし、クリアする
            ifKigenSelectedIndex = yukoKigenSpinner1.getSelectedItemPosition();
            if (ifKigenSelectedIndex == 3)// 指定日
            {
                btnDate1.setEnabled(true);
                btnTime1.setEnabled(true);
            }
            else
            {
                btnDate1.setEnabled(false);
                btnTime1.setEnabled(false);
                // Leaving 指定日 disables both buttons and empties them, so a later return to
                // position 3 starts blank.
                btnDate1.setText("");
                btnTime1.setText("");
            }

        }
        else if (viewId == R.id.ifd_done_yukokigen) // DONE-有効期限
        {
            // 指定日クリック、また、「期限日」、「期限時」の隣ボタンを選択可能とする
            // 他の項目をクリック、「期限日」、「期限時」の隣ボタンを無効とし、クリアする
            doneKigenSelectedIndex = yukoKigenSpinner2.getSelectedItemPosition();
            if (doneKigenSelectedIndex == 3)// 指定日
            {
                btnDate2.setEnabled(true);
                btnTime2.setEnabled(true);
            }
            else
            {
                btnDate2.setEnabled(false);
                btnTime2.setEnabled(false);
                // Same clearing as the IF leg, for the DONE buttons.
                btnDate2.setText("");
                btnTime2.setText("");
            }
        }
    }

    /**
     * ItemSelectedListener内部実装
     * 
     * @param parent AdapterView<?>
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }

    /**
     * IF-売り買い変更
     */
    private void onIfBaibaiChanged()
    {
        // The DONE leg always shows the opposite side: the backgrounds swap, and the DONE label is
        // set from a literal.
        if (ifBaibaiKbn == BaibaiKbnEnum.BUY) // IF売買は「買」
        {
            // 背景を変更
            ifBgLayout.setBackgroundResource(R.drawable.order_buy_bg);
            doneBgLayout.setBackgroundResource(R.drawable.order_sell_bg);
            // DONE-売買区分
            baibaiTv.setText("売");
            // 買ボタンを有効にする
            btnBuy.setSelected(true);
            // setSelected marks which side button looks chosen; it does not enable or disable
            // either button.
            btnSell.setSelected(false);
        }
        else
        // IF売買は「売」
        {
            // 背景を変更
            ifBgLayout.setBackgroundResource(R.drawable.order_sell_bg);
            doneBgLayout.setBackgroundResource(R.drawable.order_buy_bg);
            // DONE-売買区分
            baibaiTv.setText("買");
            // 売ボタンを有効にする
            btnBuy.setSelected(false);
            btnSell.setSelected(true);
        }
    }

    /**
     * OnClickListenerリスナー
     * 
     * @param v View
     */
    @Override
    public void onClick(View v)
    {
        // Buy and sell only change ifBaibaiKbn and redraw; the value is read later by setKakaku,
        // the input screens and createRequestData.
        int viewId = v.getId();
        if (viewId == R.id.btn_ifd_buy) // 買
        {
            ifBaibaiKbn = BaibaiKbnEnum.BUY;
            onIfBaibaiChanged();
        }
        else if (viewId == R.id.btn_ifd_sell) // 売
        {
            ifBaibaiKbn = BaibaiKbnEnum.SELL;
            onIfBaibaiChanged();
        }
        else if (viewId == R.id.ifd_if_trigger_price) // IF-ティガー価格
        {
            // The id is stored before the input screen opens so setInputResult knows where to
            // write. The third argument is whether IF is SELL here, while the DONE fields always
            // pass null.
            clickedTextViewId = R.id.ifd_if_trigger_price;
            orderInputManager.startInputScreen(InputScreenKbnEnum.KAKAKU, triggerPriceTextV1
                    .getText().toString(), ifBaibaiKbn == BaibaiKbnEnum.SELL, false);
        }
        else if (viewId == R.id.ifd_done_trigger_price) // DONE-ティガー価格
        {
            clickedTextViewId = R.id.ifd_done_trigger_price;
            orderInputManager.startInputScreen(InputScreenKbnEnum.KAKAKU, triggerPriceTextV2
                    .getText().toString(), null, false);
        }
        else if (viewId == R.id.ifd_if_price) // IF-価格
        {
            clickedTextViewId = R.id.ifd_if_price;
            // 執行条件=指値場合の場合
            if (shikkoCndSpinner1.getSelectedItemPosition() == 0)
            {
                orderInputManager.startInputScreen(InputScreenKbnEnum.KAKAKU, kakakuTextV1
                        .getText().toString(), ifBaibaiKbn == BaibaiKbnEnum.SELL, false);
            }
            else
            {
                orderInputManager.startInputScreen(InputScreenKbnEnum.KAKAKU, kakakuTextV1
                        .getText().toString(), null, false);
            }
        }
        else if (viewId == R.id.ifd_done_price) // DONE-価格
        {
            clickedTextViewId = R.id.ifd_done_price;
            orderInputManager.startInputScreen(InputScreenKbnEnum.KAKAKU, kakakuTextV2.getText()
                    .toString(), null, false);
        }
        else if (viewId == R.id.ifd_if_num)// IF-数量
        {
            clickedTextViewId = R.id.ifd_if_num;
            // Both quantity fields open the NUM input, and either result is copied to both legs.
            orderInputManager.startInputScreen(InputScreenKbnEnum.NUM, orderNumTextV1.getText()
                    .toString(), null, false);
        }
        else if (viewId == R.id.ifd_done_num)// DONE-数量
        {
            clickedTextViewId = R.id.ifd_done_num;
            orderInputManager.startInputScreen(InputScreenKbnEnum.NUM, orderNumTextV2.getText()
                    .toString(), null, false);
        }
        else if (viewId == R.id.btn_ifd_if_date)// IF-有効期限年月日
        {
            // Each picker opens with the button's current text and reports to the listener that
            // initComponent built around the same button.
            OrderUtil.showDatePickerDialog(activity, dateListener1, btnDate1.getText().toString());
        }
        else if (viewId == R.id.btn_ifd_if_time)// IF-有効期限時分
        {
            OrderUtil.showTimePickerDialog(activity, timeListener1, btnTime1.getText().toString());
        }
        else if (viewId == R.id.btn_ifd_done_date)// DONE-有効期限年月日
        {
            OrderUtil.showDatePickerDialog(activity, dateListener2, btnDate2.getText().toString());
        }
        else if (viewId == R.id.btn_ifd_done_time)// DONE-有効期限時分
        {
            OrderUtil.showTimePickerDialog(activity, timeListener2, btnTime2.getText().toString());
        }
    }

    /**
     * 有効状態のセット
     * 
     * @param enabled true:有効
     */
    public void enableComponent(boolean enabled)
    {
        // 買
        btnBuy.setEnabled(enabled);
        // 売
        btnSell.setEnabled(enabled);
        // IF-執行条件
        shikkoCndSpinner1.setEnabled(enabled);
        //DONE-執行条件
        shikkoCndSpinner2.setEnabled(enabled);
        // IF-執行条件
        int ifShikko = shikkoCndSpinner1.getSelectedItemPosition();
        // IF-逆指値が有効とした場合、「価格」エリアは無効
        if (ifShikko != 1)
        {
            // The price field is toggled only when the condition is not 逆指値, and the trigger only
            // when it is not 指値. This keeps enable(true) from turning on a field that the
            // condition keeps disabled.
            kakakuTextV1.setEnabled(enabled);
        }
        // IF-逆指値、逆スリップの場合のみトリガー価格を切替
        if (ifShikko != 0)
        {
            triggerPriceTextV1.setEnabled(enabled);
        }
        // DONE-執行条件
        int doneShikko = shikkoCndSpinner2.getSelectedItemPosition();
        // DONE-逆指値が有効とした場合、「価格」エリアは無効
        if (doneShikko != 1)
        {
            kakakuTextV2.setEnabled(enabled);
        }
        // DONE-逆指値、逆スリップの場合のみトリガー価格を切替
        if (doneShikko != 0)
        {
            triggerPriceTextV2.setEnabled(enabled);
        }

        // IF-数量
        orderNumTextV1.setEnabled(enabled);
        // DONE-数量
        orderNumTextV2.setEnabled(enabled);
        // IF-有効期限
        yukoKigenSpinner1.setEnabled(enabled);
        // DONE-有効期限
        yukoKigenSpinner2.setEnabled(enabled);
        // Date and time buttons are toggled only for 指定日; at other positions they stay disabled as
        // onItemSelected left them.
        if (yukoKigenSpinner1.getSelectedItemPosition() == 3)
        {
            btnDate1.setEnabled(enabled);
            btnTime1.setEnabled(enabled);
        }

        if (yukoKigenSpinner2.getSelectedItemPosition() == 3)
        {
            btnDate2.setEnabled(enabled);
            btnTime2.setEnabled(enabled);
        }

    }

    /**
     * 期限スピナーの初期化
     * 
     * @param spinner スピナー
     * @param forTriggerPrice true:執行条件=逆スリップ
     * @param isIf true:IF
     */
    private void initYukokigenSpinner(Spinner spinner, boolean forTriggerPrice, boolean isIf)
    {
        // 有効期限
        Resources resources = activity.getResources();
        // The trigger-price array replaces the normal list only under 逆スリップ.
        String[] arrayYukokigen = resources.getStringArray(R.array.array_yukokigen);
        // 執行条件=逆スリップの場合
        String[] pItemArray = arrayYukokigen;
        if (forTriggerPrice)
        {
            pItemArray = resources.getStringArray(R.array.array_yukokigen_trigger_price);
        }

        // A new adapter is built on every call, which replaces the spinner's items and resets its
        // selection, so the stored index is applied again below.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                R.layout.layout_spinner_center_gravity, pItemArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        if (isIf)
        {
            if (forTriggerPrice)// IF-執行条件=逆スリップの場合
            {
                // With the trigger-price list, a stored index of 2 or more is sent back to 0 and
                // the field itself is overwritten. For example, index 3 (指定日) becomes 0, and it
                // stays 0 when the condition later returns to 指値.
                boolean chumon = ifKigenSelectedIndex >= 2;
                if (chumon) // 選択できない項目は先頭に戻す
                {
                    ifKigenSelectedIndex = 0;
                }
            }
            spinner.setSelection(ifKigenSelectedIndex);
        }
        else
        {
            if (forTriggerPrice)// DONE-執行条件=逆スリップの場合
            {
                boolean chumon = doneKigenSelectedIndex >= 2;
                if (chumon) // 選択できない項目は先頭に戻す
                {
                    doneKigenSelectedIndex = 0;
                }
            }

            spinner.setSelection(doneKigenSelectedIndex);
        }
    }

    /** IFD画面のコンポーネントを作成する */
    private void initComponent()
    {
        // Every view is looked up inside the IFD layout supplied by the parent, not in the whole
        // activity.
        LinearLayout layout = orderInputManager.getIfdLayout();

        // IF-新規決済区分
        ifShinkiKessaiTv = (TextView) layout.findViewById(R.id.ifd_if_shinkikessai_kbn);
        // DONE-新規決済区分
        doneShinkiKessaiTv = (TextView) layout.findViewById(R.id.ifd_done_shinkikessai_kbn);
        // 買
        btnBuy = (Button) layout.findViewById(R.id.btn_ifd_buy);
        btnBuy.setOnClickListener(this);
        // 売
        btnSell = (Button) layout.findViewById(R.id.btn_ifd_sell);
        btnSell.setOnClickListener(this);
        // DONE-売買区分
        baibaiTv = (TextView) layout.findViewById(R.id.ifd_done_baibai);

        // IF-執行条件
        shikkoCndSpinner1 = (Spinner) layout.findViewById(R.id.ifd_if_shikko);
        // One string array feeds two separate adapters, so each condition spinner keeps its own
        // selection.
        String[] shikkoCndArrays = activity.getResources().getStringArray(
                R.array.array_shikkocnd);
        ArrayAdapter<String> shikkoCndAdapter = new ArrayAdapter<String>(activity,
                R.layout.layout_spinner_center_gravity, shikkoCndArrays);
        shikkoCndAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shikkoCndSpinner1.setAdapter(shikkoCndAdapter);
        // The condition and expiry spinners share this object's onItemSelected, which tells them
        // apart by view id.
        shikkoCndSpinner1.setOnItemSelectedListener(this);

        // DONE-執行条件
        shikkoCndSpinner2 = (Spinner) layout.findViewById(R.id.ifd_done_shikko);
        ArrayAdapter<String> shikkoCndAdapter2 = new ArrayAdapter<String>(activity,
                R.layout.layout_spinner_center_gravity, shikkoCndArrays);
        shikkoCndAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        shikkoCndSpinner2.setAdapter(shikkoCndAdapter2);
        shikkoCndSpinner2.setOnItemSelectedListener(this);

        // IFティガー-価格
        triggerPriceTextV1 = (AutoShrinkTextView) layout.findViewById(R.id.ifd_if_trigger_price);
        triggerPriceTextV1.setOnClickListener(this);

        // DONEティガー-価格
        triggerPriceTextV2 = (AutoShrinkTextView) layout.findViewById(R.id.ifd_done_trigger_price);
        triggerPriceTextV2.setOnClickListener(this);

        // IF-価格
        kakakuTextV1 = (AutoShrinkTextView) layout.findViewById(R.id.ifd_if_price);
        kakakuTextV1.setOnClickListener(this);

        // DONE-価格
        kakakuTextV2 = (AutoShrinkTextView) layout.findViewById(R.id.ifd_done_price);
        kakakuTextV2.setOnClickListener(this);

        // IF-数量
        orderNumTextV1 = (AutoShrinkTextView) layout.findViewById(R.id.ifd_if_num);
        orderNumTextV1.setOnClickListener(this);

        // DONE-数量
        orderNumTextV2 = (AutoShrinkTextView) layout.findViewById(R.id.ifd_done_num);
        orderNumTextV2.setOnClickListener(this);

        // IF-有効期限
        yukoKigenSpinner1 = (Spinner) layout.findViewById(R.id.ifd_if_yukokigen);
        yukoKigenSpinner1.setOnItemSelectedListener(this);

        // DONE-有効期限
        yukoKigenSpinner2 = (Spinner) layout.findViewById(R.id.ifd_done_yukokigen);
        yukoKigenSpinner2.setOnItemSelectedListener(this);
        // Both expiry indexes start from the previous expiry before the spinners are built,
        // because initYukokigenSpinner reads them.
        doneKigenSelectedIndex = ifKigenSelectedIndex = OrderUtil.getYukokigenSelectedIndex(
                orderInputManager.getPreYukokigen());
        initYukokigenSpinner(yukoKigenSpinner1, false, true);
        initYukokigenSpinner(yukoKigenSpinner2, false, false);
        btnDate1 = (Button) layout.findViewById(R.id.btn_ifd_if_date);
        btnDate1.setOnClickListener(this);

        btnDate2 = (Button) layout.findViewById(R.id.btn_ifd_done_date);
        btnDate2.setOnClickListener(this);

        btnTime1 = (Button) layout.findViewById(R.id.btn_ifd_if_time);
        btnTime1.setOnClickListener(this);

        btnTime2 = (Button) layout.findViewById(R.id.btn_ifd_done_time);
        btnTime2.setOnClickListener(this);

        ifBgLayout = (LinearLayout) layout.findViewById(R.id.ifd_if_layout);
        doneBgLayout = (LinearLayout) layout.findViewById(R.id.ifd_done_layout);

        // The date and time listeners are created only after their buttons are bound, since each
        // one is constructed with its button.
        dateListener1 = new OnOrderDateSetListener(btnDate1);
        timeListener1 = new OnOrderTimeSetListener(btnTime1);
        dateListener2 = new OnOrderDateSetListener(btnDate2);
        timeListener2 = new OnOrderTimeSetListener(btnTime2);
    }
}
