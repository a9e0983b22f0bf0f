/*
 * Shows one currency pair in the large rate row and flashes an up or down arrow when the bid or
 * ask moves. setData writes every label and remembers the BigDecimal bid and ask. updateData
 * compares those remembered values with the new item and only then calls setData, so the
 * comparison must come before the overwrite. Each side keeps the Animation it last started, so the
 * shared listener callbacks can tell which arrow to show at the start and hide at the end.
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
 * レートの大View ListView向け
 */
public class RateViewLargeListItemView extends FrameLayout implements Animation.AnimationListener {
    // 通貨名
    private final TextView curr;
    // 通貨ペア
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
    // 当社レート
    private final TextView yesRate;
    // 国旗
    private final ImageView nationalFlag;
    // 買レート変動矢印
    private final ImageView bidArrow;
    // 売レート変動矢印
    private final ImageView askArrow;

    /**
     * Last bid shown, used as the baseline for the next updateData. It stays null until setData
     * runs with a non-null decimal bid, and no arrow is shown while it is null.
     */
    private BigDecimal bid;
    private BigDecimal ask;

    /**
     * Animation last started on the bid arrow; onAnimationStart and onAnimationEnd match their
     * argument against it by identity.
     */
    private Animation bidAnime;
    private Animation askAnime;

    private static final int ALPHA_ANIMATION_ID = R.anim.alpha;

    public RateViewLargeListItemView(Context context) {
        super(context);

        // Passing this as the root attaches the layout to the FrameLayout, so l is this view and
        // the lookups search its new children.
        View l = LayoutInflater.from(context).inflate(R.layout.layout_rate_large_row, this);

        curr = (TextView) l.findViewById(R.id.label_currecydata1_l);
        currName = (TextView) l.findViewById(R.id.label_currecypair_l);
        kehaiBid = (TextView) l.findViewById(R.id.label_kehai_bid_l);
        kehaiAsk = (TextView) l.findViewById(R.id.label_kehai_ask_l);
        smallPriceBid = (TextView) l.findViewById(R.id.label_bpricefr_l);
        smallPriceAsk = (TextView) l.findViewById(R.id.label_apricefr_l);
        lastDigitBid = (TextView) l.findViewById(R.id.label_bpricebk_l_last);
        lastDigitAsk = (TextView) l.findViewById(R.id.label_apricebk_l_last);
        priceBid = (TextView) l.findViewById(R.id.label_bpricebk_l);
        priceAsk = (TextView) l.findViewById(R.id.label_apricebk_l);
        yesRate = (TextView) l.findViewById(R.id.label_currecydata2_l);
        nationalFlag = (ImageView) l.findViewById(R.id.flag_icon_l);
        bidArrow = (ImageView) l.findViewById(R.id.arrow_bid_l);
        askArrow = (ImageView) l.findViewById(R.id.arrow_ask_l);
    }

    public void setData(ItemBeanRate item) {
        // A null item changes nothing, including the stored bid and ask.
        if (item != null) {
            curr.setText(item.getCurrencyIcon());
            yesRate.setText(item.getRate());
            curr.setTextColor(item.getColor());
            yesRate.setTextColor(item.getColor());
            nationalFlag.setImageDrawable(item.getImage());
            currName.setText(item.getCurrency());
            kehaiBid.setText(item.getStartBid());
            kehaiAsk.setText(item.getStartAsk());
            smallPriceBid.setText(item.getSmallBid());
            smallPriceAsk.setText(item.getSmallAsk());
            FXCommonUtil.setTextOrSpace(lastDigitBid, item.getLastDigitBid());
            FXCommonUtil.setTextOrSpace(lastDigitAsk, item.getLastDigitAsk());
            priceBid.setText(item.getBid());
            priceAsk.setText(item.getAsk());

            // Stored after the labels, so the next updateData compares against the value now on
            // screen. For example, a stored 1.2345 and a new 1.2350 give an up arrow.
            bid = item.getDecimalBid();
            ask = item.getDecimalAsk();
        }
    }

    public void updateData(ItemBeanRate item) {
        if (item == null) {
            return;
        }
        // Runs before setData, because setData replaces bid and ask with the new values, after
        // which every comparison would be equal.
        bidAnime = animateArrow(bidArrow, bid, item.getDecimalBid(), bidAnime);
        askAnime = animateArrow(askArrow, ask, item.getDecimalAsk(), askAnime);
        setData(item);
    }

    /** 旧値と新値が異なれば上下矢印をフェード表示する */
    private Animation animateArrow(ImageView arrow, BigDecimal oldValue, BigDecimal newValue, Animation current) {
        // When either value is missing, the existing animation is returned unchanged and no arrow
        // flashes.
        if (oldValue == null || newValue == null) {
            return current;
        }
        // compareTo ignores scale, so 1.230 and 1.23 count as equal and show no arrow.
        int compared = oldValue.compareTo(newValue);
        if (compared == 0) {
            return current;
        }
        // An old value below the new one means the price rose. For example, old 145.10 and new
        // 145.12 give compared -1 and arrow_up.
        arrow.setImageResource(compared < 0 ? R.drawable.arrow_up : R.drawable.arrow_down);
        // Clearing first drops any fade still running, so rapid ticks restart the flash instead of
        // stacking.
        arrow.clearAnimation();
        // The animation is loaded fresh each time, so every flash has its own object for the
        // callbacks to match.
        Animation anime = AnimationUtils.loadAnimation(getContext(), ALPHA_ANIMATION_ID);
        if (anime != null) {
            anime.setAnimationListener(this);
            arrow.startAnimation(anime);
        }
        // The caller stores this as bidAnime or askAnime, replacing the previous one.
        return anime;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Matched by identity against the latest animation for each side, so the arrow becomes
        // visible only when its own fade begins.
        if (animation == bidAnime) {
            bidArrow.setVisibility(VISIBLE);
        } else if (animation == askAnime) {
            askArrow.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == bidAnime) {
            // Detaching the finished animation and hiding the arrow leaves it invisible until the
            // next price change.
            bidArrow.setAnimation(null);
            bidArrow.setVisibility(INVISIBLE);
        } else if (animation == askAnime) {
            askArrow.setAnimation(null);
            askArrow.setVisibility(INVISIBLE);
        }
        // Removing the listener lets the finished Animation drop its reference to this view.
        animation.setAnimationListener(null);
    }
}
