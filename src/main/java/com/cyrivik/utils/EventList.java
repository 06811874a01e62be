/*
 * ArrayList that calls a single listener after add, indexed add, clear and both remove forms.
 */
package com.cyrivik.utils;

import java.util.ArrayList;
import java.util.List;

public class EventList<E> extends ArrayList<E> implements List<E> {
    private ListenerChange listenerChange = new ListenerChange();

    /**
     * Replaces any earlier listener rather than adding another.
     */
    public void addListener(ListenerChange.OnListenerChange listenerChange) {
        this.listenerChange.setOnListenerChange(listenerChange);
    }

    @Override
    public boolean add(E o) {
        boolean add = super.add(o);
        listenerChange.dispatch();
        return add;
    }

    @Override
    public void add(int index, E element) {
        super.add(index, element);
        listenerChange.dispatch();
    }

    @Override
    public void clear() {
        super.clear();
        listenerChange.dispatch();
    }

    @Override
    public E remove(int index) {
        E remove = super.remove(index);
        listenerChange.dispatch();
        return remove;
    }

    @Override
    public boolean remove(Object o) {
        // Notifies even when the object was not found and nothing was removed.
        boolean remove = super.remove(o);
        listenerChange.dispatch();
        return remove;
    }
}
