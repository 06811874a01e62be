/*
 * Makes the Put background annotations work by wrapping each send in a BackgroundExecutor task.
 * The task has an empty id and serial "queue" for sendQueue, and id "cancellable_task" with no
 * serial for sendParallel.
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;

import com.cyrivik.linia.settingsServerPackage.Server;

import org.androidannotations.api.BackgroundExecutor;

public final class Put_
        extends Put
{

    private Context context_;

    private Put_(Context context) {
        context_ = context;
        init_();
    }

    public static Put_ getInstance_(Context context) {
        return new Put_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void sendQueue(final Server server, final String url, final String xml) {
        // Tasks sharing the serial "queue" run strictly one after another in submission order.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "queue") {
            @Override
            public void execute() {
                try {
                    Put_.super.sendQueue(server, url, xml);
                } catch (Throwable e) {
                    // sendNow catches every Exception, so only Errors reach the default uncaught
                    // handler here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });

    }

    @Override
    public void sendParallel(final Server server, final String url, final String xml) {
        // No serial, so these tasks run in parallel, and cleanQueue can find them by their id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancellable_task", 0L, "") {
            @Override
            public void execute() {
                try {
                    Put_.super.sendParallel(server, url, xml);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
