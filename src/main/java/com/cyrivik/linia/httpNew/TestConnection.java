/*
 * Checks whether a server responds to a test request and records the outcome in its connect field.
 * Each change to connect is announced with a local broadcast. The state goes to 1 while testing,
 * then ends at 2 for a 404 reply or 0 for success or any other RestClientException. It serves as a
 * per-server loader for ParallelLoad.
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cyrivik.linia.settingsServerPackage.Server;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;

@EBean
public class TestConnection implements ILoaderParallel<Server> {

    @RootContext
    Context context;

    public static final String TEST_CONNECTION_CHANGE = "testConnectionChange";

    @Override
    public void load(Server server) {
        try {
            // Setting 1 before the request lets listeners see the test has started, so a
            // successful test broadcasts twice.
            setConnect(server, 1);
            IJsonLoader mJsonLoader;
            synchronized (context) {
                mJsonLoader = new IJsonLoader_(context);
            }
            mJsonLoader.setRootUrl("http://" + server.getUrlPort());
            mJsonLoader.testWork();
        } catch (RestClientException error) {
            // Only an HTTP 404 sets state 2; every other RestClientException falls through to the
            // reset below.
            if (((error instanceof HttpClientErrorException &&
                    ((HttpClientErrorException) error).getStatusCode()
                            .value() == 404))) {
                setConnect(server, 2);
            }
        }
        // The state is still 1 unless a 404 set it to 2, so this maps every non-404 outcome to 0.
        if (server.getConnect() == 1) {
            setConnect(server, 0);
        }
    }

    private void setConnect(Server server, int connect) {
        server.setConnect(connect);
        Intent intent = new Intent(TEST_CONNECTION_CHANGE);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    public void catchError(Server server, Throwable error) {

    }
}
