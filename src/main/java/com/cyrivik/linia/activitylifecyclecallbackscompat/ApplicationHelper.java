/*
 * Adapts ActivityLifecycleCallbacksCompat to the platform callbacks:
 * registerActivityLifecycleCallbacks wraps the callback in a Wrapper and registers that on the
 * Application. The Wrapper passes on only resume and pause and ignores the other five events.
 */
package com.cyrivik.linia.activitylifecyclecallbackscompat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ApplicationHelper {

    public static void registerActivityLifecycleCallbacks(Application application, ActivityLifecycleCallbacksCompat callback) {
        // The Wrapper is not kept, so it cannot later be handed to
        // unregisterActivityLifecycleCallbacks, and registering the same callback twice delivers
        // each event to it twice.
        application.registerActivityLifecycleCallbacks(new Wrapper(callback));
    }

    private static class Wrapper implements Application.ActivityLifecycleCallbacks {
        private final ActivityLifecycleCallbacksCompat callback;

        private Wrapper(ActivityLifecycleCallbacksCompat callback) {
            this.callback = callback;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            callback.onActivityResumed(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            callback.onActivityPaused(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
