package com.cyrivik.linia.sound;

public interface ISoundListener {

    /*
     * Исходит событие о том, что нужно изменить иконку звука
     */
    void changeIcon();
}
