/*
 * Shows one currency pair's compact rate row from an ItemBeanRate via setData: flag, pair name,
 * opening quotes, bid and ask split over several texts, and a colored rate. It has no high or low
 * fields. updateData compares the new decimal bid and ask with those kept from the previous
 * setData. It picks an up or down arrow for each side that changed and animates it, then calls
 * setData so the texts and kept values move on. The animation callbacks make an arrow visible at
 * start and invisible at end.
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
 * レートの小View ListView向け
 */
public class RateViewSmallListItemView extends FrameLayout implements Animation.AnimationListener {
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
    // 当社レート
    private final TextView yesRate;
   // 買い大最下位
    private final TextView lastDigitBid;
   // 売り大最下位
    private final TextView lastDigitAsk;
    // 買い大
    private final TextView priceBid;
    // 売り大
    private final TextView priceAsk;
    // 国旗
    private final ImageView nationalFlag;
    // 買レート変動矢印
    private final ImageView bidArrow;
    // 売レート変動矢印
    private final ImageView askArrow;

    /**
     * Decimal bid from the last setData. While it is null, updateData skips the bid arrow.
     */
    private BigDecimal bid;
    /**
     * Decimal ask from the last setData, with the same null rule.
     */
    private BigDecimal ask;

    /**
     * Latest animation per arrow, used by the listener callbacks to identify which arrow an event
     * concerns.
     */
    private Animation bidAnime;
    private Animation askAnime;

    /**
     * Animation resource loaded fresh for each arrow flash.
     */
    private static final int ALPHA_ANIMATION_ID = R.anim.alpha;

    /**
     * コンストラクター
     * @param p_context
     */
    public RateViewSmallListItemView(Context p_context) {
        super(p_context);

        final LayoutInflater inflater = LayoutInflater.from(p_context);
        // Passing this as root attaches the layout into this FrameLayout and returns it, so
        // findViewById below reaches the inflated children.
        View l = inflater.inflate(R.layout.layout_rate_sview, this);

        curr = (TextView) l.findViewById(R.id.label_currecydata1_s);
        currName = (TextView) l.findViewById(R.id.label_currecypair_s);
        kehaiBid = (TextView) l.findViewById(R.id.label_kehai_bid_s);
        kehaiAsk = (TextView) l.findViewById(R.id.label_kehai_ask_s);
        smallPriceBid = (TextView) l.findViewById(R.id.label_bpricefr_s);
        smallPriceAsk = (TextView) l.findViewById(R.id.label_apricefr_s);
        lastDigitBid = (TextView) l.findViewById(R.id.label_bpricebk_s_last);
        lastDigitAsk = (TextView) l.findViewById(R.id.label_apricebk_s_last);
        priceBid = (TextView) l.findViewById(R.id.label_bpricebk_s);
        priceAsk = (TextView) l.findViewById(R.id.label_apricebk_s);
        yesRate = (TextView) l.findViewById(R.id.label_currecydata2_s);
        nationalFlag = (ImageView) l.findViewById(R.id.flag_icon_s);
        bidArrow = (ImageView) l.findViewById(R.id.arrow_bid_s);
        askArrow = (ImageView) l.findViewById(R.id.arrow_ask_s);
    }

    /**
     * データ設定
     * @param item
     */
    public void setData(ItemBeanRate item) {
        // With a null item every field keeps its previous text and the kept decimals stay as they
        // were.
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

            // Stored so the next updateData has a previous value to compare with.
            bid = item.getDecimalBid();
            ask = item.getDecimalAsk();
        }
    }

    /**
     * データ更新
     * @param item
     */
    public void updateData(ItemBeanRate item) {
        // A null item leaves arrows and texts untouched.
        if (item == null) {
            return;
        }
        BigDecimal ndcm = item.getDecimalBid();
        // Skipped when either side is null, which includes the first update after construction,
        // before setData has stored anything.
        if (bid != null && ndcm != null) {

            // Sign of compareTo gives the direction. Stored 1.2050 against new 1.2040 is positive,
            // so the down arrow is shown. Equal values of different scale compare as zero.
            int compared = bid.compareTo(ndcm);

            if (compared != 0) {
                if (compared < 0) {
                    bidArrow.setImageResource(R.drawable.arrow_up);
                } else {
                    bidArrow.setImageResource(R.drawable.arrow_down);
                }
                // Stops any arrow animation still running so the new one replaces it cleanly.
                bidArrow.clearAnimation();
                bidAnime = AnimationUtils.loadAnimation(getContext(), ALPHA_ANIMATION_ID);
                if (bidAnime != null) {
                    // Set before startAnimation so the start callback can match this animation.
                    bidAnime.setAnimationListener(this);
                    bidArrow.startAnimation(bidAnime);
                }
            }

        }
        // The ask side repeats the same comparison with its own kept value and arrow.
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

                askAnime = AnimationUtils.loadAnimation(getContext(), ALPHA_ANIMATION_ID);
                if (askAnime != null) {
                    askAnime.setAnimationListener(this);
                    askArrow.startAnimation(askAnime);
                }
            }

        }
        // Must come after both comparisons, because setData replaces bid and ask with the new
        // values.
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
        // Identity check against the stored fields; other animations make no arrow visible.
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
        // Clears the ended animation from the arrow and hides it until the next change.
        if (animation == bidAnime) {
            bidArrow.setAnimation(null);
            bidArrow.setVisibility(INVISIBLE);
        } else if (animation == askAnime) {
            askArrow.setAnimation(null);
            askArrow.setVisibility(INVISIBLE);
        }
        // Removed for any ended animation, so no further callbacks reach this view from it.
        animation.setAnimationListener(null);
    }

}
