/*
 * Carries one camera's load result, the decoded image or an out-of-memory flag, to endLoad.
 */
package com.cyrivik.linia.httpPackage.loader;

import android.graphics.Bitmap;

import com.cyrivik.linia.multiView.CameraModel;

public class DataClass {
    public Bitmap bitmap;
    public CameraModel modelCamera;
    public boolean errorMemory = false; //Закончилась память
}
