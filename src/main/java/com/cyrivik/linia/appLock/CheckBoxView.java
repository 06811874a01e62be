/*
 * A custom row that holds a check box and a label. A tap on the row flips the box and reports the
 * new state to the handler that was set through init.
 */
package com.cyrivik.linia.appLock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.check_box)
public class CheckBoxView extends LinearLayout {
    @ViewById(R.id.main)
    LinearLayout linearLayout;

    @ViewById
    CheckBox checkBox;

    private IListenerClickCheckBox handler;

    @ViewById
    TextView textView;

    public void init(IListenerClickCheckBox handler) {
        this.handler = handler;
    }

    public void setText(String text){
        textView.setText(text);
    }

    public Boolean isChecked() {
        return checkBox.isChecked();
    }

    /**
     * This changes the box without calling the handler, so only taps on the row notify the owner.
     */
    public void setChecked(Boolean checked) {
        checkBox.setChecked(checked);
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Click(R.id.main)
    void clicked() {
        // isChecked is read after the flip, so the handler receives the new state. With no handler
        // set, the flip still happens.
        setChecked(!isChecked());
        if (handler != null) {
            handler.clickCheckBox(this, isChecked());
        }
    }

}
