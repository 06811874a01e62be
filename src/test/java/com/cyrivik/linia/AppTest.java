package com.cyrivik.linia;

import android.support.v4.content.LocalBroadcastManager;

import com.cyrivik.linia.core.Foreground;
import com.cyrivik.linia.multiView.FirstDialog;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.GlobalModel_;
import com.cyrivik.linia.multiView.Main;
import com.cyrivik.linia.settingsServerPackage.Server;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import standin.StandIn;

/**
 * Base of the app's tests: a landscape screen, the app's singletons as after a cold start, and
 * the stand-in servers of stubs/server/standin.json on 127.0.0.1 when a test asks for them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

    protected StandIn standIn;

    @Before
    public void coldStart() throws Exception {
        setStatic(GlobalModel_.class, "instance_", null);
        setStatic(Foreground.class, "instance", null);
        // Statics that a new process starts without: the first-run dialog's OK for this run and
        // the grid's remembered scroll position.
        setStatic(FirstDialog.class, "clickOkInSession", false);
        setStatic(Main.class, "lastScrollY", 0);
        // A new process's broadcasts: earlier tests' screens stay registered in the old manager.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    @After
    public void stopStandIn() {
        if (standIn != null) standIn.stop();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected StandIn startStandIn() throws Exception {
        standIn = StandIn.start("stubs/server/standin.json");
        return standIn;
    }

    /** A server entry of the app for a stand-in server, with the given password. */
    protected Server server(String name, String password) {
        return new Server().setServer(name, "127.0.0.1", String.valueOf(standIn.port(name)),
                standIn.login(name), password, 1);
    }

    protected Server server(String name) {
        return server(name, standIn.password(name));
    }

    protected GlobalModel gm() {
        return GlobalModel_.getInstance_(RuntimeEnvironment.getApplication());
    }

    /** Sets the app's server list through its own setting. */
    protected void useServers(Server... servers) {
        gm().setServers(new ArrayList<>(Arrays.asList(servers)));
    }
}
