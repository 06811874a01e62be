/*
 * Fetches archive-presence timelines for the calendar at four zoom levels and merges them for
 * display. Step 0 covers the days of a month, 1 the months of a year, 2 the years around a decade
 * and 3 the decades around a century. load sends one timeline request per archive-capable server
 * whose range is not yet cached and counts the pending replies. loadComplete caches each timeline
 * under the key that was sent as its request object. Every reply or failure calls endLoad, and
 * when the count reaches zero the activity's tryLoad runs and can read getMapUnit. init must run
 * before load because it binds cursorDate.
 */
package com.cyrivik.linia.archive.calendar;

import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.archive.DateWork;
import com.cyrivik.linia.archive.ITryLoad;
import com.cyrivik.linia.archive.SendObject;
import com.cyrivik.linia.core.WorkJS;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.ValueFactory;

@EBean
public class LoaderCalendar implements ITryLoad {
    @Bean
    GlobalModel gm;

    @Bean
    SendObject sendObject;

    @RootContext
    CalendarActivity context;

    /**
     * Number of requests still pending; load only sends while it is not above zero.
     */
    private int loadNowCount = 0;
    /**
     * Maps a cache key (range plus server address) to the timeline that server returned.
     */
    private Map<String, int[]> cacheResponse = new HashMap<>();
    private Calendar cursorDate;
    /**
     * The step of the latest batch sent. Each reply is cached under the key its request was sent
     * with, so a cursor or step changed while a batch is pending files nothing under a wrong key.
     */
    private int stepLocal;

    /**
     * Shares gm's Calendar object, so later cursor moves change the ranges and keys built here.
     */
    public void init() {
        cursorDate = gm.cursorDate;
    }

    public boolean load(int step) {
        // While a batch is pending, nothing is sent and true is returned, so callers treat it as
        // still loading.
        if (loadNowCount > 0)
            return true;

        stepLocal = step;

        loadNowCount = 0;
        boolean sent = false;
        for (Server server : gm.getServers()) {
            if (!server.archiveSup)
                continue;

            // Cached ranges are skipped, and if every server is cached, load returns false and no
            // tryLoad callback follows.
            if (cacheResponse.get(getCacheKey(step, server)) == null) {
                loadNowCount++;

                sendObject.load(server, getObjRequest(step, false), getCacheKey(step, server), this);
                sent = true;
            }
        }

        return sent;
    }

    private String getCacheKey(int step, Server server) {
        // The range JSON plus the server's url and port, so the same range on two servers is
        // cached separately.
        return getObjRequest(step, true).toString() + server.getUrlPort();
    }

    private Object getObjRequest(int step, boolean forKey) {
        // Cloned so that adding a month does not move the shared cursor.
        Calendar nextMonth = (Calendar) cursorDate.clone();
        nextMonth.add(Calendar.MONTH, 1);
        // Rows are indexed by step and months are sent 1-based; a cursor in December 1234 gives
        // step 0 the range {1234,12,1} to {1235,1,1}, since Calendar rolls the year.
        int[][] start = new int[][]{
                new int[]{cursorDate.get(Calendar.YEAR), cursorDate.get(Calendar.MONTH) + 1, 1},
                new int[]{cursorDate.get(Calendar.YEAR), 1},
                new int[]{leftStopYearTen()},
                new int[]{leftStopYearHundred()}
        };
        int[][] end = new int[][]{
                new int[]{nextMonth.get(Calendar.YEAR), nextMonth.get(Calendar.MONTH) + 1, 1},
                new int[]{cursorDate.get(Calendar.YEAR) + 1, 1},
                new int[]{rightStopYearTen() + 1},
                new int[]{rightStopYearHundred() + 10}
        };
        // Unit lengths in seconds, with a month taken as 31 days and a year as 12 such months; the
        // largest value, 321,408,000, still fits in an int.
        int[] unitLen = new int[]{
                60 * 60 * 24,
                60 * 60 * 24 * 31,
                60 * 60 * 24 * 31 * 12,
                60 * 60 * 24 * 31 * 12 * 10
        };

        // The key form returns a JSONObject whose text serves as the cache key, while the other
        // form builds the request map that is sent to the server.
        if (forKey) {
            JSONObject json = WorkJS.newObj();
            WorkJS.addArray("start", start[step]);
            WorkJS.addArray("end", end[step]);
            WorkJS.addValue("unit_len", unitLen[step]);

            return json;
        } else {
            Map request = new HashMap();
            Map params = new HashMap();

            request.put("method", "archive.get_frames_timeline");
            request.put("params", params);

            params.put("stream", "video3");
            params.put("start_time", start[step]);
            params.put("end_time", end[step]);
            params.put("unit_len", unitLen[step]);
            return request;
        }
    }

    /**
     * Combines the cached timelines into a new array: each position becomes 1 or 0 depending on
     * whether the sum is above zero, so the cached arrays stay as they are. Returns null when
     * nothing is cached.
     */
    public int[] getMapUnit(int step) {
        int[] res = null;
        for (Server server : gm.getServers()) {
            int[] t = cacheResponse.get(getCacheKey(step, server));
            if (res == null && t != null) {
                res = new int[t.length];
            }

            if (t == null)
                continue;

            for (int i = 0; i < t.length; i++) {
                // The sum is compared before the ternary, so 0 + 3 gives 1 and 0 + 0 gives 0.
                res[i] = res[i] + t[i] > 0 ? 1 : 0;
            }
        }

        return res;
    }

    /**
     * For a cursor year of 1234, this gives 1229, and the decade range ends at rightStopYearTen()
     * + 1 = 1241, with one padding year on each side.
     */
    public int leftStopYearTen() {
        return (cursorDate.get(Calendar.YEAR) / 10 * 10 - 1);
    }

    public int rightStopYearTen() {
        return (cursorDate.get(Calendar.YEAR) / 10 * 10 + 10);
    }

    /**
     * For a cursor year of 1234, this gives 1190, and the century range ends at 1300 + 10 = 1310,
     * with one padding decade on each side.
     */
    public int leftStopYearHundred() {
        return (cursorDate.get(Calendar.YEAR) / 100 * 100 - 10);
    }

    public int rightStopYearHundred() {
        return (cursorDate.get(Calendar.YEAR) / 100 * 100 + 100);
    }

    @Override
    public void loadComplete(Object result, Object requestObj) {
        try {
            // A missing field or a wrong type throws and is caught, and endLoad still runs so the
            // pending count keeps falling.
            int[] timeline = DateWork.parseArrayMessagePackInt((ArrayValue)((Map)result).get(ValueFactory.createRawValue("timeline")));

            cacheResponse.put((String) requestObj, timeline);   // the key of the range asked for
            endLoad();
        } catch (Exception e) {
            e.printStackTrace();
            endLoad();
        }
    }

    @Override
    public void errorLoad(Object requestObj) {
        // Nothing is cached for a failed server, so the next load with the same step asks it
        // again.
        Toast.makeText(context, R.string.errorArchive, Toast.LENGTH_SHORT).show();
        endLoad();
    }

    public void endLoad() {

        // Any call past zero drives the count negative, which load still treats as idle and resets
        // to zero.
        loadNowCount--;
        if (loadNowCount <= 0) {
            context.tryLoad();
        }
    }
}
