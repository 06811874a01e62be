package com.cyrivik.linia.httpPackage;

/**
 * Holder of two URIs; the fields are package-private, so only this package can set them.
 */
public class MicrophoneModel {
    String audioUri; // Адрес аудио потока
    String cameraUri; // Адрес камеры для проверки возможности уд. через неё
}
