/*
 * Reads the pointer count and coordinates from the MotionEvent held by the TouchEventInfo base,
 * returning zero whenever no event is set. It also maps pointer indexes 1 and 2 to Android's
 * pointer down and up action constants.
 */
package elnenia.com.fxmobile.chart.multiTouch;

import android.view.MotionEvent;

public class MultiTouchEventInfo extends TouchEventInfo {

    public int getPointerCount() {
        MotionEvent event = getMotionEvent();
        if (event == null) {
            return 0;
        }
        return event.getPointerCount();
    }

    public float getX(int index) {
        MotionEvent event = getMotionEvent();
        if (event == null) {
            return 0;
        }
        return event.getX(index);
    }

    public float getY(int index) {
        MotionEvent event = getMotionEvent();
        if (event == null) {
            return 0;
        }
        return event.getY(index);
    }

    /**
     * Only indexes 1 and 2 have a code here; any other index, including 0, returns 0, and
     * getActionUp follows the same rule.
     */
    public int getActionDown(int index) {
        if (index == 1) {
            return MotionEvent.ACTION_POINTER_DOWN;
        } else if (index == 2) {
            return MotionEvent.ACTION_POINTER_2_DOWN;
        }
        return 0;
    }

    public int getActionUp(int index) {
        if (index == 1) {
            return MotionEvent.ACTION_POINTER_UP;
        } else if (index == 2) {
            return MotionEvent.ACTION_POINTER_2_UP;
        }
        return 0;
    }

}
