/*
 * Gives SendObject its threading. load is queued on BackgroundExecutor under the id
 * cancellable_task, and errorLoad and endLoad are posted to the UI thread with no delay before the
 * superclass code runs. init_ supplies a LogicSendMsgPack_ built from the stored context, and
 * rebind swaps the context and builds a new one.
 */
package com.cyrivik.linia.archive;

import android.content.Context;

import com.cyrivik.linia.settingsServerPackage.Server;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SendObject_
        extends SendObject {


    private Context context_;

    private SendObject_(Context context) {
        context_ = context;
        init_();
    }

    public static SendObject_ getInstance_(Context context) {
        return new SendObject_(context);
    }

    @Override
    void errorLoad(final Object requestId) {
        // The arguments are final so the posted Runnable can capture them.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SendObject_.super.errorLoad(requestId);
            }
        }, 0L);
    }

    @Override
    void endLoad(final Object response, final Object requestId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SendObject_.super.endLoad(response, requestId);
            }
        }, 0L);
    }

    private void init_() {
        logicSendMsgPack = LogicSendMsgPack_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void load(final Server server, final Object data, final Object requestId, final ITryLoad loaderObj) {
        BackgroundExecutor.execute(
                new BackgroundExecutor.Task("cancellable_task", 0L, "") {
                    @Override
                    public void execute() {
                        try {
                            SendObject_.super.load(server, data, requestId, loaderObj);
                        } catch (Throwable e) {
                            // The superclass catches Exception itself, so only other throwables,
                            // such as Errors, reach the default uncaught exception handler here.
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                    }
                });
    }

}
