/*
 * Screen shown for a data restore with two buttons. Restore leaves the screen and then sets the
 * finished-backup flag in the backup preferences to false. Cancel first writes the default
 * settings through the injected model and then leaves. Both buttons leave through the parent's
 * back handling, but the hardware back key is sent to the home screen instead.
 */
package com.cyrivik.linia.backup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.ActivityCore;
import com.cyrivik.linia.multiView.GlobalModel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.data_restore_dialog)
public class BackupActivity extends ActivityCore {
    @ViewById
    Button button_cancel_restore, button_restore;

    @Bean
    GlobalModel gm;

    @Click(R.id.button_restore)
    void clickOkButton() {
        super.onBackPressed();
        // The flag is written only after leaving starts, and apply stores it asynchronously.
        SharedPreferences.Editor editor = getBaseContext().getSharedPreferences(CBackupAgent.BACK_UP, Context.MODE_PRIVATE).edit();
        editor.putBoolean(CBackupAgent.FINISHED_BACKUP, false);
        editor.apply();
    }

    @Click(R.id.button_cancel_restore)
    void clickCancelButton() {
        restoreDefaultSettings();
        super.onBackPressed();
    }

    private void restoreDefaultSettings() {
        gm.writeDefaultSettings();
    }

    @Override
    public void onBackPressed() {
        // Back becomes a jump to the home screen followed by finish, so pressing back neither
        // restores nor cancels. FLAG_ACTIVITY_NEW_TASK lets home start from this activity's
        // context.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        finish();
    }
}
