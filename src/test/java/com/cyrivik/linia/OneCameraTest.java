/*
 * Exercises OneCameraView_ end to end. open starts Main_ on the Office server, taps a grid cell
 * and builds the single-camera screen from the intent that tap started. The tests then drive its
 * menu items, arrows, touch views and players while reading camera state and request counters back
 * from standIn's Camera. nextFrame and showsPosition tie a fetched frame to the camera's pan and
 * zoom, and touch builds the multi-pointer events for the joystick and gesture views. The @Before
 * step resets state that would otherwise carry over between tests.
 */
package com.cyrivik.linia;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.cyrivik.linia.multiView.Main_;
import com.cyrivik.linia.one.BitmapPlayer;
import com.cyrivik.linia.one.OneCameraView;
import com.cyrivik.linia.one.OneCameraView_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.Camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The single-camera screen, opened from the grid, against the stand-in video server. */
public class OneCameraTest extends AppTest {

    /**
     * Camera 1 of Office, set by open; the tests read its pan, tilt, zoom and request counters.
     */
    private Camera gate;

    @Before
    public void joystickModeAsAtColdStart() throws Exception {
        // The flag is static, so a value left by an earlier test in the same JVM would carry over;
        // resetting it puts every test in joystick mode.
        setStatic(OneCameraView.class, "flJoystick", true);
        // Animation frames must not move the looper's clock ahead of real time: PTZ repeats on a
        // java.util.Timer, which runs in real time.
        ShadowChoreographer.setPaused(true);
    }

    /** Starts Main_ on the Office server, taps the grid cell at the position and shows the screen it starts. */
    private ActivityController<OneCameraView_> open(int position) throws Exception {
        startStandIn();
        gate = standIn.camera("Office", 1);
        useServers(server("Office"));
        ActivityController<Main_> main = AppRun.startMain();
        GridView grid = main.get().findViewById(R.id.gridView);
        // Office's two cameras give two cells; the tap needs them laid out as child views.
        assertTrue(AppRun.until(() -> grid.getChildCount() == 2, 10000));
        // Calls performItemClick with the cell's view, position and id, as a real tap on that cell
        // would.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Pauses and stops Main_ as the new screen covering it would, and leaves it undestroyed.
        main.pause().stop();
        return show(intent);
    }

    private static ActivityController<OneCameraView_> show(Intent intent) {
        // setup runs create, start and resume; the idle then lets the players start their first
        // requests.
        ActivityController<OneCameraView_> one = Robolectric.buildActivity(OneCameraView_.class, intent).setup();
        AppRun.idle(300);
        return one;
    }

    /** Taps the arrow; the screen restarts itself on the other camera. */
    private static ActivityController<OneCameraView_> arrow(ActivityController<OneCameraView_> one, int id) {
        one.get().findViewById(id).performClick();
        // The arrow finishes this screen and starts a new one for the other camera. The old
        // controller is destroyed before the new screen is built, so only one copy stays live.
        assertTrue(one.get().isFinishing());
        Intent intent = shadowOf(one.get()).getNextStartedActivity();
        one.pause().stop().destroy();
        return show(intent);
    }

    private static String title(ActivityController<OneCameraView_> one) {
        return one.get().getSupportActionBar().getTitle().toString();
    }

    /**
     * The cast is unchecked, so a fragment of the wrong type fails at the caller's use of it, not
     * here.
     */
    private static <T extends Fragment> T fragment(ActivityController<OneCameraView_> one, int id) {
        return (T) one.get().getFragmentManager().findFragmentById(id);
    }

    /** The bitmap player's frame once the camera has served two more of them. */
    private Bitmap nextFrame(ActivityController<OneCameraView_> one) {
        int before = gate.imageRequests();
        // Requiring two more requests instead of one keeps a request already in flight when this
        // was called from counting alone; the idle then lets the player show what it fetched.
        assertTrue(AppRun.until(() -> gate.imageRequests() > before + 1, 10000));
        AppRun.idle(300);
        return ((BitmapPlayer) fragment(one, R.id.bitmapPlayer)).getFrame();
    }

