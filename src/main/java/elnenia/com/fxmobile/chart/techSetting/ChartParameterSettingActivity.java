/*
 * Lets the user pick and tune one technical indicator for one area of one chart. onCreate reads
 * the chart settings list, chart index, symbol name and area flag from the launching Intent. It
 * then asks ParamFactory for that area's candidate entities and preselects the one matching the
 * area's current TechInfo, copying its stored values into the Params. ChartParameterListRowAdapter
 * changes selection and values in the entities and calls resetListView to redraw. The back button
 * copies the selected entity into the TechInfo through the area's update method and returns the
 * whole list with the chart index as RESULT_OK.
 */
package elnenia.com.fxmobile.chart.techSetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.chart.dataManager.Common;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechParam;
import elnenia.com.fxmobile.chart.dataManager.TechSettingInfo;
import elnenia.com.fxmobile.chart.dataManager.TechSettingInfoList;
import elnenia.com.fxmobile.common.ModalBaseActivity;

public class ChartParameterSettingActivity extends ModalBaseActivity implements View.OnClickListener {

    /**
     * Received from the Intent and sent back on exit; techInfo is reached from one of its entries.
     */
    private TechSettingInfoList techSettingInfoList;
    private int chartIndex;
    private List<ParamEntity> paramList;
    /**
     * Chooses which of the three areas, and so which factory list, TechInfo entry and update
     * method, this screen works on.
     */
    private Common.TechKbnEnum areaFlag;
    /**
     * The TechInfo for the chosen area: entry 0, 1 or 2 of the chart's TechSettingInfo for the
     * chart, indicator and non-time-series areas.
     */
    private TechInfo techInfo;

