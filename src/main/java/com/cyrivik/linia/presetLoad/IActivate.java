/*
 * Callback that is handed a URI when something should be activated.
 */
package com.cyrivik.linia.presetLoad;

public interface IActivate {
    public void active(String uri);
}
