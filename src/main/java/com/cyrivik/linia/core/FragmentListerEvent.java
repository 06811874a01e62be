/*
 * Fragment base that registers lifecycle listener objects. It calls addAllListener on each one as
 * it is added, and removeAllListener on all of them in every onPause.
 */
package com.cyrivik.linia.core;

import android.app.Fragment;

public class FragmentListerEvent extends Fragment {

    private ListenerEventView listenerEventView = new ListenerEventView();

    @Override
    public void onPause() {
        super.onPause();
        listenerEventView.remove();
    }

    protected void addObjectListenerLifeCycle(IListenerLifeCycle item) {
        listenerEventView.addObjectListenerLifeCycle(item);
    }
}
