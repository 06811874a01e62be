/*
 * Subclass of TestServer that fills its request sender, global model and context from the given
 * context.
 */
package com.cyrivik.linia.leftMenu;

import android.content.Context;

import com.cyrivik.linia.archiev.SendObject_;
import com.cyrivik.linia.multiView.GlobalModel_;

public final class TestServer_ extends TestServer {
    private Context context_;

    private TestServer_(Context context) {
        context_ = context;
        init_();
    }

    public static TestServer_ getInstance_(Context context) {
        return new TestServer_(context);
    }

    /**
     * Also used by rebind, so a new context replaces all three fields together.
     */
    private void init_() {
        sendObject = SendObject_.getInstance_(context_);
        gm = GlobalModel_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
