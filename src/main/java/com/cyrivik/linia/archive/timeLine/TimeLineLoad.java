/*
 * Fetches per-service timeline arrays from servers and caches them per step in static maps that
 * every instance shares. BodyTimeLine calls loadTimeLine to request a range, and later getTimeLine
 * to read a window out of the cache. SendObject answers through loadComplete or errorLoad. endLoad
 * counts the outstanding requests down and tells BodyTimeLine once the whole batch has finished.
 */
package com.cyrivik.linia.archive.timeLine;

import android.content.Context;
import android.os.Handler;

import com.cyrivik.linia.archive.DateWork;
import com.cyrivik.linia.archive.ITryLoad;
import com.cyrivik.linia.archive.SendObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.msgpack.type.ArrayValue;
import org.msgpack.type.ValueFactory;

@EBean
public class TimeLineLoad implements ITryLoad {
    /**
     * Keyed by step. cacheStart and cacheEnd hold the range of the last load for that step, and
     * cacheTimeLine holds arrays keyed by service key. clearCache replaces only cacheTimeLine.
     */
    private static Map<Integer, Calendar> cacheStart = new HashMap<>();
    private static Map<Integer, Calendar> cacheEnd = new HashMap<>();
    private static Map<Integer, Map<String, int[]>> cacheTimeLine = new HashMap<>();

    // Android
    @RootContext
    Context context;

    @Bean
    SendObject sendObject;
    private BodyTimeLine timeLine;
    private int currentStep = 0;
    /**
     * loadNowCount counts outstanding requests, maxError holds the size of the last batch, and
     * intCountErrorLoad counts that batch's failures.
     */
    private int loadNowCount;
    private int maxError = 0;
    private boolean only = false;
    private int intCountErrorLoad = 0;

    public static void clearCache() {
        cacheTimeLine = new HashMap<>();
    }

    public void setTimeLine(BodyTimeLine timeLine) {
        this.timeLine = timeLine;
    }

    public void loadTimeLine(List<IServiceTimeLine> list, Calendar start, Calendar end, int step, boolean oneOfSpeed) {
        // A new load is ignored while any request of the previous batch is still pending.
        if (loadNowCount > 0) return;
        currentStep = step;
        // Clones are stored so that timeShare's widening leaves the caller's calendars unchanged.
        cacheStart.put(currentStep, (Calendar) start.clone());
        cacheEnd.put(currentStep, (Calendar) end.clone());
        // Old data for this step is dropped, so getTimeLine returns null for it until responses
        // arrive.
        cacheTimeLine.remove(currentStep);
        if (oneOfSpeed)
            timeShare();
        boolean isAllBySup = true;
        for (IServiceTimeLine service : list) {
            // Servers without archive support get no request. If every service is skipped,
            // isAllBySup stays true and BodyTimeLine is told at once.
            if (!service.getServer().archiveSup) continue;
            isAllBySup = false;
            HashMap<String, Object> request = new HashMap<>();
            HashMap<String, Object> params = new HashMap<>();
            request.put("method", "archive.get_frames_timeline");
            request.put("params", params);
            params.put("stream", service.getStream());
            params.put("channel", service.getChanel());
            params.put("start_time", DateWork.getTimeArray(cacheStart.get(currentStep), currentStep + 1));
            params.put("end_time", DateWork.getTimeArray(cacheEnd.get(currentStep), currentStep + 1));
            params.put("unit_len", DateWork.timesUnits[currentStep]);
            loadNowCount++;
            // The service is passed as the request id so that loadComplete can store the result
            // under its key.
            sendObject.load(service.getServer(), request, service, this);
        }
        maxError = loadNowCount;
        if (isAllBySup)
            timeLine.endLoad();
    }

    @Override
    public void loadComplete(Object responseObj, Object requestId) {
        try {
            // Reads the response map's "timeline" entry into ints. Any failure here, such as a
            // missing key or a bad cast, is swallowed, and the request still counts as finished.
            int[] ints = cutMissingDays(DateWork.parseArrayMessagePackInt(
                    (ArrayValue) ((Map) responseObj).get(ValueFactory.createRawValue("timeline"))));
            IServiceTimeLine service = (IServiceTimeLine) requestId;
            if (cacheTimeLine.get(currentStep) == null)
                cacheTimeLine.put(currentStep, new HashMap<>());
            HashMap<String, int[]> map = (HashMap<String, int[]>) cacheTimeLine.get(currentStep);
            map.put(service.getKEY(), ints);
            cacheTimeLine.put(currentStep, map);
        } catch (Exception ignored) {
        }
        endLoad();
    }

    @Override
    public void errorLoad(Object requestId) {
        intCountErrorLoad++;
        endLoad();
    }

