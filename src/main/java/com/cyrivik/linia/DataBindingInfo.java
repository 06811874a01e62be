/*
 * An empty public class with no fields, constructors or methods of its own.
 */
package com.cyrivik.linia;

public class DataBindingInfo {

}
