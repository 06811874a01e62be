/*
 * Subclass of SaveImage that supplies its context and moves work between threads. saveImage queues
 * the parent's save on BackgroundExecutor, and onPostExecute posts the parent's toast logic to the
 * UI thread, so the parent's background calls end up there. Each getInstance_ call builds a new
 * instance bound to the given context.
 */
package com.cyrivik.linia.one;

import android.content.Context;
import android.graphics.Bitmap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SaveImage_
    extends SaveImage
{

    private Context context_;

    private SaveImage_(Context context) {
        context_ = context;
        init_();
    }

    public static SaveImage_ getInstance_(Context context) {
        return new SaveImage_(context);
    }

    private void init_() {
        // cont is the field the parent reads for the files directory, the model lookup and toasts;
        // rebind swaps it for a new context.
        cont = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void onPostExecute(final Boolean error, final String errorMessage) {
        // A zero delay queues the toast on the main thread right away; the calling background
        // thread does not wait for it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SaveImage_.super.onPostExecute(error, errorMessage);
            }
        }, 0L);
    }

    @Override
    public void saveImage(final Bitmap bitmap) {

        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SaveImage_.super.saveImage(bitmap);
                } catch (Throwable e) {
                    // Anything the parent does not catch is handed to the default
                    // uncaught-exception handler instead of being lost on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
