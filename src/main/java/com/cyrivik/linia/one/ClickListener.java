/*
 * Package-private callback with one no-argument onClick method, used inside this package.
 */
package com.cyrivik.linia.one;

interface ClickListener {
    void onClick();
}
