package com.cyrivik.linia.archive.calendar;

import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.archive.DateWork;
import com.cyrivik.linia.archive.ITryLoad;
import com.cyrivik.linia.archive.SendObject;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.ValueFactory;

/**
 * Finds the newest archived frame across the given cameras and moves gm.cursorDate to the start of
 * that frame's day, then calls context.updateDate() on every exit path.
 */
@EBean
public class FirstConnect implements ITryLoad {
    @Bean
    SendObject sendObject;
    @Bean
    GlobalModel gm;

    @RootContext
    CalendarActivity context;

    private long maxTime;
    private Calendar maxTimeObj;
    private int countLoad;

    private boolean flDie = true;
    private List<CameraModel> cameras;

    public void loadStart(List<CameraModel> cameras) {
        // With no cameras nothing is requested and the cursor date is left as it is.
        if (cameras.size() == 0) {
            context.updateDate();
            return;
        }

        CameraModel cameraModel = cameras.get(0);
        this.cameras = cameras;

        Map m = new HashMap();
        m.put("method", "get_server_info");
        // Stays true unless some seek_frame reply is non-null; if it is still true when all
        // replies are in, the error toast is shown.
        flDie = true;
        // A null request object marks the get_server_info request; loadComplete relies on this to
        // tell it apart from the per-camera requests.
        sendObject.load(cameraModel.server, m, null, this);
    }

    /**
     * Cleared here when the first connection finishes or server info is missing; it is never set
     * in this class.
     */
    public static boolean start;


    @Override
    public void loadComplete(Object js, Object requestObj) {
        if (requestObj == null) {
            loadCompleteInfo(js);
        } else {
            completeLoadEnd(js, requestObj);
        }
    }

    public void loadCompleteInfo(Object js) {
        if (js == null) {
            start = false;
            context.updateDate();
            return;
        }

        int[] dateS = DateWork.parseArrayMessagePackInt(
                (ArrayValue)((Map)js).get(ValueFactory.createRawValue("local_time")));
        // Index 1 is the month. It is decremented before filling a Calendar and incremented again
        // before sending, so the wire value is always one above the Calendar's.
        dateS[1]--;
        DateWork.initDateInArray(gm.cursorDate, dateS);

        loadTimeFirsFrame();
    }

    private void loadTimeFirsFrame() {
        // Every reply or error counts this down; endLoad acts only once it reaches zero.
        countLoad = cameras.size();
        for (CameraModel camera : cameras) {
            Map m = new HashMap();
            Map a = new HashMap();
            m.put("method", "archive.seek_frame");
            m.put("params", a);

            a.put("channel", camera.getChanel());

            int[] x = DateWork.getTimeArray(gm.cursorDate, 6);
            x[1]++;
            a.put("stream", "video3");
            a.put("start_time", x);
            a.put("direction", "backward");
            a.put("read_data", false);

            sendObject.load(camera.server, m, camera, this);
        }
    }

    @Override
    public void errorLoad(Object js ) {
        // A null argument re-sends every seek request and resets the counter to the full camera
        // count.
        if (js == null)
            loadTimeFirsFrame();
        else {
            countLoad--;
            endLoad();
        }

    }

    private void completeLoadEnd(Object js, Object requestObj) {
        countLoad--;
        if (js != null) {
            // No frame in the reply means this camera has nothing to compare, but it still clears
            // flDie.
            Map frame = (Map)((Map) js).get(ValueFactory.createRawValue("frame"));
            if (frame != null){
                Map info = (Map)frame.get(ValueFactory.createRawValue("info"));
                int[] dateS = DateWork.parseArrayMessagePackInt((ArrayValue) info.get(ValueFactory.createRawValue("timestamp")));
                dateS[1]--;
                Calendar now = new GregorianCalendar();
                DateWork.initDateInArray(now, dateS);

                long l = now.getTimeInMillis();
                // The null check records the first frame even though maxTime starts at 0.
                if (l > maxTime || maxTimeObj == null) {
                    maxTime = l;
                    maxTimeObj = now;
                }
            }
            flDie = false;
        }
        endLoad();
    }

    private void endLoad() {
        if (countLoad < 1) {
            if (flDie) {
                Toast.makeText(context, R.string.errorArchive, Toast.LENGTH_SHORT).show();
                context.updateDate();
                return;
            }

            if (maxTimeObj != null) {
                int[] date = DateWork.getTimeArray(maxTimeObj, 7);
                // Keeps indices 0–2 and zeroes 3–6 before the value goes into the cursor date.
                date[3] = 0;
                date[4] = 0;
                date[5] = 0;
                date[6] = 0;
                DateWork.initDateInArray(gm.cursorDate, date);
            }

            start = false;
            context.updateDate();
        }
    }

}
