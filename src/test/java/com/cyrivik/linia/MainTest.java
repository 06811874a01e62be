package com.cyrivik.linia;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.cyrivik.linia.multiView.Main_;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @Test
    public void appStartsOnTheGridScreen() {
        ActivityController<Main_> controller = Robolectric.buildActivity(Main_.class).setup();
        Main_ main = controller.get();
        AppRun.idle(200);
        DynamicGridView grid = main.findViewById(R.id.gridView);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        assertNotNull(grid);
        assertNotNull(drawer);
        assertTrue(toolbar.isShown());
        assertTrue(main.getSupportActionBar() != null);
    }
}
