package com.cyrivik.linia.personalAccount;

/**
 * Called when an account load ends. success is true only when a server list was received and stored.
 */
public interface IHandlerEnd {
    void endLoad(boolean success);
}
