/*
 * Builds TestConnection beans by copying the given context into the injected field; getInstance_
 * always returns a fresh object.
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;

public final class TestConnection_
        extends TestConnection
{

    private Context context_;

    private TestConnection_(Context context) {
        context_ = context;
        init_();
    }

    public static TestConnection_ getInstance_(Context context) {
        return new TestConnection_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
