/*
 * Row data for the settings list: label, layout, enabled flag, view type.
 */
package com.cyrivik.linia.serverSettings;

public interface IItemWrapper {
    public String getName();

    public int getResource();

    public boolean isEnabled();

    public int getType();
}
