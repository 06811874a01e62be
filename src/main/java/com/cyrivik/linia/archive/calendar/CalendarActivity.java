/*
 * Shows a zoomable calendar for picking a date and time. It draws a grid of days, months, years or
 * decades, chosen by the static step level, next to hour and minute pickers. The shown Calendar is
 * the global model's cursorDate, so picker changes, arrow presses and cell taps all edit that
 * shared object in place. After a change of level, arrow press or cell tap, tryLoad asks the
 * loader for that level's data, shows the progress bar while a load runs, and posts createBoard.
 * createBoard builds one CellCalendarData per grid slot through createInfoCell and marks cells
 * active from the loader's map.
 */
package com.cyrivik.linia.archive.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.ActivityCore;
import com.cyrivik.linia.core.AdapterCore;
import com.cyrivik.linia.core.Item;
import com.cyrivik.linia.multiView.GlobalModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringArrayRes;

@EActivity(R.layout.calendar)
public class CalendarActivity extends ActivityCore {

    @Bean
    GlobalModel gm;

    @Bean @NonConfigurationInstance
    FirstConnect firstConnect;

    @Bean @NonConfigurationInstance
    LoaderCalendar loader;

    @OptionsMenuItem(R.id.menu_load)
    MenuItem loadIcon;

    @ViewById
    GridView gridView;

    @ViewById
    ImageButton leftButton;

    @ViewById
    ImageButton rightButton;

    @StringArrayRes
    String[] shortDay;

    @StringArrayRes
    String[] longNameMonth;

    @ViewById
    Button stepText;

    @ViewById
    Button stepText1;

    @ViewById
    NumberPicker numberPickerH;

    @ViewById
    NumberPicker numberPickerM;

    @ViewById
    ProgressBar progressBar;

    /**
     * Static, so the zoom level is shared by every instance of this activity in the process and is
     * kept when the activity is recreated.
     */
    private static int step; //0-month 1-year 2-ten years 3-hundred years
    private Calendar cursorDate;
    private Calendar date = new GregorianCalendar(); //today
    private int cellValue;
    /**
     * Per-cell flags from the loader for the current level; a 1 at index k makes cell k active,
     * and null leaves every cell inactive.
     */
    private int[] mapUnit;
    private List<Item> allCell;
    private AdapterCore adapter;
    /**
     * Set when createInfoCell reaches the first cell to fill at the current level; cleared at the
     * start of each createBoard.
     */
    boolean flStart;

