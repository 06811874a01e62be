/*
 * Starts Main_ with AppTest's default setup and checks that the grid and drawer views exist, the
 * toolbar is on screen and the activity has a support action bar.
 */
package com.cyrivik.linia;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.cyrivik.linia.multiView.Main_;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainTest extends AppTest {

    @Test
    public void appStartsOnTheGridScreen() {
        Main_ main = AppRun.startMain().get();
        DynamicGridView grid = main.findViewById(R.id.gridView);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        assertNotNull(grid);
        assertNotNull(drawer);
        assertTrue(toolbar.isShown());
        assertNotNull(main.getSupportActionBar());
    }
}
