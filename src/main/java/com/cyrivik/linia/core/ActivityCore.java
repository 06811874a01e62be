package com.cyrivik.linia.core;

import android.os.Bundle;

import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.GlobalModel_;

/**
 * Base of the app's screens: gm is set before the subclass's content view.
 */
public class ActivityCore extends ListenerCore {

    protected GlobalModel gm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gm = GlobalModel_.getInstance_(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Called after the content view is set.
     */
    protected void afterViewInit() {
    }
}
