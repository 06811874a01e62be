/*
 * Drives the left menu list: it owns the RecyclerView adapter, rebuilds rows through DataUtils
 * with the EditText's text as filter, and refreshes on local broadcasts. The open flag gates every
 * rebuild, so a closed menu ignores filter changes and broadcasts, and setOpen(true) catches up at
 * once. addAllListener must run before removeAllListener. updateConnect tests every server's
 * connection in parallel with this controller as callback, and loadCompleted then rebuilds the
 * list.
 */
package com.cyrivik.linia.leftMenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.IListenerLifeCycle;
import com.cyrivik.linia.httpNew.IFinishLoad;
import com.cyrivik.linia.httpNew.ParallelLoad;
import com.cyrivik.linia.httpNew.TestConnection;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.settingsServerPackage.Server;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.ViewById;

@EBean
public class LeftMenuController implements IFinishLoad, IListenerLifeCycle {
    @Bean TestConnection testConnection;
    @Bean ParallelLoad<Server> parallelLoad;
    @Bean GlobalModel gm;
    @Bean DataUtils dataUtils;
    @RootContext Context context;

    @ViewById RecyclerView recyclerView;
    @ViewById EditText editText;

    private LocalBroadcastManager broadcastManager;
    AdapterLeftMenu adapter = new AdapterLeftMenu();
    /**
     * False until setOpen(true); while false, updateData and both receivers return at once.
     */
    private boolean open = false;

    public void setOpen(boolean open) {
        this.open = open;
        updateData();
    }

    @AfterViews
    public void afterViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // This first fill is not gated by open, so the adapter has rows from view setup onward.
        adapter.setData(dataUtils.updateData(editText.getText().toString()));
    }

    @Override
    public void addAllListener() {
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // testConnectionChange only redraws the existing rows. endLoad rebuilds the whole list and
        // is sent by ViewItemLeftMenu after each toggle.
        broadcastManager.registerReceiver(updateConnectionHandler, new IntentFilter("testConnectionChange"));
        broadcastManager.registerReceiver(updateDataHandler, new IntentFilter("endLoad"));
    }

    @Override
    public void removeAllListener() {
        // addAllListener must have run first, because broadcastManager is assigned only there.
        broadcastManager.unregisterReceiver(updateConnectionHandler);
        broadcastManager.unregisterReceiver(updateDataHandler);
    }

    private BroadcastReceiver updateConnectionHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!open) return;
            // Rebinding without rebuilding makes each row re-read its item's state, such as a
            // server's connect value.
            adapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver updateDataHandler = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!open) return;
            updateData();
        }
    };

    @TextChange(R.id.editText)
    void onFilterTextChanged() {
        updateData();
    }

    public void updateData() {
        if (!open) return;
        adapter.setData(dataUtils.updateData(editText.getText().toString()));
    }

    class AdapterLeftMenu extends RecyclerView.Adapter<ViewItemLeftMenu> {
        List<ItemDataWrapper> data = new ArrayList<>();

        /**
         * Keeps the given list reference rather than copying it; DataUtils hands out a new list on
         * each call.
         */
        public void setData(List<ItemDataWrapper> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public ViewItemLeftMenu onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewItemLeftMenu(parent.getContext(),
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.left_panel_cell_n, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewItemLeftMenu holder, int position) {
            holder.setDataObject(data.get(position), position); }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    public void updateConnect() {
        // Passed as the IFinishLoad callback, whose method is loadCompleted; the updateData here
        // redraws rows straight away.
        parallelLoad.load(testConnection, gm.getServers(), this);
        updateData();
    }

    @Override
    public void loadCompleted() {
        // Sets the server list back on GlobalModel, then rebuilds the rows.
        gm.setServers(gm.getServers());
        updateData();
    }
}
