/*
 * Builds LoadServers beans by assigning the GlobalModel and msgpack sender from their own
 * factories, then setting the context.
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;

import com.cyrivik.linia.archive.LogicSendMsgPack_;
import com.cyrivik.linia.multiView.GlobalModel_;

public final class LoadServers_
        extends LoadServers
{

    private Context context_;

    private LoadServers_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on every call, so beans are not shared between callers.
     */
    public static LoadServers_ getInstance_(Context context) {
        return new LoadServers_(context);
    }

    private void init_() {
        gm = GlobalModel_.getInstance_(context_);
        logicSendMsgPack = LogicSendMsgPack_.getInstance_(context_);
        context = context_;
    }

    /**
     * Swaps in another context and runs injection again, which replaces gm and logicSendMsgPack
     * with instances built for the new context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
