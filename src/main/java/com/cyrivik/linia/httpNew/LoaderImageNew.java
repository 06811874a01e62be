/*
 * Requests one camera's snapshot at a size fitted to the view and the camera's limits, with a
 * JPEG-style quality taken from app settings. The result is written back into the CameraModel: the
 * image on success, or null plus an error flag on failure. It is the per-camera loader for
 * ParallelLoad.
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;

import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.utils.ImageWork;
import com.cyrivik.utils.WH;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class LoaderImageNew implements ILoaderParallel<CameraModel> {

    @Bean
    GlobalModel gm;

    @RootContext
    Context context;

    /**
     * Index into the three quality strings in load; a value outside 0..2 throws when load indexes
     * the array.
     */
    int quality;
    boolean aspectRatio;
    private static final Object lock = new Object();

    @AfterInject
    void afterInject(){
        quality = gm.getModelSettingApp().quality;
        aspectRatio = gm.getModelSettingApp().aspectRatio;
    }

    @Override
    public void load(CameraModel c) {
        afterInject(); // the client settings may have changed since this bean was made
        int widthAspect = 1;
        int heightAspect = 1;

        String resolution = "";

        // A widthMax or heightMax of 1 or less means the camera has no known limit, so the current
        // view size is used unchanged.
        if (aspectRatio) {
            WH inscribe = ImageWork.inscribe(c.widthCurrent, c.heightCurrent, c.widthMax * c.aspectX, c.heightMax * c.aspectY);
            widthAspect = c.widthMax > 1 ? (int) inscribe.w : c.widthCurrent;
            heightAspect = c.heightMax > 1 ? (int) inscribe.h : c.heightCurrent;
        }

        if (!aspectRatio) widthAspect = c.widthCurrent;
        if (!aspectRatio) heightAspect = c.heightCurrent;
        // the requested resolution is capped, the size check below uses the uncapped size
        int width = widthAspect;
        int height = heightAspect;
        if (c.widthMax > 1) {
            // Example without aspect ratio: current 800x600 with max 640x480 exceeds the width, so
            // 640x480 is requested. Both dimensions are replaced together, even if only one was
            // too large.
            if (widthAspect > c.widthMax || heightAspect > c.heightMax) {
                width = c.widthMax;
                height = c.heightMax;
            }
        }

        resolution += "?resolution=" + String.valueOf(width) + "x" +
                String.valueOf(height);

        String[] qualities;
        qualities = new String[]{"30","50", "80"};
        String q = qualities[this.quality];

        String query = resolution + "&quality=" + q;

        // Views under 10 pixels on either side make no request and leave the camera's image
        // untouched. The query is built first but then discarded.
        if (widthAspect < 10 || heightAspect < 10) return;

        LoaderImage.ImageOrError imageOrError;
        imageOrError = LoaderImage_.getInstance_(context).loadImage(c.server, c.imageUri + query);
        switch (imageOrError.error) {
            case LoaderImage.ImageOrError.OK: {
                c.isArchive = false;
                c.setImage(imageOrError.bitmap);
                break;
            }
            case LoaderImage.ImageOrError.SPRING_ERROR: {
                c.setErrorLoad(true);
                c.setImage(null);
                break;
            }
            // Running out of memory clears the image without setting the error flag, unlike a
            // request failure.
            case LoaderImage.ImageOrError.MEMORY_ERROR: {
                c.setImage(null);
                break;
            }
        }
    }

    @Override
    public void catchError(CameraModel camera, Throwable error) {

    }
}
