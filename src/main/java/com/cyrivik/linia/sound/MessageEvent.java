/*
 * Immutable event pairing a message code, ADD (1) or DELETE (2), with the id that changed.
 */
package com.cyrivik.linia.sound;

public class MessageEvent {
    public static final int ADD=1;
    public static final int DELETE=2;
    public final int message;
    public final long idChange;

    public MessageEvent(int message, long idChange) {
        this.message = message;
        this.idChange = idChange;
    }
}
