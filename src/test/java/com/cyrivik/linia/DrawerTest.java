/*
 * Drives the navigation drawer of Main_ through the MainScreen helpers: its rows and filter,
 * switching servers, an account and a camera off and on, and scrolling the camera grid.
 * startWithAccount sets up two servers, with Store tied to an account through its parent field,
 * waits for all three cameras to reach the grid and then opens the drawer. startYard builds an
 * eight-camera server from JSON and waits until the first camera is being fetched. The tests read
 * the grid through gridCameras and the drawer through rows. Per-camera imageRequests counts from
 * standIn show which cells the loader is feeding.
 */
package com.cyrivik.linia;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;

import com.cyrivik.linia.multiView.Main_;
import com.cyrivik.linia.personalAccount.ModelPersonalAccount;
import com.cyrivik.linia.settingsServerPackage.Server;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import standin.StandIn;

import static com.cyrivik.linia.MainScreen.gridCameras;
import static com.cyrivik.linia.MainScreen.rows;
import static com.cyrivik.linia.MainScreen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The drawer: its rows and filter, switching servers, accounts and cameras, and navigating. */
public class DrawerTest extends AppTest {

    /**
     * This is both the account login and the parent of the Store server, which places Store under
     * the account row.
     */
    private static final String EMAIL = "user@example.com";

    /** Office (Gate, Hall) on the phone itself, Store (Till) through the cloud account. */
    private ActivityController<Main_> startWithAccount() throws Exception {
        startStandIn();
        Server store = server("Store");
        store.parent = EMAIL;
        useServers(server("Office"), store);
        ArrayList<ModelPersonalAccount> accounts = new ArrayList<>();
        accounts.add(new ModelPersonalAccount().init(EMAIL, "cloudpass", true, false));
        gm().setAllPA(accounts);
        ActivityController<Main_> controller = AppRun.startMain();
        Main_ main = controller.get();
        // All three cameras must be in the grid before the drawer opens, so the row checks start
        // from the full list.
        assertTrue(AppRun.until(() -> gridCameras(main).size() == 3, 10000));
        MainScreen.openDrawer(main);
        return controller;
    }

    @Test
    public void drawerListsAccountsServersAndCamerasAndFiltersCameras() throws Exception {
        Main_ main = startWithAccount().get();
        // The expected order is Office and its cameras, then the account row with Store under it
        // and Till.
        assertTrue(AppRun.until(() -> rows(main).equals(
                List.of("Office", "Gate", "Hall", EMAIL, "Store", "Till")), 5000));
        EditText filter = main.findViewById(R.id.editText);
        // The filter ignores case: lL matches Hall and Till. A server or account row stays only
        // when one of its cameras matches, so gate drops the account and Store.
        filter.setText("lL");
        assertTrue(AppRun.until(() -> rows(main).equals(List.of("Office", "Hall", EMAIL, "Store", "Till")), 5000));
        filter.setText("gate");
        assertTrue(AppRun.until(() -> rows(main).equals(List.of("Office", "Gate")), 5000));
    }

    @Test
    public void rowsSwitchServersAccountsAndCamerasOffAndOn() throws Exception {
        ActivityController<Main_> controller = startWithAccount();
        Main_ main = controller.get();
        Server office = gm().getServers().get(0);

        // Tapping a server row turns it off, which removes its cameras from the grid and its key
        // from gm().getAllCameras(); a second tap brings them back.
        tap(main, "Office");
        assertTrue(AppRun.until(() -> gridCameras(main).equals(List.of("Till")), 5000));
        assertFalse(gm().getAllCameras().containsKey(office.getKey()));
        tap(main, "Office");
        assertTrue(AppRun.until(() -> gridCameras(main).equals(List.of("Gate", "Hall", "Till")), 10000));

        // Tapping the account turns off every server under it and also hides their rows from the
        // drawer.
        tap(main, EMAIL);
        assertTrue(AppRun.until(() -> gridCameras(main).equals(List.of("Gate", "Hall"))
                && rows(main).equals(List.of("Office", "Gate", "Hall", EMAIL)), 5000));
        tap(main, EMAIL);
        assertTrue(AppRun.until(() -> gridCameras(main).equals(List.of("Gate", "Hall", "Till")), 10000));

        // Tapping a camera row turns off only that camera.
        tap(main, "Hall");
        assertTrue(AppRun.until(() -> gridCameras(main).equals(List.of("Gate", "Till")), 5000));

        Main_ again = MainScreen.restart(this, controller).get();
        // After the restart the turned-off camera stays off, so two cameras remain; the 300 ms
        // idle lets the grid catch up before it is read.
        assertTrue(AppRun.until(() -> gm().getAllCameras().size() == 2, 10000));
        AppRun.idle(300);
        assertEquals(List.of("Gate", "Till"), gridCameras(again));
        MainScreen.openDrawer(again);
        // Hall is still listed in the drawer while off, so it can be turned back on from there.
        assertTrue(AppRun.until(() -> rows(again).contains("Hall"), 5000));
        tap(again, "Hall");
        assertTrue(AppRun.until(() -> gridCameras(again).equals(List.of("Gate", "Hall", "Till")), 5000));
    }

