/*
 * Loads the camera list for one server, attaches each camera's presets, matching microphone and
 * owning server, probes whether the server answers a msgpack info request, and stores the cameras
 * in the shared GlobalModel under the server's key. It serves as both the per-item loader and the
 * per-item finish callback for ParallelLoad. Exceptions thrown by load reach catchError through
 * ParallelLoad. oneEnd then runs for every server, failed or not, and sends a local broadcast.
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.cyrivik.linia.R;
import com.cyrivik.linia.archive.LogicSendMsgPack;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.modelAndParser.Microphone;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.springframework.web.client.HttpClientErrorException;

@EBean
public class LoadServers implements ILoaderParallel<Server>, IFinishLoadOne<Server> {

    @Bean
    GlobalModel gm;

    @Bean
    LogicSendMsgPack logicSendMsgPack;

    @RootContext
    Context context;

    /**
     * Action of the local broadcast sent after each server's result is handled; the intent carries
     * no extras.
     */
    public static final String LOAD_COMPLETE_SERVER = "endLoad";

    @Override
    public void load(Server server) throws Throwable {
        // Servers with run cleared are skipped. catchError clears it, so a server that failed once
        // is not loaded again until run is set elsewhere.
        if (!server.run) return;

        IJsonLoader loader;
        // Locking on the shared context serializes loader construction across the io threads that
        // run load concurrently.
        synchronized (context) {
            loader = new IJsonLoader_(context);
        }
        InitLoader.initLoader(loader, server);
        List<CameraModel> list = loader.getCameras();
        List<Microphone> micList = loader.getMicrophones();
        // Presets are fetched only for PTZ cameras that expose a presets uri. Every microphone is
        // checked against every camera, so with several matches the last one in micList wins.
        for (CameraModel cam : list) {
            if (cam.ptz != null && cam.ptz.presetsUri != null)
                cam.presets = (ArrayList) loader.getPreset(cam.getChanel());
            for (Microphone microphone : micList) {
                if (cam.uri.equals(microphone.cameraUri)) {
                    cam.microphone = microphone;
                }
            }
            cam.server = server;
        }
        Map request = new HashMap<>();
        request.put("method", "get_server_info");
        // Archive support is judged by whether get_server_info can be sent. Only an IOException
        // marks it unsupported. Any other exception leaves load before the cameras are stored.
        try {
            logicSendMsgPack.send(server, request);
            server.archiveSup = true;
        } catch (IOException e) {
            e.printStackTrace();
            server.archiveSup = false;
        }

        // The new list replaces any earlier entry for this key, so reloading a server overwrites
        // its cameras instead of appending.
        Map<String, List<CameraModel>> allCameras = gm.getAllCameras();
        allCameras.put(server.getKey(), list);
        gm.setAllCameras(allCameras);
    }

    @Override
    public void catchError(Server server, Throwable e) {
        server.run = false;

        // A 401 status shows the login message without a stack trace. Every other failure shows
        // the camera-list error and prints the trace.
        if (e instanceof HttpClientErrorException && ((HttpClientErrorException) e).getStatusCode().value() == 401) {
            //Необходима авторизация пользователя
            Toast.makeText(context, context.getString(R.string.errorLogin) + server.name, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getString(R.string.listCamerasError) + server.name, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    public void oneEnd(Server server) {
        Intent intent = new Intent(LOAD_COMPLETE_SERVER);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
