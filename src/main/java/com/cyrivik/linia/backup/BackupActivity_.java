/*
 * Concrete subclass of the restore screen that does the setup its annotations ask for. During
 * onCreate it makes its own view-change notifier current, registers itself and supplies the
 * GlobalModel instance, then sets the dialog layout. Setting any content view notifies it, and
 * onViewChanged looks up both buttons and hooks their clicks to the parent's handlers. The static
 * intent methods return a builder that starts this activity from a context or a support fragment.
 */
package com.cyrivik.linia.backup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyrivik.linia.R;
import com.cyrivik.linia.multiView.GlobalModel_;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BackupActivity_ extends BackupActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so registerOnViewChangedListener attaches this
        // activity to its own notifier. The previous one is put back after super.onCreate so later
        // registrations go where they went before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the previous notifier is back. The overridden
        // setContentView then fires onViewChanged, which binds the buttons.
        setContentView(R.layout.data_restore_dialog);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller chooses T, so a view of the wrong type fails with
        // ClassCastException where the result is used, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        gm = GlobalModel_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BackupActivity_.IntentBuilder_ intent(Context context) {
        return new BackupActivity_.IntentBuilder_(context);
    }

    public static BackupActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new BackupActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        button_restore = ((Button) hasViews.internalFindViewById(R.id.button_restore));
        button_cancel_restore = ((Button) hasViews.internalFindViewById(R.id.button_cancel_restore));
        // The null checks keep a layout that lacks one of the buttons from throwing; that button
        // simply gets no click handler.
        if (button_restore!= null) {
            button_restore.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickOkButton();
                }

            });
        }
        if (button_cancel_restore!= null) {
            button_cancel_restore.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickCancelButton();
                }

            });
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<BackupActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, BackupActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), BackupActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start order: a support fragment receives the result itself, and an Activity context
            // starts for a result with any options given to the builder. Any other context starts
            // plainly, so requestCode is dropped.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
