/*
 * Binds each ShohinInfo in the activity's shared list to a ShohinItemView. Resource id 0 is never
 * inflated, because getView builds or reuses rows itself and casts any recycled view to
 * ShohinItemView.
 */
package elnenia.com.fxmobile.accountInfo.marginList;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * アダプタ
 */
public class ShohinAdapter extends ArrayAdapter<ShohinInfo> {
    public ShohinAdapter(final Context context, final List<ShohinInfo> list) {
        super(context, 0, list);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ShohinItemView view = (ShohinItemView) convertView;
        if (convertView == null) {
            view = new ShohinItemView(getContext());
        }

        final ShohinInfo model = getItem(position);
        view.setData(model);

        return view;
    }
}
