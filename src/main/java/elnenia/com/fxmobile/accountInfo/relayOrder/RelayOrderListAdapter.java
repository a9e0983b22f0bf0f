/*
 * Binds the activity's shared dataList to the ListView. It creates or reuses one
 * RelayOrderListItemView per row and passes that row its item and position.
 */
package elnenia.com.fxmobile.accountInfo.relayOrder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * リレー注文 一覧 アダプター
 */
public class RelayOrderListAdapter extends ArrayAdapter<RelayOrderListItem> {

    /**
     * コンストラクタ
     * 
     * @param context Context
     * @param items List<RelayOrderListItem>
     */
    public RelayOrderListAdapter(final Context context, final List<RelayOrderListItem> items) {
        // Resource id 0 is never inflated, because getView builds each row itself.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This adapter creates every row, so a recycled view is always a RelayOrderListItemView
        // and the cast holds; a row is built only when none is handed back.
        RelayOrderListItemView view = (RelayOrderListItemView) convertView;
        if (view == null) {
            view = new RelayOrderListItemView(getContext());
        }
        // データ更新する
        view.setData(getItem(position), position);
        return view;
    }
}
