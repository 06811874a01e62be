/*
 * Fits the video to the screen keeping its proportions: it fills the screen width first and, if
 * the height then overflows, fills the height instead.
 */
package com.cyrivik.utils.scaleType;

import com.cyrivik.utils.WH;

public class LargerSide implements IScale {

    @Override
    public WH scale(WH screenWH, WH viewWH) {
        WH wh = new WH();
        if ((viewWH.w == 0) || (viewWH.h == 0)) {
            wh.w = viewWH.w;
            wh.h = viewWH.h;
            return wh;
        }

        wh.w = screenWH.w;
        wh.h = wh.w / viewWH.w * viewWH.h;

        if (wh.h > screenWH.h) {
            wh.w = screenWH.h / wh.h * screenWH.w;
            wh.h = screenWH.h;
        }
        return wh;
    }
}
