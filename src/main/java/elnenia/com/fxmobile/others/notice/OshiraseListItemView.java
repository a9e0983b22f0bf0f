/*
 * One row of the notification list. It inflates the notification row layout into this frame and,
 * on setData, copies a bean's date and title into its two text views.
 */
package elnenia.com.fxmobile.others.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import elnenia.com.fxmobile.R;

public class OshiraseListItemView extends FrameLayout {

    private final TextView date;
    private final TextView headline;

    public OshiraseListItemView(Context context) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.layout_notification_list, this);
        date = root.findViewById(R.id.tsuchi_date);
        headline = root.findViewById(R.id.tsuchi_hyodai);
    }

    public void setData(OshiraseBean bean){
        // A null bean leaves the previous text in place, which on a recycled row is another
        // item's.
        if(bean != null){
            date.setText(bean.getTsuchiDate());
            headline.setText(bean.getTsuchiHyodai());
        }
    }
}
