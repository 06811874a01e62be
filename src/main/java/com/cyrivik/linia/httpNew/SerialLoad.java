/*
 * Offers a variant of ParallelLoad whose start call is pushed onto a serial background queue.
 */
package com.cyrivik.linia.httpNew;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;

@EBean
public class SerialLoad<E> extends ParallelLoad<E> {

    @Background(id="id", serial="serial1")
    public void load(IFinishLoad finishLoad, ILoaderParallel<E> iLoader, List<E> list) {
        super.load(iLoader, list, finishLoad);
    }

}
