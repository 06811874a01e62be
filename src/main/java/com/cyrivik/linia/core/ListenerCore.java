package com.cyrivik.linia.core;

import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.GlobalModel_;

/**
 * Activity base that adds the listeners of registered objects and removes them on each pause,
 * as FragmentListerEvent does for fragments. Each screen applies the full screen and keep screen
 * on settings each time it comes back, so a change made in the settings reaches screens opened
 * before it.
 */
public class ListenerCore extends AppCompatActivity {

    private ListenerEventView listenerEventView = new ListenerEventView();

    @Override
    protected void onResume() {
        super.onResume();
        GlobalModel gm = GlobalModel_.getInstance_(this);
        gm.fullScreenTry(this);
        if (gm.getModelSettingApp().lockScreen) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        listenerEventView.remove();
    }

    protected void addObjectListenerLifeCycle(IListenerLifeCycle item) {
        listenerEventView.addObjectListenerLifeCycle(item);
    }
}
