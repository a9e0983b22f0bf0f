/*
 * Shows one currency pair's swap row from an ItemBeanRate via setData: flag, pair name, and the
 * buy and sell swap texts. It keeps no values between calls and has no change arrows or animation.
 */
package elnenia.com.fxmobile.rate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import elnenia.com.fxmobile.R;

/**
 * レートのスワップView
 */
public class RateViewSwapListItemView extends FrameLayout {
    // 通貨通貨ペア
    private final TextView currName;
    // 買いスワップ
    private final TextView priSwapBid;
    // 売りスワップ
    private final TextView priSwapAsk;

    // 国旗
    private final ImageView nationalFlag;

    /**
     * コンストラクタ
     * @param p_context
     */
    public RateViewSwapListItemView(Context p_context) {
        super(p_context);
        final LayoutInflater inflater = LayoutInflater.from(p_context);
        // Inflating with this as root places the layout inside the FrameLayout, so the lookups
        // below search its children.
        View l = inflater.inflate(R.layout.layout_rate_swapview, this);

        currName = (TextView) l.findViewById(R.id.label_currecypair_swap);
        priSwapBid = (TextView) l.findViewById(R.id.label_buySwap);
        priSwapAsk = (TextView) l.findViewById(R.id.label_sellSwap);
        nationalFlag = (ImageView) l.findViewById(R.id.flag_icon_swap);
    }

    /**
     * データを設定
     * @param item
     */
    public void setData(ItemBeanRate item) {
        // A null item leaves every field showing what it showed before.
        if (item != null) {
            //国旗
            nationalFlag.setImageDrawable(item.getImage());
            //通貨ペア
            currName.setText(item.getCurrency());
            //買いスワップ
            priSwapBid.setText(item.getSwapBid());
            //売りスワップ
            priSwapAsk.setText(item.getSwapAsk());
        }
    }
}
