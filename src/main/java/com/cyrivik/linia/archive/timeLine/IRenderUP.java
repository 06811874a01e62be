/*
 * Single callback for a view that rebuilds and redraws its timeline content.
 */
package com.cyrivik.linia.archive.timeLine;

public interface IRenderUP {
    void render();
}
