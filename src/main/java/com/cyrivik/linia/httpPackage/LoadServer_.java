/*
 * Wraps LoadServer so that its loading work runs on a background executor while its progress and
 * result callbacks are delivered on the main thread. Construction and rebind both go through
 * init_, which fills the shared global model and, only when the context is a Main, the main
 * reference. doInBackground hands the server list to an executor task; the base class's onProgress
 * and onPost calls are reposted through a main-looper Handler before the base code runs.
 */
package com.cyrivik.linia.httpPackage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyrivik.linia.multiView.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel_;
import com.cyrivik.linia.multiView.Main;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.ArrayList;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;

public final class LoadServer_ extends LoadServer {
    private Context context_;

    private LoadServer_(Context context) {
        context_ = context;
        init_();
    }

    public static LoadServer_ getInstance_(Context context) {
        return new LoadServer_(context);
    }

    /**
     * Called from both the constructor and rebind, so it must be rerun whenever the context
     * changes.
     */
    private void init_() {
        gm = GlobalModel_.getInstance_(context_);
        // For any other context type, main is left unchanged and only a warning is logged.
        if (context_ instanceof Main) {
            this.main = ((Main) context_);
        } else {
            Log.w("LoadServer_", new StringBuilder().append("Due to Context class ").append(
                context_.getClass().getSimpleName()).append(", the @RootContext Main won't be populated").toString());
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Bound to the main looper, so every posted runnable runs on the UI thread whichever thread
     * posts it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onPost(final Map<String, ArrayList<CameraModel>> result) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                // The base method runs later, on the UI thread, not inside the caller's stack.
                LoadServer_.super.onPost(result);
            }
        }
        );
    }

    @Override
    public void onProgress(final StatusLoad statusLoad) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                LoadServer_.super.onProgress(statusLoad);
            }
        }
        );
    }

    @Override
    public void doInBackground(final ArrayList<Server> servers) {
        // Returns at once; the list is passed by reference, so callers should not change it while
        // the task runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LoadServer_.super.doInBackground(servers);
                } catch (Throwable e) {
                    // Any error, including an Error, is forwarded to the default handler rather
                    // than silently lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
