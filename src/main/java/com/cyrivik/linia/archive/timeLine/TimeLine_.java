/*
 * Fragment subclass of TimeLine that creates and binds its views. onCreate swaps in its own
 * notifier while init_ registers this instance, injects the global model and runs AfterInject.
 * onCreateView inflates the timeline layout when the parent returns no view, and onViewCreated
 * fires the notifier, so onViewChanged binds each widget by id and then calls afterView.
 * onDestroyView clears all bound references, and FragmentBuilder_ creates instances carrying
 * arguments.
 */
package com.cyrivik.linia.archive.timeLine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrivik.linia.R;
import com.cyrivik.linia.multiView.GlobalModel_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TimeLine_
    extends TimeLine
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up in contentView_ through internalFindViewById, so they bind only
        // after onCreateView has stored it.
        layoutCamName = ((LinearLayout) hasViews.internalFindViewById(R.id.layoutCamName));
        textView = ((TextView) hasViews.internalFindViewById(R.id.textView));
        timeViewText = ((TextView) hasViews.internalFindViewById(R.id.textViewTime));
        timeView = (hasViews.internalFindViewById(R.id.data_view_id));
        bodyTimeline = ((BodyTimeLine) hasViews.internalFindViewById(R.id.bodyTimeline));
        topPanel = ((LinearLayout) hasViews.internalFindViewById(R.id.topPanel));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        followBtn = ((CheckBox) hasViews.internalFindViewById(R.id.lock_btn_id));
        // afterView runs after every field above is bound.
        afterView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this instance's notifier
        // is swapped in and the previous one restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view to search, so every lookup
        // returns null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.timeline, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view and bound widgets are released so a destroyed view is not kept alive by this
        // fragment.
        contentView_ = null;
        layoutCamName = null;
        textView = null;
        timeViewText = null;
        timeView = null;
        bodyTimeline = null;
        topPanel = null;
        progressBar = null;
        followBtn = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        gm = GlobalModel_.getInstance_(getActivity());
        AfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which binds the views and calls afterView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TimeLine>
    {


        @Override
        public TimeLine build() {
            TimeLine_ fragment_ = new TimeLine_();
            // The arguments collected by the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }
}
