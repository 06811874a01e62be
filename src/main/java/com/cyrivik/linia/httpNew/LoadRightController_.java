/*
 * Builds a LoadRightController for a context and fills its injected fields: the context itself,
 * plus ParallelLoad and GlobalModel instances from their getInstance_ factories. rebind repeats
 * that wiring with a new context.
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;

import com.cyrivik.linia.multiView.GlobalModel_;

public final class LoadRightController_
    extends LoadRightController
{

    private Context context_;

    private LoadRightController_(Context context) {
        context_ = context;
        init_();
    }

    public static LoadRightController_ getInstance_(Context context) {
        return new LoadRightController_(context);
    }

    private void init_() {
        context = context_;
        parallelLoad = ParallelLoad_.getInstance_(context_);
        gm = GlobalModel_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
