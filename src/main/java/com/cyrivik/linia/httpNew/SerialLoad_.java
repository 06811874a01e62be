/*
 * Makes the background annotation on SerialLoad.load work by submitting each call as a
 * BackgroundExecutor task with id "id" and serial "serial1".
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

public final class SerialLoad_<E>
        extends SerialLoad<E>
{

    private Context context_;

    private SerialLoad_(Context context) {
        context_ = context;
        init_();
    }

    public static <E> SerialLoad_<E> getInstance_(Context context) {
        return new SerialLoad_<E>(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

    @Override
    public void load(final IFinishLoad finishLoad, final ILoaderParallel<E> iLoader, final List<E> list) {
        // Starts are serialized only while subscribing. ParallelLoad still spreads each element's
        // loading across io threads, and a start made while a run is pending is dropped.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("id", 0L, "serial1") {
            @Override
            public void execute() {
                try {
                    SerialLoad_.super.load(finishLoad, iLoader, list);
                } catch (Throwable e) {
                    // Anything thrown by the start goes to the default uncaught handler, not to
                    // the caller.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });

    }

}
