/*
 * On-screen joystick that draws a base bitmap with a pad bitmap following the finger, clamps the
 * pad inside the base and snaps it back to the centre when the finger lifts. On every touch event
 * it passes the centre, a speed scale and the clamped position to its logic object, which runs the
 * timed command loop.
 */
package com.cyrivik.linia.joystickPT;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyrivik.linia.R;

public class JoystickPT extends View {

    protected Bitmap base, pad;
    protected PTLogic logic;

    /**
     * Pixel coordinates in the view; the centre comes from the base bitmap's size in onLayout, not
     * from the view's size.
     */
    protected float xCenter, yCenter, touchX = 0, touchY = 0;

    public JoystickPT(Context context) {
        super(context);
        initJoystickView(context);
    }

    public JoystickPT(Context context, AttributeSet attrs) {
        super(context, attrs);
        initJoystickView(context);
    }

    public JoystickPT(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initJoystickView(context);
    }

    protected void initJoystickView(Context context){
        base = BitmapFactory.decodeResource(getResources(), R.drawable.base);
        pad = BitmapFactory.decodeResource(getResources(), R.drawable.pad);
        logic = new PTLogic(context);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A base 200 px wide gives a centre of 100, and the pad starts there.
        touchX = xCenter = base.getWidth()/2;
        touchY = yCenter = base.getHeight()/2;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {

        canvas.drawBitmap(base, (xCenter - base.getWidth()/2), (yCenter - base.getHeight()/2), null);

        float xPad = touchX - pad.getWidth()/2;
        float yPad = touchY - pad.getHeight()/2;
        canvas.drawBitmap(pad, xPad, yPad,null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        touchX = event.getX();
        touchY = event.getY();
        int action = event.getAction();

        // Lifting or cancelling returns the pad to the centre, so the logic sees zero offsets and
        // can stop its loop.
        if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
            touchX = xCenter;
            touchY = yCenter;
        }

        // Both axes are clamped with the bitmap widths.
        touchX = limitCenter(touchX);
        touchY = limitCenter(touchY);
        invalidate();

        // The centre and scale are passed again on every event, before the position, because
        // ptzNow reads them on its next tick.
        if (logic != null){
            logic.setStartPosition(xCenter, yCenter);
            logic.setSpeedK(getSpeedK());
            logic.sendCommand(touchX, touchY);
        }


        return true;
    }

    /**
     * Largest offset the pad can reach: with a 200 px base and a 60 px pad this is 100 - 30 = 70,
     * and limitCenter caps positions at 30..170, so a full push gives a speed of 70/70 = 1.0 when
     * the speed setting is 0.
     */
    protected float getSpeedK(){
        return xCenter - pad.getWidth()/2;
    }

    protected float limitCenter(float value){
        float max = base.getWidth() - pad.getWidth()/2;
        float min = pad.getWidth()/2;
        if (value>max)
            return max;
        else if (value<min)
            return min;
        else return value;
    }

    public IListenerGesturesPT getLogicPT(){
        return this.logic;
    }
}
