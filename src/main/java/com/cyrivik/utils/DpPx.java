/*
 * Converts between dp and px using one shared, static density factor.
 */
package com.cyrivik.utils;

import android.graphics.Rect;

public class DpPx {
    /**
     * Defaults to 1, so conversions do nothing until a caller sets the real screen density.
     */
    public static float DENSITY = 1f;

    public static float dpToPx(float dp) {
        return dp * DENSITY;
    }

    public static float pxToDp(float px) {
        // Rounds to a whole number; with DENSITY 2, 15 px gives 7.5, which rounds to 8.
        return Math.round(px / (DENSITY));
    }

    /**
     * Edits the Rect in place, rounding each edge to whole pixels.
     */
    public static void dpToPx(Rect rect) {
        rect.set(
                Math.round(rect.left * DENSITY),
                Math.round(rect.top * DENSITY),
                Math.round(rect.right * DENSITY),
                Math.round(rect.bottom * DENSITY));
    }

    public static void pxToDp(Rect rect) {
        rect.set(
                Math.round(rect.left / DENSITY),
                Math.round(rect.top / DENSITY),
                Math.round(rect.right / DENSITY),
                Math.round(rect.bottom / DENSITY));
    }
}
