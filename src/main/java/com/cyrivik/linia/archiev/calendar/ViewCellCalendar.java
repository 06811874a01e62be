/*
 * A calendar cell view built from the calendar_cell layout. setData copies one CellCalendarData
 * into the cell's text, text colour, size, lower image and background. It needs the three child
 * views bound first.
 */
package com.cyrivik.linia.archiev.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.calendar_cell)
public class ViewCellCalendar
    extends RelativeLayout
{

    @ViewById
    ImageView imageView;
    @ViewById
    RelativeLayout relativeLayout;
    @ViewById
    TextView textView;

    public ViewCellCalendar(Context context) {
        super(context);
    }

    public void setData(CellCalendarData data) {
        textView.setText(data.text);
        ViewGroup.LayoutParams param = relativeLayout.getLayoutParams();
        // Height reads CellCalendarData.h and width reads CellCalendarData.w. Both are static, so
        // every cell gets the same size.
        param.height = CellCalendarData.h;
        param.width = CellCalendarData.w;
        // Active text is white and other text grey; the FF top byte makes each colour fully
        // opaque.
        textView.setTextColor((data.activeText ? 0xFFFFFFFF : 0xFF999999));
        // GONE rather than INVISIBLE, so a hidden image takes no space.
        imageView.setVisibility((data.showDownBoard ? View.VISIBLE : View.GONE));
        // Bordered cells get a drawable picked by cursor; others get a flat colour, dark grey for
        // the cursor cell and black otherwise.
        if (data.board) {
            relativeLayout.setBackgroundResource((data.cursor ? R.drawable.border_active : R.drawable.border_w));
        } else {
            relativeLayout.setBackgroundColor((data.cursor ? 0xFF333333 : 0xFF000000));
        }
    }

}
