/*
 * A TextureView that shows the video with pinch zoom and drag panning. ScreenGeom holds the screen
 * size, video rectangle, scale type and current transform. Whenever it reports a change, the draw
 * listener builds a Matrix from its scale and rectangle origin and applies it with setTransform.
 * Touches go to the scale detector, then to the scroll detector, and a lifted or cancelled touch
 * goes to moveToScreen.
 */
package com.cyrivik.video_view_texture;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;

import com.cyrivik.utils.IRectangle;
import com.cyrivik.utils.ListenerChange;
import com.cyrivik.utils.Rectangle;
import com.cyrivik.utils.ScreenGeom;
import com.cyrivik.utils.WH;
import com.cyrivik.utils.scaleType.FullScreen;
import com.cyrivik.utils.scaleType.LargerSide;

/*
* ScreenGeom нужен для рисования видео
* с учётом трансформации
* */

public class VideoZoomView extends TextureView {

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private ScreenGeom screenGeom = new ScreenGeom();
    private MyScaleGestureListener scaleListener = new MyScaleGestureListener();

    private ListenerChange.OnListenerChange draw = new ListenerChange.OnListenerChange() {
        @Override
        public void change() {
            Matrix matrix = new Matrix();
            IRectangle rectangle = screenGeom.getTransformRect();
            WH wh = screenGeom.getMatrixScale();
            matrix.setScale(wh.w, wh.h);
            // postTranslate applies the offset after scaling, so it is in view pixels and is not
            // multiplied by the zoom.
            matrix.postTranslate(rectangle.getX(), rectangle.getY());
            setTransform(matrix);
        }
    };

    public VideoZoomView(Context context) {
        super(context);
        init(context);
    }

    public VideoZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new MyGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, scaleListener);
        // From here on every ScreenGeom change redraws through the draw listener.
        screenGeom.setOnListenerChange(draw);
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the scale detector first so it can follow all pointers. While a
        // pinch is active, nothing else handles the event, so a pinch does not also pan.
        scaleGestureDetector.onTouchEvent(event);
        if (isScale) {
            return true;
        }
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        // onFling returns false, so a touch-up that ends a fling is not consumed and still reaches
        // moveToScreen.
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                screenGeom.moveToScreen();
                break;
        }
        // Always consuming the event keeps the view receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    boolean isScale = false;
    private WH wh = new WH();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Zero-width layout passes are skipped, so ScreenGeom only ever gets a real screen size.
        if (getWidth() > 0) {
            screenGeom.setScreen(wh.init(getWidth(), getHeight()));
        }
    }

    public void setWHStandard(int w, int h) {
        screenGeom.setView(new Rectangle(0.0F, 0.0F, w, h));
    }

    public void setScaleType(boolean zoom) {
        screenGeom.setScaleType(zoom ? new LargerSide() : new FullScreen());
    }


    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        /**
         * Zoom built up over the pinch gestures; onScale replaces it with the value zoomWithFocus
         * returns.
         */
        private float scaleFactor = 1.f;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float factor = detector.getScaleFactor();
            // The step is clamped to 0.95–1.05 per event, and steps between 0.99 and 1.01 are
            // ignored. For example, a raw 1.2 becomes 1.05, so a total zoom of 1.0 is requested as
            // 1.05 around the fingers' focus point.
            if (factor < 0.95f) factor = 0.95f;
            if (factor > 1.05f) factor = 1.05f;
            if (factor < 1.01 && factor > 0.99) return true;
            this.scaleFactor = screenGeom.zoomWithFocus(this.scaleFactor * factor,
                    detector.getFocusX(),
                    detector.getFocusY()
            );

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            isScale = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            isScale = false;
        }
    }


    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // GestureDetector gives the distance as previous minus current position, and it is
            // passed on unchanged.
            screenGeom.move(distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {
            return false;
        }

    }

}
