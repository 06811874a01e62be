/*
 * One slot of the calendar grid. Its public fields are filled by CalendarActivity.createInfoCell,
 * and getView draws them into the calendar_cell layout.
 */
package com.cyrivik.linia.archive.calendar;

import android.graphics.Color;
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
    public int whatChange;
    public int valueSet;
    public boolean board;
    public boolean active;
    public boolean activeText;
    public boolean cursor;
    /**
     * Pixel height and width shared by all cells, set in createBoard before the adapter is built.
     */
    public static int h;
    public static int w;
    public boolean showDownBoard = false;

    @Override
    public View getView(View view, ViewGroup parentGroup, LayoutInflater lif) {
        // A recycled view is reused, and a new one is inflated only when none is passed in.
        View rootView = view;
        if (view == null) {
            rootView = lif.inflate(R.layout.calendar_cell, parentGroup, false);
        }

        TextView textView = (TextView) rootView.findViewById(R.id.textView);
        textView.setText(text);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.height = h;
        layoutParams.width = w;

        // Active cells get white text, all others grey.
        if (activeText) textView.setTextColor(Color.WHITE);
        else textView.setTextColor(0xFF999999);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.imageView);
        imageView.setVisibility(showDownBoard ? View.VISIBLE : View.GONE);

        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);
        // Today's cell gets a border, the active border when it is also the cursor; the cursor
        // alone gets the onTop colour.
        if (board) {
            relativeLayout.setBackgroundResource(cursor ? R.drawable.border_active : R.drawable.border_w);
        } else if (cursor) {
            relativeLayout.setBackgroundResource(R.color.onTop);
        } else {
            relativeLayout.setBackgroundResource(R.color.backGround);
        }
        return rootView;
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
