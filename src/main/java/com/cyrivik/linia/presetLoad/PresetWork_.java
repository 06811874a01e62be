/*
 * Generated subclass of PresetWork that builds its image loader and sender beans from a context.
 * It also moves the annotated methods onto executors: loadNow runs as a background task and
 * endLoad is posted to the UI thread, each then calling the PresetWork body.
 */
package com.cyrivik.linia.presetLoad;

import android.content.Context;

import com.cyrivik.linia.httpNew.LoaderImage_;
import com.cyrivik.linia.httpNew.Put_;
import com.cyrivik.linia.modelAndParser.Preset;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class PresetWork_
    extends PresetWork
{

    private Context context_;

    private PresetWork_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance with its own bean instances; nothing is shared between
     * calls.
     */
    public static PresetWork_ getInstance_(Context context) {
        return new PresetWork_(context);
    }

    private void init_() {
        loaderImage = LoaderImage_.getInstance_(context_);
        put = Put_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    void endLoad() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {

                PresetWork_.super.endLoad();

            }

        }, 0L);
    }

    void loadNow(final Server server, final List<Preset> presetsList) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {

                try {
                    PresetWork_.super.loadNow(server, presetsList);
                } catch (Throwable e) {
                    // A throwable from the load goes to the default uncaught handler instead of
                    // being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }

        });
    }

}
