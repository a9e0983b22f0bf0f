/*
 * Shows one currency pair's rate row from an ItemBeanRate via setData: flag, pair name, opening
 * quotes, bid and ask split over several texts, high, low, and a colored rate. updateData compares
 * the incoming bid and ask decimals with the ones kept from the previous setData. For each side
 * that moved it starts an animation on an up or down arrow, then calls setData to overwrite the
 * texts and the kept values. The animation callbacks show each arrow while its animation runs and
 * hide it again when the animation ends.
 */
package elnenia.com.fxmobile.rate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.math.BigDecimal;

import elnenia.com.fxmobile.R;
import elnenia.com.fxmobile.util.FXCommonUtil;

/**
 * レートの中View ListView向け
 */

public class RateViewMiddListItemView extends FrameLayout implements Animation.AnimationListener {
    // 通貨名
    private final TextView curr;
    // 通貨通貨ペア
    private final TextView currName;
    // 開始気配買
    private final TextView kehaiBid;
    // 開始気配売
    private final TextView kehaiAsk;
    // 買い小
    private final TextView smallPriceBid;
    // 売り小
    private final TextView smallPriceAsk;
   // 買い大最下位
    private final TextView lastDigitBid;
   // 売り大最下位
    private final TextView lastDigitAsk;
    // 買い大
    private final TextView priceBid;
    // 売り大
    private final TextView priceAsk;
    // 高値
    private final TextView priBidHigh;
    // 安値
    private final TextView priAskLow;
    // 当社レート
    private final TextView yesRate;
    // 国旗
    private final ImageView nationalFlag;
    // 買レート変動矢印
    private final ImageView bidArrow;
    // 売レート変動矢印
    private final ImageView askArrow;

    /**
     * Decimal bid kept from the last setData. It is null before any setData with an item, or when
     * that item's decimal bid is null, and then updateData draws no bid arrow.
     */
    private BigDecimal bid;
    /**
     * Decimal ask kept from the last setData, under the same rules as bid.
     */
    private BigDecimal ask;

    /**
     * Latest animation started on each arrow. The listener callbacks compare against these by
     * identity to tell which arrow an event belongs to.
     */
    private Animation bidAnime;
    private Animation askAnime;

    /**
     * Animation resource loaded anew each time an arrow is flashed.
     */
    private static final int ALPHA_ANIMATION_ID = R.anim.alpha;

    /**
     * コンストラクター
     * @param context
     */
    public RateViewMiddListItemView(Context context) {
        super(context);

        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout inside the FrameLayout and returns that
        // root, so the lookups below search the inflated children.
        View l = inflater.inflate(R.layout.layout_rate_mview, this);

        curr = (TextView)l.findViewById(R.id.label_currecydata1_m);
        currName = (TextView)l.findViewById(R.id.label_currecypair_m);
        kehaiBid = (TextView)l.findViewById(R.id.label_kehai_bid_m);
        kehaiAsk = (TextView)l.findViewById(R.id.label_kehai_ask_m);
        smallPriceBid = (TextView)l.findViewById(R.id.label_bpricefr_m);
        smallPriceAsk = (TextView)l.findViewById(R.id.label_apricefr_m);
        lastDigitBid = (TextView)l.findViewById(R.id.label_bpricebk_m_last);
        lastDigitAsk = (TextView)l.findViewById(R.id.label_apricebk_m_last);
        priceBid = (TextView)l.findViewById(R.id.label_bpricebk_m);
        priceAsk = (TextView)l.findViewById(R.id.label_apricebk_m);
        priBidHigh = (TextView) l.findViewById(R.id.label_ratehigh_m);
        priAskLow = (TextView) l.findViewById(R.id.label_ratelow_m);
        yesRate = (TextView)l.findViewById(R.id.label_currecydata2_m);
        nationalFlag = (ImageView)l.findViewById(R.id.flag_icon_m);
        bidArrow = (ImageView)l.findViewById(R.id.arrow_bid_m);
        askArrow = (ImageView)l.findViewById(R.id.arrow_ask_m);
    }

