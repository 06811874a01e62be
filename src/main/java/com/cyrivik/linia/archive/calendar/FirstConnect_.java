/*
 * Wires FirstConnect's dependencies by hand. getInstance_ builds a new instance, and init_ fills
 * sendObject and gm from their own getInstance_ factories. It binds the activity only when the
 * Context is a CalendarActivity. rebind repeats the same wiring for another Context.
 */
package com.cyrivik.linia.archive.calendar;

import android.content.Context;
import android.util.Log;

import com.cyrivik.linia.archive.SendObject_;
import com.cyrivik.linia.multiView.GlobalModel_;

public final class FirstConnect_ extends FirstConnect {
    private Context baseContext;

    private FirstConnect_(Context context) {
        baseContext = context;
        init_();
    }

    public static FirstConnect_ getInstance_(Context context) {
        return new FirstConnect_(context);
    }

    private void init_() {
        sendObject = SendObject_.getInstance_(baseContext);
        gm = GlobalModel_.getInstance_(baseContext);
        // With any other Context type, context keeps its previous value (null on a new instance)
        // and only a warning is logged.
        if (baseContext instanceof CalendarActivity) {
            context = ((CalendarActivity) baseContext);
        } else {
            Log.w("FirstConnect_", (new StringBuilder()).append("Due to Context class ").append(baseContext.getClass().getSimpleName()).append(", the @RootContext CalendarActivity won't be populated").toString());
        }
    }

    public void rebind(Context context) {
        baseContext = context;
        init_();
    }
}
