/*
 * Gson model of a camera preset: preview uri, activation uri and name.
 */
package com.cyrivik.linia.modelAndParser;

import com.google.gson.annotations.SerializedName;

public class Preset {
    @SerializedName("preview-uri")
    public String previewUri;
    @SerializedName("activate-uri")
    public String activateUri;
    public String name;
}
