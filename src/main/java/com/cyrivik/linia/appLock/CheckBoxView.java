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

    public void init(IListenerClickCheckBox event) {
        this.handler = event;
    }

    public void setText(String text){
        textView.setText(text);
    }

    public Boolean getFl() {
        return checkBox.isChecked();
    }

    public void setFl(Boolean fl) {
        checkBox.setChecked(fl);
    }

    public CheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Click(R.id.main)
    void clicked() {
        setFl(!getFl());
        if (handler != null) {
            handler.clickCheckBox(this, getFl());
        }
    }

}