    /** Yard with Cam 1 to Cam 8, the grid at its top. */
    private Main_ startYard() throws Exception {
        // Builds the cameras array Cam 1 to Cam 8, with a comma only before entries after the
        // first.
        StringBuilder cameras = new StringBuilder();
        for (int i = 1; i <= 8; i++)
            cameras.append(i > 1 ? "," : "").append("{\"name\": \"Cam ").append(i).append("\"}");
        standIn = StandIn.start(new StringReader("{\"servers\": [{\"name\": \"Yard\", \"password\": \"pw\","
                + " \"cameras\": [" + cameras + "]}]}"));
        useServers(server("Yard"));
        Main_ main = AppRun.startMain().get();
        GridView grid = main.findViewById(R.id.gridView);
        // Fewer than eight cells fit on screen at first, so reaching Cam 8 takes a scroll.
        assertTrue(AppRun.until(() -> standIn.camera("Yard", 1).imageRequests() > 0, 10000));
        assertTrue(grid.getLastVisiblePosition() < 7);
        return main;
    }

    @Test
    public void navigateButtonScrollsToTheCameraAndScrollingStillFeedsTheImages() throws Exception {
        Main_ main = startYard();
        GridView grid = main.findViewById(R.id.gridView);

        MainScreen.openDrawer(main);
        assertTrue(AppRun.until(() -> rows(main).contains("Cam 8"), 5000));
        // The navigate button must close the drawer, scroll until the last cell at position 7 is
        // visible and get Cam 8 fetched.
        MainScreen.row(main, "Cam 8").findViewById(R.id.navigate_btn_id).performClick();
        assertTrue(MainScreen.framesUntil(main, () -> !MainScreen.drawerShown(main)
                && grid.getLastVisiblePosition() == 7 && standIn.camera("Yard", 8).imageRequests() > 0, 10000));

        // Scrolling by hand afterwards still tells the loader which cells are on screen.
        grid.smoothScrollToPosition(0);
        assertTrue(AppRun.until(() -> grid.getFirstVisiblePosition() == 0, 5000));
        AppRun.idle(500);
        // After scrolling back, Cam 1 must gain at least three requests while Cam 8 gains at most
        // one, which shows that requests follow the visible cells.
        int cam1 = standIn.camera("Yard", 1).imageRequests(), cam8 = standIn.camera("Yard", 8).imageRequests();
        assertTrue(AppRun.until(() -> standIn.camera("Yard", 1).imageRequests() >= cam1 + 3, 5000));
        assertTrue(standIn.camera("Yard", 8).imageRequests() <= cam8 + 1);
    }

    @Test
    public void draggingTheGridUpByARowFeedsTheImagesOfTheNewRow() throws Exception {
        Main_ main = startYard();
        GridView grid = main.findViewById(R.id.gridView);
        // A finger moves up by a row (past the touch slop) at an even pace, rests, then lifts.
        int row = grid.getChildAt(0).getHeight(), slop = ViewConfiguration.get(main).getScaledTouchSlop();
        float x = grid.getWidth() / 2f, y = grid.getHeight() - 10, end = y - row - slop;
        long down = SystemClock.uptimeMillis(), t = down;
        grid.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int d = 10; d < row + slop + 10; d += 10)
            grid.dispatchTouchEvent(MotionEvent.obtain(down, t += 20, MotionEvent.ACTION_MOVE, x, Math.max(y - d, end), 0));
        // Resting 300 ms at the end brings the velocity to zero, so lifting the finger starts no
        // fling.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, t += 300, MotionEvent.ACTION_MOVE, x, end, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, t += 300, MotionEvent.ACTION_UP, x, end, 0));
        // Cam 5 must then be fetched, because its cell is in the row the drag brings on screen.
        assertTrue(AppRun.until(() -> standIn.camera("Yard", 5).imageRequests() > 0, 5000));
    }
}
