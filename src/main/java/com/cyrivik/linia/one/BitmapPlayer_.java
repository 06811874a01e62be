/*
 * BitmapPlayer_ extends BitmapPlayer to inflate the bitmap_player layout and bind imageViewer and
 * lock from it. It also injects the activity's LoaderController instance. onCreate registers the
 * fragment with its own notifier, and onViewCreated fires it so the views are bound before
 * BitmapPlayer code uses them. onDestroyView drops the view references, and FragmentBuilder_
 * creates instances with arguments.
 */
package com.cyrivik.linia.one;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.playerPack.LoaderController_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BitmapPlayer_ extends BitmapPlayer
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView, and after onDestroyView, there is no content view, so every lookup
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base class supplies no view of its own here, so the layout is inflated without
        // attaching it; the fragment manager adds it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.bitmap_player, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Between onDestroyView and the next onViewCreated, these fields are null and the old view
        // is not kept alive.
        contentView_ = null;
        imageViewer = null;
        lock = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The controller is taken from the hosting activity, which is already attached when
        // onCreate runs.
        loaderController = LoaderController_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BitmapPlayer_.FragmentBuilder_ builder() {
        return new BitmapPlayer_.FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews) {
        imageViewer = ((ImageViewer) hasViews.internalFindViewById(R.id.imageViewer));
        lock = ((ImageView) hasViews.internalFindViewById(R.id.lock));
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BitmapPlayer_.FragmentBuilder_, BitmapPlayer>
    {


        @Override
        public BitmapPlayer build() {
            BitmapPlayer_ fragment_ = new BitmapPlayer_();
            // The builder's accumulated arguments Bundle becomes the new fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
