/*
 * A LinearLayout row, inflated from the server-slot layout, that shows one line of text.
 */
package com.cyrivik.linia.multiView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.server_slot_for_server_settings)
public class LineNext extends LinearLayout {
    @SuppressWarnings("all")

    @ViewById(R.id.textView)
    TextView textView;

    public LineNext(Context context,AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * text is a string resource id, resolved by TextView.setText(int), not a literal string.
     */
    public void setText(int text){
        textView.setText(text);
    }
}
