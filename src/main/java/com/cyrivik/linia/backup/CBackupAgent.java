/*
 * Backup agent whose key-value callbacks for backup, restore, restore finished and quota exceeded
 * only write a debug log line and store or read no data. A full backup is handed to the default
 * BackupAgent handling. The two constants name the preferences file and the boolean key that
 * BackupActivity sets to false.
 */
package com.cyrivik.linia.backup;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FullBackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.IOException;

public class CBackupAgent
        extends BackupAgent {

    /**
     * Name of the private SharedPreferences file that holds the backup flag.
     */
    public static final String BACK_UP = "backup";
    /**
     * Boolean key in that file; BackupActivity writes false to it.
     */
    public static final String FINISHED_BACKUP = "finishing.backup";
    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        Log.d("myLog"  ,"-onBackup-");
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        Log.d("myLog"  ,"-onRestore-");
    }

    @Override
    public void onRestoreFinished() {
        Log.d("myLog"  ,"-onRestoreFinished-");
        super.onRestoreFinished();
    }

    @Override
    public void onQuotaExceeded(long backupDataBytes, long quotaBytes) {
        Log.d("myLog"  ,"-onQuotaExceeded-");
    }

    @Override
    public void onFullBackup(FullBackupDataOutput data) throws IOException {
        // Any exception from the default full backup is printed and passed on, so the backup
        // framework sees that the backup failed.
        try {
            Log.d("myLog", "-onFullBackup-");
            super.onFullBackup(data);
        }
        catch (Exception e){
            e.printStackTrace();
            throw e;
        }
    }
}
