/*
 * Holds one shared string constant, ERROR_MEMORY, with the value errorMemory.
 */
package com.cyrivik.linia.multiView;

public class MemoryError {
    public static final String ERROR_MEMORY = "errorMemory";
}
