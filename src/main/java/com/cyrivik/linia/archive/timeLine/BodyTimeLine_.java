/*
 * Subclass that fills BodyTimeLine's gm and timeLineLoad fields. Each constructor calls init_,
 * which takes them from GlobalModel_ and TimeLineLoad_ while its own OnViewChangedNotifier is
 * installed, then restores the previous one. The static build methods construct the view and call
 * onFinishInflate themselves, for code that creates it outside layout inflation.
 */
package com.cyrivik.linia.archive.timeLine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.cyrivik.linia.multiView.GlobalModel_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BodyTimeLine_
    extends BodyTimeLine
    implements HasViews
{

    /**
     * Guards onFinishInflate so listeners are notified once even if it is called more than once.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public BodyTimeLine_(Context context) {
        super(context);
        init_();
    }

    public BodyTimeLine_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    public BodyTimeLine_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init_();
    }

    public static BodyTimeLine build(Context context) {
        BodyTimeLine_ instance = new BodyTimeLine_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is restored afterwards so other views being set up keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        gm = GlobalModel_.getInstance_(getContext());
        timeLineLoad = TimeLineLoad_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    public static BodyTimeLine build(Context context, AttributeSet attrs) {
        BodyTimeLine_ instance = new BodyTimeLine_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static BodyTimeLine build(Context context, AttributeSet attrs, int defStyle) {
        BodyTimeLine_ instance = new BodyTimeLine_(context, attrs, defStyle);
        instance.onFinishInflate();
        return instance;
    }

}
