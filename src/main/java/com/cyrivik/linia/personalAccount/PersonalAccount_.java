/*
 * Prepares the PersonalAccount activity. onCreate injects a resource string, the fl extra and a
 * LoadPersonalAccount kept from a configuration change, then sets the setting_server layout. Every
 * setContentView fires the activity's own notifier, whose listener binds the body layout and calls
 * afterViewInit. Across configuration changes the loader travels in a holder next to the
 * superclass's retained object, and getLastCustomNonConfigurationInstance unwraps that holder so
 * other callers see only the superclass's object. IntentBuilder_ makes the launching intent, with
 * an optional fl flag, from a context or a support fragment.
 */
package com.cyrivik.linia.personalAccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyrivik.linia.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PersonalAccount_ extends PersonalAccount
    implements HasViews, OnViewChangedListener
{

    public static final String FL_EXTRA = "fl";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's notifier stays current through init_ and super.onCreate, so any listener
        // registered in that window attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored, so onViewChanged and afterViewInit run
        // with the extras and the loader already injected.
        setContentView(R.layout.setting_server);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        autoUpdate = resources_.getString(R.string.autoUpdate);
        injectExtras_();
        // super is called directly because this class's override returns the unwrapped object, not
        // the holder.
        NonConfigurationInstancesHolder nonConfigurationInstances = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances!= null) {
            // The retained loader is reused and rebound to this new activity instance.
            loadPersonalAccount = nonConfigurationInstances.loadPersonalAccount;
            ((LoadPersonalAccount_) loadPersonalAccount).rebind(this);
        }
        // Covers both a first start and a holder that carried a null loader.
        if (loadPersonalAccount == null) {
            loadPersonalAccount = LoadPersonalAccount_.getInstance_(this);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content-view change binds currentLayout again and calls afterViewInit again.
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

    public static PersonalAccount_.IntentBuilder_ intent(Context context) {
        return new PersonalAccount_.IntentBuilder_(context);
    }

    public static PersonalAccount_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new PersonalAccount_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        currentLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.body));
        afterViewInit();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // When the extra is missing, or there are no extras at all, fl keeps its current
            // value.
            if (extras_.containsKey(FL_EXTRA)) {
                fl = extras_.getBoolean(FL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent intent) {
        // fl is read again from the new intent, so the field follows the intent that was set last.
        super.setIntent(intent);
        injectExtras_();
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // Returns null when nothing was retained; otherwise only the superclass's own object, so
        // the holder never leaks to other callers.
        NonConfigurationInstancesHolder nonConfigurationInstances = ((NonConfigurationInstancesHolder) super.getLastCustomNonConfigurationInstance());
        if (nonConfigurationInstances == null) {
            return null;
        }
        return nonConfigurationInstances.superNonConfigurationInstance;
    }

    @Override
    public NonConfigurationInstancesHolder onRetainCustomNonConfigurationInstance() {
        NonConfigurationInstancesHolder nonConfigurationInstances = new NonConfigurationInstancesHolder();
        // The superclass's retained object is kept here so that the unwrapping above can hand it
        // back.
        nonConfigurationInstances.superNonConfigurationInstance = super.onRetainCustomNonConfigurationInstance();
        nonConfigurationInstances.loadPersonalAccount = loadPersonalAccount;
        return nonConfigurationInstances;
    }

    private static class NonConfigurationInstancesHolder {
        public LoadPersonalAccount loadPersonalAccount;
        public Object superNonConfigurationInstance;
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PersonalAccount_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor; when it is present, the result goes back to that
         * fragment.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PersonalAccount_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PersonalAccount_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment comes first, then an activity context that can receive a result; any
            // other context only starts the activity.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    // A context that is not an activity cannot receive a result, so requestCode is
                    // not used on this path.
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public PersonalAccount_.IntentBuilder_ fl(boolean fl) {
            // The value is stored under FL_EXTRA, the same key injectExtras_ reads.
            return super.extra(FL_EXTRA, fl);
        }

    }

}
