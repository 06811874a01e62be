/*
 * Builds one row of the left menu for a server or camera group. The status lamp shows whether the
 * item is in use; server rows get their own background and an icon for whether the server is
 * connected, while camera rows get a different background and hide that icon.
 */
package com.cyrivik.linia.leftMenu;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.multiView.GlobalModel;
import com.cyrivik.linia.serverSettings.ItemObj;

public class ItemLeftMenu extends ItemObj {
    @Override
    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater) {
        // A new view is inflated on every call; the passed convertView is not reused.
        convertView = inflater.inflate(R.layout.left_panel_cell_n, parent, false);
        GlobalModel gm = GlobalModel.getInstance();
        TextView title = (TextView) convertView.findViewById(R.id.textView);
        ImageView back = (ImageView) convertView.findViewById(R.id.imageView);
        ImageView icon2 = (ImageView) convertView.findViewById(R.id.imageView1);
        ImageView icon3 = (ImageView) convertView.findViewById(R.id.imageView2);

        // In use shows the light icon, otherwise the red one.
        icon3.setImageBitmap(BitmapFactory.decodeResource(gm.getContext().getResources(), itemDataWrapper.isUse() ? R.drawable.light : R.drawable.lightred));

        title.setText(itemDataWrapper.getName());

        if (itemDataWrapper instanceof ItemServer) {
            back.setImageBitmap(BitmapFactory.decodeResource(gm.getContext().getResources(), R.drawable.back2));
            // A connected server gets the plain server icon; otherwise the locked one.
            icon2.setImageBitmap(BitmapFactory.decodeResource(gm.getContext().getResources(), ((ItemServer) itemDataWrapper).getServer().connect ? R.drawable.server
                    :
                    R.drawable.server_lock));
        }
        if (itemDataWrapper instanceof ItemCameras) {
            back.setImageBitmap(BitmapFactory.decodeResource(gm.getContext().getResources(),
                    R.drawable.back3));
            // Camera rows hide the second icon completely, so it takes up no space.
            icon2.setVisibility(View.GONE);
        }


        return convertView;
    }
}
