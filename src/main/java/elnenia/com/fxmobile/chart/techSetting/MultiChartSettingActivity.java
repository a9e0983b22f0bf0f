/*
 * Lets the user choose how many charts appear on screen (1, 2 or 4) and shows one summary row for
 * each chart's symbol, side, bar type, indicators and trend-line flag. onCreate runs init, then
 * load, then setUIValue. After that, techInfoList is the single source of truth, and dataList is
 * rebuilt from it whenever the radio selection changes or ChartTechSettingActivity returns an
 * edited list. Tapping a row opens ChartTechSettingActivity with the whole list and the row's
 * chart index under request code 103. The back button saves through ParameterManager, but only
 * when no two visible charts share the same symbol, side and bar type.
 */
package elnenia.com.fxmobile.chart.techSetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.chart.dataManager.ParameterManager;
import elnenia.com.fxmobile.chart.dataManager.TechInfo;
import elnenia.com.fxmobile.chart.dataManager.TechSettingInfo;
import elnenia.com.fxmobile.chart.dataManager.TechSettingInfoList;
import elnenia.com.fxmobile.chart.dataManager.Utility;
import elnenia.com.fxmobile.common.ModalBaseActivity;
import elnenia.com.fxmobile.util.FXCommonUtil;

/**
 * チャート複数画面 Activity
 *
 */
public class MultiChartSettingActivity extends ModalBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener
{
    /** チャート指標設定でセットする値 */
    private TechSettingInfoList techInfoList;

    /** ListViewにセットするList */
    private List<MultiChartSettingRow> dataList;

    /** チャート複数画面ListViewのカスタムアダプター */
    private MultiChartSettingRowAdapter adapter;

    /** 表示銘柄名ListView */
    private ListView listView;

    /** 表示画面ラジオボタン */
    private RadioButton rdnDisp1;
    private RadioButton rdnDisp2;
    private RadioButton rdnDisp4;

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The content view must be set before init looks up the views by id.
        setContentView(R.layout.layout_chart_multi_setting);

        /** 各View初期化処理 **/
        init();

        // パラメータ読み込み
        load();

        // Must run after both init and load, because it needs listView and the radio buttons from
        // init and techInfoList from load.
        setUIValue();
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void reRequest()
    {

    }

    /**
     * 各View初期化
     */
    private void init()
    {
        Button btnBack = (Button) findViewById(R.id.btn_back);
        RadioGroup rdnGroup = (RadioGroup) findViewById(R.id.rdnGroupDispChartCount);

        rdnDisp1 = (RadioButton) findViewById(R.id.rdnDisp1);
        rdnDisp2 = (RadioButton) findViewById(R.id.rdnDisp2);
        rdnDisp4 = (RadioButton) findViewById(R.id.rdnDisp4);

        // 各イベント作成
        btnBack.setOnClickListener(this);
        // The listener fires on programmatic setChecked too, so setUIValue builds dataList and the
        // adapter before checking a radio button.
        rdnGroup.setOnCheckedChangeListener(this);

        // リスト初期化
        listView = (ListView) findViewById(R.id.listDetail);
        listView.setOnItemClickListener(this);

    }

    /**
     * 画面項目設定
     */
    private void setUIValue()
    {

        int count = techInfoList.getChartCount();

        dataList = new ArrayList<MultiChartSettingRow>();
        // dataList is created first so that onCheckedChanged, which clears it, never sees null.
        setToDataList(count);

        adapter = new MultiChartSettingRowAdapter(this, R.layout.layout_chart_multi_setting_row, dataList);

        listView.setAdapter(adapter);
        // A chart count other than 1, 2 or 4 leaves every radio button unchecked.
        if (techInfoList.getChartCount() == 1)
        {
            rdnDisp1.setChecked(true);
        }
        else if (techInfoList.getChartCount() == 2)
        {
            rdnDisp2.setChecked(true);
        }
        else if (techInfoList.getChartCount() == 4)
        {
            rdnDisp4.setChecked(true);
        }
    }

    /**
     * 表示画面に応じて設定情報　→　一覧に設定する
     * @param count 表示画面数
     */
    private void setToDataList(int count)
    {
        List<TechSettingInfo> list = techInfoList.getList();
        int index = 0;

        // Adds the first min(count, list.size()) settings. For example, count 2 with four stored
        // settings adds indices 0 and 1, and count 0 adds nothing. A row's position therefore
        // equals its chart index.
        while(index < list.size())
        {
            if (index + 1 > count)
            {
                break;
            }
            addTechInfoToDataList(list.get(index), index);
            index++;
        }
    }

