/*
 * Builds LoaderImageNew beans by injecting GlobalModel and the context, then calling afterInject.
 * gm must be assigned before afterInject can read the settings.
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;

import com.cyrivik.linia.multiView.GlobalModel_;

public final class LoaderImageNew_
        extends LoaderImageNew
{

    private Context context_;

    private LoaderImageNew_(Context context) {
        context_ = context;
        init_();
    }

    public static LoaderImageNew_ getInstance_(Context context) {
        return new LoaderImageNew_(context);
    }

    private void init_() {
        gm = GlobalModel_.getInstance_(context_);
        context = context_;
        afterInject();
    }

    /**
     * Rebinding repeats injection and rereads the quality and aspect settings.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
