package com.cyrivik.linia.serverSettings;

import com.cyrivik.linia.R;

/**
 * Section header row of the server settings list: not enabled, view type 1.
 */
public class Header implements IItemWrapper {
    private String name;

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getResource() {
        return R.layout.header;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public int getType() {
        return 1;
    }
}
