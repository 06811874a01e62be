/*
 * Vertical drag handle that draws one bitmap, positions it through the view's scroll offset and
 * reports new heights to its context. That context must implement IHaveTimeLine or the cast in
 * setContext fails. After the first layout the bitmap is loaded and scrolled to the bottom edge.
 * Pressing on the bitmap pauses rendering and dragging moves it and reports the height. Every
 * release resumes rendering and calls timeLineUp, snapping back to the bottom when released near
 * it.
 */
package com.cyrivik.linia.archive.timeLine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.cyrivik.linia.R;

public class Droper extends View{
    private final Paint paint = new Paint();
    private Bitmap image = null;
    private Scroller scroller;
    private float oldTouch;
    private GestureDetector gestureDetector;
    private boolean flMove = false;
    private boolean flDown = false;
    private boolean flLock = false;
    private boolean flRender = true;
    private boolean firstLayout = true;
    private boolean flight = true;
    IHaveTimeLine haveTimeLine;

    public Droper(Context context) {
        super(context);
        setContext(context);
    }

    public Droper(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public Droper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(this.firstLayout) {
            this.firstLayout = false;
            this.loadImage(BitmapFactory.decodeResource(this.getResources(), R.drawable.tab_finger));
            // A negative scroll y moves the content down, so -(height - image height) puts the
            // image at the bottom. Example: height 800 and image 50 give scrollY -750.
            this.scrollTo(0, -(this.getHeight() - this.image.getHeight()));
        }

    }

    public void skipDroper() {
        if(this.image != null) {
            this.scrollTo(0, -(this.getHeight() - this.image.getHeight()));
        }

    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private MyGestureListener() {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Droper.this.flight = true;
            // The fling range runs from the bottom position, scrollY = -(height - image height),
            // up to 0 at the top.
            Droper.this.scroller.fling(0, Droper.this.getScrollY(), 0, -((int)velocityY), 0, 0, -Droper.this.getHeight() + Droper.this.image.getHeight(), 0);
            return true;
        }
    }

    private void setContext(Context context) {
        this.gestureDetector = new GestureDetector(context, new MyGestureListener());
        this.scroller = new Scroller(context);
        this.haveTimeLine = (IHaveTimeLine)context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Needs loadImage to have run, which the first layout does.
        canvas.drawBitmap(this.image, 0.0F, 5.0F, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Rendering resumes on release.
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.haveTimeLine.startRend();
        }

        this.flight = false;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // scrollY is minus the image top, so its absolute value is the top edge; the press
                // counts only inside the image's band.
                this.flDown = Math.abs(this.getScrollY()) < event.getY() && event.getY() < Math.abs(this.getScrollY()) + this.image.getHeight();
                if(this.flDown) {
                    this.haveTimeLine.pauseRend();
                }

            // ACTION_DOWN falls through, so flMove is also computed for the press.
            case MotionEvent.ACTION_MOVE:
                // flMove is true only while y keeps the centered image fully inside the view.
                this.flMove = (this.getHeight() - this.image.getHeight() / 2) >= event.getY() && event.getY() >= (this.image.getHeight() / 2);
                if(this.flLock && this.oldTouch <= event.getY()) {
                    this.flMove = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.flDown = false;
                // A release within two image heights of the bottom snaps the handle there and
                // reports the full height. Example: height 800 and image 50 mean any release below
                // y = 700 snaps.
                if((this.getHeight() - this.image.getHeight() * 2) < event.getY()) {
                    this.scrollTo(0, -(this.getHeight() - this.image.getHeight()));
                    this.haveTimeLine.setHeight(this.getHeight());
                }

                this.haveTimeLine.timeLineUp();
        }

        if(this.flDown && this.flMove) {
            // The image is centered on the finger and the reported height is its bottom edge.
            // Example: y = 300 and image 50 give scrollY -275 and height 325.
            this.scrollTo(0, -(int)(event.getY() - (this.image.getHeight() / 2)));
            this.haveTimeLine.setHeight((int)(event.getY() + (this.image.getHeight() / 2)));
            this.invalidate();
            return true;
        } else {
            // Otherwise the event is consumed while the handle is held or the finger is outside
            // the movable band.
            return this.flDown || !this.flMove;
        }
    }

    public void loadImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }
}
