/*
 * Places SoundArchive's work on threads. writeData runs through BackgroundExecutor and nextLoad is
 * posted to the UI thread, and each then calls the superclass method. init_ fills sendObject, gm
 * and context from the stored context, and rebind swaps that context and rebuilds them.
 */
package com.cyrivik.linia.archive;

import android.content.Context;

import com.cyrivik.linia.multiView.GlobalModel_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SoundArchive_
        extends SoundArchive {
    private Context context_;

    private SoundArchive_(Context context) {
        context_ = context;
        init_();
    }

    public static SoundArchive_ getInstance_(Context context) {
        return new SoundArchive_(context);
    }

    @Override
    void writeData() {
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("", 0L, "") {
                    @Override
                    public void execute() {
                        try {
                            SoundArchive_.super.writeData();
                        } catch (Throwable e) {
                            // Throwables escaping writeData go to the default uncaught exception
                            // handler; writeData itself catches Exception and calls stop.
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    void nextLoad() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SoundArchive_.super.nextLoad();
            }
        }, 0L);
    }

    private void init_() {
        sendObject = SendObject_.getInstance_(context_);
        gm = GlobalModel_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
