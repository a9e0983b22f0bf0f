/*
 * Feeds a list of SettingPriceItem objects into a ListView, building or reusing one
 * SettingPriceListItemView per row and filling it through setData.
 */
package elnenia.com.fxmobile.others.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class SettingPriceListAdapter extends ArrayAdapter<SettingPriceItem> {

    public SettingPriceListAdapter(Context context, List<SettingPriceItem> items) {
        // The resource id 0 is never inflated, because getView below builds its own row views.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row view this adapter hands out is a
        // SettingPriceListItemView, so a recycled convertView is one too.
        SettingPriceListItemView view = (SettingPriceListItemView)convertView;
        if (view == null) {
        	view = new SettingPriceListItemView(getContext());
        }
        view.setData(getItem(position));
        return view;
    }
}
