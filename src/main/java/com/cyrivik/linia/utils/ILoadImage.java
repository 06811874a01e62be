/*
 * Interface pairing a no-argument end callback with a boolean stop-flag setter.
 */
package com.cyrivik.linia.utils;

public interface ILoadImage {
    void loadImageEnd();
    // останавливает загрузку
    void setFlStop(boolean flStop);
}
