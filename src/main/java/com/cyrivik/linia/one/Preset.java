/*
 * Plain holder for a preset's name, preview URI and activation URI.
 */
package com.cyrivik.linia.one;

public class Preset {
    public String previewUri;
    public String activateUri;
    public String name;
}
