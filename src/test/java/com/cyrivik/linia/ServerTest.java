package com.cyrivik.linia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrivik.linia.httpNew.LoadRightController;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.Main_;
import com.cyrivik.linia.settingsServerPackage.Server;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import standin.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The grid against the stand-in video servers: camera lists, live images, errors, tests, rights. */
public class ServerTest extends AppTest {

    /** A port on which nothing listens. */
    private static int freePort() throws Exception {
        // Port 0 lets the system choose a free port. The socket closes on return, so nothing
        // listens there any more.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private List<CameraModel> cameras(Server server) {
        // The model keeps cameras per server, keyed by the server's key.
        return gm().getAllCameras().get(server.getKey());
    }

    @Test
    public void camerasOfEachServerFillTheGrid() throws Exception {
        startStandIn();
        Server office = server("Office"), store = server("Store");
        useServers(office, store);
        Main_ main = AppRun.startMain().get();
        // Three cells: Office's Gate and Hall plus Store's Till.
        assertTrue(AppRun.until(() -> ((android.widget.GridView) main.findViewById(R.id.gridView)).getChildCount() == 3, 10000));
        List<String> texts = AppRun.texts(main.findViewById(R.id.gridView));
        assertTrue(texts.containsAll(List.of("Gate", "Hall", "Till")));
        CameraModel gate = cameras(office).get(0);
        assertEquals("Gate", gate.name);
        assertNotNull(gate.microphone);
        assertEquals(2, gate.presets.size());
        // The archive flag is set per server from what it reports: Office supports the archive,
        // Store does not.
        assertTrue(office.archiveSup);
        assertFalse(store.archiveSup);
    }

    @Test
    public void liveImagesComeAtTheCellSizeAgainAndAgain() throws Exception {
        startStandIn();
        useServers(server("Office"));
        Main_ main = AppRun.startMain().get();
        Camera gate = standIn.camera("Office", 1);
        // Three or more requests show that images are fetched repeatedly, not just once.
        assertTrue(AppRun.until(() -> gate.imageRequests() >= 3, 15000));
        Bitmap image = cameras(gm().getServers().get(0)).get(0).getImage();
        View cell = ((android.widget.GridView) main.findViewById(R.id.gridView)).getChildAt(0);
        // The app asks for images 2 pixels narrower than the grid cell.
        assertEquals(cell.getWidth() - 2, image.getWidth());
        int before = gate.imageRequests();
        // A later count greater than the earlier one plus two shows that the fetching keeps going.
        assertTrue(AppRun.until(() -> gate.imageRequests() > before + 2, 10000));
    }

    @Test
    public void wrongPasswordAndDeadServerAreReported() throws Exception {
        startStandIn();
        int deadPort = freePort();
        // The second argument is Store's password, so this server is reachable but refuses the
        // login.
        Server store = server("Store", "wrong");
        Server dead = new Server().setServer("Dead", "127.0.0.1", String.valueOf(deadPort), "admin", "", 1);
        useServers(store, dead);
        AppRun.startMain();
        // Loading is over when both servers have cleared their run flags, whether they failed or
        // not.
        assertTrue(AppRun.until(() -> !store.run && !dead.run, 10000));
        assertTrue(ShadowToast.showedToast("Wrong login or password: Store"));
        assertTrue(ShadowToast.showedToast("Could not load the cameras of Dead"));
    }

    @Test
    public void connectionTestSetsTheServerIcons() throws Exception {
        startStandIn();
        int deadPort = freePort();
        Server office = server("Office");
        Server dead = new Server().setServer("Dead", "127.0.0.1", String.valueOf(deadPort), "admin", "", 0);
        useServers(office, dead);
        Main_ main = AppRun.startMain().get();
        // A reachable server ends with connect state 2 and an unreachable one with 0.
        assertTrue(AppRun.until(() -> office.getConnect() == 2 && dead.getConnect() == 0, 10000));
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(Gravity.START);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The drawer list fills after it opens, so this waits for at least the two server rows.
        assertTrue(AppRun.until(() -> list.getChildCount() >= 2, 5000));
        assertEquals(R.drawable.server, iconOf(list, "Office"));
        assertEquals(R.drawable.server_lock, iconOf(list, "Dead"));
    }

    private int iconOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.textView)).getText().toString()))
                return shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
        }
        // Returned when no row on screen has the name. Android never uses 0 as a resource id, so
        // the icon assertion then fails.
        return 0;
    }

    @Test
    public void archiveItemShowsWhenEveryCurrentServerGrantsTheArchive() throws Exception {
        startStandIn();
        // A one-element array, so the receiver's code can change the count.
        int[] rightsLoaded = {0};
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                rightsLoaded[0]++;
            }
        }, new IntentFilter(LoadRightController.LOAD_COMPLETE_RIGHT));
        useServers(server("Office"), server("Store"));
        ActivityController<Main_> controller = AppRun.startMain();
        assertTrue(AppRun.until(() -> rightsLoaded[0] > 0, 10000));
        AppRun.idle(500);
        // Store grants no archive, so with both servers the journal is unavailable and the item
        // stays hidden.
        assertFalse(gm().isJournalAvailable());
        assertFalse(archiveItem(controller).isVisible());

        useServers(server("Office"));
        int loads = rightsLoaded[0];
        // A pause and resume makes Main reload rights for the new server list. The counter shows
        // when that load has ended.
        controller.pause().resume();
        assertTrue(AppRun.until(() -> rightsLoaded[0] > loads, 10000));
        // With Office alone, every current server grants the archive.
        assertTrue(gm().isJournalAvailable());
        assertTrue(AppRun.until(() -> archiveItem(controller).isVisible(), 5000));

        useServers();
        int emptied = rightsLoaded[0];
        controller.pause().resume();
        assertTrue(AppRun.until(() -> rightsLoaded[0] > emptied, 10000));
        // With no servers, the item is hidden even though no server refuses the archive.
        assertFalse(archiveItem(controller).isVisible());
    }

    private MenuItem archiveItem(ActivityController<Main_> controller) {
        // The options menu of the current Main instance, so visibility is read after any menu
        // rebuild.
        return shadowOf(controller.get()).getOptionsMenu().findItem(R.id.archiveItem);
    }
}

