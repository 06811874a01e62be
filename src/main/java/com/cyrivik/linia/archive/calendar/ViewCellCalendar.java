/*
 * One calendar cell. setData copies a CellCalendarData into the child views: the text, a size
 * shared by all cells, the text color, the marker image's visibility and the background. The child
 * views are filled in by ViewCellCalendar_ after inflation, so setData must run only once that has
 * happened.
 */
package com.cyrivik.linia.archive.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.calendar_cell)
public class ViewCellCalendar extends RelativeLayout {
    @ViewById
    TextView textView;
    @ViewById
    ImageView imageView;
    @ViewById
    RelativeLayout relativeLayout;

    public ViewCellCalendar(Context context) {
        super(context);
    }

    public void setData(CellCalendarData cell) {
        textView.setText(cell.text);

        // Width and height come from static CellCalendarData fields, so every cell is given the
        // same size, and the existing params object is changed in place.
        ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
        layoutParams.height = CellCalendarData.h;
        layoutParams.width = CellCalendarData.w;

        textView.setTextColor(cell.activeText ? Color.WHITE : 0xFF999999);
        imageView.setVisibility(cell.showDownBoard ? View.VISIBLE : View.GONE);

        // Bordered cells use drawable resources and others use a plain color; in both cases the
        // cursor flag picks the highlighted variant.
        if (cell.board)
            relativeLayout.setBackgroundResource(cell.cursor ? R.drawable.border_active : R.drawable.border_w);
        else
            relativeLayout.setBackgroundColor(cell.cursor ? 0xFF333333 : Color.BLACK);
    }
}
