/*
 * A layout group that pairs a label with an editable field. Whenever the field's text changes, the
 * new text goes to the handler given to init, and the current input can be read or replaced.
 */
package com.cyrivik.linia.appLock;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.set_server)
public class EditTextWitchLabel extends RelativeLayout {
    private IListenerTextChange handler;


    public void init(IListenerTextChange handler) {
        this.handler = handler;
    }

    public void setPasswordView() {
    }

    @ViewById
    EditText editText;

    @ViewById
    TextView textView;

    public EditTextWitchLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setText(String text) {
        textView.setText(text);
    }

    public String getInputText() {
        // An empty field gives an empty string here, never null.
        return editText.getText().toString();
    }

    public void setEditText(String text) {
        editText.setText(text);
    }

    @AfterTextChange(R.id.editText)
    void editTextAfterTextChanged(TextView textView) {
        // handler is used without a null check, so init must run before any text change, including
        // one caused by setEditText.
        handler.changeText(getInputText());
    }

}
