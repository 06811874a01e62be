package com.cyrivik.video_view_texture;

import android.graphics.Bitmap;

/**
 * Video output that can be started, stopped, sized and sampled as a bitmap.
 */
public interface IPlayer {

    void play();

    void stop();

    /**
     * Слушатель обновления
     * метод обратного вызова
     */
    void setLoadLink(LoadBlink loadBlink);

    /**
     * Обнуляет ссылку на слушатель обновления
     */
    void reset();

    /**
     * TextureVideoView uses only the media size and keepAspectRatio; aspectX and aspectY are not
     * read there.
     */
    void setWH(int mediaWidth, int mediaHeight, boolean keepAspectRatio, int aspectX, int aspectY);

    Bitmap getFrame();
}
