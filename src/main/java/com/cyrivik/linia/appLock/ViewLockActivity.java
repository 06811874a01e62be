/*
 * Takes text from editTextWitchLabel through changeText. On the button click it compares the MD5
 * hash of that text with the lock held by the shared GlobalModel.
 */
package com.cyrivik.linia.appLock;

import android.content.Intent;
import android.widget.Button;
import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.ActivityCore;
import com.cyrivik.utils.MD5;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * The lock screen: it closes when the password hashes, as AppLockActivity stores it, to the
 * stored lock. Back sends the user home and keeps this screen over the app.
 */
@EActivity(R.layout.view_lock)
public class ViewLockActivity extends ActivityCore implements IListenerTextChange {

    @ViewById
    EditTextWitchLabel editTextWitchLabel;
    @ViewById
    Button button;

    @StringRes
    String password;

    /**
     * Empty until the first change, so unlocking before typing hashes only the prefix.
     */
    private String pass = "";

    @Override
    @AfterViews
    protected void afterViewInit() {
        super.afterViewInit();
        editTextWitchLabel.init(this);
        editTextWitchLabel.setText(password);
    }

    @Click(R.id.button)
    void unlockClicked() {
        // gm is set in ActivityCore.onCreate before views are bound; a mismatch leaves the screen
        // open and shows an error toast.
        if (MD5.md5("line7" + pass).equals(gm.getLock())) {
            finish();
        } else {
            Toast.makeText(this, R.string.passwordError, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void changeText(String text) {
        pass = text;
    }

    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }
}
