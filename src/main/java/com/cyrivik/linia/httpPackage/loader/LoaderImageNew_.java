/*
 * Subclass of LoaderImageNew that fills its global model and context and moves its work between
 * threads. init_ sets gm and context and then calls initAfterInject, which needs context to cast
 * it to IViewContext. Each loadImage call becomes a task on the background executor, so load's
 * loop returns at once with the images fetched in parallel. endLoad is posted to a main-looper
 * Handler, so the pending count and the camera models are only changed on the UI thread.
 */
package com.cyrivik.linia.httpPackage.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyrivik.linia.multiView.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel_;

import org.androidannotations.api.BackgroundExecutor;

public final class LoaderImageNew_ extends LoaderImageNew {
    private Context context_;

    private LoaderImageNew_(Context context) {
        context_ = context;
        init_();
    }

    public static LoaderImageNew_ getInstance_(Context context) {
        return new LoaderImageNew_(context);
    }

    /**
     * The order matters: context must be set before initAfterInject reads it.
     */
    private void init_() {
        gm = GlobalModel_.getInstance_(context_);
        context = context_;
        initAfterInject();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void endLoad(final DataClass data) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                LoaderImageNew_.super.endLoad(data);
            }
        }
        );
    }

    @Override
    public void loadImage(final CameraModel modelCamera) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LoaderImageNew_.super.loadImage(modelCamera);
                } catch (Throwable e) {
                    // Errors thrown on the worker thread go to the default uncaught handler, so
                    // endLoad is not called for that camera.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
