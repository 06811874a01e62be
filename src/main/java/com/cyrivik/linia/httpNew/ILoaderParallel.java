package com.cyrivik.linia.httpNew;

/**
 * Work on one element of a ParallelLoad batch; load runs on a background thread and catchError on
 * the main thread.
 */
public interface ILoaderParallel<E> {
    void load(E e) throws Throwable;

    void catchError(E e, Throwable error);
}
