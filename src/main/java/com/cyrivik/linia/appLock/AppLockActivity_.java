/*
 * Wires AppLockActivity at runtime. onCreate reads string resources and intent extras into the
 * parent's fields, then sets the app_lock layout. The setContentView override notifies
 * onViewChanged, which binds the views, attaches the button's click to savePasswordClicked and
 * runs afterViewInit. Other screens start it through IntentBuilder_, whose fl and pass extras
 * reach the fields via injectExtras_.
 */
package com.cyrivik.linia.appLock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyrivik.linia.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppLockActivity_ extends AppLockActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by injectExtras_ and IntentBuilder_.fl and pass; both sides must use the
     * same strings or the values are lost.
     */
    public static final String FL_EXTRA = "fl";
    public static final String PASS_EXTRA = "pass";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this instance's one while init_ and super.onCreate
        // run, so registerOnViewChangedListener attaches this activity to its own notifier; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set after super.onCreate so ActivityCore has already assigned gm when afterViewInit runs
        // from the view change notification.
        setContentView(R.layout.app_lock);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        password = resources_.getString(R.string.password);
        passwordApp = resources_.getString(R.string.passwordApp);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every content change reruns onViewChanged, which rebinds the fields and calls
        // afterViewInit again.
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

    public static AppLockActivity_.IntentBuilder_ intent(Context context) {
        return new AppLockActivity_.IntentBuilder_(context);
    }

    public static AppLockActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new AppLockActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        checkBoxView = ((CheckBoxView) hasViews.internalFindViewById(R.id.checkBoxView));
        editTextWitchLabel = ((EditTextWitchLabel) hasViews.internalFindViewById(R.id.editTextWitchLabel));
        button = ((Button) hasViews.internalFindViewById(R.id.button));
        // A layout without R.id.button leaves the field null and no click handler is set.
        if (button!= null) {
            button.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AppLockActivity_.this.savePasswordClicked();
                }

            });
        }
        afterViewInit();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(FL_EXTRA)) {
                // Read with getSerializable and cast, matching the Boolean put by
                // IntentBuilder_.fl; a missing key keeps the field's current value.
                fl = ((Boolean) extras_.getSerializable(FL_EXTRA));
            }
            if (extras_.containsKey(PASS_EXTRA)) {
                pass = extras_.getString(PASS_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        // Extras are read again so the fields follow a replacement intent.
        super.setIntent(intent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<AppLockActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, AppLockActivity_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), AppLockActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starting from a fragment routes the result to that fragment. A non-Activity context
            // cannot receive a result, so it falls back to startActivity and the request code is
            // ignored.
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

        public AppLockActivity_.IntentBuilder_ fl(Boolean fl) {
            return super.extra(FL_EXTRA, fl);
        }

        public AppLockActivity_.IntentBuilder_ pass(String pass) {
            return super.extra(PASS_EXTRA, pass);
        }

    }

}
