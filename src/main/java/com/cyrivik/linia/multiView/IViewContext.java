/*
 * Callback contract giving the current cameras and scroll position, plus changeView, timeLineUp
 * and errorMemory notifications.
 */
package com.cyrivik.linia.multiView;

import java.util.ArrayList;

public interface IViewContext {
    public ArrayList<CameraModel> getCurrentCameras();

    void changeView();

    int[] getPositionScroll();

    void timeLineUp();

    void errorMemory();
}
