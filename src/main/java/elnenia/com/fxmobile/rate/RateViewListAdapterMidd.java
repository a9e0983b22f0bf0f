/*
 * Supplies list rows for ItemBeanRate entries. Each row is a RateViewMiddListItemView, reused when
 * the list recycles one, and filled through its setData.
 */
package elnenia.com.fxmobile.rate;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * レートの中View
 */
class RateViewListAdapterMidd extends ArrayAdapter<ItemBeanRate> {
	/**
	 * コンストラクタ
	 * @param context
	 * @param items
	 */
    public RateViewListAdapterMidd(Context context, List<ItemBeanRate> items)
    {
        // Layout resource 0 is never used, because getView builds its own row views.
        super(context, 0, items);
    }
    /**
     * データ設定
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        RateViewMiddListItemView view = (RateViewMiddListItemView) convertView;
        // A null convertView means there is no recycled row, so a fresh one is made.
        if (view == null)
        {
            view = new RateViewMiddListItemView(getContext());
        }
        view.setData(getItem(position));
        return view;
    }
}
