/*
 * Settings menu screen: on each resume it shows the app version, a tappable web site link, and one
 * row per entry of idString, where a tap opens the activity at the same index in allClass.
 */
package com.cyrivik.linia.settingsAppPackage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.appLock.AppLockActivity_;
import com.cyrivik.linia.core.ActivityCore;
import com.cyrivik.linia.galleryPack.SdActivity_;
import com.cyrivik.linia.serverSettings.ServerSettingsActive_;

public class GeneralSettings extends ActivityCore {

		
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setContentView(R.layout.general_setting);
	}
	/**
	 * idString and allClass are parallel: the label at index i opens the class at index i, so both
	 * must keep the same length and order.
	 */
	private final int[] idString = {R.string.settingsServers,R.string.settingsClient,R.string.settingsPassword,R.string.viewSavedImage};
	private final Class[] allClass = {ServerSettingsActive_.class,SettingsNew.class,AppLockActivity_.class,SdActivity_.class};
	
	/**
	 * Holds the row index given when the row was built and starts allClass[index] on tap.
	 */
	private class ClickListener implements View.OnClickListener {
		private  int index;
		public ClickListener(int id) {
			this.index = id;
		}



		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), allClass[index]);
			startActivity(intent);
		}
		
	} 

    @Override
    protected void onResume() {
        super.onResume();
        final LinearLayout layout = (LinearLayout)findViewById(R.id.body);
        // Cleared first because onResume runs on every return to the screen and the rows are
        // rebuilt each time.
        layout.removeAllViews();
        gm.fullScreenTry(this);
        TextView t = (TextView)findViewById(R.id.textView3);
        try {
            // Shows "v " plus the package versionName; if the package lookup fails the text is
            // empty.
            t.setText("v "+getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            t.setText("");
        }

        ((TextView)findViewById(R.id.textView2)).setText(R.string.webSite);
        ((ImageView)findViewById(R.id.imageView3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"+getResources().getString(R.string.webSite)));
                startActivity(browserIntent);
            }
        });

        for (int i = 0; i < idString.length; i++) {
            View item = getLayoutInflater().inflate(R.layout.cell_disable, layout,false);
            TextView textView = (TextView)item.findViewById(R.id.textView);
            textView.setText(idString[i]);
            item.setOnClickListener(new ClickListener(i));
            layout.addView(item);
        }
    }
}
