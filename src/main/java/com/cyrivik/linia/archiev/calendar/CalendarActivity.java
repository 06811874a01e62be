/*
 * Activity that lets the user pick an archive date on a grid at four zoom levels held in step:
 * days of a month (0), months of a year (1), years (2) and decades (3). Every change to the zoom
 * or to the cursor date goes through tryLoad, which asks loader for data at the current step and
 * then posts createBoard to rebuild the grid. createBoard fills one CellCalendarData per cell
 * through createInfoCell, marking today, the cursor and the times loader reports as archived.
 * Tapping a cell sets the cursor and zooms in one level; the title buttons zoom out and the arrows
 * page.
 */
package com.cyrivik.linia.archiev.calendar;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

import net.simonvt.numberpicker.NumberPicker;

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
public class CalendarActivity extends ActivityCore  {
    /**
     * The current time when the activity is created; cells that match it get the board style.
     */
    private Calendar date = new GregorianCalendar();
    /**
     * Running value written into successive cells during one createBoard pass: a day number, a
     * month index, a year or a decade start, depending on step.
     */
    private int cellValue;
    /**
     * Refers to the same Calendar object as gm.cursorDate, so edits made here, including picker
     * changes, are visible through gm too.
     */
    private Calendar cursorDate;
    private AdapterCore adapter;
    /**
     * Per-step archive flags from loader; an entry of 1 marks that cell's time as present in the
     * archive.
     */
    private int[] mapUnit;
    /**
     * Within one createBoard pass this is false until the first filled cell is reached; it is
     * reset at the start of each pass.
     */
    boolean flStart;
    private List<Item> allCell;
	@Bean @NonConfigurationInstance FirstConnect firstConnect;
	@Bean @NonConfigurationInstance LoaderCalendar loader;
    @StringArrayRes String[] longNameMonth;
    @StringArrayRes String[] shortDay;
	@ViewById ProgressBar progressBar;
    @ViewById Button stepText;
    @ViewById Button stepText1;
    @ViewById GridView gridView;
    @ViewById NumberPicker numberPickerH;
    @ViewById NumberPicker numberPickerM;
    @ViewById ImageButton leftButton;
    @ViewById ImageButton rightButton;
    @OptionsMenuItem(R.id.menu_load) MenuItem loadIcon;
    
    /**
     * Static, so the zoom level survives when the activity is recreated and is shared by every
     * instance.
     */
    private static int step = 0;
    
    @AfterViews
    void afterViewInit(){
    	GlobalModel.getInstance().fullScreenTry(this);
        // Mirrors the left arrow's bitmap horizontally, so a single arrow image serves both
        // directions.
        leftButton.setImageBitmap(flip(leftButton));
        cursorDate = gm.cursorDate;
        
        stepText1.setPaintFlags(stepText1.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        stepText.setPaintFlags(stepText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        
        LinearLayout linearLayoutMain = (LinearLayout)findViewById(R.id.linearLayoutMain);
        // Lays the main content out side by side in landscape and stacked in portrait.
        linearLayoutMain.setOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        
        initNumberPicker(numberPickerH, 23, 0, cursorDate.get(Calendar.HOUR_OF_DAY));
        initNumberPicker(numberPickerM, 59, 0, cursorDate.get(Calendar.MINUTE));
        loader.init();
        tryLoad();
    }
    
    /**
     * Called by FirstConnect once the start date is settled: it syncs the pickers to cursorDate,
     * re-enables the controls, hides the progress bar and reloads.
     */
    public void updateDate(){
    	numberPickerH.setValue(cursorDate.get(Calendar.HOUR_OF_DAY));
        numberPickerM.setValue(cursorDate.get(Calendar.MINUTE));
    	setEnabled(true);
    	progressBar.setVisibility(View.GONE);
    	loader.init();
        tryLoad();
    }
    
    private void setEnabled(boolean setEnabled) {
    	numberPickerM.setEnabled(setEnabled);
        numberPickerH.setEnabled(setEnabled);
        leftButton.setEnabled(setEnabled);
        rightButton.setEnabled(setEnabled);
    }
    
    private void initNumberPicker(NumberPicker np, int max, int min, int now) {
    	np.setMaxValue(max);
        np.setMinValue(min);
        np.setValue(now);
        np.setFocusable(true);
        np.setFocusableInTouchMode(true);
        
		np.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		     public void onValueChange(NumberPicker picker, int oldVal, int newVal){
		        // Both pickers share this listener, so the picker's identity chooses the field;
		        // the new value goes straight into cursorDate without a reload.
		        cursorDate.set(picker == numberPickerH ? Calendar.HOUR_OF_DAY : Calendar.MINUTE, newVal);
		     }
		 });
	}
    
    @Click
    void stepText(){
    	clickStep(1);
    }
    
    @Click
    void stepText1(){
    	clickStep(2);
    }