    @UiThread
    void endLoad() {
        loadNowCount--;
        if (loadNowCount <= 0) {
            // When every request of the batch failed, BodyTimeLine is notified after 3000 ms;
            // otherwise it is notified at once. Example: 3 sent and 3 failed is delayed, while 3
            // sent and 1 failed is immediate. The error counter resets either way.
            if (intCountErrorLoad >= maxError) {
                intCountErrorLoad = 0;
                new Handler().postDelayed(timeLine::endLoad, 3000);
            } else {
                intCountErrorLoad = 0;
                timeLine.endLoad();
            }
        }
    }

    // Расширяет закэшированный диапазон на две единицы более крупного шага в обе стороны.
    private void timeShare() {
        // Needs currentStep of at least 1, because keys and countUnit are read at currentStep - 1.
        // It changes the cached calendars before the request loop, so the requests and the later
        // cut use the widened range.
        cacheStart.get(currentStep).add(DateWork.keys[currentStep - 1],
                -DateWork.countUnit[currentStep - 1] * 2);
        cacheEnd.get(currentStep).add(DateWork.keys[currentStep - 1],
                DateWork.countUnit[currentStep - 1] * 2);
    }

    // Если диапазон захватывает смену месяца, находит место перехода и вырезает из данных
    // лишние дни месяца, который короче 31 дня.
    public int[] cutMissingDays(int[] values) {
        // Walks a copy of the range start one keys[currentStep] unit per sample until day-of-month
        // first drops. It then steps back to the month just ended and removes one block per day it
        // lacks from 31. Example: with timesUnits[currentStep] 3600 and a 30-day month,
        // (31-30)*86400/3600 = 24 samples are cut at index i. Only the first boundary is handled,
        // because of the break.
        Calendar calendar = (Calendar) cacheStart.get(currentStep).clone();
        int count = values.length;
        int key = DateWork.keys[currentStep];
        if (calendar.get(Calendar.MONTH) == cacheEnd.get(currentStep).get(Calendar.MONTH))
            return values;
        for (int i = 0; i < count; i++) {
            int oldDay = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(key, 1);
            int newDay = calendar.get(Calendar.DAY_OF_MONTH);
            int delta = newDay - oldDay;
            if (delta < 0) {
                calendar.add(Calendar.MONTH, -1);
                int[] maxMonthDays = DateWork.getCountDayInMonth(calendar);
                int correctCount = (31 - maxMonthDays[calendar.get(Calendar.MONTH)]) * 24 * 60 * 60 /
                        DateWork.timesUnits[currentStep];
                values = splice(values, i, correctCount);
                break;
            }
        }
        return values;
    }

    private static int[] splice(int[] arr, int start, int delete) {
        // Removes delete elements from index start. Example: length 10, start 3, delete 2 gives
        // length 8 holding old indexes 0-2 and 5-9. start+delete must not exceed the length, or
        // arraycopy throws.
        int end = start + delete;
        int[] ret = new int[arr.length - (end - start)];
        System.arraycopy(arr, 0, ret, 0, start);
        System.arraycopy(arr, end, ret, start, arr.length - end);
        return ret;
    }

    /**
     * Returns null when nothing is cached, when start lies before the cached start, when the data
     * is too short, or on any exception, including an out-of-range copy. Example: startReal 5 and
     * endReal 50 give an output of 152 ints whose first 150 come from ints[7..156] and whose last
     * two stay 0.
     */
    public int[] getTimeLine(Calendar start, Calendar end, int step, IServiceTimeLine service) {
        try {
            Calendar startCache = cacheStart.get(step);
            Map<String, int[]> mapCache = cacheTimeLine.get(step);
            int[] ints = mapCache.get(service.getKEY());
            if (ints == null) return null;
            float startReal = getCountUnitResidual(startCache, start, step);
            if (startReal < 0) return null;
            float endReal = getCountUnitResidual(start, end, step);
            if (ints.length < endReal + 100) return null;
            int integerEndReal = Math.round(endReal) + 100;
            int[] out = new int[integerEndReal + 2];
            System.arraycopy(ints, (int) startReal + 2, out, 0, Math.round(integerEndReal));
            return out;
        } catch (Exception ignored) {
        }
        return null;
    }

    public float getCountUnitResidual(Calendar start, Calendar end, int step) {
        // Dropping the millisecond fields makes the difference whole seconds. The long division
        // truncates before the float cast, so the result is a whole number of units. Example:
        // 125000 ms at timesUnits 60 gives 125000/60000 = 2.0.
        long millisecondsEnd = end.getTimeInMillis() - end.get(Calendar.MILLISECOND);
        long millisecondsStart = start.getTimeInMillis() - start.get(Calendar.MILLISECOND);
        long delta = millisecondsEnd - millisecondsStart;
        return (float) (delta / (DateWork.timesUnits[step] * 1000));
    }
}
