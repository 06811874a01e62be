package com.cyrivik.linia.httpNew;

/**
 * Called on the main thread when a whole batch has ended.
 */
public interface IFinishLoad {
    void loadCompleted();
}