    /**
     * Zooms out by value levels. stepText1 is shown only at step 0, so its jump of 2 lands on step
     * 2, and step never passes 3; at step 3 clicks are ignored.
     */
    private void clickStep(int value){
    	if(step != 3){
    		step += value;
    		tryLoad();
    	}
    }
    
    
    public void tryLoad() {
    	// loader.load reports whether a request is in flight, which decides the progress bar; the
    	// board is rebuilt at once either way.
    	progressBar.setVisibility(loader.load(step) ? View.VISIBLE : View.GONE);
    	update();
    }
    
    @Click
    void leftButton(){
        onClickButton(-1);
    }
    
    @Click
    void rightButton(){
        onClickButton(1);
    }
    
    @ItemClick(R.id.gridView)
    void itemClick(int position){
        CellCalendarData cell = (CellCalendarData) adapter.getItem(position);
        // Moves only the field this cell controls, by the difference to its value; a decade cell
        // starting at year Y has valueSet Y + 5, so the cursor jumps to the middle of that decade.
        cursorDate.add(cell.whatChange, cell.valueSet - cursorDate.get(cell.whatChange));   // add keeps the day within a shorter month
        // Zooms in one level after the selection; at the day level step stays at 0.
        if(step > 0){
        	step -= 1;
        }
        tryLoad();
    }
    
    private void onClickButton(int dir){
    	// Indexed by step: one month at the day level, one year at the month level, ten years at
    	// the year level and a hundred years at the decade level.
    	int whatChange[] = {Calendar.MONTH, Calendar.YEAR, Calendar.YEAR, Calendar.YEAR};
    	int valueChange[] = {1, 1, 10, 100};
    	
        cursorDate.add(whatChange[step], dir * valueChange[step]);
        tryLoad();
    }

    private Bitmap flip(ImageButton imgButton){
    	BitmapDrawable d = (BitmapDrawable)imgButton.getDrawable();
    	Bitmap bmp = d.getBitmap();
    	int bmpWidth = bmp.getWidth();
    	int bmpHeight = bmp.getHeight();
    	Matrix matrix = new Matrix();
    	// Mirror horizontally
    	matrix.preScale(-1, 1); 
    	// Return new bitmap, create using options
    	return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
    }
    
    private void update() {
    	 Runnable r1 = new Runnable() {
    	     public void run() {
    	    	 createBoard();
    	     }
       	  };
    	  // Posting to the grid defers createBoard to the UI thread's queue, so it runs after this
    	  // call returns rather than inside it.
    	  gridView.post(r1);
    }
    
    private void createBoard(){
        stepText1.setText(Integer.toString(cursorDate.get(Calendar.YEAR)));
        stepText1.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
        stepText.setText(getTopString());


        // Columns and rows per step: 7 by 7 at the day level (a weekday header row plus six
        // weeks), and 3 columns by 4 rows at the other three, giving 12 months, 12 years or 12
        // decades.
        List<List<Integer>> count = new ArrayList<List<Integer>>(){{
        	add(Arrays.asList(7,7));
        	add(Arrays.asList(3,4));
        	add(Arrays.asList(3,4));
        	add(Arrays.asList(3,4));
        }};
        flStart = false;
        
    	int countY = count.get(step).get(1);
    	int countX = count.get(step).get(0);
        
        // Cell sizes are static on CellCalendarData and shared by every cell; a grid 700 pixels
        // wide with 7 columns gives w = 100.
        CellCalendarData.h = gridView.getHeight() / countY;
        CellCalendarData.w = gridView.getWidth() / countX;
        allCell = new ArrayList<Item>();
        
        // Day numbers start at 1 and month indices at 0. Steps 2 and 3 replace cellValue on their
        // first cell.
        cellValue = step == 0 ? 1 : 0;
        gridView.setNumColumns(countX);
        
        // Read once per pass; if it is null, every cell stays inactive.
        mapUnit = loader.getMapUnit(step);
        
        // Cells are added row by row, so list order matches the grid's left-to-right,
        // top-to-bottom order.
        for(int y = 0; y < countY; y++){
            for(int x = 0; x < countX; x++){
                CellCalendarData cell = new CellCalendarData();
                createInfoCell(cell, x, y);
                allCell.add(cell);
            }
        }
        
        adapter = new AdapterCore(allCell, 1);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gridView.invalidateViews();
        
        setProgressBarIndeterminateVisibility(true);
    }
    
