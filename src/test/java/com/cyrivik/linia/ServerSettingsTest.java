package com.cyrivik.linia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.cyrivik.linia.multiView.Main_;
import com.cyrivik.linia.personalAccount.ModelPersonalAccount;
import com.cyrivik.linia.serverSettings.ServerSettingsActive_;
import com.cyrivik.linia.settingsServerPackage.Server;
import com.cyrivik.linia.settingsServerPackage.ServerActivity;
import com.cyrivik.network.BroadcastUDP;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings screen, server settings, server discovery and cloud accounts, reached from Main. */
public class ServerSettingsTest extends AppTest {

    /**
     * Captured once at class load, before any test swaps the default factory, so that platformTls
     * always has the original to put back.
     */
    private static final SSLSocketFactory PLATFORM_TLS = HttpsURLConnection.getDefaultSSLSocketFactory();

    @After
    public void platformTls() {
        HttpsURLConnection.setDefaultSSLSocketFactory(PLATFORM_TLS);
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
        // Robolectric records started intents instead of launching them. This call takes the next
        // recorded one, so each call to next uses up one start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // The class comes from the intent's component name, so the caller's type argument is an
        // unchecked cast and must match the activity that was really started.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs the create, start, post-create, resume and visible steps with the intent
        // attached, as a system launch would.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Idles so that posted work and early loads can run before the caller reads the views.
        AppRun.idle(100);
        return controller;
    }

    /** Main's settings item, then row i of the settings screen. */
    static <T extends Activity> ActivityController<T> settingsRow(Main_ main, int i) throws Exception {
        shadowOf(main).clickMenuItem(R.id.settingsItem);
        Activity settings = next(main).get();
        RecyclerView rows = settings.findViewById(R.id.recyclerView);
        ((ViewGroup) rows.getChildAt(i).findViewById(R.id.ripple)).getChildAt(0).performClick();
        // Row 0 of the settings screen opens the server list in these tests.
        return next(settings);
    }

