/*
 * Builds a LoaderCalendar bound to an Android context. The constructor and rebind both run init_,
 * which fetches the GlobalModel_, TestServer_ and SendObject_ instances for that context. It sets
 * the CalendarActivity field only when the context is one, otherwise logging a warning. Each
 * getInstance_ call makes a new loader with an empty cache.
 */
package com.cyrivik.linia.archiev.calendar;

import android.content.Context;
import android.util.Log;

import com.cyrivik.linia.archiev.SendObject_;
import com.cyrivik.linia.leftMenu.TestServer_;
import com.cyrivik.linia.multiView.GlobalModel_;

public final class LoaderCalendar_
    extends LoaderCalendar
{

    private Context context_;

    private LoaderCalendar_(Context context) {
        context_ = context;
        init_();
    }

    public static LoaderCalendar_ getInstance_(Context context) {
        return new LoaderCalendar_(context);
    }

    /**
     * init_ does not call LoaderCalendar.init, so cursorDate stays unset until the caller does.
     */
    private void init_() {
        gm = GlobalModel_.getInstance_(context_);
        testServer = TestServer_.getInstance_(context_);
        sendObject = SendObject_.getInstance_(context_);
        if (context_ instanceof CalendarActivity) {
            context = ((CalendarActivity) context_);
        } else {
            Log.w("LoaderCalendar_", (("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext CalendarActivity won't be populated"));
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
