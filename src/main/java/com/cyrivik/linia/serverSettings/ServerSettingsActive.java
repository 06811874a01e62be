/*
 * Lists video servers and personal accounts, rebuilt from the global model on every resume, with
 * every row wrapped in ItemObj. A tap opens the edit screen for that server or account by its
 * index in the global model. A long press stores the row in the static deleteItem and shows dialog
 * 1, whose Yes deletes it from the model and rebuilds the list; the floating menu opens the add
 * and find screens.
 */
package com.cyrivik.linia.serverSettings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.ActivityCore;
import com.cyrivik.linia.core.AdapterCore;
import com.cyrivik.linia.core.Item;
import com.cyrivik.linia.findServer.FindServerActivity_;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.personalAccount.LoadPersonalAccount;
import com.cyrivik.linia.personalAccount.ModelPersonalAccount;
import com.cyrivik.linia.personalAccount.PersonalAccount;
import com.cyrivik.linia.personalAccount.PersonalAccount_;
import com.cyrivik.linia.settingsServerPackage.Server;
import com.cyrivik.linia.settingsServerPackage.ServerActivity;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity
public class ServerSettingsActive extends ActivityCore {
    private ListView listView;
    private AdapterCore adapter;
    private List<Item> items;
    /**
     * Static, so the row pending deletion survives the activity being recreated; onResume shows
     * the dialog again while it is set.
     */
    private static ItemObj deleteItem;
    @ViewById(R.id.right_labels)
    FloatingActionsMenu menu;

