/*
 * Shows the swap points for each trade date of one month for the selected product, taken from two
 * chained server requests. When no target year is known yet, reRequest first asks for the current
 * front date. The reply sets the year and month and then requests the operating calendar, and that
 * reply fills dataList through editInfo. Controls stay disabled while requests run and are
 * re-enabled only once frontDateReplied and operatingCalendarReplied are both true, or on a
 * timeout, error or cancel. Pending requests are cancelled on pause, on back and before each new
 * request. The two operation fields act as a guard, so replies that arrive after a cancel are
 * dropped. A year/month picker changes the target month and requests again.
 */
package elnenia.com.fxmobile.accountInfo.swap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.common.FXConstCommon;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.util.DialogOnKeyListernerImpl;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.SymbolSpinnerAdapter;
import elnenia.com.fxmobile.util.SymbolSpinnerEntity;
import elnenia.com.fxmobile.util.SymbolSpinnerUtil;

import sinfo.clientagent.api.AsyncReplyHandler;
import sinfo.clientagent.api.AsyncRequestOperation;
import sinfo.clientagent.api.ClientAgent;
import sinfo.clientagent.api.ClientAgentContainer;
import sinfo.clientagent.api.ClientAgentErrorTypeEnum;
import sinfo.clientagent.api.ClientAgentMessage;
import sinfo.clientagent.impl.MappedMessage;
import sinfo.clientagent.impl.MappedRecordData;
import sinfo.common.exceptions.SystemException;
import sinfo.common.util.StringUtil;

public class SwappointActivity extends ModalBaseActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, AsyncReplyHandler {
    /**
     * Positions line up with Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 (Saturday), so WEEK_JA[i]
     * is the label for the weekday value WEEK[i].
     */
    private static final int[] WEEK = { 1, 2, 3, 4, 5, 6, 7 };
    private static final String[] WEEK_JA = { "(日)", "(月)", "(火)", "(水)", "(木)", "(金)", "(土)" };

    /**
     * Shared with swapAdapter; editInfo rebuilds it in place, and the adapter is notified only
     * after both replies have arrived.
     */
    private final List<SwappointData> dataList = new ArrayList<SwappointData>();
    private SwappointAdapter swapAdapter;
    private LinearLayout progressBar;

    private Spinner currencySpinner;
    private Button btnTargetMonth;

    private String currentShouhinCd;
    /**
     * Two-digit month string, either cut from the front date or zero-padded after the picker,
     * because editInfo compares it with the first six characters of each row date.
     */
    private String targetMonth;
    /**
     * Empty until the first front-date reply; reRequest uses this to decide whether to fetch the
     * front date first.
     */
    private String targetYear;
    private String frontDate;

    private ImageView countryImage;
    private ImageButton btnUpdate;

    private SymbolSpinnerAdapter stdSymbolSpinnerAdapter;

    /**
     * Each operation field is non-null only while its request is pending, and onReply drops any
     * reply whose field is already null.
     */
    private AsyncRequestOperation frontDateRequestOperation;
    private AsyncRequestOperation operatingCalendarRequestOperation;
    private boolean frontDateReplied = false;
    private boolean operatingCalendarReplied = false;
    /**
     * False while requests are running, so update taps are ignored until enableComponent(true).
     */
    private boolean canAction = true;

