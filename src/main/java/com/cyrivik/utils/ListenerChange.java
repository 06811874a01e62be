/*
 * Holds one optional listener and calls it on dispatch.
 */
package com.cyrivik.utils;

public class ListenerChange {
    private OnListenerChange listenerChange;
    public void setOnListenerChange(OnListenerChange listenerChange) {
        this.listenerChange = listenerChange;
    }
    protected void dispatch() {
        // With no listener set, dispatch does nothing.
        if (listenerChange == null) return;
        listenerChange.change();
    }
    public interface OnListenerChange {
        void change();
    }
}