    /**
     * Fills the cell at grid position (x, y) according to step; cellValue and flStart carry state
     * from one call to the next, so cells must be visited in row order.
     */
    private void createInfoCell(CellCalendarData cell, int x, int y){
        if(step == 0){
        	//Create header Text
            if(y == 0){
                // shortDay needs at least seven entries, one for each column.
                cell.text = shortDay[x];
                cell.board = false;
                cell.activeText = true;
                cell.active = false;
                cell.showDownBoard = true;
            
        	//Create day in month        	
            }else{
                // Day 1 waits for the column that getDay gives for the month's first day; cells
                // before it, and cells after the month's last day, stay blank and inactive.
                if(!flStart && getDay() == x)
                    flStart = true;
                // Six rows of seven give 42 slots, enough for a start offset of up to 6 followed
                // by 31 days.
                if(flStart && cursorDate.getActualMaximum(Calendar.DAY_OF_MONTH) >= cellValue) {
                    
                    cell.text = Integer.toString(cellValue);
                    cell.board = cursorDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                    		cursorDate.get(Calendar.MONTH) == date.get(Calendar.MONTH) &&
                            cellValue == date.get(Calendar.DATE);    
                    cell.cursor = cursorDate.get(Calendar.DATE) == cellValue;
                    // mapUnit is indexed from 0, so day n reads entry n - 1.
                    cell.active = cell.activeText = archiveThisTime(cellValue - 1);
                    cell.whatChange = Calendar.DATE;
                    cell.valueSet = cellValue;
                    cellValue++;
                }
            }
        }
        
        //Create month in year
        if(step == 1){
            // cellValue runs 0..11, so longNameMonth needs 12 entries.
            cell.text = longNameMonth[cellValue];
            cell.board = cursorDate.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                    cellValue == date.get(Calendar.MONTH);    
            cell.cursor = cellValue == cursorDate.get(Calendar.MONTH);
            cell.active = cell.activeText = archiveThisTime(cellValue);
            cell.whatChange = Calendar.MONTH;
            cell.valueSet = cellValue;
            
            cellValue++;
        }
        
        //Create year in 10 year
        if(step == 2){
            if(!flStart){
                flStart = true;
                // The 12 year cells begin at the loader's decade start, so cellValue minus that
                // start runs from 0 to 11.
                cellValue = loader.leftStopYearTen();
            }
            cell.text = Integer.toString(cellValue);
            cell.board = cellValue == date.get(Calendar.YEAR);    
            cell.cursor = cursorDate.get(Calendar.YEAR) == cellValue;
            cell.active = cell.activeText = archiveThisTime(cellValue - loader.leftStopYearTen());
            cell.whatChange = Calendar.YEAR;
            cell.valueSet = cellValue;
            cellValue++;
        }
        
        //Create 10 year in 100 year
        if(step == 3){
            if(!flStart){
                flStart = true;
                cellValue = loader.leftStopYearHundred();
            }
            // Each cell covers ten years and is labelled from its start year to start + 9.
            cell.text = Integer.toString(cellValue) + "-\r" + Integer.toString(cellValue + 9);
            cell.board = cellValue <= date.get(Calendar.YEAR) && date.get(Calendar.YEAR) <= cellValue + 9;
            cell.cursor = cellValue <= cursorDate.get(Calendar.YEAR) && cursorDate.get(Calendar.YEAR) <= cellValue + 9;
            // Dividing the year offset by 10 turns the decade starts into indexes 0 to 11.
            cell.active = cell.activeText = archiveThisTime((cellValue - loader.leftStopYearHundred()) / 10);
            cell.whatChange = Calendar.YEAR;
            // Selecting a decade puts the cursor on its middle year.
            cell.valueSet = cellValue + 5;
            cellValue += 10;
        }
    }
    
    /**
     * Returns the grid column of the first day of cursorDate's month, with Sunday as 0. It
     * computes the Julian Day Number of day 1 (the leading 1 in jdn) with the Gregorian formula,
     * whose year starts in March. jdn % 7 is 0 for a Monday, so a month starting on Monday gives
     * column 1, and one starting on Sunday gives 6 + 1 = 7, which is mapped to 0.
     */
    private int getDay(){
        int month = cursorDate.get(Calendar.MONTH) + 1;
        int year = cursorDate.get(Calendar.YEAR);
         
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int m = month + 12*a - 3;
        int jdn = 1 + y * 365 + y/4 - y/100 + y/400 + (153*m + 2)/5 - 32045;
        
        int day = jdn % 7 + 1;
        return day == 7 ? 0 : day;
    }
    
    /**
     * Returns false when no map is loaded; otherwise mapUnit must cover index i, which goes up to
     * 30 at the day level and up to 11 at the other levels.
     */
    private boolean archiveThisTime(int i) {
    	boolean activeText = false;
        if(mapUnit != null){
            if(mapUnit[i] == 1){
            	activeText = true;
            }
        }
        return activeText;
    }
    
    /**
     * Builds the title for every level and then picks the one for step, so all four loader range
     * methods run on each call.
     */
    private String getTopString() {
    	String[] ff = {
    			//Create year + text month():
    			longNameMonth[cursorDate.get(Calendar.MONTH)],
    			
    			//Create year:
    			Integer.toString(cursorDate.get(Calendar.YEAR)),
    		
    			//Create 10 year:
    			Integer.toString(loader.leftStopYearTen()) + "-" + Integer.toString(loader.rightStopYearTen()),
    			
    			//Create 100 year:
    			Integer.toString(loader.leftStopYearHundred()) + "-" + Integer.toString(loader.rightStopYearHundred())
    	};
    	return ff[step] != null ? ff[step] :Integer.toString(loader.leftStopYearHundred()) + "-" + Integer.toString(loader.rightStopYearHundred());
    }
}
