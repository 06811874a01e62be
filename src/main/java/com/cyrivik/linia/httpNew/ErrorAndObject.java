/*
 * Pairs a result element with the Throwable, if any, raised while producing it.
 */
package com.cyrivik.linia.httpNew;

public class ErrorAndObject<E> {
    public Throwable error;
    public E element;

    public ErrorAndObject(Throwable error, E element) {
        this.error = error;
        this.element = element;
    }
}