    /**
     * Whether the frame has a vertical grid line where the stand-in's pan and zoom of the camera put
     * one (looked for in the bottom row, which no horizontal line crosses at the tilts used here).
     */
    private boolean showsPosition(Bitmap frame) {
        // Worked example: with w 640, h 480, zoom 1 and pan 30, step is max(4, 80) = 80 and ox is
        // -53.33. floor(-0.667) is -1, so x = -53.33 + 80 + 80 = 106. Adding one step keeps x
        // between step and 2·step, well inside the frame, so x ± 5 stays on it.
        int w = frame.getWidth(), h = frame.getHeight(), y = h - 2;
        double step = Math.max(4, Math.min(w, h) / 6.0 * gate.zoom());
        double ox = -gate.pan() / 360 * w * gate.zoom();
        int x = (int) (ox - Math.floor(ox / step) * step + step);
        // A line counts when the brightest of the three pixels around x beats the pixels 5 to each
        // side by more than 20.
        int line = Math.max(bright(frame, x - 1, y), Math.max(bright(frame, x, y), bright(frame, x + 1, y)));
        return line > bright(frame, x - 5, y) + 20 && line > bright(frame, x + 5, y) + 20;
    }

    private static int bright(Bitmap b, int x, int y) {
        // Sums the red, green and blue bytes of the ARGB pixel (0 to 765) and ignores alpha.
        int c = b.getPixel(x, y);
        return (c >> 16 & 255) + (c >> 8 & 255) + (c & 255);
    }

    /** Dispatches one touch event; xy are the pointers' coordinates. */
    private static void touch(View view, int action, float... xy) {
        // xy holds x, y pairs, one per pointer; an odd last value is dropped. Pointer ids run from
        // 0 in argument order, so ACTION_POINTER_DOWN and ACTION_POINTER_UP with index 1 refer to
        // the second pair.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = coords[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and each event is dispatched with the
        // touchscreen source so that views handling touch input accept it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0));
    }

    /** The view once it is shown and laid out, as a finger finds it. */
    private static View shown(View view) {
        // Coordinates in a view mean nothing until it is visible with no pending layout, so this
        // waits for both.
        assertTrue(AppRun.until(() -> view.isShown() && !view.isLayoutRequested(), 5000));
        return view;
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Gives the screen half a second to react before the caller checks the outcome.
        AppRun.idle(500);
    }

    @Test
    public void gridCellOpensTheCameraWithLiveFramesAtTheViewSizeAndATapHidesTheBar() throws Exception {
        ActivityController<OneCameraView_> one = open(0);
        assertEquals("Gate", title(one));
        // The screen opens on the bitmap player, with the video player hidden.
        assertTrue(fragment(one, R.id.videoPlayer).isHidden());
        View viewer = ((BitmapPlayer) fragment(one, R.id.bitmapPlayer)).imageViewer;
        Bitmap frame = nextFrame(one);
        // A frame exactly the viewer's size shows that the image was requested at the view size,
        // not scaled afterwards.
        assertEquals(viewer.getWidth(), frame.getWidth());
        assertEquals(viewer.getHeight(), frame.getHeight());

        View panel = one.get().findViewById(R.id.clickPanel);
        // Each tap on the panel toggles the action bar together with the arrow buttons.
        tap(panel, 100, 100);
        assertFalse(one.get().getSupportActionBar().isShowing());
        assertEquals(View.GONE, one.get().findViewById(R.id.leftButton).getVisibility());
        tap(panel, 100, 100);
        assertTrue(one.get().getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, one.get().findViewById(R.id.rightButton).getVisibility());
    }

    @Test
    public void arrowsSwitchToTheNextAndPreviousCamera() throws Exception {
        ActivityController<OneCameraView_> hall = arrow(open(0), R.id.rightButton);
        assertEquals("Hall", title(hall));
        assertEquals("Gate", title(arrow(hall, R.id.leftButton)));
    }

    @Test
    public void playStopStopsAndRestartsTheFrames() throws Exception {
        ActivityController<OneCameraView_> one = open(0);
        nextFrame(one);
        shadowOf(one.get()).clickMenuItem(R.id.playStop);
        // The first idle lets a request already in flight finish; the counter must then stay still
        // for two more seconds.
        AppRun.idle(1500);
        int stopped = gate.imageRequests();
        AppRun.idle(2000);
        assertEquals(stopped, gate.imageRequests());
        shadowOf(one.get()).clickMenuItem(R.id.playStop);
        assertTrue(AppRun.until(() -> gate.imageRequests() > stopped + 1, 10000));
    }

