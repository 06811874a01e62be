/*
 * Keeps one of two image sources running, the live loader or the archive player. changeModel stops
 * the live loader in archive mode and stops the archive player otherwise, while stopLoad stops
 * both. Local broadcasts drive it: archive-mode and play/pause changes rerun changeModel, sound
 * changes set the archive player's passive mode, and a user time change flags the archive player's
 * cache for clearing. The camera list and the update callback go straight to both loaders.
 * addAllListener has to run before startLoad, because changeModel reads modelArchive, which is
 * assigned there.
 */
package com.cyrivik.linia.playerPack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.cyrivik.linia.archive.ModelArchive;
import com.cyrivik.linia.core.IListenerLifeCycle;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.sound.Sound;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class LoaderController implements IListenerLifeCycle {
    @Bean
    LoaderRealTimeView loaderRealTimeView;
    @Bean
    PlayerArchive playerArchive;
    @Bean
    GlobalModel gm;
    private LocalBroadcastManager broadcastManager;
    /**
     * Keeps repeated startLoad calls from re-running changeModel until stopLoad resets it.
     */
    private Boolean isStart = false;
    private ModelArchive modelArchive;
    //  --  Слушатели
    private BroadcastReceiver handlerChangeArchiveMode = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            changeModel();
        }
    };
    private BroadcastReceiver handlerChangeSound = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            changeSound();
        }
    };
    private BroadcastReceiver updateDateHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignored in live mode, so a time change there leaves the archive player's cache
            // untouched.
            if (gm.modelArchive.isArchiveMode()) playerArchive.changeDate();
        }
    };


    public void setOnUpdateView(IOnUpdateView onUpdateView) {
        loaderRealTimeView.setOnUpdateView(onUpdateView);
        playerArchive.setOnUpdateView(onUpdateView);
    }

    /**
     * Stops both loaders whatever the mode. Clearing isStart lets the next startLoad restart them.
     */
    public void stopLoad() {
        isStart = false;
        loaderRealTimeView.setFlStop(true);
        playerArchive.setFlStop(true);
    }

    public void startLoad() {
        if (isStart) return;
        isStart = true;
        changeModel();
    }

    public void changeSound() {
        // Passive mode follows sound playback and keeps the archive player from moving the cursor
        // itself; live mode ignores sound changes.
        if (gm.modelArchive.isArchiveMode()) playerArchive.setPassiveLoadMode(gm.getSound().isPlay());
    }

    private void changeModel() {
        // Example: in archive mode the live loader gets true and stops, while playerArchive gets
        // false, which empties its cache and starts a round.
        loaderRealTimeView.setFlStop(modelArchive.isArchiveMode());
        playerArchive.setFlStop(!modelArchive.isArchiveMode());
    }


    /**
     * Both loaders keep this same list reference, and playerArchive tries to start a round at
     * once.
     */
    public void setModelForLoadImage(List<CameraModel> currentCameras) {
        playerArchive.setCurrentCameras(currentCameras);
        loaderRealTimeView.setCurrentCameras(currentCameras);
    }

    @Override
    public void addAllListener() {
        modelArchive = gm.modelArchive;

        broadcastManager = LocalBroadcastManager.getInstance(gm.getContext());

        broadcastManager.registerReceiver(updateDateHandler,
                new IntentFilter("changeTimeUser"));

        broadcastManager.registerReceiver(handlerChangeArchiveMode,
                new IntentFilter(ModelArchive.CHANGE_ARCHIVE_MODE));

        broadcastManager.registerReceiver(handlerChangeArchiveMode,
                new IntentFilter(ModelArchive.CHANGE_PLAY_PAUSE));

        broadcastManager.registerReceiver(handlerChangeSound,
                new IntentFilter(Sound.CHANGE_SOUND));
    }

    @Override
    public void removeAllListener() {
        // Needs addAllListener first, since broadcastManager is only assigned there; one
        // unregister per receiver also drops the second filter of handlerChangeArchiveMode.
        broadcastManager.unregisterReceiver(handlerChangeArchiveMode);
        broadcastManager.unregisterReceiver(updateDateHandler);
        broadcastManager.unregisterReceiver(handlerChangeSound);
    }

}
