// Stand-in for the DynamicGrid library (org.askerov.dynamicgrid), written for this project.
// Only the members the app calls are here.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with a drag edit mode. Outside edit mode it is a plain GridView. In edit mode it
 * takes every touch itself: dragging the current item over another cell swaps the two items in
 * the {@link BaseDynamicGridAdapter} (which refreshes the grid), and the dragged item follows
 * into its new cell. The dragged item is the one at the position given to
 * {@link #startEditMode(int)}, or, after a gesture ends, the one first touched by the next one.
 * Item clicks and long clicks are not reported in edit mode.
 */
public class DynamicGridView extends GridView {

    private boolean editMode;
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Enters edit mode with the item at {@code position} as the one being dragged. */
    public void startEditMode(int position) {
        editMode = true;
        ListAdapter adapter = getAdapter();
        boolean valid = adapter != null && position >= 0 && position < adapter.getCount();
        dragPosition = valid ? position : INVALID_POSITION;
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In edit mode the cells never get the touch: the grid does the dragging.
        return editMode || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editMode) {
            return super.onTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (dragPosition == INVALID_POSITION) {
                    dragPosition = pointToPosition(x, y);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragPosition == INVALID_POSITION) {
                    dragPosition = pointToPosition(x, y);
                } else {
                    int target = pointToPosition(x, y);
                    if (target != INVALID_POSITION && target != dragPosition && swap(dragPosition, target)) {
                        dragPosition = target;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragPosition = INVALID_POSITION;
                // Lets the GridView drop any press or scroll state left from before edit mode.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                break;
            default:
                break;
        }
        return true;
    }

    private boolean swap(int from, int to) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof BaseDynamicGridAdapter)) {
            return false;
        }
        BaseDynamicGridAdapter dynamicAdapter = (BaseDynamicGridAdapter) adapter;
        if (from >= dynamicAdapter.getCount() || to >= dynamicAdapter.getCount()) {
            return false;
        }
        dynamicAdapter.reorderItems(from, to);
        return true;
    }
}
