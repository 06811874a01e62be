/*
 * Builds a LineNext view that inflates the server slot layout into itself once and then finds its
 * text view. init_ registers the view on its own notifier and restores the previous notifier
 * afterwards. onFinishInflate inflates the layout and fires that notifier, which sets textView
 * before the parent's onFinishInflate runs. build gives the same result for code that creates the
 * view directly instead of from XML.
 */
package com.cyrivik.linia.multiView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyrivik.linia.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LineNext_
    extends LineNext
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static LineNext build(Context context, AttributeSet attributeSet) {
        LineNext_ instance = new LineNext_(context, attributeSet);
        instance.onFinishInflate();
        return instance;
    }

    public LineNext_(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag stops the layout from being inflated twice when onFinishInflate is called first
        // by build and then again.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.server_slot_for_server_settings, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // This view's notifier is swapped in only for the registration, so the listener lands on
        // it rather than on the notifier of an enclosing screen.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        textView = ((TextView) hasViews.internalFindViewById(R.id.textView));
    }

}
