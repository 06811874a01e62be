/*
 * Row view holder for the left menu. It draws any ItemDataWrapper (background, optional icon,
 * status lamp, name, progress bar, navigate button) and turns a tap on the row into a toggle of
 * that item. Taps and navigate presses are reported as local broadcasts rather than direct calls;
 * LeftMenuController rebuilds the list on endLoad.
 */
package com.cyrivik.linia.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrivik.linia.R;

public class ViewItemLeftMenu extends RecyclerView.ViewHolder {

    private View back;
    private TextView textView;
    private ImageView icon, statusIcon;
    private ProgressBar progressBar;
    private ItemDataWrapper data;
    private Context context;
    private ImageButton mNavigateBtn;
    private int mPosition;

    /**
     * Action and extra keys of the navigate broadcast; a receiver reads the camera name and
     * adapter position under these keys.
     */
    public static String NAVIGATE_BTN_ACTIVE = "navigate_btn_active";
    public static String NAVIGATE_CAMERA_NAME = "camera_name";
    public static String NAVIGATE_CAMERA_POSITION = "camera_position";

    public ViewItemLeftMenu(Context c, View v) {
        super(v);
        back = v.findViewById(R.id.back);
        icon = (ImageView) v.findViewById(R.id.imageView1);
        statusIcon = (ImageView) v.findViewById(R.id.imageView2);
        textView = (TextView) v.findViewById(R.id.textView);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        setNavigateBtn(v);
        // The application context is used for every LocalBroadcastManager lookup in this holder.
        context = c.getApplicationContext();
        v.setOnClickListener(click);
    }

    private void setStatus(boolean val) {
        statusIcon.setImageResource(val ? R.drawable.light :
                R.drawable.lightred);
    }

    void setDataObject(ItemDataWrapper data, int position) {

        this.data = data;
        back.setBackgroundResource(data.getBackGround());
        // An icon id of -1 hides the view; any other value is used as a drawable resource.
        icon.setVisibility(data.getIcon()==-1? View.GONE: View.VISIBLE);
        if(data.getIcon()!=-1) icon.setImageResource(data.getIcon());
        setStatus(data.isUse());
        textView.setText(data.getName());
        progressBar.setVisibility(data.isLoad() ?
                View.VISIBLE : View.GONE);
        mNavigateBtn.setVisibility(data.haveNavigateBtn() ?
                View.VISIBLE : View.GONE);
        // Stored for the navigate broadcast, which is sent later than binding.
        mPosition = position;
    }

    View.OnClickListener click = v -> {
        // The item flips its own state; the endLoad broadcast then makes an open
        // LeftMenuController rebuild the list with the new lamps and rows.
        data.setUse(!data.isUse());
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("endLoad"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("endLoadR"));
    };

    private void setNavigateBtn(View v){
        mNavigateBtn = (ImageButton) v.findViewById(R.id.navigate_btn_id);
        // The button is optional in the layout; without it the row has no navigate action. Any
        // exception while sending is printed and swallowed.
        if(mNavigateBtn != null) mNavigateBtn.setOnClickListener(o -> {
            try {
                Log.d("myLog", "onClick: " + data.getName());
                Intent intent = new Intent(NAVIGATE_BTN_ACTIVE);
                intent.putExtra(NAVIGATE_CAMERA_NAME, data.getName());
                intent.putExtra(NAVIGATE_CAMERA_POSITION, mPosition);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }
}