    /**
     * データを設定
     * @param item
     */
    public void setData(ItemBeanRate item) {
        // A null item changes nothing and leaves the previous texts and the kept decimals in
        // place.
        if (item != null) {
            curr.setText(item.getCurrencyIcon());
            yesRate.setText(item.getRate());
            // 変動レートによって文字色変更
            curr.setTextColor(item.getColor());
            yesRate.setTextColor(item.getColor());
            //国旗
            nationalFlag.setImageDrawable(item.getImage());
            //通貨ペア
            currName.setText(item.getCurrency());
            //開始気配買
            kehaiBid.setText(item.getStartBid());
            //開始気配売
            kehaiAsk.setText(item.getStartAsk());
            //買い小
            smallPriceBid.setText(item.getSmallBid());
            //売り小
            smallPriceAsk.setText(item.getSmallAsk());
            //買い大最下位
            FXCommonUtil.setTextOrSpace(lastDigitBid, item.getLastDigitBid());
            //売り大最下位
            FXCommonUtil.setTextOrSpace(lastDigitAsk, item.getLastDigitAsk());
            // 買い大
            priceBid.setText(item.getBid());
            // 売り大
            priceAsk.setText(item.getAsk());
            // 高値
            priBidHigh.setText(item.getHigh());
            // 安値
            priAskLow.setText(item.getLow());

            // Kept only for the next updateData, which compares against them before this method
            // replaces them.
            bid = item.getDecimalBid();
            ask = item.getDecimalAsk();
        }
    }

    /**
     * データを更新
     * @param item
     */
    public void updateData(ItemBeanRate item) {
        // A null item returns before any arrow or text is touched.
        if (item == null ) {
            return;
        }
        BigDecimal ndcm = item.getDecimalBid();
        // Both values must be present. On the first update after construction bid is still null,
        // so only the texts get set.
        if (bid != null && ndcm != null) {
            // compareTo ignores scale, so 1.10 against 1.1 counts as unchanged. For example,
            // stored 110.25 and new 110.30 give a negative result, which picks the up arrow.
            int compared = bid.compareTo(ndcm);
            if (compared != 0) {
                if (compared < 0) {
                    bidArrow.setImageResource(R.drawable.arrow_up);
                } else {
                    bidArrow.setImageResource(R.drawable.arrow_down);
                }
                // Cancels any animation still running from an earlier change so the new one starts
                // from its beginning.
                bidArrow.clearAnimation();
                bidAnime = AnimationUtils
                        .loadAnimation(getContext(), ALPHA_ANIMATION_ID);
                if (bidAnime != null) {
                    // The listener is attached before starting, so onAnimationStart can recognise
                    // this animation.
                    bidAnime.setAnimationListener(this);
                    bidArrow.startAnimation(bidAnime);
                }
            }
        }
        // The ask side follows the same rules with its own kept value, arrow and animation field.
        ndcm = item.getDecimalAsk();
        if (ask != null && ndcm != null) {
            int compared = ask.compareTo(ndcm);
            if (compared != 0) {

                if (compared < 0) {
                    askArrow.setImageResource(R.drawable.arrow_up);
                } else {
                    askArrow.setImageResource(R.drawable.arrow_down);
                }
                askArrow.clearAnimation();
                askAnime = AnimationUtils
                        .loadAnimation(getContext(), ALPHA_ANIMATION_ID);
                if (askAnime != null) {
                    askAnime.setAnimationListener(this);
                    askArrow.startAnimation(askAnime);
                }

            }
        }
        // Runs last because it overwrites bid and ask. Calling it first would make every
        // comparison equal, so no arrow would ever appear.
        setData(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // Matched by identity against the latest stored animations; an event from any other
        // animation changes neither arrow.
        if (animation == bidAnime) {
            bidArrow.setVisibility(VISIBLE);
        } else if (animation == askAnime) {
            askArrow.setVisibility(VISIBLE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        // Detaches the finished animation and hides the arrow until the next price change.
        if (animation == bidAnime) {
            bidArrow.setAnimation(null);
            bidArrow.setVisibility(INVISIBLE);
        } else if (animation == askAnime) {
            askArrow.setAnimation(null);
            askArrow.setVisibility(INVISIBLE);
        }
        // Runs for every ended animation, matched or not, so that animation no longer calls back
        // into this view.
        animation.setAnimationListener(null);
    }

}