    /* (non-Javadoc)
     * @see elnenia.com.fxmobile.common.ModalBaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When hasEnoughMem is false, no layout is set and the view fields stay null; onPause and
        // reRequest check the same flag before touching them.
        if (hasEnoughMem) {
            setContentView(R.layout.layout_swap_point);
            initComponent();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();

        // Before the first front-date reply targetYear is empty, so nothing is requested here; the
        // fetch is left to onItemSelected, which calls reRequest.
        if (!StringUtil.isEmptyIgnoreNull(targetYear)) {
            reRequest();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        if (hasEnoughMem) {
            cancelRequest();
        }
    }

    @Override
    public void reRequest() {
        if (hasEnoughMem) {
            // Cancelling first nulls both operation fields, so replies to older requests are
            // ignored once the new ones start.
            cancelRequest();
            enableComponent(false);
            this.frontDateReplied = false;
            this.operatingCalendarReplied = false;

            final ClientAgentContainer container = ClientAgentContainer.getInstance();
            container.getErrorManager().clearErrorForAllComponents(ClientAgentErrorTypeEnum.NETWORK_FAILURE);

            final ClientAgent clientAgent = container.getDefaultClientAgent();
            if (StringUtil.isEmptyIgnoreNull(this.targetYear)) {
                final ClientAgentMessage req = new MappedMessage();
                req.getHeader().setMessageTypeId("util/GetCurrentFrontDate");
                frontDateRequestOperation = clientAgent.asyncRequest(req, this, null);
            } else {
                // The front date is already known, so it is marked as replied and completion now
                // depends only on the calendar reply.
                this.frontDateReplied = true;
                requestOperatingCalendarInfo();
            }
        }
    }

    /**
     * Requests the operating calendar with swap amounts for the selected product and month.
     */
    private void requestOperatingCalendarInfo() {
        final ClientAgent clientAgent = ClientAgentContainer.getInstance().getDefaultClientAgent();
        final ClientAgentMessage req = new MappedMessage();
        req.getHeader().setMessageTypeId("market/GetProdOpeCalendarListWithSwapAmount");
        // Uses the current product code with the padded year and month strings.
        req.setFieldValue("productId", FXCommonUtil.getRequestProductId(currentShouhinCd));
        req.setFieldValue("targetYear", this.targetYear);
        req.setFieldValue("targetMonth", this.targetMonth);
        operatingCalendarRequestOperation = clientAgent.asyncRequest(req, this, null);
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
        switch (parent.getId()) {
            case R.id.currey_spin:
                try {
                    final Resources res = getResources();
                    final String prefix = res.getString(R.string.m);
                    // Uses the spinner position directly, with no offset, so position 0 reads
                    // prefix+"0". If the lookup throws, the previous product code stays, and
                    // reRequest below still runs with it.
                    final Field field = R.array.class.getField(prefix + position);
                    final int index = field.getInt(null);
                    final String[] arrayValue = res.getStringArray(index);

                    currentShouhinCd = arrayValue[0];
                    countryImage.setImageResource(res.getIdentifier(arrayValue[1], "drawable", getPackageName()));
                    SymbolSpinnerUtil.resetCheckImage(getApplicationContext(), stdSymbolSpinnerAdapter, position);
                } catch (Exception e) {
                    // do nothing
                }
                reRequest();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
        // do nothing
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                cancelRequest();
                finish();
                break;
            case R.id.button_update:
                if (this.canAction) {
                    reRequest();
                }
                break;
            case R.id.btn_target_month:
                showDatePickerDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the progress bar and locks the update button, currency spinner and month button while
     * loading, and reverses both when enabled is true.
     */
    private void enableComponent(final boolean enabled) {
        this.canAction = enabled;
        if (enabled) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
        btnUpdate.setEnabled(enabled);
        currencySpinner.setEnabled(enabled);
        btnTargetMonth.setEnabled(enabled);
    }

    private void showDatePickerDialog() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // No dialog is shown until a front-date reply has set both year and month.
        if (StringUtil.isEmptyIgnoreNull(this.targetYear) || StringUtil.isEmptyIgnoreNull(this.targetMonth)) {
            return;
        }
        final DatePicker datePicker = new DatePicker(this);
        // DatePicker months are 0-based, so targetMonth "07" becomes 6; the day is fixed at 1.
        datePicker.updateDate(Integer.parseInt(this.targetYear), Integer.parseInt(this.targetMonth) - 1, 1);
        // The platform's "day" id is looked up so that the day column can be hidden and the picker
        // selects only a year and month.
        final int dayId =
                Resources.getSystem().getIdentifier("day", "id", "android");
        datePicker.findViewById(dayId).setVisibility(View.GONE);
        builder.setOnKeyListener(new DialogOnKeyListernerImpl());
        builder.setCancelable(false);
        // The positive slot has no listener and only dismisses the dialog; the negative slot
        // applies the chosen month.
        final AlertDialog dialog =
                builder.setView(datePicker)
                        .setPositiveButton(R.string.update_cancel, null)
                        .setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface di, final int which) {
                                SwappointActivity.this.targetYear = String.valueOf(datePicker.getYear());
                                SwappointActivity.this.targetMonth = String.valueOf(datePicker.getMonth() + 1);
                                // The label uses the unpadded month, for example 7 shows as 7月.
                                // Padding afterwards turns targetMonth into "07" for the request
                                // and for the row filter in editInfo.
                                btnTargetMonth.setText(String.format("%s年%s月", targetYear, targetMonth));
                                targetMonth = StringUtil.leftPadString(targetMonth, '0', 2);
                                reRequest();
                            }
                        }).create();

        // The custom button style is applied in onShow, because the dialog's buttons exist only
        // after it is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                if (dialogInterface != null) {
                    FXCommonUtil.setCustomDialogButton((AlertDialog) dialogInterface);
                }
            }
        });
        dialog.show();
    }

    /**
     * Nulling each field after cancel is what makes onReply ignore any late reply to that request.
     */
    private void cancelRequest() {
        if (frontDateRequestOperation != null) {
            frontDateRequestOperation.cancel();
            frontDateRequestOperation = null;
        }
        if (operatingCalendarRequestOperation != null) {
            operatingCalendarRequestOperation.cancel();
            operatingCalendarRequestOperation = null;
        }
    }

    private void initComponent() {
        final Context parentContext = getApplicationContext();

        swapAdapter = new SwappointAdapter(parentContext, dataList);
        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        final ListView listView = (ListView) findViewById(R.id.swap_list);

        listView.setAdapter(swapAdapter);

        final Button btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        btnBack.setText(getString(R.string.reference));

        btnUpdate = (ImageButton) findViewById(R.id.button_update);
        btnUpdate.setOnClickListener(this);

        btnTargetMonth = (Button) findViewById(R.id.btn_target_month);
        btnTargetMonth.setOnClickListener(this);

        //currency list
        final List<String> currencyCd = FXCommonUtil.getCurrencyList(this, false);
        // The first currency becomes the default product until the spinner reports a selection.
        currentShouhinCd = currencyCd.get(0);

        final List<SymbolSpinnerEntity> stdSymbolSpinnerList =
            SymbolSpinnerUtil.getDefaultList(parentContext, false);
        stdSymbolSpinnerAdapter =
            SymbolSpinnerUtil.getAdapter(parentContext, stdSymbolSpinnerList);
        currencySpinner = (Spinner) findViewById(R.id.currey_spin);
        currencySpinner.setAdapter(stdSymbolSpinnerAdapter);
        countryImage = (ImageView) findViewById(R.id.trade_country_image);
        currencySpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onReply(final ClientAgentMessage message, final ClientAgentMessage request, final Object token) {
        // Replies are told apart by the message type of the original request.
        final String msgId = request.getHeader().getMessageTypeId();
        if (StringUtil.equals(msgId, "market/GetProdOpeCalendarListWithSwapAmount")) {
            // 稼働カレンダー情報取得完了通知
            if (operatingCalendarRequestOperation == null) {
                return;
            }
            operatingCalendarRequestOperation = null;
            this.operatingCalendarReplied = true;
            final FXConstCommon.ReplyResultEnum ret = FXCommonUtil.isReplyOk(this, message, null);
            // On an error the previous dataList is kept, and only the flag is set.
            if (ret == FXConstCommon.ReplyResultEnum.HAS_ERR) {
                // 要求結果がエラー
            } else {
                editInfo(message);
            }

        } else if (StringUtil.equals(msgId, "util/GetCurrentFrontDate")) {
            // 現在の基準日取得完了通知
            if (frontDateRequestOperation == null) {
                return;
            }
            frontDateRequestOperation = null;
            this.frontDateReplied = true;

            final FXConstCommon.ReplyResultEnum ret = FXCommonUtil.isReplyOk(this, message, null);
            if (ret == FXConstCommon.ReplyResultEnum.HAS_ERR) {
                // 要求結果がエラー
                this.operatingCalendarReplied = true;
            } else {
                this.frontDate = (String) message.getFieldValue("currentFrontDate");
                // The date is read as YYYYMMDD: characters 0 to 4 give the year and 4 to 6 the
                // month. Integer.valueOf drops the leading zero for the label, so "03" shows as 3.
                if (this.frontDate.length() >= 8) {
                    this.targetYear = this.frontDate.substring(0, 4);
                    this.targetMonth = this.frontDate.substring(4, 6);
                    btnTargetMonth
                            .setText(String.format("%s年%s月", this.targetYear, Integer.valueOf(this.targetMonth)
                                    .toString()));
                    requestOperatingCalendarInfo();
                } else {
                    // A front date shorter than 8 characters starts no calendar request, so the
                    // calendar is marked as replied here as well.
                    this.operatingCalendarReplied = true;
                }
            }

        }

        // Runs after every reply, but re-enables and refreshes only when neither request is still
        // outstanding.
        if (this.frontDateReplied && this.operatingCalendarReplied) {
            enableComponent(true);
            swapAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds dataList from the calendar rows. Rows whose first six characters differ from
     * targetYear+targetMonth are skipped, and the row equal to the front date is flagged for
     * highlighting. Empty settlement date, day count or swap fields are shown as "-".
     */
    private void editInfo(final ClientAgentMessage message) {
        dataList.clear();
        final Object rowList = message.getFieldValue("prodOpeCalendarList");
        if (rowList != null) {
            final List<MappedRecordData> classes = (List<MappedRecordData>) rowList;

            for (final MappedRecordData data : classes) {
                final SwappointData item = new SwappointData();
                final String thisDate = (String) data.getFieldValue("basisYmdDate");
                if (thisDate.equals(this.frontDate)) {
                    item.setFrontDate(true);
                }
                if (!thisDate.substring(0, 6).equals(targetYear + targetMonth)) {
                    continue;
                }
                item.setTradeDate(getMonthDay(thisDate) + getDayOfWeek(thisDate));

                final String kessai = (String) data.getFieldValue("spotYmdDate");
                item.setKessaiDate(getMonthDay(kessai));
                if (kessai.equals("")) {
                    item.setKessaiDate("-");
                }

                final String daycount = (String) data.getFieldValue("swapDayCount");
                item.setDayCount(daycount);
                if (daycount.equals("")) {
                    item.setDayCount("-");
                }

                final String doubleVal = (String) data.getFieldValue("swapAmount");
                if (doubleVal.equals("")) {
                    item.setSwap("-");
                } else {
                    item.setSwap(FXCommonUtil.getDoubleDisplayString(doubleVal));
                }

                dataList.add(item);
            }
        }
    }

    /**
     * Turns "YYYYMMDD" into "MM/DD"; shorter input gives "", which is why an empty settlement date
     * first becomes "" and then "-".
     */
    private String getMonthDay(final String date) {
        String monthDay = "";
        if (date.length() >= 8) {
            monthDay = date.substring(4, 6) + "/" + date.substring(6);
        }
        return monthDay;
    }

    /**
     * Sets year, month and day on a Calendar for the current time and maps DAY_OF_WEEK through
     * WEEK to a label such as "(月)"; input shorter than 8 characters gives "".
     */
    private String getDayOfWeek(final String date) {
        String dayOfWeek = "";
        if (date.length() >= 8) {
            final int year = Integer.parseInt(date.substring(0, 4));
            final int month = Integer.parseInt(date.substring(4, 6)) - 1;
            final int day = Integer.parseInt(date.substring(6));
            final Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            final int weekDay = cal.get(Calendar.DAY_OF_WEEK);

            for (int i = 0; i < WEEK.length; i++) {
                if (weekDay == WEEK[i]) {
                    dayOfWeek = WEEK_JA[i];
                    break;
                }
            }
        }
        return dayOfWeek;
    }

    @Override
    public void onTimeout(final ClientAgentMessage request, final Object token) {
        // Re-enables the controls directly without checking the two flags, so the screen is usable
        // again after a timeout.
        enableComponent(true);
        FXCommonUtil.onTimeoutShow(this, false, null);
    }

    @Override
    public void onCanceled(final ClientAgentMessage request, final Object token) {
        enableComponent(true);
    }

    @Override
    public void onError(final SystemException se, final Object token) {
        enableComponent(true);
        FXCommonUtil.onErrorShowError(this, se);
    }

}
