/*
 * Writes a bitmap as a JPEG into an img folder under the app's external pictures directory on a
 * background thread, then reports the outcome with a toast on the UI thread. The file name joins
 * the single-camera model's name with a timestamp down to milliseconds.
 */
package com.cyrivik.linia.one;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel_;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class SaveImage {
    @RootContext
    Context cont;

    @Background
    public void saveImage(Bitmap bitmap) {
        String errorMessage = null;
        if (bitmap == null) {
            // A null bitmap is reported as an error with no message, so the generic save-error
            // text is shown.
            onPostExecute(true, null);
        } else {
            try {
                CameraModel cameraModel = (CameraModel) GlobalModel_.getInstance_(cont).modelOneCamera.clone();
                // The milliseconds in the pattern keep two captures taken in the same second from
                // sharing a name, and Locale.ENGLISH keeps the digits in ASCII whatever the device
                // locale.
                SimpleDateFormat sdf = new SimpleDateFormat("_yyyy-MM-dd_HH-mm-ss_SSS", Locale.ENGLISH);
                // getExternalFilesDir returns null when external storage is unavailable; the
                // resulting NullPointerException is caught below like any other failure.
                File sd = new File(cont.getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/img");
                // The result of mkdirs is not checked; if the folder is missing, opening the
                // stream throws and the catch reports it.
                sd.mkdirs();
                File f = new File(sd, cameraModel.name + sdf.format(new Date(System.currentTimeMillis())) + ".jpg");
                try (FileOutputStream out = new FileOutputStream(f)) {
                    // Quality 100 is the highest JPEG setting, and try-with-resources closes the
                    // stream even if compression throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } catch (Exception e) {
                // An exception without a localized message leaves errorMessage null, which selects
                // the short generic toast.
                if (e.getLocalizedMessage() != null)
                    errorMessage = e.getLocalizedMessage();
                onPostExecute(true, errorMessage);
                e.printStackTrace();
                return;
            }
            // Reached only when the whole write finished without an exception.
            onPostExecute(false, errorMessage);
        }
    }

    @UiThread
    void onPostExecute(Boolean error, String errorMessage) {
        if (error) {
            if (errorMessage != null)
                Toast.makeText(cont, errorMessage, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(cont, R.string.errorImageSave, Toast.LENGTH_SHORT).show();

        } else
            Toast.makeText(cont, R.string.imageSave, Toast.LENGTH_SHORT).show();
    }
}
