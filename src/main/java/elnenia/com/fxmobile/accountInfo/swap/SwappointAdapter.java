/*
 * Binds SwappointData rows to layout_swap_detail views for the swap list, reusing recycled views.
 * It colours the swap text red when it holds a minus sign and is longer than one character, so a
 * plain "-" placeholder stays white. The row for the front date gets a different background from
 * the other rows.
 */
package elnenia.com.fxmobile.accountInfo.swap;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import elnenia.com.fxmobile.R;

/**
 * Adapter for swap information list.
 *
 */
public class SwappointAdapter extends ArrayAdapter<SwappointData> {
    private final LayoutInflater mInflater;

    /**
     * Standard Constructor.
     * @param parentContext
     * @param data
     */
    public SwappointAdapter(final Context parentContext, final List<SwappointData> data) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // parent's default one.
        super(parentContext, 0, data);
        mInflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        if (view == null) {
            view = mInflater.inflate(R.layout.layout_swap_detail, parent, false);
        }
        final SwappointData obj = getItem(position);
        ((TextView) view.findViewById(R.id.trade_date)).setText(obj != null ? obj.getTradeDate() : null);
        ((TextView) view.findViewById(R.id.pay_date)).setText(obj != null ? obj.getKessaiDate() : null);
        ((TextView) view.findViewById(R.id.days)).setText(obj != null ? obj.getDayCount() : null);

        final TextView swap = (TextView) view.findViewById(R.id.swap);
        final String val = obj != null ? obj.getSwap() : "";
        swap.setText(val);
        // "-1.5" turns red, while "-" and "2.0" stay white.
        if (val.contains("-") && val.length() > 1) {
            swap.setTextColor(Color.RED);
        } else {
            swap.setTextColor(Color.WHITE);
        }

        // The background is set on every call, because a recycled view would otherwise keep the
        // colour of its previous row.
        if (obj != null && obj.isFrontDate()) {
            view.setBackgroundColor(Color.parseColor("#33312c"));
        } else {
            view.setBackgroundColor(Color.parseColor("#1a1a1a"));
        }
        return view;
    }

}
