/*
 * Feeds OshiraseBean items into the notification ListView. It reuses a recycled
 * OshiraseListItemView when one is given, creates one otherwise, and sets the row's date and
 * title.
 */
package elnenia.com.fxmobile.others.notice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class OshiraseAdapter extends ArrayAdapter<OshiraseBean> {

    public OshiraseAdapter(Context context, List<OshiraseBean> objects) {
        // Layout id 0 is never used, because getView builds each row itself.
        super(context, 0, objects);
    }

    public View getView(int position, View convertView, ViewGroup parent){
        OshiraseListItemView listItemView = (OshiraseListItemView)convertView;
        if(listItemView == null){
            listItemView = new OshiraseListItemView(getContext());
        }

        OshiraseBean itemBeanOshirase = getItem(position);
        listItemView.setData(itemBeanOshirase);

        return listItemView;
    }
}
