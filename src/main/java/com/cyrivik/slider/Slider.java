/*
 * Fragment that shows a horizontal, spaced list of ItemSlider entries. While the list is empty, a
 * progress bar is shown instead. onCreateView builds the adapter and registers an observer on it.
 * setData then pushes items through the adapter, whose notifyDataSetChanged triggers the observer
 * to switch visibility. setData must only be called after onCreateView, because the adapter field
 * is null until then.
 */
package com.cyrivik.slider;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

public class Slider extends Fragment {
    private RecyclerView recyclerView;
    private RecyclerViewAdapter recyclerViewAdapter;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slider, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // A horizontal LinearLayoutManager in normal order lays items left to right.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.offsetChildrenHorizontal(100);
        recyclerView.setLayoutManager(layoutManager);
        recyclerViewAdapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(recyclerViewAdapter);
        // The observer must be registered here, so that later setData calls reach changeVisible.
        recyclerViewAdapter.registerAdapterDataObserver(observer);
        recyclerView.addItemDecoration(new SpacesItemDecoration(10));
        // changeVisible runs right after and sets the final state; with no items yet, the progress
        // bar becomes visible again.
        progressBar.setVisibility(View.GONE);
        changeVisible();

        return view;
    }

    public void setData(List<ItemSlider> items) {
        recyclerViewAdapter.setData(items);
    }

    /**
     * Only onChanged is overridden, which covers notifyDataSetChanged from setData but not
     * item-range notifications.
     */
    RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            changeVisible();
        }
    };

    // Shows the progress bar while there are no items, the list otherwise
    private void changeVisible() {
        boolean isEmpty = recyclerViewAdapter.getItemCount() == 0;
        progressBar.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }
}
