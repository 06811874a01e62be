package com.cyrivik.linia.settingsAppPackage;

import java.io.Serializable;

/**
 * The client settings, kept by GlobalModel in the private file "GeneralSetting". SettingsNew
 * reaches the fields by name, so each is public and named as its R.string and R.array entries;
 * the ints are indexes into those arrays.
 */
public class ModelSettingApp implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean aspectRatio = false;
    public boolean showNameCamera = true;
    public boolean fullScreen = false;
    public boolean pointBlink = true;
    public boolean lockScreen = false;
    public boolean firstWindowsDisable = false;

    public int mainViewMode = 0;
    public int fps = 1;
    public int quality = 1;
    public int speedPTZ = 0;
    public int viewCount = 1;
    public int audioBuffer = 0;
}
