/*
 * Nets one new open position against opposite-side positions the user chooses. initComponent
 * splits the buy and sell lists from the intent into the new position (shinkiPosition) and the
 * closable rows (kessaiDataList), which share objects with the list adapter. Quantities entered
 * per row come back through onActivityResult and are stored on each row's PositionInfo. execute
 * checks the total and sends an asynchronous ContractNettingOrder. The clickable flag, the
 * progress overlay and requestOperation keep the screen locked while a request is in flight, and
 * the AsyncReplyHandler callbacks release it.
 */
package elnenia.com.fxmobile.accountInfo.positionList;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.base.BaseUtil;
import elnenia.com.fxmobile.base.TabScreenActivity;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.common.PositionInfoList;
import elnenia.com.fxmobile.common.ProductsInfo;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

public class TategyokuSeiriActivity extends ModalBaseActivity implements View.OnClickListener, AsyncReplyHandler
{
    private LinearLayout progressBar;
    private LinearLayout inputLayout;
    private LinearLayout completedLayout;
    /**
     * Non-null only while a netting request is outstanding; onReply drops replies that arrive
     * after it has been cleared.
     */
    private AsyncRequestOperation requestOperation;
    private Button btnBack;
    private Button btnExecute;
    private TategyokuSeiriListAdapter adapter;

    /** 新規建玉 */
    private PositionInfo shinkiPosition;

    /** 決済データ */
    private final List<PositionInfo> kessaiDataList = new ArrayList<>();

