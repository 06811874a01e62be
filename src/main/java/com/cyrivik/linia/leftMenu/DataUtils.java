/*
 * Builds the flat row list for the left menu from GlobalModel. Each personal account gets a header
 * row, followed by its servers and then the cameras of its running servers. Only accounts with
 * useNow set are expanded to their servers. Headers are added lazily through two shared flags, so
 * with a filter only the accounts and servers that lead to a matching camera appear. The list is
 * rebuilt from scratch on every call and replaces the previous one.
 */
package com.cyrivik.linia.leftMenu;

import android.content.Context;

import com.cyrivik.linia.modelAndParser.CameraModel;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.personalAccount.ModelPersonalAccount;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class DataUtils {
    @Bean
    GlobalModel gm;
    @RootContext Context context;
    /**
     * Replaced on each updateData call; addAccount and addServer append to whichever list is
     * current, so they only make sense inside updateData.
     */
    private List<ItemDataWrapper> data = new ArrayList<>();
    /**
     * Per-pass flags: true means the header for the current account or server is already in data,
     * or is to be skipped.
     */
    private boolean isAddedAccount = false;
    private boolean isAddedServer = false;

    public List<ItemDataWrapper> updateData(String filter) {
        data = new ArrayList<>();
        Map<String, List<CameraModel>> cameras = gm.getAllCameras();
        ArrayList<Server> serverList = gm.getServers();

        List<ModelPersonalAccount> PAList = new ArrayList<>();
//        The first is with the parent ""
        PAList.add(new ModelPersonalAccount());
        PAList.addAll(gm.getAllPA());

        boolean noFilter = filter.equals("");
        for(ModelPersonalAccount PA : PAList) {
            // Starting the flag at true for an empty email means that account never gets a header
            // row, while its servers and cameras are still listed.
            isAddedAccount = PA.email.equals("");
            if(noFilter) addAccount(PA);
            if(PA.useNow) {
                for(Server s : serverList) {
                    // Reset for each server so its header can be added once, either unfiltered
                    // here or on its first matching camera.
                    isAddedServer = false;
                    if (!s.parent.equals(PA.email)) continue;
                    if(noFilter) addServer(s);
                    // A stopped server still gets a header when unfiltered but contributes no
                    // cameras.
                    if (!s.run) continue;
                    List<CameraModel> cms = cameras.get(s.getKey());
                    if (cms == null) continue;
                    for (CameraModel cm : cms) {
                        if(cm==null||cm.name==null) continue;
                        // Case-insensitive substring match, e.g. filter "gate" matches "Main
                        // Gate". On a match the account and server headers are added first, each
                        // at most once.
                        if (!noFilter && !cm.name.toLowerCase().contains(filter.toLowerCase())) continue;
                        addAccount(PA);
                        addServer(s);
                        ItemCameras item = new ItemCameras(context);
                        item.setModelCamera(cm);
                        data.add(item);
                    }
                }
            }
        }
        return data;
    }

    private void addServer(Server s) {
        if(!isAddedServer) {
            isAddedServer = true;
            data.add(ItemServer_.getInstance_(gm.getContext()).setServer(s));
        }
    }

    private void addAccount(ModelPersonalAccount PA) {
        if(!isAddedAccount) {
            isAddedAccount = true;
            data.add(ItemPA_.getInstance_(gm.getContext()).setPa(PA));
        }
    }
}
