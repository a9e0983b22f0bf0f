/*
 * One detail row that inflates layout_account_detail_row into itself and shows either a name-value
 * pair or a name alone. The detail kind given at construction fixes the value text alignment once;
 * setData then switches between the two sub-layouts for each item.
 */
package elnenia.com.fxmobile.accountInfo;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import elnenia.com.fxmobile.R;

public class DetailInfoItemView extends FrameLayout {

    private final TextView nameTextView;

    private final TextView valueTextView;

    private final TextView onlyNameView;

    private final LinearLayout nameAndValueView;

    public DetailInfoItemView(Context context) {
        // Defaults to KOUZA_INFO, so rows built this way get END-aligned values.
        this(context,AccountCommon.DetailKbnEnum.KOUZA_INFO);
    }

    public DetailInfoItemView(Context context,AccountCommon.DetailKbnEnum detailKbn) {
        super(context);
        View rootView = LayoutInflater.from(context).inflate(
                R.layout.layout_account_detail_row, this);

        nameAndValueView = (LinearLayout) rootView.findViewById(R.id.name_and_value);
        nameTextView = (TextView) rootView.findViewById(R.id.item_name);
        valueTextView = (TextView) rootView.findViewById(R.id.item_value);
        int gravity = Gravity.CENTER_VERTICAL;
        // KOUZA_INFO gives CENTER_VERTICAL|END; any other kind, null included, gives
        // CENTER_VERTICAL|START.
        if(detailKbn==AccountCommon.DetailKbnEnum.KOUZA_INFO){
            gravity = gravity|Gravity.END;
        }else{
            gravity = gravity|Gravity.START;
        }
        valueTextView.setGravity(gravity);
        onlyNameView = (TextView) rootView.findViewById(R.id.only_name);
    }

    public void setData(DetailInfo data) {

        // A null item changes nothing.
        if (data != null) {
            if (data.isOnlyName()) {
                // Both visibilities are set on each call because a reused row may still show the
                // other mode's layout.
                nameAndValueView.setVisibility(GONE);
                onlyNameView.setVisibility(VISIBLE);
                onlyNameView.setText(data.getName());
            } else {
                nameAndValueView.setVisibility(VISIBLE);
                onlyNameView.setVisibility(GONE);
                nameTextView.setText(data.getName());
                valueTextView.setText(data.getValue());
                valueTextView.setTextColor(data.getValueColor());
            }
        }
    }
}
