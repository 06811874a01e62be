/*
 * Plays the camera archive in rounds of one frame per camera. nextTime sends a seek request at the
 * cursor, in the direction of the current mode, for each archive-capable camera. Replies come
 * through loadComplete or errorLoad, and their endLoad calls count countLoad down until the last
 * one acts. endLoad shows frames near the cursor, moves the cursor and schedules the next nextTime
 * while the mode is not 1; a round in which no camera had a frame sets mode 1 instead. Decoding
 * runs in the background, and endDecode returns to the UI thread.
 */
package com.cyrivik.linia.playerPack;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.archive.DateWork;
import com.cyrivik.linia.archive.ITryLoad;
import com.cyrivik.linia.archive.SendObject;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.FrameModel;
import com.cyrivik.linia.multiView.GlobalModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class PlayerArchive implements ITryLoad, ILoadImage {
    //  --  service
    private static final String[] direction = {"backward", "forward", "forward"};
    private List<CameraModel> currentCameras;
    private boolean flStop;
    private boolean isChangeListCamera;
    /**
     * Frames by camera: a shown frame is removed so its camera is asked again next round, while a
     * far frame stays until the cursor comes within 1500 ms of it.
     */
    private Map<CameraModel, FrameModel> cache = new HashMap<>();
    /**
     * Replies still expected in the current round; nextTime starts nothing while this is above
     * zero, and it can reach -1.
     */
    private int countLoad;
    private List<CameraModel> lastCameras;
    private int lastMode;
    /**
     * Cursor time when the round began; endLoad compares against it to spot a cursor move during
     * the round.
     */
    private long startTimeLoad;
    private IOnUpdateView onUpdateView;
    private boolean passiveLoadMode = false;
    private boolean cleanDate = false;
    private boolean flError = false;
    public static long roundStart;

    @Bean
    SendObject sendObject;
    @Bean
    GlobalModel gm;
    /**
     * When the last error toast was shown, which limits toasts to one per 3 seconds.
     */
    private long errorLast ;


    public PlayerArchive() {
    }

    public void setCurrentCameras(List<CameraModel> currentCameras) {
        this.currentCameras = currentCameras;
        isChangeListCamera = true;
        nextTime();
    }

    public void setPassiveLoadMode(boolean value) {
        passiveLoadMode = value;
    }

    public void changeDate() {
        cleanDate = true;
    }

    void nextTime() {
        if (flStop || countLoad > 0 || currentCameras == null) return;
//        если дата поменялась
        if (lastMode != gm.modelArchive.getMode() || cleanDate) cache = new HashMap<>();
        if (isChangeListCamera) {             //  оставляем в кеше только те которые хтотим грузить
            if (lastCameras != null) {
                for (CameraModel cameraModel : lastCameras)
                    if (currentCameras.indexOf(cameraModel) == -1) cache.remove(cameraModel);
            }
            lastCameras = currentCameras;
        }
        lastMode = gm.modelArchive.getMode();
        startTimeLoad = gm.cursorDate.getTimeInMillis();
        roundStart = System.currentTimeMillis();
        // Example: of 4 cameras, one cached and one whose server lacks archiveSup are counted down
        // at once, leaving 2 for the two requests sent.
        countLoad = lastCameras.size();
        for (CameraModel cameraModel : lastCameras) {
            FrameModel cached = cache.get(cameraModel);
            if (cached != null) // если не очищали кеш
                countLoad--;
            else if (cameraModel.server.archiveSup) load(cameraModel);
            else countLoad--;
        }

        // When nothing was requested, only passive mode ends the round here; endLoad's decrement
        // then takes countLoad to -1, which still passes its check.
        if (countLoad == 0 && passiveLoadMode) endLoad();

    }

    private void load(CameraModel cameraModel) {
        // The camera itself is the request id, so loadComplete and errorLoad can map each reply
        // back to it.
        HashMap<String, Object> pack = new HashMap<>();
        HashMap<String, Object> param = new HashMap<>();
        pack.put("method", "archive.seek_frame");
        pack.put("params", param);
        param.put("channel", cameraModel.getChanel());
        int[] startTime = DateWork.getTimeArray(gm.cursorDate, 7);
        param.put("stream", "video3");
        param.put("start_time", startTime);
        param.put("direction", direction[gm.modelArchive.getMode()]);
        param.put("read_data", true);

        sendObject.load(cameraModel.server, pack, cameraModel, this);

    }

    private void endLoad() {
        Calendar timeMin = null;
        countLoad--;
        // Only the reply that brings countLoad to zero or below goes on, and none does while
        // stopped; a stopped round just counts down so that a later nextTime can run.
        if (!(countLoad <= 0 && !flStop)) return;
        // setFlStop nulls lastCameras, so a round still out when loading restarted ends here and
        // begins a fresh one.
        if (lastCameras == null) {
            cache = new HashMap<>();   // frames of a round that setFlStop discarded
            nextTime();
            return;
        }
        if (flError)
        {
           flError = false;
            if (Math.abs(errorLast-System.currentTimeMillis())>3_000)
            {
                errorLast = System.currentTimeMillis();
                Toast.makeText(gm.getContext(), R.string.errorArchive, Toast.LENGTH_SHORT).show();
            }

        }

        boolean flStart = true;
        boolean flEnd = true;
        long cursorTimeMSec = gm.cursorDate.getTimeInMillis();
        int[] directionSign = {-1, 1, 1};
        List<CameraModel> farCameras = new ArrayList<>();
        // shownGap is the smallest gap among frames shown. farGap is the smallest gap among frames too
        // far away.
        long shownGap = 1500;    // порог сканирования
        long farGap = -1;
        for (CameraModel cameraModel : lastCameras) {
            FrameModel dataSeek = cache.get(cameraModel);
            if (dataSeek == null || dataSeek.end) {
                cameraModel.setImage(null);
                continue;
            }

            flStart = false;
            Calendar timeInDate = DateWork.initDateInArray(new GregorianCalendar(), dataSeek.timestamp);
            dataSeek.mSecond = timeInDate.getTimeInMillis();
            long gap = Math.abs(dataSeek.mSecond - cursorTimeMSec);
            // Example: a frame 900 ms from the cursor is shown and leaves the cache, while one
            // 2000 ms away stays cached for a later round.
            if (gap < 1500) {
                if (gap < shownGap) shownGap = gap;
                cameraModel.isArchive = true;
                cameraModel.setImage(dataSeek.getBitmap());
                cache.remove(cameraModel);
                flEnd = false;
            } else {
                // Far frames are tracked only while no camera has shown one, since only then can
                // the jump below happen.
                if (flEnd) {
                    if (timeMin == null || farGap > gap) {
                        timeMin = timeInDate;
                        farGap = gap;
                    }

                    farCameras.add(cameraModel);
                }
                cameraModel.setImage(null);
            }
        }
        // The cursor moved during the round, as after a seek; clearing the cache and flEnd keeps
        // both the jump and the advance from acting on stale frames.
        if (startTimeLoad != gm.cursorDate.getTimeInMillis()) {
            cache = new HashMap<>();
            flEnd = false;
        }

        //        не хватает данных по всем камерам
        //        вставляем время минимального наверх
        if (!flStart && flEnd && !passiveLoadMode) {
            // No camera had a frame near the cursor, so jump to the nearest one found. Every
            // camera in farCameras is still cached, because the reset above also clears flEnd.
            DateWork.initDateInDate(gm.cursorDate, timeMin);
            // Example: with the cursor at t and far frames at t+5000 and t+5600, the cursor moves
            // to t+5000 and both frames show. flEnd stays set, so the advance below is skipped.
            long cursorTimeMSec2 = gm.cursorDate.getTimeInMillis();
            for (CameraModel cameraModel : farCameras) {
                FrameModel dataSeek = cache.get(cameraModel);
                if (Math.abs(dataSeek.mSecond - cursorTimeMSec2) < 1000) {
                    cameraModel.isArchive = true;
                    cameraModel.setImage(dataSeek.getBitmap());
                    cache.remove(cameraModel);
                } else cameraModel.setImage(null);
            }
        }
        // если не во время первой подгрузки то двигаем дальше время
        if (!flEnd && lastMode == gm.modelArchive.getMode() && startTimeLoad == gm.cursorDate.getTimeInMillis()) {
            if (!passiveLoadMode) {
                Log.d("myLog", "-add-");
                // Advance by the gap to the nearest shown frame plus 1 ms, or by one step.
                // Example: backward, shownGap 400, step 200 gives a move of -401 ms.
                if (shownGap > gm.modelArchive.getStep())
                    gm.cursorDate.add(Calendar.MILLISECOND, (int) (directionSign[gm.modelArchive.getMode()] * shownGap + directionSign[gm.modelArchive
                            .getMode()]));

                else {
                    gm.cursorDate.add(Calendar.MILLISECOND, directionSign[gm.modelArchive.getMode()] * gm.modelArchive.getStep());
                    shownGap = gm.modelArchive.getStep();  // если дистанция меньше чем шаг
                }
            }
        }

        onUpdateView.update();
        // Mode 1 schedules no further round; a round with no frame at all also lands here and sets
        // mode 1.
        if (!flStart && gm.modelArchive.getMode() != 1) {
            long t = System.currentTimeMillis() - roundStart;
            // Waits 80 ms per step covered, minus time already spent. Example: shownGap 1000, step 200,
            // 150 ms spent gives 5*80-150 = 250 ms.
            t = shownGap * 80 / gm.modelArchive.getStep() - t;
            // A round that has already used up its wait starts the next one at once; getStep()
            // must be nonzero for the division above.
            if (t < 0) nextTime();
            else
            {
                Handler handler = new Handler();
                handler.postDelayed(this::nextTime, t);
            }
        } else gm.modelArchive.setMode(1);
    }

    @Override
    public void loadComplete(Object data, Object requestId) {
        CameraModel cameraModel = (CameraModel) requestId;
        FrameModel frameModel = new FrameModel(data);
        // End-of-archive replies are cached too, so endLoad sees dataSeek.end and blanks that
        // camera.
        cache.put(cameraModel, frameModel);
        if (!frameModel.end) imageDecode(frameModel);
        else endLoad();
    }

    @Background
    void imageDecode(FrameModel frameModel) {
        try {
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds  = false;
            bmpFactoryOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bmpFactoryOptions.inDither = true;
            bmpFactoryOptions.inSampleSize = 2;
            Bitmap bmp = BitmapFactory.decodeByteArray(frameModel.data, 0, frameModel.data.length, null);
            // The raw bytes are dropped after decoding to free memory; bytes that cannot be
            // decoded leave a null bitmap.
            frameModel.data = new byte[0];
            frameModel.setBitmap(bmp);
            endDecode();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            endDecode();   // the round still counts this camera, shown without a frame
        }
    }

    @UiThread
    void endDecode()
    {
        endLoad();
    }

    @Override
    public void errorLoad(Object requestId) {
        // The failed camera has no cache entry, so it shows blank while the round still completes.
        flError = true;
        endLoad();
    }

    @Override
    public void setFlStop(boolean value) {
        // Both stopping and starting discard the cache and lastCameras. countLoad is kept, so
        // replies still out finish their round before nextTime can start another.
        flStop = value;
        lastCameras = null;

        cache = new HashMap<>();
        if (!flStop) nextTime();
    }

    @Override
    public void setOnUpdateView(IOnUpdateView onUpdateView) {
        this.onUpdateView = onUpdateView;
    }
}
