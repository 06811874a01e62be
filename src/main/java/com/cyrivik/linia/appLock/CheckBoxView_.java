/*
 * A subclass of CheckBoxView that inflates the check_box layout into itself, then looks up its
 * child views and wires the row click. The constructor registers the instance with its own
 * notifier. onFinishInflate inflates the layout and fires that notifier, which calls onViewChanged
 * to fill the fields. build lets code create a ready instance outside layout inflation.
 */
package com.cyrivik.linia.appLock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrivik.linia.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CheckBoxView_
    extends CheckBoxView
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static CheckBoxView build(Context context, AttributeSet attrs) {
        CheckBoxView_ instance = new CheckBoxView_(context, attrs);
        // Calling onFinishInflate here inflates the children, because no layout inflater calls it
        // for a view that is made in code.
        instance.onFinishInflate();
        return instance;
    }

    public CheckBoxView_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        // The flag keeps the layout from being inflated twice when both build and the framework
        // call this method.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.check_box, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // registerOnViewChangedListener adds to whichever notifier is current, so this instance's
        // notifier is swapped in for that call and the earlier one is restored afterwards.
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
        checkBox = ((CheckBox) hasViews.internalFindViewById(R.id.checkBox));
        textView = ((TextView) hasViews.internalFindViewById(R.id.textView));
        linearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.main));
        {
            // The row gets a click listener only when R.id.main is found, and each click is routed
            // to clicked in CheckBoxView.
            View view = hasViews.internalFindViewById(R.id.main);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBoxView_.this.clicked();
                    }
                });
            }
        }
    }

}
