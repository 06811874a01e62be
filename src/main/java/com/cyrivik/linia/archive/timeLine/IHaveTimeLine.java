/*
 * Callbacks a host context gives Droper: pause and resume rendering, a release notice, and the new
 * timeline height.
 */
package com.cyrivik.linia.archive.timeLine;

public interface IHaveTimeLine {
    void startRend();

    void pauseRend();

    void timeLineUp();

    void setHeight(float moveEvent);
}
