/*
 * Inflates the set_server layout into EditTextWitchLabel, binds its editText and textView fields,
 * and forwards each edit of the text field to editTextAfterTextChanged. Whether the view comes
 * from XML or from build, binding happens in onFinishInflate. By then the constructor has already
 * registered this view with its own notifier.
 */
package com.cyrivik.linia.appLock;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrivik.linia.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EditTextWitchLabel_
    extends EditTextWitchLabel
    implements HasViews, OnViewChangedListener
{

    /**
     * Keeps onFinishInflate from inflating and notifying more than once if it is called again.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static EditTextWitchLabel build(Context context, AttributeSet attrs) {
        EditTextWitchLabel_ instance = new EditTextWitchLabel_(context, attrs);
        // A view built in code is not inflated from XML, so onFinishInflate is called here to
        // inflate its children and bind the fields.
        instance.onFinishInflate();
        return instance;
    }

    public EditTextWitchLabel_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.set_server, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swapping in this view's notifier makes registerOnViewChangedListener attach this
        // instance to it; the prior notifier is put back at once.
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
        editText = ((EditText) hasViews.internalFindViewById(R.id.editText));
        textView = ((TextView) hasViews.internalFindViewById(R.id.textView));
        {
            // The same R.id.editText view is looked up again as a TextView; if it is missing, no
            // watcher is added.
            final TextView view = ((TextView) hasViews.internalFindViewById(R.id.editText));
            if (view!= null) {
                view.addTextChangedListener(new TextWatcher() {


                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Called after every change, with the same view each time.
                        EditTextWitchLabel_.this.editTextAfterTextChanged(view);
                    }

                }
                );
            }
        }
    }

}
