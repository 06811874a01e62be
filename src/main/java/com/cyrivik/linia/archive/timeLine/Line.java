/*
 * Plain holder for a horizontal span's start and end x.
 */
package com.cyrivik.linia.archive.timeLine;

public class Line {
    float startX;
    float endX;
}
