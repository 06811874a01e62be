package com.cyrivik.linia;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cyrivik.linia.archive.calendar.CalendarActivity;
import com.cyrivik.linia.archive.calendar.CalendarActivity_;
import com.cyrivik.linia.archive.calendar.CellCalendarData;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.Main_;
import com.cyrivik.linia.one.OneCameraView_;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Archive mode against the stand-in's recorded archive: playback, speed, timeline and calendar. */
public class ArchiveTest extends AppTest {

    /** Frames come with the clock, so the looper's clock (postDelayed) keeps pace with real time. */
    @Before
    public void framesFollowTheClock() {
        // Set in a Before hook, so it takes effect before any activity in the test is built.
        ShadowChoreographer.setPaused(true);
    }

    /** Main_ with Office (it grants the archive), its two cells filled and the archive item shown. */
    private ActivityController<Main_> startOffice() throws Exception {
        startStandIn();
        useServers(server("Office"));
        ActivityController<Main_> main = AppRun.startMain();
        GridView grid = main.get().findViewById(R.id.gridView);
        // Two grid children means both of Office's cameras have cells; the servers get up to 10 s
        // to answer.
        assertTrue(AppRun.until(() -> grid.getChildCount() == 2 && item(main.get(), R.id.archiveItem).isVisible(), 10000));
        return main;
    }

    private static MenuItem item(android.app.Activity activity, int id) {
        // Reads the item from the options menu Robolectric recorded for the activity, so
        // visibility reflects the menu as it was last prepared.
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    /** Whether the stand-in recorded camera `channel` at that time: 10-minute periods p with (p + channel) % 3 != 0. */
    private static boolean recorded(int channel, long ms) {
        // floorDiv keeps the period index correct for negative times. Example: ms 1_800_000 is
        // period 3; channel 1 gives 4 % 3 = 1, recorded; channel 2 gives 5 % 3 = 2, recorded.
        return (Math.floorDiv(ms, 600_000) + channel) % 3 != 0;
    }

    /** Puts the cursor a minute into a 10-minute period, some periods back, that both cameras recorded. */
    private long cursorInRecords(int periods) {
        // Walks back from `periods` before the current period. Both channels 1 and 2 record only
        // when p % 3 == 0, so the loop takes at most two steps. Example: p = 10 fails channel 2,
        // so p becomes 9, which both channels recorded.
        long p = System.currentTimeMillis() / 600_000 - periods;
        while (!recorded(1, p * 600_000) || !recorded(2, p * 600_000)) p--;
        // One minute into the period keeps the cursor away from the period's edges.
        gm().cursorDate.setTimeInMillis(p * 600_000 + 60_000);
        return p * 600_000 + 60_000;
    }

    private long cursor() {
        return gm().cursorDate.getTimeInMillis();
    }

    /** How far the cursor moves in the given wall time, the main looper running about as often as a device's. */
    private long movedIn(long ms) throws InterruptedException {
        // from is read before the loop, so the result is the net movement of the cursor, which is
        // negative when playing backward.
        long from = cursor(), last = System.currentTimeMillis(), end = last + ms;
        for (long now = last; now < end; now = System.currentTimeMillis()) {
            // The looper is advanced by exactly the wall time since the last step, so delayed
            // posts fire on the same schedule they would on a device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // A short sleep gives the background threads time to run between looper steps.
            Thread.sleep(2);
        }
        return cursor() - from;
    }

    private List<CameraModel> cameras() {
        // Returns the cameras of the first server, looked up by its key; Office is the only server
        // these tests use.
        return gm().getAllCameras().get(gm().getServers().get(0).getKey());
    }

    @Test
    public void archiveModeShowsArchiveFramesPlaysForwardAndBackPausesAndGoesBackToLive() throws Exception {
        Main_ main = startOffice().get();
        // Six periods back places the cursor about an hour before now.
        long start = cursorInRecords(6);
        shadowOf(main).clickMenuItem(R.id.archiveItem);
        AppRun.idle(100);
        for (int id : new int[]{R.id.play, R.id.pause, R.id.playBack, R.id.speed, R.id.calendar, R.id.realTime})
            assertTrue(item(main, id).isVisible());
        assertFalse(item(main, R.id.archiveItem).isVisible());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dropObject).getVisibility());
        // Every camera must show archive frames before the cursor is checked; the cursor must
        // still be within 1000 ms of where it was set.
        assertTrue(AppRun.until(() -> cameras().stream().allMatch(c -> c.isArchive && c.getImage() != null), 10000));
        assertEquals(start, cursor(), 1000);

