/*
 * Binds a list of ItemBeanNews to a ListView. It reuses a recycled row when one is offered, builds
 * a NewsListItemView otherwise, and fills the row from the item at that position.
 */
package elnenia.com.fxmobile.others.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<ItemBeanNews> {

    public NewsAdapter(Context context, List<ItemBeanNews> objects) {
        // Layout id 0 is never used, because getView builds each row itself.
        super(context, 0, objects);
    }

    public View getView(int position, View convertView, ViewGroup parent){
        NewsListItemView listItemView = (NewsListItemView)convertView;
        if(listItemView == null){
            listItemView = new NewsListItemView(getContext());
        }

        ItemBeanNews itemBeanNews = getItem(position);

        listItemView.setData(itemBeanNews);
        return listItemView;
    }
}
