/*
 * A text view that shrinks its own text until the current text fits on one line inside the view,
 * instead of cutting it off with an ellipsis. Each layout pass runs resize, and after the first
 * one each text change posts another resize to the thread's message queue.
 */
package elnenia.com.fxmobile.common;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoShrinkTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 5.0F;

    /**
     * Stays false until the first layout; before that the view has no size, so text changes do not
     * trigger a resize.
     */
    private boolean resized = false;
    /**
     * The largest text size seen so far; each resize starts from it, so the text can grow back
     * after shorter text is set.
     */
    private float baseTextSize;

    public AutoShrinkTextView(Context context){
        super(context);
        this.setEllipsize(null);
    }

    public AutoShrinkTextView(Context context, AttributeSet attribute){
        super(context, attribute);
        this.setEllipsize(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        resize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter){
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        if(resized){
            Handler handler = new Handler();
            handler.post(new Runnable(){
                @Override
                public void run(){
                    resize();
                }
            });
        }
    }

    /**
     * Starts at baseTextSize and drops 1px at a time until the line height (ascent plus descent)
     * fits the view height and the text width fits the width minus horizontal padding, stopping at
     * 5px. Example: with a 30px base, 100px of room and text 120px wide at 30px, it tries 29, 28
     * and so on, keeping the first size whose width is at most 100.
     */
    private void resize(){
        resized = true;

        this.baseTextSize = (this.baseTextSize > getTextSize()) ? this.baseTextSize : getTextSize();

        Paint newPaint = new Paint(this.getPaint());
        float newHeight = 0;
        float newWidth = 0;

        int viewHeight = this.getHeight();
        int viewWidth = this.getWidth();
        int viewPadding = this.getPaddingLeft() + this.getPaddingRight();

        float textSize = baseTextSize;

        viewWidth -= viewPadding;

        newPaint.setTextSize(textSize);
        Paint.FontMetrics metrics = newPaint.getFontMetrics();

        newHeight = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
        newWidth = newPaint.measureText(this.getText().toString());

        while(true){
            if(viewHeight >= newHeight && viewWidth >= newWidth){
                break;
            }

            if(MIN_TEXT_SIZE >= textSize){
                textSize = MIN_TEXT_SIZE;
                break;
            }

            textSize--;

            newPaint.setTextSize(textSize);

            metrics = newPaint.getFontMetrics();
            newHeight = Math.abs(metrics.ascent) + Math.abs(metrics.descent);
            newWidth = newPaint.measureText(this.getText(), 0, this.getText().length());
        }
        // Pixel units, because getTextSize and Paint sizes are in pixels.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
