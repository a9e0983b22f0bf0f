/*
 * Binds MultiChartSettingRow values to the multi-chart summary row layout. getView recycles or
 * inflates a row and fills the title, symbol, symbol image, side, bar type, main and sub
 * indicators and trend-line text. The row list is set in the constructor and can be replaced
 * through setDataList, after which the caller should call notifyDataSetChanged.
 */
package elnenia.com.fxmobile.chart.techSetting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;

import sinfo.common.util.StringUtil;

/**
 * リストのカスタムアダブター
 * 
 */
public class MultiChartSettingRowAdapter extends ArrayAdapter<MultiChartSettingRow>
{

    private final LayoutInflater inflater;

    /** ListViewに設定するList */
    private List<MultiChartSettingRow> dataList;

    /**
     * コンストラクタ
     * @param context コンテクスト(Activity)
     * @param resource レイアウトリソース
     * @param dList ListViewに設定するList
     */
    public MultiChartSettingRowAdapter(Context context, int resource, List<MultiChartSettingRow> dList)
    {
        super(context, resource, dList);
        // The inflater is taken from the context passed in, which MultiChartSettingActivity
        // supplies as itself.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataList = dList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        // A recycled row is reused as is, so every field is set below on each call to avoid
        // showing stale values from another position.
        if (view == null)
        {
            view = inflater.inflate(R.layout.layout_chart_multi_setting_row, parent, false);
        }

        // Reads from dataList, which is the constructor's list unless setDataList replaced it.
        MultiChartSettingRow multiChartSetting = dataList.get(position);

        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        TextView txtSymbol = (TextView) view.findViewById(R.id.txtSymbol);
        ImageView imgSymbol = (ImageView) view.findViewById(R.id.imageSymbol);
        TextView txtBidAsk = (TextView) view.findViewById(R.id.txtBidAsk);
        TextView txtChartType = (TextView) view.findViewById(R.id.txtChartType);
        TextView txtMainTech = (TextView) view.findViewById(R.id.txtMainTech);
        TextView txtSubTech = (TextView) view.findViewById(R.id.txtSubTech);
        TextView txtTrandLine = (TextView) view.findViewById(R.id.txtDrawTrendLine);

        txtTitle.setText(multiChartSetting.getStrTitle());
        txtSymbol.setText(multiChartSetting.getStrSymbol());
        imgSymbol.setImageDrawable(multiChartSetting.getDrawableSymbol());
        txtBidAsk.setText(multiChartSetting.getStrBidAsk());
        txtChartType.setText(multiChartSetting.getStrChartType());

        // An empty or missing main indicator is shown as なし. The sub indicator is handled the same
        // way in the check below.
        if(StringUtil.isEmptyIgnoreNull(multiChartSetting.getStrMainTech()))
            txtMainTech.setText("なし");
        else
            txtMainTech.setText(multiChartSetting.getStrMainTech());

        if(StringUtil.isEmptyIgnoreNull(multiChartSetting.getStrSubTech()))
            txtSubTech.setText("なし");
        else
            txtSubTech.setText(multiChartSetting.getStrSubTech());
        // Shown without substitution, so an empty trend-line text, as set for non-time-series
        // charts, appears blank.
        txtTrandLine.setText(multiChartSetting.getStrTrendLine());

        return view;
    }

    /**
     * 引数で受け取ったListをListViewにのsetter
     * @param dList 表示させるList
     */
    public void setDataList(List<MultiChartSettingRow> dList)
    {
        // Only swaps the reference. Call notifyDataSetChanged afterwards so the ListView redraws.
        dataList = dList;
    }
}