    /** A finger on the list row that shows the text: a tap, or held for a long press. */
    static void touch(ListView list, String text, boolean hold) {
        View row = null;
        // Only rows currently on screen are searched. If several rows contain the text, the last
        // one wins, which later picks the account row below a server row that shows the same
        // e-mail.
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppRun.texts(list.getChildAt(i)).contains(text)) row = list.getChildAt(i);
        assertNotNull(text, row);
        touch(list, row, hold);
    }

    /** A finger on the row of the list: a tap, or held for a long press. */
    static void touch(AbsListView list, View row, boolean hold) {
        // The centre of the row in the list's own coordinates, because the events are sent to the
        // list and not to the row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Both events share this down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The test idles while the finger is still down, so the long-press delay passes and the
        // list reports a long click. Without hold, the up comes at once and counts as a tap.
        if (hold) AppRun.idle(1000);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppRun.idle(100);
    }

    /** Types the values into the form's fields, in order, then presses its button. */
    static void fillAndPress(Activity form, String... values) {
        // Fields are collected in the body's child order and filled by position. Fewer values
        // leave the remaining fields as they were; more values than fields throw an index error.
        List<EditText> fields = new ArrayList<>();
        Button button = null;
        ViewGroup body = form.findViewById(R.id.body);
        for (int i = 0; i < body.getChildCount(); i++) {
            View child = body.getChildAt(i);
            // Only direct children of the body are checked. A child counts as a field only if it
            // holds an editText view, and if there are several buttons the last one is pressed.
            if (child instanceof Button) button = (Button) child;
            else if (child.findViewById(R.id.editText) != null) fields.add(child.findViewById(R.id.editText));
        }
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        // A form with no button child leaves button null, and this click then throws.
        button.performClick();
    }

    private List<String> gridNames(Main_ main) {
        return AppRun.texts(main.findViewById(R.id.gridView));
    }

    /**
     * A full background and foreground cycle, so the screen's restart and resume handlers reload
     * their lists from the model that a child activity changed.
     */
    private static void resume(ActivityController<?> controller) {
        controller.pause().stop().restart().resume();
        AppRun.idle(100);
    }

    @Test
    public void settingsScreenShowsVersionAndWebsite() throws Exception {
        // No servers are configured. Only the static texts of the settings screen are checked.
        useServers();
        Main_ main = AppRun.startMain().get();
        shadowOf(main).clickMenuItem(R.id.settingsItem);
        Activity settings = next(main).get();
        assertTrue(AppRun.texts(settings.getWindow().getDecorView()).containsAll(List.of(
                "Servers", "Client settings", "App password", "Saved images", "linia.example", "v 1.0")));
    }

    @Test
    public void serversAreAddedEditedAndDeletedAndTheGridFollows() throws Exception {
        startStandIn();
        useServers(server("Store"));
        ActivityController<Main_> main = AppRun.startMain();
        ActivityController<ServerSettingsActive_> settings = settingsRow(main.get(), 0);
        ListView list = settings.get().findViewById(R.id.listView);
        assertEquals(List.of("Video servers", "Store"), AppRun.texts(list));

        settings.get().findViewById(R.id.addServer).performClick();
        Activity form = next(settings.get()).get();
        // Values go to name, address, port, login and password. The name is empty, the address is
        // padded and the port is 70000.
        fillAndPress(form, "", " 127.0.0.1 ", "70000", "admin", "admin");
        assertTrue(form.isFinishing());
        resume(settings);
        // The empty name falls back to the trimmed address, which becomes the row's label.
        assertEquals(List.of("Video servers", "Store", "127.0.0.1"), AppRun.texts(list));
        // The new server is second, after Store. Its port 70000 was stored as 65535, the largest
        // TCP port.
        assertEquals("65535", gm().getServers().get(1).port);

        touch(list, "127.0.0.1", false);
        form = next(settings.get()).get();
        // The edit form shows the clamped port in its third field, not the typed 70000.
        assertEquals("65535", ((EditText) ((ViewGroup) form.findViewById(R.id.body)).getChildAt(2).findViewById(R.id.editText)).getText().toString());
        fillAndPress(form, "Office", "127.0.0.1", String.valueOf(standIn.port("Office")));
        resume(settings);

        // A long press, not a tap, opens the delete confirmation.
        touch(list, "Store", true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Delete the server Store", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        assertEquals(List.of("Video servers", "Office"), AppRun.texts(list));

        resume(main);
        // On resume, Main reloads cameras from the remaining server. Office's Gate and Hall
        // appear, and Store's Till no longer does.
        assertTrue(AppRun.until(() -> gridNames(main.get()).containsAll(List.of("Gate", "Hall")), 10000));
        assertFalse(gridNames(main.get()).contains("Till"));
    }

    @Test
    public void serverFormKeepsWhatWasTypedWhenItsProcessIsRecreated() throws Exception {
        startStandIn();
        useServers(server("Store"));
        ActivityController<ServerSettingsActive_> settings = settingsRow(AppRun.startMain().get(), 0);
        touch(settings.get().findViewById(R.id.listView), "Store", false);
        ActivityController<Activity> form = next(settings.get());
        field(form.get(), 0).setText("Shop");
        field(form.get(), 1).setText("127.0.0.2");
        Bundle state = new Bundle();
        // The state is saved into the bundle before the activity is destroyed, as the system does
        // before it kills a process.
        form.pause().stop().saveInstanceState(state).destroy();
        // coldStart and the cleared static together make the bundle the only place the typed text
        // can come from.
        coldStart();
        setStatic(ServerActivity.class, "argSave", null);  // a new process
        // The same intent as before, with the saved bundle passed to onCreate.
        Activity again = Robolectric.buildActivity(ServerActivity.class, form.get().getIntent()).setup(state).get();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 5; i++) texts.add(field(again, i).getText().toString());
        // The two edited fields come from the bundle. Port, login and password still hold the
        // Store server's saved values.
        assertEquals(List.of("Shop", "127.0.0.2", String.valueOf(standIn.port("Store")), "admin", "store"), texts);
    }

    private static EditText field(Activity form, int i) {
        // Unlike fillAndPress, this index counts every body child, so it reaches field i only
        // while the fields come before any other child.
        return ((ViewGroup) form.findViewById(R.id.body)).getChildAt(i).findViewById(R.id.editText);
    }

    @Test
    public void foundServersAreListedSortedAndOpenFilledIn() throws Exception {
        startStandIn();
        standIn.startDiscovery(BroadcastUDP.PORT);
        wifiOnLoopback();
        useServers();
        ActivityController<ServerSettingsActive_> settings = settingsRow(AppRun.startMain().get(), 0);
        settings.get().findViewById(R.id.findServer).performClick();
        Activity find = next(settings.get()).get();
        RecyclerView list = find.findViewById(R.id.recyclerView);
        String office = "127.0.0.1:" + standIn.port("Office"), store = "127.0.0.1:" + standIn.port("Store");
        // Each found server adds two texts, its name and its address:port, so two servers make
        // four.
        assertTrue(AppRun.until(() -> AppRun.texts(list).size() == 4, 5000));
        assertTrue(AppRun.texts(list).containsAll(List.of("Office", office, "Store", store)));

        MenuItem sort = shadowOf(find).getOptionsMenu().findItem(R.id.sortServers);
        find.onOptionsItemSelected(sort);  // IP down
        find.onOptionsItemSelected(sort);  // name up
        AppRun.idle(100);
        // Ascending by name puts Office before Store.
        assertEquals(List.of("Office", office, "Store", store), AppRun.texts(list));
        find.onOptionsItemSelected(sort);  // name down
        AppRun.idle(100);
        assertEquals(List.of("Store", store, "Office", office), AppRun.texts(list));
        // The icon follows the current order, here descending by name.
        assertEquals(R.drawable.icon_sort_name_desc, shadowOf(sort.getIcon()).getCreatedFromResId());

        ((ViewGroup) list.getChildAt(0).findViewById(R.id.ripple)).getChildAt(0).performClick();
        // After the name-descending sort, row 0 is Store, and its form opens with Store's name,
        // address and port filled in.
        Activity form = next(find).get();
        assertTrue(AppRun.texts(form.findViewById(R.id.body)).containsAll(List.of("Store", "127.0.0.1", String.valueOf(standIn.port("Store")))));

        Thread.sleep(3500);  // the first search times out; its end is reported after the next one starts
        shadowOf(find).clickMenuItem(R.id.findServer);
        // A new search empties the list at once, before any reply arrives.
        assertEquals(0, list.getAdapter().getItemCount());
        AppRun.idle(300);
        View progress = find.findViewById(R.id.progressBar);
        // The progress bar shows while a search runs and hides when it ends, after both servers
        // have been found again.
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(AppRun.until(() -> progress.getVisibility() == View.GONE, 5000));
        assertEquals(4, AppRun.texts(list).size());
    }

    /** A Wi-Fi network whose broadcast address is 127.0.0.1. */
    private static void wifiOnLoopback() {
        DhcpInfo wifi = new DhcpInfo();
        wifi.ipAddress = 0x0100007f; // 127.0.0.1, low byte first as Android keeps it
        wifi.netmask = 0xffffffff;
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(wifi);
    }

    private static void reply(DatagramSocket from, DatagramPacket probe, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // The reply goes to the probe's source address, which is the app's discovery socket.
        from.send(new DatagramPacket(data, data.length, probe.getSocketAddress()));
    }

    @Test
    public void otherDevicesRepliesAreSkippedAndAddressesSortByNumber() throws Exception {
        try (DatagramSocket device = new DatagramSocket(new InetSocketAddress("127.0.0.1", BroadcastUDP.PORT));
             DatagramSocket near = new DatagramSocket(new InetSocketAddress("127.0.0.10", 0));
             DatagramSocket far = new DatagramSocket(new InetSocketAddress("127.0.1.2", 0))) {
            wifiOnLoopback();
            useServers();
            ActivityController<ServerSettingsActive_> settings = settingsRow(AppRun.startMain().get(), 0);
            settings.get().findViewById(R.id.findServer).performClick();
            RecyclerView list = next(settings.get()).get().findViewById(R.id.recyclerView);
            DatagramPacket probe = new DatagramPacket(new byte[64], 64);
            device.setSoTimeout(5000);
            // This waits up to the 5-second timeout for the probe. If it does not come, the test
            // fails with a timeout.
            device.receive(probe);
            // A reply that is not JSON, and one without network.http_port, come from the device
            // socket and must not be listed.
            reply(device, probe, "not json");
            reply(device, probe, "{\"name\": \"Printer\"}");
            // Far replies before Near, so the order asserted below comes from sorting and not from
            // arrival order.
            reply(far, probe, "{\"name\": \"Far\", \"network\": {\"http_port\": 80}}");
            reply(near, probe, "{\"name\": \"Near\", \"network\": {\"http_port\": 80}}");
            assertTrue(AppRun.until(() -> AppRun.texts(list).size() == 4, 5000));
            assertEquals(List.of("Near", "127.0.0.10:80", "Far", "127.0.1.2:80"), AppRun.texts(list));
        }
    }

    @Test
    public void cloudAccountRefusesAWrongPasswordThenLoadsItsServers() throws Exception {
        startStandIn();
        HttpsURLConnection.setDefaultSSLSocketFactory(standIn.startCloud(8443).sslContext().getSocketFactory());
        useServers();
        ActivityController<Main_> main = AppRun.startMain();
        ActivityController<ServerSettingsActive_> settings = settingsRow(main.get(), 0);
        settings.get().findViewById(R.id.addCloud).performClick();
        Activity form = next(settings.get()).get();
        fillAndPress(form, "user@example.com", "wrong");
        assertTrue(AppRun.until(() -> ShadowToast.showedToast("Wrong e-mail or password"), 10000));
        // After the refusal, the form stays open so the user can try again.
        assertFalse(form.isFinishing());
        fillAndPress(form, "user@example.com", "cloudpass");
        assertTrue(AppRun.until(form::isFinishing, 10000));

        resume(settings);
        ListView list = settings.get().findViewById(R.id.listView);
        // The account's loaded server Office is listed under Video servers next to the account's
        // e-mail, and the account itself is listed under Accounts.
        assertEquals(List.of("Video servers", "user@example.com", "Office", "Accounts", "user@example.com"), AppRun.texts(list));
        resume(main);
        assertTrue(AppRun.until(() -> gridNames(main.get()).containsAll(List.of("Gate", "Hall")), 10000));

        // Two rows show this e-mail. touch takes the last one, which is the account row, so the
        // account's edit form opens with an Update button.
        touch(list, "user@example.com", false);
        Activity edit = next(settings.get()).get();
        assertTrue(AppRun.texts(edit.findViewById(R.id.body)).containsAll(List.of("user@example.com", "Update")));
    }

    @Test
    public void cloudAccountWithAnEmptyAnswerEndsItsLoad() throws Exception {
        startStandIn();
        HttpsURLConnection.setDefaultSSLSocketFactory(standIn.startCloud(8443).sslContext().getSocketFactory());
        useServers();
        ActivityController<ServerSettingsActive_> settings = settingsRow(AppRun.startMain().get(), 0);
        settings.get().findViewById(R.id.addCloud).performClick();
        Activity form = next(settings.get()).get();
        fillAndPress(form, "new@example.com", "newpass");
        // The only check is that the form finishes, so the load must end even when the answer is
        // empty.
        assertTrue(AppRun.until(form::isFinishing, 10000));
    }

    @Test
    public void autoUpdateLoadsEachAccountWithItsOwnLogin() throws Exception {
        startStandIn();
        HttpsURLConnection.setDefaultSSLSocketFactory(standIn.startCloud(8443).sslContext().getSocketFactory());
        // Two accounts with different logins. Till only appears if the second account's own login
        // is used for its load.
        gm().setAllPA(new ArrayList<>(List.of(new ModelPersonalAccount().init("user@example.com", "cloudpass", true, true),
                new ModelPersonalAccount().init("shop@example.com", "shoppass", true, true))));
        useServers();
        Main_ main = AppRun.startMain().get();
        assertTrue(AppRun.until(() -> gridNames(main).containsAll(List.of("Gate", "Hall", "Till")), 10000));
    }

    @Test
    public void accountDeletesWithItsServers() throws Exception {
        startStandIn();
        ModelPersonalAccount account = new ModelPersonalAccount().init("user@example.com", "cloudpass", true, false);
        gm().setAllPA(new ArrayList<>(List.of(account)));
        Server office = server("Office");
        // Setting parent ties Office to the account. Store has no parent.
        office.parent = account.email;
        useServers(server("Store"), office);
        ActivityController<ServerSettingsActive_> settings = settingsRow(AppRun.startMain().get(), 0);
        ListView list = settings.get().findViewById(R.id.listView);
        touch(list, "user@example.com", true);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Delete the account user@example.com", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
        // Deleting the account also removes Office, which it owned. Store stays, which makes the
        // one server left.
        assertEquals(List.of("Video servers", "Store"), AppRun.texts(list));
        assertTrue(gm().getAllPA().isEmpty());
        assertEquals(1, gm().getServers().size());
    }

    @Test
    public void autoUpdateReloadsTheAccountWhenTheAppComesBack() throws Exception {
        startStandIn();
        HttpsURLConnection.setDefaultSSLSocketFactory(standIn.startCloud(8443).sslContext().getSocketFactory());
        gm().setAllPA(new ArrayList<>(List.of(new ModelPersonalAccount().init("user@example.com", "cloudpass", true, false))));
        useServers();
        ActivityController<Main_> main = AppRun.startMain();
        ActivityController<ServerSettingsActive_> settings = settingsRow(main.get(), 0);
        touch(settings.get().findViewById(R.id.listView), "user@example.com", false);
        ActivityController<Activity> form = next(settings.get());
        // Turning on auto-update only sets the flag. No servers are loaded yet, as the next
        // assertion shows.
        form.get().findViewById(R.id.main).performClick();
        assertTrue(gm().getAllPA().get(0).autoUpdate);
        assertTrue(gm().getServers().isEmpty());

        // Every screen goes to the background, as when the user leaves the app.
        form.pause().stop();
        settings.pause().stop();
        main.pause().stop();
        AppRun.idle(700);
        // Coming back to Main brings the account's servers in again, each with the account's
        // e-mail as its parent.
        main.restart().resume();
        assertTrue(AppRun.until(() -> gridNames(main.get()).containsAll(List.of("Gate", "Hall")), 10000));
        assertEquals("user@example.com", gm().getServers().get(0).parent);
    }
}
