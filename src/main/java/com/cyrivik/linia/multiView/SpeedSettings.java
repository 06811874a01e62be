package com.cyrivik.linia.multiView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cyrivik.linia.R;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

/**
 * Speed picker over R.array.speedX. The stored step is the checked index, so it must stay within
 * the array.
 */
@EFragment
public class SpeedSettings extends DialogFragment{
    @Bean
    GlobalModel gm;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.SelectSpeed)
                .setSingleChoiceItems(R.array.speedX,gm.modelArchive.getStep(),new DialogInterface.OnClickListener() {
                    // The item index is stored as the step as is, and the dialog closes on the
                    // first pick.
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        gm.modelArchive.setStep(which);
                        dialog.dismiss();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
