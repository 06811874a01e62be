/*
 * Runs a loader over every element of a list concurrently on Rx io threads, then delivers each
 * element's outcome on the main thread. Delivery goes to the loader's catchError, then to an
 * optional per-element callback, then to an optional all-done callback. countLoad tracks
 * outstanding results, and isLoad reports whether a run is still in progress.
 */
package com.cyrivik.linia.httpNew;

import java.util.List;

import org.androidannotations.annotations.EBean;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EBean
public class ParallelLoad<E> {
    private Subscription sub = null;
    /**
     * Counts results still to be delivered. It is decremented only on the main thread, and cancel
     * resets it to zero.
     */
    private volatile int countLoad = 0;
    IFinishLoad finishAll;
    IFinishLoadOne<E> finishOne;

    public void load(ILoaderParallel<E> mILoader, List<E> list, IFinishLoadOne<E> finishLoadOne) {
        load(mILoader, list, null, finishLoadOne);
    }

    public void load(ILoaderParallel<E> mILoader, List<E> list) {
        load(mILoader, list, null, null);
    }

    public void load(ILoaderParallel<E> mILoader, List<E> list, IFinishLoad finishAll) {
        load(mILoader, list, finishAll, null);
    }

    public void load(ILoaderParallel<E> mILoader, List<E> list, IFinishLoad finishAll, IFinishLoadOne<E> finishOne) {
        // A call made while results are still pending is dropped entirely, including its
        // callbacks.
        if (isLoad()) return;

        this.finishAll = finishAll;
        this.finishOne = finishOne;

        countLoad = list.size();
        boolean empty = list.isEmpty();
        if (sub != null) sub.unsubscribe();
        // Each element gets its own inner Observable subscribed on io, so loads run in parallel.
        // Results arrive in completion order, not list order.
        sub = Observable.from(list)
                .flatMap(e -> Observable
                        .just(e)
                        .map(e1 -> {
                            try {
                                mILoader.load(e1);
                            } catch (Throwable t) {
                                // Failures are wrapped instead of thrown, so one element's error
                                // does not end the stream for the others.
                                return new ErrorAndObject<>(t, e1);
                            }
                            return new ErrorAndObject<>(null, e1);
                        })
                        .subscribeOn(Schedulers.io()))
                .observeOn(AndroidSchedulers.mainThread())
                // an empty list emits nothing, so its finish comes with the completion
                .doOnCompleted(() -> { if (empty && finishAll != null) finishAll.loadCompleted(); })
                .subscribe(errorAndObject -> {
                    if (errorAndObject.error != null) mILoader.catchError(errorAndObject.element, errorAndObject.error);
                    countLoad--;
                    if (finishOne != null) finishOne.oneEnd(errorAndObject.element);
                    // Example: for 3 elements, countLoad goes 3, 2, 1, 0, and finishAll runs only
                    // after the third result.
                    if (!isLoad() && finishAll != null) finishAll.loadCompleted();
                });
    }

    public boolean isLoad() {
        return countLoad > 0;
    }

    /**
     * Zeroing the count first lets a new load start immediately. Results already cancelled are
     * never delivered, so finishAll does not fire.
     */
    public void cancel() {
        if (sub != null) {
            countLoad = 0;
            sub.unsubscribe();
        }
    }
}