    @Bean
    GlobalModel gm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_server_settings);
        afterViewInit();

        listView = (ListView) findViewById(R.id.listView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are rebuilt from scratch on every resume so edits made on the opened screens appear
        // on return. Order: servers header, servers added by addItems(""), then for each account a
        // header with its email and the servers whose parent is that email, then an accounts
        // header and one row per account.
        items = new ArrayList<>();
        Header header = new Header();
        header.setName(getApplicationContext().getString(R.string.videoServers));
        items.add(wrapper(header));
        addItems("");

        ArrayList<ModelPersonalAccount> accounts = gm.getAllPA();
        for (ModelPersonalAccount pa : accounts) {
            Header headerPA = new Header();
            headerPA.setName(pa.email);
            items.add(wrapper(headerPA));
            addItems(pa.email);
        }

        // The accounts header is added only when at least one account exists.
        if (accounts.size() > 0) {
            Header accountsHeader = new Header();
            accountsHeader.setName(getApplicationContext().getString(R.string.account));
            items.add(wrapper(accountsHeader));
        }

        for (ModelPersonalAccount pa : accounts) {
            ItemPA item = new ItemPA();
            item.setModelPA(pa);
            items.add(wrapper(item));
        }

        adapter = new AdapterCore((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), items, 2);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ClickItemListener());
        listView.setOnItemLongClickListener(new LongClickItemListener());

        // Reopens the confirmation after recreation; onCreateDialog reads the same static item.
        if (deleteItem != null) {
            showDialog(1);
        }

    }

    /**
     * Every row goes through this wrapper so the adapter sees one Item type; the listeners unwrap
     * with getItemDataWrapper and branch on the wrapped class.
     */
    private Item wrapper(IItemWrapper item) {
        ItemObj instance = new ItemObj();
        instance.setItemDataWrapper(item);
        return instance;
    }

    private void addItems(String parent) {
        for (Server server : gm.getServers()) {
            // Servers are matched to a section by exact string equality of parent, so parent must
            // be non-null.
            if (server.parent.equals(parent)) {
                ItemServer item = new ItemServer();
                item.setServer(server);
                items.add(wrapper(item));
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is not checked: whenever a row is pending deletion this builds the dialog. It
        // uses the server strings when the row wraps an ItemServer and the account strings
        // otherwise, with the row's name appended to the question.
        if (deleteItem != null) {
            AlertDialog.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
            } else {
                builder = new AlertDialog.Builder(this);
            }

            builder.setTitle(deleteItem.getItemDataWrapper() instanceof ItemServer ? R.string.deleteServer : R.string.deletePA);
            builder.setMessage(deleteItem.getItemDataWrapper() instanceof ItemServer ? getString(R.string.deleteServerQ) + " " + deleteItem.getItemDataWrapper().getName() : getString(R.string.deleteQPA) + " " + deleteItem.getItemDataWrapper().getName());
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.setPositiveButton(R.string.yes, deleteDialogListener);
            builder.setNegativeButton(R.string.no, deleteDialogListener);
            // Not cancelable, so only Yes or No close it, and both paths clear deleteItem.
            builder.setCancelable(false);
            return builder.create();
        }

        return super.onCreateDialog(id);
    }

    private DialogInterface.OnClickListener deleteDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // Removing from the list from getServers relies on Server equality, and the
                    // list is handed back through setServers; accounts are removed through
                    // LoadPersonalAccount instead.
                    ArrayList<Server> servers = gm.getServers();
                    if (deleteItem.getItemDataWrapper() instanceof ItemServer) {
                        servers.remove(((ItemServer) deleteItem.getItemDataWrapper()).getServer());
                        gm.setServers(servers);
                    } else if (deleteItem.getItemDataWrapper() instanceof ItemPA) {
                        ItemPA item = (ItemPA) deleteItem.getItemDataWrapper();
                        LoadPersonalAccount.cleanPersonalAccount(gm, item.getModelPA());
                    }
                    // Called directly to rebuild the rows and adapter from the changed model.
                    onResume();
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    dialog.cancel();
                    break;
            }
            // Cleared for both buttons. removeDialog drops the cached dialog, so the next
            // showDialog(1) builds a new title and message for the next row instead of reusing the
            // old ones.
            deleteItem = null;
            removeDialog(1);
        }
    };

    @Click(R.id.addServer)
    protected void clickAddServer() {
        // Both add buttons pass -1 where row taps pass an index into the global model.
        openServerActivity(-1);
        menu.collapse();
    }

    @Click(R.id.addCloud)
    protected void clickAddCloud() {
        openAccountActivity(-1);
        menu.collapse();
    }

    @Click(R.id.findServer)
    protected void clickFindServer() {
        startActivity(new Intent(this, FindServerActivity_.class));
        menu.collapse();
    }

    private void openServerActivity(int position) {
        Intent intent = new Intent(getBaseContext(), ServerActivity.class);
        intent.putExtra(ServerActivity.SERVER_INDEX, position);
        startActivity(intent);
    }

    private void openAccountActivity(int position) {
        Intent intent = new Intent(getBaseContext(), PersonalAccount_.class);
        intent.putExtra(PersonalAccount.MODEL_PA_INDEX, position);
        startActivity(intent);
    }


    private class ClickItemListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows match neither branch, so tapping them does nothing.
            ItemObj clickItem = (ItemObj) adapter.getItem(position);

            if (clickItem.getItemDataWrapper() instanceof ItemServer) {
                ItemServer item = (ItemServer) clickItem.getItemDataWrapper();

                Server server = item.getServer();
                // The adapter position counts headers and rows from other sections, so the index
                // is looked up in the global list instead; for example the first server row sits
                // at position 1, after the header, whatever its index in getServers.
                int serverIndex = gm.getServers().indexOf(server);
                openServerActivity(serverIndex);
            } else if (clickItem.getItemDataWrapper() instanceof ItemPA) {
                ItemPA item = (ItemPA) clickItem.getItemDataWrapper();
                openAccountActivity(gm.getAllPA().indexOf(item.getModelPA()));
            }
        }
    }

    private class LongClickItemListener implements AdapterView.OnItemLongClickListener {
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            deleteItem = (ItemObj) adapter.getItem(position);
            // Only server and account rows can be deleted; for headers the field is reset and
            // returning false leaves the long press unconsumed.
            if (deleteItem.getItemDataWrapper() instanceof ItemServer || deleteItem.getItemDataWrapper() instanceof ItemPA) {
                showDialog(1);
                return true;
            } else {
                deleteItem = null;
            }
            return false;
        }
    }

}
