/*
 * Shows one row per technical-indicator setting for a single chart: getView recycles or inflates a
 * row layout and copies a ChartTechSettingRow's title, indicator name, five sub-indicator labels
 * and five parameter values into its text views. The adapter shares two pieces of state with its
 * caller. One is the row list, which is set in the constructor or replaced through setDataList.
 * The other is the symbol name given through setSymbolName, which is read only when the first
 * parameter of the 価格帯別出来高 or P&F indicator is formatted. The symbol name should therefore be set
 * before rows for those indicators are drawn.
 */
package elnenia.com.fxmobile.chart.techSetting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.util.FXCommonUtil;

import sinfo.common.util.StringUtil;

/**
 * チャートテクニカル指標設定・個別商品設定のList用Adapterclass
 */
public class ChartTechSettingRowAdapter extends ArrayAdapter<ChartTechSettingRow>
{
    /** チャートテクニカル指標設定・個別商品設定のListにセットするdatalist */
    private List<ChartTechSettingRow> dataList;

    /** Activity */
    private final Activity activity;

    /** 行レイアウト展開用 */
    private final LayoutInflater inflater;

    /** 商品名 */
    private String symbolName;

    /**
     * コンストラクタ
     * @param activity Activity
     * @param resource レイアウトリソース
     * @param list 表示するdatalist
     */
    public ChartTechSettingRowAdapter(final Activity activity, int resource, final List<ChartTechSettingRow> list)
    {
        super(activity.getApplicationContext(), resource, list);
        this.activity = activity;
        dataList = list;
        // The inflater comes from the Activity, while the superclass is given the application
        // context.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 商品名のsetter
     * @param symbolName 商品名
     */
    public void setSymbolName(String symbolName){
        // Read by getView only for the 価格帯別出来高 and P&F indicators, where it sets the number of
        // decimal places.
        this.symbolName = symbolName;
    }

    /**
     * チャートテクニカル指標設定・個別商品設定のListにセットするdatalist setter
     * @param dataList セットするdatalist
     */
    public void setDataList(List<ChartTechSettingRow> dataList)
    {
        // Replaces the list getView reads rows from. Call notifyDataSetChanged afterwards so the
        // ListView redraws.
        this.dataList = dataList;
    }

    @Override
    public View getView(int position, View dataView, ViewGroup parent)
    {
        View view = dataView;
        // convertView is reused when the ListView offers one, so every text view below must be set
        // on each call. Otherwise the row would keep values left over from another position.
        if (view == null)
        {
            view = inflater.inflate(R.layout.layout_chart_tech_setting_row, parent, false);
        }

        ChartTechSettingRow item = dataList.get(position);

        TextView techKbnTxt = (TextView) view.findViewById(R.id.techKbnTxt);
        techKbnTxt.setText(item.getStrTitle());
        TextView txtTechNameView = (TextView) view.findViewById(R.id.techNameTxt);
        // A missing or empty indicator name is shown as なし rather than as a blank cell.
        if (StringUtil.isEmptyIgnoreNull(item.getStrTechName()))
            txtTechNameView.setText("なし");
        else
            txtTechNameView.setText(item.getStrTechName());

        // サブテクニカル
        TextView subTechDispTxt01View = (TextView) view.findViewById(R.id.subTechDispTxt01);
        TextView subTechDispTxt02View = (TextView) view.findViewById(R.id.subTechDispTxt02);
        TextView subTechDispTxt03View = (TextView) view.findViewById(R.id.subTechDispTxt03);
        TextView subTechDispTxt04View = (TextView) view.findViewById(R.id.subTechDispTxt04);
        TextView subTechDispTxt05View = (TextView) view.findViewById(R.id.subTechDispTxt05);

        subTechDispTxt01View.setText(item.getStrSubTech01());
        subTechDispTxt02View.setText(item.getStrSubTech02());
        subTechDispTxt03View.setText(item.getStrSubTech03());
        subTechDispTxt04View.setText(item.getStrSubTech04());
        subTechDispTxt05View.setText(item.getStrSubTech05());

        // サブテクニカルのパラメータ値（価格帯別出来高・P&Fの場合、一件目は商品の小数点以下の桁数に合わせる）
        TextView subValueDispTxt01View = (TextView) view.findViewById(R.id.subValueDispTxt01);
        TextView subValueDispTxt02View = (TextView) view.findViewById(R.id.subValueDispTxt02);
        TextView subValueDispTxt03View = (TextView) view.findViewById(R.id.subValueDispTxt03);
        TextView subValueDispTxt04View = (TextView) view.findViewById(R.id.subValueDispTxt04);
        TextView subValueDispTxt05View = (TextView) view.findViewById(R.id.subValueDispTxt05);

        // Both checks are exact string matches against the indicator's display name. Only these
        // two indicators get their first value reformatted.
        if("価格帯別出来高".equals(item.getStrTechName()) || "P&F".equals(item.getStrTechName())) {
            // The decimal-place count depends on the symbol, so symbolName must be set beforehand
            // through setSymbolName.
            int scale = FXCommonUtil.getScale(activity, symbolName);
            double value = FXCommonUtil.tryParseDouble(item.getStrSubValue01(), Double.NaN, scale);
            // The format pattern is built at run time. For example, scale 3 gives "%.3f", so a
            // value of 1.5 is shown as "1.500". If the value is NaN, String.format prints "NaN".
            subValueDispTxt01View.setText(String.format("%." + scale + "f", value));

        }else{
            // For all other indicators, the first value is shown exactly as stored.
            subValueDispTxt01View.setText(item.getStrSubValue01());
        }

        subValueDispTxt02View.setText(item.getStrSubValue02());
        subValueDispTxt03View.setText(item.getStrSubValue03());
        subValueDispTxt04View.setText(item.getStrSubValue04());
        subValueDispTxt05View.setText(item.getStrSubValue05());

        return view;
    }

}
