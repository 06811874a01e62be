/*
 * Reacts when the app returns to the foreground. It reloads personal account data, then opens the
 * backup screen if a restore has finished, or otherwise the lock screen when a lock is set. start
 * registers the listener with Foreground and stores the context used to open screens, and finish
 * removes the listener.
 */
package com.cyrivik.linia.multiView;

import android.content.Context;

import com.cyrivik.linia.appLock.ViewLockActivity_;
import com.cyrivik.linia.backup.BackupActivity_;
import com.cyrivik.linia.core.Foreground;
import com.cyrivik.linia.personalAccount.AutoUpdatePA;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class ComeForeground {
    Context mContext;
    @Bean
    AutoUpdatePA autoUpdatePA;
    @Bean
    GlobalModel gm;

    Foreground.Listener foregroundListener = new Foreground.Listener() {
        @Override
        public void onBecameForeground() {
            autoUpdatePA.loadNow();
            if (gm.isFinishedRestore()) {
                restoreDialog();
            } else {
                lock();
            }
        }

        @Override
        public void onBecameBackground() {
        }
    };

    public void start(Context context){
        mContext = context;
        Foreground.get().addListener(foregroundListener);
    }

    public void finish(){
        Foreground.get().removeListener(foregroundListener);
    }

    private void restoreDialog() {
        // start must have run first, because mContext is needed to build the intent.
        if (mContext == null) return;
        try {
            BackupActivity_.intent(mContext).start();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    private void lock() {
        // An empty lock string means no lock is set, so no screen opens.
        if (gm.getLock().equals("")) return;
        if (mContext == null) return;
        try {
            ViewLockActivity_.intent(mContext).start();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
