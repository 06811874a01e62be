/*
 * Subclass that fills ItemServer's GlobalModel and LoadServerController fields from a Context.
 * getInstance_ builds a new instance each time, and rebind looks both up again for another
 * Context. No Context is stored on ItemServer itself.
 */
package com.cyrivik.linia.leftMenu;

import android.content.Context;

import com.cyrivik.linia.multiView.GlobalModel_;
import com.cyrivik.linia.multiView.LoadServerController_;

public final class ItemServer_
    extends ItemServer
{

    private Context context_;

    private ItemServer_(Context context) {
        context_ = context;
        init_();
    }

    public static ItemServer_ getInstance_(Context context) {
        return new ItemServer_(context);
    }

    private void init_() {
        gm = GlobalModel_.getInstance_(context_);
        loadServer = LoadServerController_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
