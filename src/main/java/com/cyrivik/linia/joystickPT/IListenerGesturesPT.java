/*
 * Contract for turning touch events into pan/tilt commands for a camera model.
 */
package com.cyrivik.linia.joystickPT;

import android.view.MotionEvent;

import com.cyrivik.linia.modelAndParser.CameraModel;

public interface IListenerGesturesPT {

    public boolean ptNow(MotionEvent event);

    void setModel(CameraModel model);
}
