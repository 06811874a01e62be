/*
 * Screen that finds servers on the local network by broadcasting an empty JSON request over UDP
 * and listing each reply as a Server in a RecyclerView. Replies arrive through the listener, are
 * added to the shared list and are sorted again. The list is the adapter's data, so sort and clear
 * keep the same list object. One menu item repeats the search, another cycles four sort orders,
 * tapping a row opens ServerActivity with that server, and pausing the screen finishes the
 * broadcast.
 */
package com.cyrivik.linia.findServer;

import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyrivik.linia.R;
import com.cyrivik.linia.core.ActivityCore;
import com.cyrivik.linia.settingsServerPackage.Server;
import com.cyrivik.linia.settingsServerPackage.ServerActivity;
import com.cyrivik.network.BroadcastUDP;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.find_server_activity)
@OptionsMenu(R.menu.find_server)
public class FindServerActivity extends ActivityCore {

    private Gson gson = new Gson();

    @Bean
    BroadcastUDP broadcastUDP;

    @ViewById
    ProgressBar progressBar;
    @ViewById
    RecyclerView recyclerView;

    RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter();

    public BroadcastUDP.BroadcastListener listener = new BroadcastUDP.BroadcastListener() {
        @Override
        public void onReceive(String msg, String ip) {
            // Each reply is JSON parsed into FoundServerModel. The sender's address becomes the
            // server host. A reply that is not JSON, or has no network object, is not a server's
            // and is skipped.
            FoundServerModel foundServerModel;
            try {
                foundServerModel = gson.fromJson(msg, FoundServerModel.class);
            } catch (JsonParseException e) {
                return;
            }
            if (foundServerModel == null || foundServerModel.network == null) return;
            // A port read as 0 becomes 9786, the same default that the model's field declares.
            foundServerModel.network.webPort = foundServerModel.network.webPort == 0 ? 9786:foundServerModel.network.webPort;
            Server server = new Server().setServer(foundServerModel.name, ip, String.valueOf(foundServerModel.network.webPort),"","",1);
            list.add(server);
            // Every new reply resets sorting to mode 0, the IP ascending comparator, and its icon.
            sortType = 0;
            if (sortItem != null) sortItem.setIcon(getSortIcon(sortType));
            sort();
        }

        @Override
        public void finish() {
            changeVisible();
        }
    };

    /**
     * Servers shown by the adapter. Replies fill it, sort reorders it in place, and the adapter's
     * clear empties it.
     */
    private List<Server> list = new ArrayList<>();

    @AfterViews
    void afterView(){
        super.afterViewInit();

        // The listener is bound before the first request is sent, so replies to that request reach
        // onReceive.
        broadcastUDP.init(getApplicationContext(), listener);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(recyclerViewAdapter);

        // The first search runs as soon as the views are bound.
        findServerRequest();
    }

    private void addManyServers(){
        for(int i = 0; i < 100; i++) {
            Server server = new Server().setServer("server"+i,"192.168.0.1"+i,"978"+i,"","",0);
            list.add(server);
        }
    }

    private void sort(){
        try {
            // Sorting works on a copy and then refills the same list object, because the adapter
            // reads this.list. An exception from a comparator is printed and leaves the list in
            // its old order.
            ArrayList<Server> list = new ArrayList<Server>(this.list);
            // Mode 0 and any unknown value sort by IP ascending, 1 by IP descending, 2 by name
            // ascending and 3 by name descending, matching the icons from getSortIcon.
            switch (sortType) {
                case 0:
                    Collections.sort(list, new Server.ServerComparatorIp());
                    break;
                case 1:
                    Collections.sort(list, new Server.ServerComparatorIpDec());
                    break;
                case 2:
                    Collections.sort(list, new Server.ServerComparatorName());
                    break;
                case 3:
                    Collections.sort(list, new Server.ServerComparatorNameDec());
                    break;
                default:
                    Collections.sort(list, new Server.ServerComparatorIp());
                    break;
            }
            this.list.clear();
            this.list.addAll(list);
            recyclerViewAdapter.notifyDataSetChanged();
        }
        catch (Exception ex){ex.printStackTrace();}
    }

    private void changeVisible(){
        // The bar stays visible while broadcastUDP reports it is still loading. This runs after
        // each request and whenever the listener's finish is called.
        progressBar.setVisibility(broadcastUDP.isLoad() ? View.VISIBLE : View.GONE);
    }

    private void findServerRequest(){
        // Old results are dropped before the new broadcast, so the list shows only servers
        // answering this request.
        recyclerViewAdapter.clear();
        broadcastUDP.send("{}");
        changeVisible();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the search when the screen leaves the foreground.
        broadcastUDP.finish();
    }

    @OptionsItem(R.id.findServer)
    void findServer(){
        findServerRequest();
    }

    /**
     * Current sort mode, from 0 to 3. It starts at 0, and each reply sets it back to 0.
     */
    private int sortType;
    /**
     * Sort menu item, kept from the first sort click so that replies can reset its icon; it is
     * null until then.
     */
    private MenuItem sortItem;
    @OptionsItem(R.id.sortServers)
    void sortServer(MenuItem menuItem){
        sortItem = menuItem;
        // Cycles the mode: from 3, ++ gives 4 and 4 % 4 gives 0, so the order runs 0, 1, 2, 3, 0.
        sortType = ++sortType % 4;
        menuItem.setIcon(getSortIcon(sortType));
        sort();
        recyclerViewAdapter.notifyDataSetChanged();
    }

    @DrawableRes
    private int getSortIcon(int i){
        switch (i){
            case 0:
                return R.drawable.icon_sort_ip_asc;
            case 1:
                return R.drawable.icon_sort_ip_desc;
            case 2:
                return R.drawable.icon_sort_name_asc;
            case 3:
                return R.drawable.icon_sort_name_desc;
        }
        // Out-of-range modes fall back to the IP ascending icon, like the default in sort.
        return R.drawable.icon_sort_ip_asc;
    }

    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewH>{

        class ViewH extends RecyclerView.ViewHolder{

            private TextView name, textViewIP;
            private View divider;

            public ViewH(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.textViewName);
                textViewIP = (TextView) itemView.findViewById(R.id.textViewIP);
                divider = itemView.findViewById(R.id.divider);

                MaterialRippleLayout ripple = (MaterialRippleLayout) itemView.findViewById(R.id.ripple);
                ripple.setRippleInAdapter(false);
                // The ripple's grandparent is taken as the RecyclerView child. Its adapter
                // position picks the server from list, which is passed as a Parcelable to
                // ServerActivity.
                ripple.setOnClickListener((v) -> {
                    int pos = recyclerView.getChildAdapterPosition((View) v.getParent().getParent());
                    Server server = list.get(pos);
                    Intent intent = new Intent(getBaseContext(), ServerActivity.class);
                    intent.putExtra(ServerActivity.SERVER_PARCELABLE,(Parcelable) server);
                    startActivity(intent);
                });
            }
        }

        @Override
        public ViewH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewH(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.find_server_slot, parent, false));
        }

        public void clear(){
            list.clear();
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(ViewH holder, int position) {
            // Any error while binding is printed instead of thrown, which can leave the row partly
            // filled or not filled at all.
            try {
                Server server = list.get(position);
                holder.name.setText(server.name);
                holder.textViewIP.setText(server.getUrlPort());
                // No divider after the last item
                holder.divider.setVisibility(position == list.size() - 1 ? View.GONE : View.VISIBLE);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
