/*
 * Loads archive timeline maps for a calendar view at one of four steps, 0 to 3, which index the
 * date tables; any other step throws. It caches one int array per request and server, and merges
 * them for display. The first load hands this object to TestServer; when changeSup is later
 * called, load runs again and sends one request per archive-capable server whose key is not
 * cached. Each reply or error runs endLoad, and when none are pending the CalendarActivity's
 * tryLoad runs and can read getMapUnit. init must run before any request is built, since
 * cursorDate comes from it.
 */
package com.cyrivik.linia.archiev.calendar;

import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.archiev.DateWork;
import com.cyrivik.linia.archiev.ITryLoad;
import com.cyrivik.linia.archiev.SendObject;
import com.cyrivik.linia.core.WorkJS;
import com.cyrivik.linia.leftMenu.TestServer;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.IServerTest;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONObject;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.RawValue;
import org.msgpack.type.ValueFactory;

@EBean
public class LoaderCalendar
    implements ITryLoad, IServerTest
{

    @RootContext
    CalendarActivity context;
    @Bean
    GlobalModel gm;
    @Bean
    TestServer testServer;
    @Bean
    SendObject sendObject;
    /**
     * Same Calendar object as gm.cursorDate held when init ran; here it is only read and cloned,
     * never changed.
     */
    private Calendar cursorDate;
    /**
     * Step remembered so changeSup can repeat the load that waited on the server test.
     */
    private int stepLocal;
    /**
     * Key is the request JSON text plus the server url and port; no entry is ever removed, so a
     * cached reply is reused while this object lives.
     */
    private Map<String, int[]> cacheResponse = new HashMap<String, int[]>();
    /**
     * Requests still pending; load starts new ones only when this is zero or less.
     */
    private int loadNowCount = 0;
    /**
     * False until changeSup runs; while false, load only starts the server test.
     */
    private boolean supLoad = false;

    public LoaderCalendar() {
    }

    public void init() {
        cursorDate = gm.cursorDate;
    }

    /**
     * Returns true when the server test was started, when a request was sent for a missing map, or
     * when requests are still pending (then nothing else is done). Returns false only when every
     * archive-capable server already has its map cached, or there is no such server; in that case
     * endLoad never runs for this call.
     */
    public boolean load(int step) {
        boolean noCacheMap = true;
        if (loadNowCount <= 0) {
            stepLocal = step;
            if (supLoad == false) {
                testServer.testServers(this);
            } else {
                noCacheMap = false;
                // Resets a count that may have gone below zero, so each missing key adds exactly
                // one and each endLoad removes one.
                loadNowCount = 0;
                ArrayList<Server> servers = gm.getServers();
                for (Server vv: servers) {
                    if (vv.archiveSup) {
                        String key = getCacheKey(step, vv);
                        int[] ret = ((int[]) cacheResponse.get(key));
                        if (ret == null) {
                            noCacheMap = true;
                            loadNowCount += 1;
                            // false builds the call map sent to the server, not the JSON form used
                            // for the key.
                            final Object objRequest = getObjRequest(step, false);
                            // The cache key is the id that comes back in loadComplete or errorLoad.
                            sendObject.load(vv, objRequest, key, this);
                        }
                    }
                }
            }
        }
        return noCacheMap;
    }

    /**
     * The key changes with the cursor date and the step, and differs between servers even for the
     * same range.
     */
    private String getCacheKey(int step, Server vv) {
        JSONObject o = ((JSONObject) getObjRequest(step, true));
        String key = (o.toString()+vv.getUrlPort());
        return key;
    }

    /**
     * Step 0 spans one month, step 1 one year, step 2 a decade window and step 3 a century window.
     * The range is returned either as a JSON object for the cache key or as an
     * archive.get_frames_timeline call map.
     */
    private Object getObjRequest(int step, boolean asJson) {
        Object objRequest = null;
        // Field 2 is Calendar.MONTH and field 1 is YEAR, so the clone is one month after the
        // cursor; a December cursor rolls to January of the next year.
        Calendar calendar = ((Calendar) cursorDate.clone());
        calendar.add(2, 1);
        // Calendar months are 0-based, hence the +1 to send month numbers 1 to 12.
        final int[][] dateSetStart = {
            {
                cursorDate.get(1), (cursorDate.get(2)+1), 1
                },
            {
                cursorDate.get(1), 1
                },
            {
                leftStopYearTen()
                }, 
            {
                leftStopYearHundred()
                }};
        // Ends are the next month, the next year, the decade end plus one, or the century end plus
        // ten.
        final int[][] dateSetEnd = {
            {
                calendar.get(1), (calendar.get(2)+1), 1
                },
            {
                (cursorDate.get(1)+1), 1
                },
            {
                (rightStopYearTen()+1)
                },
            {
                (rightStopYearHundred()+10)
                }};
        // unit length in seconds for each step
        final int[] dateLen = {
            86400, 2678400, 32140800, 321408000};
        // The units are 86400 s (one day), 2678400 s (31 days), 32140800 s (372 days) and ten
        // times that. The JSON form holds only start, end and unit_len, since method and stream
        // are the same for every request.
        if (asJson == true) {
            objRequest = WorkJS.newObj();
            WorkJS.addArray("start", dateSetStart[step]);
            WorkJS.addArray("end", dateSetEnd[step]);
            WorkJS.addValue("unit_len", dateLen[step]);
        } else {
            HashMap root = new HashMap();
            HashMap childNode = new HashMap();
            root.put("method", "archive.get_frames_timeline");
            root.put("params", childNode);
            childNode.put("stream", "video3");
            childNode.put("start_time", dateSetStart[step]);
            childNode.put("end_time", dateSetEnd[step]);
            childNode.put("unit_len", dateLen[step]);
            objRequest = root;
        }
        return objRequest;
    }

    /**
     * Returns null when no server's map for the step is cached. Servers are not filtered by
     * archiveSup, but ones never requested have no entry and are skipped. Each later array is ORed
     * in index by index.
     */
    public int[] getMapUnit(int step) {
        int[] mapUnit = null;
        ArrayList<Server> servers = gm.getServers();
        for (Server vv: servers) {
            String key = getCacheKey(step, vv);
            int[] ret = ((int[]) cacheResponse.get(key));
            if ((mapUnit != null) || (ret == null)) {
                if (ret != null) {
                    for (int i = 0; i<ret.length; i++) {
                        // Example: merged [1,1,0] with cached [0,0,4] gives [1,1,1].
                        mapUnit[i] = (mapUnit[i] + ret[i]) > 0 ? 1: 0;
                    }
                }
            } else {
                // The first found array is copied, so later merges leave the cache alone, and its
                // values are reduced to 0 or 1 as the merged ones are.
                mapUnit = new int[ret.length];
                for (int i = 0; i<ret.length; i++) {
                    mapUnit[i] = ret[i] > 0 ? 1: 0;
                }
            }
        }
        return mapUnit;
    }

    /**
     * For a cursor year of 1234: 1234/10*10 is 1230, minus 1 gives 1229, one year before the
     * decade.
     */
    public int leftStopYearTen() {
        int leftStopYearTen = (((cursorDate.get(1))/10)*10)-1;
        return leftStopYearTen;
    }

    /**
     * For 1234: 1230+10 gives 1240; the request end adds 1 more, giving 1241.
     */
    public int rightStopYearTen() {
        int rightStopYearTen = (((cursorDate.get(1))/10)*10)+10;
        return rightStopYearTen;
    }

    /**
     * For 1234: 1234/100*100 is 1200, minus 10 gives 1190, ten years before the century.
     */
    public int leftStopYearHundred() {
        int leftStopYearHundred = (((cursorDate.get(1))/100)*100)-10;
        return leftStopYearHundred;
    }

    /**
     * For 1234: 1200+100 gives 1300; the request end adds 10, giving 1310.
     */
    public int rightStopYearHundred() {
        int rightStopYearHundred = (((cursorDate.get(1))/100)*100)+100;
        return rightStopYearHundred;
    }

    /**
     * Expects a map keyed by MessagePack raw values holding a "timeline" array, which DateWork
     * turns into ints.
     */
    @Override
    public void loadComplete(Object result, Object objID) {
        final Map<RawValue, ArrayValue> message = ((Map<RawValue, ArrayValue> ) result);
        RawValue tag = ValueFactory.createRawValue("timeline");
        ArrayValue array = ((ArrayValue) message.get(tag));
        int[] timeline = DateWork.parseArrayMessagePackInt(array);
        // Filed under the key the request was sent with, so a cursor or step changed while it was
        // pending files nothing under a wrong key.
        cacheResponse.put((String) objID, timeline);
        endLoad();
    }

    @Override
    public void errorLoad(Object objID) {
        // Nothing is cached on error, so the next load asks that server again; duration 0 is
        // Toast.LENGTH_SHORT.
        Toast.makeText(context, R.string.errorArchive, 0).show();
        endLoad();
    }

    /**
     * Runs once per finished request, reply or error, so tryLoad sees every reply that arrived
     * already in the cache.
     */
    public void endLoad() {
        loadNowCount -= 1;
        if (loadNowCount <= 0) {
            context.tryLoad();
        }
    }

    @Override
    public void changeSup() {
        supLoad = true;
        load(stepLocal);
    }

}
