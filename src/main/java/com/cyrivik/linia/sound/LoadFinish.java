/*
 * Called by a sound player after playback fails and the player has stopped.
 */
package com.cyrivik.linia.sound;

public interface LoadFinish {
    void stop();
}
