package com.cyrivik.slider;

import android.graphics.Bitmap;

/**
 * One slider entry. getImage may return null, and the icon is then left empty.
 */
public interface ItemSlider {
    void select();
    String getName();
    Bitmap getImage();
}
