/*
 * One cell of the calendar grid: CalendarActivity fills its public fields, and getView turns them
 * into a calendar_cell view, reusing convertView when one is given. Cell size comes from the
 * static h and w, which every cell shares and which are set before the adapter is built.
 */
package com.cyrivik.linia.archiev.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.Item;

public class CellCalendarData implements Item {
    public String text;
    public boolean active;
    public boolean activeText;
    public boolean board;
    public boolean cursor;
    public static int h, w;
    public int whatChange;
    public int valueSet;
	/**
	 * Set for the weekday header cells, to show the image beneath their text.
	 */
	public boolean showDownBoard = false;
    
    public CellCalendarData(){
    }
    
    @Override
    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.calendar_cell, parent, false);
        }
        final View rowView = convertView;
        
        TextView textView = (TextView) rowView.findViewById(R.id.textView);
        textView.setText(text);
        
        ViewGroup.LayoutParams params = rowView.getLayoutParams();
        params.height = h;
        params.width = w;
        
        // Text is opaque white when activeText is set and grey otherwise.
        textView.setTextColor(activeText ? 0xffffffff : 0xff999999);
        
        ImageView imageView = (ImageView)rowView.findViewById(R.id.imageView);
        imageView.setVisibility(showDownBoard ? View.VISIBLE : View.GONE);
        
        RelativeLayout relative = (RelativeLayout)rowView.findViewById(R.id.relativeLayout);
    	// board marks today and gets a border drawable, the active one when the cell is also the
    	// cursor; other cells get a plain background, dark grey for the cursor and black
    	// otherwise.
    	if (board) {
    		
    		int b = cursor ? R.drawable.border_active : R.drawable.border_w;
    		relative.setBackgroundResource(b);
    	} else {
    		int b = cursor ? 0xff333333 : 0xff000000;
    		relative.setBackgroundColor(b);
    	}
        
        return rowView;
    }

    @Override
    public boolean isEnabled() {
        return active;
    }
    
    public boolean isActive() {
        return active;
    }
    
    @Override
    public int getType() {
        return 0;
    }
}
