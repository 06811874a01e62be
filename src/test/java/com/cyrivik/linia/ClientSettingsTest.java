/*
 * Drives Main_ under Robolectric through its settings rows to check the client display options,
 * the app password, the lock screen, the saved-images list and the restore prompt. Each test sets
 * servers with useServers and starts Main_ through AppRun. Most then open a settings screen with
 * ServerSettingsTest.settingsRow, where row 1 is client settings, row 2 the password and row 3
 * saved images. They act on its views and check both what gm() stores and how the grid or the next
 * started activity responds. The helpers type, choose and backgroundAndBack each act and then idle
 * AppRun, so queued work has run before the assertions.
 */
package com.cyrivik.linia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cyrivik.linia.backup.CBackupAgent;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.CellCamera;
import com.cyrivik.linia.multiView.Main_;
import com.cyrivik.linia.one.SaveImage_;
import com.cyrivik.linia.settingsAppPackage.ModelSettingApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

import standin.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Client settings, app password, lock screen, saved images and the restore prompt, from Main. */
public class ClientSettingsTest extends AppTest {

    /**
     * Gives the lowercase hex MD5 of the text's default-charset bytes; signum 1 keeps the
     * BigInteger positive, and %032x pads it with zeros to 32 digits so a digest with leading zero
     * bytes still matches the stored string.
     */
    private static String md5(String text) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes())));
    }

    /**
     * Fills the editText inside the labelled field editTextWitchLabel, which both the password
     * screen and the lock screen use in these tests.
     */
    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.editTextWitchLabel).findViewById(R.id.editText)).setText(text);
    }

    /** Opens the choice row's dialog, picks the item and presses OK. */
    private static void choose(View row, int item) {
        row.performClick();
        // The click must open the dialog first, because getLatestDialog returns whichever dialog
        // was shown last.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView items = dialog.getListView();
        // The item is passed as both position and id; the view argument is null because only the
        // chosen position matters.
        items.performItemClick(null, item, item);
        // The choice only takes effect on OK, and the idle that follows lets the row text and the
        // saved settings update before the caller asserts.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(100);
    }

    /**
     * Stops the activity, idles 700 ms while it is in the background, then restarts and resumes
     * it; the lock and restore tests rely on this cycle to make Main_ start its next activity
     * again.
     */
    private static void backgroundAndBack(ActivityController<?> controller) {
        controller.pause().stop();
        AppRun.idle(700);
        controller.restart().resume();
        AppRun.idle(100);
    }

    @Test
    public void clientSettingsAreSavedAndTakeEffect() throws Exception {
        startStandIn();
        useServers(server("Office"));
        ActivityController<Main_> main = AppRun.startMain();
        Activity settings = ServerSettingsTest.settingsRow(main.get(), 1).get();
        ViewGroup body = settings.findViewById(R.id.body);
        // The body has 11 rows, counted from 0: toggles at 0 to 4 (aspect, names, full screen,
        // blink, keep on) and choice rows from 5 (grid refresh, frame rate, quality, PTZ, cameras
        // on screen, audio). The extra text 4 is the current cameras-on-screen value.
        assertEquals(11, body.getChildCount());
        assertTrue(AppRun.texts(body).containsAll(List.of("Keep aspect ratio", "Show camera names", "Full screen",
                "Blink on new frame", "Keep screen on", "Camera grid refresh", "Frame rate", "Image quality",
                "PTZ speed", "Cameras on screen", "4", "Audio buffer")));

        body.getChildAt(1).performClick();                  // camera names off
        body.getChildAt(3).performClick();                  // no blink (its animation races Robolectric's clock)
        // 5 + 1 is Frame rate, 5 + 2 Image quality and 5 + 4 Cameras on screen; the second number
        // is the item picked in each dialog.
        choose(body.getChildAt(5 + 1), 0);                   // about 1 fps
        choose(body.getChildAt(5 + 2), 2);                   // high quality
        choose(body.getChildAt(5 + 4), 0);                   // 2 cameras on screen
        assertTrue(AppRun.texts(body).containsAll(List.of("About 1 fps", "High", "2")));
        // Each choice is saved at once, and the stored value is the item index rather than the
        // label: fps 0 is About 1 fps, quality 2 is High, and viewCount 0 shows as 2.
        ModelSettingApp saved = (ModelSettingApp) gm().readObject("GeneralSetting");
        assertFalse(saved.showNameCamera || saved.pointBlink);
        assertEquals(0, saved.fps);
        assertEquals(2, saved.quality);
        assertEquals(0, saved.viewCount);

        // Cycling the lifecycle makes the grid pick up the saved settings.
        main.pause().stop().restart().resume();
        GridView grid = main.get().findViewById(R.id.gridView);
        Camera gate = standIn.camera("Office", 1);
        // Quality index 2 must reach the camera as request quality 80, and viewCount 0 must give a
        // two-cell grid.
        assertTrue(AppRun.until(() -> grid.getChildCount() == 2 && gate.lastQuality() == 80, 10000));  // High
        assertEquals(2, grid.getNumColumns());
        assertEquals(main.get().findViewById(R.id.main).getHeight(), CellCamera.h);
        // With camera names off, no cell text shows the camera name Gate.
        assertFalse(AppRun.texts(grid).contains("Gate"));
        int before = gate.imageRequests();
        AppRun.idle(3000);
        // At about 1 fps, a 3 second window should bring roughly three requests; the bound of 4
        // allows for timing slack.
        assertTrue(gate.imageRequests() - before <= 4);
    }

    @Test
    public void fullScreenAndKeepScreenOnApplyToTheGrid() throws Exception {
        useServers();
        ActivityController<Main_> main = AppRun.startMain();
        // The first pass turns both toggles on and the second turns them off, so on is the state
        // expected after each pass.
        for (boolean on : new boolean[]{true, false}) {
            // The settings screen is reopened on each pass because the grid was restarted in
            // between.
            ViewGroup body = ServerSettingsTest.settingsRow(main.get(), 1).get().findViewById(R.id.body);
            body.getChildAt(2).performClick();               // full screen
            body.getChildAt(4).performClick();               // keep screen on
            main.pause().stop().restart().resume();          // back to the same grid
            int flags = main.get().getWindow().getAttributes().flags;
            assertEquals(on, (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            assertEquals(on, (flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        }
    }

    @Test
    public void appPasswordIsStoredAsItsHashAndClearedByUnticking() throws Exception {
        useServers();
        Activity lock = ServerSettingsTest.settingsRow(AppRun.startMain().get(), 2).get();
        View field = lock.findViewById(R.id.editTextWitchLabel), button = lock.findViewById(R.id.button);
        // The password field stays hidden until the checkbox is ticked.
        assertEquals(View.GONE, field.getVisibility());
        lock.findViewById(R.id.checkBoxView).findViewById(R.id.main).performClick();
        assertEquals(View.VISIBLE, field.getVisibility());

        // An empty password saves nothing and shows no toast.
        button.performClick();
        assertEquals("", gm().getLock());
        assertEquals(0, ShadowToast.shownToastCount());
        type(lock, "1234");
        button.performClick();
        // Only the MD5 of the typed password prefixed with line7 is stored, not the typed text
        // itself.
        assertEquals(md5("line71234"), gm().getLock());
        assertTrue(ShadowToast.showedToast("Password saved"));

        // Unticking clears the stored hash and hides the save button as well as the field.
        lock.findViewById(R.id.checkBoxView).findViewById(R.id.main).performClick();
        assertEquals("", gm().getLock());
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void lockScreenAsksForThePasswordEachTimeTheAppComesBack() throws Exception {
        // With a hash stored, the lock screen is the activity Main_ starts next.
        gm().setLock(md5("line71234"));
        useServers();
        ActivityController<Main_> main = AppRun.startMain();
        Activity lock = ServerSettingsTest.next(main.get()).get();
        type(lock, "0000");
        lock.findViewById(R.id.button).performClick();
        assertTrue(ShadowToast.showedToast("Wrong password"));
        // Back does not finish the lock; it starts the home screen instead, so the app leaves the
        // foreground with the lock still in place.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        assertEquals("android.intent.category.HOME", shadowOf(lock).getNextStartedActivity().getCategories().iterator().next());
        type(lock, "1234");
        lock.findViewById(R.id.button).performClick();
        // The matching password finishes the lock screen.
        assertTrue(lock.isFinishing());

        backgroundAndBack(main);
        // After the app goes to the background and comes back, Main_ starts the same lock activity
        // class again.
        assertEquals(lock.getClass().getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedImagesShowEachPictureAndFileName() throws Exception {
        useServers();
        // saveImage names the file after modelOneCamera, so a camera named Gate gives a file such
        // as Gate_….jpg.
        gm().modelOneCamera = new CameraModel();
        gm().modelOneCamera.name = "Gate";
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        SaveImage_.getInstance_(RuntimeEnvironment.getApplication()).saveImage(picture);
        // The toast is awaited because it may come after saveImage returns.
        assertTrue(AppRun.until(() -> ShadowToast.showedToast("Image saved"), 5000));

        Activity images = ServerSettingsTest.settingsRow(AppRun.startMain().get(), 3).get();
        ListView list = images.findViewById(R.id.listView);
        assertTrue(AppRun.until(() -> list.getChildCount() == 1, 5000));
        String name = AppRun.texts(list).get(0);
        assertTrue(name, name.startsWith("Gate_") && name.endsWith(".jpg"));
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // The row shows a thumbnail 80 px wide, scaled from the 320 px picture.
        assertEquals(80, shown.getWidth());
    }

    @Test
    public void restorePromptKeepsOrResetsTheRestoredData() throws Exception {
        Context app = RuntimeEnvironment.getApplication();

        // what a restore brings back: the data and backup_1.xml, but not backup.xml
        app.getSharedPreferences("backup_1", Context.MODE_PRIVATE).edit().putBoolean("first_open", false).commit();
        // Even with a lock hash stored, the first activity started here is the restore prompt
        // rather than the lock screen.
        gm().setLock(md5("line71234"));
        useServers();
        ActivityController<Main_> main = AppRun.startMain();
        Activity prompt = ServerSettingsTest.next(main.get()).get();
        // Keeping the restored data leaves the lock hash as it was.
        prompt.findViewById(R.id.button_restore).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(md5("line71234"), gm().getLock());
        SharedPreferences backup = app.getSharedPreferences(CBackupAgent.BACK_UP, Context.MODE_PRIVATE);
        // The default true means false can only come from the prompt having written
        // FINISHED_BACKUP.
        assertFalse(backup.getBoolean(CBackupAgent.FINISHED_BACKUP, true));

        // Clearing the backup preferences brings the restored state back, so the prompt appears
        // again after the next return.
        backup.edit().clear().commit();
        main.pause().stop();
        AppRun.idle(700);
        main.restart().resume();
        prompt = ServerSettingsTest.next(main.get()).get();
        prompt.findViewById(R.id.button_cancel_restore).performClick();
        assertTrue(prompt.isFinishing());
        // Cancel resets the data: the lock is cleared and the first server becomes Demo, while
        // FINISHED_BACKUP is still written as false.
        assertEquals("", gm().getLock());
        assertEquals("Demo", gm().getServers().get(0).name);
        assertFalse(backup.getBoolean(CBackupAgent.FINISHED_BACKUP, true));
    }
}
