package com.cyrivik.linia.activitylifecyclecallbackscompat;

import android.app.Activity;

/**
 * The activity lifecycle callbacks, registered through ApplicationHelper.
 */
public interface ActivityLifecycleCallbacksCompat {
    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);
}
