/*
 * Wraps BroadcastUDP so that calls run on the threads its logic needs. Received messages and
 * finishLocal run on the UI thread. sendNow runs on a background executor. Each call is wrapped in
 * a Runnable or Task and queued with no delay, so each wrapper returns before the parent method
 * runs. The Context is kept so that rebind can swap it.
 */
package com.cyrivik.network;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class BroadcastUDP_
        extends BroadcastUDP {

    private Context context_;

    private BroadcastUDP_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance; no instance is cached or shared.
     */
    public static BroadcastUDP_ getInstance_(Context context) {
        return new BroadcastUDP_(context);
    }

    /**
     * Replaces the held Context, for example after the old one is gone, and reruns init_.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Moves delivery of a received message and its sender IP onto the UI thread, so the parent
     * onReceive can touch views.
     */
    void onReceive(final String msg, final String ip) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BroadcastUDP_.super.onReceive(msg, ip);
            }
        }, 0L);
    }

    protected void finishLocal() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BroadcastUDP_.super.finishLocal();
            }
        }, 0);
    }

    /**
     * Runs the parent send off the calling thread, so a blocking network send does not stall the
     * UI.
     */
    public void sendNow(final String text) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute() {
                try {
                    BroadcastUDP_.super.sendNow(text);
                } catch (Throwable e) {
                    {
                        // Passes any failure to the thread's default uncaught handler, so errors
                        // inside the executor are not silently swallowed.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                    }
                }
            }

        });
    }

    private void init_() {
    }

}
