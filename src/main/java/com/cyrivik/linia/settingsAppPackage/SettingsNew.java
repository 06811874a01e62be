/*
 * Builds a settings list from two arrays of names and saves each change into mModel. onResume
 * rebuilds the body: each checkBoxName key becomes a toggle row and each multiPick key becomes a
 * row showing its current choice. Each key is passed to Var.get to fetch its label, its option
 * array and its model value. Tapping a toggle flips the value, applies window flags for fullScreen
 * and lockScreen, and saves. Tapping a choice row opens the dialog built in onCreateDialog, where
 * OK stores the selection and both buttons discard the dialog and rebuild the list.
 */
package com.cyrivik.linia.settingsAppPackage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.ActivityCore;
import com.cyrivik.utils.dump.Var;

public class SettingsNew extends ActivityCore {


    private ModelSettingApp mModel;
    /**
     * Id of the dialog last built, or -1 after it closes; ChoiceInDialog passes it to
     * removeDialog.
     */
    int currentIdDialog = -1;
    /**
     * Each name is passed to Var.get against R.string.class and against mModel, so it must match
     * an entry in both.
     */
    private String checkBoxName[] = new String[]
            {"aspectRatio", "showNameCamera", "fullScreen", "pointBlink", "lockScreen"};

    /**
     * Order matters because a row's position here is its dialog id: for example, the third row
     * opens dialog 2 for "quality". Each name is also looked up against R.array.class.
     */
    private String multiPick[] = new String[]{"mainViewMode", "fps", "quality",
            "speedPTZ", "viewCount", "audioBuffer"};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_servers_main);
        afterViewInit();
        mModel = gm.getModelSettingApp();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout body = (LinearLayout) findViewById(R.id.body);

        // Cleared first because onResume also runs after each dialog closes; without this the rows
        // would be added a second time.
        body.removeAllViews();

        try {

            for (String aCheckBoxName : checkBoxName) {
                final View v = getLayoutInflater().inflate(R.layout.check_box, body, false);
                ((TextView) v.findViewById(R.id.textView)).setText((int) Var.get(R.string.class, aCheckBoxName));
                ((CheckBox) v.findViewById(R.id.checkBox))
                        .setChecked((boolean) Var.get(mModel, aCheckBoxName));
                v.setOnClickListener(new ClickListener(aCheckBoxName));
                body.addView(v);
            }

            int i = 0;
            for (String aMultiPick : multiPick) {
                final View v = getLayoutInflater().inflate(R.layout.select_element, body, false);
                // The model holds an index into this array, so a stored 1 displays the second
                // option's text.
                String values[] = getResources().getStringArray((int) Var.get(R.array.class, aMultiPick));

                ((TextView) v.findViewById(R.id.textView))
                        .setText((int) Var.get(R.string.class, aMultiPick));
                ((TextView) v.findViewById(R.id.textView1))
                        .setText(values[(int) Var.get(mModel, aMultiPick)]);

                // i counts rows in multiPick order and becomes the id passed to showDialog.
                v.setOnClickListener(new ClickOnMulti(i));

                body.addView(v);
                i++;
            }


        } catch (Exception e) {
            // A failure stops row building at that point, and the rows already added stay on
            // screen.
            e.printStackTrace();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder adb;
        // The themed builder constructor is used only from Honeycomb onward, and older versions
        // get the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adb = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        } else
            adb = new AlertDialog.Builder(this);

        try {
            adb.setTitle((int) Var.get(R.string.class, multiPick[id]));

            ChoiceInDialog c = new ChoiceInDialog(id);
            // The model's stored index preselects the matching option in the list.
            adb.setSingleChoiceItems((int) Var.get(R.array.class, multiPick[id]),
                    (int) Var.get(mModel, multiPick[id]), c);
            adb.setNegativeButton(R.string.cancel, c);
            adb.setPositiveButton(R.string.ok, c);
            // The dialog can't be cancelled, so only OK or Cancel close it, and both go through
            // ChoiceInDialog.
            adb.setCancelable(false);

            currentIdDialog = id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adb.create();
    }

    private class ChoiceInDialog implements DialogInterface.OnClickListener {

        int id;

        public ChoiceInDialog(int id) {
            this.id = id;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // The checked row of the list becomes the new index saved under the dialog's
                    // key.
                    int sel = ((AlertDialog) dialog).
                            getListView().getCheckedItemPosition();
                    Var.set(mModel, multiPick[id], sel);
                    gm.setModelSettingApp(mModel);
                    // falls through: the dialog is closed after saving as well
                case Dialog.BUTTON_NEGATIVE:
                    // Removing rather than dismissing drops the Activity's cached dialog, so the
                    // next showDialog calls onCreateDialog again with the now-current value
                    // preselected.
                    removeDialog(currentIdDialog);
                    currentIdDialog = -1;
                    // Rebuilds the rows so the newly chosen text appears.
                    onResume();
                    break;
                default:
                    break;
            }
        }
    }

    private class ClickOnMulti implements View.OnClickListener {

        int id;

        public ClickOnMulti(int id) {
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            showDialog(id);
        }
    }

    private class ClickListener implements View.OnClickListener {

        private String key;

        public ClickListener(String key) {
            this.key = key;
        }

        @Override
        public void onClick(View v) {
            try {
                // Flips the stored boolean, then mirrors the new value on the row's checkbox.
                Var.set(mModel, key, !(boolean) Var.get(mModel, key));
                ((CheckBox) v.findViewById(R.id.checkBox))
                        .setChecked((boolean) Var.get(mModel, key));

                if (key.equals("fullScreen")) {
                    // With fullScreen on, FLAG_FORCE_NOT_FULLSCREEN is cleared and FLAG_FULLSCREEN
                    // added; off does the reverse, so only one of the two is left set afterward.
                    getWindow().clearFlags(mModel.fullScreen ?
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN :
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(mModel.fullScreen ?
                            WindowManager.LayoutParams.FLAG_FULLSCREEN :
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

                }

                // Keeps the screen awake while the lockScreen setting is on, and clears that flag
                // when it is off.
                if (key.equals("lockScreen")) {
                    if (gm.getModelSettingApp().lockScreen) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }

                // Saved after every toggle, whatever the key.
                gm.setModelSettingApp(mModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
