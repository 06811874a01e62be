/*
 * Turns touches on a plain view into camera pan/tilt and zoom commands. Every touch event goes
 * both to a pinch detector and to a PTLogic, which treats a one-finger swipe as a short pan or
 * tilt. A finished pinch passes its total scale to a ZLogic, which sends a fixed zoom step. Both
 * logics share the model given to setModel; they read it when they send, so it has to be set
 * before gestures produce commands.
 */
package com.cyrivik.linia.joystickPT;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.cyrivik.linia.modelAndParser.CameraModel;

public class GesturePtz extends View {

    private PTLogic ptLogic;
    private ZLogic zoomLogic;
    private MyScaleGestureListener scaleListener = new MyScaleGestureListener();
    private ScaleGestureDetector scaleGestureDetector;

    public GesturePtz(Context context, AttributeSet attrs) {
        super(context, attrs);
        ptLogic = new PTLogic(context);
        zoomLogic = new ZLogic(context);
        // An invert of -1 flips the sign of every pan, tilt and zoom direction these two logics
        // send.
        ptLogic.setInvert(-1);
        zoomLogic.setInvert(-1);
        scaleGestureDetector = new ScaleGestureDetector(context, scaleListener);
        setWillNotDraw(false);
    }

    public void setModel(CameraModel model){
        ptLogic.setModel(model);
        zoomLogic.setModel(model);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // The pinch detector sees each event first, so a pinch is tracked whatever ptNow does with
        // the same event.
        scaleGestureDetector.onTouchEvent(event);

        // The event is consumed on both branches, so the view keeps getting the rest of the
        // gesture.
        if(ptLogic.ptNow(event)){
            return true;
        }else
            return true;
    }


    /**
     * Builds one scale value per pinch, which is reset at the start and handed to the zoom logic
     * at the end.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        private float startFactor = 1;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factors multiply over the gesture: steps of 0.9 and then 0.8 give 0.72, a
            // pinch-in.
            startFactor = startFactor * detector.getScaleFactor();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            startFactor = 1;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Only the direction matters: zoomOptical sends one step inward for a value below 1
            // and outward otherwise.
            zoomLogic.zoomOptical(startFactor);
        }
    }



}
