/*
 * Adapts a CameraModel to IServiceTimeLine for the camera's microphone row, so the model's
 * microphone must be non-null. The key gets a "microphone" suffix, so its cached data stays apart
 * from the video row of the same camera. The stream is "audio".
 */
package com.cyrivik.linia.archive.timeLine;

import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.settingsServerPackage.Server;

public class ModelServiceSound implements IServiceTimeLine {
    private CameraModel model;

    public ModelServiceSound(CameraModel model) {
        this.model = model;
    }

    @Override
    public Server getServer() {
        return model.server;
    }

    @Override
    public int getChanel() {
        return model.getChanel();
    }

    @Override
    public String getName() {
        return model.microphone.name;
    }

    @Override
    public String getKEY() {
        return model.getKEY() + "microphone";
    }

    public void setModel(CameraModel model) {
        this.model = model;
    }

    @Override
    public int getColor() {
        return 0x880000FF;
    }

    @Override
    public String getStream() {
        return "audio";
    }
}
