/*
 * Inflates the high/low row layout into itself once and caches the ten child views; setData copies
 * one ItemBeanRate into them on every bind. The high and low prices are each shown as three
 * pieces: the small part, the large part and the last digit. Unlike the large row, this view keeps
 * no previous values and runs no animation.
 */
package elnenia.com.fxmobile.rate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.util.FXCommonUtil;

/**
 * レートの高値・安値View ListView向け
 */
public class RateViewHiLowListItemView extends FrameLayout {
    // 通貨名
    private final TextView curr;
    // 通貨ペア
    private final TextView currName;
    // 当社レート
    private final TextView yesRate;
    // 国旗
    private final ImageView nationalFlag;
    // 高値 小/大/最下位
    private final TextView smallHigh;
    private final TextView high;
    private final TextView lastDigitHigh;
    // 安値 小/大/最下位
    private final TextView smallLow;
    private final TextView low;
    private final TextView lastDigitLow;

    public RateViewHiLowListItemView(Context context) {
        super(context);

        // Passing this as the root attaches the layout to the FrameLayout, so l is this view
        // itself and the lookups search its new children.
        View l = LayoutInflater.from(context).inflate(R.layout.layout_rate_hilow_row, this);

        curr = (TextView) l.findViewById(R.id.label_currecydata1_hl);
        currName = (TextView) l.findViewById(R.id.label_currecypair_hl);
        yesRate = (TextView) l.findViewById(R.id.label_currecydata2_hl);
        nationalFlag = (ImageView) l.findViewById(R.id.flag_icon_hl);
        smallHigh = (TextView) l.findViewById(R.id.label_highfr_hl);
        high = (TextView) l.findViewById(R.id.label_highbk_hl);
        lastDigitHigh = (TextView) l.findViewById(R.id.label_highbk_hl_last);
        smallLow = (TextView) l.findViewById(R.id.label_lowfr_hl);
        low = (TextView) l.findViewById(R.id.label_lowbk_hl);
        lastDigitLow = (TextView) l.findViewById(R.id.label_lowbk_hl_last);
    }

    public void setData(ItemBeanRate item) {
        // A null item leaves every label as it was, so a recycled row keeps showing its previous
        // pair.
        if (item != null) {
            curr.setText(item.getCurrencyIcon());
            yesRate.setText(item.getRate());
            // The currency icon text and rate text take the same colour from the item, while the
            // price labels keep their layout colour.
            curr.setTextColor(item.getColor());
            yesRate.setTextColor(item.getColor());
            nationalFlag.setImageDrawable(item.getImage());
            currName.setText(item.getCurrency());
            smallHigh.setText(item.getSmallhighHl());
            high.setText(item.getHighHl());
            // Only the last digits go through FXCommonUtil.setTextOrSpace; the other pieces are
            // set directly.
            FXCommonUtil.setTextOrSpace(lastDigitHigh, item.getLastDigitHigh());
            smallLow.setText(item.getSmalllowHl());
            low.setText(item.getLowHl());
            FXCommonUtil.setTextOrSpace(lastDigitLow, item.getLastDigitLow());
        }
    }
}
