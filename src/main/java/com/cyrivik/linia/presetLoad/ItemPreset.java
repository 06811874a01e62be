/*
 * Adapts a preset and its already-loaded preview bitmap to the slider item contract. The name
 * comes from the preset, and selecting passes the preset's activation URI to the callback given at
 * construction.
 */
package com.cyrivik.linia.presetLoad;

import android.graphics.Bitmap;

import com.cyrivik.linia.modelAndParser.Preset;
import com.cyrivik.slider.ItemSlider;

public class ItemPreset implements ItemSlider {
    private Preset preset;
    private Bitmap image;
    private IActivate activate;

    public ItemPreset(Preset preset, Bitmap image, IActivate activate) {
        this.preset = preset;
        this.image = image;
        this.activate = activate;
    }

    @Override
    public String getName() {
        return preset.name;
    }

    @Override
    public Bitmap getImage() {
        return image;
    }

    @Override
    public void select() {
        activate.active(preset.activateUri);
    }
}
