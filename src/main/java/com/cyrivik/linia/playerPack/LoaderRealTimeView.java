/*
 * Polls live camera images in rounds: each round hands the camera list to parallelLoad and starts
 * an fps timer, and the next round begins only after the load has completed and the timer has
 * expired. loadImageEnd checks three gates before going on: flStop, flTimer and
 * parallelLoad.isLoad(). setFlStop(false) starts the loop, and setFlStop(true) cancels the load in
 * flight.
 */
package com.cyrivik.linia.playerPack;

import android.os.Handler;

import com.cyrivik.linia.httpNew.IFinishLoad;
import com.cyrivik.linia.httpNew.ILoaderParallel;
import com.cyrivik.linia.httpNew.LoaderImageNew;
import com.cyrivik.linia.httpNew.ParallelLoad;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.utils.dump.Var;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class LoaderRealTimeView implements IFinishLoad, ILoadImage {
    @Bean(LoaderImageNew.class)
    ILoaderParallel<CameraModel> loader;
    @Bean
    GlobalModel gm;

    @Bean
    ParallelLoad<CameraModel> parallelLoad;

    //  --  service
    private IOnUpdateView onUpdateView;
    private List<CameraModel> currentCameras;
    private boolean flStop = true;
    private boolean flUpdate = false;
    private boolean flTimer = false;


    public LoaderRealTimeView() {
    }

    private void loadImageEnd() {
        if (flStop || parallelLoad.isLoad() || flTimer) return;
        // flUpdate is set only once a round has started, so the first pass and empty-list polls
        // skip the redraw.
        if (flUpdate) onUpdateView.update();
        if (currentCameras == null || currentCameras.size() == 0) {
            flUpdate = false;
            // With no cameras, polls again every 300 ms; new Handler() posts to the calling
            // thread's Looper.
            new Handler().postDelayed(this::loadImageEnd, 300);
            return;
        }

        flUpdate = true;
        startLoad();

        parallelLoad.load(loader, currentCameras, this);
    }

    private void startLoad() {
        // Indexed by the fps setting, which must be 0 to 3; index 3 sets no timer, so rounds run
        // back to back.
        int[] times = {1000, 125, 85, 0};    // ( 1, 8, 12 fps)
        flTimer = true;
        if (times[gm.getModelSettingApp().fps] == 0) {
            Var.dump("no time");
            flTimer = false;
            return;
        }
        // The timer's end and loadCompleted both call loadImageEnd, and whichever call finds no
        // gate still set starts the next round.
        new Handler().postDelayed(() -> {
            flTimer = false;
            loadImageEnd();

        }, times[gm.getModelSettingApp().fps]);

    }

    @Override
    public void setFlStop(boolean value) {
        flStop = value;
        // Stopping cancels the load in flight; a pending timer still fires, but its loadImageEnd
        // returns at the flStop check.
        if (!flStop) loadImageEnd();
        else parallelLoad.cancel();
    }

    @Override
    public void loadCompleted() {
        loadImageEnd();
    }

    public void setCurrentCameras(List<CameraModel> currentCameras) {
        this.currentCameras = currentCameras;
    }

    @Override
    public void setOnUpdateView(IOnUpdateView onUpdateView) {
        this.onUpdateView = onUpdateView;
    }
}