    /**
     * 設定情報 → 画面表示用に変換する
     * @param techSettingInfo 設定情報
     * @param index チャート番号（0始まり）
     */
    private void addTechInfoToDataList(TechSettingInfo techSettingInfo, int index)
    {

        MultiChartSettingRow multiChartSettingRow = new MultiChartSettingRow();

        // The title is 1-based, so index 0 is shown as チャート1.
        multiChartSettingRow.setStrTitle("チャート" + (index + 1));
        multiChartSettingRow.setStrSymbol(techSettingInfo.getSymbolName());
        multiChartSettingRow.setDrawableSymbol(FXCommonUtil.getSymbolImage(getApplicationContext(),
                                                                           techSettingInfo.getSymbolName(),
                                                                           false));
        multiChartSettingRow.setStrBidAsk(Utility.getStringBidAsk(techSettingInfo.getSide(), false));
        multiChartSettingRow.setStrChartType(Utility.getStrFromChartTypeEnum(techSettingInfo.getChartType()));

        // Time-series settings read the main indicator from techInfos slot 0, the sub indicator
        // from slot 1 and the trend-line flag from slot 3. Other chart types read the main
        // indicator from slot 2.
        if(techSettingInfo.isTimeTech())
        {
            multiChartSettingRow.setStrMainTech(Utility.getTechDispNameByTechName(((TechInfo) techSettingInfo.getTechInfos().get(0))
                                                                                                 .getTechName()));
            multiChartSettingRow.setStrSubTech(Utility.getTechDispNameByTechName(((TechInfo) techSettingInfo.getTechInfos().get(1))
                                                                                               .getTechName()));

            boolean isDrawTrendline = ((TechInfo) techSettingInfo.getTechInfos().get(3)).isDrawTrendLine();
            if (isDrawTrendline)
            {
                multiChartSettingRow.setStrTrendLine("表示");
            }
            else
            {
                multiChartSettingRow.setStrTrendLine("非表示");
            }
        }
        else
        {  // 時系列チャートじゃないの場合

            multiChartSettingRow.setStrMainTech(Utility.getTechDispNameByTechName(((TechInfo) techSettingInfo.getTechInfos().get(2))
                                                                                                 .getTechName()));
            // The empty sub indicator is shown as なし by the row adapter. The empty trend-line text
            // is shown blank, because the adapter does not replace it.
            multiChartSettingRow.setStrSubTech("");
            multiChartSettingRow.setStrTrendLine("");

        }
        dataList.add(multiChartSettingRow);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                // The back button is the only id handled. save may return without finishing if the
                // duplicate check fails.
                save();
                break;
        }
    }

    /**
     * パラメータ保存
     */
    private void save()
    {
        if(isSameSymbolSelected())
        {
            // Saving is blocked and the activity stays open, so the user can change one of the
            // clashing charts.
            showAlertDialog();
            return;
        }

        // The whole list is saved, including settings for charts beyond the current count,
        // together with the chart count.
        ParameterManager.saveAllSettingParam(this, techInfoList);

        this.finish();
    }

    /**
     * パラメータ読み込み
     */
    private void load()
    {
        // 保存しているパラメータ読み込み
        techInfoList = ParameterManager.loadAllTechSettingInfo(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, ChartTechSettingActivity.class);
        intent.putExtra("chart_tech_setting_info_list", techInfoList);
        // The row position doubles as the chart index, which holds because setToDataList adds
        // settings in order starting from index 0.
        intent.putExtra("chart_index", position);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 103 must match the case in onActivityResult.
        startActivityForResult(intent, 103);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 103:

                if (resultCode == RESULT_OK)
                {
                    // The edited list returned by ChartTechSettingActivity replaces the local one.
                    // Until the back button triggers save, the edits exist only in memory.
                    techInfoList = (TechSettingInfoList) data.getSerializableExtra("chart_tech_setting_info_list");

                    // dataList is cleared and refilled in place, so it stays the same object the
                    // adapter was built on.
                    dataList.clear();

                    setToDataList(techInfoList.getChartCount());
                    adapter.setDataList(dataList);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Requires at least four stored settings, because indices 0 to 3 are read whatever the chart
     * count.
     */
    private boolean isSameSymbolSelected()
    {
        boolean isSameSymbol = false;

        TechSettingInfo info0 = techInfoList.getList().get(0);
        TechSettingInfo info1 = techInfoList.getList().get(1);
        TechSettingInfo info2 = techInfoList.getList().get(2);
        TechSettingInfo info3 = techInfoList.getList().get(3);

        // The key joins symbol name, side and the bar type's enum ordinal. For example, symbol
        // "ABC", side s and ordinal 3 give "ABCs3", and equal keys mean the same symbol, side and
        // bar type.
        String key0 = String.format("%s%s%d", info0.getSymbolName(), info0.getSide(), info0.getChartType().ordinal());
        String key1 = String.format("%s%s%d", info1.getSymbolName(), info1.getSide(), info1.getChartType().ordinal());
        String key2 = String.format("%s%s%d", info2.getSymbolName(), info2.getSide(), info2.getChartType().ordinal());
        String key3 = String.format("%s%s%d", info3.getSymbolName(), info3.getSide(), info3.getChartType().ordinal());

        // 2画面
        if(techInfoList.getChartCount() == 2)
        {
            isSameSymbol = key0.equals(key1);
        }
        // 4画面
        else if(techInfoList.getChartCount() == 4)
        {
            isSameSymbol =  key0.equals(key1) || key0.equals(key2) || key0.equals(key3)
                            || key1.equals(key2) || key1.equals(key3)
                            || key2.equals(key3);
        }
        return isSameSymbol;
    }

    private void showAlertDialog()
    {
        FXCommonUtil.showDialog("エラー", "同じ銘柄、売買区分、足種類の商品を選択することができません。", "閉じる", null, this, null, null);
    }

    @Override public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // The list is rebuilt from scratch for the newly selected count rather than trimmed or
        // extended.
        dataList.clear();

        int count = 0;
        if (checkedId == R.id.rdnDisp1)
        {
            count = 1;
        }
        else if (checkedId == R.id.rdnDisp2)
        {
            count = 2;
        }
        else if (checkedId == R.id.rdnDisp4)
        {
            // count stays 0 for an unknown id, which leaves the list empty.
            count = 4;
        }

        /** 選択した画面数をセット **/
        techInfoList.setChartCount(count);
        // Rows come from techInfoList, so settings for charts hidden by a smaller count reappear
        // unchanged when the count is raised again.
        setToDataList(count);

        adapter.notifyDataSetChanged();
    }
}
