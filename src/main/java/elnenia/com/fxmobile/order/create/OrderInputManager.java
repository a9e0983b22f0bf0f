/*
 * Drives one order-entry screen: it shows live bid and ask for the selected symbol, hosts five
 * order-form managers (SINGLE, IFD, OCO, IFO, STREAMING) and sends each input, check and
 * request-building call to the one chumonShuho names. init(Bundle) picks the symbol and order kind
 * from the caller's extras. loadInfo then subscribes to price notices and, after a delay, requests
 * the latest price and, unless launched FROM_TATEGYOKU, the paged open-contract list. Replies
 * arrive in onReply and onNoticeMessage, which update the price digits and position totals; the UI
 * is re-enabled only once both the rate and position requests have answered. Placing an order runs
 * check and createRequestData, then either opens the confirm screen or, for STREAMING, sends at
 * once and opens the confirm screen from the reply.
 */
package elnenia.com.fxmobile.order.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.accountInfo.positionList.PositionInfo;
import elnenia.com.fxmobile.base.TabScreenActivity;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.FXConstCommon.BaibaiKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ChumonShuhoKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.InputScreenKbnEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ReplyResultEnum;
import elnenia.com.fxmobile.common.FXConstCommon.ShinkiKessaiKbnEnum;
import elnenia.com.fxmobile.common.ItemsForCalcHyokaSoneki;
import elnenia.com.fxmobile.common.PositionInfoList;
import elnenia.com.fxmobile.common.ProductsInfo;
import elnenia.com.fxmobile.order.common.ChumonTorokuData;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.GlobalInfo;
import elnenia.com.fxmobile.util.NumberInputActivity;
import elnenia.com.fxmobile.util.SymbolSpinnerAdapter;
import elnenia.com.fxmobile.util.SymbolSpinnerEntity;
import elnenia.com.fxmobile.util.SymbolSpinnerUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.api.ClientAgentNoticeMessageHandler;
import sinfo.clientagent.api.RecordData;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.DateTimeUtil;
import sinfo.common.util.StringUtil;

/**
 * Acts as the listener for its own spinners, buttons, position-list touches and arrow animations,
 * and as the ClientAgent reply and notice handler, so every callback works on the shared fields
 * below.
 */
