/*
 * Subclass of TimeLineLoad that fills its context and SendObject_ fields at construction and sends
 * endLoad to the main looper before running the parent's logic.
 */
package com.cyrivik.linia.timeLine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyrivik.linia.archiev.SendObject_;

public final class TimeLineLoad_
    extends TimeLineLoad
{
    private Context context_;
    /**
     * Bound to the main looper, so endLoad runs on the UI thread whatever thread the network reply
     * came on.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private TimeLineLoad_(Context context) {
        context_ = context;
        init_();
    }

    public static TimeLineLoad_ getInstance_(Context context) {
        // Each call makes a new instance; the static caches are still shared between them.
        return new TimeLineLoad_(context);
    }

    private void init_() {
        sendObject = SendObject_.getInstance_(context_);
        context = context_;
    }

    /**
     * Replaces the context and gets a new SendObject_ for it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void endLoad() {
        handler_.post(new java.lang.Runnable() {

            @Override
            public void run() {
                TimeLineLoad_.super.endLoad();
            }
        }
        );
    }

}
