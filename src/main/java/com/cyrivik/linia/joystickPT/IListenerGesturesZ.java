/*
 * Contract for sending a zoom step chosen from a pinch scale.
 */
package com.cyrivik.linia.joystickPT;

public interface IListenerGesturesZ {

    public void zoomOptical(float scale);
}
