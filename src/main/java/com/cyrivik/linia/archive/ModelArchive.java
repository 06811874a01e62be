/*
 * Holds archive playback settings: play mode, frame step and its speed index, the only-center flag
 * and whether archive mode is on. Mode and archive-mode changes are announced by local broadcasts,
 * and receivers such as SoundArchive read the new values back through the getters.
 */
package com.cyrivik.linia.archive;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class ModelArchive implements Cloneable {

    public static String CHANGE_PLAY_PAUSE = "changePlayPause";
    public static String CHANGE_STEP = "changeStep";
    public static String CHANGE_ARCHIVE_MODE = "changeArchiveMode";
    private int _mode = 1;
    private int _step = 80;
    private boolean _onlyCenter = true;
    /**
     * Steps picked by speed index 0 to 6; the defaults pair index 3 with step 80, and an index
     * outside that range throws.
     */
    private int[] argStep = new int[]{10, 20, 40, 80, 160, 320, 640};
    private int speed = 3;
    private boolean archiveMode = false;
    private Context context;

    public ModelArchive(Context c) {
        context = c.getApplicationContext();
    }

    public int getSpeed() {
        return speed;
    }

    public int getStep() {
        return _step;
    }

    public void setStep(int value) {
        _step = argStep[value];
        speed = value;
    }

    public int getMode() {
        return _mode;
    }

    public void setMode(int value) {
        // Broadcasts only on a real change; SoundArchive reads 0 as stop, 1 as pause and 2 as
        // play.
        if (_mode != value) {
            _mode = value;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ModelArchive.CHANGE_PLAY_PAUSE));

        }
    }

    public boolean getOnlyCenter() {
        return _onlyCenter;
    }

    public void setOnlyCenter(Boolean value) {
        _onlyCenter = value;

    }

    public boolean isArchiveMode() {
        return archiveMode;
    }

    public void setArchiveMode(boolean archiveMode) {
        this.archiveMode = archiveMode;
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CHANGE_ARCHIVE_MODE));
    }

}
