package elnenia.com.fxmobile.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import elnenia.com.fxmobile.R;

/**
 * チャートパラメータ設定の数値ピッカー(−/+ボタン、長押しで連続変更)
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {

    private static final long REPEAT_DELAY = 80;

    protected int min = 1;
    protected int max = 99;
    protected int current = 1;

    private final TextView text;
    private final View increment;
    private final View decrement;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 長押し中の変更量(0は停止) */
    private int repeatStep;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            if (repeatStep != 0) {
                changeCurrent(current + repeatStep);
                handler.postDelayed(this, REPEAT_DELAY);
            }
        }
    };

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_number_picker, this, true);
        text = (TextView) findViewById(R.id.number_picker_text);
        increment = findViewById(R.id.number_picker_increment);
        decrement = findViewById(R.id.number_picker_decrement);
        for (View v : new View[] {increment, decrement}) {
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            v.setOnTouchListener(this);
        }
        changeCurrent(current);
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
        changeCurrent(current);
    }

    /** "15.0" のような文字列を受け取り、整数に丸めて表示する */
    public void setCurrent(String value) {
        try {
            changeCurrent(Math.round(Float.parseFloat(value)));
        } catch (NumberFormatException | NullPointerException e) {
            changeCurrent(min);
        }
    }

    public String getCurrent() {
        return String.valueOf(current);
    }

    protected void changeCurrent(int value) {
        current = Math.max(min, Math.min(max, value));
        text.setText(format(current));
    }

    protected String format(int value) {
        return String.valueOf(value);
    }

    @Override
    public void onClick(View v) {
        changeCurrent(current + (v == increment ? 1 : -1));
    }

    @Override
    public boolean onLongClick(View v) {
        repeatStep = v == increment ? 1 : -1;
        handler.post(repeater);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            repeatStep = 0;
            handler.removeCallbacks(repeater);
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        repeatStep = 0;
        handler.removeCallbacks(repeater);
        super.onDetachedFromWindow();
    }
}
