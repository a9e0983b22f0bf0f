/*
 * Reports no touch data at all: the pointer count, each coordinate and both action codes come back
 * as zero for any index.
 */
package elnenia.com.fxmobile.chart.multiTouch;

public class LegacyTouchEventInfo extends TouchEventInfo {

    public int getPointerCount() {
        return 0;
    }

    public float getX(int index) {
        return 0;
    }

    public float getY(int index) {
        return 0;
    }


    public int getActionDown(int index) {
        return 0;
    }


    public int getActionUp(int index) {
        return 0;
    }
}
