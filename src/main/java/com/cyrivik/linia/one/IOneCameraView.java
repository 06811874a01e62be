/*
 * Public marker interface that declares no methods or constants at all.
 */
package com.cyrivik.linia.one;

public interface IOneCameraView {
}
