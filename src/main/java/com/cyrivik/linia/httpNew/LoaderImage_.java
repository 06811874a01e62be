/*
 * Builds LoaderImage beans by copying the given context into the injected field; each getInstance_
 * call returns a new object.
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;

public final class LoaderImage_
        extends LoaderImage
{

    private Context context_;

    private LoaderImage_(Context context) {
        context_ = context;
        init_();
    }

    public static LoaderImage_ getInstance_(Context context) {
        return new LoaderImage_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
