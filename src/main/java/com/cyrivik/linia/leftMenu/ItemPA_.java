/*
 * Subclass that fills ItemPA's injected fields: each getInstance_ call returns a new instance
 * holding a LoadServerController_ and the given Context. rebind swaps the Context and looks the
 * controller up again.
 */
package com.cyrivik.linia.leftMenu;

import android.content.Context;

import com.cyrivik.linia.multiView.LoadServerController_;

public final class ItemPA_
    extends ItemPA
{

    private Context context_;

    private ItemPA_(Context context) {
        context_ = context;
        init_();
    }

    public static ItemPA_ getInstance_(Context context) {
        return new ItemPA_(context);
    }

    private void init_() {
        loadServer = LoadServerController_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