    @Override
    @AfterViews
    protected void afterViewInit() {
        super.afterViewInit();
        gm.fullScreenTry(CalendarActivity.this);

        leftButton.setImageBitmap(flip(leftButton));
        // The same Calendar object as the global model's, not a copy, so every edit made here is
        // seen through gm.
        cursorDate = gm.cursorDate;

        stepText1.setPaintFlags(stepText1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        stepText.setPaintFlags(stepText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Init TheLayout
        LinearLayout linearLayoutMain = (LinearLayout) this.findViewById(R.id.linearLayoutMain);
        // Landscape lays the parts side by side.
        linearLayoutMain.setOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        // Hour runs 0–23 and minute 0–59, both starting from the cursor's current time.
        initNumberPicker(numberPickerH, 23, 0, cursorDate.get(Calendar.HOUR_OF_DAY));

        initNumberPicker(numberPickerM, 59, 0, cursorDate.get(Calendar.MINUTE));

        loader.init();
        tryLoad();
    }

    /**
     * Puts the pickers back to cursorDate, re-enables the controls, hides the progress bar, then
     * initialises the loader again before reloading.
     */
    public void updateDate() {
        numberPickerH.setValue(cursorDate.get(Calendar.HOUR_OF_DAY));
        numberPickerM.setValue(cursorDate.get(Calendar.MINUTE));
        setEnabled(true);
        progressBar.setVisibility(View.GONE);
        loader.init();
        tryLoad();
    }

    private void setEnabled(boolean en) {
        numberPickerH.setEnabled(en);
        numberPickerM.setEnabled(en);
        leftButton.setEnabled(en);
        rightButton.setEnabled(en);
    }

    @Override
    public void onBackPressed() {
        // Sets the global model's flag before the normal back handling finishes the activity.
        gm.closeCalendar = true;
        super.onBackPressed();
    }

    private void initNumberPicker(NumberPicker nPicker, int max, int min, int initValue) {
        // The range is set before the value because NumberPicker clamps setValue to the current
        // min and max.
        nPicker.setMaxValue(max);
        nPicker.setMinValue(min);
        nPicker.setValue(initValue);
        nPicker.setFocusable(true);
        nPicker.setFocusableInTouchMode(true);

        nPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                // newValue is written straight into cursorDate without a reload.
                cursorDate.set(numberPicker == numberPickerH ?
                        Calendar.HOUR_OF_DAY : Calendar.MINUTE, newValue);
            }
        });
    }

    @Click(R.id.stepText)
    void onClick() {
        clickStep(1);
    }

    @Click(R.id.stepText1)
    void onClick1() {
        clickStep(2);
    }

    private void clickStep(int i) {
        // Zooms out by i levels, and does nothing at the widest level, 3. stepText1 is visible
        // only at level 0, so its jump of 2 goes straight from days to the ten-year view.
        if (step == 3) return;
        step = step + i;
        tryLoad();
    }

    public void tryLoad() {
        // load returns whether a load is now running; the grid is rebuilt either way, using
        // whatever map the loader holds for this level.
        boolean willLoad = loader.load(step);
        progressBar.setVisibility(willLoad ? View.VISIBLE : View.GONE);
        update();
    }

    @Click(R.id.leftButton)
    void onClickLeftButton() {
        onClickButton(-1);
    }

    @Click(R.id.rightButton)
    void onClickRight() {
        onClickButton(1);
    }

    @ItemClick(R.id.gridView)
    void itemClick(int pos) {
        CellCalendarData cellCalendarData = (CellCalendarData) adapter.getItem(pos);
        // Moves the field to the value the cell carries (add keeps the day within a shorter
        // month), then zooms in one level. Step 0 stays on the month.
        cursorDate.add(cellCalendarData.whatChange, cellCalendarData.valueSet - cursorDate.get(cellCalendarData.whatChange));
        if (step > 0) step--;
        tryLoad();
    }

    private void onClickButton(int i) {
        // Indexed by step: at level 0 a press moves one month, at level 1 one year, at level 2 ten
        // years and at level 3 a hundred years, in the direction of i.
        int[] whatChange = {Calendar.MONTH, Calendar.YEAR, Calendar.YEAR, Calendar.YEAR};
        int[] howChange = {1, 1, 10, 100};
        cursorDate.add(whatChange[step], i * howChange[step]);
        tryLoad();
    }

    private Bitmap flip(ImageButton imageButton) {
        // The cast requires the button to hold a BitmapDrawable; preScale(-1, 1) mirrors the copy
        // horizontally, with filtering on.
        Bitmap bitmapOrg = ((BitmapDrawable) imageButton.getDrawable()).getBitmap();
        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
    }

    private void update() {
        // createBoard is queued on the grid's message queue rather than run at once, and it reads
        // the grid's width and height to size the cells.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                createBoard();
            }
        });

    }

    private void createBoard() {

        stepText1.setText(Integer.toString(cursorDate.get(Calendar.YEAR)));
        stepText1.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
        stepText.setText(getTopString());
        // {columns, rows} for each step
        List<List<Integer>> gridSizes = new ArrayList<List<Integer>>() {
            {
                add(Arrays.asList(7, 7));
                add(Arrays.asList(3, 4));
                add(Arrays.asList(3, 4));
                add(Arrays.asList(3, 4));
            }
        };

        flStart = false;
        // Level 0 has 7 columns by 7 rows: one weekday header row and six week rows. That fits a
        // 31-day month that starts in the last column (1 + 28 + 2 days). Levels 1–3 show 12 cells
        // in 3 columns by 4 rows.
        int rows = gridSizes.get(step).get(1);
        int columns = gridSizes.get(step).get(0);

        // Static sizes read by every cell's getView; integer division, so a 700-pixel grid over 7
        // rows gives 100-pixel cells and any remainder is dropped.
        CellCalendarData.h = (gridView.getHeight()) / rows;
        CellCalendarData.w = (gridView.getWidth()) / columns;

        // Create List of items
        allCell = new ArrayList<Item>();

        // cellValue is the running value handed to each cell in turn: day number, month index, year,
        // or decade start.
        cellValue = step == 0 ? 1 : 0; //day numbering starts at 1

        gridView.setNumColumns(columns);
        // Call getMap
        mapUnit = loader.getMapUnit(step);

        // Cells are filled row by row, left to right, and createInfoCell advances cellValue
        // itself, so the order of the loop fixes each cell's value.
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                CellCalendarData cellCalendarData = new CellCalendarData();
                createInfoCell(cellCalendarData, j, i);
                allCell.add(cellCalendarData);
            }
        }

        LayoutInflater lif = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new AdapterCore(lif, allCell, 1);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        gridView.invalidateViews();

        setProgressBarIndeterminateVisibility(true);
    }

    private void createInfoCell(CellCalendarData cell, int j, int i) {
        if (step == 0) {
            // Row 0 holds the weekday labels, which are not tappable and show the lower marker.
            if (i == 0) {
                cell.text = shortDay[j];
                cell.board = false;
                cell.activeText = true;
                cell.active = false;
                cell.showDownBoard = true;
            } else {
                // Numbering starts in the column equal to getDay for the month's first day. Cells
                // before it, and cells after the month's last day, keep null text and stay
                // inactive.
                if (!flStart && getDay() == j) flStart = true;
                if (flStart) {
                    int maxIntDayOfMonth = cursorDate.getActualMaximum(Calendar.DAY_OF_MONTH);
                    if (maxIntDayOfMonth >= cellValue) {
                        cell.text = Integer.toString(cellValue);
                        cell.board = cursorDate.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                                && cursorDate.get(Calendar.MONTH) == date.get(Calendar.MONTH)
                                && cellValue == date.get(Calendar.DATE);
                        cell.cursor = cursorDate.get(Calendar.DATE) == cellValue;
                        // mapUnit is indexed from 0, so day n reads index n - 1.
                        cell.active = cell.activeText = archiveThisTime(cellValue - 1);
                        cell.whatChange = Calendar.DATE;
                        cell.valueSet = cellValue++;
                    }
                }
            }
        }
        if (step == 1) {
            // cellValue runs 0 to 11, the Calendar.MONTH index, which names each month and indexes
            // mapUnit directly.
            cell.text = longNameMonth[cellValue];
            cell.board = cursorDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) && cellValue == date.get(Calendar.MONTH);
            cell.cursor = cellValue == cursorDate.get(Calendar.MONTH);
            cell.active = cell.activeText = archiveThisTime(cellValue);
            cell.whatChange = Calendar.MONTH;
            cell.valueSet = cellValue++;
        }
        if (step == 2) {
            if (!flStart) {
                flStart = true;
                // Twelve consecutive years from the loader's ten-year start; the mapUnit index is
                // each year's offset from that start.
                cellValue = loader.leftStopYearTen();
            }
            cell.text = Integer.toString(cellValue);
            cell.board = cellValue == date.get(Calendar.YEAR);
            cell.cursor = cursorDate.get(Calendar.YEAR) == cellValue;
            cell.active = cell.activeText = archiveThisTime(cellValue - loader.leftStopYearTen());
            cell.whatChange = Calendar.YEAR;
            cell.valueSet = cellValue++;
        }
        if (step == 3) {
            if (!flStart) {
                flStart = true;
                // Twelve decades starting at the loader's hundred-year start, each labelled from
                // its first year to its first year plus 9.
                cellValue = loader.leftStopYearHundred();
            }
            cell.text = Integer.toString(cellValue) + "-\r" + Integer.toString(cellValue + 9);
            cell.board = cellValue <= date.get(Calendar.YEAR) && date.get(Calendar.YEAR) <= cellValue + 9;
            cell.cursor = cellValue <= cursorDate.get(Calendar.YEAR) && cursorDate.get(Calendar.YEAR) <= cellValue + 9;
            // The index is the decade count from the start; for example, cellValue =
            // leftStopYearHundred + 30 gives index 3.
            cell.active = cell.activeText = archiveThisTime((cellValue - loader.leftStopYearHundred()) / 10);
            cell.whatChange = Calendar.YEAR;
            // Tapping a decade sets the year to its middle, start + 5, and itemClick then drops to
            // the ten-year view.
            cell.valueSet = (cellValue + 5);
            cellValue += 10;
        }
    }

    // Day of week of the first day of the cursor month (0 - Sunday), via the Julian day number
    private int getDay() {
        int d = 1;
        int m = cursorDate.get(Calendar.MONTH) + 1;
        int y = cursorDate.get(Calendar.YEAR);
        // January and February get mm = 1 and count as months 13 and 14 of the year before: for m
        // = 1, yy = y + 4799 and the month term is (153 * 10 + 2) / 5 = 306.
        int mm = (14 - m) / 12;
        int yy = y + 4800 - mm;
        int jd = d + (153 * (m + 12 * mm - 3) + 2) / 5 + 365 * yy + yy / 4 - yy / 100 + yy / 400 - 32045;
        // jd % 7 is 0 for Monday up to 6 for Sunday, so adding 1 gives Monday 1 through Sunday 7,
        // and 7 is then folded to 0.
        int day = jd % 7 + 1;
        if (day == 7) day = 0;
        return day;
    }

    private boolean archiveThisTime(int i) {
        // Returns false while the loader has no map; otherwise the index must lie inside the map.
        if (mapUnit != null) return mapUnit[i] == 1;
        else return false;
    }

    private String getTopString() {
        // Label for stepText by level: month name, year, or the loader's ten-year or hundred-year
        // span.
        String[] titles = {longNameMonth[cursorDate.get(Calendar.MONTH)],
                Integer.toString(cursorDate.get(Calendar.YEAR)),
                Integer.toString(loader.leftStopYearTen()) + "-" + Integer.toString(loader.rightStopYearTen()),
                Integer.toString(loader.leftStopYearHundred()) + "-" + Integer.toString(loader.rightStopYearHundred())};
        return titles[step] == null
                ? Integer.toString(loader.leftStopYearHundred()) + "-" + Integer.toString(loader.rightStopYearHundred())
                : titles[step];
    }
}
