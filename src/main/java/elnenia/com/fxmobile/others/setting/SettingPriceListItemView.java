/*
 * Shows one SettingPriceItem as a list row: the currency pair split over two lines, four tappable
 * stop prices and a clear button. setData must run before any tap, because clicks read the stored
 * item. Tapping a price opens the host SettingActivity's input screen with a price index, and
 * clear asks that activity to clear the pair. Touch handling on the same controls stops the list's
 * outer parent from intercepting the gesture while a control is pressed, then forwards the event
 * so the click still fires.
 */
package elnenia.com.fxmobile.others.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import elnenia.com.fxmobile.R;

public class SettingPriceListItemView extends FrameLayout implements
        View.OnClickListener , View.OnTouchListener{

    private SettingPriceItem item;

    //通貨ペア
    private final TextView currencyPair;

    //ｽﾄｯﾌﾟ(売1)
    private final TextView sellPrice1;

    //ｽﾄｯﾌﾟ(売2)
    private final TextView sellPrice2;

    //ｽﾄｯﾌﾟ(買1)
    private final TextView buyPrice1;

    //ｽﾄｯﾌﾟ(買2)
    private final TextView buyPrice2;

    private final Button clear;
    
    /**
     * Platform line separator, inserted after each slash of the pair name, e.g. USD/JPY shows as
     * USD/ on one line and JPY on the next.
     */
    private final String br;
    
    public SettingPriceListItemView(Context context) {
        super(context);
        // The layout is inflated into this FrameLayout itself, so findViewById on this view finds
        // its children.
        final View view = LayoutInflater.from(context).inflate(R.layout.layout_setting_price_list, this);
        currencyPair = (TextView)view.findViewById(R.id.currency_pair);
        sellPrice1 = (TextView)findViewById(R.id.sell_price_1);
        sellPrice2 = (TextView)findViewById(R.id.sell_price_2);
        buyPrice1 = (TextView)findViewById(R.id.buy_price_1);
        buyPrice2 = (TextView)findViewById(R.id.buy_price_2);
        clear = (Button)findViewById(R.id.clear);

        // One listener serves all five controls; onClick tells them apart by view id.
        sellPrice1.setOnClickListener(this);
        sellPrice2.setOnClickListener(this);
        buyPrice1.setOnClickListener(this);
        buyPrice2.setOnClickListener(this);
        clear.setOnClickListener(this);

        sellPrice1.setOnTouchListener(this);
        sellPrice2.setOnTouchListener(this);
        buyPrice1.setOnTouchListener(this);
        buyPrice2.setOnTouchListener(this);
        clear.setOnTouchListener(this);
        
        br = System.getProperty("line.separator");
    }

    public void setData(SettingPriceItem item) {
        this.item = item;
        // A null item leaves the previous texts on screen, although the item field is still
        // cleared.
        if (item != null) {
        	String currencyPairStr = item.getCurrencyPair();
            currencyPair.setText(currencyPairStr.replaceAll("/", "/" + br));
            sellPrice1.setText(item.getDisplaySellPrice1());
            sellPrice2.setText(item.getDisplaySellPrice2());
            buyPrice1.setText(item.getDisplayBuyPrice1());
            buyPrice2.setText(item.getDisplayBuyPrice2());
        }
    }

    @Override
    public void onClick(View v) {
        // Price index passed on: 0 is sell 1, 1 is sell 2, 2 is buy 1 and 3 is buy 2. When the
        // host is not a SettingActivity, taps do nothing.
        switch(v.getId()) {
        case R.id.sell_price_1:
            startInputActivity(0);
            break;

        case R.id.sell_price_2:
            startInputActivity(1);
            break;

        case R.id.buy_price_1:
            startInputActivity(2);
            break;

        case R.id.buy_price_2:
            startInputActivity(3);
            break;

        case R.id.clear:
            if (getContext() instanceof SettingActivity) {
                ((SettingActivity)getContext()).clearPrice(item.getCurrencyPair());
            }
        }
    }

    private void startInputActivity(int priceType) {
        if (getContext() instanceof SettingActivity) {
            ((SettingActivity)getContext()).startInputActivity(item, priceType);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // On press, walk up from the control to the first ListView and ask that list's parent not
        // to intercept touches, so the gesture stays with this control instead of being taken
        // over, e.g. as a scroll.
        if ( action == MotionEvent.ACTION_DOWN ) {
        	ViewParent parent = v.getParent();
        	while (parent != null) {
        		if(parent instanceof ListView) {
        			parent.getParent().requestDisallowInterceptTouchEvent(true);
        			break;
        		}
        		parent = parent.getParent();
        	}
        } else if ( action == MotionEvent.ACTION_UP)  {
        	ViewParent parent = v.getParent();
        	while (parent != null) {
        		if(parent instanceof ListView) {
        			parent.getParent().requestDisallowInterceptTouchEvent(false);
        			break;
        		}
        		parent = parent.getParent();
        	}
         }
        // Returning true consumes the event, so it is handed to the control's own onTouchEvent
        // here; without this call, press state and clicks would never reach onClick.
        v.onTouchEvent(event);
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Child views keep their own enabled state, so each clickable control is switched together
        // with the frame.
        super.setEnabled(enabled);
        sellPrice1.setEnabled(enabled);
        sellPrice2.setEnabled(enabled);
        buyPrice1.setEnabled(enabled);
        buyPrice2.setEnabled(enabled);
        clear.setEnabled(enabled);
    }
}
