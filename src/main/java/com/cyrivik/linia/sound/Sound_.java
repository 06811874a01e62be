/*
 * Builds Sound instances by hand. Each getInstance_ creates a new object and fills the app name,
 * SoundArchive, GlobalModel and context from the given Context. play is reposted through
 * UiThreadExecutor so Sound.play runs on the main thread.
 */
package com.cyrivik.linia.sound;

import android.content.Context;

import com.cyrivik.linia.R;
import com.cyrivik.linia.archive.SoundArchive_;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel_;

import org.androidannotations.api.UiThreadExecutor;

public final class Sound_ extends Sound {

    private Context context_;

    private Sound_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * A new instance per call, so modelPlayNow is not shared between callers.
     */
    public static Sound_ getInstance_(Context context) {
        return new Sound_(context);
    }

    private void init_() {
        appName = context_.getResources().getString(R.string.app_name);
        soundArchive = SoundArchive_.getInstance_(context_);
        gm = GlobalModel_.getInstance_(context_);
        this.context = context_;
    }

    /**
     * Replaces all dependencies, including gm and soundArchive, from the new Context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void play(final CameraModel model) {
        // Queued with an empty id and no delay.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                Sound_.super.play(model);
            }
        }, 0L);
    }
}
