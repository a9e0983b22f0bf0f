/*
 * Supplies list rows for ItemBeanRate entries. Each row is a RateViewSmallListItemView, reused
 * when recycled, and filled through setData.
 */
package elnenia.com.fxmobile.rate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * レートの小View
 */
class RateViewListAdapterSmall extends ArrayAdapter<ItemBeanRate> {
	/**
	 * コンストラクタ
	 * @param context
	 * @param items
	 */
	public RateViewListAdapterSmall(Context context, List<ItemBeanRate> items) {
		// Layout resource 0 is never used, because getView builds its own rows.
		super(context, 0, items);
	}
    /**
     * データ設定
     */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RateViewSmallListItemView view = (RateViewSmallListItemView) convertView;
		// A null convertView means there is no recycled row to reuse.
		if (view == null) {
			view = new RateViewSmallListItemView(getContext());
		}
		view.setData(getItem(position));
		return view;
	}
}
