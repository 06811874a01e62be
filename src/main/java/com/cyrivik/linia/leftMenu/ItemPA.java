/*
 * Menu row for one personal account; toggling it switches all of that account's servers at once.
 * Turning on gathers the servers whose parent equals the account email and hands them to
 * LoadServerController. Turning off drops their camera lists from the shared map and stops their
 * sound. Either way, the account list, server list and camera map are then passed back through
 * GlobalModel's setters.
 */
package com.cyrivik.linia.leftMenu;

import android.content.Context;

import com.cyrivik.linia.R;
import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.multiView.GlobalModel_;
import com.cyrivik.linia.multiView.LoadServerController;
import com.cyrivik.linia.personalAccount.ModelPersonalAccount;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class ItemPA implements ItemDataWrapper {
    @Bean LoadServerController loadServer;
    /**
     * Filled by ItemPA_ and used in setUse to reach GlobalModel.
     */
    @RootContext Context context;
    private ModelPersonalAccount pa;

    @Override
    public String getName() {
        return pa.email;
    }

    @Override
    public boolean isUse() {
        return pa.useNow;
    }

    @Override
    public void setUse(boolean val) {
        pa.useNow = val;
        GlobalModel gm = GlobalModel_.getInstance_(context);
        Map<String, List<CameraModel>> cameras = gm.getAllCameras();
        ArrayList<Server> serverList = gm.getServers();
        if(val) {
            ArrayList<Server> accountServers = new ArrayList<>();
            for(Server s : serverList) {
                // A server belongs to an account only when its parent exactly equals the account
                // email.
                if(!s.parent.equals(pa.email)) continue;
                accountServers.add(s);
            }
            loadServer.loadServer(accountServers);
        } else {
            for(Server s : serverList) {
                if(!s.parent.equals(pa.email)) continue;
                // With the map entry gone, DataUtils lists no cameras for this server on the next
                // rebuild.
                cameras.remove(s.getKey());
                gm.getSound().stopIfPlay(s);
            }
        }
        // The objects were changed in place; setting them back lets GlobalModel's setters act on
        // the new state.
        gm.setAllPA(gm.getAllPA());
        gm.setServers(serverList);
        gm.setAllCameras(cameras);
    }

    @Override
    public int getBackGround() {
        return R.color.backGround2;
    }

    @Override
    public int getIcon() {
        return R.drawable.cloud;
    }

    @Override
    public boolean isLoad() {
        return false;
    }

    @Override
    public boolean haveNavigateBtn() {
        return false;
    }

    public ModelPersonalAccount getPa() {
        return pa;
    }

    public ItemPA setPa(ModelPersonalAccount pa) {
        this.pa = pa;
        return this;
    }
}
