/*
 * Feeds a list of ItemSlider entries into a RecyclerView. Each row is inflated from the slot
 * layout and shows the entry's name and optional bitmap. A click on the row's ripple view calls
 * select on the entry bound to that row. Recycled holders are rebound through init, so the click
 * target always follows the current position's item.
 */
package com.cyrivik.slider;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewItem> {
    private List<ItemSlider> items = new ArrayList<>();

    /**
     * Stores the caller's list itself rather than a copy and asks for a full refresh, which also
     * fires onChanged on registered observers.
     */
    public void setData(List<ItemSlider> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false so that RecyclerView, not the inflater, attaches the row to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slot, parent, false);
        return new ViewItem(view);
    }

    @Override
    public void onBindViewHolder(ViewItem holder, int position) {
        holder.init(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewItem extends RecyclerView.ViewHolder {
        private ItemSlider itemSlider;
        private TextView name;
        private ImageView icon;

        public ViewItem(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.textView);
            icon = (ImageView) itemView.findViewById(R.id.imageView);
            itemView
                    .findViewById(R.id.ripple)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ignores clicks that arrive before the holder has been bound to an
                            // item.
                            if (itemSlider == null) return;
                            itemSlider.select();
                        }
                    });
        }

        public void init(ItemSlider itemSlider) {
            this.itemSlider = itemSlider;
            name.setText(itemSlider.getName());
            // Clears the icon when there is no bitmap, so a recycled row does not keep the
            // previous item's image.
            if (itemSlider.getImage() == null) icon.setImageDrawable(null);
            else icon.setImageBitmap(itemSlider.getImage());
        }
    }
}
