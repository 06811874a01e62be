package com.cyrivik.linia.joystickPT;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.cyrivik.linia.R;

/**
 * Vertical zoom slider built on the joystick: only the y position follows the finger, the limits
 * use heights with a 20 px margin, and the logic is a ZLogic.
 */
public class JoystickZ extends JoystickPT {
    public JoystickZ(Context context) {
        super(context);
    }

    public JoystickZ(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JoystickZ(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initJoystickView(Context context) {
        base = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_base);
        pad = BitmapFactory.decodeResource(getResources(), R.drawable.zoom_pad);
        logic = new ZLogic(context);
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {

        canvas.drawBitmap(base, (xCenter - base.getWidth()/2), (yCenter - base.getHeight()/2), null);

        float  yPad = touchY - pad.getHeight()/2;
        // The pad's x is fixed at the base's left edge, whatever the finger's x.
        canvas.drawBitmap(pad, (xCenter - base.getWidth()/2), yPad,null);
    }

    @Override
    protected float limitCenter(float value) {
        // With a 300 px base and a 40 px pad, positions are kept in 40..260 around a centre of
        // 150.
        float max = base.getHeight() - pad.getHeight()/2 - 20;
        float min = pad.getHeight()/2 + 20;
        if (value>max)
            return max;
        else if (value<min)
            return min;
        else return value;
    }

    @Override
    protected float getSpeedK() {
        // For the same 300 px base and 40 px pad this gives 150 - 20 - 20 = 110, the full travel
        // from the centre to either limit.
        return  yCenter - pad.getHeight()/2 - 20;
    }

    @Override
    public IListenerGesturesPT getLogicPT() {
        return logic;
    }

    public IListenerGesturesZ getLogicZ() {
        // The cast succeeds because initJoystickView here assigns a ZLogic.
        return (IListenerGesturesZ) logic;
    }
}
