/*
 * Subclass that fills the controller's @Bean fields for a Context; each getInstance_ call builds a
 * new controller.
 */
package com.cyrivik.linia.playerPack;

import android.content.Context;

import com.cyrivik.linia.multiView.GlobalModel_;

public final class LoaderController_ extends LoaderController {
    private Context context_;

    private LoaderController_(Context context) {
        context_ = context;
        init_();
    }

    public static LoaderController_ getInstance_(Context context) {
        return new LoaderController_(context);
    }

    private void init_() {
        loaderRealTimeView = LoaderRealTimeView_.getInstance_(context_);
        playerArchive = PlayerArchive_.getInstance_(context_);
        gm = GlobalModel_.getInstance_(context_);
    }

    /**
     * Also replaces loaderRealTimeView and playerArchive with new instances, which start without
     * cameras or an update callback.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
