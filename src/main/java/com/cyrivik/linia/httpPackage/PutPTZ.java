/*
 * Holds a server, URI, body text, send counter and a public volatile stop flag, declared as an
 * AndroidAnnotations bean.
 */
package com.cyrivik.linia.httpPackage;

import com.cyrivik.linia.settingsServerPackage.Server;

import org.androidannotations.annotations.EBean;

@EBean
public class PutPTZ{

	private Server server;
	private volatile String uri;
	private volatile String text;
	private int countSend;

	public volatile Boolean stop = false;

	public PutPTZ() {
		super();
	}

}
