/*
 * Holds one public int array and nothing else.
 */
package com.cyrivik.linia.archive.timeLine;

public class Save {
    public int[] arg;
}
