/*
 * Stop flag and view-refresh callback shared by the live and archive image loaders.
 */
package com.cyrivik.linia.playerPack;

public interface ILoadImage {
    void setFlStop(boolean value);

    void setOnUpdateView(IOnUpdateView onUpdateView);
}
