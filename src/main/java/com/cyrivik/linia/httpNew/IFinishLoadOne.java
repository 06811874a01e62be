package com.cyrivik.linia.httpNew;

/**
 * Called on the main thread after each element of a batch.
 */
public interface IFinishLoadOne<E> {
    void oneEnd(E element);
}
