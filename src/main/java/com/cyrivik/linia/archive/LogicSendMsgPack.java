/*
 * Makes one blocking MessagePack RPC call. The payload is serialized and POSTed to the server's
 * /rpc path with Basic authentication, and the reply is read as a string-keyed map whose result
 * entry is returned. Because it blocks on the network, callers such as SendObject run it off the
 * UI thread.
 */
package com.cyrivik.linia.archive;

import com.cyrivik.linia.httpNew.Base64;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.msgpack.MessagePack;
import org.msgpack.template.Templates;
import org.msgpack.type.Value;

@EBean
public class LogicSendMsgPack {

	public Object send(Server server, Object data) throws IOException {
		MessagePack msgpack = new MessagePack();

		URL url = new URL("http://" + server.getUrlPort() + "/rpc");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();

		String auth = server.login + ":" + server.password;
		String encodedAuth = Base64.encodeBytes(auth.getBytes());
		String authHeaderValue = "Basic " + encodedAuth;
		connection.setRequestProperty("Authorization", authHeaderValue);
		connection.setRequestProperty("Content-Type", "application/x-msgpack");
		connection.setRequestMethod("POST");
		connection.setDoInput(true);
		connection.setDoOutput(true);
		OutputStream stream = connection.getOutputStream();
		// The body is written before the reply is read; a failing HTTP status makes getInputStream
		// throw IOException to the caller.
		stream.write(msgpack.write(data));
		stream.close();
		connection.connect();
		Map<String, Value> rez;
		try (InputStream in = connection.getInputStream()) {
			rez = msgpack.read(in,
					Templates.tMap(Templates.TString, Templates.TValue));
		}

		// Returns null when the reply has no result key.
		return rez.get("result");
	}
}
