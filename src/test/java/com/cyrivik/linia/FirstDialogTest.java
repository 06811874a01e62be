/*
 * Checks the FirstDialog that Main_ shows on start. Its first link starts ServerActivity with
 * index -1, and its second opens the contacts page of the app's web site. OK hides the dialog only
 * until the next restart, while the "do not show" checkbox sets firstWindowsDisable so that
 * restarts no longer show it. shownDialog is the shared check that the latest dialog is a
 * FirstDialog on screen.
 */
package com.cyrivik.linia;

import android.app.Dialog;
import android.content.Intent;

import com.cyrivik.linia.multiView.FirstDialog;
import com.cyrivik.linia.multiView.Main_;
import com.cyrivik.linia.settingsServerPackage.ServerActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run dialog shown on the grid screen's resume. */
public class FirstDialogTest extends AppTest {

    /**
     * A null latest dialog fails here too, because instanceof is false for null.
     */
    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FirstDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void linksOkAndDoNotShow() throws Exception {
        useServers();
        ActivityController<Main_> controller = AppRun.startMain();
        Main_ main = controller.get();
        Dialog dialog = shownDialog();

        dialog.findViewById(R.id.lineText).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(ServerActivity.class.getName(), add.getComponent().getClassName());
        // The default of 0 makes a missing extra fail instead of passing.
        assertEquals(-1, add.getIntExtra(ServerActivity.SERVER_INDEX, 0));

        dialog.findViewById(R.id.lineText2).performClick();
        Intent question = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, question.getAction());
        assertEquals("http://" + main.getString(R.string.webSite) + "/contacts/", question.getDataString());

        // OK: gone for the rest of the run, back after a restart.
        dialog.findViewById(R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        // Pausing and resuming runs the resume path again; the same dialog object still being the
        // latest proves that no new one was built.
        controller.pause().resume();
        AppRun.idle(200);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // OK stored nothing, so the app restarted from its files shows the dialog again.
        controller = MainScreen.restart(this, controller);
        dialog = shownDialog();

        // "Do not show": gone from then on, restarts included.
        dialog.findViewById(R.id.checkBoxView).findViewById(R.id.main).performClick();
        assertTrue(gm().getModelSettingApp().firstWindowsDisable);
        // The old dialog is still the latest after this restart, so the restarted screen built
        // none.
        MainScreen.restart(this, controller);
        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
