/*
 * Feeds ItemBeanRate rows into a list, each drawn by a RateViewHiLowListItemView that is reused
 * when the list recycles it and refilled through setData.
 */
package elnenia.com.fxmobile.rate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * レートの高値・安値View
 */
class RateViewListAdapterHiLow extends ArrayAdapter<ItemBeanRate> {

	public RateViewListAdapterHiLow(Context context, List<ItemBeanRate> items) {
		// Resource id 0 is never inflated, because getView always supplies its own row view.
		super(context, 0, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RateViewHiLowListItemView view = (RateViewHiLowListItemView) convertView;
		if (view == null) {
			view = new RateViewHiLowListItemView(getContext());
		}
		view.setData(getItem(position));
		return view;
	}
}