    /**
     * Input lock shared by onClick and enableComponent; false from the start of execute until a
     * reply, timeout, cancel or error.
     */
    private boolean clickable = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (hasEnoughMem)
        {
            setContentView(R.layout.layout_tategyoku_seiri);
            initComponent();
        }
    }

    @Override
    public void onClick(View v)
    {
        //ファンクションキーの２重クリックを防ぐ
        if (!clickable)
        {
            return;
        }
        int i = v.getId();
        if (i == R.id.btn_touroku)
        {
            execute();
        }
        else if (i == R.id.btn_back
                || i == R.id.btn_to_position)
        {
            finish();
        }
        else if (i == R.id.btn_to_yakujyo_history)
        {
            // Closes the modal stack on the tab screen before opening the execution history there.
            TabScreenActivity tabActivity  = ((GlobalInfo) getApplication())
                .getTabScreenActivity();
            BaseUtil.closeModalAndDialog(tabActivity);
            FXCommonUtil.startYakujoActivity(tabActivity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {

        // Result code 1 carries the quantity typed for the row the adapter reports as current,
        // under "input_result".
        if (resultCode == 1 && intent != null)
        {
            String shinseiNum = intent.getStringExtra("input_result");
            int selectedPosition = adapter.getPosition();
            PositionInfo selected = kessaiDataList.get(selectedPosition);
            // An empty input skips the check and is stored, which removes the row from the next
            // request. Otherwise the input must parse as a number: with 3 closable and "5"
            // entered, 3 compared to 5 gives -1, so the error is shown and nothing is stored.
            if (!StringUtil.isEmptyIgnoreNull(shinseiNum)
                    && (new BigDecimal(selected.getKessaiKanoNum()).compareTo(new BigDecimal(shinseiNum)) < 0))
            {
                //決済可能数量を超えたエラーを表示
                FXCommonUtil.showDialog(null,
                        FXCommonUtil.getShowMessage(this,
                                "over_can_shinsei_num"),
                        null,
                        null,
                        this,
                        null,
                        null);
            }
            else
            {
                selected.setKessaiShikkoNum(shinseiNum);

                // The adapter holds the same PositionInfo objects, so a refresh is enough to show
                // the new value.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 自分のコンポーネントを有効/無効。
     * progress barを表示/非表示
     * @param enable boolean
     */
    private void enableComponent(boolean enable)
    {
        // Keeps the flag, both buttons and the progress overlay in step, so one call locks or
        // unlocks the whole screen.
        clickable = enable;
        btnBack.setEnabled(enable);
        btnExecute.setEnabled(enable);
        if (clickable)
        {
            progressBar.setVisibility(View.GONE);
        }
        else
        {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 入力されたパラメータをチェック、送信
     */
    private void execute()
    {
        // The screen is locked before validation; each early return below unlocks it again.
        enableComponent(false);
        BigDecimal shukkinNum = BigDecimal.ZERO;
        List<PositionInfo> kessaiList = new ArrayList<>();
        // Rows with an entered quantity are summed and collected. With inputs "2", empty and "3",
        // the total is 5 and two rows go into kessaiList.
        for (PositionInfo data : kessaiDataList)
        {
            String str = data.getKessaiShikkoNum();
            if (!StringUtil.isEmptyIgnoreNull(str))
            {
                shukkinNum = shukkinNum.add(new BigDecimal(str));
                kessaiList.add(data);
            }
        }
        // A total of zero covers both no input at all and every input being "0".
        if (shukkinNum.compareTo(BigDecimal.ZERO) == 0)
        {
            //数量未入力エラーを表示
            FXCommonUtil.showDialog(null,
                    FXCommonUtil.getShowMessage(this,
                    "not_input_shinsei_num"),
                    null,
                    null,
                    this,
                    null,
                    null);
            enableComponent(true);
            return;
        }
        // The total may not exceed the new position's closable quantity: a total of 5 against 4
        // closable is rejected.
        if (shukkinNum.compareTo(BigDecimal.valueOf(shinkiPosition.getKessaiKanoNum())) > 0)
        {
            //新規建玉の決済可能数量を超えたエラーを表示
            FXCommonUtil.showDialog(null,
                    FXCommonUtil.getShowMessage(this,
                    "kessai_num_over_shinsei_num"),
                    null,
                    null,
                    this,
                    null,
                    null);
            enableComponent(true);
            return;
        }

        // MessageType 建玉整理を作成して、すべてのfieldを設定
        ClientAgentMessage message = new MappedMessage();
        // The same type string is matched in onReply to recognise this reply.
        message.getHeader().setMessageTypeId("order/close/ContractNettingOrder");
        String shohinCd = shinkiPosition.getShohinCd();
        message.setFieldValue("productId",
                FXCommonUtil.getRequestProductId(shohinCd));
        //新規建玉番号
        message.setFieldValue("openContractId", shinkiPosition.getYakujoSeritsuNo());
        //新規建玉番号枝番
        message.setFieldValue("openContractSubNo", shinkiPosition.getYakujoSeritsuNoSeq());
        //契約整理リスト
        List<RecordData> orderedRecordList = new ArrayList<>();

        // Entered quantities are in trading units and are sent multiplied by the product's trade
        // unit, so 3 with a unit of 10000 becomes 30000. With no unit known, organizeAmount is
        // left out of each record.
        BigDecimal increaseNum = ProductsInfo.getInstance().getTradeUnit(shohinCd);
        for (PositionInfo kessaiData : kessaiList)
        {
            RecordData orderedRecord = new MappedRecordData();

            orderedRecord.setFieldValue("closeContractId", kessaiData.getYakujoSeritsuNo());
            orderedRecord.setFieldValue("closeContractSubNo", kessaiData.getYakujoSeritsuNoSeq());
            if (increaseNum != null)
            {
                //決済執行数量
                orderedRecord.setFieldValue("organizeAmount",
                        new BigDecimal(kessaiData.getKessaiShikkoNum()).multiply(increaseNum));
            }
            orderedRecordList.add(orderedRecord);
        }
        //契約整理リスト
        message.setFieldValue("contractNettingList", orderedRecordList);
        //ClientAgentを取得
        ClientAgent agent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        // エラーをクリア
        ClientAgentContainer.getInstance().getErrorManager()
        .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        // Replies come back to this object's onReply, onTimeout, onCanceled and onError with null
        // user data.
        requestOperation = agent.asyncRequest(message, this, null);
    }

    /**
     * Exposes the input lock so other code can check whether input is currently blocked.
     */
    public boolean isClickable()
    {
        return clickable;
    }

    @Override
    public void reRequest()
    {
    }

    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request,
            Object userData)
    {
        // Replies that arrive after a timeout, cancel, error or onDestroy are ignored.
        if (requestOperation == null)
        {
            return;
        }
        String messageType = reply.getHeader().getMessageTypeId();
        if (messageType.equals("order/close/ContractNettingOrder"))
        {
            requestOperation = null;
            // Any result other than HAS_ERR counts as success: the completion panel is shown and
            // only Back is re-enabled, so the register button stays disabled and the order cannot
            // be sent twice.
            if (FXCommonUtil.isReplyOk(this, reply, null)
                    != FXConstCommon.ReplyResultEnum.HAS_ERR)
            {
                inputLayout.setVisibility(View.GONE);
                completedLayout.setVisibility(View.VISIBLE);
                clickable = true;
                progressBar.setVisibility(View.GONE);
                btnBack.setEnabled(true);
            }
            else
            {
                enableComponent(true);
            }
        }
    }

    @Override
    public void onTimeout(ClientAgentMessage request, Object userData)
    {
        // A timeout, a cancel or an error each unlocks the screen and clears the operation, so a
        // late reply is dropped.
        enableComponent(true);
        requestOperation = null;
        FXCommonUtil.onTimeoutShow(
                this, true, null);
    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object userData)
    {
        enableComponent(true);
        requestOperation = null;
    }

    @Override
    public void onError(SystemException exception, Object userData)
    {
        enableComponent(true);
        requestOperation = null;
        FXCommonUtil.onErrorShowError(
                this, exception);
    }

    /**
     * 画面の初期化
     */
    private void initComponent()
    {
        Intent intent = this.getIntent();
        // Both lists are read from serializable extras, and the role selection below runs only
        // when both are present.
        PositionInfoList buyList = (PositionInfoList) intent.getSerializableExtra("buy_position_list");
        PositionInfoList sellList = (PositionInfoList) intent.getSerializableExtra("sell_position_list");
        List<PositionInfo> buyPositionList = null;
        List<PositionInfo> sellPositionList = null;
        if (buyList != null)
        {
            buyPositionList = buyList.getPositionList();
        }

        if (sellList != null)
        {
            sellPositionList = sellList.getPositionList();
        }
        if (buyPositionList != null && sellPositionList != null)
        {
            int buyNum = buyPositionList.size();
            int sellNum = sellPositionList.size();
            // With exactly one buy and one sell, the larger position becomes the new one: buy "5"
            // against sell "3" makes the buy new and closes against the sell. A tie goes to the
            // buy side.
            if (buyNum == 1 && sellNum == 1)
            {
                String buyNumString = buyPositionList.get(0).getPositionNum();
                String sellNumString = sellPositionList.get(0).getPositionNum();
                if (new BigDecimal(buyNumString).compareTo(new BigDecimal(sellNumString)) >= 0)
                {
                    shinkiPosition = buyPositionList.get(0);

                    kessaiDataList.addAll(sellPositionList);
                }
                else
                {
                    shinkiPosition = sellPositionList.get(0);

                    kessaiDataList.addAll(buyPositionList);
                }
            }
            else if (buyNum == 1)
            {
                shinkiPosition = buyPositionList.get(0);

                kessaiDataList.addAll(sellPositionList);
            }
            else
            {
                shinkiPosition = sellPositionList.get(0);

                kessaiDataList.addAll(buyPositionList);
            }
        }

        //画面１ - 新規欄
        //商品
        TextView shinkiShohicd = (TextView) findViewById(R.id.shohincd);
        shinkiShohicd.setText(shinkiPosition.getShohinCd());
        //約定日時
        String shinkiyakujokaisu = shinkiPosition.getYakujoSeritsuDt();
        // The execution time must be "date time" separated by a space; the first part is shown as
        // the date and the second as the time.
        String[] dtArray = shinkiyakujokaisu.split(" ");
        TextView shinkiYakujoDate = (TextView) findViewById(R.id.shinki_yakujo_date);
        shinkiYakujoDate.setText(dtArray[0]);
        TextView shinkiYakujoTime = (TextView) findViewById(R.id.shinki_yakujo_time);
        shinkiYakujoTime.setText(dtArray[1]);
        // 売買
        TextView shinkiBaibai = (TextView) findViewById(R.id.shinki_baibai);
        shinkiBaibai.setText(shinkiPosition.getBaibaiKbn().getName());
        // 評価損益
        TextView shinkiHyokaSoneki = (TextView) findViewById(R.id.shinki_hyouka_soneki);
        shinkiHyokaSoneki.setText(FXCommonUtil.getIntegerDisplayString(shinkiPosition.getHyokaSonekiKin()));
        // The loss colour is applied only to negative values, so any other value keeps the
        // layout's default colour.
        if (shinkiHyokaSoneki.getText().toString().contains("-"))
        {
            shinkiHyokaSoneki.setTextColor(ContextCompat.getColor(this, R.color.order_updated_item_text_color));
        }
        // 申込可能数量
        TextView shinkiCanShinseiNum = (TextView) findViewById(R.id.shinki_can_shinsei_num);
        shinkiCanShinseiNum.setText(FXCommonUtil.getIntegerDisplayString(String.valueOf(shinkiPosition.getKessaiKanoNum())));
        // ListView
        ListView positionList = (ListView) findViewById(R.id.positon_list);
        // The adapter shares kessaiDataList, so quantities stored on its elements appear after
        // notifyDataSetChanged.
        adapter = new TategyokuSeiriListAdapter(this, kessaiDataList);
        positionList.setAdapter(adapter);

        //クローズ
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setText(getString(R.string.open_contract_list));
        btnBack.setOnClickListener(this);

        //登録
        btnExecute = (Button) findViewById(R.id.btn_touroku);
        btnExecute.setOnClickListener(this);

        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        // The overlay has its own listener so taps on it are consumed; its id matches no branch in
        // onClick, so nothing happens.
        progressBar.setOnClickListener(this);

        inputLayout = (LinearLayout) findViewById(R.id.layout_input);
        completedLayout = (LinearLayout) findViewById(R.id.layout_uketuke);
        Button positionBtn = (Button) findViewById(R.id.btn_to_position);
        positionBtn.setOnClickListener(this);
        Button yakujyoBtn = (Button) findViewById(R.id.btn_to_yakujyo_history);
        yakujyoBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the operation makes onReply ignore any reply that arrives after the screen is
        // gone.
        requestOperation = null;
    }
}
