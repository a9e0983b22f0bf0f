/*
 * Lets the user edit one chart's trend line settings and then hands them back to the caller.
 * onCreate reads a TechSettingInfoList and a chart index from the starting Intent and takes the
 * TechInfo at position 3 of that chart's tech info list. setTechInfoToView then copies its flags
 * and day count into radio buttons, two spinners and a slider. The listener callbacks keep the two
 * day-mode radios exclusive, enable or disable the controls by the draw choice, and step the
 * slider. The on-screen back button runs saveToTechInfo, which writes the widgets into that same
 * TechInfo, and returns the whole list with RESULT_OK.
 */
package elnenia.com.fxmobile.chart.techSetting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;
import elnenia.com.fxmobile.chart.dataManager.TechSettingInfo;
import elnenia.com.fxmobile.chart.dataManager.TechSettingInfoList;
import elnenia.com.fxmobile.common.ModalBaseActivity;

public class TrendLineSettingActivity extends ModalBaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    /**
     * Received from the caller and returned to it whole; only one chart's trend line entry is
     * changed.
     */
    private TechSettingInfoList techSettingInfoList;
    /**
     * Zero-based chart position from the Intent, or 0 when it is absent; it picks the chart and is
     * shown one-based on the back button.
     */
    private int chartIndex;
    /**
     * An element of techSettingInfoList, so edits made by saveToTechInfo are in the list that
     * execSave returns.
     */
    private TechInfo trendLineInfo;
    /**
     * Spinner labels; entry 0 of each array stands for true when the matching flag is loaded and
     * saved.
     */
    private String[] drawScopeArray;
    private String[] tradeFlagArray;

    private RadioButton rdnDraw;
    private RadioButton rdnNotDraw;
    private Spinner spnDrawScope;
    private Spinner spnTradeFlag;
    /**
     * rdnDays1 selects a preset day count (automatic setting) and rdnDays2 a slider-chosen count;
     * execDaysRadioGroup unchecks the other one when either is checked.
     */
    private RadioButton rdnDays1;
    /**
     * These presets are read only when rdnDays1 is on, and saveToTechInfo turns them into 3, 10,
     * 60 or 120 days.
     */
    private RadioButton rdnSuperShort;
    private RadioButton rdnShort;
    private RadioButton rdnMiddle;
    private RadioButton rdnLong;
    private RadioButton rdnDays2;
    /**
     * Shows the slider progress plus one; saveToTechInfo parses this text as the manual day count.
     */
    private TextView txtDays2;
    private Button btnMinus;
    private Button btnPlus;
    private SeekBar sliderBar;

    /**
     * Required by ModalBaseActivity; this screen sends no requests, so there is nothing to redo.
     */
    @Override
    public void reRequest() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chart_trend_line_setting);
        drawScopeArray = getResources().getStringArray(R.array.draw_scope);
        tradeFlagArray = getResources().getStringArray(R.array.trade_flag);
        Button btnBack = (Button) findViewById(R.id.btn_back);
        rdnDraw = (RadioButton) findViewById(R.id.rdnDraw);
        rdnNotDraw = (RadioButton) findViewById(R.id.rdnNotDraw);
        spnDrawScope = (Spinner) findViewById(R.id.spnDrawScope);
        // The adapters use the same string arrays as drawScopeArray and tradeFlagArray, so on save
        // the selected item can be compared with entry 0.
        String[] drawScopeList = getResources().getStringArray(R.array.draw_scope);
        ArrayAdapter<String> spnArrayAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_center_gravity, drawScopeList);
        spnArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDrawScope.setAdapter(spnArrayAdapter);
        spnTradeFlag = (Spinner)findViewById(R.id.spnTradeFlag);
        String[] tradeFlagList = getResources().getStringArray(R.array.trade_flag);
        ArrayAdapter<String> spnTradeFlagAdapter = new ArrayAdapter<String>(this, R.layout.layout_spinner_center_gravity, tradeFlagList);
        spnTradeFlagAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnTradeFlag.setAdapter(spnTradeFlagAdapter);
        rdnDays1 = (RadioButton) findViewById(R.id.rdnDays1);
        rdnSuperShort = (RadioButton) findViewById(R.id.rdnSuperShot);
        rdnShort = (RadioButton) findViewById(R.id.rdnShort);
        rdnMiddle = (RadioButton) findViewById(R.id.rdnMiddle);
        rdnLong = (RadioButton) findViewById(R.id.rdnLong);
        rdnDays2 = (RadioButton) findViewById(R.id.rdnDays2);
        rdnDays2.setMaxLines(1);
        btnMinus = (Button) findViewById(R.id.btnMinus);
        btnPlus = (Button) findViewById(R.id.btnPlus);
        sliderBar = (SeekBar) findViewById(R.id.sliderBar);
        txtDays2 = (TextView) findViewById(R.id.txtDays2);
        // Only the draw and day-mode radios get a check listener; the four presets are only read
        // when saving.
        btnBack.setOnClickListener(this);
        rdnDraw.setOnCheckedChangeListener(this);
        rdnNotDraw.setOnCheckedChangeListener(this);
        rdnDays1.setOnCheckedChangeListener(this);
        rdnDays2.setOnCheckedChangeListener(this);
        btnMinus.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        sliderBar.setOnSeekBarChangeListener(this);
        Intent intent = getIntent();
        // There is no null check, so the caller must supply this list, and it must hold an entry
        // at chartIndex with at least four tech infos.
        techSettingInfoList = (TechSettingInfoList) intent.getSerializableExtra("chart_tech_setting_info_list");
        chartIndex = intent.getIntExtra("chart_index", 0);
        // Example: chartIndex 0 gives the label text followed by 1.
        btnBack.setText(getString(R.string.half_size_chart) + (chartIndex + 1));
        trendLineInfo = techSettingInfoList.getList().get(chartIndex).getTechInfos().get(3);
        // Runs after every listener is set, so checking radios here also restyles the day labels
        // and enables or disables the controls.
        setTechInfoToView();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(buttonView == rdnDays1 || buttonView == rdnDays2){
            execDaysRadioGroup(buttonView, isChecked);
        }else if(buttonView == rdnDraw || buttonView == rdnNotDraw){
            execIsDrawRadioGroup(buttonView, isChecked);
        }
    }

    /**
     * Acts only when a button becomes checked. Calling setChecked(false) on the other radio calls
     * back with isChecked false, which is ignored, so the pair cannot loop. The checked side is
     * drawn magenta at 18dip and the other white at 15dip; txtDays2 follows rdnDays2.
     */
    private void execDaysRadioGroup(CompoundButton buttonView, boolean isChecked){
        int days2TextColor = Color.WHITE;
        int selectDaysTextColor = Color.MAGENTA;
        float selectDaysTextSize = 18.0f;
        float defaultDaysTextSize = 15.0f;
        if(isChecked){
            if(buttonView == rdnDays1){
                rdnDays1.setTextColor(selectDaysTextColor);
                rdnDays1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectDaysTextSize);
                rdnDays2.setTextColor(days2TextColor);
                rdnDays2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultDaysTextSize);
                txtDays2.setTextColor(days2TextColor);
                txtDays2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultDaysTextSize);
                rdnDays2.setChecked(false);
            }else if(buttonView == rdnDays2){
                rdnDays2.setTextColor(selectDaysTextColor);
                rdnDays2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectDaysTextSize);
                txtDays2.setTextColor(selectDaysTextColor);
                txtDays2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectDaysTextSize);
                rdnDays1.setTextColor(Color.WHITE);
                rdnDays1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, defaultDaysTextSize);
                rdnDays1.setChecked(false);
            }
        }
    }

    /**
     * Draw enables the setting controls and Not Draw disables them; the two draw radios stay
     * enabled, so the choice can always be reversed.
     */
    private void execIsDrawRadioGroup(CompoundButton buttonView, boolean isChecked){
        if(isChecked){
            if(buttonView == rdnDraw){
                enableAllItems(true);
            }else{
                enableAllItems(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Back saves rather than cancels; the hardware back key goes through
        // ModalBaseActivity.back and returns RESULT_CANCELED without saving.
        if(view == btnMinus || view == btnPlus){
            execMinusPlusSlider(view);
        }else if(view.getId() == R.id.btn_back){
            execSave();
        }
    }

    /**
     * Steps the slider by one within 0..119, which with the plus-one display means 1 to 120 days;
     * setProgress then fires onProgressChanged, which updates txtDays2. Example: at 119, plus
     * stays at 119 and the text shows 120.
     */
    private void execMinusPlusSlider(View view){
        int progress = sliderBar.getProgress();
        if(view == btnMinus){
            if(--progress < 0){
                progress = 0;
            }
            sliderBar.setProgress(progress);
        }else if(view == btnPlus){
            if(++progress > 119){
                progress = 119;
            }
            sliderBar.setProgress(progress);
        }
    }

    /**
     * Saves first so the list put into the result already holds the edits; the index is sent back
     * so the caller knows which chart changed.
     */
    private void execSave(){
        Intent data = new Intent();
        saveToTechInfo();
        data.putExtra("chart_tech_setting_info_list", techSettingInfoList);
        data.putExtra("chart_index", chartIndex);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        txtDays2.setText(String.valueOf(progress+1));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Leaves txtDays2 and the two draw radios untouched.
     */
    private void enableAllItems(boolean enabled){
        spnDrawScope.setEnabled(enabled);
        spnTradeFlag.setEnabled(enabled);
        rdnDays1.setEnabled(enabled);
        rdnSuperShort.setEnabled(enabled);
        rdnShort.setEnabled(enabled);
        rdnMiddle.setEnabled(enabled);
        rdnLong.setEnabled(enabled);
        rdnDays2.setEnabled(enabled);
        btnMinus.setEnabled(enabled);
        btnPlus.setEnabled(enabled);
        sliderBar.setEnabled(enabled);
    }

    /**
     * Returns without changes when the entry is null. Spinner position 0 means true for both
     * flags. The stored day count picks a preset: 3, 60 and 120 select their own buttons, and any
     * other value selects Short. So a manual 45 leaves Short checked, checks rdnDays2 and sets
     * progress 44, which is shown as 45.
     */
    private void setTechInfoToView(){
        if(trendLineInfo == null){
            return;
        }
        if(trendLineInfo.isDrawTrendLine()){
            rdnDraw.setChecked(true);
            enableAllItems(true);
        }else{
            rdnNotDraw.setChecked(true);
            enableAllItems(false);
        }
        if(trendLineInfo.isTrendLineDrawAll()){
            spnDrawScope.setSelection(0);
        }else{
            spnDrawScope.setSelection(1);
        }
        if(trendLineInfo.isTrendLineDrawTradeFlag()){
            spnTradeFlag.setSelection(0);
        }else {
            spnTradeFlag.setSelection(1);
        }
        // The day count is parameter 0 of this sub tech; it is stored as a number and truncated to
        // int here.
        TechParam trendLineParam = trendLineInfo.getSubTechParam("sub_tech_name_trend_line");
        int days = (int)trendLineParam.getParamByIndex(0);
        switch (days){
            case 3:
                rdnSuperShort.setChecked(true);
                break;
            case 60:
                rdnMiddle.setChecked(true);
                break;
            case 120:
                rdnLong.setChecked(true);
                break;
            default:
                rdnShort.setChecked(true);
                break;
        }
        if(trendLineInfo.isTrendLineAutoSetting()){
            rdnDays1.setChecked(true);
        }else{
            rdnDays2.setChecked(true);
            // days - 1 turns the count back into slider progress; the SeekBar clamps a value
            // outside its range.
            sliderBar.setProgress(days - 1);
        }
    }

    /**
     * Reverses setTechInfoToView. Each flag is true when its spinner shows entry 0 of its array.
     * In automatic mode the checked preset writes 3, 10, 60 or 120 into parameter 0, and if no
     * preset is checked the value stays as it was. In manual mode txtDays2 is parsed, so its text
     * must stay a plain number.
     */
    private void saveToTechInfo(){
        trendLineInfo.setDrawTrendLine(rdnDraw.isChecked());
        trendLineInfo.setTrendLineDrawAll(spnDrawScope.getSelectedItem().equals(drawScopeArray[0]));
        trendLineInfo.setTrendLineDrawTradeFlag(spnTradeFlag.getSelectedItem().equals(tradeFlagArray[0]));
        TechParam trendLineParam = trendLineInfo.getSubTechParam("sub_tech_name_trend_line");
        List<Double> currList = trendLineParam.getParamList();
        if(rdnDays1.isChecked()){
            trendLineInfo.setTrendLineAutoSetting(true);
            if(rdnSuperShort.isChecked()){
                currList.set(0, 3.0);
            }else if(rdnShort.isChecked()){
                currList.set(0, 10.0);
            }else if(rdnMiddle.isChecked()){
                currList.set(0, 60.0);
            }else if(rdnLong.isChecked()){
                currList.set(0, 120.0);
            }
            trendLineParam.setParamList(currList);
        }else{
            trendLineInfo.setTrendLineAutoSetting(false);
            // Example: slider progress 44 shows 45, which is stored as 45.0.
            currList.set(0, Double.valueOf(txtDays2.getText().toString()));
        }
    }

}
