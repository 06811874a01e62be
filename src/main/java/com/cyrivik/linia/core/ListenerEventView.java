package com.cyrivik.linia.core;

import java.util.ArrayList;
import java.util.List;

public class ListenerEventView {

    private List<IListenerLifeCycle> removeList = new ArrayList<>();

    /**
     * Call this method when the owner's onPause is called.
     */
    public void remove() {
        for (IListenerLifeCycle iListenerLifeCycle : removeList) {
            iListenerLifeCycle.removeAllListener();
        }
    }

    /**
     * Adds implementing objects, addAllListener will be called automatically.
     */
    public void addObjectListenerLifeCycle(IListenerLifeCycle item) {
        // The item is stored before addAllListener runs. Items are never removed, so adding one
        // twice makes each pause call it twice.
        removeList.add(item);
        item.addAllListener();
    }
}
