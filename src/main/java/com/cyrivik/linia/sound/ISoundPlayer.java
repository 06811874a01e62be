package com.cyrivik.linia.sound;

public interface ISoundPlayer {

    /**
     * Воспроизведение
     *
     * @param url
     */
    void playMp3(String url, String userPassword, LoadFinish callBack);

    /**
     * Остановка воспроизведения
     */
    void stop();
}
