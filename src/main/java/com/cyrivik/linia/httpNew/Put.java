/*
 * Sends an XML body to a server path with HTTP PUT and basic auth, on background threads.
 * sendQueue runs requests one at a time through a single serial queue. sendParallel runs them
 * concurrently, and cleanQueue can cancel them. Failures are only printed, so callers never learn
 * the outcome.
 */
package com.cyrivik.linia.httpNew;

import com.cyrivik.linia.settingsServerPackage.Server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.api.BackgroundExecutor;

@EBean
public class Put {
    public void cleanQueue() {
        // Passing false cancels sendParallel tasks without interrupting any already running.
        // sendQueue tasks have a different id and are not affected.
        BackgroundExecutor.cancelAll("cancellable_task", false);
    }

    @Background(serial = "queue")
    public void sendQueue(Server server, String url, String xml) {
        sendNow(server, url, xml);
    }

    @Background(id = "cancellable_task")
    public void sendParallel(Server server, String url, String xml) {
        sendNow(server, url, xml);
    }

    private void sendNow(Server server, String rootUrl, String xml) {
        try {
            URL url = new URL("http://" + server.getUrlPort() + rootUrl);
            HttpURLConnection httpCon = (HttpURLConnection) url
                    .openConnection();
            String encoded = Base64.encodeBytes((server.login + ":" + server.password).getBytes());
            httpCon.setRequestProperty("Authorization", "Basic " + encoded);
            httpCon.setRequestProperty("Content-Type", "application/xml");
            httpCon.setRequestMethod("PUT");
            httpCon.setDoInput(true);
            httpCon.setDoOutput(true);
            // Writing the body through getOutputStream opens the connection, so the later
            // connect() call has no further effect.
            OutputStream os = httpCon.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(xml);
            writer.flush();
            writer.close();
            os.close();
            httpCon.connect();

            // read the response to the end
            InputStream is = httpCon.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while (br.readLine() != null) {
            }
            br.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
