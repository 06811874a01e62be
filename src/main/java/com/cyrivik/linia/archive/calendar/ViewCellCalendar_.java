/*
 * Inflates calendar_cell into this view once and binds the three view fields. The constructor
 * registers the instance as a listener on its own notifier. build, or the framework, then calls
 * onFinishInflate, which inflates the layout and notifies. The notification reaches onViewChanged,
 * which looks the child views up by id.
 */
package com.cyrivik.linia.archive.calendar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ViewCellCalendar_ extends ViewCellCalendar implements HasViews, OnViewChangedListener {
    /**
     * Guards against inflating twice when onFinishInflate is called by both build and the
     * framework.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ViewCellCalendar_(Context context) {
        super(context);
        init_();
    }

    /**
     * A view made in code is not inflated from XML, so the framework never calls onFinishInflate;
     * build calls it so that the child views exist before setData.
     */
    public static ViewCellCalendar build(Context context) {
        ViewCellCalendar_ instance = new ViewCellCalendar_(context);
        instance.onFinishInflate();

        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.calendar_cell, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }

        super.onFinishInflate();
    }

    private void init_() {
        // Registration goes through a static current notifier, so this one is swapped in and the
        // previous one is restored, leaving any enclosing construction's notifier in place.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast to the caller's chosen view type is unchecked, so a wrong type fails only where
        // the result is used.
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The ids come from the calendar_cell layout; if one is absent, its field is set to null.
        textView = ((TextView) hasViews.internalFindViewById(R.id.textView));
        imageView = ((ImageView) hasViews.internalFindViewById(R.id.imageView));
        relativeLayout = ((RelativeLayout) hasViews.internalFindViewById(R.id.relativeLayout));
    }
}
