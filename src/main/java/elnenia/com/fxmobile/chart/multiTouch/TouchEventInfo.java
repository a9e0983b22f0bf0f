/*
 * Wraps one MotionEvent behind per-pointer accessors. The caller sets the event first, and then
 * subclasses answer the pointer count, coordinates and down or up action by pointer index, so
 * chart code reads touches through this one type.
 */
package elnenia.com.fxmobile.chart.multiTouch;

import android.view.MotionEvent;

/**
 * Pointer data of the current touch event.
 */
public abstract class TouchEventInfo {

    private MotionEvent motionEvent;

    public MotionEvent getMotionEvent() {
        return motionEvent;
    }

    public void setMotionEvent(MotionEvent motionEvent) {
        this.motionEvent = motionEvent;
    }

    public abstract int getPointerCount();

    public abstract float getX(int index);

    public abstract float getY(int index);

    public abstract int getActionDown(int index);

    public abstract int getActionUp(int index);
}