public class OrderInputManager implements AdapterView.OnItemSelectedListener, View.OnClickListener, AsyncReplyHandler,
        ClientAgentNoticeMessageHandler, View.OnTouchListener, Animation.AnimationListener {

    /**
     * userContext tag for order requests; onTimeout and onError compare against it so order
     * failures are always reported, unlike rate and position failures.
     */
    private static final String EXECUTE_ORDER = "execute_order";
    private final boolean isTabScreen;
    private final Activity activity;
    private final View view;
    private FXConstCommon.TorihikiFromKbnEnum fromKbn;
    private ScrollView inputScrollView;
    private LinearLayout singleLayout;
    private LinearLayout ifdLayout;
    private LinearLayout ocoLayout;
    private LinearLayout ifoLayout;
    private LinearLayout streamingLayout;
    private LinearLayout streamingCommentLayout;
    private LinearLayout positionLayout;
    private SingleOrderManager singleManager;
    private IfdOrderManager ifdManager;
    private OcoOrderManager ocoManager;
    private IfoOrderManager ifoManager;
    private StreamingOrderManager streamingManager;
    private OrderConfirmManager orderConfirmManager;
    private Spinner currencySpinner;
    private String[] orderKindArray;
    private Spinner orderKindSpinner;
    private ImageView countryImage;
    private TextView smallBid;
    private TextView smallAsk;
    private TextView bigBid;
    private TextView bigAsk;
    private TextView lastBid;
    private TextView lastAsk;
    private ImageView bidArrow;
    private ImageView askArrow;
    private Animation bidAnime;
    private Animation askAnime;
    private Button btnBid;
    private Button btnAsk;
    private Button btnBack;
    private Button btnOrder;
    private ImageView brandImageV;
    private SymbolSpinnerAdapter stdSymbolSpinnerAdapter;
    private LinearLayout progressLayout;
    private LinearLayout orderInputLayout;
    private LinearLayout orderConfirmLayout;
    private TextView titleTv;
    /**
     * Lets only the first FROM_ORDER_COMPLETED init on the tab screen set needUnscribe; later ones
     * leave it as it is.
     */
    private boolean firstDisplay = true;
    private List<String> currencyList = new ArrayList<String>();
    /**
     * When true, resume reloads and pause unsubscribes. startInputScreen clears it, so leaving for
     * the number pad keeps the subscription and skips the reload on return; resume then sets it
     * back to true.
     */
    private boolean needUnscribe = false;
    /**
     * Guards controlReal against subscribing or unsubscribing twice, and makes onNoticeMessage
     * drop notices that arrive after unsubscribing.
     */
    private boolean isSubScribed = false;
    private AsyncRequestOperation rateRequestOperation;
    /**
     * Set by startInputScreen so the next number-pad result goes to setNum for the position list
     * instead of to the active form manager.
     */
    private boolean isKessaiInput = false;
    /**
     * For FROM_TATEGYOKU it holds the positions passed in the bundle, edited row by row through
     * kessaiAdapter; otherwise check() rebuilds it from buyPositionList or sellPositionList on
     * each order. setKessaiInfo and showConfirmScreen read it afterwards.
     */
    private final List<PositionInfo> positionList = new ArrayList<PositionInfo>();
    private KessaiInfoAdapter kessaiAdapter;
    private final String oyaChumonNo = "";
    /**
     * Per-symbol price inputs keyed by symbol code, filled only on the FROM_TATEGYOKU path by
     * onRateReplied and kept current by price and tradeprice notices; getSonekiCalcItemsMap
     * exposes the live map.
     */
    private final Map<String, ItemsForCalcHyokaSoneki> forCalcMap = new HashMap<String, ItemsForCalcHyokaSoneki>();
    private ClientAgentMessage orderRequestMsg;
    private AsyncRequestOperation orderRequestOperation;
    private ChumonTorokuData requestData;
    private FXConstCommon.ChumonShuhoKbnEnum chumonShuho;
    /**
     * Reset on each loadInfo so that at most one timeout or error dialog appears for the rate and
     * position requests of one reload.
     */
    private boolean errorShowed;
    /**
     * Mirrors the last enableComponent state while the input layout is shown; onClick and
     * startInputScreen ignore taps while it is false.
     */
    private boolean clickEnable = true;
    /**
     * String resource searched with contains() for currentShouhinCd; a match switches setAskBid to
     * the three-part digit split.
     */
    private String curArray = "";
    /**
     * Last displayed prices, comma-free, used to pick the up or down arrow; loadInfo empties them
     * so the first price after a reload draws no arrow.
     */
    private String oldAsk;
    private String oldBid;
    private String currentShouhinCd;
    /**
     * Both flags must be true before onReply re-enables the UI; request() clears them, and
     * FROM_TATEGYOKU sets positionReplied at once because no contract list is requested there.
     */
    private boolean rateReplied = false;
    private boolean positionReplied = false;
    /**
     * Pending contract-list requests keyed by page number; a non-empty array marks a position load
     * in progress for onPositionReplied and canContinue.
     */
    private final SparseArray<AsyncRequestOperation> positionRequestOperationArray = new SparseArray<AsyncRequestOperation>();
    /**
     * Successful contract-list replies keyed by page number, merged by editPositionInfo once the
     * last awaited page arrives.
     */
    private final SparseArray<ClientAgentMessage> positionMsgArray = new SparseArray<ClientAgentMessage>();
    /**
     * requestPageNo is the next page to ask for, requestPageCount the total pages taken from the
     * first reply, and replyPageCount the pages still awaited; a totalCount of 2500 gives 3 for
     * both counts.
     */
    private int requestPageNo;
    private int requestPageCount;
    private int replyPageCount;
    /**
     * Sums of KessaiKanoNum from editPositionInfo; null means no contract of that kind was found,
     * which check() treats as nothing available.
     */
    private BigDecimal canBuyPositionNum;
    private BigDecimal canSellPositionNum;
    private final List<PositionInfo> buyPositionList = new ArrayList<PositionInfo>();
    private final List<PositionInfo> sellPositionList = new ArrayList<PositionInfo>();

    /**
     * Binds all views and creates the form managers through initComponent; fromKbn stays null
     * until init(Bundle), and chumonShuho until the order-kind spinner reports a selection.
     */
    public OrderInputManager(Activity activity, final View view, boolean isTabScreen) {
        this.activity = activity;
        this.view = view;
        this.isTabScreen = isTabScreen;
        initComponent();
    }

    /**
     * Resets only the active form; does nothing while chumonShuho is still null.
     */
    public void init() {
        if (chumonShuho == ChumonShuhoKbnEnum.SINGLE) {
            singleManager.init();
        } else if (chumonShuho == ChumonShuhoKbnEnum.IFD) {
            ifdManager.init();
        } else if (chumonShuho == ChumonShuhoKbnEnum.OCO) {
            ocoManager.init();
        } else if (chumonShuho == ChumonShuhoKbnEnum.IFO) {
            ifoManager.init();
        }else if(chumonShuho == ChumonShuhoKbnEnum.STREAMING){
            streamingManager.init();
        }
    }

    /**
     * Configures the screen for the caller named by from_kbn in the bundle. A null bundle keeps
     * the previous fromKbn, and with none yet it falls back to FROM_TRADE_TAB. Title, back button
     * and position list are reset before the switch, so each entry starts from the trade-tab
     * layout.
     */
    public void init(Bundle bundle) {
        boolean needAddListener = false;
        // On the tab screen the listeners are detached while the selections below are set, then
        // reattached at the end, with initByCurrencyChanged run directly for the chosen symbol.
        if (isTabScreen && orderKindSpinner.getOnItemSelectedListener() != null) {
            needAddListener = true;
            removeEventListener();
        }
        if (bundle != null) {
            fromKbn = (FXConstCommon.TorihikiFromKbnEnum) bundle.getSerializable("from_kbn");
        }

        int position = 0;
        if (fromKbn == null) {
            fromKbn = FXConstCommon.TorihikiFromKbnEnum.FROM_TRADE_TAB;
        }
        this.brandImageV.setVisibility(View.VISIBLE);
        this.btnBack.setVisibility(View.GONE);
        this.titleTv.setText(activity.getString(R.string.trade));
        positionList.clear();
        // The adapter is built only once, so the order-kind list chosen by initOrderKindSpinner
        // follows whatever fromKbn the first init had.
        if (orderKindSpinner.getAdapter() == null) {
            initOrderKindSpinner();
        }
        switch (fromKbn) {
            case FROM_RATE:
                if (bundle != null) {
                    String data = bundle.getString("shohin_code");
                    // indexOf yields -1 when the code is not in currencyList.
                    position = currencyList.indexOf(data);
                }
                // FROM_RATE animates the jump to the symbol (second argument true); the other
                // entries set it without animation.
                this.currencySpinner.setSelection(position, true);
                this.needUnscribe = true;
                break;
            case FROM_CHART:
                if (bundle != null) {
                    String data = bundle.getString("shohin_code");
                    position = currencyList.indexOf(data);
                }
                this.currencySpinner.setSelection(position, false);
                this.needUnscribe = true;
                break;
            case FROM_ORDER_LIST:
                break;
            case FROM_TATEGYOKU:
                // Position mode: the symbol is locked to the positions' symbol, the back button is
                // shown, and the bundled positions feed a KessaiInfoAdapter whose rows report back
                // to this manager.
                brandImageV.setVisibility(View.GONE);
                titleTv.setText(activity.getString(R.string.position_kessai));
                positionLayout.setVisibility(View.VISIBLE);
                btnBack.setText(activity.getString(R.string.open_contract_list));
                btnBack.setVisibility(View.VISIBLE);
                if (bundle != null) {
                    String data = bundle.getString("shohin_code");
                    position = currencyList.indexOf(data);
                }
                this.currencySpinner.setSelection(position, false);
                this.currencySpinner.setEnabled(false);
                if (bundle != null) {
                    final PositionInfoList positionInfoList = (PositionInfoList) bundle
                            .getSerializable("position_list");
                    if (positionInfoList != null) {
                        positionList.addAll(positionInfoList.getPositionList());
                    }
                }
                kessaiAdapter = new KessaiInfoAdapter(activity.getApplicationContext(), positionList, this);
                final ListView listView = (ListView) view.findViewById(R.id.input_positon_list);
                listView.setAdapter(kessaiAdapter);
                // Routes touches on the nested list to onTouch, which keeps the outer ScrollView
                // from stealing the list's scroll gestures.
                listView.setOnTouchListener(this);
                break;
            case FROM_ORDER_COMPLETED:
                if (isTabScreen) {
                    if (firstDisplay) {
                        this.needUnscribe = true;
                        firstDisplay = false;
                    }
                }
                if (bundle != null) {
                    final ChumonShuhoKbnEnum goToShuhoKbn = (ChumonShuhoKbnEnum) bundle
                            .getSerializable("chumon_syuhou");
                    // Spinner indices 0 to 4 map to SINGLE, IFD, OCO, IFO and STREAMING. When that
                    // index is already selected, setSelection does not fire onItemSelected, so the
                    // form is reset here directly; otherwise onOrderKindChanged does the reset.
                    final int selection = orderKindSpinner.getSelectedItemPosition();
                    int orderKindPosition = 0;
                    if (goToShuhoKbn == ChumonShuhoKbnEnum.SINGLE) {
                        orderKindPosition = 0;
                        if (selection == orderKindPosition) {
                            singleManager.init();
                        }
                    } else if (goToShuhoKbn == ChumonShuhoKbnEnum.IFD) {
                        orderKindPosition = 1;
                        if (selection == orderKindPosition) {
                            ifdManager.init();
                        }
                    } else if (goToShuhoKbn == ChumonShuhoKbnEnum.OCO) {
                        orderKindPosition = 2;
                        if (selection == orderKindPosition) {
                            ocoManager.init();
                        }
                    } else if (goToShuhoKbn == ChumonShuhoKbnEnum.IFO) {
                        orderKindPosition = 3;
                        if (selection == orderKindPosition) {
                            ifoManager.init();
                        }
                    }else if(goToShuhoKbn == ChumonShuhoKbnEnum.STREAMING){
                        orderKindPosition = 4;
                        if (selection == orderKindPosition) {
                            streamingManager.init();
                        }
                    }
                    final String data = bundle.getString("shohin_code");
                    position = currencyList.indexOf(data);
                    this.currencySpinner.setSelection(position, false);
                    orderKindSpinner.setSelection(orderKindPosition);
                }
                break;
        }

        // Rate and chart entries pick the order kind saved in preferences, defaulting to STREAMING
        // from the rate screen and SINGLE from the chart; an unrecognised code leaves the spinner
        // where it was.
        if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_RATE
                || fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_CHART) {
            String chumonHosiki = "";
            final SharedPreferences sharedPreferences = activity.getSharedPreferences(
                    "global_save_parameter_key", Context.MODE_PRIVATE);
            if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_RATE) {
                chumonHosiki = sharedPreferences.getString("chumon_hosiki_rate",
                        FXConstCommon.ChumonShuhoKbnEnum.STREAMING.getCode());
            } else {
                chumonHosiki = sharedPreferences.getString("chumon_hosiki_chart",
                        FXConstCommon.ChumonShuhoKbnEnum.SINGLE.getCode());
            }
            if (StringUtil.equals(chumonHosiki, ChumonShuhoKbnEnum.SINGLE.getCode())) {
                orderKindSpinner.setSelection(0);
            } else if (StringUtil.equals(chumonHosiki, ChumonShuhoKbnEnum.IFD.getCode())) {
                orderKindSpinner.setSelection(1);
            } else if (StringUtil.equals(chumonHosiki, ChumonShuhoKbnEnum.OCO.getCode())) {
                orderKindSpinner.setSelection(2);
            } else if (StringUtil.equals(chumonHosiki, ChumonShuhoKbnEnum.IFO.getCode())) {
                orderKindSpinner.setSelection(3);
            } else if (StringUtil.equals(chumonHosiki, ChumonShuhoKbnEnum.STREAMING.getCode())) {
                orderKindSpinner.setSelection(4);
            }
        }

        // Read here so that later subscribe and request calls use the symbol just selected, even
        // before onItemSelected runs.
        currentShouhinCd = ((SymbolSpinnerEntity) currencySpinner.getSelectedItem()).getStrSymbol();

        if (needAddListener) {
            addEventListener();
            initByCurrencyChanged(currencySpinner.getSelectedItemPosition());
        }

        inputScrollView.scrollTo(0, 0);
    }

    /**
     * Reloads prices and positions unless returning from the number pad, where needUnscribe was
     * false; either way needUnscribe is true afterwards.
     */
    public void resume(Bundle data) {
        if (needUnscribe) {
            loadInfo();
        } else {
            this.needUnscribe = true;
        }
    }

    /**
     * Unsubscribes only when needUnscribe is set, so a trip to the number pad keeps receiving
     * prices; the progress overlay is hidden in every case.
     */
    public void pause() {
        if (needUnscribe) {
            controlReal(false);
        }
        displayProgressBar(false);
    }

    /**
     * Cancels the rate, contract-list and order requests and forgets them. onReply then ignores
     * late rate and order replies because their operation fields are null, and onPositionReplied
     * ignores late pages because the array is empty.
     */
    public void cancelRequest() {
        if (rateRequestOperation != null) {
            rateRequestOperation.cancel();
            rateRequestOperation = null;
        }
        for (int i = 0; i < positionRequestOperationArray.size(); i++) {
            final AsyncRequestOperation operation = positionRequestOperationArray.get(i);
            if (operation != null) {
                operation.cancel();
            }
        }
        positionRequestOperationArray.clear();
        if (orderRequestOperation != null) {
            orderRequestOperation.cancel();
            orderRequestOperation = null;
        }

    }

    /**
     * Only resultCode 1 with data is applied. A value entered for a position row goes to setNum,
     * any other value to the active form. A missing intent still clears isKessaiInput so the next
     * input is not misrouted.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            isKessaiInput = false;
            return;
        }
        if (resultCode == 1) {
            String inputResult = data.getStringExtra("input_result");
            if (isKessaiInput) {
                setNum(inputResult);
                isKessaiInput = false;
            } else if (chumonShuho == ChumonShuhoKbnEnum.SINGLE) {
                singleManager.setInputResult(inputResult);
            } else if (chumonShuho == ChumonShuhoKbnEnum.IFD) {
                ifdManager.setInputResult(inputResult);
            } else if (chumonShuho == ChumonShuhoKbnEnum.OCO) {
                ocoManager.setInputResult(inputResult);
            } else if (chumonShuho == ChumonShuhoKbnEnum.IFO) {
                ifoManager.setInputResult(inputResult);
            }else if(chumonShuho == ChumonShuhoKbnEnum.STREAMING){
                streamingManager.setInputResult(inputResult);
            }
        }
    }

    /**
     * Applies a number-pad value to the position row kessaiAdapter last reported. A value above
     * that row's KessaiKanoNum shows a dialog and changes nothing; for example, 7 against 5 is
     * refused. An empty value clears the row. The new total from getNum is then pushed to a
     * SINGLE, OCO or STREAMING form; IFD and IFO forms get nothing.
     */
    private void setNum(final String str) {
        int position = kessaiAdapter.getPosition();
        if (!StringUtil.isEmptyIgnoreNull(str)) {
            final int inputNum = Integer.parseInt(str);
            if (inputNum > positionList.get(position).getKessaiKanoNum()) {
                FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(activity, "over_can_kessai_num"), null,
                        null, activity, null, null);
                return;
            }
        }
        positionList.get(position).setKessaiShikkoNum(str);
        kessaiAdapter.setListNum(str);
        refreshListView();
        if(chumonShuho == ChumonShuhoKbnEnum.SINGLE) {
            singleManager.setNum(getNum());
        }else if(chumonShuho == ChumonShuhoKbnEnum.OCO) {
            ocoManager.setNum(getNum());
        }else if(chumonShuho == ChumonShuhoKbnEnum.STREAMING) {
            streamingManager.setInputResult(getNum());
        }
    }

    /**
     * FROM_TATEGYOKU and FROM_ORDER_LIST load their own order-kind resources. onOrderKindChanged
     * still matches entries against orderKindArray by text, so only entries whose text equals one
     * of its first five produce a form.
     */
    private void initOrderKindSpinner() {
        final Resources resources = activity.getResources();
        String[] array = null;
        if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
            array = resources.getStringArray(R.array.array_order_kind_for_kessai);
        } else if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_ORDER_LIST) {
            array = resources.getStringArray(R.array.array_order_kind_for_renzoku);
        } else {
            array = orderKindArray;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.layout_spinner_center_gravity, array);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        orderKindSpinner.setAdapter(adapter);
    }

    /**
     * progressLayout is registered here too but matches no branch, so taps on the overlay are
     * taken without any action.
     */
    @Override
    public void onClick(View v) {
        if (!clickEnable) {
            return;
        }
        final int id = v.getId();
        if (id == R.id.red_button) {
            onBidAskClicked(true);
        } else if (id == R.id.blue_button) {
            onBidAskClicked(false);
        } else if (id == R.id.order_button) {
            confirmOrder();
        } else if (id == R.id.tradeBack) {
            if (!isTabScreen) {
                activity.finish();
            }
        }
    }

    /**
     * Controls stay disabled while the form is checked and are re-enabled only on failure; on
     * success they stay disabled behind the confirm screen until backFromConfirmScreen.
     */
    private void confirmOrder() {
        enableComponent(false);
        if (!check()) {
            enableComponent(true);
            return;
        }
        createRequestData();
        showConfirmScreen();
    }

    /**
     * Hands the built ChumonTorokuData and any chosen positions to OrderConfirmManager, then swaps
     * the input layout for the confirm layout. After the swap isInput() is false, so
     * enableComponent stops touching the input controls.
     */
    private void showConfirmScreen() {
        final Intent intent = new Intent();
        intent.putExtra("order_content", requestData);
        if (!positionList.isEmpty()) {
            intent.putExtra("kessai_info", new PositionInfoList(positionList));
        }
        orderConfirmManager.init(intent);
        orderInputLayout.setVisibility(View.GONE);
        orderConfirmLayout.setVisibility(View.VISIBLE);
    }

    public boolean isInput() {
        return orderInputLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Validates the active form, then makes sure positionList names the positions to act on.
     * FROM_TATEGYOKU needs at least one row with a count entered. Other entries rebuild
     * positionList whenever a SINGLE, OCO or STREAMING form is set to KESSAI, and new orders leave
     * it empty. On false a dialog may have been shown, and the controls stay disabled for the
     * caller to re-enable.
     */
    private boolean check() {
        enableComponent(false);
        boolean ret = false;
        if (chumonShuho == ChumonShuhoKbnEnum.SINGLE) {
            ret = singleManager.check();
        } else if (chumonShuho == ChumonShuhoKbnEnum.IFD) {
            ret = ifdManager.check();
        } else if (chumonShuho == ChumonShuhoKbnEnum.OCO) {
            ret = ocoManager.check();
        } else if (chumonShuho == ChumonShuhoKbnEnum.IFO) {
            ret = ifoManager.check();
        }else if (chumonShuho == ChumonShuhoKbnEnum.STREAMING) {
            ret = streamingManager.check();
        }
        if (!ret) {
            return false;
        }

        if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
            ret = false;
            for (PositionInfo info : positionList) {
                if (!StringUtil.isEmptyIgnoreNull(info.getKessaiShikkoNum())) {
                    ret = true;
                    break;
                }
            }
            if (!ret) {
                FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(activity, "not_input_num"), null, null,
                        activity, null, null);
                return false;
            }
        } else {
            // Cleared first so that an earlier allocation never carries over into the next order,
            // including a new order that needs none.
            positionList.clear();
            if (chumonShuho == ChumonShuhoKbnEnum.SINGLE || chumonShuho == ChumonShuhoKbnEnum.OCO||chumonShuho == ChumonShuhoKbnEnum.STREAMING) {
                final FXConstCommon.ShinkiKessaiKbnEnum kessaiKbn = getShinkiKessaiKbn();
                if (kessaiKbn == FXConstCommon.ShinkiKessaiKbnEnum.KESSAI) {
                    final FXConstCommon.BaibaiKbnEnum kessaiBaibai = getKessaiBaibai();
                    final BigDecimal num = new BigDecimal(getKessaiNum());
                    final List<PositionInfo> list = new ArrayList<PositionInfo>();
                    // BUY draws on canBuyPositionNum and buyPositionList, any other side on the
                    // sell pair; editPositionInfo fills buyPositionList from contracts whose
                    // buySellType is not the BUY code. A null total, meaning no such contracts, or
                    // a request above the total is refused.
                    if (kessaiBaibai == FXConstCommon.BaibaiKbnEnum.BUY) {
                        if (canBuyPositionNum == null || num.compareTo(canBuyPositionNum) > 0) {
                            FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(activity, "over_can_kessai_num"), null, null,
                                    activity, null, null);
                            return false;
                        }
                        list.addAll(buyPositionList);
                    } else {
                        if (canSellPositionNum == null || num.compareTo(canSellPositionNum) > 0) {
                            FXCommonUtil.showDialog(null, FXCommonUtil.getShowMessage(activity, "over_can_kessai_num"), null, null,
                                    activity, null, null);
                            return false;
                        }
                        list.addAll(sellPositionList);
                    }
                    // Walks the contracts in the order the list returned them, skipping zeros and
                    // taking whole KessaiKanoNum amounts until the request is met. For a request
                    // of 5 over 2, 0 and 4, the first gives 2 (running total 2) and the zero is
                    // skipped. The third would reach 6, so a clone gets 4 - (6 - 5) = 3. Only that
                    // partial last entry is cloned; fully used entries are the list objects
                    // themselves with KessaiShikkoNum set.
                    BigDecimal temp = BigDecimal.ZERO;
                    for (PositionInfo info : list) {
                        int num2 = info.getKessaiKanoNum();
                        if (num2 == 0) {
                            continue;
                        }
                        final BigDecimal number = BigDecimal.valueOf(num2);
                        temp = temp.add(number);
                        final int result = temp.compareTo(num);
                        if (result > 0) {
                            final PositionInfo copy = info.clone();
                            copy.setKessaiShikkoNum(number.subtract(temp.subtract(num)).toPlainString());
                            positionList.add(copy);
                            break;
                        } else if (result == 0) {
                            info.setKessaiShikkoNum(String.valueOf(num2));
                            positionList.add(info);
                            break;
                        } else {
                            info.setKessaiShikkoNum(String.valueOf(num2));
                            positionList.add(info);
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Only the SINGLE, OCO and STREAMING forms expose this; IFD, IFO and a null chumonShuho give
     * null, which callers treat as not KESSAI.
     */
    private FXConstCommon.ShinkiKessaiKbnEnum getShinkiKessaiKbn() {
        if (chumonShuho == ChumonShuhoKbnEnum.STREAMING) {
            return streamingManager.getShinkiKessaiKbn();
        } else if (chumonShuho == ChumonShuhoKbnEnum.SINGLE) {
            return singleManager.getShinkiKessaiKbn();
        } else if (chumonShuho == ChumonShuhoKbnEnum.OCO) {
            return ocoManager.getShinkiKessaiKbn();
        } else {
            return null;
        }
    }

    /**
     * Same dispatch as getShinkiKessaiKbn; check() parses the result as a BigDecimal.
     */
    private String getKessaiNum() {
        if (chumonShuho == ChumonShuhoKbnEnum.STREAMING) {
            return streamingManager.getNum();
        } else if (chumonShuho == ChumonShuhoKbnEnum.SINGLE) {
            return singleManager.getNum();
        } else if (chumonShuho == ChumonShuhoKbnEnum.OCO) {
            return ocoManager.getNum();
        } else {
            return null;
        }
    }

    /**
     * Same dispatch again; check() compares the result with BUY to choose the buy or sell totals.
     */
    private FXConstCommon.BaibaiKbnEnum getKessaiBaibai() {
        if (chumonShuho == ChumonShuhoKbnEnum.STREAMING) {
            return streamingManager.getBaibaiKbn();
        } else if (chumonShuho == ChumonShuhoKbnEnum.SINGLE) {
            return singleManager.getBaibaiKbn();
        } else if (chumonShuho == ChumonShuhoKbnEnum.OCO) {
            return ocoManager.getBaibaiKbn();
        } else {
            return null;
        }
    }

    /**
     * Rebuilds the full price from the three display pieces, so "110." + "12" + "3" gives
     * "110.123", and does nothing while no price is shown. Other kinds only copy the price into
     * the form. STREAMING also checks and sends the order at once, with no confirm step before
     * sending.
     */
    private void onBidAskClicked(boolean isBid) {
        String str;
        if (isBid) {
            str = smallBid.getText().toString() + bigBid.getText().toString() + lastBid.getText().toString();
        } else {
            str = smallAsk.getText().toString() + bigAsk.getText().toString() + lastAsk.getText().toString();
        }
        if (StringUtil.isEmptyIgnoreNull(str)) {
            return;
        }
        if (chumonShuho == ChumonShuhoKbnEnum.SINGLE) {
            singleManager.setKakaku(str, isBid);
        } else if (chumonShuho == ChumonShuhoKbnEnum.IFD) {
            ifdManager.setKakaku(str, isBid);
        } else if (chumonShuho == ChumonShuhoKbnEnum.OCO) {
            ocoManager.setKakaku(str, isBid);
        } else if (chumonShuho == ChumonShuhoKbnEnum.IFO) {
            ifoManager.setKakaku(str, isBid);
        }else if (chumonShuho == ChumonShuhoKbnEnum.STREAMING) {
            streamingManager.setKakaku(str, isBid);
            // check() has disabled the controls; on failure they are re-enabled here, and on
            // success they stay off until the order reply.
            if (!check()) {
                enableComponent(true);
                return;
            }
            createRequestData();
            executeOrder();
        }
    }

    /**
     * Sends orderRequestMsg as built by the last createRequestData, so that call must come first.
     * Network-failure errors are cleared beforehand. The EXECUTE_ORDER context routes timeouts and
     * errors to order-specific handling, and onReply opens the confirm screen on success.
     */
    public void executeOrder(){
        ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        final ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();

        orderRequestOperation = clientAgent.asyncRequest(orderRequestMsg, this, EXECUTE_ORDER);
    }

    /**
     * Starts a fresh ChumonTorokuData and message on each call and lets the active form fill them.
     * The symbol fields are set afterwards, so productId always follows currentShouhinCd. Contract
     * records are added last because setKessaiInfo reads positionList as check() left it.
     */
    private void createRequestData() {
        requestData = new ChumonTorokuData();
        orderRequestMsg = new MappedMessage();
        if (chumonShuho == ChumonShuhoKbnEnum.SINGLE) {
            singleManager.createRequestData(requestData, orderRequestMsg);
        } else if (chumonShuho == ChumonShuhoKbnEnum.IFD) {
            ifdManager.createRequestData(requestData, orderRequestMsg);
        } else if (chumonShuho == ChumonShuhoKbnEnum.OCO) {
            ocoManager.createRequestData(requestData, orderRequestMsg);
        } else if (chumonShuho == ChumonShuhoKbnEnum.IFO) {
            ifoManager.createRequestData(requestData, orderRequestMsg);
        }else if (chumonShuho == ChumonShuhoKbnEnum.STREAMING) {
            streamingManager.createRequestData(requestData, orderRequestMsg);
        }
        requestData.setShohinCd(currentShouhinCd);
        orderRequestMsg.setFieldValue("productId", FXCommonUtil.getRequestProductId(currentShouhinCd));
        if (getShinkiKessaiKbn() == ShinkiKessaiKbnEnum.KESSAI) {
            setKessaiInfo();
        }
        requestData.setOyachumonUketsukeNo(oyaChumonNo);
    }

    /**
     * Builds one record per position with a count entered. orderAmount is trade unit times count,
     * so 10000 × 3 gives "30000"; when the trade unit is unknown, that field is left out.
     * contractList is set only when at least one record exists.
     */
    private void setKessaiInfo() {
        List<RecordData> contractList = new ArrayList<RecordData>();
        final BigDecimal tradeUnit = ProductsInfo.getInstance().getTradeUnit(currentShouhinCd);
        for (PositionInfo info : positionList) {
            if (!StringUtil.isEmptyIgnoreNull(info.getKessaiShikkoNum())) {
                final RecordData record = new MappedRecordData();
                if (tradeUnit != null) {
                    final BigDecimal kessaiShikkoNum = new BigDecimal(info.getKessaiShikkoNum());
                    final BigDecimal orderAmount = tradeUnit.multiply(kessaiShikkoNum);
                    record.setFieldValue("orderAmount", orderAmount.toPlainString());
                }
                record.setFieldValue("version", info.getVersion());
                record.setFieldValue("contractId", info.getYakujoSeritsuNo());
                record.setFieldValue("contractIdSubNo", info.getYakujoSeritsuNoSeq());
                contractList.add(record);
            }
        }
        if (!contractList.isEmpty()) {
            orderRequestMsg.setFieldValue("contractList", contractList);
        }
    }

    /**
     * Cancels anything pending, shows the progress overlay and blocks input, and clears the old
     * prices and arrows so the first new price draws no arrow. It then subscribes to notices and
     * posts request() 550 ms later through a Handler on the current thread's looper.
     */
    private void loadInfo() {
        cancelRequest();
        enableComponent(false);

        oldAsk = "";
        oldBid = "";
        askArrow.clearAnimation();
        bidArrow.clearAnimation();

        controlReal(true);

        errorShowed = false;
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                request();
            }
        }, 550);
    }

    /**
     * Asks for the latest price of the current symbol. For a cross currency on FROM_TATEGYOKU it
     * also asks for the kessai currency, so both enter forCalcMap. Position state is reset before
     * the contract list is requested; FROM_TATEGYOKU already has its positions and marks them as
     * answered.
     */
    private void request() {
        ClientAgentContainer.getInstance().getErrorManager()
                .clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);
        final ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        rateReplied = false;
        ClientAgentMessage message = new MappedMessage();
        message.getHeader().setMessageTypeId("price/" + "GetLatestPrice");
        List<RecordData> products = new ArrayList<RecordData>();
        RecordData product = new MappedRecordData();
        products.add(product);
        product.setFieldValue("productId", FXCommonUtil.getRequestProductId(currentShouhinCd));
        if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU && FXCommonUtil.isCrossCurrency(currentShouhinCd)) {
            RecordData product2 = new MappedRecordData();
            products.add(product2);
            product2.setFieldValue("productId",
                    FXCommonUtil.getRequestProductId(FXCommonUtil.getKessaiCurrency(currentShouhinCd)));
        }
        message.setFieldValue("productIdList", products);
        rateRequestOperation = clientAgent.asyncRequest(message, this, "price/" + "GetLatestPrice");

        canBuyPositionNum = null;
        canSellPositionNum = null;
        buyPositionList.clear();
        sellPositionList.clear();
        positionMsgArray.clear();
        requestPageCount = 0;
        replyPageCount = 0;
        requestPageNo = 0;
        positionReplied = false;
        if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
            positionReplied = true;
        } else {
            requestPosition();
        }
    }

    /**
     * Spaces page requests 550 ms apart; each call issues a single page.
     */
    private void delayRequestPositionInfo() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestPosition();
            }
        }, 550);
    }

    /**
     * Requests one 1000-row page, the same size onPositionReplied divides totalCount by. The page
     * number is the userContext, so replies are stored by page. After the first page
     * requestPageCount is still 0, so further pages start only from onPositionReplied. Each later
     * call then schedules the next page until requestPageNo reaches requestPageCount.
     */
    private void requestPosition() {
        final ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        final ClientAgentMessage request = new MappedMessage();
        request.getHeader().setMessageTypeId("reference/GetOpenContractList");
        request.setFieldValue("pageSize", "1000");
        request.setFieldValue("pageNo", String.valueOf(requestPageNo));
        request.setFieldValue("productId", FXCommonUtil.getRequestProductId(currentShouhinCd));
        request.setFieldValue("sortItemSortKey", "executionDateTime");
        request.setFieldValue("sortItemAsk", "1");
        final AsyncRequestOperation requestOperation = clientAgent.asyncRequest(request, this,
                Integer.valueOf(requestPageNo));
        positionRequestOperationArray.put(requestPageNo, requestOperation);

        requestPageNo++;
        if (requestPageNo < requestPageCount) {
            delayRequestPositionInfo();
        }
    }

    /**
     * true subscribes to price notices, plus tradeprice notices on FROM_TATEGYOKU, for
     * currentShouhinCd and for the kessai currency of a cross pair; false undoes the same set.
     * Unsubscribe uses currentShouhinCd, so it must run before the symbol changes, which is why
     * onCurrencyChanged calls pause first. isSubScribed is set only when every subscribe returns
     * without a SystemException.
     */
    private void controlReal(final boolean once) {
        final ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        if (once && !isSubScribed) {
            clientAgent.addMessageHandler("price", this);
            try {
                clientAgent.subscribe("price", currentShouhinCd);
                if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
                    clientAgent.addMessageHandler("tradeprice", this);
                    clientAgent.subscribe("tradeprice", currentShouhinCd);
                }
                if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU && FXCommonUtil.isCrossCurrency(currentShouhinCd)) {
                    final String kessaiCurrency = FXCommonUtil.getKessaiCurrency(currentShouhinCd);
                    clientAgent.subscribe("price", kessaiCurrency);
                    clientAgent.subscribe("tradeprice", kessaiCurrency);
                }
                isSubScribed = true;
            } catch (SystemException e) {
            }
        } else if (!once && isSubScribed) {
            clientAgent.removeMessageHandler("price", this);
            clientAgent.unsubscribe("price", currentShouhinCd);
            if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
                clientAgent.removeMessageHandler("tradeprice", this);
                clientAgent.unsubscribe("tradeprice", currentShouhinCd);
            }
            if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU && FXCommonUtil.isCrossCurrency(currentShouhinCd)) {
                final String kessaiCurrency = FXCommonUtil.getKessaiCurrency(currentShouhinCd);
                clientAgent.unsubscribe("price", kessaiCurrency);
                clientAgent.unsubscribe("tradeprice", kessaiCurrency);
            }
            isSubScribed = false;
        }
    }

    /**
     * Order matters: unsubscribe the old symbol, switch the symbol and clear the display, then
     * reload for the new one.
     */
    private void onCurrencyChanged(final int position) {
        pause();
        initByCurrencyChanged(position);
        loadInfo();
    }

    /**
     * Reads the spinner position's array resource: its first item becomes currentShouhinCd and its
     * second names the flag drawable. It then blanks all price text and resets the active form.
     * Positions are kept only on FROM_TATEGYOKU, where init has disabled the currency spinner.
     */
    private void initByCurrencyChanged(final int position) {
        try {
            final Resources res = activity.getResources();
            final String sybl = res.getString(R.string.m);
            // the symbol's array resource is looked up by name: prefix + position
            final String[] values = res.getStringArray(R.array.class.getField(sybl + position).getInt(null));
            currentShouhinCd = values[0];
            int countryResId = res.getIdentifier(values[1], "drawable", activity.getPackageName());
            countryImage.setImageResource(countryResId);

            SymbolSpinnerUtil.resetCheckImage(activity.getApplicationContext(), stdSymbolSpinnerAdapter, position);

            smallAsk.setText("");
            smallBid.setText("");
            bigAsk.setText("");
            bigBid.setText("");
            lastAsk.setText("");
            lastBid.setText("");
            if (fromKbn != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
                positionList.clear();
            }

            if (chumonShuho == ChumonShuhoKbnEnum.SINGLE) {
                singleManager.init();
            } else if (chumonShuho == ChumonShuhoKbnEnum.IFD) {
                ifdManager.init();
            } else if (chumonShuho == ChumonShuhoKbnEnum.OCO) {
                ocoManager.init();
            } else if (chumonShuho == ChumonShuhoKbnEnum.IFO) {
                ifoManager.init();
            }else if(chumonShuho == ChumonShuhoKbnEnum.STREAMING){
                streamingManager.init();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dispatches by spinner id; the view parameter is the selected row and hides the field of the
     * same name here.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.currey_spin) {
            onCurrencyChanged(position);
        } else if (parent.getId() == R.id.orderkind_spin) {
            onOrderKindChanged();
        }
    }

    /**
     * Hides all five forms and restores the order and bid/ask buttons. It then shows the form
     * whose entry text matches the selection and makes it the active chumonShuho. STREAMING has no
     * order button, because bid and ask send directly. On FROM_TATEGYOKU only one side stays
     * enabled; BUY positions, for example, leave only the bid button.
     */
    private void onOrderKindChanged() {
        singleLayout.setVisibility(View.GONE);
        ifdLayout.setVisibility(View.GONE);
        ocoLayout.setVisibility(View.GONE);
        ifoLayout.setVisibility(View.GONE);
        streamingLayout.setVisibility(View.GONE);
        streamingCommentLayout.setVisibility(View.GONE);
        btnOrder.setVisibility(View.VISIBLE);
        btnAsk.setEnabled(true);
        btnBid.setEnabled(true);
        if (orderKindSpinner.getSelectedItem().equals(orderKindArray[0])) {
            singleManager.init();
            singleManager.enableComponent(true);
            singleLayout.setVisibility(View.VISIBLE);
            chumonShuho = FXConstCommon.ChumonShuhoKbnEnum.SINGLE;
        } else if (orderKindSpinner.getSelectedItem().equals(orderKindArray[1])) {
            ifdManager.init();
            ifdManager.enableComponent(true);
            ifdLayout.setVisibility(View.VISIBLE);
            chumonShuho = FXConstCommon.ChumonShuhoKbnEnum.IFD;
        } else if (orderKindSpinner.getSelectedItem().equals(orderKindArray[2])) {
            ocoManager.init();
            ocoManager.enableComponent(true);
            ocoLayout.setVisibility(View.VISIBLE);
            chumonShuho = FXConstCommon.ChumonShuhoKbnEnum.OCO;
        } else if (orderKindSpinner.getSelectedItem().equals(orderKindArray[3])) {
            ifoManager.init();
            ifoManager.enableComponent(true);
            ifoLayout.setVisibility(View.VISIBLE);
            chumonShuho = FXConstCommon.ChumonShuhoKbnEnum.IFO;
        } else if (orderKindSpinner.getSelectedItem().equals(orderKindArray[4])) {
            chumonShuho = FXConstCommon.ChumonShuhoKbnEnum.STREAMING;
            streamingManager.init();
            streamingManager.enableComponent(true);
            streamingLayout.setVisibility(View.VISIBLE);
            streamingCommentLayout.setVisibility(View.VISIBLE);
            btnOrder.setVisibility(View.GONE);
            if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
                if (getKessaiBaibaiKbn() == BaibaiKbnEnum.BUY) {
                    btnAsk.setEnabled(false);
                } else {
                    btnBid.setEnabled(false);
                }
            }
        }
        inputScrollView.scrollTo(0, 0);
    }

    /**
     * Only the first row's side is read; null when there are no rows, which enableComponent and
     * onOrderKindChanged handle like a non-BUY side.
     */
    public BaibaiKbnEnum getKessaiBaibaiKbn() {
        if (!positionList.isEmpty()) {
            return positionList.get(0).getBaibaiKbn();
        }
        return null;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The overlay is always toggled, but nothing else changes while the confirm layout is shown,
     * since isInput() is then false. The currency spinner is never re-enabled on FROM_TATEGYOKU,
     * so it keeps the symbol init locked.
     */
    public void enableComponent(boolean enable) {
        if (enable) {
            progressLayout.setVisibility(View.GONE);
        } else {
            progressLayout.setVisibility(View.VISIBLE);
        }
        if (!isInput()) {
            return;
        }
        clickEnable = enable;
        btnBid.setEnabled(enable);
        btnAsk.setEnabled(enable);
        if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
            if (enable && chumonShuho == ChumonShuhoKbnEnum.STREAMING) {
                if (getKessaiBaibaiKbn() == BaibaiKbnEnum.BUY) {
                    btnAsk.setEnabled(false);
                } else {
                    btnBid.setEnabled(false);
                }
            }
        } else {
            if (orderInputLayout.getVisibility() == View.VISIBLE)
                currencySpinner.setEnabled(enable);
        }
        if (orderInputLayout.getVisibility() == View.VISIBLE) {
            orderKindSpinner.setEnabled(enable);
        }

        if (chumonShuho == ChumonShuhoKbnEnum.SINGLE) {
            singleManager.enableComponent(enable);
        } else if (chumonShuho == ChumonShuhoKbnEnum.IFD) {
            ifdManager.enableComponent(enable);
        } else if (chumonShuho == ChumonShuhoKbnEnum.OCO) {
            ocoManager.enableComponent(enable);
        } else if (chumonShuho == ChumonShuhoKbnEnum.IFO) {
            ifoManager.enableComponent(enable);
        }else if(chumonShuho == ChumonShuhoKbnEnum.STREAMING) {
            streamingManager.enableComponent(enable);
        }
        if (btnBack.getVisibility() == View.VISIBLE) {
            btnBack.setEnabled(enable);
        }
        btnOrder.setEnabled(enable);
    }

    /**
     * Opens NumberInputActivity with request code 1, and onActivityResult expects resultCode 1
     * back. For KAKAKU with an empty value and a known side, the current bid or ask is filled in
     * first. needUnscribe is cleared so pause and resume leave the subscription and form as they
     * are. On the tab screen the fragment starts the activity, so the fragment receives the
     * result.
     */
    public void startInputScreen(InputScreenKbnEnum kbn, String str, Boolean isBid, boolean isKessai) {
        if (!clickEnable) {
            return;
        }
        isKessaiInput = isKessai;
        final Intent intent = new Intent(activity, NumberInputActivity.class);
        intent.putExtra("input_kbn", kbn);
        if (kbn == InputScreenKbnEnum.NUM || kbn == InputScreenKbnEnum.TRAIL_NEHABA) {
            if (!StringUtil.isEmptyIgnoreNull(str)) {
                intent.putExtra("display_value", str);
            }
        } else if (kbn == InputScreenKbnEnum.KAKAKU) {
            if (!StringUtil.isEmptyIgnoreNull(str) || isBid == null) {
                intent.putExtra("display_value", str);
            } else {
                if (isBid) {
                    final String val = smallBid.getText().toString() + bigBid.getText().toString() + lastBid.getText();
                    intent.putExtra("display_value", val);
                } else {
                    final String val = smallAsk.getText().toString() + bigAsk.getText().toString() + lastAsk.getText();
                    intent.putExtra("display_value", val);
                }

            }
        }
        this.needUnscribe = false;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (isTabScreen) {
            ((TabScreenActivity) activity).getTradeTabFragment().startActivityForResult(intent, 1);
        } else {
            activity.startActivityForResult(intent, 1);
        }
    }

    /**
     * FROM_TATEGYOKU sums the counts entered on all rows, so "2" and "3" give "5", and returns ""
     * when none is entered. Other entries return the preset count from preferences, or "" when it
     * is unset.
     */
    public String getNum() {
        String num = "";
        if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
            BigDecimal numDec = null;
            for (PositionInfo info : positionList) {
                final String str = info.getKessaiShikkoNum();
                if (!StringUtil.isEmptyIgnoreNull(str)) {
                    if (numDec == null) {
                        numDec = new BigDecimal(str);
                    } else {
                        numDec = numDec.add(new BigDecimal(str));
                    }
                }
            }
            if (numDec != null) {
                num = numDec.toPlainString();
            }
        } else {
            final SharedPreferences sharedPreferences = activity.getSharedPreferences(
                    "global_save_parameter_key", Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                num = sharedPreferences.getString("preset_chumon_num", "");
            }
        }
        return num;
    }

    /**
     * Reads the preset value and lets FXCommonUtil convert it with access to the same preferences.
     */
    public String getPreYukokigen() {
        final SharedPreferences sharedPreferences = activity.getSharedPreferences(
                "global_save_parameter_key", Context.MODE_PRIVATE);
        final String defaultYukokigen = sharedPreferences.getString("preset_chumon_yukokigen", "");
        return FXCommonUtil.convertPresetYukokigen(sharedPreferences, defaultYukokigen);
    }

    /**
     * Drops notices that arrive after unsubscribing. A price notice for the current symbol redraws
     * bid and ask. On FROM_TATEGYOKU, a symbol present in forCalcMap has its cached bid or ask
     * updated, and the list redraws only when a value actually changed. "-" counts as no price and
     * never overwrites a cached value. tradeprice notices update lastPrice and prevSettPrice the
     * same way.
     */
    @Override
    public void onNoticeMessage(ClientAgentMessage message) {
        if (!isSubScribed) {
            return;
        }
        final String msgTypeId = message.getHeader().getMessageTypeId();
        if (StringUtil.equals(msgTypeId, "price")) {
            final String symbolCode = (String) message.getFieldValue("symbolCode");
            // With a cross currency, notices for symbols other than it and its kessai currency end
            // here. The kessai currency still passes, to refresh forCalcMap, but does not change
            // the displayed rate.
            if (!StringUtil.equals(symbolCode, currentShouhinCd)) {
                if (FXCommonUtil.isCrossCurrency(currentShouhinCd)) {
                    if (!StringUtil.equals(symbolCode, FXCommonUtil.getKessaiCurrency(currentShouhinCd))) {
                        return;
                    }
                }
            }
            final String askStr = (String) message.getFieldValue("askPrice");
            final String bidStr = (String) message.getFieldValue("bidPrice");
            if (symbolCode.equals(currentShouhinCd)) {
                setAskBid(bidStr, askStr);
            }
            boolean needRefresh = false;
            if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
                ItemsForCalcHyokaSoneki calcItems = forCalcMap.get(symbolCode);
                if (calcItems != null) {
                    if (!bidStr.equals("-") && !StringUtil.equals(bidStr, calcItems.getBuySairyoKehai())) {
                        calcItems.setBuySairyoKehai(bidStr);
                        needRefresh = true;
                    }
                    if (!askStr.equals("-") && !StringUtil.equals(askStr, calcItems.getSellSairyoKehai())) {
                        calcItems.setSellSairyoKehai(askStr);
                        needRefresh = true;
                    }
                    if (needRefresh) {
                        refreshListView();
                    }
                }
            }
        } else if (StringUtil.equals(msgTypeId, "tradeprice")) {
            final String symbolCode = (String) message.getFieldValue("symbolCode");
            if (forCalcMap.containsKey(symbolCode)) {
                final ItemsForCalcHyokaSoneki calcItems = forCalcMap.get(symbolCode);
                final String tradePrice = (String) message.getFieldValue("lastPrice");
                final String settlementPrice = (String) message.getFieldValue("prevSettPrice");
                boolean needRefresh = false;
                if (!tradePrice.equals("-") && !StringUtil.equals(tradePrice, calcItems.getTradePrice())) {
                    calcItems.setTradePrice(tradePrice);
                    needRefresh = true;
                }
                if (!settlementPrice.equals("-") && !StringUtil.equals(settlementPrice, calcItems.getSettlementPrice())) {
                    calcItems.setSettlementPrice(settlementPrice);
                    needRefresh = true;
                }
                if (needRefresh) {
                    refreshListView();
                }
            }
        }
    }

    /**
     * Turns empty or "-" into "" and formats to the symbol's scale, rounding down. It strips
     * commas so BigDecimal can parse the stored value, then flashes an arrow when the price moved
     * against the last one shown; 110.120 to 110.125, for example, shows the up arrow.
     */
    private void setAskBid(String bidStr, String askStr) {
        bidStr = StringUtil.isEmptyIgnoreNull(bidStr) || StringUtil.equals(bidStr, "-") ? "" : bidStr;
        askStr = StringUtil.isEmptyIgnoreNull(askStr) || StringUtil.equals(askStr, "-") ? "" : askStr;

        final int scale = FXCommonUtil.getScale(activity, currentShouhinCd);
        if (askStr.equals("")) {
            bigAsk.setText("");
            smallAsk.setText("");
            lastAsk.setText("");
        } else {
            askStr = FXCommonUtil.getDoubleDisplayString(askStr, scale, RoundingMode.FLOOR);
            askStr = askStr.replaceAll(",", "");
        }

        if (!StringUtil.isEmptyIgnoreNull(oldAsk) && !StringUtil.isEmptyIgnoreNull(askStr)) {
            BigDecimal old = new BigDecimal(oldAsk);
            BigDecimal curr = new BigDecimal(askStr);
            final int i = old.compareTo(curr);
            if (i != 0) {
                if (i < 0) {
                    askArrow.setImageResource(R.drawable.trade_arrow_up);
                } else {
                    askArrow.setImageResource(R.drawable.trade_arrow_down);
                }
                askArrow.clearAnimation();
                askAnime = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.alpha);
                if (askAnime != null) {
                    askAnime.setAnimationListener(this);
                    askArrow.startAnimation(askAnime);
                }
            }
        }
        oldAsk = askStr;

        if (bidStr.equals("")) {
            bigBid.setText("");
            smallBid.setText("");
            lastBid.setText("");
        } else {
            bidStr = FXCommonUtil.getDoubleDisplayString(bidStr, scale, RoundingMode.FLOOR);
            bidStr = bidStr.replaceAll(",", "");
        }


        if (!StringUtil.isEmptyIgnoreNull(oldBid) && !StringUtil.isEmptyIgnoreNull(bidStr)) {
            BigDecimal old = new BigDecimal(oldBid);
            BigDecimal curr = new BigDecimal(bidStr);
            final int i = old.compareTo(curr);
            if (i != 0) {
                if (i < 0) {
                    bidArrow.setImageResource(R.drawable.trade_arrow_up);
                } else {
                    bidArrow.setImageResource(R.drawable.trade_arrow_down);
                }
                bidArrow.clearAnimation();
                bidAnime = AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.alpha);
                if (bidAnime != null) {
                    bidAnime.setAnimationListener(this);
                    bidArrow.startAnimation(bidAnime);
                }
            }
        }
        oldBid = bidStr;

        // Splits each price into small, big and last texts, and only when both prices contain a
        // decimal point. With two or more decimals the last two digits become the big part, so
        // "1.2345" gives "1.23" and "45". For symbols in curArray with three or more decimals the
        // last digit goes to the last part: "110.123" gives "110.", "12" and "3". One decimal
        // pads, so "1.2" gives "1." and "20".
        final int i1 = bidStr.indexOf('.');
        final int i2 = askStr.indexOf('.');
        if (i1 >= 0 && i2 >= 0) {
            if (bidStr.length() - i1 >= 3 && askStr.length() - i2 >= 3) {
                final String bbb = bidStr.substring(bidStr.length() - 2);
                final String bss = bidStr.substring(0, bidStr.length() - 2);
                final String aaa = askStr.substring(askStr.length() - 2);
                final String ass = askStr.substring(0, askStr.length() - 2);

                if (curArray.contains(currentShouhinCd)) {
                    if (bidStr.length() - i1 < 4) {
                        bigBid.setText(bbb);
                        smallBid.setText(bss);
                        lastBid.setText("0");
                    } else {
                        lastBid.setText(bidStr.substring(bidStr.length() - 1));
                        bigBid.setText(bidStr.substring(bidStr.length() - 3, bidStr.length() - 1));
                        smallBid.setText(bidStr.substring(0, bidStr.length() - 3));
                    }

                    if (askStr.length() - i2 < 4) {
                        bigAsk.setText(aaa);
                        smallAsk.setText(ass);
                        lastAsk.setText("0");
                    } else {
                        lastAsk.setText(askStr.substring(askStr.length() - 1));
                        bigAsk.setText(askStr.substring(askStr.length() - 3, askStr.length() - 1));
                        smallAsk.setText(askStr.substring(0, askStr.length() - 3));
                    }
                } else {
                    bigBid.setText(bbb);
                    smallBid.setText(bss);
                    bigAsk.setText(aaa);
                    smallAsk.setText(ass);
                }

            } else {
                final String bbb = String.format("%s0", bidStr.substring(i1 + 1, i1 + 2));
                final String bss = bidStr.substring(0, i1 + 1);
                final String aaa = askStr.substring(i2 + 1, i2 + 2) + "0";
                final String ass = askStr.substring(0, i2 + 1);
                bigBid.setText(bbb);
                smallBid.setText(bss);
                bigAsk.setText(aaa);
                smallAsk.setText(ass);
            }
        } else {
            // Without a decimal point in both prices, the whole price goes to the small part and
            // the big part shows "00", or stays empty when there is no price.
            if (bidStr.equals("")) {
                bigBid.setText("");
            } else {
                bigBid.setText("00");
            }

            smallBid.setText(bidStr);

            if (askStr.equals("")) {
                bigAsk.setText("");
            } else {
                bigAsk.setText("00");
            }
            smallAsk.setText(askStr);
        }
        bigBid.invalidate();
        smallBid.invalidate();
        lastBid.invalidate();
        bigAsk.invalidate();
        smallAsk.invalidate();
        lastAsk.invalidate();
    }

    /**
     * Rate and order replies whose operation was already cleared, by cancelRequest or an earlier
     * reply, are ignored. An order reply without error opens the confirm screen; an order reply
     * with an error re-enables the form. Rate and position replies re-enable the UI only once both
     * have answered, so whichever arrives second does it.
     */
    @Override
    public void onReply(ClientAgentMessage reply, ClientAgentMessage request, Object userContext) {
        final String typeId = reply.getHeader().getMessageTypeId();
        switch (typeId) {
            case "price/GetLatestPrice":
                if (rateRequestOperation == null) {
                    return;
                }
                rateRequestOperation = null;
                rateReplied = true;
                ReplyResultEnum replyResultEnum = FXCommonUtil.isReplyOk(activity, reply, null);
                if (replyResultEnum != ReplyResultEnum.HAS_ERR) {
                    onRateReplied(reply);
                }
                break;
            case "reference/GetOpenContractList":
                onPositionReplied(reply, userContext);
                break;
            case "order/neworder/NewOrderStreaming":
            case "order/close/CloseOrderStreaming":
                if (orderRequestOperation == null) {
                    return;
                }
                orderRequestOperation = null;
                ReplyResultEnum replyResultEnum1 = FXCommonUtil.isReplyOk(activity, reply, null);
                if (replyResultEnum1 != ReplyResultEnum.HAS_ERR) {
                    showConfirmScreen();
                } else {
                    enableComponent(true);
                }
                break;
        }

        if (typeId.equals("price/GetLatestPrice") || typeId.equals("reference/GetOpenContractList")) {
            if (rateReplied && positionReplied) {
                enableComponent(true);
            }
        }
    }

    /**
     * Pages arriving after cancelRequest are ignored. The first page sets the page count:
     * totalCount 2500 divided by 1000, rounded up, gives 3, so pages 1 and 2 follow 550 ms apart.
     * Each good page decrements replyPageCount, and at zero the pages are merged and the load
     * counts as answered. A totalCount of 0 gives -1 after the decrement, so merging happens at
     * once. Any error page cancels every pending request.
     */
    private void onPositionReplied(ClientAgentMessage reply, Object userContext) {
        if (positionRequestOperationArray.size() == 0) {
            return;
        }
        if (userContext == null) {
            return;
        }

        final int curPageNo = (Integer) userContext;
        ReplyResultEnum replyResultEnum = FXCommonUtil.isReplyOk(activity, reply, null);
        if (replyResultEnum != ReplyResultEnum.HAS_ERR) {
            positionMsgArray.put(curPageNo, reply);
            if (curPageNo == 0) {
                final String totalCount = (String) reply.getFieldValue("totalCount");
                final BigDecimal bd = new BigDecimal(totalCount);
                final int count = (bd.divide(new BigDecimal("1000"), 0, RoundingMode.UP)).intValue();
                replyPageCount = count;
                requestPageCount = count;
                if (requestPageCount > 1) {
                    delayRequestPositionInfo();
                }
            }
            replyPageCount--;
            if (replyPageCount <= 0) {
                editPositionInfo();
                positionRequestOperationArray.clear();
                positionReplied = true;
            }
        } else {
            cancelRequest();
        }
    }

    /**
     * Merges the pages in page order into PositionInfo rows, skipping contracts whose
     * possibleOrderAmount is empty or "0". KessaiKanoNum is that amount divided by the trade unit,
     * rounded down, so 25000 over 10000 gives 2. A contract with the BUY code adds to the sell
     * total and list, any other contract to the buy pair.
     */
    private void editPositionInfo() {
        for (int i = 0; i < positionMsgArray.size(); i++) {
            final ClientAgentMessage positionMsg = positionMsgArray.get(i);
            if (positionMsg == null || positionMsg.getFieldValue("openContractList") == null) {
                continue;
            }
            final List<MappedRecordData> openContractList = (List<MappedRecordData>) positionMsg
                    .getFieldValue("openContractList");
            final BigDecimal tradeUnit = ProductsInfo.getInstance().getTradeUnit(currentShouhinCd);
            for (MappedRecordData data : openContractList) {
                final String buySellType = (String) data.getFieldValue("buySellType");
                final String possibleOrderAmount = (String) data.getFieldValue("possibleOrderAmount");
                if (possibleOrderAmount.equals("") || possibleOrderAmount.equals("0")) {
                    continue;
                }
                PositionInfo info = new PositionInfo();

                final String key1 = "cContractId";
                final String value1 = (String) data.getFieldValue(key1);
                info.setYakujoSeritsuNo(value1);

                final String key2 = "cSubNo";
                final String value2 = (String) data.getFieldValue(key2);
                info.setYakujoSeritsuNoSeq(Integer.parseInt(value2));

                final String key3 = "version";
                final String value3 = (String) data.getFieldValue(key3);
                info.setVersion(value3);

                final String key4 = "executionDateTime";
                final String value4 = (String) data.getFieldValue(key4);
                final String dateStr = DateTimeUtil.formatDisplaySimpleDateTime2(DateTimeUtil.stringToMiliSec(value4));
                info.setYakujoSeritsuDt(dateStr);

                final String key5 = "currencyPair";
                final String value5 = (String) data.getFieldValue(key5);
                final int scale = FXCommonUtil.getScale(activity, value5);
                final String key6 = "executionPrice";
                final String value6 = (String) data.getFieldValue(key6);
                info.setYakujoKakakuKin(FXCommonUtil.getDoubleDisplayString(value6, scale, RoundingMode.FLOOR));

                final BigDecimal kanoNum = (new BigDecimal(possibleOrderAmount)).divide(tradeUnit, 0, RoundingMode.DOWN);
                info.setKessaiKanoNum(kanoNum.intValue());

                if (buySellType.equals(FXConstCommon.BaibaiKbnEnum.BUY.getCode())) {
                    if (canSellPositionNum == null) {
                        canSellPositionNum = BigDecimal.ZERO;
                    }
                    canSellPositionNum = canSellPositionNum.add(kanoNum);
                    sellPositionList.add(info);
                } else {
                    if (canBuyPositionNum == null) {
                        canBuyPositionNum = BigDecimal.ZERO;
                    }
                    canBuyPositionNum = canBuyPositionNum.add(kanoNum);
                    buyPositionList.add(info);
                }
            }
        }
    }

    /**
     * Strips the "SPOT_" prefix from each productId before matching. Outside FROM_TATEGYOKU the
     * loop stops at the current symbol once it is drawn. On FROM_TATEGYOKU every listed product,
     * the current one included, gets a forCalcMap entry on first sight, and an empty or "-" price
     * leaves the earlier value.
     */
    private void onRateReplied(ClientAgentMessage reply) {
        if (reply.getFieldValue("priceList") == null) {
            return;
        }
        final List<MappedRecordData> rateList = (List<MappedRecordData>) reply.getFieldValue("priceList");
        for (MappedRecordData data : rateList) {
            String productId = (String) data.getFieldValue("productId");
            productId = productId.replaceAll("SPOT_", "");
            if (productId.equals(currentShouhinCd)) {
                setAskBid((String) data.getFieldValue("bidStreamingPrice"),
                        (String) data.getFieldValue("askStreamingPrice"));
                if (fromKbn != FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
                    break;
                }
            }
            if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU) {
                ItemsForCalcHyokaSoneki calcItems = null;
                if (forCalcMap.containsKey(productId)) {
                    calcItems = forCalcMap.get(productId);
                } else {
                    calcItems = new ItemsForCalcHyokaSoneki();
                    forCalcMap.put(productId, calcItems);
                }
                final String askStreamingPrice = (String) data.getFieldValue("askStreamingPrice");
                if (!askStreamingPrice.equals("") && !askStreamingPrice.equals("-")) {
                    calcItems.setSellSairyoKehai(askStreamingPrice);
                }
                final String bidStreamingPrice = (String) data.getFieldValue("bidStreamingPrice");
                if (!bidStreamingPrice.equals("") && !bidStreamingPrice.equals("-")) {
                    calcItems.setBuySairyoKehai(bidStreamingPrice);
                }
                final String tradePrice = (String) data.getFieldValue("tradePrice");
                if (!tradePrice.equals("") && !tradePrice.equals("-")) {
                    calcItems.setTradePrice(tradePrice);
                }

                final String settlementPrice = (String) data.getFieldValue("settlementPrice");
                if (!settlementPrice.equals("") && !settlementPrice.equals("-")) {
                    calcItems.setSettlementPrice(settlementPrice);
                }
            }
        }
        refreshListView();
    }

    /**
     * Only FROM_TATEGYOKU with positions has a kessaiAdapter in use; elsewhere nothing is redrawn.
     */
    private void refreshListView() {
        if (fromKbn == FXConstCommon.TorihikiFromKbnEnum.FROM_TATEGYOKU && !positionList.isEmpty()) {
            kessaiAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The condition reads as an order timeout OR (a request still wanted AND no dialog yet): order
     * timeouts always show a dialog, rate and position timeouts only the first per reload. In
     * every case pending requests are then cancelled and the form re-enabled.
     */
    @Override
    public void onTimeout(ClientAgentMessage message, Object userContext) {
        final boolean isExecuteOrder = (userContext instanceof String && userContext.equals(EXECUTE_ORDER));
        if (isExecuteOrder || canContinue(userContext) && !errorShowed) {
            FXCommonUtil.onTimeoutShow(activity, isExecuteOrder, null);
            if (!isExecuteOrder) {
                errorShowed = true;
            }
        }
        abnormalProcess();
    }

    @Override
    public void onCanceled(ClientAgentMessage request, Object userContext) {
        abnormalProcess();
    }

    @Override
    public void onError(SystemException exception, Object userContext) {
        // An order error is always shown; otherwise only the first error after a reload is shown.
        // The requests are cancelled before the dialog.
        final boolean isExecuteOrder = (userContext instanceof String && userContext.equals(EXECUTE_ORDER));
        // Unlike onTimeout, a suppressed error leaves the pending requests and the controls as
        // they are.
        if (isExecuteOrder || canContinue(userContext) && !errorShowed) {
            abnormalProcess();
            FXCommonUtil.onErrorShowError(activity, exception);
            if (!isExecuteOrder) {
                errorShowed = true;
            }
        }
    }

    /**
     * Decides whether a failure still concerns live work. A rate context counts only while
     * rateRequestOperation is set, any other non-null context only while contract-list pages are
     * pending, and a null context always counts.
     */
    private boolean canContinue(Object userContext) {
        boolean ret = true;
        if (userContext != null) {
            if (userContext instanceof String && StringUtil.equals((String) userContext, "price/GetLatestPrice")) {
                if (rateRequestOperation == null) {
                    ret = false;
                }
            } else if (positionRequestOperationArray.size() == 0) {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Shared recovery: drop all pending requests, then hide the overlay and re-enable input.
     */
    private void abnormalProcess() {
        cancelRequest();
        enableComponent(true);
    }

    public Activity getActivity() {
        return activity;
    }

    public FXConstCommon.TorihikiFromKbnEnum getFromKbn() {
        return fromKbn;
    }

    public LinearLayout getSingleLayout() {
        return singleLayout;
    }

    public LinearLayout getIfdLayout() {
        return ifdLayout;
    }

    public LinearLayout getOcoLayout() {
        return ocoLayout;
    }

    public LinearLayout getIfoLayout() {
        return ifoLayout;
    }

    public LinearLayout getStreamingLayout() {
        return streamingLayout;
    }

    /**
     * Returns the live map itself, so callers see later notice updates.
     */
    public Map<String, ItemsForCalcHyokaSoneki> getSonekiCalcItemsMap() {
        return forCalcMap;
    }

    private void addEventListener() {
        currencySpinner.setOnItemSelectedListener(this);
        orderKindSpinner.setOnItemSelectedListener(this);
    }

    private void removeEventListener() {
        currencySpinner.setOnItemSelectedListener(null);
        orderKindSpinner.setOnItemSelectedListener(null);
    }

    /**
     * The input layout is made visible before enableComponent(true) because that method leaves the
     * controls alone while isInput() is false. On the tab screen the host's clicks are turned back
     * on, and isReload reloads prices and positions.
     */
    public void backFromConfirmScreen(boolean isReload) {
        orderInputLayout.setVisibility(View.VISIBLE);
        enableComponent(true);
        orderConfirmLayout.setVisibility(View.GONE);
        inputScrollView.scrollTo(0, 0);
        if (isTabScreen) {
            ((GlobalInfo) activity.getApplication()).getTabScreenActivity().controlClick(true);
        }
        if (isReload) {
            loadInfo();
        }
    }

    /**
     * Toggles only the overlay, unlike enableComponent, which also blocks input.
     */
    public void displayProgressBar(boolean isDisplay) {
        if (isDisplay) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up every view, loads the currency list and spinner adapter, creates one manager per
     * order kind around this instance, and attaches the spinner listeners. positionLayout and the
     * logo start hidden, and init(Bundle) decides what to show.
     */
    private void initComponent() {
        orderInputLayout = (LinearLayout) view.findViewById(R.id.order_input_layout);
        orderConfirmLayout = (LinearLayout) view.findViewById(R.id.order_confirm_layout);
        final Resources resources = activity.getResources();
        curArray = resources.getString(R.string.Cur10en);
        singleLayout = (LinearLayout) view.findViewById(R.id.linear_tanichi);
        ifdLayout = (LinearLayout) view.findViewById(R.id.linear_ifd);
        ocoLayout = (LinearLayout) view.findViewById(R.id.linear_oco);
        ifoLayout = (LinearLayout) view.findViewById(R.id.linear_ifo);
        streamingLayout = (LinearLayout) view.findViewById(R.id.linear_streaming);
        streamingCommentLayout = (LinearLayout) view.findViewById(R.id.streaming_comment_layout);
        positionLayout = (LinearLayout) view.findViewById(R.id.order_tate_layout);
        positionLayout.setVisibility(View.GONE);
        currencyList = FXCommonUtil.getCurrencyList(activity, false);
        final Context context = activity.getApplicationContext();
        stdSymbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(context,
                SymbolSpinnerUtil.getDefaultList(context, false));
        currencySpinner = (Spinner) view.findViewById(R.id.currey_spin);
        currencySpinner.setAdapter(stdSymbolSpinnerAdapter);

        orderKindSpinner = (Spinner) view.findViewById(R.id.orderkind_spin);
        countryImage = (ImageView) view.findViewById(R.id.trade_country_image);
        btnBack = (Button) view.findViewById(R.id.tradeBack);
        btnBack.setOnClickListener(this);
        btnOrder = (Button) view.findViewById(R.id.order_button);
        btnOrder.setOnClickListener(this);

        brandImageV = (ImageView) view.findViewById(R.id.tradeLogo);
        brandImageV.setVisibility(View.GONE);
        smallBid = (TextView) view.findViewById(R.id.order_rate_smallBid);
        smallAsk = (TextView) view.findViewById(R.id.order_rate_smallAsk);
        bigBid = (TextView) view.findViewById(R.id.order_rate_backBid);
        bigAsk = (TextView) view.findViewById(R.id.order_rate_backAsk);

        lastBid = (TextView) view.findViewById(R.id.order_rate_backBid_last);
        lastAsk = (TextView) view.findViewById(R.id.order_rate_backAsk_last);
        bidArrow = (ImageView) view.findViewById(R.id.arrow_bid);
        askArrow = (ImageView) view.findViewById(R.id.arrow_ask);
        btnBid = (Button) view.findViewById(R.id.red_button);
        btnBid.setOnClickListener(this);
        btnAsk = (Button) view.findViewById(R.id.blue_button);
        btnAsk.setOnClickListener(this);

        progressLayout = (LinearLayout) view.findViewById(R.id.progress_layout);
        progressLayout.setOnClickListener(this);

        inputScrollView = (ScrollView) view.findViewById(R.id.input_scroll_view);

        titleTv = (TextView) view.findViewById(R.id.title);

        orderKindArray = resources.getStringArray(R.array.array_order_kind);
        singleManager = new SingleOrderManager(this);
        ocoManager = new OcoOrderManager(this);
        ifdManager = new IfdOrderManager(this);
        ifoManager = new IfoOrderManager(this);
        streamingManager = new StreamingOrderManager(this);
        addEventListener();

        orderConfirmManager = new OrderConfirmManager(this, orderConfirmLayout, isTabScreen);
    }

    /**
     * While a finger is down on the position list, the outer ScrollView is told not to intercept,
     * so the list can scroll inside it; release or cancel restores normal scrolling. Returning
     * false leaves the event for the list itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.input_positon_list) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    inputScrollView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    inputScrollView.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    public BigDecimal getTradeUnit() {
        return ProductsInfo.getInstance().getTradeUnit(currentShouhinCd);
    }

    public ClientAgentMessage getOrderRequestMsg() {
        return orderRequestMsg;
    }

    /**
     * True while either this screen's streaming order or the confirm manager's order request is
     * still pending.
     */
    public boolean isOrdering() {
        return orderRequestOperation != null || orderConfirmManager.getOrderRequestOperation() != null;
    }

    /**
     * Each arrow is visible only while its fade runs; animations are matched by identity against
     * the latest bidAnime and askAnime.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == bidAnime) {
            bidArrow.setVisibility(View.VISIBLE);
        } else if (animation == askAnime) {
            askArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the arrow again and detaches the listener from the finished animation.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == bidAnime) {
            bidArrow.setAnimation(null);
            bidArrow.setVisibility(View.INVISIBLE);
        } else if (animation == askAnime) {
            askArrow.setAnimation(null);
            askArrow.setVisibility(View.INVISIBLE);
        }
        animation.setAnimationListener(null);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
