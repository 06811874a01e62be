/*
 * Mutable width and height pair with public fields.
 */
package com.cyrivik.utils;

public class WH {
    public float w = 0;
    public float h = 0;

    public WH(float w, float h) {
        this.w = w;
        this.h = h;
    }

    public WH() {
    }

    /**
     * Sets both values and returns this, so calls can be chained.
     */
    public WH init(float width, float height){
        w = width;
        h = height;
        return this;
    }
}
