/*
 * Creates a ControllerCameraData wired to the GlobalModel for a context; each getInstance_ call
 * makes a new instance, so init must be called on it before use.
 */
package com.cyrivik.linia.multiView;

import android.content.Context;

public final class ControllerCameraData_ extends ControllerCameraData {
    private Context context_;

    private ControllerCameraData_(Context context) {
        context_ = context;
        init_();
    }

    public static ControllerCameraData_ getInstance_(Context context) {
        return new ControllerCameraData_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
        gm = GlobalModel_.getInstance_(context_);
    }

}
