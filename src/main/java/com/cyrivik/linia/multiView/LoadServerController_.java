/*
 * Builds LoadServerController instances with their beans resolved from the given context. Each
 * getInstance_ call creates a new controller, but gm is always the shared GlobalModel singleton.
 */
package com.cyrivik.linia.multiView;

import android.content.Context;

import com.cyrivik.linia.httpNew.LoadServers_;
import com.cyrivik.linia.httpNew.ParallelLoad_;

public final class LoadServerController_
    extends LoadServerController
{

    private Context context_;

    private LoadServerController_(Context context) {
        context_ = context;
        init_();
    }

    public static LoadServerController_ getInstance_(Context context) {
        return new LoadServerController_(context);
    }

    private void init_() {
        parallelLoad = ParallelLoad_.getInstance_(context_);
        loadServers = LoadServers_.getInstance_(context_);
        gm = GlobalModel_.getInstance_(context_);
    }

    /**
     * Swaps in the new context and resolves all three beans again from it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
