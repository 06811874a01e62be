/*
 * Presents a list of Item rows in a list view, handing row views, view types and enabled state to
 * each Item and passing it the shared LayoutInflater.
 */
package com.cyrivik.linia.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over Item rows. A row takes clicks only when its isEnabled() says so.
 */
public class AdapterCore extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Item> items;
    /**
     * Must exceed every value an Item's getType returns, as the list view sizes its view recycling
     * by it.
     */
    private int viewTypeCount;

    public AdapterCore(LayoutInflater inflater, List<Item> items, int viewTypeCount) {
        this.inflater = inflater;
        this.items = items;
        this.viewTypeCount = viewTypeCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Item getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list changes.
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the list view ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(convertView, parent, inflater);
    }
}
