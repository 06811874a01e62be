/*
 * Plays a camera's archived audio and keeps the shared cursor date in step with it. Each request
 * asks the server for 100 PCM frames starting just after the last frame heard. loadComplete stores
 * the reply in cache, a background writeData loop moves cache into currentData and streams it into
 * an AudioTrack, and a 40 ms timer maps the playback position to a frame timestamp written into
 * gm.cursorDate. The batches and countMerge are shared by the UI thread, the writer and the timer,
 * and are swapped under the instance lock. Receivers registered in play handle pause, resume, stop
 * and date jumps.
 */
package com.cyrivik.linia.archive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.support.v4.content.LocalBroadcastManager;

import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.sound.Sound;
import com.cyrivik.utils.dump.Var;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class SoundArchive implements ITryLoad {
    SoundFrames cache;
    /**
     * Batch being written or heard; null means the writer loop has stopped, and the next reply
     * restarts it.
     */
    private SoundFrames currentData;
    private SoundFrames oldCache;
    private CameraModel model;

    @RootContext
    Context context;
    @Bean
    GlobalModel gm;
    @Bean
    SendObject sendObject;

    public void play(CameraModel model) {
        statusChange(true);
        this.model = model;
        loadAndPlay();
        // Registered before setMode(2), so that broadcast reaches handlerChangePlay, where mode 2
        // without a pause does nothing.
        broadcastManager = LocalBroadcastManager.getInstance(gm.getContext());
        broadcastManager.registerReceiver(changeDate,
                new IntentFilter(DateSetOverride.CHANGE_TIME_USER)
        );
        broadcastManager.registerReceiver(
                handlerChangePlay,
                new IntentFilter(ModelArchive.CHANGE_PLAY_PAUSE)

        );
        gm.modelArchive.setMode(2);
    }

    private boolean run = false;

    private BroadcastReceiver handlerChangePlay = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mode 0 stops and unregisters; mode 1 drops audio and buffers but keeps the
            // receivers; mode 2 resumes only after a pause, from gm.cursorDate since currentData
            // was cleared.
            if (gm.modelArchive.getMode() == 0) {
                stop();
            }
            if (gm.modelArchive.getMode() == 1) {
                isPause = true;
                stopPlay();
            }
            if (gm.modelArchive.getMode() == 2) {
                if (isPause) {
                    isPause = false;
                    loadAndPlay();
                }
            }
        }
    };

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver changeDate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stopping first clears loading and the buffers, so the request below starts from the
            // copied date; the extra must be a serialized Calendar.
            stopPlay();
            Calendar date = (Calendar) intent.getSerializableExtra("date");
            DateWork.initDateInDate(gm.cursorDate, date);
            loadAndPlay();
        }
    };
    private boolean loading;

    private void unregister() {
        broadcastManager.unregisterReceiver(changeDate);
        broadcastManager.unregisterReceiver(handlerChangePlay);
    }


    private void loadAndPlay() {
        // Only one request runs at a time; loadComplete, errorLoad and stopPlay clear the flag.
        if (loading) {
            return;
        }
        loading = true;
        int[] start_time = getTimeLoad();
        // One millisecond past the start point, so the last frame already played is not fetched
        // again.
        start_time[6] += 1;
        HashMap<String, Object> data = new HashMap<String, Object>();
        HashMap<String, Object> struct = new HashMap<String, Object>();
        data.put("method", "archive.seek_frames");
        data.put("params", struct);
        struct.put("stream", "audio");
        struct.put("channel", model.getChanel());
        struct.put("start_time", start_time);
        struct.put("direction", "forward");
        struct.put("quantity", 100);
        struct.put("read_data", true);

        sendObject.load(model.server, data, null, this);
    }

    private int[] getTimeLoad() {
        if (currentData == null) {
            return DateWork.getTimeArray(gm.cursorDate);
        }
        List<Frame> frames = currentData.getFrames();
        Frame f = frames.get(frames.size() - 1);
        int[] time_stamp = new int[f.timeStamp.length];
        // Copied so the stored frame keeps its zero-based month; a stored 4 is sent as 5, matching
        // getTimeArray.
        System.arraycopy(f.timeStamp, 0, time_stamp, 0, f.timeStamp.length);
        time_stamp[1] += 1;
        return time_stamp;
    }

    @Override
    public void loadComplete(Object responseObj, Object requestId) {
        loading = false;
        synchronized (this) {
            cache = new SoundFrames(responseObj);
            // The first reply after a start or resume creates the track. If the writer exited for
            // lack of data, it is restarted; otherwise the running loop takes cache on its next
            // pass.
            if (audioTrack == null) {
                initSound();
            } else if (currentData == null) {
                writeData();
            }
        }
    }

    @Override
    public void errorLoad(Object requestId) {
        // Clears the flag so a later loadAndPlay can send again; no retry is scheduled here.
        loading = false;
        Var.dump("error");
    }

    private AudioTrack audioTrack;

    void initSound() {
        // 22050 Hz mono 16-bit PCM in streaming mode with the minimum buffer; play starts before
        // any write.
        int bufSize = AudioTrack.getMinBufferSize(22050,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT); //16bit

        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, //stream type
                22050, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufSize,
                AudioTrack.MODE_STREAM);
        audioTrack.play();
        timerSetup();
        writeData();
    }

    private Timer timer;

    private void timerSetup() {
        // Set to -1 so the writer's first swap makes it 0, which lines the first batch up with
        // playback time 0.
        countMerge = -1;
        timer = new Timer();
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (SoundArchive.this) {
                            if (currentData == null) {
                                return;
                            }
                            // Milliseconds played minus 4000 for each earlier batch, treating a
                            // batch as 100 frames of 40 ms. With countMerge 2, 7960 ms gives -40,
                            // so the index is -1 + 99 = 98 in oldCache; 8120 ms gives 120 and
                            // index 3 in currentData.
                            float curr = ((int) (((float) audioTrack.getPlaybackHeadPosition() / audioTrack.getSampleRate()) * 1000)) - countMerge * 4000;
                            int index;
                            SoundFrames data;
                            if (curr < 0) {
                                index = (int) (curr / 40) + 99;
                                data = oldCache;
                            } else {
                                index = (int) (curr / 40);
                                data = currentData;
                            }
                            try{
                                DateWork.initDateInArray(gm.cursorDate, data.getFrames().get(index).timeStamp);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
                , 0, 40);
    }

    private volatile int countMerge = -1;

    @Background
    void writeData() {
        try {
            while (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING){
                synchronized (this) {
                    if (cache == null) {
                        currentData = null;
                        return;
                    }
                    // Swapped under the lock, so the timer never pairs a count with the wrong
                    // batches.
                    countMerge++;
                    oldCache = currentData;
                    currentData = cache;
                    cache = null;
                }

                if (currentData == null) {
                    return;
                }
                // end marks a null reply or a non-PCM codec.
                if (currentData.end) {
                    stop();
                    return;
                }
                // Requests the next batch first, so it can arrive while this blocking write plays.
                nextLoad();
                audioTrack.write(currentData.getAllData(), 0, currentData.getAllData().length);
            }
        }catch (Exception e){
            e.printStackTrace();
            stop();
        }
    }

    private boolean isPause = false;

    public void stop() {
        stopPlay();
        statusChange(false);
        unregister();
    }

    private void stopPlay() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (audioTrack != null) {
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
        // Drops the listener so an in-flight reply is ignored, and clears loading so a new request
        // can go out.
        sendObject.stopLoad();
        loading = false;
        currentData = null;
        cache = null;
    }

    @UiThread
    void nextLoad() {
        loadAndPlay();
    }

    public boolean isRun() {
        return run;
    }

    private void statusChange(boolean run) {
        this.run = run;
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent(Sound.CHANGE_SOUND)
        );
    }
}
