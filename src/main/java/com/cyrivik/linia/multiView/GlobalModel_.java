/*
 * Supplies the single shared GlobalModel instance, built on first request with the application
 * context. Its Sound and ControllerCameraData beans are wired in before afterInject runs.
 */
package com.cyrivik.linia.multiView;

import android.content.Context;

import com.cyrivik.linia.sound.Sound_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GlobalModel_
    extends GlobalModel
{

    private Context context_;
    private static GlobalModel_ instance_;

    private GlobalModel_(Context context) {
        context_ = context;
    }

    public static GlobalModel_ getInstance_(Context context) {
        if (instance_ == null) {
            // Detaches the current view-change notifier while the instance is built, then restores
            // it.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new GlobalModel_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        sound = Sound_.getInstance_(context_);
        controllerCameraData = ControllerCameraData_.getInstance_(context_);
        // Must come before afterInject, which reads the context through getContext().
        context = context_;
        afterInject();
    }

}
