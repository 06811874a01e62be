/*
 * Event for EventDispatcher: type selects the listeners, and body is optional data, null when not
 * given.
 */
package com.cyrivik.linia.core;

public class EventCore
{

    public Object body;
    public String type;

    public EventCore(String type) {
        this.type = type;
    }

    public EventCore(String type, Object body) {
        this.type = type;
        this.body = body;
    }

}
