// Stand-in for the DynamicGrid library (org.askerov.dynamicgrid), written for this project.
// Only the members the app and DynamicGridView call are here.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for {@link DynamicGridView}: holds the items in grid order and can swap two of them.
 * Each object keeps the same item id for as long as it stays in the adapter, even across
 * {@link #set(List)} and swaps. Subclasses only write getView.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final List<Object> items = new ArrayList<>();
    private Map<Object, Long> ids = new IdentityHashMap<>();
    private long nextId;

    public BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        if (items != null) {
            this.items.addAll(items);
        }
        assignIds();
    }

    /** Replaces all items and refreshes the grid. Objects already present keep their ids. */
    public void set(List<?> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        assignIds();
        notifyDataSetChanged();
    }

    /** A copy of the items in their current grid order. */
    public List<Object> getItems() {
        return new ArrayList<>(items);
    }

    /**
     * Swaps the items at the two positions and refreshes the grid; this is what a drag in
     * {@link DynamicGridView} edit mode does.
     */
    public void reorderItems(int from, int to) {
        if (from == to) {
            return;
        }
        Collections.swap(items, from, to);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = ids.get(items.get(position));
        return id == null ? -1 : id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private void assignIds() {
        Map<Object, Long> fresh = new IdentityHashMap<>();
        for (Object item : items) {
            if (fresh.containsKey(item)) {
                continue;
            }
            Long id = ids.get(item);
            fresh.put(item, id != null ? id : nextId++);
        }
        ids = fresh;
    }
}
