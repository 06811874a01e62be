/*
 * Pairs a listener object with the name of the method EventDispatcher calls on it.
 */
package com.cyrivik.linia.core;

public class ModelEventDispatcher
{

    public Object obj;
    public String functionUse;

    public ModelEventDispatcher(Object obj, String functionUse) {
        this.obj = obj;
        this.functionUse = functionUse;
    }

}
