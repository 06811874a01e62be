/*
 * Each getInstance_ call builds a fresh instance holding the given context; rebind replaces that
 * context and reruns init_, which does nothing.
 */
package com.cyrivik.linia.archive;

import android.content.Context;

public final class LogicSendMsgPack_
    extends LogicSendMsgPack
{

    private Context context_;

    private LogicSendMsgPack_(Context context) {
        context_ = context;
        init_();
    }

    public static LogicSendMsgPack_ getInstance_(Context context) {
        return new LogicSendMsgPack_(context);
    }

    private void init_() {

    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
