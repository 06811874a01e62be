/*
 * Reorders the DynamicGridView grid by dispatching raw touch events. A held press on the first
 * cell enters edit mode, a move and release over the second cell swap Gate and Hall, and Back
 * leaves edit mode. swapGateAndHall is the shared setup for both tests. One test restarts and
 * expects the swapped order back; the other restarts against servers where Hall is gone and
 * expects Gate then Till.
 */
package com.cyrivik.linia;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.cyrivik.linia.multiView.Main_;

import org.askerov.dynamicgrid.DynamicGridView;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.StringReader;
import java.util.List;

import standin.StandIn;

import static com.cyrivik.linia.MainScreen.gridCameras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Reordering the grid: long press, drag, Back saves the order, which a restart keeps. */
public class GridOrderTest extends AppTest {

    /**
     * Aims at the cell's centre in the grid's own coordinates, since getLeft and getTop are
     * relative to the grid. Every event of one gesture passes the same downTime so that the grid
     * sees a single gesture, and each event goes back to the pool once dispatched.
     */
    private static void touch(DynamicGridView grid, long downTime, int action, View cell) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f, 0);
        grid.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Starts on Office and Store, drags Gate onto Hall and presses Back. */
    private ActivityController<Main_> swapGateAndHall() throws Exception {
        startStandIn();
        useServers(server("Office"), server("Store"));
        ActivityController<Main_> controller = AppRun.startMain();
        Main_ main = controller.get();
        DynamicGridView grid = main.findViewById(R.id.gridView);
        // Waits for both the adapter order and three child views, because the cells arrive from
        // the servers after start and touch needs laid-out children.
        assertTrue(AppRun.until(() -> gridCameras(main).equals(List.of("Gate", "Hall", "Till"))
                && grid.getChildCount() == 3, 10000));

        long down = SystemClock.uptimeMillis();
        touch(grid, down, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        // Allows the long-press timeout plus a second of slack; the assert below checks the
        // outcome, not this call.
        AppRun.until(grid::isEditMode, ViewConfiguration.getLongPressTimeout() + 1000);
        assertTrue(grid.isEditMode());
        // While in edit mode, moving the held press over the second cell swaps the two, and the
        // release ends the drag.
        touch(grid, down, MotionEvent.ACTION_MOVE, grid.getChildAt(1));
        touch(grid, down, MotionEvent.ACTION_UP, grid.getChildAt(1));
        AppRun.idle(200);
        assertEquals(List.of("Hall", "Gate", "Till"), gridCameras(main));

        // Back has to be consumed here (true) and leave edit mode; both restart tests rely on this
        // step having stored the order.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(grid.isEditMode());
        return controller;
    }

    @Test
    public void longPressAndDragSwapCellsAndBackSavesTheOrder() throws Exception {
        ActivityController<Main_> controller = swapGateAndHall();
        Main_ again = MainScreen.restart(this, controller).get();
        assertTrue(AppRun.until(() -> gridCameras(again).equals(List.of("Hall", "Gate", "Till")), 10000));
    }

    @Test
    public void aCameraRemovedOnTheServerLeavesTheOthersInTheGrid() throws Exception {
        ActivityController<Main_> controller = swapGateAndHall();
        int office = standIn.port("Office"), store = standIn.port("Store");
        standIn.stop();  // back without Hall: Till keeps slot 2 of what are now two cameras
        // Restarts the server on the same ports that the saved server entries point at, now
        // serving only Gate on Office and Till on Store.
        standIn = StandIn.start(new StringReader("{\"servers\": ["
                + "{\"name\": \"Office\", \"port\": " + office + ", \"password\": \"admin\", \"cameras\": [{\"name\": \"Gate\"}]},"
                + "{\"name\": \"Store\", \"port\": " + store + ", \"password\": \"store\", \"cameras\": [{\"name\": \"Till\"}]}]}"));
        Main_ again = MainScreen.restart(this, controller).get();
        assertTrue(AppRun.until(() -> gridCameras(again).equals(List.of("Gate", "Till")), 10000));
    }
}
