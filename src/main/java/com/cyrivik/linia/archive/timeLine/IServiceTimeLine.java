/*
 * One timeline source with color, server, key, channel, stream and name; BodyTimeLine keys bars by
 * getKEY and skips servers without archive support.
 */
package com.cyrivik.linia.archive.timeLine;

import com.cyrivik.linia.settingsServerPackage.Server;

public interface IServiceTimeLine {
    int getColor();

    Server getServer();
    String getKEY();

    int getChanel();

    String getStream();

    String getName();
}
