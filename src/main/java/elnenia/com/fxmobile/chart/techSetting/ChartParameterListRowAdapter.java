/*
 * Draws each ParamEntity as a list row showing the tech's display name, up to five parameter
 * labels and values, and a radio button that makes that entity the only selected one. Tapping a
 * row opens a dialog with one number picker per parameter, and confirming parses every picker back
 * into the entity's Params. Both paths then ask the owning ChartParameterSettingActivity to redraw
 * the list. For that reason setAc must be called before any row is tapped, and setSymbolName
 * before rows that format values with the symbol's scale are drawn.
 */
package elnenia.com.fxmobile.chart.techSetting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.chart.dataManager.Utility;
import elnenia.com.fxmobile.util.EnvelopeNumberPicker;
import elnenia.com.fxmobile.util.FXCommonUtil;
import elnenia.com.fxmobile.util.FloatNumberPicker;
import elnenia.com.fxmobile.util.NumberPicker;

import sinfo.common.util.StringUtil;

public class ChartParameterListRowAdapter extends ArrayAdapter<ParamEntity> {

    /**
     * The same list the base ArrayAdapter was built with; getView and the click handlers index it
     * by row position, and selection and dialog edits change its entities directly.
     */
    private final List<ParamEntity> dataList;
    private final LayoutInflater inflater;
    private ChartParameterSettingActivity ac;
    /**
     * Set anew by each showDialog call and read by that dialog's confirm listener; its children
     * are added in the same order as currentEntity's Params, which lets the listener pair picker i
     * with Param i.
     */
    private LinearLayout dialogLayout;
    private ParamEntity currentEntity;
    /**
     * Used to look up the price scale for float pickers and for the scaled values of two techs in
     * setParamEntityToView.
     */
    private String symbolName;

    public void setSymbolName(String symbolName) {
        this.symbolName = symbolName;
    }

