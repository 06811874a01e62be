/*
 * List entry that carries a Server: setServer also takes the entry's name from server.name, and
 * the entry reports itself always enabled, type 0, with the server settings slot layout.
 */
package com.cyrivik.linia.serverSettings;

import com.cyrivik.linia.R;
import com.cyrivik.linia.settingsServerPackage.Server;

public class ItemServer extends Header {
    private Server server;

    public Server getServer() {
        return server;
    }

    public void setServer(Server server) {
        this.server = server;
        setName(server.name);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getResource() {
        return R.layout.server_slot_for_server_settings;
    }
}
