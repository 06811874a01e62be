/*
 * For each server that ParallelLoad hands to load, asks the server for its available functions and
 * records whether they include the archive function. Results are collected per address in a
 * synchronized list while the loads run in the background. When the batch completes, loadCompleted
 * clears the global model's rights, copies each collected pair into it and sends the completion
 * broadcast. loadRight returns at once while a batch is still running.
 */
package com.cyrivik.linia.httpNew;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;

import com.cyrivik.linia.modelAndParser.AvailableFunctionModel;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.settingsServerPackage.Server;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the rights of the current servers: a server grants the journal when its available
 * functions hold "archive". Ends with the "endLoadR" broadcast.
 */
@EBean
public class LoadRightController implements ILoaderParallel<Server>, IFinishLoad {

    public static final String LOAD_COMPLETE_RIGHT = "endLoadR";
    public static final String ARCHIVE_FUNCTION = "archive";

    @Bean
    ParallelLoad<Server> parallelLoad;
    @Bean
    GlobalModel gm;
    @RootContext
    Context context;

    /**
     * The list is synchronized because load adds to it from background threads. loadCompleted
     * still takes the list's lock while it iterates, as a synchronized list requires.
     */
    private final List<Pair<String, Boolean>> rights = Collections.synchronizedList(new ArrayList<>());

    public void loadRight() {
        if (parallelLoad.isLoad()) return;
        // Results from a previous batch are dropped before the new batch starts.
        rights.clear();
        parallelLoad.load(this, gm.controllerCameraData.getCurrentServer(), this);
    }

    @Override
    public void load(Server server) throws Throwable {
        IJsonLoader loader;
        // Loaders are created one at a time, with a lock on the shared context, because parallel
        // loads can build them at the same moment.
        synchronized (context) {
            loader = new IJsonLoader_(context);
        }
        InitLoader.initLoader(loader, server);
        AvailableFunctionModel model = loader.getAvailableFunctions();
        // A missing model or a missing function list counts as no journal right, not as an error.
        boolean journal = model != null && model.function != null && model.function.contains(ARCHIVE_FUNCTION);
        rights.add(new Pair<>(server.getUrlPort(), journal));
    }

    @Override
    public void catchError(Server server, Throwable error) {
        // A failed server adds no pair to rights, so loadCompleted sets nothing for it.
        error.printStackTrace();
    }

    @Override
    public void loadCompleted() {
        gm.cleanRightsList();
        synchronized (rights) {
            for (Pair<String, Boolean> right : rights) gm.setRight(right.first, right.second);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LOAD_COMPLETE_RIGHT));
    }
}