    @Test
    public void streamTypePlaysTheHlsUriInTheTexturePlayerAndIsKeptPerCamera() throws Exception {
        List<DataSource> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        ActivityController<OneCameraView_> one = open(0);
        // %s takes main or sub. "%%20" and "%%3D" become %20 and %3D once formatted, so the Basic
        // credentials land in the query encoded.
        String hls = "http://127.0.0.1:" + standIn.port("Office") + "/cameras/1/streaming/%s.m3u8?authorization=Basic%%20"
                + java.util.Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8)).replace("=", "%%3D");
        // Item 0 plays the main HLS stream in the video player; item 2 returns to the bitmap
        // player; item 1 plays the sub stream.
        chooseStreamType(one, 0);
        assertEquals(DataSource.toDataSource(String.format(hls, "main")), played.get(played.size() - 1));
        assertTrue(fragment(one, R.id.bitmapPlayer).isHidden());
        assertFalse(fragment(one, R.id.videoPlayer).isHidden());
        assertTrue(get(String.format(hls, "main")).startsWith("#EXTM3U"));

        chooseStreamType(one, 2);
        assertFalse(fragment(one, R.id.bitmapPlayer).isHidden());
        assertTrue(fragment(one, R.id.videoPlayer).isHidden());
        nextFrame(one);

        chooseStreamType(one, 1);
        // Hall still opens on the bitmap player, and Gate reopens on its sub stream, which shows
        // that the choice is stored for each camera.
        ActivityController<OneCameraView_> hall = arrow(one, R.id.rightButton);
        assertFalse(fragment(hall, R.id.bitmapPlayer).isHidden());
        one = arrow(hall, R.id.leftButton);
        assertTrue(fragment(one, R.id.bitmapPlayer).isHidden());
        assertEquals(DataSource.toDataSource(String.format(hls, "sub")), played.get(played.size() - 1));
    }

    private static void chooseStreamType(ActivityController<OneCameraView_> one, int type) {
        shadowOf(one.get()).clickMenuItem(R.id.h264);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        AppRun.idle(300);
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void screenshotSavesTheFrameAsJpeg() throws Exception {
        ActivityController<OneCameraView_> one = open(0);
        nextFrame(one);
        shadowOf(one.get()).clickMenuItem(R.id.prt_scr);
        File dir = new File(one.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "img");
        assertTrue(AppRun.until(() -> ShadowToast.showedToast(one.get().getString(R.string.imageSave)), 5000));
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The name is the camera name, an underscore and a run of digits, dashes and underscores.
        assertTrue(files[0].getName().matches("Gate_[-_0-9]+\\.jpg"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(files[0].toPath());
        // The saved JPEG's width matches the viewer, so the screenshot is the frame at view size.
        assertEquals(((BitmapPlayer) fragment(one, R.id.bitmapPlayer)).imageViewer.getWidth(),
                BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
    }

    @Test
    public void joysticksPanAndZoomTheCamera() throws Exception {
        ActivityController<OneCameraView_> one = open(0);
        View joystick = shown(one.get().findViewById(R.id.joystick)), zoom = shown(one.get().findViewById(R.id.zoom));
        // A press away from the joystick's centre and held keeps sending PTZ moves until pan
        // reaches 30; after the release, pan and zoom must stay still across half a second.
        touch(joystick, MotionEvent.ACTION_DOWN, 130, 80);
        assertTrue(AppRun.until(() -> gate.pan() >= 30, 5000));
        touch(joystick, MotionEvent.ACTION_UP, 130, 80);
        touch(zoom, MotionEvent.ACTION_DOWN, 30, 40);
        assertTrue(AppRun.until(() -> gate.zoom() >= 2, 5000));
        touch(zoom, MotionEvent.ACTION_UP, 30, 40);
        AppRun.idle(500);
        double pan = gate.pan(), z = gate.zoom();
        AppRun.idle(500);
        assertEquals(pan, gate.pan(), 0);
        assertEquals(z, gate.zoom(), 0);
        // The frame must show the grid line where the new pan and zoom put it.
        assertTrue(showsPosition(nextFrame(one)));
    }

    @Test
    public void aSmallJoystickDeflectionSendsNothing() throws Exception {
        ActivityController<OneCameraView_> one = open(0);
        View joystick = shown(one.get().findViewById(R.id.joystick));
        // This press is only 82 across, against 130 in the joystick test on the same row, and must
        // not send a single PTZ request within the second.
        touch(joystick, MotionEvent.ACTION_DOWN, 82, 80);
        AppRun.idle(1000);
        touch(joystick, MotionEvent.ACTION_UP, 82, 80);
        assertEquals(0, gate.ptzRequests());
    }

    @Test
    public void gesturesSwipeAndPinchMoveTheCamera() throws Exception {
        ActivityController<OneCameraView_> one = open(0);
        // Switches from the joysticks to the gesture view, which hides the joystick.
        shadowOf(one.get()).clickMenuItem(R.id.joystickItem);
        View gestures = shown(one.get().findViewById(R.id.gestureView));
        assertFalse(one.get().findViewById(R.id.joystick).isShown());
        // A swipe 200 to the right must turn pan to -20 or lower.
        touch(gestures, MotionEvent.ACTION_DOWN, 300, 200);
        touch(gestures, MotionEvent.ACTION_MOVE, 400, 200);
        touch(gestures, MotionEvent.ACTION_UP, 500, 200);
        assertTrue(AppRun.until(() -> gate.pan() <= -20, 5000));

        touch(gestures, MotionEvent.ACTION_DOWN, 200, 200);
        touch(gestures, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200, 200, 600, 200);
        // The gap between the fingers closes from 400 to 320, 240, 160 and 80; the pointer-up and
        // up events repeat the last positions, as a real release would.
        for (int d = 40; d <= 160; d += 40)
            touch(gestures, MotionEvent.ACTION_MOVE, 200 + d, 200, 600 - d, 200);
        touch(gestures, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 360, 200, 440, 200);
        touch(gestures, MotionEvent.ACTION_UP, 360, 200);
        assertTrue(AppRun.until(() -> gate.zoom() >= 2, 5000));
        AppRun.idle(1000);
        assertTrue(showsPosition(nextFrame(one)));
    }

    @Test
    public void presetSliderShowsThePreviewsAndATapMovesTheCamera() throws Exception {
        ActivityController<OneCameraView_> one = open(0);
        shadowOf(one.get()).clickMenuItem(R.id.presetItem);
        RecyclerView list = one.get().findViewById(R.id.recyclerView);
        // Two presets, Door and Yard, come from standIn; the slider fragment has to be showing for
        // its list to fill.
        assertTrue(AppRun.until(() -> list.getChildCount() == 2, 10000));
        assertTrue(fragment(one, R.id.slider).getView().isShown());
        assertEquals(List.of("Door", "Yard"), AppRun.texts(list));
        Bitmap preview = ((BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // The Yard preview bitmap is 320 wide.
        assertEquals(320, preview.getWidth());
        list.getChildAt(1).findViewById(R.id.ripple).performClick();
        // Tapping Yard's row must move the camera to pan 60 and tilt -10, and the next frame must
        // show that position.
        assertTrue(AppRun.until(() -> gate.pan() == 60 && gate.tilt() == -10, 5000));
        assertTrue(showsPosition(nextFrame(one)));
    }

    @Test
    public void presetsTappedAgainWhileThePreviewsLoadAreListedOnce() throws Exception {
        ActivityController<OneCameraView_> one = open(0);
        // Tapping the menu item three times while the previews load must still list each preset
        // once.
        for (int i = 0; i < 3; i++) shadowOf(one.get()).clickMenuItem(R.id.presetItem);
        RecyclerView list = one.get().findViewById(R.id.recyclerView);
        assertTrue(AppRun.until(() -> list.getChildCount() >= 2, 10000));
        // The extra second gives late preview loads time to add rows, so that any duplicate would
        // appear before the check.
        AppRun.idle(1000);
        assertEquals(List.of("Door", "Yard"), AppRun.texts(list));
    }
}
