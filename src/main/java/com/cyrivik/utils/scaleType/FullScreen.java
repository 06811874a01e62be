/*
 * Stretches the video to the whole screen size, ignoring the video's own proportions.
 */
package com.cyrivik.utils.scaleType;

import com.cyrivik.utils.WH;

public class FullScreen implements IScale {
    @Override
    public WH scale(WH screenWH, WH viewWH) {
        return new WH(screenWH.w, screenWH.h);
    }
}
