/*
 * Callback that the loaders run to redraw camera images after a round of frames.
 */
package com.cyrivik.linia.playerPack;

public interface IOnUpdateView {
    void update();
}
