package com.cyrivik.video_view_texture;

/**
 * Слушатель обновления окна
 * */
public interface LoadBlink {
    /**
     * Выполнятся при каждом моргании
     * */
    void onBlinkListener();
}
