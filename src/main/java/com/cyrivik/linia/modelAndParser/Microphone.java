/*
 * Gson model of a microphone: its camera uri, audio uri and name.
 */
package com.cyrivik.linia.modelAndParser;

import com.google.gson.annotations.SerializedName;

public class Microphone {
    @SerializedName("camera-uri")
    public String cameraUri;
    @SerializedName("audio-uri")
    public String uriAudio;
    public String name;
}
