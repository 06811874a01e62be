/*
 * Displays one bitmap that the user can drag, fling and pinch-zoom, using the view's own scroll
 * position as the pan offset and drawing the bitmap into a rectangle at the origin sized to the
 * current zoom. setWHStandard must run before loadImage, because loadImage drops bitmaps until a
 * reference size exists, and the first stored bitmap fixes the ratio between that size and the
 * image. Touch events go to the scale detector first, then to the gesture detector for drags and
 * flings. A release that no gesture consumed snaps the view back inside the image through the
 * Scroller, which computeScroll advances frame by frame.
 */
package com.cyrivik.linia.one;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import com.cyrivik.utils.WH;

import org.androidannotations.annotations.EView;

@EView
public class ImageViewer extends View
{
    private final GestureDetector gestureDetector; // обнаружение касаний экрана
    private final ScaleGestureDetector scaleGestureDetector; // обнаружение масштабирования
    private final Scroller scroller; // обнаружение скролинга

    /**
     * Bitmap filtering smooths the image when it is stretched into dst at zoom levels other than
     * one.
     */
    private final Paint paint = new Paint(); // заполнение некоторыми данными
    private Bitmap image = null; // изображение

    /**
     * Pinch gestures only change this in steps that keep it between 1 and 10; setScaleFactor
     * applies no such limit.
     */
    private float scaleFactor = 1; // масштаб
    private MyScaleGestureListener scaleListener = new MyScaleGestureListener(); // обн. масштабирования
    protected float wImage = 1, hImage = 1; // запоминание размеров изображения
    private WH screenWH; // размер экрана для масштабирования
    private Rect dst; // по этому Rect выводим изображение
    /**
     * Per-axis ratio from image pixels to the reference size, fixed when the first bitmap is
     * stored; with a reference width of 1080, a 540-pixel image and scaleFactor 1 it is 2, so the
     * image is drawn 1080 wide.
     */
    private WH addSize = new WH(); // масштаб по отношению к экрану

    public ImageViewer(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, new MyGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, scaleListener);

        scroller = new Scroller(context);

        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(true);

