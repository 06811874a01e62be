/*
 * Public holder for a span's start and end x plus a third float field.
 */
package com.cyrivik.linia.archive.timeLine;

public class LineRender {
    public float startX;
    public float endX;
    public float s;
}
