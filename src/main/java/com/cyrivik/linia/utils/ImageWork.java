package com.cyrivik.linia.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class ImageWork {
    // подгоняет изображение под точку
    // w, h - размер точки
    // wMax, hMax - размер оригинального изображения
    public static WH inscribe(int w, int h, int wMax, int hMax) {
        // переменная которая вернется выше
        WH wh = new WH();
        // A zero original size would divide by zero, so return the point size.
        if (wMax == 0 || hMax == 0) {
            wh.w = w;
            wh.h = h;
            return wh;
        }
        wh.w = w;
        wh.h = (int) (((float) w / (float) wMax) * (float) hMax);
        // Too tall at full width, so fit to height instead, e.g. point 100x100, image 200x400
        // gives 50x100.
        if (wh.h > h) {
            wh.w = (int) (((float) h / (float) wh.h) * (float) w);
            wh.h = h;
        }
        return wh;
    }

    // плавное изменение прозрачности
    public static void alpha(float fromAlpha, float toAlpha, View point, long time) {
        AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
        alpha.setDuration(time);
        alpha.setFillAfter(true);
        point.startAnimation(alpha);
    }
}