        paint.setFilterBitmap(true);
        paint.setDither(false);
        setClickable(true);

    }
    /**
     * Width of the image on screen at the current zoom, returning 1 without an image so the scroll
     * range is never zero; wImage 540, addSize.w 2 and scaleFactor 1.5 give 1620.
     */
    private int getScaledWidth()
    {
        if(image == null)
            return 1;
        return (int)(wImage*scaleFactor*addSize.w);
    }
    private int getScaledHeight()
    {
        if(image == null)
            return 1;
        return (int)(hImage*scaleFactor*addSize.h);
    }
    public float getScaleFactor()
    {
        return scaleFactor;
    }
    public void setScaleFactor(float scaleFactor)
    {
        this.scaleFactor = scaleFactor;
        // As after a zoom step: the image is drawn at the new scale.
        createRect();
        invalidate();
    }
    public void setCenter() // центрировать
    {
        if(image != null)
            if(!scroller.isFinished())
                scroller.abortAnimation();
        // A negative scroll moves the content right and down, so this shifts the image by half the
        // free space, using its size at zoom 1; a 1080-wide image in a 1080-wide view gives 0. The
        // abort afterwards ends any fling or snap-back so computeScroll stops moving the view.
        scrollTo(-(int)(getWidth()*.5f - wImage*addSize.w*.5f),
                -(int)(getHeight()*.5f - hImage*addSize.h*.5f));
        scroller.abortAnimation();
    }
    @Override
    public void onDraw(Canvas canvas) // вывод изображения
    {
        if(image != null)
            canvas.drawBitmap(image, null, dst, paint);
    }
    @Override
    protected int computeHorizontalScrollRange() // границы скролинга
    {
        // Scroll ranges follow the zoomed size, so the scroll bars reflect the current zoom.
        return getScaledWidth();
    }
    @Override
    protected int computeVerticalScrollRange() // границы скролинга
    {
        return getScaledHeight();
    }
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Without an image every event is consumed and ignored.
        if(image == null)
            return true;
        // The scale detector sees every event, including those the gesture detector then consumes.
        scaleGestureDetector.onTouchEvent(event);
        // Events consumed by onScroll or onFling end here, so the snap-back below runs only for a
        // release the gesture detector did not handle, for example when onFling returns false.
        if(gestureDetector.onTouchEvent(event))
            return true;
        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Touching down stops a running fling or snap-back, so the finger takes over at
                // the current position.
                if(!scroller.isFinished())
                    scroller.abortAnimation();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                invalidate();
                // A cancel can report several pointers; the snap-back runs only when a single
                // pointer is reported.
                if(event.getPointerCount() == 1)
                    scrollUse();
                break;
        }
        return super.onTouchEvent(event);
    }
    //#########################################################################
    private boolean scrollUse() // возвращять исходное положение
    {
        // Picks a target per axis: centred when the zoomed image is smaller than the view,
        // otherwise clamped to 0 through zoomed size minus view size. View 1080 and zoomed width
        // 800 give targetX -140; zoomed width 1620 with scrollX 700 gives 540.
        int targetX = getScrollX(), targetY = getScrollY();
        if(getScaledWidth() < getWidth())
            targetX = -(getWidth()-getScaledWidth())/2;
        else if(getScrollX() < 0)
            targetX = 0;
        else if(getScrollX() > getScaledWidth()-getWidth())
            targetX = getScaledWidth()-getWidth();
        if(getScaledHeight() < getHeight())
            targetY = -(getHeight()-getScaledHeight())/2;
        else if(getScrollY() < 0)
            targetY = 0;
        else if(getScrollY() > getScaledHeight()-getHeight())
            targetY = getScaledHeight()-getHeight();
        if(targetX != getScrollX() || targetY != getScrollY())
        {
            // Animates from the current position to the target, and computeScroll moves the view
            // along it; nothing starts when the view is already in place.
            scroller.startScroll(getScrollX(), getScrollY(),
                    targetX-getScrollX(), targetY-getScrollY());
            awakenScrollBars(scroller.getDuration());
            return true;
        }
        return false;
    }
    @Override
    public void computeScroll()
    {
        // The framework calls this while drawing; computeScrollOffset returns false once the fling
        // or snap-back is finished, which ends the redraw loop.
        if(scroller.computeScrollOffset())
        {
            int oldX = getScrollX();
            int oldY = getScrollY();

            scrollTo(scroller.getCurrX(), scroller.getCurrY());

            if(oldX != getScrollX() || oldY != getScrollY())
                onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);

            postInvalidate(); // request another round for computeScroll()
        }
    }
    //#########################################################################
    public void loadImage(Bitmap bitmap)
    {
        // Bitmaps arriving before setWHStandard are dropped, not stored.
        if(screenWH == null)
            return;
        boolean hadNoImage = image == null;
        image = bitmap;
        // Only the first stored bitmap sets the image size, the ratios and the centred position;
        // later bitmaps reuse them and are stretched into the same rectangle.
        if(hadNoImage && image != null)
        {
            wImage = image.getWidth();
            hImage = image.getHeight();
            addSize.w = screenWH.w*scaleFactor/wImage;
            addSize.h = screenWH.h*scaleFactor/hImage;
            createRect();
            setCenter();
        }
        
        invalidate();
    }
    //#########################################################################
    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // distanceX and distanceY are the previous minus the current finger position, so
            // scrolling by them moves the content with the finger; bounds apply only at the
            // release snap-back.
            scrollBy((int)distanceX, (int)distanceY);
            return true;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            int minX = 0,
                    maxX = getScaledWidth(),
                    minY = 0,
                    maxY = getScaledHeight();

            if(getScaledWidth() < getWidth())
            {
                minX = -(getWidth()-getScaledWidth())/2;
                maxX = minX + getScaledWidth();
            }
            if(getScaledHeight() < getHeight())
            {
                minY = -(getHeight()-getScaledHeight())/2;
                maxY = minY + getScaledHeight();
            }
            // When the zoomed image is narrower or shorter than the view, minX or minY is
            // negative, so no fling starts and the release falls through to the centring snap-back
            // in onTouchEvent.
            if(minX < 0 || minX > maxX || minY < 0 || minY > maxY)
                return false;
            // Velocities are negated because the scroll position moves opposite to the finger, and
            // the fling stays within 0 through zoomed size minus view size.
            scroller.fling(getScrollX(), getScrollY(),
                    (int)-velocityX, (int)-velocityY,
                    0, getScaledWidth()-getWidth(), 0, getScaledHeight()-getHeight());
            awakenScrollBars(scroller.getDuration());
            return true;
        }
    }
    //#########################################################################
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            try
            {
                // Each event may change the scale by at most 5%, changes within 1% are ignored,
                // and steps that would leave the range 1 to 10 are rejected, not clamped.
                // Returning true in those cases tells the detector the movement was handled, so it
                // is not accumulated into the next event.
                float factor = detector.getScaleFactor();
                // ограничение скорости увеличения
                if(factor < 0.95f)
                    factor = 0.95f;
                if(factor > 1.05f)
                    factor = 1.05f;
                // мертвая зона
                if(factor < 1.01 && factor > 0.99)
                    return true;
                float newScale = factor * scaleFactor;
                // ограничение
                if(newScale > 10 || newScale < 1)
                    return true;
                // изменение размера
                scaleFactor = newScale;
                // dst must be rebuilt after scaleFactor changes, or onDraw keeps the old size.
                createRect();
                // хитрое смещение
                int scrollToX = (int)((getScrollX()+detector.getFocusX())*factor -
                        detector.getFocusX());
                int scrollToY = (int)((getScrollY()+detector.getFocusY())*factor -
                        detector.getFocusY());
                // смещение
                scrollTo(scrollToX, scrollToY);
            }catch(Exception e){}
            return true;
        }
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            return true;
        }
        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {}
    }
    /**
     * Sets the reference size that the first bitmap is fitted to at zoom 1.
     */
    public void setWHStandard(float w, float h)
    {
        screenWH = new WH();
        screenWH.w = w;
        screenWH.h = h;
        createRect();
    }
    private void createRect()
    {
        // The rect is anchored at the origin; panning comes from the view's scroll position, not
        // from moving dst.
        dst = new Rect(0, 0, getScaledWidth(), getScaledHeight());
    }
}
//#############################################################################
