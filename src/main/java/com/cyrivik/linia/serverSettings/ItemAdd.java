package com.cyrivik.linia.serverSettings;

import com.cyrivik.linia.R;
import com.cyrivik.linia.leftMenu.ItemDataWrapper;
import com.cyrivik.linia.settingsServerPackage.Server;

/**
 * Server-settings entry that is always enabled, has type 0 and uses the server slot layout.
 */
public class ItemAdd extends Header implements ItemDataWrapper{
    private Server server;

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
