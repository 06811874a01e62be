/*
 * Starts parallel loading of camera data for the servers chosen in ControllerCameraData. The
 * shared GlobalModel's camera map tells it which servers have no data yet.
 */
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
    LoadServers loadServers;
    @Bean
    GlobalModel gm;

    /**
     * Does nothing while AutoUpdatePA reports a load. Otherwise, if any current server has no
     * entry in the camera map and no parallel load is running, it reloads the whole current list,
     * not only the missing servers.
     */
    public void loadServer(){

        if (AutoUpdatePA.isLoad())
            return;
        ArrayList<Server> missingServers = new ArrayList<Server>();
        ArrayList<Server> currentServers = gm.controllerCameraData.getCurrentServer();
        for (Server server: currentServers) {
            if (gm.getAllCameras().get(server.getKey()) == null) {
                Log.d("mylog",server.toString());
                missingServers.add(server);
            }
        }
        if (!isLoad() && missingServers.size() > 0){
            loadServer(currentServers);
        }
    }
    public void loadServer(ArrayList<Server> servers){
        parallelLoad.load(loadServers, servers,loadServers);
    }
    /**
     * Wraps one server in a list and loads it; unlike the no-argument form, it does not check
     * isLoad first.
     */
    public void loadServer(Server server){
        ArrayList<Server> servers = new ArrayList<>();
        servers.add(server);
        loadServer(servers);
    }
    public boolean isLoad() {
        return parallelLoad.isLoad();
    }
}
