/*
 * Static helpers for fitting an image into a field, for fading a view with an alpha animation, and
 * for the absolute difference of two values.
 */
package com.cyrivik.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class ImageWork {
    // Fits an image of size wIm x hIm into the field, keeping its aspect ratio
    public static WH inscribe(float widthField, float heightField, float wIm, float hIm) {
        WH result = new WH();

        // A zero image dimension would divide by zero, so the whole field is returned instead.
        if (wIm == 0 || hIm == 0) {
            result.w = widthField;
            result.h = heightField;
            return result;
        }

        result.w = widthField;
        // First fills the width; for example, a 100x100 field with a 200x400 image gives h =
        // 100/200*400 = 200.
        result.h = widthField / wIm * hIm;

        // If too tall, shrinks to the height; 200 > 100 gives w = 100/200*100 = 50 and h = 100.
        if (result.h > heightField) {
            result.w = heightField / result.h * widthField;
            result.h = heightField;
        }

        return result;
    }

    public static void alpha(float start, float stop, View layout, long dur) {
        AlphaAnimation mAnimation = new AlphaAnimation(start, stop);
        mAnimation.setDuration(dur);
        // Keeps the end alpha after the animation stops, instead of snapping back.
        mAnimation.setFillAfter(true);
        layout.startAnimation(mAnimation);
    }

    public static float distance(float a, float b) {
        return Math.abs(a - b);
    }
}
