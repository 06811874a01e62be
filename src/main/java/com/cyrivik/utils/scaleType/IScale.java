package com.cyrivik.utils.scaleType;

import com.cyrivik.utils.WH;

/**
 * Описание типа растяжки видео
 * */
public interface IScale {
    /**
     * Returns the size at which a view of size viewWH is drawn within screenWH.
     */
    WH scale(WH screenWH, WH viewWH);
}
