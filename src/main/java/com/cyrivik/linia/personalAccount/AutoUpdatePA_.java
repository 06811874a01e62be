/*
 * Creates an AutoUpdatePA whose dependencies come from a Context. init_ fetches the global model
 * and the three loader beans for that context. It sets main only when the context is a Main;
 * otherwise main stays null and a warning is logged. rebind swaps the context and repeats the same
 * wiring.
 */
package com.cyrivik.linia.personalAccount;

import android.content.Context;
import android.util.Log;

import com.cyrivik.linia.httpNew.LoadRightController_;
import com.cyrivik.linia.multiView.GlobalModel_;
import com.cyrivik.linia.multiView.LoadServerController_;
import com.cyrivik.linia.multiView.Main;

public final class AutoUpdatePA_
    extends AutoUpdatePA
{

    private Context context_;

    private AutoUpdatePA_(Context context) {
        context_ = context;
        init_();
    }

    public static AutoUpdatePA_ getInstance_(Context context) {
        // Each call returns a new object, but the load counter in AutoUpdatePA is static and
        // shared by all of them.
        return new AutoUpdatePA_(context);
    }

    private void init_() {
        gm = GlobalModel_.getInstance_(context_);
        loadPersonalAccount = LoadPersonalAccount_.getInstance_(context_);
        loadServerController = LoadServerController_.getInstance_(context_);
        loadRightController = LoadRightController_.getInstance_(context_);
        if (context_ instanceof Main) {
            main = ((Main) context_);
        } else {
            Log.w("AutoUpdatePA_", ("Due to Context class "+ context_ .getClass().getSimpleName()+", the @RootContext "+"Main"+" won\'t be populated"));
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
