package com.cyrivik.linia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cyrivik.linia.multiView.CellCamera;
import com.cyrivik.linia.multiView.Main_;

import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Test helper for the grid screen: its drawer rows, its grid order, frames and restarts. */
public class MainScreen {

    /** The camera names of the grid's cells in grid order, those scrolled away included. */
    public static List<String> gridCameras(Main_ main) {
        GridView grid = main.findViewById(R.id.gridView);
        List<String> names = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            names.add(((CellCamera) grid.getAdapter().getItem(i)).getCameraModel().name);
        return names;
    }

    /** Opens the drawer at once (Robolectric draws no frames for its slide). */
    public static void openDrawer(Main_ main) {
        ((DrawerLayout) main.findViewById(R.id.drawer)).openDrawer(Gravity.START, false);
        AppRun.idle(100);
    }

    public static boolean drawerShown(Main_ main) {
        return ((DrawerLayout) main.findViewById(R.id.drawer)).isDrawerVisible(Gravity.START);
    }

    /** The names on the drawer's rows, top to bottom. */
    public static List<String> rows(Main_ main) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString());
        return names;
    }

    /** The drawer row with this name. */
    public static View row(Main_ main, String name) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString()))
                return list.getChildAt(i);
        throw new AssertionError("no drawer row " + name + " in " + rows(main));
    }

    /** Taps the drawer row with this name, then lets the app rebuild the list. */
    public static void tap(Main_ main, String name) {
        row(main, name).performClick();
        AppRun.idle(200);
    }

    /**
     * Runs the main looper like AppRun.until, drawing the window at every step as a screen's
     * frames do, so that slides driven from drawing (the drawer's) move on.
     */
    public static boolean framesUntil(Main_ main, java.util.function.BooleanSupplier condition, long timeoutMs) {
        View root = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        return AppRun.until(() -> {
            root.draw(canvas);
            return condition.getAsBoolean();
        }, timeoutMs);
    }

    /** Ends the app and starts it again from its private files, as after a new process. */
    public static ActivityController<Main_> restart(AppTest test, ActivityController<Main_> controller) throws Exception {
        controller.pause().stop().destroy();
        test.coldStart();
        return AppRun.startMain();
    }
}
