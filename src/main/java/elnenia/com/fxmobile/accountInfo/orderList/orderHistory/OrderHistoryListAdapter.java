/*
 * Adapts the activity's list of OrderHistoryInfo to a ListView, with one OrderHistoryListItemView
 * per row.
 */
package elnenia.com.fxmobile.accountInfo.orderList.orderHistory;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class OrderHistoryListAdapter extends ArrayAdapter<OrderHistoryInfo> {

    public OrderHistoryListAdapter(final Context context,
                                   final List<OrderHistoryInfo> list) {
        // The resource id is 0 because getView builds each row itself and never uses a layout
        // resource.
        super(context, 0, list);
    }

    @Override
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        OrderHistoryListItemView result;
        // A recycled row view is reused and simply given the new item's data and position.
        if (convertView == null) {
            result = new OrderHistoryListItemView(getContext());
        } else {
            result = (OrderHistoryListItemView) convertView;
        }
        result.setData(getItem(position), position);
        return result;
    }
}
