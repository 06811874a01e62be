/*
 * Adapts a list of Items to a draggable dynamic grid; each Item builds or reuses its own cell view
 * with the shared inflater.
 */
package com.cyrivik.linia.multiView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrivik.linia.core.Item;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

import java.util.List;

/**
 * The grid's adapter: each cell is an Item that draws itself.
 */
public class AdapterDynamicGrid extends BaseDynamicGridAdapter {

    private final LayoutInflater inflater;

    public AdapterDynamicGrid(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every element of the list must be an Item, or this cast fails. convertView is passed on
        // so the item can reuse a recycled cell.
        return ((Item) getItem(position)).getView(convertView, parent, inflater);
    }
}
