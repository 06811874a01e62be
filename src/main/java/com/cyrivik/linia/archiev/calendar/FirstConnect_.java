/*
 * Builds a FirstConnect bound to an Android context. The constructor and rebind both run init_,
 * which fetches the GlobalModel_ and SendObject_ instances for that context. It sets the
 * CalendarActivity field only when the context is one; otherwise it logs a warning and leaves that
 * field unchanged.
 */
package com.cyrivik.linia.archiev.calendar;

import android.content.Context;
import android.util.Log;

import com.cyrivik.linia.archiev.SendObject_;
import com.cyrivik.linia.multiView.GlobalModel_;

public final class FirstConnect_
    extends FirstConnect
{

    private Context context_;

    private FirstConnect_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call makes a new object; nothing is cached or shared here.
     */
    public static FirstConnect_ getInstance_(Context context) {
        return new FirstConnect_(context);
    }

    private void init_() {
        gm = GlobalModel_.getInstance_(context_);
        sendObject = SendObject_.getInstance_(context_);
        if (context_ instanceof CalendarActivity) {
            context = ((CalendarActivity) context_);
        } else {
            Log.w("FirstConnect_", (("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext CalendarActivity won't be populated"));
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
