/*
 * Builds a ComeForeground with its GlobalModel and AutoUpdatePA beans for a context. getInstance_
 * makes a new instance on each call, and rebind rewires both beans for another context.
 */
package com.cyrivik.linia.multiView;

import android.content.Context;

import com.cyrivik.linia.personalAccount.AutoUpdatePA_;

public final class ComeForeground_ extends ComeForeground {
    private Context context_;

    private ComeForeground_(Context context) {
        context_ = context;
        init_();
    }

    public static ComeForeground_ getInstance_(Context context) {
        return new ComeForeground_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
        gm = GlobalModel_.getInstance_(context_);
        autoUpdatePA = AutoUpdatePA_.getInstance_(context_);
    }

}
