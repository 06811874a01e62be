package com.cyrivik.linia.core;

/**
 * addAllListener runs on registration and removeAllListener on the owner's pause.
 */
public interface IListenerLifeCycle {

    /**
     * Add all listener
     * */
    void addAllListener();

    /**
     * Remove all listener
     * */
    void removeAllListener();
}
