/*
 * Subclass that fills gm, loader and parallelLoad for a Context; getInstance_ builds a new object
 * on each call.
 */
package com.cyrivik.linia.playerPack;

import android.content.Context;

import com.cyrivik.linia.httpNew.LoaderImageNew_;
import com.cyrivik.linia.httpNew.ParallelLoad_;
import com.cyrivik.linia.multiView.GlobalModel_;

public final class LoaderRealTimeView_ extends LoaderRealTimeView {
    private Context context_;

    private LoaderRealTimeView_(Context context) {
        context_ = context;
        init_();
    }

    public static LoaderRealTimeView_ getInstance_(Context context) {
        return new LoaderRealTimeView_(context);
    }

    private void init_() {
        gm = GlobalModel_.getInstance_(context_);
        loader = LoaderImageNew_.getInstance_(context_);
        parallelLoad = ParallelLoad_.getInstance_(context_);
    }

    /**
     * Fetches the three dependencies again for the new context and leaves the cameras, callback
     * and flags as they are.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
