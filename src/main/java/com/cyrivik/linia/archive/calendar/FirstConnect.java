/*
 * Moves the shared cursor date to the latest archived frame across a list of cameras, then asks
 * the calendar activity to refresh. loadStart asks the first camera's server for its info. That
 * reply sets gm.cursorDate to the server's local time, and loadTimeFirstFrame then sends one
 * backward frame seek per camera. loadComplete and errorLoad tell the two phases apart by whether
 * the request object is null. Each seek reply or failure lowers countLoad, and at zero endLoad
 * either shows an error toast or moves the cursor to the start of the newest frame's day.
 */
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

    private boolean flNoReply = true;
    private List<CameraModel> cameras;

    public void loadStart(List<CameraModel> cameras) {
        // With no cameras, the calendar refreshes at once, and neither the cursor date nor start
        // is touched.
        if (cameras.size() == 0) {
            context.updateDate();
            return;
        }

        CameraModel cameraModel = cameras.get(0);
        this.cameras = cameras;

        Map request = new HashMap();
        request.put("method", "get_server_info");
        // Reset before each run so that replies from an earlier run cannot hide a run in which no
        // camera answers.
        flNoReply = true;
        // The null request object marks this as the server-info request, which is how loadComplete
        // and errorLoad route its reply.
        sendObject.load(cameraModel.server, request, null, this);
    }

    /**
     * Static flag shared by all instances; this class only ever clears it, on a null server-info
     * reply or after the last seek.
     */
    public static boolean start;


    @Override
    public void loadComplete(Object response, Object requestObj) {
        if (requestObj == null) {
            loadCompleteInfo(response);
        } else {
            completeLoadEnd(response, requestObj);
        }
    }

    public void loadCompleteInfo(Object response) {
        // A null info reply skips the frame seeks entirely and refreshes without any toast.
        if (response == null) {
            start = false;
            context.updateDate();
            return;
        }

        int[] time = DateWork.parseArrayMessagePackInt(
                (ArrayValue)((Map)response).get(ValueFactory.createRawValue("local_time")));
        // The server sends 1-based months while Calendar months are 0-based, so 5 becomes 4
        // (Calendar.MAY) before it is written into the cursor.
        time[1]--;
        DateWork.initDateInArray(gm.cursorDate, time);

        loadTimeFirstFrame();
    }

    private void loadTimeFirstFrame() {
        // Set before any request goes out, so endLoad waits for one reply or failure per camera.
        countLoad = cameras.size();
        for (CameraModel camera : cameras) {
            Map request = new HashMap();
            Map params = new HashMap();
            request.put("method", "archive.seek_frame");
            request.put("params", params);

            params.put("channel", camera.getChanel());

            // The first six fields of the cursor, with the month turned back into 1-based form for
            // the server, so the seek searches backward from the server's current time.
            int[] startTime = DateWork.getTimeArray(gm.cursorDate, 6);
            startTime[1]++;
            params.put("stream", "video3");
            params.put("start_time", startTime);
            params.put("direction", "backward");
            params.put("read_data", false);

            // Passing the camera as the request object makes its reply take the completeLoadEnd
            // path.
            sendObject.load(camera.server, request, camera, this);
        }
    }

    @Override
    public void errorLoad(Object requestObj ) {
        // A failed server-info request still runs the seeks, starting from whatever gm.cursorDate
        // already holds.
        if (requestObj == null)
            loadTimeFirstFrame();
        else {
            // A failed seek counts as finished so that the countdown can still reach zero.
            countLoad--;
            endLoad();
        }

    }

    private void completeLoadEnd(Object response, Object requestObj) {
        countLoad--;
        if (response != null) {
            // No frame in the reply means this camera has nothing to compare, but it still clears
            // flNoReply.
            Map frame = (Map)((Map) response).get(ValueFactory.createRawValue("frame"));
            if (frame != null){
                Map info = (Map)frame.get(ValueFactory.createRawValue("info"));
                int[] time = DateWork.parseArrayMessagePackInt((ArrayValue) info.get(ValueFactory.createRawValue("timestamp")));
                time[1]--;
                Calendar now = new GregorianCalendar();
                DateWork.initDateInArray(now, time);

                long millis = now.getTimeInMillis();
                // The null check lets the first frame found be taken even when its millis are not
                // above the stored maxTime.
                if (millis > maxTime || maxTimeObj == null) {
                    maxTime = millis;
                    maxTimeObj = now;
                }
            }
            flNoReply = false;
        }
        endLoad();
    }

    private void endLoad() {
        // True only after the last outstanding seek has been answered or has failed.
        if (countLoad < 1) {
            if (flNoReply) {
                Toast.makeText(context, R.string.errorArchive, Toast.LENGTH_SHORT).show();
                context.updateDate();
                return;
            }

            // Null when no reply carried a frame; the cursor then keeps the server time set
            // earlier.
            if (maxTimeObj != null) {
                int[] date = DateWork.getTimeArray(maxTimeObj, 7);
                // Clears the time-of-day fields, so a frame at 14:35:20 places the cursor at
                // 00:00:00 on that same day.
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