        shadowOf(main).clickMenuItem(R.id.play);                           // Back follows Play before the player hears
        shadowOf(main).clickMenuItem(R.id.playBack);                       // of either, so Back comes in mid-round
        AppRun.idle(500);
        // Expects -2850 ± 850 ms, that is between -3700 and -2000, over 3 s of backward playback.
        assertEquals(-2850, movedIn(3000), 850);
        shadowOf(main).clickMenuItem(R.id.play);
        AppRun.idle(500);
        assertEquals(2850, movedIn(3000), 850);                            // ×1: as fast as the clock
        shadowOf(main).clickMenuItem(R.id.pause);
        // The 1.5 s wait after Pause lets any movement already under way settle before the
        // stillness check.
        AppRun.idle(1500);
        // No tolerance here: the cursor must not move at all while paused.
        assertEquals(0, movedIn(1500));

        shadowOf(main).clickMenuItem(R.id.realTime);
        AppRun.idle(100);
        // Back in live mode, every camera's image must come from live video again, not from the
        // archive.
        assertTrue(AppRun.until(() -> cameras().stream().allMatch(c -> !c.isArchive && c.getImage() != null), 10000));
        assertEquals(View.GONE, main.findViewById(R.id.dropObject).getVisibility());
        assertFalse(item(main, R.id.play).isVisible());
    }

    @Test
    public void speedDialogSetsTheStepOfPlayback() throws Exception {
        OneCameraView_ one = SoundTest.openGate(startOffice()).get();
        cursorInRecords(6);
        shadowOf(one).clickMenuItem(R.id.archiveItem);
        AppRun.idle(300);
        shadowOf(one).clickMenuItem(R.id.speed);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView steps = dialog.getListView();
        // Seven speed steps: the asserts place ×1 at index 3 and ×8 at index 6, with ×1/8, ×1/4
        // and ×1/2 at indexes 0 to 2.
        assertEquals(7, steps.getCount());
        assertEquals(3, steps.getCheckedItemPosition());                  // ×1
        shadowOf(steps).performItemClick(6);
        assertFalse(dialog.isShowing());
        assertEquals("×8", String.valueOf(item(one, R.id.speed).getTitle()));
        assertEquals(640, gm().modelArchive.getStep());
        shadowOf(one).clickMenuItem(R.id.play);
        AppRun.idle(500);
        // At ×8, two seconds would cover about 16 s of recording; the test only requires more than
        // 6 s.
        assertTrue(movedIn(2000) > 6000);                                   // ×1 would be 2000
        long[] moved = new long[3];
        for (int speed = 0; speed < 3; speed++) {                           // ×1/8 (it leaves the cursor just past a frame), ×1/4, ×1/2
            shadowOf(one).clickMenuItem(R.id.speed);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(speed);
            AppRun.idle(500);
            // Each speed gets a 500 ms settle and is then measured over 3 s.
            moved[speed] = movedIn(3000);
        }
        // Compares ratios instead of absolute values. Example: if ×1/2 moved 1200 ms, ×1/4 must
        // have moved 600 ± 200.
        assertEquals(moved[2] / 2.0, moved[1], moved[2] / 6.0);            // ×1/4 half as far as ×1/2
        // With the same 1200 ms, ×1/8 must have moved 300 ± 100.
        assertEquals(moved[2] / 4.0, moved[0], moved[2] / 12.0);           // ×1/8 a quarter as far
    }

    /** A touch event with one pointer per x, at y 100. */
    private static MotionEvent touch(int action, float... xs) {
        // There is one property and one coordinate per finger; ids 0, 1 and so on pair each
        // pointer with its x.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // The pointer count is xs.length, so the action must match it, for example POINTER_2_DOWN
        // with two xs.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void tap(View view, float x) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x));
        // A down and an up at the same x, with no move in between, acts as a tap on the view.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x));
    }

    /** Drags the timeline handle from the bottom to the middle of the screen. */
    private static void openTimeline(View handle) {
        int h = handle.getHeight();
        // The drag starts 24 px in from the handle's left edge and 24 px up from its bottom, then
        // moves up to half its height.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 24, h - 24, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 24, h / 2f, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 24, h / 2f, 0));
    }

    /** The timeline body as drawn. */
    private static Bitmap drawn(View body) {
        Bitmap bitmap = Bitmap.createBitmap(body.getWidth(), body.getHeight(), Bitmap.Config.ARGB_8888);
        // Only the view itself is drawn, not the whole window, so a pixel's x matches a touch x in
        // the body.
        body.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Per x, whether row `row` of the drawn body has a bar there (bars are bluish, the rest grey or dark). */
    private static boolean[] bars(Bitmap drawn, int row) {
        boolean[] bar = new boolean[drawn.getWidth()];
        // Samples the row at y = 48 + 19·row, so row 0 is at 48 and row 1 at 67; a blue channel
        // above 100 counts as a bar.
        for (int x = 0; x < bar.length; x++) bar[x] = Color.blue(drawn.getPixel(x, 48 + row * 19)) > 100;
        return bar;
    }

    /** Middles of the runs of `value` that lie between runs of the other value, with their lengths. */
    private static List<int[]> runs(boolean[] row, boolean value) {
        List<int[]> out = new ArrayList<>();
        // start stays -1 until a run begins after x = 0, so a run touching the left edge is
        // skipped, and a run reaching the right edge is never closed. Example: [F,T,T,F] with
        // value true gives a middle of 2 and a length of 2.
        for (int x = 1, start = -1; x < row.length; x++) {
            if (row[x] == value && row[x - 1] != value) start = x;
            if (row[x] != value && row[x - 1] == value && start > 0) out.add(new int[]{(start + x) / 2, x - start});
        }
        return out;
    }

    private static int cursorLine(Bitmap drawn) {
        for (int x = 0; x < drawn.getWidth(); x++) {
            int c = drawn.getPixel(x, drawn.getHeight() - 2);           // 0xff979930, maybe shared with a neighbour
            // A yellowish pixel (red and green above 80, blue below 60); the first such x from the
            // left is returned.
            if (Color.red(c) > 80 && Color.green(c) > 80 && Color.blue(c) < 60) return x;
        }
        // Returns -1 when that row has no cursor line.
        return -1;
    }

    @Test
    public void timelineShowsTheRecordsOfTheCameraAndMicrophoneAndMovesTheCursor() throws Exception {
        ActivityController<Main_> main = startOffice();
        // Three periods back puts the cursor about half an hour before now.
        cursorInRecords(3);
        shadowOf(main.get()).clickMenuItem(R.id.archiveItem);
        AppRun.idle(300);
        openTimeline(main.get().findViewById(R.id.dropObject));             // on the grid: a row per camera shown
        assertTrue(AppRun.until(() -> AppRun.texts(main.get().findViewById(R.id.layoutCamName)).equals(List.of("Gate", "Hall")), 5000));
        OneCameraView_ one = SoundTest.openGate(main).get();
        openTimeline(one.findViewById(R.id.dropObject));
        View body = one.findViewById(R.id.bodyTimeline);
        // Waits until the body is laid out taller than 100 px and row 0 has more than three bars,
        // which shows the records have loaded.
        assertTrue(AppRun.until(() -> body.getHeight() > 100 && runs(bars(drawn(body), 0), true).size() > 3, 10000));
        assertEquals(List.of("Gate", "Gate mic"), AppRun.texts(one.findViewById(R.id.layoutCamName)));
        boolean[] video = bars(drawn(body), 0);
        assertTrue(Arrays.equals(video, bars(drawn(body), 1)));           // the microphone records with its camera
        // The width of the first bar before zooming; it is the baseline for the spread gesture
        // below.
        int narrow = runs(video, true).get(0)[1];

        for (int i = 1; i <= 10; i++) {                                  // spread two fingers
            // The first step puts both fingers down, at 200 and 300, before the spread starts.
            if (i == 1) {
                body.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200));
                body.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_2_DOWN, 200, 300));
                body.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200, 300));
            }
            // Step i moves each finger 8·i px outward, so at i = 10 they sit at 120 and 380, 260
            // px apart instead of 100.
            body.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 200 - 8 * i, 300 + 8 * i));
        }
        // The second finger lifts where the last move left it, then the first finger lifts.
        body.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_2_UP, 120, 380));
        body.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 120));
        // The view counts as zoomed in once some bar is more than three times as wide as the old
        // first bar.
        assertTrue(AppRun.until(() -> runs(bars(drawn(body), 0), true).stream().anyMatch(r -> r[1] > 3 * narrow), 10000));

        video = bars(drawn(body), 0);
        // Takes the first gap wider than 5 px, and the first bar, from the zoomed drawing.
        int[] gap = runs(video, false).stream().filter(r -> r[1] > 5).findFirst().get(), bar = runs(video, true).get(0);
        // A tap in the middle of a gap must move the cursor to a time that was not recorded.
        tap(body, gap[0]);
        assertFalse(recorded(1, cursor()));
        TimeZone zone = TimeZone.getDefault();                            // the device moves five hours east: the
        TimeZone.setDefault(new SimpleTimeZone(zone.getRawOffset() + 5 * 3600_000, "East"));  // text keeps the cursor's zone
        tap(body, bar[0]);
        long tapped = cursor();
        assertTrue(recorded(1, tapped));
        // The cursor line must be drawn within 2 px of where the bar was tapped.
        assertEquals(bar[0], cursorLine(drawn(body)), 2);
        AppRun.idle(500);
        // The zone is restored before the text is read, so the expected value below is formatted
        // in the original zone.
        TimeZone.setDefault(zone);
        View timeline = one.getFragmentManager().findFragmentById(R.id.timeLine).getView();
        TextView date = timeline.findViewById(R.id.textView), time = timeline.findViewById(R.id.textViewTime);
        assertEquals(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(gm().cursorDate.getTime()),
                date.getText() + " " + time.getText());

        shadowOf(one).clickMenuItem(R.id.play);                           // playback goes on from there
        AppRun.idle(500);
        movedIn(2000);
        // 500 ms of idle plus 2 s measured gives 2500 ± 1000 ms past the tapped time.
        assertEquals(tapped + 2500, cursor(), 1000);
        timeline.findViewById(R.id.lock_btn_id).performClick();           // follow
        // Turning on follow centres the cursor line in the body.
        assertEquals(body.getWidth() / 2, cursorLine(drawn(body)), 2);
        movedIn(2000);
        // The line is still centred after two more seconds of playback, so the timeline scrolls
        // along with the cursor.
        assertEquals(body.getWidth() / 2, cursorLine(drawn(body)), 2);
        assertTrue(((CheckBox) timeline.findViewById(R.id.lock_btn_id)).isChecked());
    }

    /**
     * Whether each cell of the calendar is enabled just when its day, month, year or decade holds
     * some of the stand-in's records (the last 40 days); the cell where they begin is left out.
     */
    private boolean marksMatch(GridView grid) {
        // first, 40 days before today, is where the records begin.
        LocalDate today = LocalDate.now(), first = today.minusDays(40);
        Calendar c = gm().cursorDate;
        int cells = 0;
        for (int i = 0; i < grid.getCount(); i++) {
            CellCalendarData cell = (CellCalendarData) grid.getItemAtPosition(i);
            LocalDate from;
            // Day cells take their day from valueSet within the cursor's year and month. Month
            // cells hold a zero-based month, hence the + 1. A year cell whose text has a dash is a
            // decade, and its first year is valueSet minus 5.
            if (cell.whatChange == Calendar.DATE) from = LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, cell.valueSet);
            else if (cell.whatChange == Calendar.MONTH) from = LocalDate.of(c.get(Calendar.YEAR), cell.valueSet + 1, 1);
            else if (cell.whatChange == Calendar.YEAR) from = LocalDate.of(cell.text.contains("-") ? cell.valueSet - 5 : cell.valueSet, 1, 1);
            else continue;                                                // weekday names, empty cells
            // A cell spans one day, one month, one year, or ten years for a decade.
            LocalDate to = cell.whatChange == Calendar.DATE ? from.plusDays(1) : cell.whatChange == Calendar.MONTH
                    ? from.plusMonths(1) : from.plusYears(cell.text.contains("-") ? 10 : 1);
            cells++;
            // The cell that contains the first record day is skipped, whatever it shows.
            if (!from.isAfter(first) && to.isAfter(first)) continue;
            // A cell must be enabled exactly when its span overlaps the records from first up to
            // today.
            if (cell.isEnabled() != (to.isAfter(first) && !from.isAfter(today))) return false;
        }
        // Returns false when no date cell was seen, so a grid that is still empty does not pass.
        return cells > 0;
    }

    @Test
    public void aMonthTappedInTheYearKeepsTheCursorInThatMonth() throws Exception {
        // Set before CalendarActivity_ is built, so the calendar opens at this level.
        setStatic(CalendarActivity.class, "step", 1);                     // the months of a year
        ActivityController<Main_> main = startOffice();
        // shorter is this month or last month, whichever has fewer than 31 days. longer is the
        // other month of the pair. Example: when this month has 30 days, shorter is this month and
        // longer is last month, which has 31.
        YearMonth now = YearMonth.now(), shorter = now.lengthOfMonth() < 31 ? now : now.minusMonths(1);
        YearMonth longer = shorter.lengthOfMonth() == 31 ? shorter : shorter.equals(now) ? now.minusMonths(1) : now;  // in January and August both have 31 days
        // The cursor is placed on the 31st of the longer month at 10:00 local time.
        gm().cursorDate.setTimeInMillis(longer.atDay(31).atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        shadowOf(main.get()).clickMenuItem(R.id.archiveItem);
        AppRun.idle(300);
        shadowOf(main.get()).clickMenuItem(R.id.calendar);
        // The main screen is paused before the calendar starts and stopped after it, the same
        // order a device uses when switching screens.
        main.pause();
        CalendarActivity_ calendar = Robolectric.buildActivity(CalendarActivity_.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        main.stop();
        tapCell(calendar.findViewById(R.id.gridView), calendar.getResources().getStringArray(R.array.longNameMonth)[shorter.getMonthValue() - 1]);
        // Tapping a month with fewer days clamps the day to that month's last day.
        assertEquals(shorter.atEndOfMonth(), LocalDate.ofInstant(gm().cursorDate.toInstant(), ZoneId.systemDefault()));
    }

    private static void tapCell(GridView grid, String text) {
        // The progress bar stays visible while marks are still pending.
        View progress = grid.getRootView().findViewById(R.id.progressBar);
        for (int twice = 0; twice < 2; twice++)                           // the marks in and the cells laid out, the last reply's rebuild too
            AppRun.until(() -> progress.getVisibility() == View.GONE && !grid.isLayoutRequested(), 10000);
        for (int i = 0; i < grid.getCount(); i++)
            if (Objects.equals(text, ((CellCalendarData) grid.getItemAtPosition(i)).text)) {
                // Converts the adapter position to a child index, because only the visible cells
                // are children.
                ServerSettingsTest.touch(grid, grid.getChildAt(i - grid.getFirstVisiblePosition()), false);
                AppRun.idle(300);
                return;
            }
        // Fails when no cell has that text; a null text matches a blank cell.
        throw new AssertionError("no cell " + text);
    }

    @Test
    public void calendarMarksTheTimesWithRecordsAndTakesTheTimelineToTheChosenTime() throws Exception {
        // Step 0 is the days of a month: the grid below starts with this month's days.
        setStatic(CalendarActivity.class, "step", 0);
        ActivityController<OneCameraView_> screen = SoundTest.openGate(startOffice());
        OneCameraView_ one = screen.get();
        YearMonth month = YearMonth.now();
        // Puts the cursor at 00:10 on the 1st of this month.
        gm().cursorDate.setTimeInMillis(month.atDay(1).atTime(0, 10).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        shadowOf(one).clickMenuItem(R.id.archiveItem);
        AppRun.idle(300);
        openTimeline(one.findViewById(R.id.dropObject));
        shadowOf(one).clickMenuItem(R.id.calendar);                      // the menu opens it
        // The menu's calendar item only records a start request; the test builds the activity
        // itself from that intent.
        assertEquals(CalendarActivity_.class.getName(), shadowOf(one).getNextStartedActivity().getComponent().getClassName());
        View timeline = one.getFragmentManager().findFragmentById(R.id.timeLine).getView();
        timeline.findViewById(R.id.data_view_id).performClick();          // and so does the timeline's date
        Intent intent = shadowOf(one).getNextStartedActivity();
        screen.pause();
        ActivityController<CalendarActivity_> shown = Robolectric.buildActivity(CalendarActivity_.class, intent).setup();
        screen.stop();
        CalendarActivity_ calendar = shown.get();
        GridView grid = calendar.findViewById(R.id.gridView);
        assertTrue(AppRun.until(() -> marksMatch(grid), 10000));          // the days of this month
        View progress = calendar.findViewById(R.id.progressBar);
        for (int i = 0; i < 4; i++) {                                     // two months back and forth at once, before the marks of the
            calendar.findViewById(i < 2 ? R.id.leftButton : R.id.rightButton).performClick();   // first are in: each gets its own
            if (i % 2 == 0) continue;
            // Runs only after each pair of arrow clicks, once the progress bar has gone.
            AppRun.until(() -> progress.getVisibility() == View.GONE, 10000);
            AppRun.idle(300);                                             // and the rebuild that follows the last reply
            assertTrue(marksMatch(grid));
        }

        calendar.findViewById(R.id.stepText).performClick();              // its year
        // The year view has 12 month cells.
        assertTrue(AppRun.until(() -> marksMatch(grid) && grid.getCount() == 12, 10000));
        String[] months = calendar.getResources().getStringArray(R.array.longNameMonth);
        YearMonth before = month.minusMonths(1);
        // When last month falls in the previous year, one left arrow shows that year first.
        if (before.getYear() != month.getYear()) calendar.findViewById(R.id.leftButton).performClick();
        tapCell(grid, months[before.getMonthValue() - 1]);               // a tap zooms in on last month
        // 49 cells is a 7 by 7 grid of weekday names and days, and the cursor's month follows the
        // tapped month.
        assertTrue(AppRun.until(() -> marksMatch(grid) && grid.getCount() == 49
                && gm().cursorDate.get(Calendar.MONTH) == before.getMonthValue() - 1, 10000));
        for (int id : new int[]{R.id.leftButton, R.id.leftButton, R.id.rightButton}) {     // the arrows move by a month
            calendar.findViewById(id).performClick();
            assertTrue(AppRun.until(() -> marksMatch(grid), 10000));
        }
        // Two steps back and one forward leave the cursor one month before `before`.
        assertEquals(before.minusMonths(1).getMonthValue() - 1, gm().cursorDate.get(Calendar.MONTH));
        long cursorBefore = cursor();                                     // a weekday name, a blank cell and the 2nd, grey: taps change nothing
        for (String cell : new String[]{((CellCalendarData) grid.getItemAtPosition(0)).text, null, "2"}) tapCell(grid, cell);
        assertEquals(cursorBefore, cursor());
        calendar.findViewById(R.id.stepText1).performClick();             // decade
        assertTrue(AppRun.until(() -> marksMatch(grid) && grid.getCount() == 12, 10000));
        calendar.findViewById(R.id.stepText).performClick();              // century
        // Century cells show decade ranges, so their text contains a dash.
        assertTrue(AppRun.until(() -> marksMatch(grid) && ((CellCalendarData) grid.getItemAtPosition(0)).text.contains("-"), 10000));

        LocalDate chosen = before.atEndOfMonth().minusDays(8);            // recorded, and days from what the timeline loaded
        int year = before.getYear();
        // A decade cell's text is its first and last year joined by a dash and a carriage return.
        tapCell(grid, year / 10 * 10 + "-\r" + (year / 10 * 10 + 9));
        tapCell(grid, String.valueOf(year));
        tapCell(grid, months[before.getMonthValue() - 1]);
        tapCell(grid, String.valueOf(chosen.getDayOfMonth()));
        for (int id : new int[]{R.id.numberPickerH, R.id.numberPickerM}) {
            NumberPicker picker = calendar.findViewById(id);
            picker.setValue(id == R.id.numberPickerH ? 10 : 30);
            // NumberPicker.setValue does not notify the listener, so the test calls the listener
            // by hand.
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, picker.getValue());
        }
        // Seconds and nanoseconds are dropped before comparing, because only the hour and minute
        // are picked.
        assertEquals(chosen.atTime(10, 30), LocalDateTime.ofInstant(
                gm().cursorDate.toInstant(), ZoneId.systemDefault()).withSecond(0).withNano(0));

        // The lifecycle follows a return to the screen: the calendar pauses, the screen restarts
        // and resumes, then the calendar stops and is destroyed.
        calendar.onBackPressed();                                         // back, the timeline following the cursor
        shown.pause();
        screen.restart().resume();
        shown.stop().destroy();
        AppRun.idle(300);
        openTimeline(one.findViewById(R.id.dropObject));                  // the screen comes back with it closed
        View body = one.findViewById(R.id.bodyTimeline);
        CheckBox follow = timeline.findViewById(R.id.lock_btn_id);
        // Once the screen is back, follow must be on and the bars drawn again.
        assertTrue(AppRun.until(() -> follow.isChecked() && runs(bars(drawn(body), 0), true).size() > 3, 10000));
        assertEquals(body.getWidth() / 2, cursorLine(drawn(body)), 2);
        TextView date = timeline.findViewById(R.id.textView);
        // The date label must show the chosen day.
        assertEquals(chosen.format(DateTimeFormatter.ofPattern("yyyy.MM.dd")), date.getText().toString());
        shadowOf(one).clickMenuItem(R.id.play);                           // and plays on from there
        AppRun.idle(500);
        // Only more than 1 s of movement in 2 s is required here.
        assertTrue(movedIn(2000) > 1000);
    }
}
