/*
 * A single instance follows activity resumes and pauses delivered through
 * ActivityLifecycleCallbacksCompat and tells registered listeners of foreground and background
 * changes. Background checks run on the main looper.
 */
package com.cyrivik.linia.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cyrivik.linia.activitylifecyclecallbackscompat.ActivityLifecycleCallbacksCompat;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the app comes to the foreground (the first activity resume after all
 * activities were paused, the first resume included) and when it goes to the background (no
 * activity resumed again shortly after a pause).
 */
public class Foreground implements ActivityLifecycleCallbacksCompat {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /**
     * Milliseconds a pause waits before counting as background. A resume within that time cancels
     * the check and no listener is called, for example when activity A pauses at 0 ms and activity
     * B resumes at 200 ms.
     */
    private static final long CHECK_DELAY = 500;
    private static Foreground instance;

    /**
     * Copy on write, so listeners may add or remove themselves while being notified.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean foreground = false;
    private boolean paused = true;
    private Runnable check;

    public static synchronized Foreground get() {
        if (instance == null) instance = new Foreground();
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        boolean wasBackground = !foreground;
        foreground = true;
        // Cancelling the pending check keeps a quick pause and resume from reporting background.
        if (check != null) handler.removeCallbacks(check);
        if (wasBackground) {
            for (Listener listener : listeners) listener.onBecameForeground();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (check != null) handler.removeCallbacks(check);
        // Only one check is pending at a time; each pause's runnable replaces the earlier one.
        handler.postDelayed(check = () -> {
            if (foreground && paused) {
                foreground = false;
                for (Listener listener : listeners) listener.onBecameBackground();
            }
        }, CHECK_DELAY);
    }
}
