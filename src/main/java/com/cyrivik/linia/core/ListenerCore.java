package com.cyrivik.linia.core;

import android.support.v7.app.AppCompatActivity;

/**
 * Activity base that adds the listeners of registered objects and removes them on each pause,
 * as FragmentListerEvent does for fragments.
 */
public class ListenerCore extends AppCompatActivity {

    private ListenerEventView listenerEventView = new ListenerEventView();

    @Override
    protected void onPause() {
        super.onPause();
        listenerEventView.remove();
    }

    protected void addObjectListenerLifeCycle(IListenerLifeCycle item) {
        listenerEventView.addObjectListenerLifeCycle(item);
    }
}
