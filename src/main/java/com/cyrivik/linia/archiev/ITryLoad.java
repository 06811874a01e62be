/*
 * Callbacks for an asynchronous request's success or failure, each receiving the caller's tag
 * object.
 */
package com.cyrivik.linia.archiev;

public interface ITryLoad {
	public void loadComplete(Object response, Object obj);
	public void errorLoad(Object obj);
}
