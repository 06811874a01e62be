/*
 * Menu row for one server, showing its connection state and letting the user start or stop it.
 * Starting asks LoadServerController to load that server. Stopping removes its cameras from the
 * shared map and stops its sound.
 */
package com.cyrivik.linia.leftMenu;

import com.cyrivik.linia.R;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.LoadServerController;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class ItemServer implements ItemDataWrapper {
    @Bean LoadServerController loadServer;
    @Bean GlobalModel gm;
    private Server server;

    @Override
    public String getName() {
        return server.getName();
    }

    @Override
    public boolean isUse() {
        return server.run;
    }

    @Override
    public void setUse(boolean val) {
        boolean toggleAllowed = true;
        // In archive mode the toggle is refused unless GlobalModel reports a journal for this
        // server's URL and port; when refused, nothing changes, not even run.
        if(gm.modelArchive.isArchiveMode())
            toggleAllowed = gm.isJournalAvailable(server.getUrlPort());
        if(toggleAllowed) {
            server.run = val;
            if (val) {
                loadServer.loadServer(server);
            } else {
                Map<String, List<CameraModel>> cameras = gm.getAllCameras();
                // The camera map is keyed by getKey() (address and login), as LoadServers fills it.
                cameras.remove(server.getKey());
                gm.setAllCameras(cameras);
                gm.getSound().stopIfPlay(server);
            }
            // Writes the server list back so GlobalModel's setter sees the changed run flag.
            gm.setServers(gm.getServers());
        }
    }

    @Override
    public int getBackGround() {
        return R.color.backGround3;
    }

    @Override
    public int getIcon() {
        // Connect state 0 shows the locked icon; any other value shows the plain one.
        return server.getConnect() == 0 ?
                R.drawable.server_lock:
                R.drawable.server;
    }

    @Override
    public boolean isLoad() {
        // Only connect state 1 shows the progress bar.
        return server.getConnect() == 1;
    }

    @Override
    public boolean haveNavigateBtn() {
        return false;
    }

    public ItemServer setServer(Server server) {
        this.server = server;
        return this;
    }
}
