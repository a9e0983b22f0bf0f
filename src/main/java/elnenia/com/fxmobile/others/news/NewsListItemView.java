/*
 * One row of the news list. It inflates the news row layout into this frame, keeps that layout's
 * date and headline text views, and copies those two fields from an ItemBeanNews on setData.
 */
package elnenia.com.fxmobile.others.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import elnenia.com.fxmobile.R;

public class NewsListItemView extends FrameLayout {

    private final TextView date;
    private final TextView headline;

    public NewsListItemView(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.layout_news_list, this);
        date = root.findViewById(R.id.news_date);
        headline = root.findViewById(R.id.news_headline);
    }

    public void setData(ItemBeanNews bean){
        // A null bean leaves the row as it was, which on a recycled row means another item's text.
        if(bean != null){
            date.setText(bean.getDate());
            headline.setText(bean.getHeadLine());
        }
    }
}
