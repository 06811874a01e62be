/*
 * A callback through which the labelled text field passes its full current text after each change.
 */
package com.cyrivik.linia.appLock;

public interface IListenerTextChange {
    void changeText(String text);
}
