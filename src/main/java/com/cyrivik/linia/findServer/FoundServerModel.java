/*
 * Gson target for a server's reply: its name, and a network block whose http_port is read into
 * webPort.
 */
package com.cyrivik.linia.findServer;

import com.google.gson.annotations.SerializedName;

public class FoundServerModel {
    public String name;
    public Network network;

    public class Network{
        @SerializedName("http_port")
        public int webPort = 9786;
    }
}
