/*
 * Keeps a list of listeners and calls each one, in the order added, on dispatch.
 */
package com.cyrivik.utils;

import java.util.ArrayList;
import java.util.List;

public class ListnerChangeArr {
    private List<OnListenerChange> listenerChange = new ArrayList<>();
    public void addListener(OnListenerChange listenerChange) {
        this.listenerChange.add(listenerChange);
    }

    public void removeListener(OnListenerChange listenerChange) {
        // Removes only the first matching registration if a listener was added twice.
        this.listenerChange.remove(listenerChange);
    }

    public void removeAllListner() {
        listenerChange.clear();
    }

    protected void dispatch() {
        // A listener that adds or removes listeners during dispatch will cause a
        // ConcurrentModificationException.
        for (OnListenerChange c:listenerChange)
            c.change();
    }
    public interface OnListenerChange {
        void change();
    }
}
