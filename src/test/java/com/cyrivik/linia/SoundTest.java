package com.cyrivik.linia;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.GridView;

import com.cyrivik.linia.multiView.Main_;
import com.cyrivik.linia.one.OneCameraView_;
import com.cyrivik.linia.sound.SoundStreaming;
import com.cyrivik.linia.sound.SoundStreaming_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live sound through SoundStreaming_ and archive sound through SoundArchive, from the one-camera screen. */
@Config(shadows = SoundTest.Speaker.class)
public class SoundTest extends AppTest {

    /** Robolectric's AudioTrack that takes 16-bit samples and plays them in real time, as a device does. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * Static, so the test can read it without reaching the shadow instance. It is cleared in
         * gateWithArchiveSound, and it is copy-on-write because the audio thread adds to it while
         * the test thread reads it.
         */
        static final List<short[]> written = new CopyOnWriteArrayList<>();
        /**
         * volatile because the audio thread writes these fields and getPlaybackHeadPosition may
         * read them from another thread.
         */
        private volatile long start;
        private volatile int samples;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // The playback clock starts with the first write, so the head position is measured
            // from the first sample.
            if (samples == 0) start = System.nanoTime();
            // Only the written slice is kept, copied, so later changes to the caller's buffer do
            // not alter it.
            written.add(Arrays.copyOfRange(data, offset, offset + size));
            samples += size;
            try {
                while (getPlaybackHeadPosition() < samples - 2205) Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the calling thread can still see it. The
                // write still reports the whole size.
                Thread.currentThread().interrupt();
            }
            // The full size is returned, as for a write that accepted every sample.
            return size;
        }

        @Implementation
        @Override
        protected int getPlaybackHeadPosition() {
            // Samples played are the elapsed nanoseconds × 22050 / 1e9, capped at the number
            // written. For example, 2 seconds after a write of 88200 samples gives 44100.
            return samples == 0 ? 0 : (int) Math.min(samples, (System.nanoTime() - start) * 22050 / 1_000_000_000L);
        }
    }

    /** The one-camera screen of Gate (it has a microphone), opened by a grid click; Main_ goes to the background. */
    static ActivityController<OneCameraView_> openGate(ActivityController<Main_> controller) {
        Main_ main = controller.get();
        GridView grid = main.findViewById(R.id.gridView);
        // Office has two cameras. Grid order is not fixed, so Gate's cell is found by its text.
        assertTrue(AppRun.until(() -> grid.getChildCount() == 2, 10000));
        int gate = AppRun.texts(grid.getChildAt(0)).contains("Gate") ? 0 : 1;
        grid.performItemClick(grid.getChildAt(gate), gate, grid.getAdapter().getItemId(gate));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Main pauses before the new screen is created and stops after it is shown, in the order
        // the system uses.
        controller.pause();
        ActivityController<OneCameraView_> one = Robolectric.buildActivity(OneCameraView_.class, intent).setup();
        controller.stop();
        AppRun.idle(200);
        return one;
    }

    private String title(android.app.Activity activity, int id) {
        // String.valueOf turns a null title into "null" instead of throwing.
        return String.valueOf(shadowOf(activity).getOptionsMenu().findItem(id).getTitle());
    }

    /** The service the sound item started, run as the system does. */
    private ServiceController<SoundStreaming_> startedService() {
        AppRun.idle(100);
        // Takes the next recorded service start, so each call uses up one start. The service is
        // then created and given start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SoundStreaming_.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(SoundStreaming_.class, started).create().startCommand(0, 1);
    }

    /** Gate's screen over the Office stand-in, live sound not playing. */
    private OneCameraView_ gateOfOffice() throws Exception {
        // run is static and may still be true from an earlier test, so each test resets it.
        setStatic(SoundStreaming.class, "run", false);
        startStandIn();
        useServers(server("Office"));
        return openGate(AppRun.startMain()).get();
    }

    private long start;

    /** Gate's screen in archive mode with its sound tapped, the cursor at {@link #start}. */
    private OneCameraView_ gateWithArchiveSound() throws Exception {
        startStandIn();
        useServers(server("Office"));
        ActivityController<Main_> main = AppRun.startMain();
        // The archive item only works once the journal is known to be available.
        assertTrue(AppRun.until(() -> gm().isJournalAvailable(), 10000));
        OneCameraView_ one = openGate(main).get();
        // a minute into a recorded 10-minute period of channel 1 (the stand-in records periods p with (p + 1) % 3 != 0)
        long p = System.currentTimeMillis() / 600_000 - 6;
        while ((p + 1) % 3 == 0) p--;
        // For example, if the current ten-minute period is 1000, p starts at 994. Since (994 + 1)
        // % 3 = 2, p stays 994 and start = 994 × 600000 + 60000.
        start = p * 600_000 + 60_000;
        // Archive playback starts from the shared cursor.
        gm().cursorDate.setTimeInMillis(start);
        // Cleared so that only the batches of this playback are counted.
        Speaker.written.clear();
        // Archive mode is turned on first, so the sound item plays archive sound and not the live
        // stream.
        shadowOf(one).clickMenuItem(R.id.archiveItem);
        shadowOf(one).clickMenuItem(R.id.soundItem);
        return one;
    }

    @Test
    public void liveSoundPlaysTheMicrophoneAndBothItemsStopIt() throws Exception {
        setStatic(SoundStreaming.class, "run", false);
        startStandIn();
        useServers(server("Office"));
        ActivityController<Main_> main = AppRun.startMain();
        ActivityController<OneCameraView_> screen = openGate(main);
        OneCameraView_ one = screen.get();
        shadowOf(one).clickMenuItem(R.id.soundItem);
        ServiceController<SoundStreaming_> service = startedService();
        assertTrue(AppRun.until(() -> standIn.camera("Office", 1).audioBytes() > 1000, 10000));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification names the camera whose sound is playing.
        assertEquals("Gate", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(one.getString(R.string.soundOff), title(one, R.id.soundItem));

        screen.pause().stop().destroy();             // back to the grid
        main.restart().resume();
        AppRun.idle(100);
        // Main shows its sound item while the service runs, and its click asks the service to
        // stop.
        assertTrue(shadowOf(main.get()).getOptionsMenu().findItem(R.id.soundItem).isVisible());
        shadowOf(main.get()).clickMenuItem(R.id.soundItem);
        assertEquals(SoundStreaming_.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop, so the test destroys the service itself. Its
        // onDestroy is what clears run and hides the item.
        service.destroy();
        AppRun.idle(100);
        assertFalse(SoundStreaming.run);
        assertFalse(shadowOf(main.get()).getOptionsMenu().findItem(R.id.soundItem).isVisible());
    }

    /** Whether the app goes on fetching the microphone's live sound (8000 bytes a second while it does). */
    private boolean fetching() {
        // A short idle first, then the bytes counted over one more second. At 8000 bytes a second,
        // streaming shows clear growth.
        AppRun.idle(500);
        long before = standIn.camera("Office", 1).audioBytes();
        AppRun.idle(1000);
        return standIn.camera("Office", 1).audioBytes() > before;
    }

    @Test
    public void liveSoundPausesForACallAndStopsForGood() throws Exception {
        OneCameraView_ one = gateOfOffice();
        shadowOf(one).clickMenuItem(R.id.soundItem);
        ServiceController<SoundStreaming_> service = startedService();
        assertTrue(fetching());
        ShadowTelephonyManager phone = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);        // the user places a call
        assertFalse(fetching());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);           // and ends it
        assertTrue(fetching());
        shadowOf(one).clickMenuItem(R.id.soundItem);
        service.destroy();
        // After destruction, the service holds no wake lock and no Wi-Fi lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).getActiveLockCount());
        // Once the service is gone, call state changes must not start fetching again.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);        // a later call
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(fetching());
    }

    @Test
    public void liveSoundTappedTwiceBeforeItStartsStopsWithOneTap() throws Exception {
        OneCameraView_ one = gateOfOffice();
        shadowOf(one).clickMenuItem(R.id.soundItem);
        shadowOf(one).clickMenuItem(R.id.soundItem);    // a second tap before the service has started
        ServiceController<SoundStreaming_> service = startedService();
        // The second tap's start intent arrives as start id 2, yet one more tap still stops the
        // sound.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        assertTrue(fetching());
        shadowOf(one).clickMenuItem(R.id.soundItem);
        service.destroy();
        assertFalse(fetching());
    }

    @Test
    public void liveSoundOfAnotherContentTypeStopsTheServiceWithItsToast() throws Exception {
        OneCameraView_ one = gateOfOffice();
        gm().modelOneCamera.microphone.uriAudio = "/cameras/1/image";    // answers image/jpeg
        shadowOf(one).clickMenuItem(R.id.soundItem);
        ServiceController<SoundStreaming_> service = startedService();
        // A wrong content type makes the service stop itself, shows a toast, clears run and resets
        // the item title.
        assertTrue(AppRun.until(() -> shadowOf(service.get()).isStoppedBySelf(), 10000));
        assertTrue(ShadowToast.showedToast(one.getString(R.string.errorSoundReload)));
        assertFalse(SoundStreaming.run);
        assertEquals(one.getString(R.string.soundOn), title(one, R.id.soundItem));
    }

    @Test
    public void archiveSoundPlaysTheMicrophoneArchiveBatchAfterBatchAndMovesTheCursor() throws Exception {
        OneCameraView_ one = gateWithArchiveSound();
        assertTrue(AppRun.until(() -> Speaker.written.size() == 1, 10000));
        assertEquals(100 * 882, Speaker.written.get(0).length);       // 100 frames of 40 ms at 22050 Hz
        AppRun.idle(200);
        long cursor = gm().cursorDate.getTimeInMillis(), clock = System.currentTimeMillis();
        // While the first batch plays, the cursor stays within a second of start.
        assertEquals(start, cursor, 1000);
        assertTrue(AppRun.until(() -> Speaker.written.size() == 2, 10000));
        AppRun.idle(1000);
        long moved = gm().cursorDate.getTimeInMillis() - cursor, played = System.currentTimeMillis() - clock;
        // One batch is 100 × 40 ms = 4 seconds, so more than 4000 ms of movement means the cursor
        // has gone on into the second batch.
        assertTrue(moved > 4000);                                        // into the next batch
        // The cursor moves with the real playback time, within 300 ms.
        assertEquals(played, moved, 300);
        assertEquals(one.getString(R.string.soundOff), title(one, R.id.soundItem));
        shadowOf(one).clickMenuItem(R.id.soundItem);
        // Tapping the item during archive playback stops it and resets the title.
        assertFalse(gm().getSound().isPlay());
        assertEquals(one.getString(R.string.soundOn), title(one, R.id.soundItem));
    }

    @Test
    public void archiveSoundGoesOnWhenTheNextBatchComesAfterThisOneHasPlayed() throws Exception {
        OneCameraView_ one = gateWithArchiveSound();
        while (Speaker.written.isEmpty()) {     // runs the main looper until the first batch plays, then no more
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        Thread.sleep(4500);                     // the app gets the next batch after this one has played
        // The second batch must still arrive and be written even though the first finished playing
        // before it came.
        assertTrue(AppRun.until(() -> Speaker.written.size() == 2, 10000));
        shadowOf(one).clickMenuItem(R.id.soundItem);
        assertFalse(gm().getSound().isPlay());
    }
}
