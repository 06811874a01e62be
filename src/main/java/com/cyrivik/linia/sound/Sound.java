/*
 * Single entry point for camera sound. In archive mode it delegates to SoundArchive, and otherwise
 * it starts and stops the SoundStreaming service with intents. The mode is read from gm on every
 * call. The last played model is kept so the stopIfPlay variants can tell whether the current
 * sound belongs to a given camera or server.
 */
package com.cyrivik.linia.sound;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.cyrivik.linia.R;
import com.cyrivik.linia.archive.SoundArchive;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.settingsServerPackage.Server;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;

@EBean
public class Sound {

    /**
     * Action of the local broadcast that SoundStreaming sends when its run state changes.
     */
    public static String CHANGE_SOUND = "changeSound";

    @RootContext
    Context context;

    @StringRes(R.string.app_name)
    String appName;

    @Bean
    SoundArchive soundArchive;

    @Bean
    GlobalModel gm;

    private boolean isArchiveMode() {
        return gm.modelArchive.isArchiveMode();
    }

    private CameraModel modelPlayNow;

    private Intent intent;

    public boolean isPlay() {
        return isArchiveMode() ? soundArchive.isRun() : SoundStreaming.run;
    }

    @UiThread
    public void play(CameraModel model) {
        modelPlayNow = model;
        if (isArchiveMode()) {
            soundArchive.play(model);
        } else {
            // The extra keys and the PLAY event must match what SoundStreaming reads in
            // onStartCommand and init.
            intent =
                    new Intent(context, SoundStreaming_.class);
            intent.putExtra("event", SoundStreaming.PLAY);
            intent.putExtra("uri", model.microphone.uriAudio);
            // The cast picks the Parcelable overload, since Server is also Serializable.
            intent.putExtra("server", (Parcelable) model.server);
            intent.putExtra("name", model.name);

            context.startService(intent);
        }
    }

    public void stopIfPlay(CameraModel model) {
        // Matches by camera uri and by server address and port, so an equal camera held in another
        // object also stops.
        if (isPlay() && modelPlayNow.uri.equals(model.uri) &&
                modelPlayNow.server.getUrlPort().equals(model.server.getUrlPort())) {
            stopNow();
        }
    }

    public void stopIfPlay(Server server) {
        // Identity check: only the same Server instance matches.
        if (isPlay() && modelPlayNow.server == server) {
            stopNow();
        }
    }

    public void stopIfPlay() {
        if (isPlay()) {
            stopNow();
        }
    }

    private void stopNow() {
        if (isArchiveMode()) {
            soundArchive.stop();
        } else {
            intent =
                    new Intent(context, SoundStreaming_.class);
            // Stopping the service runs its onDestroy, which stops playback and releases its
            // locks.
            context.stopService(intent);
        }
    }
}
