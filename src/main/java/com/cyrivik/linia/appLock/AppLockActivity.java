/*
 * Screen for switching a stored lock value on or off. A check-box row shows or hides a password
 * field and a save button, and saving stores, through gm, an MD5 hash of the entered text with a
 * prefix added. Both child views report back through the two listener interfaces that this
 * activity implements.
 */
package com.cyrivik.linia.appLock;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.ActivityCore;
import com.cyrivik.utils.MD5;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.app_lock)
public class AppLockActivity extends ActivityCore implements IListenerClickCheckBox, IListenerTextChange {

    @Extra
    Boolean fl = false;
    @ViewById
    CheckBoxView checkBoxView;
    @ViewById
    EditTextWitchLabel editTextWitchLabel;
    @ViewById
    Button button;

    @StringRes
    String password;
    @StringRes
    String passwordApp;
    @Extra
    String pass = "";

    @Override
    @AfterViews
    protected void afterViewInit() {
        super.afterViewInit();
        // The handlers are set before setEditText below because the text field calls its handler
        // without a null check whenever its text changes, and setEditText changes it.
        checkBoxView.init(this);
        editTextWitchLabel.init(this);
        checkBoxView.setText(passwordApp);
        editTextWitchLabel.setText(password);
        editTextWitchLabel.setEditText(pass);
        // A non-empty stored lock value means the lock is currently on.
        fl = !gm.getLock().equals("");
        // setChecked on the row does not notify this activity, so the field and button visibility
        // for the stored state are applied by calling the handler directly.
        clickCheckBox(null, fl);
        checkBoxView.setChecked(fl);

    }

    @Override
    public void clickCheckBox(View view, boolean isChecked) {
        fl = isChecked;
        editTextWitchLabel.setVisibility(fl ? View.VISIBLE : View.GONE);
        button.setVisibility(!fl ? View.GONE : View.VISIBLE);
        // Unchecking clears the stored lock at once, while checking stores nothing until the save
        // button is pressed.
        if (!fl)
            gm.setLock("");
    }

    @Click(R.id.button)
    void savePasswordClicked() {

        String pas = editTextWitchLabel.getInputText();

        if (pas.equals("")) {
            return;
        }

        // A fixed prefix is added before hashing. An empty hash result is treated as a failure and
        // leaves the stored lock unchanged.
        pas = "line7"+pas;
        pas = MD5.md5(pas);
        if (pas.equals("")) {
            Toast.makeText(this, R.string.passwordError, Toast.LENGTH_SHORT).show();
            return;
        }
        gm.setLock(pas);
        Toast.makeText(this, R.string.passwordOk, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void changeText(String text) {
        pass = text;
    }

}
