package com.cyrivik.linia.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * List row contract: getType picks the view type, and convertView may be a recycled view or null.
 */
public interface Item {
    /**
     * Return type item.
     * */
    int getType();

    /**
     * Return view for listView.
     * */
    View getView(View convertView, ViewGroup parent, LayoutInflater inflater);

    /**
     * return true if item is enable.
     * */
    boolean isEnabled();
}
