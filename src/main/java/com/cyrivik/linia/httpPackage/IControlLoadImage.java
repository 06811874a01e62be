/*
 * Receives LoadPreview's bitmap, a null camera and an out-of-memory flag when loading ends.
 */
package com.cyrivik.linia.httpPackage;

import android.graphics.Bitmap;

import com.cyrivik.linia.multiView.CameraModel;

public abstract interface IControlLoadImage
{

    public abstract void loadNextImage(Bitmap bm, CameraModel cameraModel, boolean largeMemory);

}
