/*
 * Subclass that fills DataUtils' injected fields: getInstance_ builds a new instance for a
 * Context, and init_ sets gm from GlobalModel_ and the root context to that Context.
 */
package com.cyrivik.linia.leftMenu;

import android.content.Context;

import com.cyrivik.linia.multiView.GlobalModel_;

public final class DataUtils_
    extends DataUtils
{

    private Context context_;

    private DataUtils_(Context context) {
        context_ = context;
        init_();
    }

    public static DataUtils_ getInstance_(Context context) {
        return new DataUtils_(context);
    }

    private void init_() {
        gm = GlobalModel_.getInstance_(context_);
        context = context_;
    }

    /**
     * Re-runs init_, so gm is looked up again for the new Context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
