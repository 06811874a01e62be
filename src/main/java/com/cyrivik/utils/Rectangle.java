/*
 * Holds a mutable rectangle as public float position and size fields, all zero by default, and
 * exposes them through the IRectangle getters.
 */
package com.cyrivik.utils;

public class Rectangle implements IRectangle {
    public float x = 0;
    public float y = 0;
    public float w = 0;
    public float h = 0;

    public Rectangle() {
    }

    public Rectangle(float x, float y, float w, float h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getW() {
        return w;
    }

    @Override
    public float getH() {
        return h;
    }

    @Override
    public WH getWH() {
        // The result is a new WH built from the current width and height each time it is called.
        return new WH(w, h);
    }

    /**
     * Sets the size; the position stays.
     */
    public void setWH(WH wh) {
        w = wh.w;
        h = wh.h;
    }

    @Override
    public Rectangle clone() {
        // Returns a fresh Rectangle with the same four values; because they are floats, editing
        // the copy leaves this rectangle unchanged.
        return new Rectangle(x, y, w, h);
    }
}
