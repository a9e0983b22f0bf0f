/*
 * Lets the user set up one chart out of a list of chart settings: its symbol, bid/ask side, chart
 * type, and whether time-series or non-time-series technicals apply. It also lists the chosen
 * technicals as rows. The TechSettingInfoList arrives in the launching Intent and is handed, with
 * chartIndex, to child parameter screens through startActivityForResult. It is replaced by
 * whatever they return in onActivityResult, and finally goes back to the caller with RESULT_OK
 * when the back button is pressed. Each time the list is loaded, selfTechInfo is set to its
 * element at chartIndex, so setters called on it edit that list element. onCreate runs init before
 * setUIValue because setUIValue needs the spinners, radio buttons and parameter lists that init
 * builds.
 */
package elnenia.com.fxmobile.chart.techSetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;
import elnenia.com.fxmobile.chart.dataManager.TechSettingInfo;
import elnenia.com.fxmobile.chart.dataManager.TechSettingInfoList;
import elnenia.com.fxmobile.chart.dataManager.Utility;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.SymbolSpinnerAdapter;
import elnenia.com.fxmobile.util.SymbolSpinnerEntity;
import elnenia.com.fxmobile.util.SymbolSpinnerUtil;

/**
 * チャート機能／テクニカル選択画面
 */
public class ChartTechSettingActivity extends ModalBaseActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    private TechSettingInfoList techSettingInfoList;
    /**
     * The element at chartIndex of techSettingInfoList; because it is that same object, its
     * setters change the list that is returned to the caller and passed to child screens.
     */
    private TechSettingInfo selfTechInfo;
    /**
     * Shared with the row adapter; setSelectedTechToRowList clears and refills this same list
     * instance.
     */
    private List<ChartTechSettingRow> dataList;
    private ChartTechSettingRowAdapter adapter;
    /**
     * Zero-based index of the chart being edited; the title shows chartIndex + 1, so index 0 is
     * titled as chart 1.
     */
    private int chartIndex;
    /**
     * Candidate technicals for the chart area, indicator area and non-time area, matched by tech
     * name in setSelectedTechToRowList.
     */
    private List<ParamEntity> chartAreaList;
    private List<ParamEntity> techAreaList;
    private List<ParamEntity> noTimeAreaList;
    private Spinner spnSymbol;
    private Spinner spnBidAsk;
    private Spinner spnChartType;
    private List<SymbolSpinnerEntity> symbolDataList;
    private ImageView imageSymbol;
    private SymbolSpinnerAdapter symbolSpinnerAdapter;
    private RadioGroup rdnGroup;
    private RadioButton radioBtTime;
    private RadioButton radioBtNoTime;

    /**
     * Index 0 is used when the trend line is drawn (or, for the scope, drawn over everything),
     * index 1 otherwise.
     */
    private String[] drawTrendLineArray;
    private String[] drawScopeArray;

    private String[] timeChartType;
    private String[] noTimeChartType;
    /**
     * Last chart-type position chosen in each mode, so switching the radio buttons brings back
     * that mode's earlier choice instead of its first item.
     */
    private int timeChartTypeIndex;
    private int noTimeChartTypeIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chart_tech_setting);

        init();
        setUIValue();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void init() {
        drawTrendLineArray = this.getResources().getStringArray(R.array.is_to_draw);
        drawScopeArray = this.getResources().getStringArray(R.array.draw_scope);
        timeChartType = this.getResources().getStringArray(R.array.time_chart_type);
        noTimeChartType = this.getResources().getStringArray(R.array.no_time_chart_type);

        Intent intent = getIntent();
        // Defaults to 0, the first chart, when the extra is absent.
        chartIndex = intent.getIntExtra("chart_index", 0);

        techSettingInfoList = (TechSettingInfoList) intent.getSerializableExtra("chart_tech_setting_info_list");
        if (techSettingInfoList != null) {
            List<TechSettingInfo> list = techSettingInfoList.getList();
            // Only set when the list extra is present; setUIValue reads selfTechInfo right after
            // init.
            selfTechInfo = list.get(chartIndex);
        }

        //テクニカルパラメータ
        ParamFactory factory = new ParamFactory();
        // Each candidate list is built per chart index.
        chartAreaList = factory.getChartAreaParamList(this, chartIndex);
        techAreaList = factory.getTechAreaParamList(this, chartIndex);
        noTimeAreaList = factory.getNoTimeAreaParamList(this, chartIndex);

        //Initialize Title
        ((TextView) this.findViewById(R.id.txtTitle)).setText("チャート" + (chartIndex + 1));
        //Initialize Normal Setting Button
        Button btnNormalSetting = (Button) this.findViewById(R.id.btn_back);
        btnNormalSetting.setText(getString(R.string.normalSettingButton));
        btnNormalSetting.setOnClickListener(this);

        //Initialize Combo
        spnSymbol = (Spinner) this.findViewById(R.id.spinnerSymbol);

        imageSymbol = (ImageView) this.findViewById(R.id.imageSymbol);

        dataList = new ArrayList<>();

        //Initialize Combo
        symbolDataList = SymbolSpinnerUtil.getDefaultList(getApplicationContext(), false);
        symbolSpinnerAdapter = SymbolSpinnerUtil.getAdapter(getApplicationContext(), symbolDataList);
        spnSymbol.setAdapter(symbolSpinnerAdapter);
        spnSymbol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any failure here, such as a missing field or a short array, is swallowed, and
                // the image stays as it was.
                try {
                    // Builds an R.array field name by appending the spinner position to string
                    // resource m, then reads that array through reflection; its element 1 names
                    // the drawable shown beside the spinner.
                    String m = getResources().getString(R.string.m);
                    Field f = R.array.class.getField(m + position);
                    String[] symbolList = getResources().getStringArray(f.getInt(null));
                    imageSymbol.setImageResource(getResources().getIdentifier(symbolList[1], "drawable", getPackageName()));
                } catch (Exception e) {
                }

                //Reset Symbol List Spinner
                SymbolSpinnerUtil.resetCheckImage(getApplicationContext(), symbolSpinnerAdapter, position);

                // Passes the newly selected symbol to the row adapter so the rows redraw with it.
                resetList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Initialize Combo
        spnBidAsk = (Spinner) this.findViewById(R.id.spinnerBidAsk);
        ArrayAdapter<String> adapterSpnBidAsk = new ArrayAdapter<String>(this, R.layout.layout_spinner_center_gravity,
                this.getResources().getStringArray(R.array.bid_ask));
        adapterSpnBidAsk.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnBidAsk.setAdapter(adapterSpnBidAsk);

        //Initialize Combo
        spnChartType = (Spinner) this.findViewById(R.id.spinnerChartType);
        // The activity's onItemSelected records the chosen chart-type position under the current
        // mode.
        spnChartType.setOnItemSelectedListener(this);

        //Initialize Radio Button
        radioBtTime = (RadioButton) this.findViewById(R.id.radiobuttonTime);
        radioBtNoTime = (RadioButton) this.findViewById(R.id.radiobuttonNoTime);

        rdnGroup = (RadioGroup) this.findViewById(R.id.radioGroupTechSetting);
        // Registered here, before setUIValue, so the setChecked calls in setTechInfoToView can
        // fire onCheckedChanged. That handler uses adapter, which is why setUIValue creates
        // adapter before calling setTechInfoToView.
        rdnGroup.setOnCheckedChangeListener(this);
    }

    private void setUIValue() {
        // The adapter holds dataList itself, so rows added to it later show up after a notify.
        adapter = new ChartTechSettingRowAdapter(this,
                R.layout.layout_chart_tech_setting_row, dataList);
        adapter.setSymbolName(selfTechInfo.getSymbolName());

        ListView lvChartTechSetting = (ListView) this.findViewById(R.id.chartTechSettingListView);
        lvChartTechSetting.setAdapter(adapter);
        lvChartTechSetting.setOnItemClickListener(this);

        setTechInfoToView();
        // Builds the rows for the mode stored in the settings.
        setSelectedTechToRowList(selfTechInfo.isTimeTech());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                // Symbol, side and chart type are copied from the spinners into selfTechInfo only
                // here, on leaving. The time/non-time flag is already kept current by
                // onCheckedChanged.
                int position = spnSymbol.getSelectedItemPosition();
                String strSymbol = symbolDataList.get(position).getStrSymbol();
                selfTechInfo.setSymbolName(strSymbol);
                String strBidAsk = spnBidAsk.getSelectedItem().toString();
                // The spinners hold display labels, so Utility converts them back to the model's
                // side and chart type values.
                selfTechInfo.setSide(Utility.getBidAskFromKanji(strBidAsk));
                selfTechInfo.setChartType(Utility.getChartTypeByStr(spnChartType.getSelectedItem().toString()));
                selfTechInfo.setTimeTech(radioBtTime.isChecked());

                Intent intent = new Intent();
                intent.putExtra("chart_tech_setting_info_list", techSettingInfoList);
                // The whole list goes back, not just this chart's entry, along with the index that
                // identifies the entry.
                intent.putExtra("chart_index", chartIndex);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row positions map to screens. Position 0 opens chart-area or non-time-area parameters,
        // depending on the radio button. Position 1 opens indicator-area parameters and position 2
        // opens trend-line settings. In non-time mode only row 0 exists. Each child gets the full
        // list and chartIndex.
        Intent intent;
        switch (position) {
            case 0:
                intent = new Intent(this, ChartParameterSettingActivity.class);
                int index = spnSymbol.getSelectedItemPosition();
                intent.putExtra("symbol_name", symbolDataList.get(index).getStrSymbol());
                if (radioBtTime.isChecked()) {
                    intent.putExtra("area_flag", Common.TechKbnEnum.CHART_AREA);
                } else {
                    intent.putExtra("area_flag", Common.TechKbnEnum.NO_TIME_AREA);
                }
                intent.putExtra("chart_tech_setting_info_list", techSettingInfoList);
                intent.putExtra("chart_index", chartIndex);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // All three launches use request code 104, and onActivityResult does not look at
                // the request code.
                startActivityForResult(intent, 104);
                break;
            case 1: {
                intent = new Intent(this, ChartParameterSettingActivity.class);
                int index2 = spnSymbol.getSelectedItemPosition();
                intent.putExtra("symbol_name", symbolDataList.get(index2).getStrSymbol());
                intent.putExtra("area_flag", Common.TechKbnEnum.TECH_AREA);
                intent.putExtra("chart_tech_setting_info_list", techSettingInfoList);
                intent.putExtra("chart_index", chartIndex);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 104);
            }
            break;
            case 2: {
                intent = new Intent(this, TrendLineSettingActivity.class);
                intent.putExtra("chart_tech_setting_info_list", techSettingInfoList);
                intent.putExtra("chart_index", chartIndex);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 104);
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is ignored, keeping the current list and rows.
        if (resultCode == RESULT_OK) {
            techSettingInfoList = (TechSettingInfoList) data.getSerializableExtra("chart_tech_setting_info_list");
            chartIndex = data.getIntExtra("chart_index", 0);
            List<TechSettingInfo> list = techSettingInfoList.getList();
            // The list was replaced, so selfTechInfo must be re-pointed at the new element, or
            // later edits would go to the old list.
            selfTechInfo = list.get(chartIndex);

            // Only the rows are rebuilt. Spinners and radio buttons keep their on-screen values,
            // which onClick later writes into the new selfTechInfo.
            setSelectedTechToRowList(selfTechInfo.isTimeTech());
            adapter.setDataList(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void reRequest() {

    }

    /**
     * Puts the stored symbol, side, mode and chart type onto the widgets; the row adapter must
     * already exist, as the radio change may trigger onCheckedChanged.
     */
    private void setTechInfoToView() {
        String strSymbol = selfTechInfo.getSymbolName();

        int index = FXCommonUtil.getSymbolIndex(getApplicationContext(), strSymbol, false);
        // Passing false selects the item without animating.
        spnSymbol.setSelection(index, false);

        //Reset Symbol List Spinner
        SymbolSpinnerUtil.resetCheckImage(getApplicationContext(), symbolSpinnerAdapter, index);

        // A side of "Trade" selects the second bid/ask item; any other side selects the first.
        if (selfTechInfo.getSide().equals("Trade")) {
            spnBidAsk.setSelection(1);
        } else {
            spnBidAsk.setSelection(0);
        }

        // Time-mode chart types use the enum ordinal directly. Non-time types are the last three
        // ChartTypeEnum constants, so subtracting length - 3 maps them to 0, 1 and 2; with length
        // L, ordinal L-1 becomes 2.
        int indexChartType = 0;
        if (selfTechInfo.isTimeTech()) {
            indexChartType = selfTechInfo.getChartType().ordinal();
        } else {
            indexChartType = selfTechInfo.getChartType().ordinal() - (Common.ChartTypeEnum.values().length - 3);
        }

        if (selfTechInfo.isTimeTech()) {
            radioBtTime.setChecked(true);
            // changeChartTypeSpinner selects the stored index from before this call, so the index
            // is saved afterward and the explicit setSelection below puts the stored chart type on
            // screen.
            changeChartTypeSpinner(true);
            timeChartTypeIndex = indexChartType;
        } else {
            radioBtNoTime.setChecked(true);
            changeChartTypeSpinner(false);
            noTimeChartTypeIndex = indexChartType;
        }

        spnChartType.setSelection(indexChartType);
    }

    /**
     * Rebuilds dataList from techInfos, read by fixed position: 0 chart area, 1 indicator, 2
     * non-time area, 3 trend line. Time mode yields three rows and non-time mode one. A row whose
     * tech name has no match in its candidate list keeps only its title. Callers that change the
     * list after the adapter is showing it then notify the adapter.
     */
    private void setSelectedTechToRowList(boolean isTimeTech) {
        dataList.clear();

        List<TechInfo> techInfoList = selfTechInfo.getTechInfos();
        ChartTechSettingRow chartTechSettingRow = new ChartTechSettingRow();

        ParamEntity paramEntitySelected = null;
        if (isTimeTech) {
            //チャートエリア
            chartTechSettingRow.setStrTitle("チャートエリア");

            for (ParamEntity paramEntity : chartAreaList) {
                // Matches the stored technical against the candidates by tech name; the first
                // match is used.
                if (techInfoList.get(0).getTechName().equals(paramEntity.getTechName())) {
                    paramEntitySelected = paramEntity;
                    break;
                }
            }

            if (paramEntitySelected != null) {
                setSelectedTechToRow(techInfoList.get(0), chartTechSettingRow, paramEntitySelected);
            }
            dataList.add(chartTechSettingRow);

            chartTechSettingRow = new ChartTechSettingRow();
            //指標エリア
            chartTechSettingRow.setStrTitle("指標");

            // paramEntitySelected is reset, so if nothing matches here only the title is shown.
            paramEntitySelected = null;
            for (ParamEntity paramEntity : techAreaList) {
                if (techInfoList.get(1).getTechName().equals(paramEntity.getTechName())) {
                    paramEntitySelected = paramEntity;
                    break;
                }
            }

            if (paramEntitySelected != null) {
                setSelectedTechToRow(techInfoList.get(1), chartTechSettingRow, paramEntitySelected);
            }
            dataList.add(chartTechSettingRow);

            chartTechSettingRow = new ChartTechSettingRow();
            chartTechSettingRow.setStrTitle("自動トレンドライン");
            // The trend-line row needs no candidate lookup; its text comes from the flags in
            // techInfos element 3.
            setTrendLineTechToRow(techInfoList.get(3), chartTechSettingRow);
        } else {
            chartTechSettingRow.setStrTitle("非時系列エリア");
            for (ParamEntity paramEntity : noTimeAreaList) {
                if (techInfoList.get(2).getTechName().equals(paramEntity.getTechName())) {
                    paramEntitySelected = paramEntity;
                    break;
                }
            }

            if (paramEntitySelected != null) {
                setSelectedTechToRow(techInfoList.get(2), chartTechSettingRow, paramEntitySelected);
            }
        }

        // Adds the last row built in either branch: the trend line in time mode, the non-time area
        // otherwise.
        dataList.add(chartTechSettingRow);

    }

    /**
     * Sets the row's display name and fills its label/value slots, one per sub-technical listed in
     * paramEntity, with each sub-technical's value taken from the TechInfo.
     */
    private void setSelectedTechToRow(TechInfo info, ChartTechSettingRow row, ParamEntity paramEntity) {
        row.setStrTechName(Utility.getTechDispNameByTechName(info.getTechName()));
        List<Param> paramList = paramEntity.getParamList();
        // For MACD, sub-tech sub_tech_name_macd supplies two parameters for slots 1 and 2. Any
        // other MACD sub-tech writes slot 3, so if there are several, the last one listed wins.
        if ("tech_name_macd".equals(info.getTechName())) {
            for (Param param : paramList) {
                String subTechName = param.getSubTechName();
                TechParam techParam = info.getSubTechParam(subTechName);
                if (subTechName.equals("sub_tech_name_macd")) {
                    String strSubTechName01 = Utility.getParamDispNameBySubTechName(subTechName, 0);
                    String strSubTechName02 = Utility.getParamDispNameBySubTechName(subTechName, 1);
                    float subValue01 = (float) techParam.getParamByIndex(0);
                    float subValue02 = (float) techParam.getParamByIndex(1);

                    row.setStrSubTech01(strSubTechName01);
                    row.setStrSubValue01(Utility.formatParamToStr(subValue01));

                    row.setStrSubTech02(strSubTechName02);
                    row.setStrSubValue02(Utility.formatParamToStr(subValue02));
                } else {
                    String strSubTechName = Utility.getParamDispNameBySubTechName(subTechName, 0);
                    float subValue = (float) techParam.getParamByIndex(0);

                    row.setStrSubTech03(strSubTechName);
                    row.setStrSubValue03(Utility.formatParamToStr(subValue));
                }
            }
        } else {
            // index counts only the sub-techs that are shown. The three names below are skipped
            // without using a slot, so [a, sub_tech_name_minus_di, b] puts a in slot 1 and b in
            // slot 2. Sub-techs past the fifth shown one are dropped.
            int index = 1;
            for (Param param : paramList) {
                String subTechName = param.getSubTechName();
                TechParam techParam = info.getSubTechParam(subTechName);
                if (subTechName.equals("sub_tech_name_ichimoku_senkou_span_2")
                        || subTechName.equals("sub_tech_name_minus_di")
                        || subTechName.equals("sub_tech_name_stochastics_d")) {
                    continue;
                }

                String strSubTechName = Utility.getParamDispNameBySubTechName(subTechName, 0);
                // Only the first parameter of each sub-tech is shown, narrowed to float before
                // formatting.
                float subValue = (float) techParam.getParamByIndex(0);
                String strSubValue = Utility.formatParamToStr(subValue);

                switch (index) {
                    case 1:
                        row.setStrSubTech01(strSubTechName);
                        row.setStrSubValue01(strSubValue);
                        break;
                    case 2:
                        row.setStrSubTech02(strSubTechName);
                        row.setStrSubValue02(strSubValue);
                        break;
                    case 3:
                        row.setStrSubTech03(strSubTechName);
                        row.setStrSubValue03(strSubValue);
                        break;
                    case 4:
                        row.setStrSubTech04(strSubTechName);
                        row.setStrSubValue04(strSubValue);
                        break;
                    case 5:
                        row.setStrSubTech05(strSubTechName);
                        row.setStrSubValue05(strSubValue);
                        break;
                }

                index++;
            }
        }
    }

    /**
     * Fills the trend-line row. When drawing is off, only the tech name is set and all slots stay
     * empty.
     */
    private void setTrendLineTechToRow(TechInfo trendLineInfo, ChartTechSettingRow row) {
        boolean isToDraw = trendLineInfo.isDrawTrendLine();
        if (isToDraw) {
            row.setStrTechName(drawTrendLineArray[0]);
            row.setStrSubTech01("描画範囲");
            boolean isDrawAll = trendLineInfo.isTrendLineDrawAll();
            if (isDrawAll) {
                row.setStrSubValue01(drawScopeArray[0]);
            } else {
                row.setStrSubValue01(drawScopeArray[1]);
            }

            row.setStrSubTech02("売買ﾌﾗｸﾞ");
            boolean isDrawTradeFlag = trendLineInfo.isTrendLineDrawTradeFlag();
            if (isDrawTradeFlag) {
                row.setStrSubValue02("表示");
            } else {
                row.setStrSubValue02("非表示");
            }

            TechParam trendLineParam = trendLineInfo.getSubTechParam("sub_tech_name_trend_line");
            boolean isAutoSetting = trendLineInfo.isTrendLineAutoSetting();

            if (isAutoSetting) {
                row.setStrSubTech03("自動間隔");
                // In auto mode, parameter 0 holds a preset: 3, 10, 60 or 120 each map to a label,
                // and any other value leaves slot 3's value empty.
                int trendLineType = (int) trendLineParam.getParamByIndex(0);
                switch (trendLineType) {
                    case 3:
                        row.setStrSubValue03("超短期");
                        break;
                    case 10:
                        row.setStrSubValue03("短期");
                        break;
                    case 60:
                        row.setStrSubValue03("中期");
                        break;
                    case 120:
                        row.setStrSubValue03("長期");
                        break;
                    default:
                        break;
                }
            } else {
                row.setStrSubTech03("日数間隔");
                // In manual mode, parameter 0 is shown truncated to an int, so 25.7 shows as 25.
                int dayCount = (int) trendLineParam.getParamByIndex(0);
                row.setStrSubValue03(String.valueOf(dayCount));
            }
        } else {
            row.setStrTechName(drawTrendLineArray[1]);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The mode is written straight into selfTechInfo, unlike the spinner values. The rows are
        // then rebuilt and the chart-type choices swapped for that mode.
        if (group == rdnGroup) {
            dataList.clear();

            if (checkedId == R.id.radiobuttonTime) {
                selfTechInfo.setTimeTech(true);
                setSelectedTechToRowList(true);
                changeChartTypeSpinner(true);
            } else if (checkedId == R.id.radiobuttonNoTime) {
                selfTechInfo.setTimeTech(false);
                setSelectedTechToRowList(false);
                changeChartTypeSpinner(false);
            }

            adapter.setDataList(dataList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A new adapter is built on every mode change, and setSelection restores the position last
     * stored for that mode.
     */
    private void changeChartTypeSpinner(boolean isTimeTech) {
        ArrayAdapter<String> chartTypeAdapter;
        int adapterIndex = 0;
        if (isTimeTech) {
            chartTypeAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_center_gravity,
                    timeChartType);
            adapterIndex = timeChartTypeIndex;
        } else {
            chartTypeAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_center_gravity,
                    noTimeChartType);
            adapterIndex = noTimeChartTypeIndex;
        }
        chartTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnChartType.setAdapter(chartTypeAdapter);
        spnChartType.setSelection(adapterIndex);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the mode from selfTechInfo, which onCheckedChanged updates before swapping
        // adapters, so the new adapter's selection is stored under the new mode.
        if (selfTechInfo.isTimeTech()) {
            timeChartTypeIndex = position;
        } else {
            noTimeChartTypeIndex = position;
        }
    }

    /**
     * The row adapter shows the selected symbol's name, so it is updated and the list redrawn
     * whenever the symbol spinner changes.
     */
    private void resetList() {
        int index = spnSymbol.getSelectedItemPosition();
        adapter.setSymbolName(symbolDataList.get(index).getStrSymbol());
        adapter.notifyDataSetChanged();
    }
}