    public ChartParameterListRowAdapter(Context context, int textViewResourceId, List<ParamEntity> data) {
        super(context, textViewResourceId, data);
        this.dataList = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reuses a recycled row when one is given, redraws it from the entity at this position and
     * attaches fresh listeners on every call, because a recycled view still holds listeners bound
     * to the position it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_chart_parameter_setting_row, parent, false);
        }

        ParamEntity paramEntity = dataList.get(position);

        //　行の描画
        setParamEntityToView(convertView, paramEntity);
        RadioButton chartAreaRadioButton = (RadioButton) convertView.findViewById(R.id.chartAreaRadioButton);
        chartAreaRadioButton.setChecked(paramEntity.isSelected());
        chartAreaRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v instanceof CompoundButton) {
                    ChartParameterListRowAdapter.this.onChecked((CompoundButton) v, position);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ダイアログ表示
                ChartParameterListRowAdapter.this.onRowClicked(position);
            }
        });

        return convertView;
    }

    /**
     * Opens the edit dialog unless the tech name is null or empty, or is one of the four names
     * listed, for which no dialog is shown.
     */
    private void onRowClicked(int position) {
        ParamEntity paramEntity = dataList.get(position);
        String techName = paramEntity.getTechName();
        if (StringUtil.isEmptyIgnoreNull(techName) || techName.equals("tech_name_none") || techName.equals("tech_name_parabolic")
                || techName.equals("tech_name_volume") || techName.equals("tech_name_fibonacchi")) {
            return;
        }

        this.showDialog(position);
    }

    /**
     * Makes the tapped row the only selected entity, e.g. tapping position 2 of four rows leaves
     * the flags false, false, true, false; the redraw through the activity is what unchecks the
     * other radio buttons.
     */
    private void onChecked(CompoundButton v, int position) {
        for (int i = 0; i < this.dataList.size(); i++) {
            ParamEntity paramEntity = this.dataList.get(i);
            paramEntity.setSelected(i == position);
        }

        ac.resetListView();
    }

    /**
     * Builds one labelled picker cell per Param in list order, choosing the picker kind by the
     * Param's sub tech name, and shows the cells in a dialog whose OK button writes the values
     * back.
     */
    private void showDialog(int position) {
        dialogLayout = (LinearLayout) inflater.inflate(R.layout.param_set_dialog, null);
        currentEntity = dataList.get(position);

        for (int i = 0; i < currentEntity.getParamList().size(); i++) {
            Param param = currentEntity.getParamList().get(i);
            String paramTitle = param.getParamName();
            String currentValue = String.valueOf(param.getParamValue());

            LinearLayout cell;
            // Envelope sub techs use a picker whose source is the string list from
            // Utility.getParamList rather than a numeric range.
            if (param.getSubTechName().equals("sub_tech_name_up_envelope") || param.getSubTechName().equals("sub_tech_name_down_envelope")) {
                cell = (LinearLayout) inflater.inflate(R.layout.param_set_cell_dec, null);
                EnvelopeNumberPicker setNumber = (EnvelopeNumberPicker) cell.findViewById(R.id.paramSetPicker);
                setNumber.setStringSource(Utility.getParamList());
                setNumber.setCurrent(currentValue);
            } else if (param.getSubTechName().equals("sub_tech_name_volume_by_price") || param.getSubTechName().equals("sub_tech_name_pf")) {
                cell = (LinearLayout) inflater.inflate(R.layout.param_set_cell_float, null);
                FloatNumberPicker setNumber = (FloatNumberPicker) cell.findViewById(R.id.paramSetPicker);
                setNumber.setActivity(ac);
                setNumber.setSymbolName(symbolName);
                setNumber.setCurrent(currentValue);

                // 価格別出来高のmin値を設定する
                if (param.getSubTechName().equals("sub_tech_name_volume_by_price")) {
                    setNumber.setMin(50);
                }
            } else {
                // Up to three Params use the normal cell layout, and four or more use the small
                // one, e.g. a four-Param entity gets param_set_cell_small for every cell; these
                // integer pickers are limited to 1 through 99.
                if (currentEntity.getParamList().size() <= 3) {
                    cell = (LinearLayout) inflater.inflate(R.layout.param_set_cell, null);
                } else {
                    cell = (LinearLayout) inflater.inflate(R.layout.param_set_cell_small, null);
                }

                NumberPicker setNumber = (NumberPicker) cell.findViewById(R.id.paramSetPicker);
                setNumber.setRange(1, 99);
                setNumber.setCurrent(currentValue);
            }

            ((TextView) cell.findViewById(R.id.paramSetTxt)).setText(paramTitle);
            dialogLayout.addView(cell);
        }

        // On OK, walks the dialog rows in order and stores each picker's text, parsed by
        // Float.parseFloat, into the Param at the same index. The same cast of child 1 to
        // NumberPicker is applied to all three picker kinds, so every cell layout must keep its
        // picker as the second child, and text that does not parse throws NumberFormatException.
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChartParameterListRowAdapter.this.ac.setResult(Activity.RESULT_OK);
                for (int i = 0; i < dialogLayout.getChildCount(); i++) {
                    LinearLayout rowView = (LinearLayout) dialogLayout.getChildAt(i);
                    NumberPicker numberPicker = (NumberPicker) rowView.getChildAt(1);
                    String current = numberPicker.getCurrent();
                    float value = Float.parseFloat(current);
                    Param param = currentEntity.getParamList().get(i);
                    param.setParamValue(value);
                }

                ChartParameterListRowAdapter.this.ac.resetListView();

            }
        };

        // Cancel only sets the result code; the Params keep their earlier values because nothing
        // is read from the pickers.
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ChartParameterListRowAdapter.this.ac.setResult(Activity.RESULT_CANCELED);
            }
        };

        FXCommonUtil.showCustomDialog(this.ac, "Select Value", dialogLayout, "OK", "CANCEL", confirmListener, cancelListener);
    }

    public void setAc(ChartParameterSettingActivity ac) {
        this.ac = ac;
    }

    /**
     * Fills the name and five label/value slots of a row; slots past the end of the Param list get
     * empty strings, while a null Param list returns before any slot is written.
     */
    private void setParamEntityToView(View view, ParamEntity entity) {
        TextView txtTechName = (TextView) view.findViewById(R.id.txtTechName);
        String techDispName = Utility.getTechDispNameByTechName(entity.getTechName());
        if (StringUtil.isEmptyIgnoreNull(techDispName)) {
            txtTechName.setText("なし");
        } else {
            txtTechName.setText(Utility.getTechDispNameByTechName(entity.getTechName()));
        }

        TextView subTech01View = (TextView) view.findViewById(R.id.txtSubTech01);
        TextView subTech02View = (TextView) view.findViewById(R.id.txtSubTech02);
        TextView subTech03View = (TextView) view.findViewById(R.id.txtSubTech03);
        TextView subTech04View = (TextView) view.findViewById(R.id.txtSubTech04);
        TextView subTech05View = (TextView) view.findViewById(R.id.txtSubTech05);

        TextView subValue01View = (TextView) view.findViewById(R.id.txtSubValue01);
        TextView subValue02View = (TextView) view.findViewById(R.id.txtSubValue02);
        TextView subValue03View = (TextView) view.findViewById(R.id.txtSubValue03);
        TextView subValue04View = (TextView) view.findViewById(R.id.txtSubValue04);
        TextView subValue05View = (TextView) view.findViewById(R.id.txtSubValue05);

        List<Param> paramList = entity.getParamList();

        if (paramList == null) {
            return;
        }
        for (int i = 0; i < 5; i++) {
            String label = "";
            String value = "";

            try {
                Param param = paramList.get(i);
                label = param.getParamName();
                value = Utility.formatParamToStr(param.getParamValue());

                // For these two tech names the value is reformatted to the symbol's decimal scale,
                // e.g. a scale of 3 builds the format "%.3f" and shows 1.5 as "1.500".
                if (entity.getTechName().equals("tech_name_total_volume_by _price") || entity.getTechName().equals("tech_name_pf")) {
                    int scale = FXCommonUtil.getScale(ac, symbolName);
                    double innerValue = FXCommonUtil.tryParseDouble(value, Double.NaN, scale);
                    String fmt = "%." + scale + "f";
                    value = String.format(fmt, innerValue);
                }
            } catch (IndexOutOfBoundsException e) {
                // パラメータが無い行はその時点までの値で表示する
            }
            // When paramList.get threw, label and value are still empty here, so the switch writes
            // blanks into that slot.
            switch (i) {
                case 0:
                    subTech01View.setText(label);
                    subValue01View.setText(value);
                    break;
                case 1:
                    subTech02View.setText(label);
                    subValue02View.setText(value);
                    break;
                case 2:
                    subTech03View.setText(label);
                    subValue03View.setText(value);
                    break;
                case 3:
                    subTech04View.setText(label);
                    subValue04View.setText(value);
                    break;
                case 4:
                    subTech05View.setText(label);
                    subValue05View.setText(value);
                    break;
            }
        }
    }
}
