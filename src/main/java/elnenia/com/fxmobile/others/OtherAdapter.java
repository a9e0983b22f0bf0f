/*
 * Binds ItemBeanOther entries to rows inflated from layout_other_list, reusing recycled row views
 * when the list supplies them.
 */
package elnenia.com.fxmobile.others;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;

/**
 * その他画面用リストadapter
 *
 */
public class OtherAdapter extends ArrayAdapter<ItemBeanOther> {
    private final LayoutInflater mInflater;

    public OtherAdapter(Context context, List<ItemBeanOther> items) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default view creation is not used.
        super(context, 0, items);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; only its title and image are overwritten.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_other_list, parent, false);
        }

        ItemBeanOther item = getItem(position);
        // For a null item, a recycled row keeps the previous item's contents.
        if (item != null) {

            TextView titleView = (TextView) convertView.findViewById(R.id.other_title);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.other_img);
            titleView.setText(item.getMenuTitle());
            // The drawable is set as background, so it is stretched to the ImageView's bounds.
            imageView.setBackground(item.getMenuImage());
        }
        return convertView;
    }
}
