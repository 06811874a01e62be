/*
 * Extends PutPTZ with a stored Android context: getInstance_ creates a new instance on every call,
 * and rebind swaps the context and reruns the empty init_ step.
 */
package com.cyrivik.linia.httpPackage;

import android.content.Context;

public final class PutPTZ_
    extends PutPTZ
{

    private Context context_;

    private PutPTZ_(Context context) {
        context_ = context;
        init_();
    }

    public static PutPTZ_ getInstance_(Context context) {
        return new PutPTZ_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    private void init_() {
    }

}
