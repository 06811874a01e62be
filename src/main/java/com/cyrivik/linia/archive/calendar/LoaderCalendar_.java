/*
 * Wires LoaderCalendar's dependencies by hand. getInstance_ creates a new instance, and init_
 * fills gm and sendObject from their getInstance_ factories. It binds the activity only when the
 * Context is a CalendarActivity. rebind repeats that wiring for another Context.
 */
package com.cyrivik.linia.archive.calendar;

import android.content.Context;
import android.util.Log;

import com.cyrivik.linia.archive.SendObject_;
import com.cyrivik.linia.multiView.GlobalModel_;

public final class LoaderCalendar_ extends LoaderCalendar {
    private Context baseContext;

    private LoaderCalendar_(Context context) {
        baseContext = context;
        init_();
    }

    public static LoaderCalendar_ getInstance_(Context context) {
        return new LoaderCalendar_(context);
    }

    private void init_() {
        gm = GlobalModel_.getInstance_(baseContext);
        sendObject = SendObject_.getInstance_(baseContext);
        // For any other Context type, context keeps its previous value (null on a new instance),
        // and errorLoad and endLoad depend on it.
        if (baseContext instanceof CalendarActivity) {
            context = ((CalendarActivity) baseContext);
        } else {
            Log.w("LoaderCalendar_", (new StringBuilder()).append("Due to Context class ").append(baseContext.getClass().getSimpleName()).append(", the @RootContext CalendarActivity won't be populated").toString());
        }
    }

    public void rebind(Context context) {
        baseContext = context;
        init_();
    }
}
