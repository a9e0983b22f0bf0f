/*
 * Lets a row be reordered by pressing its dragNdrop handle and dragging. A press inside a row's
 * handle starts a drag, snapshots the row into a bitmap and records the source position. Each move
 * updates the hovered position, reports every change to the DragListener, and scrolls when the
 * finger is near the top or bottom edge. Release reports the source and final positions to the
 * DropListener, and dispatchDraw paints the translucent snapshot following the finger. srcPos
 * doubles as the in-drag flag, so every exit from a drag must go through stopDrag.
 */
package elnenia.com.fxmobile.rate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import elnenia.com.fxmobile.R;

/**
 * 行のドラッグハンドル(dragNdrop)を掴んで並べ替えられるListView
 */
public class DragListView extends ListView {

    /**
     * Called on each change of the hovered row during a drag, with the previous and new hovered
     * positions rather than the original source.
     */
    public interface DragListener {
        void drag(int from, int to);
    }

    /**
     * Called once on release with the starting position and the last hovered one. This view never
     * reorders adapter data itself, so any reorder happens in the listener.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    private DragListener dragListener;
    private DropListener dropListener;

    /** ドラッグ開始位置(-1はドラッグしていない) */
    private int srcPos = -1;
    /**
     * Position currently under the finger, or -1 when idle. Each change is reported to
     * dragListener before this field is updated.
     */
    private int dragPos = -1;
    /**
     * Snapshot of the grabbed row, drawn during the drag and recycled in stopDrag; it stays null
     * when the row had zero width or height.
     */
    private Bitmap dragBitmap;
    /**
     * Latest touch y in list coordinates. The snapshot is drawn at dragY minus grabOffset, so the
     * grabbed point stays under the finger.
     */
    private int dragY;
    /** 掴んだ点と行の上端との差 */
    private int grabOffset;
    private final Paint dragPaint = new Paint();

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 160 of 255 makes the floating row about 63% opaque, so the rows beneath stay
        // visible.
        dragPaint.setAlpha(160);
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking the down event here claims the gesture from the child rows, so the rest of it
        // reaches onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no drag is running, a down inside a handle also starts a drag here; anything else
        // is left to normal ListView handling.
        if (srcPos < 0) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag((int) ev.getX(), (int) ev.getY())) {
                return true;
            }
            return super.onTouchEvent(ev);
        }
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveTo(y);
                autoScroll(y);
                break;
            case MotionEvent.ACTION_UP:
                moveTo(y);
                // These are read before stopDrag, because stopDrag resets both fields to -1.
                int from = srcPos;
                int to = dragPos;
                stopDrag();
                if (dropListener != null && to >= 0) {
                    dropListener.drop(from, to);
                }
                break;
            // Cancel ends the drag without notifying dropListener, although dragListener may
            // already have seen intermediate moves.
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        // Every event during a drag is consumed, so the list neither scrolls nor clicks from it;
        // scrolling comes only from autoScroll.
        return true;
    }

    private boolean startDrag(int x, int y) {
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return false;
        }
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        View row = getChildAt(position - getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(R.id.dragNdrop);
        if (handle == null) {
            return false;
        }
        Rect hit = new Rect();
        handle.getHitRect(hit);
        // ハンドルの座標を行の座標系に直す
        for (View p = (View) handle.getParent(); p != row && p != null; p = (View) p.getParent()) {
            // getHitRect is relative to the handle's parent, so each ancestor's left and top are
            // added until the row is reached. For example, a handle at left 10 inside a container
            // at left 200 ends at 210 in row coordinates.
            hit.offset(p.getLeft(), p.getTop());
        }
        // The touch is converted into row coordinates the same way, so the test compares values in
        // the same coordinate system.
        if (!hit.contains(x - row.getLeft(), y - row.getTop())) {
            return false;
        }
        srcPos = position;
        dragPos = position;
        // Distance from the row top to the touch; for example, a touch at y=130 on a row whose top
        // is 100 gives 30.
        grabOffset = y - row.getTop();
        dragY = y;
        // Bitmap.createBitmap throws for a zero width or height, so a row that is not laid out
        // gets no snapshot, but the drag still runs.
        if (row.getWidth() > 0 && row.getHeight() > 0) {
            dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(dragBitmap));
        }
        // Stops parent views from intercepting the gesture for the rest of the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    private void moveTo(int y) {
        dragY = y;
        // x is fixed at the centre and y is clamped inside the list, so a finger beyond either
        // edge still maps to the nearest row; for example, y=-40 is treated as 0.
        int position = pointToPosition(getWidth() / 2, Math.max(0, Math.min(getHeight() - 1, y)));
        // A point between rows returns INVALID_POSITION, which keeps the last hovered position.
        if (position != INVALID_POSITION && position != dragPos) {
            if (dragListener != null) {
                dragListener.drag(dragPos, position);
            }
            dragPos = position;
        }
        invalidate();
    }

    private void autoScroll(int y) {
        // The edge zone is one sixth of the height, and the scroll distance grows with depth into
        // it. For example, height 600 gives an edge of 100, so y=40 scrolls up by 60 pixels.
        int edge = getHeight() / 6;
        if (y < edge) {
            smoothScrollBy(-(edge - y), 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(y - (getHeight() - edge), 0);
        }
    }

    private void stopDrag() {
        srcPos = -1;
        dragPos = -1;
        if (dragBitmap != null) {
            // Recycling frees the pixel memory at once, and clearing the field keeps dispatchDraw
            // from drawing a recycled bitmap.
            dragBitmap.recycle();
            dragBitmap = null;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The snapshot is drawn after the children, so it floats above them at the list's left
        // edge.
        super.dispatchDraw(canvas);
        if (srcPos >= 0 && dragBitmap != null) {
            canvas.drawBitmap(dragBitmap, 0, dragY - grabOffset, dragPaint);
        }
    }
}
