/*
 * Points a JSON loader at a server's host and port over plain HTTP and gives it the server's
 * basic-auth login and password.
 */
package com.cyrivik.linia.httpNew;

import com.cyrivik.linia.settingsServerPackage.Server;

public class InitLoader {
    public static void initLoader(IJsonLoader loader, Server server) {
        loader.setRootUrl("http://" + server.getUrlPort());
        loader.setHttpBasicAuth(server.login, server.password);
    }
}