    @Override
    public void reRequest() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_chart_parameter_setting);

        TextView txtTitle = (TextView) this.findViewById(R.id.txtTitle);
        Button btn = (Button) this.findViewById(R.id.btn_back);
        btn.setOnClickListener(this);


        Intent intent = this.getIntent();
        techSettingInfoList = (TechSettingInfoList) intent.getSerializableExtra("chart_tech_setting_info_list");
        chartIndex = intent.getIntExtra("chart_index", 0);
        // The back button shows the chart number counting from 1, e.g. chart_index 0 gives the
        // half_size_chart text followed by 1.
        btn.setText(this.getString(R.string.half_size_chart) + (chartIndex + 1));
        String symbolName = intent.getStringExtra("symbol_name");

        TechSettingInfo techSettingInfo = techSettingInfoList.getList().get(chartIndex);
        areaFlag = (Common.TechKbnEnum) intent.getSerializableExtra("area_flag");
        // paramList and techInfo are only assigned inside this switch, and setSelectedTech below
        // reads both, so the area_flag extra must be present.
        if (areaFlag != null) {
            ParamFactory paramFactory = new ParamFactory();
            switch (areaFlag) {
                case CHART_AREA:
                    txtTitle.setText("チャートエリア");
                    paramList = paramFactory.getChartAreaParamList(this, chartIndex);
                    techInfo = techSettingInfo.getTechInfos().get(0);
                    break;
                case TECH_AREA:
                    txtTitle.setText("指標");
                    paramList = paramFactory.getTechAreaParamList(this, chartIndex);
                    techInfo = techSettingInfo.getTechInfos().get(1);
                    break;
                case NO_TIME_AREA:
                    txtTitle.setText("非時系列エリア");
                    paramList = paramFactory.getNoTimeAreaParamList(this, chartIndex);
                    techInfo = techSettingInfo.getTechInfos().get(2);
                    break;
            }
        }
        // Runs before the adapter is created, so the first drawing already shows the current tech
        // selected with its stored values.
        int selectedTechIndex = this.setSelectedTech();

        ChartParameterListRowAdapter adapter = new ChartParameterListRowAdapter(this, R.layout.layout_chart_parameter_setting_row, paramList);
        adapter.setAc(this);
        adapter.setSymbolName(symbolName);

        ListView listView = (ListView) this.findViewById(R.id.chartAreaList);
        listView.setAdapter(adapter);
        // Scrolls to the preselected row, or to row 0 when no entity matched.
        listView.setSelection(selectedTechIndex);


    }

    // チャートから指標パラメータ設定画面に遷移した場合、すでに指標を表示している場合は、当該指標を選択状態にする
    private int setSelectedTech() {
        // Selects every entity whose tech name equals techInfo's and deselects the rest, returning
        // the last match's index, or 0 if none match. A match with a null Param list returns its
        // index at once, so entities after it keep the flags the factory gave them.
        int selectedIndex = 0;

        for (int i = 0; i < paramList.size(); i++) {
            ParamEntity paramEntity = paramList.get(i);
            if (!paramEntity.getTechName().equals(techInfo.getTechName())) {
                paramEntity.setSelected(false);
            } else {
                paramEntity.setSelected(true);
                List<Param> techParamList = paramEntity.getParamList();
                if (techParamList == null) {
                    return i;
                }

                // 表示中の指標の値を設定する
                if (techInfo.getTechName().equals("tech_name_macd")) {
                    Param param = techParamList.get(0);
                    TechParam subTechParam = techInfo.getSubTechParam(param.getSubTechName());
                    param.setParamValue(subTechParam.getParamList().get(0).intValue());
                    param = techParamList.get(1);
                    param.setParamValue(subTechParam.getParamList().get(1).intValue());
                    param = techParamList.get(2);
                    TechParam signalParam = techInfo.getSubTechParam(param.getSubTechName());
                    param.setParamValue(signalParam.getParamList().get(0).intValue());
                } else {
                    for (int j = 0; j < techParamList.size(); j++) {
                        Param param = techParamList.get(j);
                        TechParam subTechParam = techInfo.getSubTechParam(param.getSubTechName());
                        // 各サブ指標の先頭の値を使用する
                        param.setParamValue(subTechParam.getParamList().get(0).floatValue());
                    }
                }

                selectedIndex = i;
            }
        }
        return selectedIndex;
    }

    /**
     * Writes the selected entity back into techInfo; if several are selected the last one wins,
     * and with none selected or a null Param list techInfo is left as it was. The update method is
     * picked by areaFlag, the same flag that chose the list in onCreate.
     */
    private void setDispParamBack() {
        ParamEntity selectedParamEntity = null;

        for (ParamEntity paramEntity : paramList) {
            if (paramEntity.isSelected()) {
                selectedParamEntity = paramEntity;
            }
        }

        if (selectedParamEntity == null || selectedParamEntity.getParamList() == null) {
            return;
        }

        switch (areaFlag) {
            case CHART_AREA:
                this.updateChartAreaTechInfo(techInfo, selectedParamEntity);
                break;
            case TECH_AREA:
                this.updateTechAreaTechInfo(techInfo, selectedParamEntity);
                break;
            case NO_TIME_AREA:
                this.updateNoTimeAreaTechInfo(techInfo, selectedParamEntity);
                break;
        }
    }

    // チャートエリア
    private void updateChartAreaTechInfo(TechInfo techInfo, ParamEntity paramEntity) {
        // マップ情報の更新
        techInfo.setTechName(paramEntity.getTechName());
        // The sub tech params are cleared before the new tech's are added; for tech_name_none the
        // tech name is still set but nothing is added after the clear.
        techInfo.getSubTechParams().clear();

        List<Param> paramList = paramEntity.getParamList();
        switch (paramEntity.getTechName()) {
            case "tech_name_bollingerband": // ボリンジャーバンドの場合の特殊処理
                // Bollinger bands need Params 0 to 2. Param 1 goes to both up_bollingerband and
                // down_bollingerband_1, and Param 2 goes to both down_bollingerband and
                // up_bollingerband_2, e.g. Params 20, 2, 3 give sma 20, the first pair 2 and the
                // second pair 3.
                Param param = paramList.get(0);
                double smaParamValue = param.getParamValue();
                TechParam techParam = new TechParam();
                techParam.getParamList().add(smaParamValue);
                techInfo.addSubTechParam("sub_tech_name_bollingerband_sma", techParam);

                param = paramList.get(1);
                double upParamValue = param.getParamValue();
                techParam = new TechParam();
                techParam.getParamList().add(upParamValue);
                techInfo.addSubTechParam("sub_tech_name_up_bollingerband", techParam);

                techParam = new TechParam();
                techParam.getParamList().add(upParamValue);
                techInfo.addSubTechParam("sub_tech_name_down_bollingerband_1", techParam);

                param = paramList.get(2);
                double downParamValue = param.getParamValue();
                techParam = new TechParam();
                techParam.getParamList().add(downParamValue);
                techInfo.addSubTechParam("sub_tech_name_down_bollingerband", techParam);

                techParam = new TechParam();
                techParam.getParamList().add(downParamValue);
                techInfo.addSubTechParam("sub_tech_name_up_bollingerband_2", techParam);
                break;
            case "tech_name_ichimoku": // 一目均衡表の場合の特殊処理
                // Ichimoku needs four Params; Param 2 is written to both senkou span sub techs, so
                // on this path the two spans share one length.
                param = paramList.get(0);
                double convertParamValue = param.getParamValue();
                techParam = new TechParam();
                techParam.getParamList().add(convertParamValue);
                techInfo.addSubTechParam("sub_tech_name_ichimoku_convert", techParam);

                param = paramList.get(1);
                double referenceParamValue = param.getParamValue();
                techParam = new TechParam();
                techParam.getParamList().add(referenceParamValue);
                techInfo.addSubTechParam("sub_tech_name_ichimoku_reference", techParam);

                param = paramList.get(2);
                double senkouSpansParamValue = param.getParamValue();
                techParam = new TechParam();
                techParam.getParamList().add(senkouSpansParamValue);
                techInfo.addSubTechParam("sub_tech_name_ichimoku_senkou_span_1", techParam);

                techParam = new TechParam();
                techParam.getParamList().add(senkouSpansParamValue);
                techInfo.addSubTechParam("sub_tech_name_ichimoku_senkou_span_2", techParam);

                param = paramList.get(3);
                double chikouParamValue = param.getParamValue();
                techParam = new TechParam();
                techParam.getParamList().add(chikouParamValue);
                techInfo.addSubTechParam("sub_tech_name_ichimoku_chikou_span", techParam);
                break;
            case "tech_name_none":
                break;
            default:
                // Any other tech gets one single-value TechParam per Param, keyed by that Param's
                // own sub tech name.
                for (Param p : paramList) {
                    double paramVal = p.getParamValue();
                    TechParam tp = new TechParam();
                    tp.getParamList().add(paramVal);
                    techInfo.addSubTechParam(p.getSubTechName(), tp);
                }
        }
    }

    //　指標エリア
    private void updateTechAreaTechInfo(TechInfo techInfo, ParamEntity paramEntity) {
        techInfo.setTechName(paramEntity.getTechName());
        // As in the chart area, sub tech params are cleared first; each tech with its own case
        // maps its Params onto a fixed set of sub tech names.
        techInfo.getSubTechParams().clear();

        List<Param> paramList = paramEntity.getParamList();
        switch (paramEntity.getTechName()) {
            case "tech_name_stochastics":
                // %Kと%Dに同じ値を設定する
                Param paramK = paramList.get(0);
                double kVal = paramK.getParamValue();
                TechParam techParamK = new TechParam();
                techParamK.getParamList().add(kVal);
                techInfo.addSubTechParam("sub_tech_name_stochastics_k", techParamK);

                techParamK = new TechParam();
                techParamK.getParamList().add(kVal);
                techInfo.addSubTechParam("sub_tech_name_stochastics_d", techParamK);
                break;
            case "tech_name_macd":
                // MACD stores Params 0 and 1 together as a two-value sub_tech_name_macd entry, the
                // layout setSelectedTech reads back by position, and stores Param 2 alone as the
                // signal.
                Param paramEMA = paramList.get(0);
                Param paramSMA = paramList.get(1);
                // エマ線
                double emaVal = paramEMA.getParamValue();
                // スマ線
                double smaVal = paramSMA.getParamValue();
                TechParam techParam = new TechParam();
                techParam.getParamList().add(emaVal);
                techParam.getParamList().add(smaVal);
                techInfo.addSubTechParam("sub_tech_name_macd", techParam);
                // シグナル
                Param paramSignal = paramList.get(2);
                double signalVal = paramSignal.getParamValue();
                TechParam techParamSignal = new TechParam();
                techParamSignal.getParamList().add(signalVal);
                techInfo.addSubTechParam("sub_tech_name_macd_signal", techParamSignal);

                break;
            case "tech_name_ab_ratio": // Aレシオ・Bレシオ
                // Param 0 is written to both the A ratio and B ratio sub techs.
                Param paramAB = paramList.get(0);
                double ABVal = paramAB.getParamValue();
                TechParam techParamAB = new TechParam();
                techParamAB.getParamList().add(ABVal);
                techInfo.addSubTechParam("sub_tech_name_a_ratio", techParamAB);

                techParamAB = new TechParam();
                techParamAB.getParamList().add(ABVal);
                techInfo.addSubTechParam("sub_tech_name_b_ratio", techParamAB);
                break;
            case "tech_name_stochastics_slow":
                // SDを追加する
                Param paramSD = paramList.get(0);
                // Only Param 0 is read; the same value fills stochastics_d and stochastics_sd.
                double sdVal = paramSD.getParamValue();
                TechParam techParamSD = new TechParam();
                techParamSD.getParamList().add(sdVal);
                techInfo.addSubTechParam("sub_tech_name_stochastics_d", techParamSD);

                techParamSD = new TechParam();
                techParamSD.getParamList().add(sdVal);
                techInfo.addSubTechParam("sub_tech_name_stochastics_sd", techParamSD);
                break;
            case "tech_name_dmi":
                // Param 0 fills both plus_di and minus_di, and Param 1 fills adx; adxVal holds
                // both values in turn, so its name only fits the second.
                Param paramDI = paramList.get(0);
                double adxVal = paramDI.getParamValue();
                TechParam techParamDI = new TechParam();
                techParamDI.getParamList().add(adxVal);
                techInfo.addSubTechParam("sub_tech_name_plus_di", techParamDI);

                techParamDI = new TechParam();
                techParamDI.getParamList().add(adxVal);
                techInfo.addSubTechParam("sub_tech_name_minus_di", techParamDI);

                Param paramADX = paramList.get(1);
                adxVal = paramADX.getParamValue();
                TechParam techParamADX = new TechParam();
                techParamADX.getParamList().add(adxVal);
                techInfo.addSubTechParam("sub_tech_name_adx", techParamADX);
                break;
            case "tech_name_none":
                break;
            default:
                for (Param p : paramList) {
                    double paramVal = p.getParamValue();
                    TechParam tp = new TechParam();
                    tp.getParamList().add(paramVal);
                    techInfo.addSubTechParam(p.getSubTechName(), tp);
                }
        }
    }

    // 非時系列エリア
    private void updateNoTimeAreaTechInfo(TechInfo techInfo, ParamEntity paramEntity) {
        // For the non-time-series area, every tech except tech_name_none maps one Param to one sub
        // tech, with no special cases.
        techInfo.setTechName(paramEntity.getTechName());
        techInfo.getSubTechParams().clear();

        List<Param> paramList = paramEntity.getParamList();
        if (paramEntity.getTechName().equals("tech_name_none")) {
            return;
        }
        for (Param p : paramList) {
            double paramVal = p.getParamValue();
            TechParam tp = new TechParam();
            tp.getParamList().add(paramVal);
            techInfo.addSubTechParam(p.getSubTechName(), tp);
        }
    }

    /**
     * Called by the adapter after a selection or a confirmed dialog; redraws every row from the
     * entities, which the adapter has already changed.
     */
    public void resetListView() {
        ListView listView = (ListView) this.findViewById(R.id.chartAreaList);
        ChartParameterListRowAdapter adapter = (ChartParameterListRowAdapter) listView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Copies the selection into techInfo before the list is put in the result Intent, so
            // the returned list carries the edits; RESULT_OK here replaces any result code that a
            // dialog in the adapter set earlier.
            case R.id.btn_back:
                this.setDispParamBack();
                Intent intent = new Intent();
                intent.putExtra("chart_tech_setting_info_list", this.techSettingInfoList);
                intent.putExtra("chart_index", this.chartIndex);
                this.setResult(RESULT_OK, intent);
                this.finish();
                break;
        }
    }
}
