/*
 * Screen for adding or editing one account. In code it builds email and password rows, an
 * auto-update checkbox, a save or update button and a progress spinner under the body layout. The
 * account is the one at the intent's index in the global list, or a new one when that lookup
 * fails. Saving rejects an email used by another account, fills the model and starts
 * LoadPersonalAccount without a handler, so this activity's endLoad receives the result. Field
 * text and the focused field are held in static fields across recreation.
 */
package com.cyrivik.linia.personalAccount;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.appLock.CheckBoxView;
import com.cyrivik.linia.appLock.CheckBoxView_;
import com.cyrivik.linia.appLock.IListenerClickCheckBox;
import com.cyrivik.linia.core.ActivityCore;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.NonConfigurationInstance;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

@EActivity(R.layout.setting_server)
public class PersonalAccount extends ActivityCore implements IListenerClickCheckBox, IHandlerEnd {


    public static final String MODEL_PA_INDEX = "modelPersonalAccount";

    /**
     * afterViewInit overwrites this with the account's own flag, so the value passed as an extra
     * is not used for the form.
     */
    @Extra
    boolean fl = false;

    @Bean
    @NonConfigurationInstance
    LoadPersonalAccount loadPersonalAccount;

    @ViewById(R.id.body)
    LinearLayout currentLayout;

    private ArrayList<EditText> allEdit = new ArrayList<EditText>();

    /**
     * -1 when the intent carries no index; otherwise the index that afterViewInit looks up in
     * gm.getAllPA().
     */
    private int indexSetModel;
    private ProgressBar progressBar;
    private Button saveButton;
    private ListView listView;
    private ModelPersonalAccount modelPersonalAccount;
    /**
     * False until the first onResume, so focus events during view setup do not overwrite the saved
     * focus index.
     */
    private boolean localBlock = false;
    private CheckBoxView checkBoxView;

    @StringRes
    String autoUpdate;

    /**
     * Static, so the saved text lives in the class rather than in the Bundle. The two slots match
     * the two fields.
     */
    static String[] argSave = new String[2];
    /**
     * Static and starts at 0, the email field; onResume moves focus back to the field recorded
     * here.
     */
    static int indexFocusText;

    private class OnClick implements View.OnClickListener {
        private IHandlerEnd handler;

        public OnClick(IHandlerEnd handler) {
            this.handler = handler;
        }

        @Override
        public void onClick(View view) {
            // args[0] is the email and args[1] the password, in the order the fields were added.
            String[] args = new String[2];
            int i = 0;
            for (EditText editText : allEdit) {
                args[i] = editText.getText().toString();
                i++;
            }

            // The duplicate-email check skips only the account being edited, so an edit may keep
            // its own email without an error.
            for (ModelPersonalAccount mpa : gm.getAllPA()) {
                if (mpa != modelPersonalAccount && mpa.email.equals(args[0])) {
                    Toast.makeText(getApplicationContext(), R.string.accountError, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // useNow is always true here, and autoUpdate comes from the checkbox state held in fl.
            modelPersonalAccount.init(args[0], args[1], true, fl);

            showProgress(true);
            // No handler is passed, so finishLoad calls back this activity through its context.
            loadPersonalAccount.load(modelPersonalAccount);
        }
    }

    @Override
    @AfterViews
    protected void afterViewInit() {
        super.afterViewInit();

        indexSetModel = getIntent().getIntExtra(MODEL_PA_INDEX, -1);
        modelPersonalAccount = null;
        // get(-1) or an index past the end throws, and the empty catch leaves the model null so
        // that a new one is created.
        try {
            modelPersonalAccount = gm.getAllPA().get(indexSetModel);
        } catch (Exception e) {
        }
        if (modelPersonalAccount == null) {
            modelPersonalAccount = new ModelPersonalAccount();
        }
        fl = modelPersonalAccount.autoUpdate;

        int[] labels = {R.string.email, R.string.password};
        String[] texts = {modelPersonalAccount.email, modelPersonalAccount.password};

        for (int i = 0; i < labels.length; i++) {
            View view = getLayoutInflater().inflate(R.layout.set_server, currentLayout, false);
            EditText editText = (EditText) view.findViewById(R.id.editText);

            editText.setText(texts[i]);
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            allEdit.add(editText);

            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(labels[i]);

            if (i == 1) {
                // set password
                editText.setInputType(129);
            }

            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus && localBlock){
                        // Records which field took focus so onResume can restore it after
                        // recreation.
                        indexFocusText = allEdit.indexOf(view);
                    }
                }
            });
            currentLayout.addView(view);
        }

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowParams.setMargins(0, 10, 0, 0);

        checkBoxView = CheckBoxView_.build(this, null);
        checkBoxView.init(this);
        checkBoxView.setText(autoUpdate);
        checkBoxView.setChecked(fl);
        currentLayout.addView(checkBoxView, rowParams);

        saveButton = new Button(getApplicationContext());
        // The label depends only on whether an index was passed, not on whether the lookup found
        // an account.
        saveButton.setText(indexSetModel == -1 ? R.string.download : R.string.update);
        currentLayout.addView(saveButton, rowParams);

        saveButton.setOnClickListener(new OnClick(this));

        progressBar = new ProgressBar(getApplicationContext());
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(progressBarParams);
        currentLayout.addView(progressBar);
    }

    @Override
    public void clickCheckBox(View view, boolean fl) {
        // Toggles the field rather than reading the fl argument.
        this.fl = !this.fl;
        // For an existing account the flag goes to gm at once. For a new account it waits until
        // the save button fills the model.
        if (indexSetModel != -1) {
            modelPersonalAccount.autoUpdate = this.fl;
            // Passes the same list back so the changed flag on the account object goes through
            // setAllPA.
            gm.setAllPA(gm.getAllPA());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores focus before localBlock is set, so this request cannot change the index itself.
        allEdit.get(indexFocusText).requestFocus();
        localBlock = true;
        // Shows the save button again if a spinner was left visible when the activity paused.
        showProgress(false);
    }

    private void showProgress(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        saveButton.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        int i = 0;
        for (EditText editText : allEdit) {
            // Writes the field text into the static array, not into outState.
            argSave[i] = editText.getText().toString();
            i++;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        int i = 0;
        for (EditText editText : allEdit) {
            // Uses an empty string for any slot that was never saved.
            editText.setText(argSave[i] == null ? "" : argSave[i]);
            i++;
        }
    }

    @Override
    public void endLoad(boolean success) {
        // Shows the button again for both outcomes. Only success closes the screen, so after a
        // failure the form stays open for another try.
        showProgress(false);
        if (success)
            finish();
    }
}
