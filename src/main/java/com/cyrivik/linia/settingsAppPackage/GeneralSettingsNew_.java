/*
 * Activity subclass that binds GeneralSettingsNew's view fields and click handler and provides an
 * intent builder for launching it. onCreate registers this instance with its own
 * OnViewChangedNotifier and then sets the layout. Each setContentView overload fires that
 * notifier. The notifier calls onViewChanged, which looks up recyclerView, versionText and
 * webSite, wires imageView3 to webSiteClicked, and finally runs afterViewInit. IntentBuilder_
 * starts the screen from a Context or from a support Fragment, and sends results to the fragment
 * when one was given.
 */
package com.cyrivik.linia.settingsAppPackage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrivik.linia.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GeneralSettingsNew_
    extends GeneralSettingsNew
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in around init_ and super.onCreate so that the
        // registration in init_ goes to this instance's notifier; the previous notifier is put
        // back right afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires onViewChanged, so views are bound and afterViewInit runs
        // only after super.onCreate has finished.
        setContentView(R.layout.general_setting);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so any later setContentView call rebinds the fields and runs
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

    public static GeneralSettingsNew_.IntentBuilder_ intent(Context context) {
        return new GeneralSettingsNew_.IntentBuilder_(context);
    }

    public static GeneralSettingsNew_.IntentBuilder_ intent(Fragment supportFragment) {
        return new GeneralSettingsNew_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are reassigned from whatever layout is current; an id the layout lacks leaves its
        // field null.
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        versionText = hasViews.internalFindViewById(R.id.textView3);
        webSite = hasViews.internalFindViewById(R.id.textView2);
        {
            View view = hasViews.internalFindViewById(R.id.imageView3);
            // A layout without imageView3 simply gets no website click handler.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        GeneralSettingsNew_.this.webSiteClicked();
                    }

                });
            }
        }
        // Runs last so that afterViewInit sees every field already bound.
        afterViewInit();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<GeneralSettingsNew_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, GeneralSettingsNew_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context, while the fragment itself is kept so
            // that results can be delivered to it.
            super(fragment.getActivity(), GeneralSettingsNew_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A fragment launch takes precedence. Otherwise an Activity context starts for a
            // result with the options last set on the builder. Any other context starts plainly,
            // which drops requestCode, so no result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
