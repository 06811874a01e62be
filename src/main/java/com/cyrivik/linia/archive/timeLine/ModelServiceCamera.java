/*
 * Adapts a CameraModel to IServiceTimeLine for the camera's video row. Server, channel, key and
 * name come from the model. The color is fixed, and "video3" is sent by TimeLineLoad as the
 * request's stream parameter.
 */
package com.cyrivik.linia.archive.timeLine;

import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.settingsServerPackage.Server;

public class ModelServiceCamera implements IServiceTimeLine {
    private CameraModel model;

    public ModelServiceCamera(CameraModel model) {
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
    public String getKEY() {
        return model.getKEY();
    }

    @Override
    public String getName() {
        return model.name;
    }

    @Override
    public int getColor() {
        return 0x887DF7FF;
    }

    @Override
    public String getStream() {
        return "video3";
    }
}
