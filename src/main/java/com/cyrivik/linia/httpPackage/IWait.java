/*
 * Callbacks for a server load's end or failure, and string lookup by id.
 */
package com.cyrivik.linia.httpPackage;

public abstract interface IWait
{

    public abstract void loadServerEnd();

    public abstract void errorServer(StatusLoad statusload);

    public abstract String getString(int id);

}
