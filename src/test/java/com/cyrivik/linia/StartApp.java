package com.cyrivik.linia;

import android.app.Dialog;
import android.view.View;

import com.cyrivik.linia.multiView.GlobalModel_;
import com.cyrivik.linia.multiView.Main_;
import com.cyrivik.linia.settingsServerPackage.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.StandIn;

/**
 * The README's start command: starts the stand-in servers, points the app's server list at
 * them through the app's own setting, launches Main_, writes target/screen.png and prints the
 * texts shown. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIn standIn = StandIn.start("stubs/server/standin.json");
        try {
            ArrayList<Server> servers = new ArrayList<>();
            for (String name : standIn.serverNames()) {
                servers.add(new Server().setServer(name, "127.0.0.1", String.valueOf(standIn.port(name)),
                        standIn.login(name), standIn.password(name), 1));
                System.out.println("server " + name + " at 127.0.0.1:" + standIn.port(name));
            }
            GlobalModel_.getInstance_(RuntimeEnvironment.getApplication()).setServers(servers);

            Main_ main = AppRun.startMain().get();
            // The idle time comes from the system property seconds: unset gives 4 * 1000 = 4000
            // ms, -Dseconds=10 gives 10000 ms, and a value that is not a number falls back to 4.
            AppRun.idle(Long.getLong("seconds", 4) * 1000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // getLatestDialog is null when no dialog was shown, and a dialog that was already
            // dismissed is left alone.
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + AppRun.texts(dialog.getWindow().getDecorView()));
                dialog.dismiss();
                AppRun.idle(1500);
            }
            AppRun.screenshot(main, "target/screen.png");
            View root = main.getWindow().getDecorView();
            System.out.println("screen: " + AppRun.texts(root));
            System.out.println("picture: target/screen.png");
        } finally {
            standIn.stop();
        }
    }
}

