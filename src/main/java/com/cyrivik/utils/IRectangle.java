/*
 * Read-only view of a rectangle's position and size.
 */
package com.cyrivik.utils;

public interface IRectangle{
    float getX();
    float getY();
    float getW();
    float getH();
    WH getWH();
}
