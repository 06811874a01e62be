/*
 * Shows the app's general settings screen: the installed version name, a website label with an
 * icon that opens the site in a browser, and a list of four rows that each open another settings
 * screen. afterViewInit fills the text views once the view fields are bound and attaches
 * RecyclerViewAdapter. The adapter labels each row from idString. A click on a row starts the
 * activity at the same index in allClass.
 */
package com.cyrivik.linia.settingsAppPackage;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.cyrivik.linia.R;
import com.cyrivik.linia.appLock.AppLockActivity_;
import com.cyrivik.linia.core.ActivityCore;
import com.cyrivik.linia.galleryPack.SdActivity_;
import com.cyrivik.linia.serverSettings.ServerSettingsActive_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.general_setting)
public class GeneralSettingsNew extends ActivityCore {


    @ViewById(R.id.textView3)
    TextView versionText;
    @ViewById(R.id.textView2)
    TextView webSite;
    @ViewById(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Parallel to allClass: index i gives the row label and allClass[i] the screen it opens, so
     * both arrays must keep the same length and order; for example, row 2 shows settingsPassword
     * and starts AppLockActivity_.
     */
    private final int idString[] = {R.string.settingsServers, R.string.settingsClient, R.string.settingsPassword, R.string.viewSavedImage};
    private final Class allClass[] = {ServerSettingsActive_.class, SettingsNew.class, AppLockActivity_.class, SdActivity_.class};


    @Override
    @AfterViews
    protected void afterViewInit() {
        super.afterViewInit();
        try {
            // Flag 0 asks for no extra package data; only versionName is used, shown after a "v "
            // prefix.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionText.setText("v " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version label is set to empty rather than left
            // holding whatever the layout put there.
            versionText.setText("");
        }

        webSite.setText(R.string.webSite);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerViewAdapter());
    }

    @Click(R.id.imageView3)
    void webSiteClicked() {
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://" + getResources().getString(R.string.webSite))));
    }


    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewH> {

        class ViewH extends RecyclerView.ViewHolder {
            private TextView name;

            public ViewH(View v) {
                super(v);
                name = (TextView) v.findViewById(R.id.textView);
                MaterialRippleLayout ripple = (MaterialRippleLayout) v.findViewById(R.id.ripple);
                ripple.setRippleInAdapter(false);
                ripple.setOnClickListener(v1 -> {

                    // The click lands on the ripple, and its grandparent is taken as the row view
                    // that RecyclerView holds; that row's index picks the target in allClass, so
                    // changing the nesting in slot_next breaks this lookup.
                    int position = recyclerView.getChildAdapterPosition((View) v1.getParent().getParent());
                    startActivity(new Intent(getApplicationContext(), allClass[position]));

                });
            }
        }

        @Override
        public GeneralSettingsNew.RecyclerViewAdapter.ViewH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.slot_next, parent, false);
            return new ViewH(view);
        }

        @Override
        public void onBindViewHolder(GeneralSettingsNew.RecyclerViewAdapter.ViewH holder, int position) {
            holder.name.setText(idString[position]);
        }

        @Override
        public int getItemCount() {
            // The row count comes from idString alone, which gives four rows.
            return idString.length;
        }

    }


}
