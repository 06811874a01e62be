/*
 * Sends one MessagePack-encoded RPC request by HTTP POST to a server's /rpc path on a background
 * thread and reports the outcome to an ITryLoad. By default success goes through endLoad, marked
 * for the UI thread, carrying only the response's result entry. With flCallBackBackground set, the
 * loader instead gets the whole response map directly on the background thread. Any exception
 * while encoding, sending or decoding goes to errorLoad.
 */
package com.cyrivik.linia.archiev;

import com.cyrivik.linia.httpPackage.Http;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.msgpack.MessagePack;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

@EBean
public class SendObject {
	/**
	 * Replaced on every load call so that the UI-thread callbacks can reach the loader.
	 */
	ITryLoad loaderObj;
	public boolean flCallBackBackground = false;
	
	@Background
	public  void load(Server server, Object request, Object obj, ITryLoad loaderObj) {
		this.loaderObj = loaderObj;
		MessagePack msgpack = new MessagePack();
		HttpPost httpPost = new HttpPost(Http.getUri("/rpc", server));
		Http.setBassic(httpPost, server);
		httpPost.addHeader("Content-Type","application/x-msgpack");
		
		DefaultHttpClient httpClient = new DefaultHttpClient(Http.timeOut());
		
		try {
			ByteArrayEntity e = new ByteArrayEntity(msgpack.write(request));
			httpPost.setEntity(e);
			HttpResponse response = httpClient.execute(httpPost);
			
			Map<String, Value> objResponse = msgpack.read(response.getEntity().getContent(), 
					Templates.tMap(Templates.TString, Templates.TValue));
			Object res = objResponse.get("result");
			if (flCallBackBackground) {
				loaderObj.loadComplete(objResponse, obj);
			} else {
				endLoad(res, obj);
			}
		} catch(Exception e) { 
			errorLoad(obj); 
		}
		// Reached after both outcomes, since every exception is caught above.
		httpClient.getConnectionManager().shutdown();
	}
	
	@UiThread
	void errorLoad(Object obj) {
		loaderObj.errorLoad(obj);
	}
	
	@UiThread
	void endLoad(Object objResponse, Object obj) {
		loaderObj.loadComplete(objResponse, obj);
	}
}
