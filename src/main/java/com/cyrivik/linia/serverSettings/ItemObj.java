/*
 * Settings list row that hands label, layout, enabled state and type to a wrapped row-data object,
 * which must be set before any of these are called.
 */
package com.cyrivik.linia.serverSettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.core.Item;

public class ItemObj implements Item {
    protected IItemWrapper itemDataWrapper;

    @Override
    public View getView(View convertView, ViewGroup parent, LayoutInflater ltInflater) {
        View view = convertView;
        // Only freshly inflated views get their divider hidden; a recycled view keeps that state
        // while its label is rewritten below.
        if (view == null) {
            view = ltInflater.inflate(itemDataWrapper.getResource(), parent, false);
            View divider = view.findViewById(R.id.divider);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }
        // Every layout returned by getResource must contain a TextView with this id, since the
        // cast and setText run for every row.
        TextView textView = (TextView) view.findViewById(R.id.textView);
        textView.setText(itemDataWrapper.getName());
        return view;
    }

    public void setItemDataWrapper(IItemWrapper wrapper) {
        itemDataWrapper = wrapper;
    }

    public IItemWrapper getItemDataWrapper() {
        return itemDataWrapper;
    }

    @Override
    public boolean isEnabled() {
        return itemDataWrapper.isEnabled();
    }

    @Override
    public int getType() {
        return itemDataWrapper.getType();
    }
}
