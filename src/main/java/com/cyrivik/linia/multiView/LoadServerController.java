package com.cyrivik.linia.multiView;

import android.util.Log;

import com.cyrivik.linia.httpNew.LoadServers;
import com.cyrivik.linia.httpNew.ParallelLoad;
import com.cyrivik.linia.personalAccount.AutoUpdatePA;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class LoadServerController {
    @Bean
    ParallelLoad<Server> parallelLoad;
    @Bean
    LoadServers loadServer;
    @Bean
    GlobalModel gm;

    /**
     * Skipped while AutoUpdatePA is loading, and also when a load is already running. If any
     * current server has no entry in the camera map, all current servers are reloaded, not just
     * the missing ones.
     */
    public void loadServer(){

        if (AutoUpdatePA.isLoad())
            return;
        ArrayList<Server> serverSend = new ArrayList<Server>();
        ArrayList<Server> serv = gm.controllerCameraData.getCurrentServer();
        for (Server server: serv) {
            if (gm.getAllCameras().get(server.getKey()) == null) {
                Log.d("mylog",server.toString());
                serverSend.add(server);
            }
        }
        if (!isLoad() && serverSend.size() > 0){
            loadServer(serv);
        }
    }
    public void loadServer(ArrayList<Server> servers){
        parallelLoad.load(loadServer, servers,loadServer);
    }
    /**
     * Wraps a single server so it goes through the list path.
     */
    public void loadServer(Server servers){
        ArrayList<Server> servers1 = new ArrayList<>();
        servers1.add(servers);
        loadServer(servers1);
    }
    public boolean isLoad() {
        return parallelLoad.isLoad();
    }
}
