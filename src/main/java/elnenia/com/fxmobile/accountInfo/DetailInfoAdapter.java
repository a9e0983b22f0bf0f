/*
 * Feeds a list of DetailInfo rows into DetailInfoItemView instances, giving every new row the
 * detail kind fixed at construction.
 */
package elnenia.com.fxmobile.accountInfo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class DetailInfoAdapter extends ArrayAdapter<DetailInfo> {

    private final AccountCommon.DetailKbnEnum detailKbn;

    public DetailInfoAdapter(Context context, List<DetailInfo> items, AccountCommon.DetailKbnEnum detailKbn) {
        // Resource id 0 is never inflated, since getView below builds each row itself.
        super(context, 0, items);
        this.detailKbn = detailKbn;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailInfoItemView view = (DetailInfoItemView) convertView;

        // A recycled view is reused as is, keeping the alignment it got from this same detailKbn.
        if (view == null) {
            view = new DetailInfoItemView(getContext(),detailKbn);
        }
        DetailInfo detail = getItem(position);
        view.setData(detail);

        return view;
    }
}
