/*
 * RelativeLayout that spots short taps anywhere over it, including over its children. It watches
 * every touch event before passing it on unchanged and calls the single registered ClickListener
 * for each tap.
 */
package com.cyrivik.linia.one;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.cyrivik.utils.ImageWork;

public class ViewGroupClick extends RelativeLayout {
    private float touchX, touchY;
    private boolean clickOne;
    /**
     * Holds the press start time after ACTION_DOWN and the elapsed time after UP or CANCEL.
     */
    long timeout = System.currentTimeMillis();
    private ClickListener onClickListener;

    public ViewGroupClick(Context context) {
        super(context);
    }

    public ViewGroupClick(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroupClick(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // A touch counts as a click if it lasts at most 400 ms and moves no more than 50 px on either axis.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                // Each new gesture resets the flag and the start point that later moves are
                // measured against.
                timeout = System.currentTimeMillis();
                clickOne = true;
                touchX = ev.getX();
                touchY = ev.getY();
                break;
            // CANCEL is handled like UP, so a gesture taken over by a parent still fires the click
            // if it was short and still.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                timeout = System.currentTimeMillis() - timeout;
                // Example: down at t=1000 and up at t=1350 gives 350, which keeps the click; up at
                // t=1450 gives 450, which drops it.
                if(timeout>400)
                    clickOne = false;
                if(clickOne && onClickListener!=null)
                    onClickListener.onClick();
                clickOne = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move is compared with the down point, not the previous move; once cleared,
                // the flag stays false until the next ACTION_DOWN.
                if(ImageWork.distance(touchX,ev.getX())>50||
                        ImageWork.distance(touchY,ev.getY())>50)
                    clickOne = false;
                break;
            default:
                // Other actions, such as a second finger going down, cancel the pending click.
                clickOne = false;
                break;
        }
        // Returns the superclass result, so click detection never consumes the event or keeps it
        // from the children.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only one listener is kept: a later call replaces the earlier one, and null turns clicks off.
     */
    public void addListenerClick(ClickListener onClickListener){
        this.onClickListener = onClickListener;
    }
}
