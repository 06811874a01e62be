/*
 * Callback interface with one method, changeSup, taking and returning nothing.
 */
package com.cyrivik.linia.multiView;

public interface IServerTest {
    public void changeSup();
}
